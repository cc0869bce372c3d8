package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.core.SCE;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;

/**
 * Wraps a plain ProjectChangeEvent, keeping its change, added and removed resources, and caches
 * the resource type and parsed variable names for repeated queries.
 */
public class ProjectChangeEventEx extends ProjectChangeEvent {
	
	/**
	 * A utility class to parse the old and new implicit variable name and field name
	 */
	private static class VarNameInfo{
      String oldVarName;
      String oldFieldName;
      String newVarName;
      String newFieldName;
      
      /**
       * Either side may be null when the resource name is null; getResourceName itself throws if
       * the added or removed resource is missing.
       */
      public VarNameInfo(ProjectChangeEventEx event){
  		String tmp = event.getResourceName(false);
  		if(tmp != null){
  			oldVarName = VariableName.getVarName(tmp);
  			oldFieldName = VariableName.getFieldName(tmp);
  		}
  		
  		tmp = event.getResourceName(true);
  		if(tmp != null){
  			newVarName = VariableName.getVarName(tmp);
  			newFieldName = VariableName.getFieldName(tmp);
  		}
      }
    }	

	private static final Logger LOGGER = Logger.getLogger(ProjectChangeEventEx.class);
    boolean subflowChange = false;
    boolean validate = false;
    boolean readonly = false;
    boolean generateMain = false;
    private String resourceTypeId;
    private VarNameInfo variableNameInfo;
	

	public ProjectChangeEventEx(ProjectChangeEvent event){
		super (event.getChange(), event.getAdded(), event.getRemoved());
	}

    /**
     * The first answer is cached in resourceTypeId, so later calls compare against it and ignore
     * the added flag.
     */
    public boolean isResourceType(boolean added, String resourceType ) {
    	
		if(resourceTypeId != null)
			return resourceTypeId.equals(resourceType);

		IJaltatiaResource r = added ? getAdded() : getRemoved();
		if(r == null) {
			// this should not happen for ADDED/REMOVED events
			throw new IllegalStateException("Resource cannot be null");
		}
		
		
		// A type found on the event wins; the resource provider lookup is only the fallback.
		String type = getResourceTypeId(this);
		if(type != null){
			resourceTypeId = type;
			return resourceTypeId.equals(resourceType);
		}else{
			try {
				IJaltatiaResourceProvider provider = ResourceProviders.getProviderByResource(r);
				if(provider != null && provider.getResourceId() != null){
					resourceTypeId = provider.getResourceId();
					return resourceTypeId.equals(resourceType);
				}
			} catch (CoreException e) {
				LOGGER.error("Error looking up resource provider for change event: " + toString(), e);
				Log.log(e, CallflowPlugin.getPluginId());
			}
			
		}
		// Caching the empty string stops a failed lookup from repeating, and every later call then
		// returns false unless resourceType is that empty string too.
		resourceTypeId = SCE.EMPTY_STRING; 
		return false;
    }
    
	/**
	 * Get the rename old or new resource name
	 * @param added boolean indicating new or old value
	 * @return String
	 */
	public String getResourceName(boolean added) {
		// Throws NullPointerException when the chosen side of the event has no resource.
		IJaltatiaResource jaltatiaResource = added ? getAdded() : getRemoved();
		return jaltatiaResource.getName();
	}
	
	/**
	 * Get the rename old variable name
	 * @return String variable name or null
	 */
	public String getOldVariableName(){
		// Parsed once and shared by all four getters, so both old and new names come from the
		// resources as they were on first call.
		if(variableNameInfo == null){
			variableNameInfo = new VarNameInfo(this);
		}
		return variableNameInfo.oldVarName;
	}

	/**
	 * Get the rename old variable field name
	 * @return String variable field name or null
	 */
	public String getOldVariableFieldName(){
		if(variableNameInfo == null){
			variableNameInfo = new VarNameInfo(this);
		}
		return variableNameInfo.oldFieldName;
	}
	
	/**
	 * Get the rename new variable name
	 * @return String variable name or null
	 */
	public String getNewVariableName(){
		if(variableNameInfo == null){
			variableNameInfo = new VarNameInfo(this);
		}
		return variableNameInfo.newVarName;
	}

	/**
	 * Get the rename new variable field name
	 * @return String variable field name or null
	 */
	public String getNewVariableFieldName(){
		if(variableNameInfo == null){
			variableNameInfo = new VarNameInfo(this);
		}
		return variableNameInfo.newFieldName;
	}
}
