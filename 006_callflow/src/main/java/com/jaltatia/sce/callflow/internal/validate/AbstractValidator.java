/*
 * Holds the flow and workspace resource that a validation works on, and makes or clears the
 * problem markers on that resource. createMarkerForFlowObject tags each marker with the flow
 * object's id, so a marker can be traced back to the object it reports on. removeAllMarkers clears
 * the two marker types these validators use, ready for a new pass.
 */
package com.jaltatia.sce.callflow.internal.validate;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowValidator;
import com.jaltatia.sce.callflow.IFlowObject;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public abstract class AbstractValidator implements ICallflowValidator
{
	private IApplicationFlow applicationFlow;
	private IResource flowResource;
	
	/**
	 * Package-private setters let code in this package fill in the flow and resource before
	 * validation; no constructor here sets them.
	 */
	void setApplicationFlow(IApplicationFlow flow) 
	{
		applicationFlow = flow;
	}

	void setResource(IResource resource) 
	{
		this.flowResource = resource;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.ICallflowValidator#getApplicationFlow()
	 */
	public IApplicationFlow getApplicationFlow() 
	{
		return applicationFlow;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.ICallflowValidator#getFlowResource()
	 */
	public IResource getFlowResource() 
	{
		return flowResource;
	}
	
	protected IMarker createMarkerForFlowObject(String markerType, String locationInfo, String description, IFlowObject flowObject)
	{
		IMarker marker = ResourceMarker.createMarkerForResource(markerType, getFlowResource(), description, locationInfo);
		
		// A null marker from the helper is returned as is, without the id attribute.
		if (marker != null)
		{
			try 
			{
				marker.setAttribute("com.jaltatia.sce.callflow.validator.FlowObjectId", flowObject.getFlowObjectId());
			} 
			catch (CoreException e) 
			{
				Log.logException(e, CallflowPlugin.getPluginId());
			}
		}
		
		return marker;
	}
	
	protected void removeAllMarkers()
	{
		ResourceMarker.removeMarkersForResource("com.jaltatia.sce.core.validmarker", getFlowResource());
		ResourceMarker.removeMarkersForResource("com.jaltatia.sce.core.warnmarker", getFlowResource());
	}
}
