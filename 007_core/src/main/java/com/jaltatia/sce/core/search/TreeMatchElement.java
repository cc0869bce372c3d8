/*
 * Represents one node of the search result tree and resolves a file node back to the workspace
 * file it stands for. Each node keeps a colon-joined name, split once into parts at construction,
 * and makeCompositeName builds such names from parts. Nodes are linked upward through a parent
 * reference that TreeParentMatchElement sets in addChild. findResource walks that chain to find
 * the project and language names it needs, so it relies on nodes already being attached to their
 * parents.
 */
package com.jaltatia.sce.core.search;

import com.jaltatia.ade.common.core.resources.IJaltatiaLanguageResourceProvider;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * This class is a node in the Tree View of the search result.
 */
public class TreeMatchElement {

    /**
     * Tree levels stored in type, from a whole project at the top down to a single item.
     */
    public static final int PROJECT = 0;
    public static final int FILE = 1;
    public static final int NODE = 2;
    public static final int ITEM = 3;

    private final static String SPLITTER = ":";

    private String name;
    private int id;
    private int type;
    private TreeParentMatchElement parent;
    private String resourceType;
    private Object data;
    private String searchSupportId;

    /**
     * Parts of name split on the colon; String.split drops trailing empty parts, so "a:" gives the
     * single part "a".
     */
    private String[] names;

    /**
     * The name must not be null because it is split here; e.g. "greetings:hello" gives the parts
     * greetings and hello.
     */
    public TreeMatchElement(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
        names = name.split(SPLITTER);
    }

    public void setParent(TreeParentMatchElement parent) {
        this.parent = parent;
    }

    public TreeParentMatchElement getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the string after last SPLITTER
     * 
     * @return the last part of the name
     */
    public String getLeafName() {
        // E.g. "c" for "a:b:c", or the whole name when it contains no colon.
        return names[names.length - 1];
    }

    public int getType() {
        return type;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceType() {
        return resourceType;
    }

    public int getId() {
        return id;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * @return the searchSupportId
     */
    public String getSearchSupportId() {
        return searchSupportId;
    }

    /**
     * @param searchSupportId the searchSupportId to set
     */
    public void setSearchSupportId(String searchSupportId) {
        this.searchSupportId = searchSupportId;
    }

    /**
     * Joins the parts with the colon, so ["a", "b", "c"] gives "a:b:c", the reverse of the split
     * in the constructor; the array needs at least one element because names[0] is read
     * unconditionally.
     */
    public static String makeCompositeName(String[] names) {
        String whole = names[0];
        if (names.length > 1) {
            int i = 1;
            while (i < names.length) {
                whole += SPLITTER + names[i];
                i = i + 1;
            }
            return whole;
        }
        else {
            return whole;
        }
    }

    /**
     * Returns null for anything but a FILE node. Otherwise it tries fixed project paths for the
     * variables and phraseset resource types, then the node's own IFile data, then a lookup
     * through the resource provider registered for the node's resource type.
     */
    public static IFile findResource(TreeMatchElement element) {
        IFile file = null;
        // Only file resources need further processing
        if (element.getType() != TreeMatchElement.FILE) {
            return file;
        }
        // If file resource holds Project variables (project.variables file).
        // need special handling.
        if ((element.getResourceType() != null)
                && element.getResourceType().equals("com.jaltatia.sce.variables")) {
            // In this case the parent is the project node
            String projectName = element.getParent().getName();
            IProject project = CorePlugin.getWorkspace().getRoot().getProject(projectName);
            // Fixed location of the variables file inside the project named by the parent node.
            file = project.getFile("flow/project.variables");
        }
        // If file resource holds phrases or phrasesets.
        // Need special handling.
        if ((element.getResourceType() != null)
                && element.getResourceType().equals("com.jaltatia.sce.phrasesets")) {
            // In this case the parent of parent is the project node
            String projectName = element.getParent().getParent().getName();
            IProject project = CorePlugin.getWorkspace().getRoot().getProject(projectName);
            // Phrase nodes sit one level lower: the parent names the language folder and the
            // grandparent names the project.
            String language = element.getParent().getName();
            String name = element.getLeafName();
            // A colon-split name marks a phraseset entry, whose file is named after the first
            // part; e.g. "greetings:hello" under language en maps to
            // en/phrasesets/greetings.phraseset, while a plain "hello" maps to
            // en/phrases/hello.phrase.
            if (element.names.length > 1) {
                file = project.getFile(language + File.separator
                        + "phrasesets" + File.separator
                        + element.names[0] + "." + "phraseset");
            }
            else {
                file = project.getFile(language + File.separator
                        + "phrases" + File.separator + name + "."
                        + "phrase");
            }
        }
        // Fallback for resource types not handled by the two fixed-path branches above.
        if (file == null) {
            if (element.getData() instanceof IFile) {
                file = (IFile) element.getData();
            }
            else {
                Collection<IJaltatiaResource> resources = null;
                IJaltatiaResourceProvider resourceProvider = null;
                try {
                    // Held in a variable outside the second lookup so the catch block can still
                    // inspect the provider if getSortedResources throws.
                    resourceProvider = ResourceProviders
                        .getProviderById(element.getResourceType());
                    // In this case the parent is the project node
                    String projectName = element.getParent().getName();
                    IProject project = CorePlugin.getWorkspace().getRoot().getProject(projectName);
                    resources = ResourceProviders.getProviderById(element.getResourceType())
                        .getSortedResources(project);
                }
                catch (Exception e) {
                    // Lets try use Language specific resource provider
                    if (resourceProvider instanceof IJaltatiaLanguageResourceProvider) {
                        String projectName = element.getParent().getParent().getName();
                        IProject project = CorePlugin.getWorkspace().getRoot().getProject(
                            projectName);
                        String language = element.getParent().getName();
                        resources = ((IJaltatiaLanguageResourceProvider) resourceProvider)
                            .getSortedResources(project, language);
                    }
                }
                if (resources != null) {
                    for (IJaltatiaResource resource : resources) {
                        // Matches on the full colon-joined name, not the leaf; the first resource
                        // with that name wins, and its IFile adapter is returned even if that
                        // adapter is null.
                        if (resource.getName().equals(element.getName())) {
                            file = resource.getAdapter(IFile.class);
                            break;
                        }
                    }
                }
            }
        }
        return file;
    }
}
