/*
 * Base class for handlers that turn a workspace resource change into a GEF command for one flow
 * object. A change processor sets the flow object and the flow's resource through the
 * package-private setters, then calls one of the three hooks. Each default hook returns null,
 * which the callers treat as no change, so a subclass overrides only the events it reacts to.
 */
package com.jaltatia.sce.callflow.internal.projectevent;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.commands.Command;

public abstract class AbstractFlowObjectEventProcessor {

	protected final static Logger LOGGER = Logger.getLogger( AbstractFlowObjectEventProcessor.class );

    private IFlowObject flowObject;
    private IResource flowResource;

    protected IFlowObject getFlowObject() {

        return flowObject;
    }

    void setFlowObject( IFlowObject flowObject ) {

        this.flowObject = flowObject;
    }

    void setFlowResource( IResource flowResource ) {

        this.flowResource = flowResource;
    }

	/**
	 * The marker is attached to the stored flow resource, so setFlowResource must run first. The
	 * flow object's id is stored as a marker attribute; if setting it fails, the error is logged
	 * and the marker is still returned.
	 */
	protected IMarker createMarkerForFlowObject( String type, String location, String problem, IFlowObject flowObject ) {

		IMarker marker = ResourceMarker.createMarkerForResource( type, flowResource, problem, location );
		try {
			marker.setAttribute( "com.jaltatia.sce.callflow.validator.FlowObjectId", flowObject.getFlowObjectId() );
		} catch (CoreException e) {
	        Log.logException( e, CallflowPlugin.getPluginId() );
		}
		return marker;
	}

    protected Command resourceRenamed( ProjectChangeEventEx event ) {

        return null;
    };

    protected Command resourceDeleted( ProjectChangeEventEx event ) {

        return null;
    };

    protected Command resourceAdded( ProjectChangeEventEx event ) {

        return null;
    };
}
