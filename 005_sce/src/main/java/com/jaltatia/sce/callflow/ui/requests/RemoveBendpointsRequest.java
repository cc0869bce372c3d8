package com.jaltatia.sce.callflow.ui.requests;

import org.eclipse.gef.Request;

/// <summary>
/// 
/// Delete all bendpoints of a link - Request object
/// </summary>


public class RemoveBendpointsRequest extends Request {

    /**
     * Declared as Object yet holds a string, so a matching request type must equal this value.
     */
    public static final Object REMOVE_BENDPOINT_REQ = "remove.all.bendpoints";

    /**
     * The constructor.
     */
    public RemoveBendpointsRequest() {
        super(REMOVE_BENDPOINT_REQ);
    }
}
