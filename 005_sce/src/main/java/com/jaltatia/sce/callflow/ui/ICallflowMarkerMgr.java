/*
 * Reports a marker severity for a given flow object.
 */
package com.jaltatia.sce.callflow.ui;

import com.jaltatia.sce.callflow.IFlowObject;

public interface ICallflowMarkerMgr {
	public int getMarkerSeverity(IFlowObject flowObject);

}
