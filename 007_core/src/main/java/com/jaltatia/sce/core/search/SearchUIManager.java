package com.jaltatia.sce.core.search;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ui.IGotoSelection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.TreeEditPart;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Manages search UI elements. It retrieves image and handles search match
 * opener event.
 */
public class SearchUIManager {
    private static SearchUIManager instance = null;

    private Map<String, ISearchMatchOpener> providerId_MatchOpener = new HashMap<String, ISearchMatchOpener>();
    private Map<String, ISearchResultImageProvider> providerId_ImageProvider = new HashMap<String, ISearchResultImageProvider>();

    /**
     * Constructs search UI manager. This is not visible to 'outside' world.
     */
    private SearchUIManager() {
    }

    /**
     * Registers a match opener, used to specify what to do when a match that is
     * supported by the opener is opened.
     * 
     * @param pluginId
     *            a plug-in id that is used by the opener
     * @param opener
     *            the opener.
     */
    public void registerSearchMatchOpener(String pluginId,
            ISearchMatchOpener opener) {
        providerId_MatchOpener.put(pluginId, opener);
    }

    /**
     * Registers an image provider, used to provide an image depending on the
     * plugin id associated to it.
     * 
     * @param pluginId
     *            the plugin id that is matched to the provider
     * @param imageProvider
     *            the image provider.
     */
    public void registerSearchResultImageProvider(String pluginId,
            ISearchResultImageProvider imageProvider) {
        providerId_ImageProvider.put(pluginId, imageProvider);
    }

    /**
     * Gets the available search element types.
     * 
     * @return available search element types
     */
    public SearchElementType[] getSearchElements() {
        return SearchOperationManager.getInstance().getSearchElements();
    }

    /**
     * Invokes appropriate match opener for a given element.
     * 
     * @param element
     *            the element in that tree.
     * @return true if the a match opener exists, otherwise false.
     */
    public boolean open(TreeMatchElement element) {
        // Looks for the enclosing file node; a result with none is treated as having
        // no search support id.
        TreeMatchElement fileNode = getElementByType(element,
                TreeMatchElement.FILE);
        String searchSupportId = fileNode != null ? fileNode
                .getSearchSupportId() : null;

        // Without a search support id, the file is opened directly and the diagram entry whose
        // name equals the match is selected.
        if (searchSupportId == null) {
            IFile sourceFile = TreeMatchElement.findResource(element);
            if (sourceFile != null) {
                IWorkbenchPage page = CorePlugin.getDefault().getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();

                try {
                    IEditorPart editorPart = IDE.openEditor(page, sourceFile);

                    if (editorPart instanceof GraphicalEditor) {
                        GraphicalViewer viewer = editorPart
                                .getAdapter(GraphicalViewer.class);
                        RootEditPart rootEditPart = viewer.getRootEditPart();

                        List children = rootEditPart.getChildren();

                        // Assumes the root edit part has at least one child that holds the diagram
                        // content.
                        EditPart rootChild = (EditPart) children.get(0);

                        List content = rootChild.getChildren();
                        Iterator iter = content.iterator();
                        while (iter.hasNext()) {
                            EditPart node = (EditPart) iter.next();

                            Object nodeModel = node.getModel();
                            if (nodeModel instanceof IJaltatiaResource) {
                                IJaltatiaResource res = (IJaltatiaResource) nodeModel;
                                if (res.getName().equals(element.getName())) {
                                    viewer.select(node);
                                    viewer.reveal(node);

                                    // Only a matching part that is a tree edit part whose
                                    // widget is a TreeItem is expanded.
                                    if (node instanceof TreeEditPart
                                            && ((TreeEditPart) node).getWidget() instanceof TreeItem) {
                                        TreeEditPart treeNode = (TreeEditPart) node;
                                        TreeItem treeItem = (TreeItem) treeNode
                                                .getWidget();
                                        treeItem.setExpanded(true);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    Object obj = editorPart.getAdapter(IGotoSelection.class);
                    if (obj != null) {
                        String name = element.getName();
                        // Only the text after the last ':' is passed to the goto selection:
                        // "ns:item" becomes "item".
                        int index = name.lastIndexOf(":");
                        if (index > -1) {
                            name = name.substring(index + 1);
                        }
                        ((IGotoSelection) obj)
                                .gotoSelection(new StructuredSelection(name));
                    }
                } catch (PartInitException e) {
                    e.printStackTrace();
                }

                // Returns true once a file is found, even if opening the editor failed.
                return true;
            }

            return false;
        }

        ISearchMatchOpener opener = providerId_MatchOpener
                .get(searchSupportId);
        if (opener != null) {
            opener.open(element);
            return true;
        }

        return false;
    }

    /**
     * Gets a text for a given element.
     * 
     * @param element
     *            the element to get the text.
     * @return A string text for a given element.
     */
    public String getText(TreeMatchElement element) {
        // Text providers are looked up by resource type, unlike images, which are keyed by the
        // file node's support id.
        ISearchResultImageProvider provider = providerId_ImageProvider
                .get(element.getResourceType());
        if (provider != null) {
            return provider.getText(element);
        }

        return element.getName();
    }

    /**
     * Gets an image for a given element.
     * 
     * @param element
     *            the element to get the image.
     * @return An image for a given element.
     */
    public Image getImage(TreeMatchElement element) {
        TreeMatchElement fileNode = getElementByType(element,
                TreeMatchElement.FILE);

        ISearchResultImageProvider provider = null;

        // Elements without a file ancestor, and unregistered ids, fall back to the callflow
        // provider.
        if (fileNode == null) {
            provider = providerId_ImageProvider
                    .get("com.jaltatia.sce.callflow.searchSupport");
        } else {
            provider = providerId_ImageProvider.get(fileNode
                    .getSearchSupportId());
            if (provider == null) {
                provider = providerId_ImageProvider
                        .get("com.jaltatia.sce.callflow.searchSupport");
            }
        }

        String imageId = element.getResourceType();
        if (imageId == null) {
            imageId = element.getSearchSupportId();
        }

        if (imageId == null) {
            return null;
        }

        // A variable match at the file level uses the variables UI provider, which must be
        // registered or this dereference fails.
        if (imageId
                .equals(SearchOperationManager.DEFAULT_SEARCH_ELEMENT_TYPE_VARIABLE)
                && element.getType() == TreeMatchElement.FILE) {
            // todo - change this provider id (following the search operation of
            // new proposed changes)
            provider = providerId_ImageProvider
                    .get("com.jaltatia.sce.variables.ui.searchSupport");
            return provider.getImage(element);
        }

        if (provider != null) {
            Image image = provider.getImage(imageId);
            // When the chosen provider has no image, every provider is tried in map order, which
            // is unspecified.
            if (image == null) {
                /*
                 * search image in all providers
                 */
                for (Map.Entry<String, ISearchResultImageProvider> e : providerId_ImageProvider
                        .entrySet()) {
                    image = e.getValue().getImage(imageId);
                    if (image != null) {
                        break;
                    }
                }
            }

            return image;
        }

        return null;
    }

    /**
     * Gets the instance of this class.
     * 
     * @return The instance of this class.
     */
    public static SearchUIManager getInstance() {
        if (instance == null) {
            instance = new SearchUIManager();
        }

        return instance;
    }

    /**
     * Same upward search as AbstractSearchMatchOpener.getParentElementByType, starting at the
     * element itself.
     */
    private TreeMatchElement getElementByType(TreeMatchElement element, int type) {
        if (element.getType() == type) {
            return element;
        }
        if (element.getParent() != null) {
            return getElementByType(element.getParent(), type);
        }
        return null;
    }

    /**
     * Container class that stores elements (values and labels) for each search
     * check boxes. It stores string representation of ResourceType
     */
    public static class SearchElementType {
        private String resourceTypeId;
        private String label;

        /**
         * Constructs a search element type.
         * 
         * @param resourceTypeId
         *            the resource id.
         * @param label
         *            the resource label.
         */
        public SearchElementType(String resourceTypeId, String label) {
            this.setResourceTypeId(resourceTypeId);
            this.setLabel(label);
        }

        /**
         * Gets the resource id type.
         * 
         * @return The resource id type.
         */
        public String getResourceTypeId() {
            return resourceTypeId;
        }

        /**
         * Sets the resource type id.
         * 
         * @param resourceTypeId
         *            the resource type id.
         */
        public void setResourceTypeId(String resourceTypeId) {
            this.resourceTypeId = resourceTypeId;
        }

        /**
         * Gets the resource label.
         * 
         * @return The resource label.
         */
        public String getLabel() {
            return label;
        }

        /**
         * Sets the resource label.
         * 
         * @param label
         *            the resource label.
         */
        public void setLabel(String label) {
            this.label = label;
        }

    }

}
