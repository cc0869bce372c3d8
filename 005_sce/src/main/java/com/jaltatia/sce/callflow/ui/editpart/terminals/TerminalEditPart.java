package com.jaltatia.sce.callflow.ui.editpart.terminals;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.appflow.commands.CreateConnectionCommand;
import com.jaltatia.sce.callflow.internal.appflow.commands.DeleteConnectionCommand;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.editor.AbstractFlowEditPart;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeConnectionEditPart;
import com.jaltatia.sce.core.ui.gef.ExtendedChopboxAnchor;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Terminal figure shown on a flow node. It is only ever the source end of one connection and never
 * a target, since both target anchor methods return null.
 */
public abstract class TerminalEditPart extends AbstractFlowEditPart implements NodeEditPart {
    
    public TerminalEditPart() {
    }

    @Override
    protected void createEditPolicies() {
        super.createEditPolicies();
        // Lets a connection be started from this terminal, or have its source moved here.
        // Completing a connection onto a terminal is refused.
        installEditPolicy(GraphicalNodeEditPolicy.GRAPHICAL_NODE_ROLE, new SourceFlowNodeEditPolicy());
    }

    @Override
    protected IFigure createFigure() {
        IFigure figure = new Figure();
        // Lays the label and the arrow image out in one horizontal row, 1 pixel apart, label
        // first, so the arrow sits to the right of the text.
        figure.setLayoutManager(new FlowLayout(true));
        ((FlowLayout)figure.getLayoutManager()).setMinorSpacing(1);
        figure.add(getTerminalLabel());
        figure.add(getOutputTerminal());
        return figure;
    }
    
    
    /**
     * Returns the right pointing 'output terminal'
     * 
     * @return
     */
    public IFigure getOutputTerminal() {
        // Created lazily and then cached, so every source anchor is built on the same figure that
        // createFigure added.
        if (outputTerminal == null) {
            outputTerminal = new Label
            (Images.getImage(CallflowUiPlugin.getDefault()
            , "outputright.gif"));
        }
        
        return outputTerminal;
    }

    /**
     * Returns a label which represents the label which follows the right pointing 'output terminal'
     * 
     * @return
     */
    public IFigure getTerminalLabel() {
        if (terminalLabel == null) {
            // The text is read only once, here. After that, propertyChange is what keeps it up to
            // date.
            terminalLabel = new Label(getTerminalLabelText());
        }
        return terminalLabel;
    }
    
    @Override
    public void activate() {
        // Guards against a second activate or deactivate, so listeners are never attached twice or
        // removed when they were never attached.
        if (isActive()) {
            return;
        }
        super.activate();
        
        registerPropertyChangeListenerWithAncestors(true);
    }
    
    @Override
    public void deactivate() {
        if (!isActive()) {
            return;
        }
        super.deactivate();
        
        registerPropertyChangeListenerWithAncestors(false);
    }
   
    /**
     * Empty by default. Subclasses attach to their ancestors here, usually through
     * attachPropertyChangeListener.
     */
    void registerPropertyChangeListenerWithAncestors(boolean attach) {     
    }

    
    void attachPropertyChangeListener(IFlowObject flowObject, boolean attach) {
        if (attach){
            flowObject.addPropertyChangeListener(this);
        }
        else {
            flowObject.removePropertyChangeListener(this);
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // when the property name (choice name) changes we need to recompute the label 
        // which will be displayed on the terminal indicator to the right of the split
        ((Label)getTerminalLabel()).setText(getTerminalLabelText());
        
        // have our parents respond to property changes of ourself so that the 
        // description of the node which we are in can reflect the change as well
        super.propertyChange(e);
    }
    
    /** Returns the label to be displayed on the terminal
     * 
     * @return
     */
    abstract String getTerminalLabelText();
      
    /**
     * Adds nothing for an empty string. Otherwise it adds the string followed by a separator, e.g.
     * "1" gives "1 - ".
     */
    void buildDTMFLabel(StringBuilder sb,String dtmfString) {
        if (dtmfString.length() != 0){
            sb.append(dtmfString);
            sb.append(" - ");
        }
    }
     
    protected List<IConnection> getModelSourceConnections() {
        // The model two levels up, the node's parent, must be the IApplicationFlow. Any other
        // model there throws ClassCastException.
        IApplicationFlow flow = (IApplicationFlow)getParent().getParent().getModel();
        
        //Add only one source connection (from the associated terminal)  
        IConnection connection;
        List<IConnection> srcConnection = Collections.emptyList();

        connection =  flow.
            getConnectionFromSource((IFlowObjectReference)getModel());
        
        // Returns an empty, immutable list when no connection leaves this terminal, and a list of
        // exactly one when one does.
        if (connection != null) {
            srcConnection = new ArrayList<IConnection>(1);
            srcConnection.add(connection);
        }
        
        return srcConnection;
    }
    
    public ConnectionAnchor getSourceConnectionAnchor
        (ConnectionEditPart connection) {
        // Anchors to the east side of the arrow image, not the whole figure, so lines leave from
        // the arrow tip.
        return new ExtendedChopboxAnchor
        (getOutputTerminal(), PositionConstants.EAST);
    }

    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        return new ExtendedChopboxAnchor
        (getOutputTerminal(), PositionConstants.EAST);
    }
    
    public ConnectionAnchor getTargetConnectionAnchor
        (ConnectionEditPart connection) {
        return null;
    }

    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return null;
    }
    
    private IFigure outputTerminal = null;
    private IFigure terminalLabel = null;
    
    private class SourceFlowNodeEditPolicy extends GraphicalNodeEditPolicy {
        @Override
        protected Command getConnectionCompleteCommand(
            CreateConnectionRequest request) {
            // Returning null makes any attempt to end a new connection on a terminal fail.
            return null;
        }

        /**
         * Returns a CreateConnectionCommand to create a new connection between
         * the source and target.
         * 
         * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy
         * #getConnectionCreateCommand(org.eclipse.gef.requests.CreateConnectionRequest)
         */
        protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
        	IFlowObjectReference sourceItem = (IFlowObjectReference)getHost().getModel();
        	
        	// ensure that this is a generic connection which is attached to
        	// the source terminal which will be empty
        	if (sourceItem.getReferenceObject()!=null){
        		// A terminal that already refers to an object is taken, so a second connection
        		// cannot start from it.
        		return null;
        	}
        	
            // don't use (IExternalNode), the only place where this connection can
            // be constructed will be the immediate parent where the connection is originating from
            IAppFlowNode node = (IAppFlowNode)getHost().getParent().getModel();
            CreateConnectionCommand cmd = new CreateConnectionCommand();
            cmd.setFlow(node.getFlow());
            cmd.setSource(node);
            // The connection's source is the parent node. The terminal is identified only by its
            // flow object id.
            cmd.setSourceTerminalId(sourceItem.getFlowObjectId());
            // Stored on the request so GEF can pick up this command when the connection is
            // completed.
            request.setStartCommand(cmd);
            
            return cmd;
        }
        
        /**
         * Returns a command to reconnect an existing connection's
         * source or target endpoint.
         * 
         * @see org.eclipse.gef.editpolicies.NodeEditPolicy#getReconnectSourceCommand(org.eclipse.gef.requests.ReconnectRequest)
         */
        protected Command getReconnectSourceCommand(ReconnectRequest request) {
            EditPart epTarget = request.getTarget();
            // Gives no command while the pointer is not over an edit part.
            if (epTarget == null) {
                return null;
            }
            
            if (!(request.getConnectionEditPart() instanceof FlowNodeConnectionEditPart)) {
                throw new IllegalStateException("Expects flow node connection");
            }
            
            IFlowObjectReference newSource = (IFlowObjectReference)epTarget.getModel();
            
            // don't reconnect if there is already a connection from this target/source
            if (newSource.getReferenceObject()!=null){
            	return null;
            }
            
            FlowNodeConnectionEditPart epConnection = 
                (FlowNodeConnectionEditPart)request.getConnectionEditPart();
            
            IConnection connection = (IConnection)epConnection.getModel();
            IAppFlowNode oldSource = (IAppFlowNode)connection.getSource();
                        
            // if source not changed, do nothing
            if ( oldSource.getFlowObjectId() == newSource.getFlowObjectId() ) {
                return null;
            }
                        
            DeleteConnectionCommand delCmd = new DeleteConnectionCommand();
            delCmd.setConnection(connection);
            delCmd.setFlow(oldSource.getFlow());
            
            CreateConnectionCommand createCmd = new CreateConnectionCommand();
            createCmd.setFlow(newSource.getFlowObject().getFlow());
            createCmd.setSource((IAppFlowNode)getHost().getParent().getModel());
            createCmd.setSourceTerminalId(newSource.getFlowObjectId());
            createCmd.setTarget((IAppFlowNode)connection.getTarget());
            createCmd.setTargetTerminalId(connection.getTarget().getFlowObjectId());
            
            // Delete runs first and create second, as one undoable step, so the target and its
            // terminal id carry over to the new source.
            CompoundCommand cmd = new CompoundCommand();
            cmd.add(delCmd);
            cmd.add(createCmd);
            
            return cmd;            
        }
        
        protected Command getReconnectTargetCommand(ReconnectRequest request) {
            return null;
        }
   
    }
}
