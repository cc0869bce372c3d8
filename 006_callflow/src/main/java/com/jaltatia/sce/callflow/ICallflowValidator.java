package com.jaltatia.sce.callflow;

import org.eclipse.core.resources.IResource;

/**
 * This class validates a callflow against the application server
 * of the current target project and creates a set of defects for
 * those that it finds (and maybe others).
 *
 */
public interface ICallflowValidator {

    /**
     * Identifes for a marker attribute that correlates to a call flow
     * object (this would be an IFlowObject.getId() value). 
     */
    public static final String MARKER_ATTRIB_FLOW_OBJECT_ID = "com.jaltatia.sce.callflow.validator.FlowObjectId";
    
    /**
     * Retrieves the application flow being validated.
     * 
     * @return an IApplicationFlow instance being validated; never <code>null</code>.
     */
    public IApplicationFlow getApplicationFlow();
    
    /**
     * Retrieves the resource file corresponding to the application flow
     * being validated.
     * 
     * @return an <code>IResource</code> representing the IApplicationFlow
     *    being validated.
     */
    public IResource getFlowResource();
    
    /**
     * Validates the callflow; this method may be long-running and should
     * be invoked in a background job.
     */
    public void validate();
    
}
