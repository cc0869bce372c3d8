package com.jaltatia.sce.callflow.ui.extensions;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.utils.eclipse.AbstractExtensionBase;
import com.jaltatia.sce.callflow.extension.SimpleDataConnectorExtension;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An extension that contributes user interface components for a
 * pluggable data connector that do not require state or the callflow
 * diagram be available.
 *
 */
public final class SimpleDataConnectorUIExtension extends AbstractExtensionBase {

    // The id of the extension point
    private static final String EP_NAME = "com.jaltatia.sce.callflow.ui.dataConnectorUI";

    // The name of the configuration elements
    private static final String ELEM_SIMPLECONNECTORUI = "simpleDataConnectorUI";

    // The names of the elements stored in the plugin.xml
    private static final String ATTR_ID                   = "id";
    private static final String ATTR_PALETTE_NAME         = "PaletteItemName";
    private static final String ATTR_PALETTE_ICON         = "PaletteItemIcon";
    private static final String ATTR_PALETTE_DESC         = "PaletteItemDescription";
    private static final String ATTR_PALETTE_CATEGORY     = "PaletteItemCategory";
    private static final String ATTR_CSHELP_ID            = "ContextHelpID";
    private static final String ATTR_ITEM_DESCRIPTION     = "ItemPropertyDescription";
    private static final String ATTR_NEW_WIZARD_ID        = "newWizardId";

    /**
     * Cache shared by all callers and filled on the first call to loadExtensions; it is never
     * cleared, so contributions added to the registry later are not seen. No synchronization
     * guards it.
     */
    private static List<SimpleDataConnectorUIExtension> extensions = null;

    /**
     * Loads the simpleDataConnectorUI elements contributed to the
     * com.jaltatia.sce.callflow.ui.dataConnectorUI extension point.
     * The result is cached after the first call.
     * @return - The loaded extensions
     */
    public static List<SimpleDataConnectorUIExtension> loadExtensions() {

        // An empty list is still non-null, so a point with no contributions is not searched again.
        if (extensions != null) {
            return extensions;
        }

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);
        // The field is assigned before the loop, so a failure part way through leaves a partly
        // filled list that later calls return as is.
        extensions = new LinkedList<SimpleDataConnectorUIExtension>();

        for (IExtension ext : ep.getExtensions()) {
            for (IConfigurationElement elem : ext.getConfigurationElements()) {
                // Only simpleDataConnectorUI elements are kept; other element kinds under the same
                // extension point are skipped.
                if (elem.getName().equals(ELEM_SIMPLECONNECTORUI)) {
                    extensions.add(new SimpleDataConnectorUIExtension(elem));
                }
            }
        }

        return extensions;
    }

    /**
     * Returns the first extension whose id equals the given id, or null if none does. An extension
     * without an id attribute would throw here when compared.
     */
    public static SimpleDataConnectorUIExtension getSimpleDataConnectorExtension(String id) {
        for (SimpleDataConnectorUIExtension e : loadExtensions()) {
            if (e.getId().equals(id)) {
                return e;
            }
        }

        return null;
    }

    /**
     * Private constructor to prevent instantiation outside
     * of this class
     * @param element - The IConfigurationElement for this extension
     */
    private SimpleDataConnectorUIExtension(IConfigurationElement element) {
        super(element);
    }

    /**
     * Gets the extension id for this extension instance
     * @return - The id for this extension
     */
    public String getId() {
        return getAttribute(ATTR_ID);
    }

    /**
     * True if this pluggable data connector is enabled otherwise false.
     *
     * @param project The project whose property should be weighed.
     * @return true if the connector is enabled for the project.
     */
    public boolean isPluggableConnectorEnabled(IProject project) {
    	// The enabled state is looked up by this extension's id, so the UI contribution and the
    	// connector must share one id.
    	return SimpleDataConnectorExtension.isPluggableConnectorEnabled(project, getId());
    }

    /**
     * Gets the resource provider for this connector's logic
     * @return - The IJaltatiaResourceProvider associated with this data connector
     * @throws CoreException if no resource provider points to this connector.
     */
    public IJaltatiaResourceProvider getResourceProvider() throws CoreException {
    	// The resource provider is also found by this extension's id; a mismatch makes this method
    	// log and throw.
    	IJaltatiaResourceProvider provider = ResourceProviders.getProviderById(getId());

        if (provider == null) {
            String errMsg = "No resourceProvider found for " + ELEM_SIMPLECONNECTORUI + ".  " + "Id: " + getId();

            // The contributor name is used as the status plugin id so the logged error points at
            // the plugin that declared the element.
            IStatus s = new Status(IStatus.ERROR, getContributorName(), errMsg);
            Log.log(s);
            throw new CoreException(s);
        }

        return provider;
    }

    /**
     * Gets the name to associate with for this convector in the palette item
     * @return - The name to be used in the palette
     */
    public String getPaletteItemName() {
        return getAttribute(ATTR_PALETTE_NAME);
    }

    /**
     * Gets the description to associate with this connector in the palette item
     * @return - The description to be used for this connector in the palette
     */
    public String getPaletteItemDescription() {
        return getAttribute(ATTR_PALETTE_DESC);
    }

    /**
     * Gets the image to associate with this connector in the palette item
     * @return - The image descriptor of the palette item icon
     */
    public ImageDescriptor getPaletteItemImage() {
        // The icon path is resolved against the contributing bundle, not this plugin.
        return Images.getImageDescriptor(getBundle(), getPaletteItemIcon());
    }

    /**
     * Gets the hard coded icon location to associate with this connector in the palette item
     * @return - The relative location of the icon.  The icon must be in an agreed upon location
     * otherwise resource loader will not being able to locate the resource.
     *
     * <b>Note:</b> It is advisable to use {@link #getPaletteItemImage()}
     * as some items may choose to use ICallflowElement images.
     */
    public String getPaletteItemIcon() {
        return getAttribute(ATTR_PALETTE_ICON);
    }

    /**
     * Gets the id of the category to place the item in
     * @return - The id of the category
     */
    public String getPaletteItemCategory() {
        return getAttribute(ATTR_PALETTE_CATEGORY);
    }

    /**
     * Gets the id for this connector's part of the carbon copy's context help
     * @return - The id for the context help
     */
    public String getContextHelpId() {
        return getAttribute(ATTR_CSHELP_ID);
    }

    /**
     * Gets the short description of what this connector does for the right hand side of
     * the carbon copy.
     * @return - String The short description of this connector
     */
    public String getItemPropertyDescription() {
        return getAttribute(ATTR_ITEM_DESCRIPTION);
    }

    /**
     * Gets the id used for creating this wizard and identifying it in the new project
     * wizards.
     * @return - The id of the wizard
     */
    public String getNewWizardId() {
    	return getAttribute(ATTR_NEW_WIZARD_ID);
    }
}
