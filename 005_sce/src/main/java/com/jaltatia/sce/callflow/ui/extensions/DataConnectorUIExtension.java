package com.jaltatia.sce.callflow.ui.extensions;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.utils.eclipse.AbstractExtensionBase;
import com.jaltatia.sce.callflow.extension.DataConnectorExtension;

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
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * <p>
 * This class represents the connections to the SCE extension point for data
 * connector UIs.
 * </p>
 * 
 * <p>
 * An extension for data connector UIs would appear in the manifest as follows.
 * The unique identifier for the DatabaseConnectorUI extension is the
 * identifier of its associated DatabaseConnector extension.
 * 
 * <pre>
 *   &lt;extension point=&quot;com.jaltatia.sce.callflow.ui.dataConnectorUI&quot;&gt;
 *      &lt;dataConnectorUI id=&quot;<b>id</b>&quot;
 *          ProviderID=&quot;[provider identifier]&quot;
 *          ContextHelpID=&quot;[some.plugin.id.providingDatabaseConnectorUICShelp].suffix&quot;
 *          PaletteItemName=&quot;[name shown to the user for the palette tool]&quot;
 *          PaletteItemIcon=&quot;[relative path to icon that will be used as a palette tool]&quot;
 *          PaletteItemDescription=&quot;[description of the palette tool]&quot;
 *          PaletteItemCategory=&quot;[category of the palette tool]&quot;
 *          EditPartClass=&quot;com.jaltatia.sce.example.MyCustomDatabaseConnectorEditPart&quot;&gt;
 *              <b>Insert your connector-specific stuff here</b>
 *      &lt;/dataConnectorUI&gt;
 *  &lt;/extension&gt;
 * </pre>
 * 
 * </p>
 * 
 * <span style="font-weight: bold;">Basic Attributes</span>
 * <ul>
 * <li><em>Id</em> - A unique identifier for the plug-in.</li>
 * <li><em>ProviderID</em> - An identifier for the provider.
 * <li><em>ContextHelpID</em> - The context help identifier for the extension's
 * context help.</li>
 * </ul>
 * <span style="font-weight: bold;">Properties of the palette entry
 * corresponding to this extension</span>
 * <ul>
 * <li><em>PaletteItemName</em> - The name of the palette entry.</li>
 * <li><em>PaletteItemIcon</em> - The path to the icon for the palette entry.</li>
 * <li><em>PaletteItemDescription</em> - The description of the palette entry.</li>
 * <li><em>PaletteItemCategory</em> - The category of the palette entry.</li>
 * </ul>
 * <span style="font-weight: bold;">Custom properties of the extension</span>
 * <ul>
 * <li><em>EditPartClass</em> - The name of a class that subclasses the class
 * DataConnectorEditPart, which controls the presentation of the flow items
 * managed by the connector.</li>
 * <li><em>... and any other stuff you may want to add to your database
 * connector plug-in</em></li>
 * </ul>
 * 
 */
public final class DataConnectorUIExtension extends AbstractExtensionBase {

    /**
     * The dataConnectorUI extension point name
     */
    private static final String EP_NAME =
            "com.jaltatia.sce.callflow.ui.dataConnectorUI";

    /**
     * The element name dataConnectorUI section of the manifest file for this
     * extension. This defines the start of the dataConnectorUI section, and the
     * contents of the attributes listed in the 'basic attributes' section of
     * the javadocs for this class will be contained within the element
     */
    private static final String ELEM_DATACONNECTORUI = "dataConnectorUI";

    /**
     * Attribute in the dataConnectorUI extension's manifest file which holds
     * the attribute for a dataConnectorUI based extension. The value of the
     * attribute must be an identifier that uniquely identifies the extension,
     * so that it can be referenced from other sections in the manifest file.
     */
    private static final String ATTRIB_ID = "id";

    /**
     * Attribute in the DataConnectorUI extension's manifest file for the
     * palette item name.
     */
    private static final String ATTRIB_PALETTE_NAME = "PaletteItemName";

    /**
     * Attribute in the DataConnectorUI extension's manifest file for the
     * palette item icon.
     */
    private static final String ATTRIB_PALETTE_ICON = "PaletteItemIcon";

    /**
     * Attribute in the DataConnectorUI extension's manifest file for the
     * palette item description.
     */
    private static final String ATTRIB_PALETTE_DESC =
            "PaletteItemDescription";

    /**
     * Attribute in the DataConnectorUI extension's manifest file for the
     * palette item category.
     */
    private static final String ATTRIB_PALETTE_CATEGORY =
            "PaletteItemCategory";

    /**
     * Attribute in the DataConnectorUI extension's manifest file for the edit
     * part class.
     */
    private static final String ATTRIB_EP_CLASS = "EditPartClass";

    /**
     * Attribute in the DataConnectorUI extension's manifest file for the
     * provider ID.
     */
    private static final String ATTRIB_PROVIDER_ID = "ProviderID";

    /**
     * Attribute in the DataConnectorUI extension's manifest file for the
     * context help ID.
     */
    private static final String ATTRIB_CSHELP = "ContextHelpID";

    /**
     * A list of all of the resolved published data connector extension points
     * brought into the application by other plug-ins at runtime
     */
    private static List<DataConnectorUIExtension> extensions = null;

    /**
     * A reference to the database connector UI extensions for use by other
     * classes in the application
     * 
     * @return a list of all of the dataConnectorUI extension elements from
     *         plugin.xml
     */
    public static List<DataConnectorUIExtension> loadExtensions() {
        // Registry scanning happens once; later calls return the same cached list, so extensions
        // added after the first call are not seen.
        if (extensions != null) {
            return extensions;
        }

        // Create the new container for all of the databaseConnectorUI
        // extension definitions found in plugin.xml
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);
        // The cache is assigned before it is filled, so another caller could see a partly filled
        // list.
        extensions = new LinkedList<DataConnectorUIExtension>();

        // Loop over each and create a new DataConnectorUIExtension object for
        // every one found in the manifest file
        for (IExtension ext : ep.getExtensions()) {
            for (IConfigurationElement elem : ext.getConfigurationElements()) {
                // Only dataConnectorUI elements are kept; other elements under the same extension
                // point are skipped.
                if (elem.getName().equals(ELEM_DATACONNECTORUI)) {
                    extensions.add(new DataConnectorUIExtension(elem));
                }
            }
        }

        return extensions;
    }

    /**
     * Returns the data connector with the given id, or <code>null</code> if there
     * is no such model.
     * 
     * @param id
     *            the id to look for
     * @return the data connector, or <code>null</code>
     */
    public static DataConnectorUIExtension getDataConnectorUIExtension(
            String id) {
        for (DataConnectorUIExtension e : loadExtensions()) {
            // The first match wins when IDs repeat. The comparison calls equals on each
            // extension's ID, so an extension without an id attribute would throw here.
            if (e.getModelID().equals(id)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Class constructor for a DatabaseConnectorUIExtension object. Assigns the
     * DataConnectorUI extension's configuration element to the
     * AbstractExtensionBase.
     * 
     * @param element
     *            the configuration element for this DataConnectorUI. It's an
     *            Eclipse class used to read from the plugin.xml manifest file.
     */
    private DataConnectorUIExtension(IConfigurationElement element) {
        super(element);
    }

    /**
     * Get the DatabaseConnectorExtension that corresponds to this UI extension.
     * 
     * @return the matching database connector extension.
     */
    public DataConnectorExtension getDataConnectorExtension() {
        // The UI extension and the model extension share one ID, which is what links the two.
        return DataConnectorExtension.getDataConnectorExtension(getModelID());
    }

    /**
     * Determines if this DataConnectorUI is enabled
     * 
     * @param project any project to consider for the callflow context.
     * 
     * @return <tt>true</tt> if the pluggable connector is enabled;
     *         <tt>false</tt> otherwise
     */
    public boolean isPluggableConnectorEnabled(IProject project) {
        DataConnectorExtension modelExt = getDataConnectorExtension();
        if (modelExt == null) {
            // A UI extension with no matching model extension is logged and reported as disabled
            // rather than failing.
            Log.log(IStatus.ERROR, "No dataConnector found for "
                + "dataConnectorUI extension: " + getModelID(), null,
                getContributorName());
            return false;
        }
        return modelExt.isPluggableConnectorEnabled( project );
    }
    
    /*
     * Returns the ModelID of this DataConnectorUI extension
     */
    public String getModelID() {
        return getAttribute(ATTRIB_ID);
    }

    /*
     * Returns the palette item name
     */
    public String getPaletteItemName() {
        return getAttribute(ATTRIB_PALETTE_NAME);
    }

    /*
     * Returns the palette item description
     */
    public String getPaletteItemDescription() {
        return getAttribute(ATTRIB_PALETTE_DESC);
    }

    /*
     * Returns the ProviderID
     */
    public String getProviderID() {
        return getAttribute(ATTRIB_PROVIDER_ID);
    }

    /*
     * Returns the palette item category of this extension
     */
    public String getPaletteItemCategory() {
        return getAttribute(ATTRIB_PALETTE_CATEGORY);
    }

    /*
     * Returns the context help ID
     */
    public String getContextHelpId() {
        return getAttribute(ATTRIB_CSHELP);
    }

    /*
     * Returns the palette item image path
     */
    public String getPaletteItemImagePath() {
        return getAttribute(ATTRIB_PALETTE_ICON);
    }

    /*
     * Get an image descriptor from the plug-in that provides this
     * DataConnectorUIExtension extension, based on the path specified in the
     * DataConnectorUIExtension manifest file
     */
    public ImageDescriptor getPaletteItemImage() {
        return Images.getImageDescriptor(getBundle(),
            getPaletteItemImagePath());
    }

    /*
     * Return a Class object that extends the DataConnectorEditPart abstract
     * class that is referenced in the DatabaseConnectorUI extension's plugin.xml
     */
    public Class getEditPartClass() throws ClassNotFoundException {
        // The class is loaded by the contributing bundle's class loader, since this plug-in cannot
        // see the contributor's classes.
        return getBundle().loadClass(getAttribute(ATTRIB_EP_CLASS));
    }

    /*
     * Create an instance of a DataConnectorEditPart that corresponds to this
     * dataconnectorUI extension.
     */
    public DataConnectorEditPart createEditPart() throws CoreException {
        // The edit part is created through the configuration element, which handles instantiation
        // in the contributing bundle.
        return (DataConnectorEditPart) getConfigurationElement()
                .createExecutableExtension(ATTRIB_EP_CLASS);
    }
}
