package com.jaltatia.sce.callflow.extension;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.eclipse.AbstractExtensionBase;
import com.jaltatia.sce.core.internal.PluggableConnector;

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

/**
 * Representation of an extension of type dataConnector
 * 
 */
public class DataConnectorExtension extends AbstractExtensionBase {
	/**
	 * Extension point that all data connector contributions are read from.
	 */
	private final static String EP_NAME = "com.jaltatia.sce.callflow.dataConnector";
	
	// cache of extensions
	private static List<DataConnectorExtension> extensions = null;
	
	// extension attributes
	private static final String ELEM_DATACONNECTOR = "dataConnector";
	private static final String ATTR_ID = "id";
	private static final String ATTR_CONNECTOR_ID = "connectorId";
	private static final String ATTR_MODEL_CLASS = "ModelClass";
	private static final String ATTR_CODE_GENERATOR = "CodeGenerator";
	private static final String ATTR_VALIDATOR = "Validator";
	private static final String ATTR_PROJECTEVENT_PROCESSOR = "ProjectEventProcessor";

	/**
	 * Load list of DataConnectorExtension instances for registered extensions
	 * 
	 * @return List of DataConnectorExtension instances
	 */
	public static List<DataConnectorExtension> loadExtensions() {
		// The list is built once and cached in a static field. Plugins that are installed
		// afterwards are not seen until restart. The check is not synchronized.
		if (extensions != null){
			return extensions;
		}

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);

		// Only configuration elements named dataConnector become entries. Any other element type
		// under the extension point is ignored.
		extensions = new LinkedList<DataConnectorExtension>();
		for (IExtension ext : ep.getExtensions()) {
			for (IConfigurationElement elem : ext.getConfigurationElements()) {
				if (elem.getName().equals(ELEM_DATACONNECTOR)) {
					extensions.add(new DataConnectorExtension(elem));
				}
			}
		}
		
		return extensions;
	}
	
	/**
	 * Retrieves the extension for the extension ID provided.
	 * 
	 * @param id
	 * @return
	 */
	public static DataConnectorExtension getDataConnectorExtension(String id) {
	    // This is a linear search, and the first match wins. If two contributions declare the same
	    // id, the later one is never returned.
	    for (DataConnectorExtension ext : loadExtensions()) {
	        if (ext.getModelID().equals(id)) {
	            return ext;
	        }
	    }
	    // Returns null when no contribution has this id. The validator treats that case as an
	    // assertion failure.
	    return null;
	}

	private DataConnectorExtension(IConfigurationElement element) {
		super(element);
	}

	/**
	 * @return the id of the PDC that this extension uses.
	 */
	public String getPluggableConnectorId() {
		return getAttribute(ATTR_CONNECTOR_ID);
	}
	
	/**
	 * @return the name of the flow item class data connector this extension uses.
	 */
	public String getModelClassName(){
		return getAttribute(ATTR_MODEL_CLASS);
	}

	/**
	 * @return The {@link Class} for the flow item class data connector
	 */
	public Class getModelClass() throws ClassNotFoundException {
		// The class is loaded through the contributing plugin's bundle, because its class loader
		// can see the class while this plugin's loader may not.
		return getBundle().loadClass(getModelClassName());
	}

	/**
	 * @return The flow item data connector class for this extension.
	 */
	public DataConnectorFlowItem createModel() throws CoreException {
		return (DataConnectorFlowItem) this.getConfigurationElement().createExecutableExtension(ATTR_MODEL_CLASS);
	}
	
	/**
	 * @return get the modelID from the extension.
	 */
	public String getModelID(){
		return getAttribute(ATTR_ID);
	}

	/**
	 * @return The data connector code generator class for this extension.
	 */
	public DataConnectorCodeGenerator createCodeGenerator() throws CoreException {
		return (DataConnectorCodeGenerator) this.getConfigurationElement().createExecutableExtension(ATTR_CODE_GENERATOR);
	}
		
	/**
	 * @return The data connector validator class for this extension, or null if none is configured.
	 */
	public DataConnectorValidator createValidator() throws CoreException {
		// The validator is optional. Without the attribute, createExecutableExtension would fail,
		// so the method returns null instead.
		if (getAttribute(ATTR_VALIDATOR) != null) {
			return (DataConnectorValidator) this.getConfigurationElement().createExecutableExtension(ATTR_VALIDATOR);
		}
		return null;
	}

	/**
	 * @return The data connector project event processor class for this extension, or null if none is configured.
	 */
	public DataConnectorProjectEventProcessor createProjectEventProcessor() throws CoreException {
		// The processor is optional in the same way as the validator.
		if (getAttribute(ATTR_PROJECTEVENT_PROCESSOR) != null) {
			return (DataConnectorProjectEventProcessor) this.getConfigurationElement().createExecutableExtension(ATTR_PROJECTEVENT_PROCESSOR);
		}
		return null;
	}

	/**
	 * Determine if the PDC for this extension is enabled for the current project.
	 * @param project
	 * @return
	 */
	public boolean isPluggableConnectorEnabled(IProject project){
        // Get the PDC extension that corresponds to this extensionUI
        PluggableConnector pdc = PluggableConnector.getPluggableExtensionForProject(getPluggableConnectorId(), project);
        // A missing pluggable connector is logged against the contributing plugin and counted as
        // disabled, rather than being thrown.
        if (pdc == null){
            // can't find pdc, which means this is an incomplete install (i.e. a simpleUI without a pluggableCon)
            Log.log(IStatus.ERROR, "No pluggableConnector found for dataConnectorUI.  connectorID: " + getPluggableConnectorId(), null, getContributorName());
            return false;
        }   
        // is this simple connector enabled?
        if (pdc.getState() == PluggableConnector.PluginState.ENABLED){
            return true;
        }
		return false;
	}
}
