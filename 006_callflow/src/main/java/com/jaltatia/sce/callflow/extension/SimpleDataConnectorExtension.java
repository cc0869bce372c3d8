package com.jaltatia.sce.callflow.extension;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.core.internal.PluggableConnector;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Lookup of the simple data connector UI extensions by id.
 * 
 */
public class SimpleDataConnectorExtension {
    /**
     * Simple connectors are looked up through the UI extension point, not through the
     * dataConnector point.
     */
    public final static String EP_NAME = "com.jaltatia.sce.callflow.ui.dataConnectorUI";

    // extension attributes
    public static final String ELEM_SIMPLECONNECTORUI = "simpleDataConnectorUI";
    public static final String ATTR_ID = "id";
    public static final String ATTR_CONNECTOR_ID = "connectorId";
    private static final String ATTR_CLASS_PACKAGE = "ClassPackage";
    /**
     * A lazy cache keyed by extension id. It is built on first lookup and never refreshed. Access
     * is not synchronized.
     */
    private static Map<String,IConfigurationElement> extensionMap = null;
    
    
    /**
     * Gets the extension element for the given id.
     * @param id
     * @return
     */
    private static IConfigurationElement getExtensionElement(String id){
        // The map is filled only once. An id that is missing on the first build stays missing
        // until restart.
        if (extensionMap == null){
            extensionMap = new HashMap<String,IConfigurationElement>();
            
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint ep = registry.getExtensionPoint(SimpleDataConnectorExtension.EP_NAME);

            for (IExtension ext : ep.getExtensions()) {
                for (IConfigurationElement elem : ext.getConfigurationElements()) {
                    if (elem.getName().equals(SimpleDataConnectorExtension.ELEM_SIMPLECONNECTORUI)) {
                        // for simple connectors, the key is the ID (simpleConnectorUI)
                        extensionMap.put(elem.getAttribute(SimpleDataConnectorExtension.ATTR_ID), elem);
                    }
                }
            }
        }
        return extensionMap.get(id);
    }

    /**
     * Determine if the extension with the given id exists.
     * @param extensionId
     * @return
     */
    public static boolean isExtensionValid(String extensionId){
        if (getExtensionElement(extensionId) != null){
            return true;
        }
        return false;
    }
    
    /**
     * determine if the pluggable connector that this extension uses is enabled
     * @param project
     * @return
     */
    public static boolean isPluggableConnectorEnabled(IProject project, String extensionId ) {
        // An unknown id is logged and treated as disabled rather than raising an error.
        IConfigurationElement elem = getExtensionElement(extensionId);
        if (elem == null){
            // No simpleUI found.  configuration issue.
            Log.log(IStatus.ERROR, "No simpleDataConnectorUI found id: " + extensionId, null, CallflowPlugin.getPluginId());
            return false;
        }
        // Get the PDC id that corresponds to this extensionUI
        String pdcId = elem.getAttribute(SimpleDataConnectorExtension.ATTR_CONNECTOR_ID);
        PluggableConnector pdc = PluggableConnector.getPluggableExtensionForProject(pdcId, project);
        // A missing connector is logged under the contributing plugin's name, so the error shows
        // up against the extension that is incomplete.
        if (pdc == null){
            // can't find pdc, which means this is an incomplete install (i.e. a simpleUI without a pluggableCon)
            String pluginName = elem.getContributor().getName();
            Log.log(IStatus.ERROR, "No pluggableConnector found for simpleDataConnectorUI.  connectorID: " + pdcId, null, pluginName);
            return false;
        }   
        // is this simple connector enabled?
        if (pdc.getState() == PluggableConnector.PluginState.ENABLED){
            return true;
        }
        return false;
    }

    /**
     * Gets the runtime class package for a connector with the given id.
     * @param extId
     * @return
     */
    public static String getConnectorRuntimeClassPackage(String extId){
        // Returns null both for an unknown id and for an element without ClassPackage.
        IConfigurationElement element = getExtensionElement(extId);
        if (element != null){
            return element.getAttribute(ATTR_CLASS_PACKAGE);
        }
        return null;
    }
}
