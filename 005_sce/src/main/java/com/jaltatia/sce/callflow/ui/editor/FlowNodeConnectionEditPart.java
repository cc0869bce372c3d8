/*
 * Shows a call-flow IConnection as a GEF polyline with an arrowhead at the target and keeps it in
 * step with the model. The router type is read once from the plugin preference store into a static
 * field shared by every instance. At creation it decides which router the figure gets and which
 * bendpoint edit policy is installed, and at each refresh it decides whether model bendpoints are
 * copied into the figure's routing constraint. activate registers the part as a listener on the
 * connection and on its flow, and deactivate removes both, so property changes on either reach
 * propertyChange. The nested policies build undoable commands that edit bendpoints or delete the
 * connection through the IConnection model, whose change events then drive the refresh.
 */
package com.jaltatia.sce.callflow.ui.editor;

import com.jaltatia.ade.common.core.ui.ColorManager;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IBendpoint;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.appflow.commands.DeleteConnectionCommand;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.CSHelpMap;
import com.jaltatia.sce.callflow.ui.requests.RemoveBendpointsRequest;
import com.jaltatia.sce.core.IContextHelp;
import com.jaltatia.sce.core.ui.gef.OrthogonalConnectionRouter;
import com.jaltatia.sce.core.ui.gef.OrthogonalRouterEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.FanRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The edit part for <code>IConnection</code> objects
 */
public class FlowNodeConnectionEditPart extends AbstractConnectionEditPart implements PropertyChangeListener
{	
	//
	//ROUTER TYPE CONSTANTS
	//
	public static final int ROUTER_TYPE_BENDPOINTS = 0;
	public static final int ROUTER_TYPE_MANHATTAN = 1;
	public static final int ROUTER_TYPE_FAN = 2;
	public static final int ROUTER_TYPE_EDITABLE_MANHATTAN = 3;
		
	//routers: bendpoints, manhattan, fan, ortho
	//the active router type is read from the preference store
	private static int ACTIVE_ROUTER_TYPE=CallflowUiPlugin.getDefault().getPreferenceStore().getInt("callflowEditor.router.id");
	
	/**
	 * Get active router type 
	 * @return the active router type
	 */
	public int getRouterType()
	{
		// The value comes from the static field, so it is the same for every connection part;
		// createFigure accepts only the four ROUTER_TYPE constants, 0 to 3. If the preference key
		// has no value and no default, getInt yields 0, which selects bendpoint routing.
		return ACTIVE_ROUTER_TYPE;
	}
	
	public void setRouterType(int routerType)
	{
		// Changes the type for all instances at once. Parts already created keep the router and
		// edit policies chosen in createFigure and createEditPolicies, but their refresh and
		// propertyChange start using the new value through routerUsesBendpoints.
		ACTIVE_ROUTER_TYPE = routerType;
	}
	
	/**
	 * Determine if the active router type requires bendpoint support
	 * @return	true if the router needs to use bendpoints; false, otherwise
	 */
	private boolean routerUsesBendpoints(){
		// Bendpoint routing and editable Manhattan routing (types 0 and 3) take their shape from
		// model bendpoints; Manhattan and fan routing (types 1 and 2) compute their own route.
		return ((getRouterType() == ROUTER_TYPE_BENDPOINTS) || 
				(getRouterType() == ROUTER_TYPE_EDITABLE_MANHATTAN));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createEditPolicies()
	 * 
	 * At this time, it is possible to create three types of connector point specific edit policies:
	 *	 - <code>BendpointEditPolicy</code> - uses bendpoints to control connector appearance
	 *	 - <code>OrthogonalRouterEditPolicy</code> - uses panels to control the connector appearance
	 *   - N/A-	 for straight line connectors or connectors that do not automatically
	 *   		update to maintain a non-overlapping course
	 */
	protected void createEditPolicies()
	{
		// Exactly one bendpoint-related policy is chosen from the router type; types 1 and 2 clear
		// the bendpoint role, so those connections offer no bendpoint editing.
		if( getRouterType() == ROUTER_TYPE_BENDPOINTS )
		{
			// Add the bendpoint editor policy (persistence of bendpoints, moving of bendpoints etc.) 
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE,
								new FlowNodeBendpointEditPolicy());		 
		}
		
		else if ( getRouterType() == ROUTER_TYPE_EDITABLE_MANHATTAN )
		{
			//this connector type uses orthogonal routing that allows bendpoints to be moved
			installEditPolicy("myEditableManhattonRole", new FlowNodeEditableManhattanEditPolicy());
		}
		
		else
		{
			//get rid of any existing edit policies in case one was defined by super classes
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, null);			
		}
		
		// Reconnection moves the connection to another NodeParts.
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
		
		// Handles deleting this connection and removing all of its bendpoints
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new FlowNodeConnectionEditPolicy());
		
		// Show selection feedback
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,new FlowNodeConnectionSelectionEditPolicy());
	}  
	
	/**
	 * Register this editpart for listening on properties.
	 *
	 */
	public void activate() 
	{
		// The guard keeps a second activate from registering this part twice as a listener, which
		// would make each model event refresh it twice.
		if (isActive()){ return;}
		super.activate();
		IFlowObject flowObj = (IFlowObject) getModel();
		flowObj.addPropertyChangeListener(this);
		flowObj.getFlow().addPropertyChangeListener(this);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#deactivate()
	 */
	public void deactivate() 
	{
		// Mirrors activate, so listeners are removed only from a part that is active and therefore
		// registered them.
		if (!isActive())	{return;}
		
		super.deactivate();
		IFlowObject flowObj = (IFlowObject) getModel();
		flowObj.removePropertyChangeListener(this);
		flowObj.getFlow().removePropertyChangeListener(this);
	}

	/**
	 * Respond to property change events from other objects
	 */	
	public void propertyChange(PropertyChangeEvent prop) 
	{
		// A "bendpoint" event only rebuilds the routing constraint. Any other event, including
		// those from the flow, runs a full refresh, which for bendpoint routers also rebuilds the
		// constraint. For Manhattan or fan routing a "bendpoint" event falls through to refresh.
		if(routerUsesBendpoints() && (prop.getPropertyName().equals("bendpoint") ))	//refresh bendpoints if there are any changes
			refreshBendpoints();
		else
			refresh();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractConnectionEditPart#createFigure()
	 */
	protected IFigure createFigure() 
	{
		ConnectionRouter  router = null;

		switch( getRouterType() )
		{
			case ROUTER_TYPE_BENDPOINTS:
				router = new BendpointConnectionRouter();
				break;
	
			case ROUTER_TYPE_MANHATTAN:
				router = new ManhattanConnectionRouter();
				break;
	
			case ROUTER_TYPE_FAN:
				router = new FanRouter();
				break;
				
			case ROUTER_TYPE_EDITABLE_MANHATTAN:
				router = new OrthogonalConnectionRouter();
				break;
			
			default:
				// An unrecognized type, for example a stored preference value of 5, fails here
				// before any figure is built.
				throw new IllegalStateException("Invalid router type: " + getRouterType());
		}	

	
		// The superclass figure is a PolylineConnection, which the casts below rely on to add the
		// arrowhead and the chosen router.
		IFigure connectionFigure = super.createFigure(); 
		
		((PolylineConnection)connectionFigure).setTargetDecoration(new PolygonDecoration());

		
		((Connection)connectionFigure).setConnectionRouter( router );

		return connectionFigure;
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#refresh()
	 */
	public void refresh()
	{
		// Until both the source and target parts are attached, refresh does nothing, including the
		// bendpoint update.
		if((getSource() == null) || (getTarget() == null)){	return; }		
		super.refresh();
		
		//refresh the bendpoints 
		if(routerUsesBendpoints())
			refreshBendpoints();
	}

	/**
	 * Sets the routing constraint of the connection figure from the model's bendpoints.
	 */
	private void refreshBendpoints()
	{
		// Only reached for bendpoint-based routers; both callers check routerUsesBendpoints first.
		Assert.isTrue(routerUsesBendpoints());		

		if ( getModel() == null ) return;
		List<AbsoluteBendpoint> bpConstraints = null;
				
		// Each model bendpoint becomes an AbsoluteBendpoint at the same x,y, in iteration order,
		// so the constraint list position matches the model index that the edit policies use.
		Iterator<IBendpoint> it = ((IConnection)getModel()).bendpointIterator();
		while( it.hasNext() )
		{
			IBendpoint bendpoint = it.next();
			AbsoluteBendpoint bpFigure = new AbsoluteBendpoint(bendpoint.getXPosition(),bendpoint.getYPosition());
			if (bpConstraints == null){
				bpConstraints = new ArrayList<AbsoluteBendpoint>();
			}
			bpConstraints.add( bpFigure );
		}

		// With no model bendpoints the list is never created, and an empty list is set instead of
		// null.
		getConnectionFigure().setRoutingConstraint(
				bpConstraints == null? Collections.EMPTY_LIST : bpConstraints );	
	}	
	
	/**
	 * Used with ROUTER_TYPE_BENDPOINTS. Each command edits the IConnection by bendpoint index, and
	 * the figure follows through the resulting "bendpoint" property event and refreshBendpoints.
	 */
	static class FlowNodeBendpointEditPolicy extends BendpointEditPolicy
	{
		public Command getCommand(Request request_)
		{
			// REQ_MOVE arrives as a ChangeBoundsRequest and is answered by shifting every model
			// bendpoint by the same delta.
			if(request_.getType().equals(RequestConstants.REQ_MOVE)){
				return getRepositionBendpointCommand((ChangeBoundsRequest)request_);
			}else{//pass all other requests up the inheritance chain
				return super.getCommand(request_);		
			}
		}
		
		private Command getRepositionBendpointCommand(ChangeBoundsRequest request)
		{
						
			final IConnection connection = (IConnection) getHost().getModel();

			Iterator<IBendpoint> iter = connection.bendpointIterator();
			// With no bendpoints there is nothing to shift, and null means this policy contributes
			// no command.
			if(!iter.hasNext())	{return null;}
			
			int index = 0;
			Command cmd = null;

			while (iter.hasNext()) 
			{

				IBendpoint bendpoint = iter.next();
				Point moveDelta = request.getMoveDelta().getCopy();
				
				
				final int bpIndex = index;
				final Point bpLocation = new Point(bendpoint.getXPosition(),bendpoint.getYPosition());
				final Point newLocation = bpLocation.getCopy();
				ScalableFigure scaleFigure = (ScalableFigure) getLayer(LayerConstants.SCALABLE_LAYERS);
				// The move delta is in zoomed screen pixels while the bendpoints are stored
				// unzoomed, so the delta is divided by the zoom. For example, at zoom 2.0 a delta
				// of (10,20) becomes (5,10), and a bendpoint at (100,100) moves to (105,110).
				moveDelta.scale(1/scaleFigure.getScale());
				newLocation.translate(moveDelta);
				
		
				// Both the old and the new positions are captured now, so undo restores the exact
				// previous coordinates.
				Command tmp = new Command("Move Bendpoint")
				{
					public void execute() {
						connection.updateBendpoint(bpIndex, newLocation.x,newLocation.y);
					}

					public void undo() {
						connection.updateBendpoint(bpIndex, bpLocation.x,bpLocation.y);
					}
				};

				// Chaining yields one command for all bendpoints, so the whole shift executes and
				// undoes as a single step.
				cmd = (cmd != null ? cmd.chain(tmp) : tmp);	
				index++;
			}//while
			return cmd;
		}
	
		/* (non-Javadoc)
		 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getCreateBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
		 */
		protected Command getCreateBendpointCommand(final BendpointRequest request)
		{
			Command cmd = new Command("Create Bendpoint")
			{
				public void execute() {
					IConnection connection = (IConnection) request.getSource().getModel();
					Point loc = request.getLocation();
					// The request location is converted to coordinates relative to the
					// connection's parent before it is stored in the model.
					getConnection().getParent().translateToRelative(loc);
					connection.insertBendpoint(request.getIndex(), loc.x,loc.y);
				}

				public void undo() {
					IConnection connection = (IConnection) request.getSource().getModel();
					// Undo removes the bendpoint at the same index that execute inserted at.
					connection.removeBendpoint(request.getIndex());
				}
			};

			return cmd;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getDeleteBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
		 */
		protected Command getDeleteBendpointCommand(final BendpointRequest request)
		{
			Command cmd = new Command("Delete Bendpoint")
			{
				public void execute() {
					IConnection connection = (IConnection) request.getSource().getModel();
					connection.removeBendpoint(request.getIndex());
				}				
				public void undo() {
					IConnection connection = (IConnection) request.getSource().getModel();
					Point loc = request.getLocation();
					getConnection().getParent().translateToRelative(loc);
					// Undo reinserts at the request's index using the request's location,
					// converted as in create, not a position read from the removed bendpoint.
					connection.insertBendpoint(request.getIndex(), loc.x,loc.y);
				}				
			};

			return cmd;
		}//getDeleteBendpointCommand

	
		/* (non-Javadoc)
		 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getMoveBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
		 */
		protected Command getMoveBendpointCommand(final BendpointRequest request)
		{
			final 	IConnection connection = (IConnection) request.getSource().getModel();
			// The old bendpoint is fetched when the command is built, before execute changes it,
			// so undo can put its coordinates back.
			final	IBendpoint oldBp = connection.getBendpoint( request.getIndex() );

			Command cmd = new Command("Move Bendpoint")
			{
				public void execute() {
					Point loc = request.getLocation();
					getConnection().getParent().translateToRelative(loc);
					connection.updateBendpoint( request.getIndex(), loc.x, loc.y );
				}				

				public void undo() {
					IConnection connection = (IConnection) request.getSource().getModel();
					connection.updateBendpoint( request.getIndex(), oldBp.getXPosition(), oldBp.getYPosition() );
				}
				
			};

			return cmd;
			
		}
	}/*EnDSTATIC CLASS FlowNodeBendpointEditPolicy*/
	
	
	/**
	 * Used with ROUTER_TYPE_EDITABLE_MANHATTAN. It answers REQ_MOVE with the same bendpoint shift
	 * as FlowNodeBendpointEditPolicy, replaces the move-bendpoint command, and leaves all other
	 * requests to OrthogonalRouterEditPolicy.
	 */
	private class FlowNodeEditableManhattanEditPolicy extends OrthogonalRouterEditPolicy
	{
		/**
		 * Same delta scaling and chaining as in FlowNodeBendpointEditPolicy, with the same null
		 * result when the connection has no bendpoints.
		 */
		private Command getRepositionBendpointCommand(ChangeBoundsRequest request)
		{
						
			final IConnection connection = (IConnection) getHost().getModel();

			Iterator iter = connection.bendpointIterator();
			if(!iter.hasNext())	{return null;}
			
			int index = 0;
			Command cmd = null;

			while (iter.hasNext()) 
			{

				IBendpoint bendpoint = (IBendpoint) iter.next();
				Point moveDelta = request.getMoveDelta().getCopy();
				
				
				final int bpIndex = index;
				final Point bpLocation = new Point(bendpoint.getXPosition(),bendpoint.getYPosition());
				final Point newLocation = bpLocation.getCopy();
				ScalableFigure scaleFigure = (ScalableFigure) getLayer(LayerConstants.SCALABLE_LAYERS);
				moveDelta.scale(1/scaleFigure.getScale());
				newLocation.translate(moveDelta);
				
		
				Command tmp = new Command("Move Bendpoint")
				{
					public void execute() {
						connection.updateBendpoint(bpIndex, newLocation.x,newLocation.y);
					}

					public void undo() {
						connection.updateBendpoint(bpIndex, bpLocation.x,bpLocation.y);
					}
				};

				cmd = (cmd != null ? cmd.chain(tmp) : tmp);	
				index++;
			}//while
			return cmd;
		}

		/**
		 * Handles the REQ_MOVE request type, which is created when the end points of the 
		 * connection are moved.
		 * Other requests are delegated to super (OrthogonalRouterEditPolicy)
		 */
		public Command getCommand(Request request)
		{
			if (request.getType().equals(RequestConstants.REQ_MOVE) ) {
				
				return getRepositionBendpointCommand((ChangeBoundsRequest)request);
			}
			else{
				return super.getCommand(request);
			}
		}


		/**
		 * Overridden to avoid an exception on undo when connection.getBendpoint()
		 * returns null.
		 */
		protected Command getMoveBendpointCommand(final BendpointRequest request)
		{
			final 	IConnection connection = (IConnection) request.getSource().getModel();
			final	IBendpoint oldBp = connection.getBendpoint( request.getIndex() );

			Command cmd = new Command("Move Bendpoint")
			{
				public void execute() {
					Point loc = request.getLocation();
					getConnection().getParent().translateToRelative(loc);
					connection.updateBendpoint( request.getIndex(), loc.x, loc.y );
				}				

				public void undo() {
					IConnection connection = (IConnection) request.getSource().getModel();
					// When no bendpoint existed at the index as the command was built, undo leaves
					// the model unchanged.
					if(oldBp != null){
						connection.updateBendpoint( request.getIndex(), oldBp.getXPosition(), oldBp.getYPosition() );
					}
				}
				
			};

			return cmd;
		}//getMoveBendpointCommand
		
	}/*EndClass FlowNodeEditableManhattanEditPolicy*/	
	
	
	/**
	 * Handles deleting the connection and a custom request that strips every bendpoint from it.
	 */
	static class FlowNodeConnectionEditPolicy extends ConnectionEditPolicy
	{
		public Command getCommand(Request request)
		{
			// The custom remove request is matched first; everything else, including the standard
			// delete that reaches getDeleteCommand, goes to the superclass.
			if (request.getType().equals(RemoveBendpointsRequest.REMOVE_BENDPOINT_REQ)){
				return getDeleteAllBendpointsCommand();
			}
			return super.getCommand(request);
		}
		
		/**
		 * Returns a Command to delete the underlying IConnection(the host's model element).
		 */
		protected Command getDeleteCommand(GroupRequest request)
		{
			// The host's parent is cast to the root edit part, whose contents model is taken as
			// the IApplicationFlow the connection is removed from.
			FreeformGraphicalRootEditPart root = 
				(FreeformGraphicalRootEditPart)getHost().getParent(); 

			DeleteConnectionCommand cmd = new DeleteConnectionCommand();
			IConnection connection = (IConnection) getHost().getModel();

			cmd.setFlow ((IApplicationFlow)root.getContents().getModel());
			cmd.setConnection(connection);

			return cmd;
		}
		
		/**
		 * Returns a Command to remove all bendpoints on the IConnection(the host's model element).
		 */
		private Command getDeleteAllBendpointsCommand()
		{
			// The removed bendpoints are recorded on execute so that undo can insert them again.
			Command cmd = new Command()
			{
				// Holds the coordinates of the bendpoints removed by the last execute.
				private List<Point> removed = new ArrayList<Point>();

				public void execute() 
				{
					IConnection connection = (IConnection) getHost().getModel();
					// Cleared first so a redo after undo records the current bendpoints once
					// rather than appending a second copy.
					removed.clear();
					Iterator<IBendpoint> it = connection.bendpointIterator();
					while (it.hasNext())
					{
						IBendpoint bp = it.next();
						removed.add(new Point(bp.getXPosition(), bp.getYPosition()));
					}
					connection.removeAllBendpoints();
				}

				public void undo()
				{
					IConnection connection = (IConnection) getHost().getModel();
					// Reinserts at indices 0, 1 and onward in the recorded order. For bendpoints
					// (10,10) and (40,10), undo inserts (10,10) at 0 and then (40,10) at 1,
					// restoring the original sequence; with nothing recorded, undo does nothing.
					for (int i = 0; i < removed.size(); i++)
						connection.insertBendpoint(i, removed.get(i).x, removed.get(i).y);
				}
			};
			return cmd;
		}//getDeleteAllBendpointsCommand
	}/*EndStatic class FlowNodeConnectionEditPolicy*/
	
	/**
	 * Provide the selection feedback functionality
	 *
	 */
	private static class FlowNodeConnectionSelectionEditPolicy extends SelectionEditPolicy
	{			
		/**
		 * Registers the selection colour with ColorManager under the preference key, using the
		 * string stored under that same key, so getColor can find it when selection is shown.
		 */
		FlowNodeConnectionSelectionEditPolicy()
		{
			IPreferenceStore prefStore = CallflowUiPlugin.getDefault().getPreferenceStore();
			ColorManager manager=ColorManager.getInstance();
			manager.initialize("callflowEditor.color.connection.selected",prefStore.getString("callflowEditor.color.connection.selected"));
		}	
		
		private void updateConnectionFigure(boolean selected)
		{
			// Selected connections are drawn 2 pixels wide in the preference colour; deselected
			// ones return to 1 pixel in the display's system black.
			int width = selected ? 2 : 1;
			Display display = getHost().getViewer().getControl().getDisplay();
			
			PolylineConnection conn = (PolylineConnection) getHostFigure();
			conn.setLineWidth(width);		

			Color color = (selected ?
					ColorManager.getInstance().getColor("callflowEditor.color.connection.selected") :
						display.getSystemColor(SWT.COLOR_BLACK));
			conn.setForegroundColor(color);
		}
		
		 /**
		  * @see org.eclipse.gef.editpolicies.SelectionEditPolicy
		  */
		 protected void hideSelection()
		 {
			 updateConnectionFigure(false);
		 }
		 
		/**
		 * @see SelectionEditPolicy
		 */
		protected void showSelection()
		{
			updateConnectionFigure(true);
		}
	}/*EndStatic class FlowNodeConnectionSelectionEditPolicy*/
	
	public Object getAdapter(Class adapter)
	{
		// Only the IContextHelp adapter is built here; all other adapter types go to the
		// superclass.
		if(adapter.equals(IContextHelp.class))
		{
			return new IContextHelp()
			{

				public void bindContextHelp()
				{
					CSHelpMap bindings = CSHelpMap.getInstance();

					// The help context is looked up by this edit part's class name; an empty ID
					// means no binding, so no help is set on the viewer control.
					String  helpContextID = bindings.getCSHelpBindings(FlowNodeConnectionEditPart.class.getName());
					if(helpContextID.length() != 0)
						ContextHelpSystem.setHelp(getViewer().getControl(), helpContextID);
				}
			
			};
		}
		else
			return super.getAdapter(adapter);
		
	}

}/*EndCLASS def FlowNodeConnectionEditPart*/
