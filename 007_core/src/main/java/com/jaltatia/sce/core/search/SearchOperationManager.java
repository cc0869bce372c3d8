package com.jaltatia.sce.core.search;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Manages search operations. Make sure that each search operation implemented
 * in the registered plug-ins execute properly.
 */
public class SearchOperationManager {
    /**
     * Logger for the class.
     */
    public static final Logger LOGGER = Logger
            .getLogger(SearchOperationManager.class);

    public static final String PATH_SEPARATOR = "/";

    public static final String EXTENSION_POINT_ID = "com.jaltatia.sce.core.searchSupport";

    public static final String SEARCH_OPERATION_ELEMENT_NAME = "searchOperation";
    public static final String SEARCH_SUPPORT_UI_ELEMENT_NAME = "searchSupportUI";
    public static final String SEARCH_ELEMENT_TYPE_NAME = "searchElementType";

    public static final String SEARCH_MATCH_OPENER_ATTR_NAME = "searchMatchOpener";
    public static final String RESULT_IMAGE_PROVIDER_ATTR_NAME = "searchResultImageProvider";
    public static final String SEARCH_ELEMENT_TYPE_ATTR_ID = "avResourceTypeId";
    public static final String SEARCH_ELEMENT_TYPE_ATTR_LABEL = "label";
    public static final String DEFAULT_SEARCH_ELEMENT_TYPE_VARIABLE = "com.jaltatia.sce.variables";

    private List<ISearchOperation> searchOperations;

    private List<SearchUIManager.SearchElementType> searchElementType = new ArrayList<SearchUIManager.SearchElementType>();

    private static SearchOperationManager instance;

    /**
     * Constructs a search operation manager.
     */
    private SearchOperationManager() {
        // Extensions are read once, when the singleton is first created.
        configSearch();
    }

    /**
     * Registers an available search element type.
     * 
     * @param resourceTypeId
     *            the resource type id
     * @param label
     *            the resource type label
     */
    public void addSearchElement(String resourceTypeId, String label) {
        this.searchElementType.add(new SearchUIManager.SearchElementType(
                resourceTypeId, label));
    }

    /**
     * Gets search element types.
     * 
     * @return search element types.
     */
    public SearchUIManager.SearchElementType[] getSearchElements() {
        return this.searchElementType
                .toArray(new SearchUIManager.SearchElementType[0]);
    }

    /**
     * Loads all search operations registered in plug-in configuration.
     */
    private void configSearch() {
        this.searchOperations = new ArrayList<ISearchOperation>();

        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint ep = reg.getExtensionPoint(EXTENSION_POINT_ID);
        IExtension[] extensions = ep.getExtensions();

        for (IExtension extension : extensions) {
            IConfigurationElement[] elements = extension
                    .getConfigurationElements();
            for (IConfigurationElement element : elements) {
                // The id of the parent element is shared by every child operation, opener and
                // image provider it declares, and links them at lookup time.
                String id = element.getAttribute("id");

                IConfigurationElement[] childrenElements = element.getChildren();
                for (IConfigurationElement e : childrenElements) {
                    // A failure to create one child is logged and skipped, so the other children
                    // still load.
                    try {
                        if (e.getName().equals(SEARCH_OPERATION_ELEMENT_NAME)) {
                            ISearchOperation searchOperation = (ISearchOperation) e
                                    .createExecutableExtension("class");
                            searchOperation.setId(id);
                            this.searchOperations.add(searchOperation);
                        }

                        if (e.getName().equals(SEARCH_SUPPORT_UI_ELEMENT_NAME)) {
                            String value = e
                                    .getAttribute(SEARCH_MATCH_OPENER_ATTR_NAME);
                            // The opener and image provider are both optional and are only
                            // instantiated when their attribute is non-empty.
                            if (value != null && value.length() > 0) {
                                ISearchMatchOpener openSearchMatchHandler = (ISearchMatchOpener) e
                                        .createExecutableExtension(SEARCH_MATCH_OPENER_ATTR_NAME);
                                SearchUIManager.getInstance()
                                        .registerSearchMatchOpener(id,
                                                openSearchMatchHandler);
                            }

                            value = e
                                    .getAttribute(RESULT_IMAGE_PROVIDER_ATTR_NAME);
                            if (value != null && value.length() > 0) {
                                ISearchResultImageProvider resultImageProvider = (ISearchResultImageProvider) e
                                        .createExecutableExtension(RESULT_IMAGE_PROVIDER_ATTR_NAME);
                                SearchUIManager.getInstance()
                                        .registerSearchResultImageProvider(id,
                                                resultImageProvider);
                            }
                        }

                        if (e.getName().equals(SEARCH_ELEMENT_TYPE_NAME)) {
                            String resourceTypeId = e
                                    .getAttribute(SEARCH_ELEMENT_TYPE_ATTR_ID);
                            String label = e
                                    .getAttribute(SEARCH_ELEMENT_TYPE_ATTR_LABEL);
                            this.addSearchElement(resourceTypeId, label);
                        }
                    } catch (CoreException ex) {
                        LOGGER.error("Error reading configuration data.", ex);
                    }
                }
            }
        }
    }

    /**
     * Gets a singleton instance of this class.
     * 
     * @return The search operation manager.
     */
    public static SearchOperationManager getInstance() {
        // Lazy creation is unsynchronized; concurrent first calls could build two managers.
        if (instance == null) {
            instance = new SearchOperationManager();
        }

        return instance;
    }

    /**
     * Get the projects that will execute the search. This gets called when user
     * perform a search. This retrieves the projects in a search scope.
     * 
     * @param input
     *            the input data used during search.
     * @return the projects that will execute the search.
     */
    public static IProject[] getProjects(SearchInput input) {
        return input.getSearchScope().getProjects();
    }

    /**
     * Get the resources that will be search for unused component. This gets
     * called when user perform a Unused Search. This retrieves the resources in
     * the project to check against the projects scope.
     * 
     * @param input
     *            the search input object
     * @param project
     *            the project that will execute the search.
     * @return the resource list
     */
    public static Map<String, String[]> getResourceReferences(
            SearchInput input, IProject project) {
        Map<String, String[]> searchList = new HashMap<String, String[]>();
        // iterate through each of the search elements (lines) from
        // search panel to populate the resource list.
        for (String resourceType : input.getSearchElementTypes()) {
            // A provider that fails or cannot list names causes the type to be omitted instead of
            // aborting the search.
            IJaltatiaResourceProvider provider = ResourceProviders
                    .getProviderById(resourceType);
            String[] resourcePaths = null;
            try {
                resourcePaths = provider.getSortedResourceNames(project)
                        .toArray(new String[0]);
            } catch (Exception e) {
                // leave resourcePaths as null and do nothing
            }

            if (resourcePaths != null) {
                searchList.put(resourceType, resourcePaths);
            }
        }
        return searchList;
    }

    /**
     * Processes the result list that was retrieve by the search operation when
     * perform unused search operation
     * 
     * @param collector
     *            the collector for the found elements
     * @param result
     *            the unfiltered result (list of resources that can be referenced)
     * @param project
     *            the project that will execute the search.
     */
    public void processUnusedResult(ISearchResultCollector collector,
            Map<String, String[]> result, IProject project) {
        // Builds a fresh project root for each call, separate from the cached nodes in
        // SearchInput.
        TreeParentMatchElement projectNode = new TreeParentMatchElement(
                project.getName(), TreeMatchElement.PROJECT);

        // Folders are keyed by their full path from the project root, so "a/x/f" and "b/x/g" get
        // separate "x" nodes.
        Map<String, TreeParentMatchElement> name_parent = new HashMap<String, TreeParentMatchElement>();
        for (Map.Entry<String, String[]> entry : result.entrySet()) {
            String resourceTypeId = entry.getKey();
            for (String resourceName : entry.getValue()) {
                // TODO: parent element determined by seperator, should have a
                // parent element type??
                String[] items = resourceName.split(PATH_SEPARATOR);
                // Note: our rule up to now is the last element is always the
                // name
                int lastIndex = items.length - 1;
                TreeParentMatchElement parent = projectNode;
                String folderPath = "";
                for (int i = 0; i < lastIndex; i++) {
                    folderPath = folderPath + PATH_SEPARATOR + items[i];
                    TreeParentMatchElement lastParent = name_parent
                            .get(folderPath);
                    if (lastParent == null) {
                        lastParent = new TreeParentMatchElement(items[i],
                                TreeMatchElement.NODE);
                        name_parent.put(folderPath, lastParent);
                        parent.addChild(lastParent);
                    }
                    parent = lastParent;
                }
                String itemName = items[lastIndex];
                TreeParentMatchElement match = new TreeParentMatchElement(
                        itemName, TreeMatchElement.FILE);
                match.setResourceType(resourceTypeId);
                parent.addChild(match);
                collector.accept(match);
            }
        }
    }

    /**
     * Process all search operation to find matches from a specified project.
     * This gets called when the user perform a search (typically by clicking
     * the Search button).
     * 
     * @param input
     *            the input data for searching
     * @param collector
     *            the collector for the found elements.
     * @param monitor
     *            the progress monitor.
     */
    public void search(SearchInput input,
            ISearchResultCollector collector,
            IProgressMonitor monitor) {
        // The total is the operation count, but unused mode reports one unit of work per project,
        // so the two may not line up.
        monitor.beginTask("Search elements", this.searchOperations.size());

        if (input.isSearchUnused()) {
            IProject[] projects = getProjects(input);

            for (IProject project : projects) {
                Map<String, String[]> searchList = getResourceReferences(
                        input, project);
                if (searchList == null) {
                    searchList = new HashMap<String, String[]>();
                }
                // Each operation narrows the map left by the previous one, so operation order
                // decides what each one sees.
                for (ISearchOperation operation : this.searchOperations) {
                    // note: there is explicit processUnusedResult call to
                    // process the result.
                    searchList = operation.executeUnusedSearch(input,
                            searchList, project);
                }

                processUnusedResult(collector, searchList, project);
                monitor.worked(1);
            }
        } else {
            for (ISearchOperation operation : this.searchOperations) {
                operation.execute(input, collector);
                monitor.worked(1);
            }
        }

        monitor.done();
    }
}
