package com.jaltatia.sce.core.search;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.variables.VariableName;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Provides a set of reusable methods to simplify search operations. This
 * abstract class is used by search operation classes.
 */
abstract public class AbstractSearchOperation implements ISearchOperation {

    public static final String SPECIAL_TYPE_VARIABLE = "variable";

    /**
     * Logger for the class.
     */
    public static final Logger LOGGER = Logger
            .getLogger(AbstractSearchOperation.class);

    private String id;

    private IProject[] projects;

    /**
     * The search input, typically requested by the user.
     */
    protected SearchInput input;

    /**
     * The collector by which called search operation can advertise found
     * elements.
     */
    protected ISearchResultCollector collector;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.sce.core.search.ISearchOperation#setId(java.lang.String)
     */
    @Override
    final public void setId(String id) {
        this.id = id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jaltatia.sce.core.search.ISearchOperation#getId()
     */
    @Override
    final public String getId() {
        return this.id;
    }

    /**
     * gets the projects that's being currently search
     * 
     * @return projects
     */
    final protected IProject[] getProjects() {
        // Falls back to the scope of the current input; requires execute or executeUnusedSearch to
        // have set the input first, otherwise input is null here.
        if (this.projects != null) {
            return this.projects;
        }

        return this.input.getSearchScope().getProjects();
    }

    /**
     * Checks if a items matches with the search pattern.
     * 
     * @param str
     *            The item to be checked.
     * @return True if the item matched, otherwise false.
     */
    protected boolean isMatched(String str) {
        // The pattern is recompiled on every call, so the search string is read fresh each time.
        String searchPattern = convertToRegex(this.input.getSearchString());
        // The case-insensitive pattern is the default and is replaced below when the input asks
        // for case sensitivity.
        Pattern pattern = Pattern.compile(searchPattern, Pattern.CASE_INSENSITIVE);

        if (this.input.isCaseSensitive()) {
            pattern = Pattern.compile(searchPattern);
        }

        Matcher matcher = pattern.matcher(str);
        // Uses matches(), which requires the entire string to match, consistent with the ^ and $
        // anchors.
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts wildcard search expression to regular expression.
     * 
     * @param wildcard
     *            A value to be converted to regular expression
     * @return A regular expression
     */
    public static String convertToRegex(String wildcard) {
        // Builds an anchored pattern so the whole string must match: "a*.txt" becomes
        // "^a.*\.txt$". Characters not in the escape list pass through as regex
        // syntax.
        StringBuffer regex = new StringBuffer(wildcard.length());
        regex.append('^');
        for (int i = 0, length = wildcard.length(); i < length; i++) {
            char c = wildcard.charAt(i);
            switch (c) {
            case '*':
                regex.append(".*");
                break;
            case '?':
                regex.append(".");
                break;
            case '.':
            case '$':
            case '(':
            case ')':
            case '{':
            case '}':
            case '|':
            case '\\':
            case '[':
            case ']':
            case '^':
            case '+':
                /* escape any char that can be mistaken with a regular expr. */
                regex.append("\\").append(c);
                break;
            default:
                regex.append(c);
            }
        }
        regex.append('$');
        return (regex.toString());
    }

    /**
     * Converts wildcard search expression to regular expression and search in
     * the given content.
     * 
     * @param variableName
     *            the variableName to search on
     * @param parentElement
     *            the parent of the variable
     */
    final protected void findMatchedVariable(VariableName variableName,
            TreeParentMatchElement parentElement) {

        String searchName = variableName.toString();

        // Type 3 marks a variable match, and the node is linked to the tree before the collector
        // sees it.
        if (isMatched(variableName.toString())) {
            TreeMatchElement matchElement = new TreeMatchElement(0, searchName,
                    TreeMatchElement.ITEM);
            matchElement.setResourceType(SPECIAL_TYPE_VARIABLE);
            parentElement.addChild(matchElement);

            /*
             * send back the reference
             */
            if (this.collector != null) {
                this.collector.accept(matchElement);
            }
        }
    }

    /**
     * Gets (and creates if not exists) a parent node and add it to result.
     * 
     * @param project
     *            The project affected by the search.
     * @return A parent node that belongs to found search match nodes.
     */
    final protected TreeParentMatchElement getProjectNode(IProject project) {
        TreeParentMatchElement projectNode = null;
        // Reuses the project node cached in the input so that all operations searching one project
        // share a single root node.
        projectNode = this.input.getProjectNode(project.getName());
        if (projectNode == null) {
            projectNode = new TreeParentMatchElement(project.getName(),
                    TreeMatchElement.PROJECT);
            this.input.addProjectNode(project.getName(), projectNode);
        }

        return projectNode;
    }

    /**
     * Creates a file match node.
     * 
     * @param resource
     *            The matched or target resource.
     * @return A file match node for target resource.
     */
    protected TreeParentMatchElement createFileElement(IJaltatiaResource resource) {
        IFile file = resource.getAdapter(IFile.class);

        return createFileElement(file);
    }

    /**
     * Creates a file match node.
     * 
     * @param resource
     *            The matched or target resource.
     * @return A file match node for target resource.
     */
    protected TreeParentMatchElement createFileElement(IFile resource) {
        // Type 1 marks a file node; the search support id recorded here later selects the match
        // opener and image provider.
        String name = Resources.getSimpleName(resource);

        IProject project = resource.getProject();
        TreeParentMatchElement projectElement = getProjectNode(project);

        TreeParentMatchElement element = new TreeParentMatchElement(name,
                TreeMatchElement.FILE);
        element.setData(resource);
        element.setSearchSupportId(getId());

        projectElement.addChild(element);

        return element;
    }

    /**
     * Checks of it is search for a resource type.
     * 
     * @param type
     *            The checked resource id.
     * @return True if there is a corresponding resource type, otherwise false.
     */
    final protected boolean searchingFor(String type) {
        // An empty type array never matches, so nothing is searched for.
        for (String elementType : this.input.getSearchElementTypes()) {
            if (elementType.equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Executes a search operation for all effecting projects.
     * 
     * @param input
     *            Input data for search operations.
     * @param collector
     *            Collector that received search results from search operation.
     */
    final public void execute(SearchInput input, ISearchResultCollector collector) {
        // Stores input and collector on the instance before delegating, so this object handles one
        // search at a time.
        this.input = input;
        this.collector = collector;

        execute();
    }

    /**
     * Executes a search operation.
     */
    abstract public void execute();

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.sce.core.search.ISearchOperation#executeUnusedSearch(com.
     * jaltatia.sce.core.search.SearchInput, java.util.Map,
     * org.eclipse.core.resources.IProject)
     */
    @Override
    public Map<String, String[]> executeUnusedSearch(SearchInput input,
            Map<String, String[]> listToFilter, IProject project) {
        // Only the input is set here; the collector is left over from any earlier execute call.
        this.input = input;
        return searchUnused(listToFilter, project);

    }

    /**
     * Search for unused component on a search scope instead of using text,
     * namespace, and regex. This gets called when user perform a Unused Search.
     * 
     * @param listToFilter
     *            An unfiltered map of search scope objects.
     * @param project
     *            The current project that is being search, most of the time
     *            this is being used to reach the project scope resources.
     * @return A filtered map of search scope objects. Return the input list
     *         (listToFilter) if it is not capable of doing unused search
     */
    protected Map<String, String[]> searchUnused(
            Map<String, String[]> listToFilter, IProject project) {
        // default implementation returns the list unfiltered
        return listToFilter;
    }
}
