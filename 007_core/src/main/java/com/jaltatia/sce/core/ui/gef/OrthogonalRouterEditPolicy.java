package com.jaltatia.sce.core.ui.gef;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.SelectionHandlesEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * Provides Bendpoint moving via the use of movable Handles (See
 * {@link OrthogonalRouterMoveHandle}).
 */
public abstract class OrthogonalRouterEditPolicy extends SelectionHandlesEditPolicy implements EditPolicy{
	
	 /**
	  * The routing constraint list used when the connection has none, so the loops below still
	  * have a list to read.
	  */
	 private static final Logger LOGGER = Logger.getLogger(OrthogonalRouterEditPolicy.class);
	 private static final List NULL_CONSTRAINT = new ArrayList();
	 public static final String EDITABLE_MANHATTAN_ROLE = "myEditableManhattonRole";
	 private static boolean Debug = false;  // use for debugging purposes

	 protected abstract Command getMoveBendpointCommand(BendpointRequest request);


	    /**
	     * @see org.eclipse.gef.EditPolicy#getCommand(Request)
	     */
	    public Command getCommand(Request request) {
	        // Only bendpoint moves are answered; every other request gets null, meaning this
	        // policy contributes nothing.
	        if (RequestConstants.REQ_MOVE_BENDPOINT.equals(request.getType())) 
	            return getMoveBendpointCommand((BendpointRequest)request);
	        
	        return null;
	    }

	    /**
	     * @see org.eclipse.gef.editpolicies.SelectionHandlesEditPolicy#createSelectionHandles()
	     */
	    protected List createSelectionHandles() {     	
 
			if (Debug) LOGGER.debug("OrthogonalRouterEditPolicy: createSelectionHandles: ");
	        return createHandlesForUserBendpoints();
	    }


		protected Connection getConnection() {
			return (Connection)((ConnectionEditPart) getHost()).getFigure();
		}

	    /**
	     * Create move handles for the segments of the connection.
	     * 
	     * This function does the following:
	     * 1) Get the bendpoints from the connection   
	     * 2) If the connection has no bendpoint then set it to the NULL_CONSTRAINT value
	     * 3) Create a handle at the midpoint of each inner segment of the connection
	     *
	     * @return The List of createdHandles.
	     */
	    private List createHandlesForUserBendpoints() {
     
			// Every selection rebuild re-centres the bendpoints, because a move command is sent
			// for each segment while the handles are made.
			int i = 0;
			int j = 0;
			
			if (Debug) LOGGER.debug("**** createHandlesForUserBendpoints() ****");
			
			List list = new ArrayList();
			ConnectionEditPart connEP = (ConnectionEditPart)getHost();

			PointList points = getConnection().getPoints();
			
			List bendPoints = (List) (getConnection()).getRoutingConstraint();
			
			if (Debug) {
				LOGGER.debug("\tbendPoints on the conn are: size="+bendPoints.size());
				
				for (j=0;j<bendPoints.size();j++) {
					LOGGER.debug("\t" + bendPoints.get(j) +",");
				}
			
				LOGGER.debug("\tPoints on the conn are: size="+points.size());
				
				for (j=0;j<points.size();j++) {
					LOGGER.debug("\t" + points.getPoint(j)+",");
				}
			}
	
			int routerPointIndex = 0;
			if (bendPoints == null){
				bendPoints = NULL_CONSTRAINT;
			}
			
			// Loop thru the points list and create a move handle between each value
			for (i=1; i< points.size() - 2; i++) {

				Point p1 = points.getPoint(i);
				Point p2 = points.getPoint(i+1);
				
				// Compute the midpoint between the points			
				Point midPoint = new Point((p1.x+p2.x)/2,(p1.y+p2.y)/2);
				 getConnection().translateToAbsolute(midPoint);
				
				// ask the edit part to move the bendpoint to the midpoint, if its command allows it
                BendpointRequest req = new BendpointRequest();
                req.setSource(connEP);
                // The bendpoint index counts handles from zero, while i indexes the route point,
                // so the two run one apart.
                req.setIndex(routerPointIndex);
                req.setLocation(midPoint);
                req.setType(RequestConstants.REQ_MOVE_BENDPOINT);
                Command cmd = connEP.getCommand(req);
                // The command runs directly here, not on the command stack, so this re-centering
                // cannot be undone.
                if (null != cmd && cmd.canExecute()){
                	cmd.execute();
                }
                
				// Create a handle  
                OrthogonalRouterMoveHandle handle = new OrthogonalRouterMoveHandle((ConnectionEditPart)getHost(), routerPointIndex, i);
       				list.add( handle);
				routerPointIndex++;
				
			}
			if (Debug) LOGGER.debug("**** end of createHandlesForUserBendpoints() ****");
			return list;
		}

	    public void showSourceFeedback(Request request) {
        	if (RequestConstants.REQ_MOVE_BENDPOINT.equals(request.getType())) 
	            showMoveBendpointFeedback((BendpointRequest)request);

	    }
	    
   	    /*
	     *  Move the actual bendpoint as the movehandle is being moved
	     */
  	    protected void showMoveBendpointFeedback(BendpointRequest request) {

	        // The request location is copied, so translating it below does not change the
	        // request's own point.
	        Point p = new Point(request.getLocation());

    	    // Feedback needs an existing constraint list to overwrite an entry; without one the
    	    // drag shows nothing.
    	    if ( getConnection().getRoutingConstraint() == null) {
    	    	LOGGER.error("showSourceFeedback(): (constraint == null ) || (constraint.size() == 0) ");
    	    	return;
    	    }
    	    
    	    // get the constraint from the connection
    	    List constraint = (List) (getConnection()).getRoutingConstraint();
    
    	    // translate the point to relative, so we can attach this relative point to the 
    	    // the constraint
    	    ( getConnection()).translateToRelative(p);

    	    // create an absolute bendpoint from the point, so we can set this bendpoint to the constraint
    	    AbsoluteBendpoint bendpoint = new AbsoluteBendpoint(p);
    	    
    	    if (constraint == null || constraint.size() == 0){
    	    	LOGGER.error("showSourceFeedback(): (constraint == null ) || (constraint.size() == 0) ");
    	    	return;
    	    }
						
    	    // replace the bendpoint in the constraint list
    	    constraint.set(request.getIndex(),bendpoint);
    	    
    	    // set the constraint to the connection list
    	    ( getConnection()).setRoutingConstraint(constraint);
   	  }

}
