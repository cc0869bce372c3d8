/*
 * Shows one call-flow node as a draw2d figure and connects it to the model through the property
 * sheet, edit policies and connection anchors. createFigure builds a figure tree: an input
 * terminal, the node icon and a breakpoint icon, the name label under them, and a content pane
 * that holds the child items. Model property changes refresh the label and tooltip, and
 * refreshVisuals redraws the icon from marker, reference and cut state and the breakpoint icon
 * from the breakpoint manager and the last execution state. Incoming connections attach to the
 * west side of the input terminal, while outgoing ones are left to the child port parts.
 */
package com.jaltatia.sce.callflow.ui.editor;

import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.commands.CreateConnectionCommand;
import com.jaltatia.sce.callflow.internal.appflow.commands.DeleteConnectionCommand;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;
import com.jaltatia.sce.callflow.internal.flowitem.AppRoot;
import com.jaltatia.sce.callflow.internal.flowitem.LinkableFlowItem;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowMarkerMgr;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeDirectEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeEditPolicy;
import com.jaltatia.sce.callflow.ui.figure.FlowNodeDecoratingImageDescriptor;
import com.jaltatia.sce.core.debug.BreakpointManager;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;
import com.jaltatia.sce.core.ui.gef.ExtendedChopboxAnchor;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * EditPart that represents the call flow nodes
 */
public abstract class FlowNodeEditPart extends FlowElementEditPart
    implements NodeEditPart
{
    private static final boolean ENABLE_SHIFT_BENDPOINT_MOVES = true;

    /** Default flow node name */
    public static final String getDefaultNewNodePrefix()
    {
        return "untitled";
    }

    /** property id for the widget icon */
    public static final String PROP_WIDGET_ICON = "FlowNodeEditPart.WidgetIcon";

    /** Gets the relative path to the icon file */
    protected abstract String getImagePath();

    /** The figure */
    private IFigure contentPane = null;

    /** The input terminal of the flow node */
    private IFigure inputTerminal = null;
    /** The name label */
    private IFigure nodeLabel = null;
    /** The node icon */
    private IFigure nodeIcon = null;
    /** The icon used to indicate breakpoints */
    private IFigure breakpointIcon = null;
    /** The state of execution */
    private ExecutionEvent.ExecutionState executionState = ExecutionEvent.ExecutionState.BREAKPOINT_RESUME;
    /** The node tooltip */
    private IFigure nodeToolTip = null;

    /**
     * Set while a Name edit is being turned into a RenameRequest, so that a nested Name set
     * arriving during that request does not start a second rename.
     */
    private boolean renamingNode = false;
    /**
     * True while the node is shown as cut; getNodeImage then draws the cut image with no
     * decorations. Only CutFeedbackEditPolicy changes it.
     */
    private boolean isCut = false;

    /**
     * Subclasses switch these two flags through their protected setters to control whether the
     * Preferred Path and Secure Fetch combo boxes appear; by default only Preferred Path is
     * offered.
     */
    private boolean supportsPreferredPath = true;
    private boolean supportsSecureFetch = false;

    /**
     * @return the flow node name
     */
    public String getFlowNodeName()
    {
        // Reads the same "Name" model property that getNodeLabel shows, so the name and the label
        // always agree.
        return ((IAppFlowNode)getModel()).getProperty("Name");
    }

    /**
     * Final, so subclasses change setup by overriding initModel, which runs after the superclass
     * has registered the part.
     */
    public final void addNotify()
    {
        super.addNotify();
        initModel();
    }

    protected void initModel()
    {
        // Assumes the Name property is never null, because length() is called on it directly.
        IAppFlowNode node = (IAppFlowNode)getModel();
        // Only a node with an empty name gets a generated one, so reopening a saved flow leaves
        // existing names alone.
        if (node.getProperty("Name").length() == 0) {
            // For new icons set the icon with an empty name that is unique 
            StringBuffer name = new StringBuffer(getDefaultNewNodePrefix());
            name.append(getModelName());
            
            // For a model class named Decision the candidate is "untitledDecision", and the
            // controller turns it into a name that is unique within the flow.
            node.setProperty("Name", getUniqueItemName(node.getFlow(), name.toString())); 
        }
    }
    
    protected String getModelName() {
        IAppFlowNode node = (IAppFlowNode)getModel();
        // Class.toString() gives "class pkg.Decision", so taking the text after the last dot
        // leaves "Decision". A class with no package keeps the whole string, prefix included.
        String modelName = node.getClass().toString().substring(
                node.getClass().toString().lastIndexOf('.') +1);

        return modelName;
        
    }
    
    protected String getUniqueItemName(IApplicationFlow flow, String prefix) {
        // Looks up the controller each time instead of caching it, and checks uniqueness only
        // against the flow's own items.
        ICallflowUIController ctrlr = CallflowUiPlugin.getDefault().getController();
        return ctrlr.getUniqueItemName(flow, prefix);
    }
    
    protected String getUniqueItemName(IApplicationFlow flow, String prefix, boolean testVars) {
        ICallflowUIController ctrlr = CallflowUiPlugin.getDefault().getController();
        // When testVars is set, the project's variable names from the enclosing CallFlowEditor
        // also go to the controller's uniqueness check. This needs the multi-page editor to be a
        // CallFlowEditor.
        if (testVars) {
            CallFlowEditor ed =  (CallFlowEditor)getMultiPageEditor();
            Collection<String> projectVariables = ed.getProjectVariableNames();
            return ctrlr.getUniqueItemName(flow, prefix, projectVariables);
        }
        return ctrlr.getUniqueItemName(flow, prefix);
    }

    /**
     * @return the node label
     */
    protected String getNodeLabel()
    {
        return ((IAppFlowNode)getModel()).getProperty("Name");
    }

    protected String getNodeToolTip()
    {
        // Uses the Comments text when it is present and falls back to the node name when it is
        // empty.
        String comments = ((IAppFlowNode)getModel()).getProperty("Comments");
        if (comments.length() > 0) {
            // Texts of 100 characters or fewer are returned unchanged.
            if (comments.length() > 100) {
                // For very large tool tips put line breaks to chop them up so they can be read
                StringBuffer sb = new StringBuffer(comments);
                // At each multiple of 50 the first space at or after that position becomes a
                // newline. For a 130-character text with spaces at 53 and 104, the pass from 50
                // breaks at 53, the pass from 100 breaks at 104, and the loop stops at 150. A
                // stretch with no space is left unbroken.
                int index = 50;
                do {
                    for (int i = index, end = sb.length(); i < end;) {
                        if (sb.charAt(i++) == ' ') {
                            sb.setCharAt(i - 1, '\n');
                            break;
                        }
                    }
                    index += 50;
                } while (index < sb.length());
                return sb.toString();
            } else {
                return comments;
            }
        } else {
            return getNodeLabel();
        }
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
     */
    protected IFigure createFigure()
    {
        // Fetched first so it can lead the image row; a subclass whose createInputFigure returns
        // null gets no terminal.
        IFigure input = getInputFigure();
        nodeIcon = new Label(getNodeImage(true));
        
        IAppFlowNode flowNode = (IAppFlowNode) getModel();
        // The breakpoint lookup is keyed by project name and the servlet class the controller maps
        // this node to. It picks one of three images: none set, enabled or disabled.
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        String fullClassName = ctrl.getServletClass(flowNode);
        String projectName = getProject().getName();
        
        if (!BreakpointManager.getInstance().breakpointExists(projectName, fullClassName)) {
            breakpointIcon = new Label(new FlowNodeDecoratingImageDescriptor("breakpointempty.gif", 0).createImage());
        }
        else {
            if (BreakpointManager.getInstance().breakpointEnabled(projectName, fullClassName)) {
                breakpointIcon = new Label(new FlowNodeDecoratingImageDescriptor("breakpoint.gif", 0).createImage());
            }
            else {
                breakpointIcon = new Label(new FlowNodeDecoratingImageDescriptor("breakpointdisabled.gif", 0).createImage());
            }
        }

        nodeLabel = new Label(getNodeLabel());
        nodeToolTip = new Label(getNodeToolTip());

        // The vertical content pane is what getContentPane returns, so the child item figures
        // stack here to the right of the icon and label block.
        contentPane = new Figure();
        contentPane.setLayoutManager(new FlowLayout(false));
        ((FlowLayout)contentPane.getLayoutManager()).setMinorSpacing(0);
        
        // Horizontal row holding the input terminal, node icon and breakpoint icon, centred on the
        // minor axis with one pixel between them.
        Figure images = new Figure();
        images.setLayoutManager(new FlowLayout(true));
        ((FlowLayout)images.getLayoutManager()).setMinorAlignment(FlowLayout.ALIGN_CENTER);
        ((FlowLayout)images.getLayoutManager()).setMinorSpacing(1);

        if (input != null)
            images.add(input);
        images.add(nodeIcon);
        images.add(breakpointIcon);
        
        // Vertical column that places the image row above the name label, centred.
        Figure imgLabel = new Figure();
        imgLabel.setLayoutManager(new FlowLayout(false));
        
        ((FlowLayout)imgLabel.getLayoutManager()).setMajorAlignment(FlowLayout.ALIGN_CENTER);
        ((FlowLayout)imgLabel.getLayoutManager()).setMinorSpacing(0);
        
        imgLabel.add(images);
        imgLabel.add(nodeLabel);
        
        // The outer horizontal figure puts the icon and label column to the left of the content
        // pane. The tooltip goes on this figure so it covers the whole node.
        Figure editPartFigure = new Figure();
        editPartFigure.setLayoutManager(new FlowLayout(true));
        editPartFigure.add(imgLabel);
        editPartFigure.add(contentPane);
        
        editPartFigure.setToolTip(nodeToolTip);
        
        return editPartFigure;
    }

    /**
     * @return an image for the node icon
     */
    protected Image getNodeImage(boolean decorate) {
        
        String imagePath = null;

        // A per-node PROP_WIDGET_ICON value overrides the subclass's getImagePath default, but
        // only when it is not empty.
        if (!isCut()) {
            imagePath = ((IAppFlowNode)getModel()).getProperty(PROP_WIDGET_ICON);
            if (imagePath.length() == 0)
                imagePath = getImagePath();
        } else {
            // A cut node always shows the cut image, and decorate is cleared so markers and
            // references are not drawn on it.
            imagePath = "cut_edit.gif";
            decorate = false;
        }

        // A new Image is created on every call; refreshVisuals calls this on each refresh.
        ImageDescriptor image = new FlowNodeDecoratingImageDescriptor(imagePath, (decorate) ? getImageDecorationMarkerMask(): 0);
        return image.createImage();
    }

    /**
     * @return the decoration mask for the node icon based on the set markers
     */
    protected int getImageDecorationMarkerMask() {
        boolean hasMarkers[] = new boolean[4];
        
        IAppFlowNode flowObj = (IAppFlowNode)getModel();
        
        hasMarkers[2] = false;
        
        // The marker manager comes from the adapter lookup; when it is absent the error and
        // warning flags stay false.
        ICallflowMarkerMgr marker = (ICallflowMarkerMgr)getAdapter(ICallflowMarkerMgr.class);
        if (marker != null) {
            int severity = marker.getMarkerSeverity((IAppFlowNode) getModel());
            hasMarkers[0] = (severity == IMarker.SEVERITY_ERROR);
            hasMarkers[1] = (severity == IMarker.SEVERITY_WARNING);
        }

        // The reference decoration is set when the ApplicationFlow counts at least one reference
        // to this node. This depends on the flow being an ApplicationFlow, because of the cast.
        if ((flowObj != null) && (flowObj.getFlow() != null) && ((ApplicationFlow)flowObj.getFlow()).getReferenceCount(flowObj) > 0)
            hasMarkers[3] = true;
        
        // error, warning, info and reference flags
        int markerFlag = 0;
        // The flags are OR-ed into a bit mask. For example, warning severity plus one reference
        // gives WARNING | REFERENCED_NODE.
        markerFlag |= (hasMarkers[0])? FlowNodeDecoratingImageDescriptor.ERROR: 0;
        markerFlag |= (hasMarkers[1])? FlowNodeDecoratingImageDescriptor.WARNING: 0;
        markerFlag |= (hasMarkers[2])? 4: 0;
        markerFlag |= (hasMarkers[3])? FlowNodeDecoratingImageDescriptor.REFERENCED_NODE: 0;
        
        return markerFlag;
    }

    /**
     * @return The input figure for the flow node
     */
    private IFigure getInputFigure()
    {
        // Creates the terminal lazily on first use, so createFigure and both target-anchor methods
        // share one figure.
        if (inputTerminal == null)
            inputTerminal = createInputFigure();

        return inputTerminal;
    }

    /**
     * Constructs the input figure
     */
    protected IFigure createInputFigure()
    {
        // The assertion means createInputFigure must only be reached through getInputFigure, and
        // only once per part.
        Assert.isTrue(inputTerminal == null);
        inputTerminal = new Label(Images.getImage(CallflowUiPlugin.getDefault(), "inputleft.gif"));

        return inputTerminal;
    }

    /**
     * @see org.eclipse.gef.GraphicalEditPart#getContentPane()
     */
    public IFigure getContentPane()
    {
        // Valid only after createFigure has run, because that is where the pane is built.
        Assert.isNotNull(contentPane);
        return contentPane;
    }

    protected List<IFlowItem> getModelChildren()
    {
        final IAppFlowNode node = (IAppFlowNode)getModel();
        // Nodes with no details have no children. Otherwise only LinkableFlowItem and AppRoot
        // items become child edit parts, and every other visited item is skipped.
        IRootFlowItem root = node.getNodeDetails();
        if (root != null) {
            final List<IFlowItem> items = new ArrayList<IFlowItem>();
            root.visitChildren(new IFlowItem.IFlowItemVisitor() {
                public void visit(IFlowItem flowItem) {
                    if (flowItem instanceof LinkableFlowItem) {
                        items.add(flowItem);
                    } else if (flowItem instanceof AppRoot) {
                        items.add(flowItem);
                    }
                }
            });

            return items;
        } else {
            return Collections.emptyList();
        }
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        PropertyDescriptor descriptor = null;

        // name
        String propDisplay = "Name";
        // The order of descriptors here is the order of rows in the property sheet. Name always
        // comes first.
        descriptor = new TextPropertyDescriptor("Name", propDisplay);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The name of the item");
        list.add(descriptor);
        IAppFlowNode node = (IAppFlowNode)getModel();

        // Preferred Path appears only when the subclass supports it and the node is navigable. Its
        // values are "true" and "false", so combo index 1 means false.
        if (isSupportsPreferredPath() && node.isNavigable()) {
            // preferred call path
            propDisplay = "Preferred Path";
            String []values = {Boolean.TRUE.toString(), Boolean.FALSE.toString()};
            descriptor = new ComboBoxPropertyDescriptor("preferredPath", propDisplay, values);
            descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(values));
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("Specifies if this node is part of the preferred call path.");
            list.add(descriptor);
        }
        
        // Secure Fetch lists "false" first, so here combo index 1 means true, the reverse of
        // Preferred Path.
        if (isSupportsSecureFetch() && node.isNavigable()) {
            propDisplay = "Secure Fetch";
            String []values = {Boolean.FALSE.toString(), Boolean.TRUE.toString()};
            descriptor = new ComboBoxPropertyDescriptor("secureFetch", propDisplay, values);
            descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider(values));
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("Specifies if this node is to use HTTPS when fetching the next node");
            list.add(descriptor);
        }

        // comments
        propDisplay = "Comments";
        descriptor = new TextPropertyDescriptor("Comments", propDisplay);
        descriptor.setAlwaysIncompatible(true);

        list.add(descriptor);
        
        // Location appears only when the plugin preference is on, and it is read-only because it
        // uses a plain PropertyDescriptor.
        if (isDisplayLocationInfo()) {
            // location
            propDisplay = "Location";
            descriptor = new PropertyDescriptor("Location", propDisplay);
            descriptor.setAlwaysIncompatible(true);

            list.add(descriptor);
        }
        
        // The four graphic and message text properties apply only to projects with the web nature.
        // If the nature check fails, the stack trace is printed and those rows are left out.
        try { 
            if (getProject().hasNature("com.jaltatia.sce.core.webnature")) {
                propDisplay = "Graphic";
                descriptor = new TextPropertyDescriptor("graphic", propDisplay);
                descriptor.setAlwaysIncompatible(true);
                list.add(descriptor);
                
                propDisplay = "Graphic Style";
                descriptor = new TextPropertyDescriptor("graphicstyle", propDisplay);
                descriptor.setAlwaysIncompatible(true);
                list.add(descriptor);
                
                propDisplay = "Title Message";
                descriptor = new TextPropertyDescriptor("titlemessage", propDisplay);
                descriptor.setAlwaysIncompatible(true);
                list.add(descriptor);
                
                propDisplay = "Message Style";
                descriptor = new TextPropertyDescriptor("titlemessagestyle", propDisplay);
                descriptor.setAlwaysIncompatible(true);
                list.add(descriptor);
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true, if the node location should be displayed in the properties sheet.
     */
    protected boolean isDisplayLocationInfo() {
        // Read on each call, so a change to the preference shows the next time the descriptors are
        // built.
        return CallflowUiPlugin.getDefault().getPreferenceStore().getBoolean("callflowEditor.dislayNodeLocationInfo");
    }

    protected Object getItemPropertyValue(String propId)
    {
        // Combo properties return the index into their descriptor's value array, not the stored
        // string. Ids with no match give null.
        IAppFlowNode node = (IAppFlowNode)getModel();
        if (propId.equals("Name"))
            return node.getProperty(propId);
        else if (propId.equals("Comments"))
            return node.getProperty(propId);
        else if (propId.equals("Location")) {
            // Formats the layout constraint's origin, for example "(120, 40)".
            Rectangle constraint = getLayoutConstraint();
            return new String("(" + constraint.x + ", " + constraint.y + ")");
        }
        else if (propId.equals("cacheable"))
            return new Integer(node.getProperty(propId).equals("true") ? 1 : 0);
        else if (propId.equals("preferredPath"))
            return new Integer(node.getProperty(propId).equals("false") ? 1 : 0);
        else if (propId.equals("secureFetch"))
            return new Integer(node.getProperty(propId).equals("true") ? 1 : 0);
        else if (propId.equals("graphic"))
            return node.getProperty(propId);
        else if (propId.equals("titlemessage"))
            return node.getProperty(propId);
        else if (propId.equals("graphicstyle"))
            return node.getProperty(propId);
        else if (propId.equals("titlemessagestyle"))
            return node.getProperty(propId);

        return null;
    }

    protected void setItemPropertyValue(String propId, Object value)
    {
        // The reverse of getItemPropertyValue: combo index 1 stores the non-default string, and
        // any other index stores an empty string. For example, Preferred Path index 1 stores
        // "false", and index 0 clears the property.
        IAppFlowNode node = (IAppFlowNode)getModel();
        if (propId.equals("Name")) {
            // A rename goes through performRequest with the old and new names, not a direct
            // property set. The guard blocks a nested Name set during that request, and the flag
            // is cleared afterwards in either case.
            if (!renamingNode) {
                renamingNode = true;
                performRequest(new RenameRequest(node.getProperty("Name"), (String)value));
            }
            renamingNode = false;
        }
        else if (propId.equals("Comments"))
            node.setProperty(propId, (String)value);
        else if (propId.equals("cacheable"))
            node.setProperty("cacheable", ((Integer)value).intValue() == 1 ? "true" : "");
        else if (propId.equals("preferredPath"))
            node.setProperty(propId, ((Integer)value).intValue() == 1 ? Boolean.FALSE.toString() : "");
        else if (propId.equals("secureFetch"))
            node.setProperty(propId, ((Integer)value).intValue() == 1 ? Boolean.TRUE.toString() : "");
        else if (propId.equals("graphic"))
            node.setProperty(propId, (String)value);            
        else if (propId.equals("titlemessage"))
            node.setProperty(propId, (String)value);            
        else if (propId.equals("graphicstyle"))
            node.setProperty(propId, (String)value);            
        else if (propId.equals("titlemessagestyle"))
            node.setProperty(propId, (String)value);            
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // A Name change also refreshes the tooltip, because the tooltip shows the name when
        // Comments is empty.
        if (evt.getPropertyName().equals("Name")) {
            refreshNodeLabel();
            refreshNodeToolTip();
        }
        else if (evt.getPropertyName().equals("Comments"))
            refreshNodeToolTip();

        // Passed to the superclass after the label and tooltip refresh, so any handling there
        // already sees the updated figures.
        super.propertyChange(evt);
    }

    protected void refreshNodeToolTip()
    {
        ((Label)nodeToolTip).setText(getNodeToolTip());
    }

    /**
     * Refresh the node label
     */
    protected void refreshNodeLabel()
    {
        ((Label)nodeLabel).setText(getNodeLabel());
    }

    /**
     * @see org.eclipse.gef.EditPart#createEditPolicies()
     */
    protected void createEditPolicies()
    {
        // Set the edit policy that prevents creation of things inside
        // this container.
        super.createEditPolicies();
        // Returning null for every create request means nothing can be dropped inside the node.
        installEditPolicy(EditPolicy.CONTAINER_ROLE, new ContainerEditPolicy()
            {
                protected Command getCreateCommand(CreateRequest request)
                {
                    return null;
                }
            });

        // Moves connection bendpoints together with the node; see
        // ConditionalBendpointMoveEditPolicy below.
        installEditPolicy(ConditionalBendpointMoveEditPolicy.MOVE_BENDPOINT_ROLE, new ConditionalBendpointMoveEditPolicy());

        // Create connection editpolicy
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new FlowNodeTargetEditPolicy());
        // The direct-edit policy gets the name label figure, so in-place renaming edits that
        // label.
        installEditPolicy("FlowNodeRole", new FlowNodeEditPolicy());
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new FlowNodeDirectEditPolicy((Label)nodeLabel));
        
        // Listens for the "mark cut" feedback request and switches the node into or out of its cut
        // look.
        installEditPolicy(CutFeedbackEditPolicy.CUT_FEEDBACK_ROLE, new CutFeedbackEditPolicy());
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#refreshVisuals()
     */
    protected void refreshVisuals() {
        // Rebuilds the icon each time, so marker, reference and cut changes show without
        // rebuilding the figure.
        super.refreshVisuals();

        ((Label)nodeIcon).setIcon(getNodeImage(true));
        refreshNodeLabel();
        
        IAppFlowNode flowNode = (IAppFlowNode) getModel();
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        String fullClassName = ctrl.getServletClass(flowNode);
        String projectName = getProject().getName();
        
        // A breakpoint hit takes priority over the manager's state. Otherwise the same three-way
        // choice as createFigure applies.
        if (executionState == ExecutionEvent.ExecutionState.BREAKPOINT_HIT) {
            ((Label) breakpointIcon).setIcon(new FlowNodeDecoratingImageDescriptor("breakpointhit.gif", 0).createImage());
        }
        else if (!BreakpointManager.getInstance().breakpointExists(projectName, fullClassName)) {
            ((Label) breakpointIcon).setIcon(new FlowNodeDecoratingImageDescriptor("breakpointempty.gif", 0).createImage());
        }
        else {
            if (BreakpointManager.getInstance().breakpointEnabled(projectName, fullClassName)) {
                ((Label) breakpointIcon).setIcon(new FlowNodeDecoratingImageDescriptor("breakpoint.gif", 0).createImage());
            }
            else {
                ((Label) breakpointIcon).setIcon(new FlowNodeDecoratingImageDescriptor("breakpointdisabled.gif", 0).createImage());
            }
        }
    }
    
    protected void refreshVisuals(ExecutionEvent.ExecutionState state) {
        // The state is kept after the refresh, so the hit image stays until a later call passes a
        // different state.
        executionState = state;
        refreshVisuals();
    }

    protected ExecutionEvent.ExecutionState getExecutionState() {
        return executionState;
    }

    /**
     * Get the connections for this IAppFlowNode object
     */
    protected List<IConnection> getModelTargetConnections()
    {
        // Assumes the parent edit part's model is the IApplicationFlow; the flow supplies every
        // connection that ends at this node.
        IApplicationFlow flow = (IApplicationFlow)getParent().getModel();
        List<IConnection> connections = (List)flow.getConnectionsToNode((IAppFlowNode)getModel());
        return connections;
    }

    /**
     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(ConnectionEditPart)
     */
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection)
    {
        // Edge anchors are all managed by the ports
        return null;
    }

    /**
     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(Request)
     */
    public ConnectionAnchor getSourceConnectionAnchor(Request request)
    {
        // Edge anchors are all managed by the ports
        return null;
    }

    /**
     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(ConnectionEditPart)
     */
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection)
    {
        // Every incoming connection attaches to the west side of the input terminal. With no
        // terminal there is no anchor.
        IFigure input = getInputFigure();
        return input != null ? new ExtendedChopboxAnchor(input, PositionConstants.WEST) : null;
    }

    /**
     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(Request)
     */
    public ConnectionAnchor getTargetConnectionAnchor(Request request)
    {
        IFigure input = getInputFigure();
        return input != null ? new ExtendedChopboxAnchor(input, PositionConstants.WEST) : null;
    }
    
    /**
     * Handles the target side of connection creation and reconnection for the host node. Requests
     * on the source side return null because ports handle them.
     */
    private class FlowNodeTargetEditPolicy extends GraphicalNodeEditPolicy
    {

        /**
         * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCompleteCommand(org.eclipse.gef.requests.CreateConnectionRequest)
         */
        protected Command getConnectionCompleteCommand(CreateConnectionRequest request)
        {
            // A connection whose source edit part is this node itself is refused.
            if (request.getSourceEditPart() == getHost())
                return null;

            IAppFlowNode node = (IAppFlowNode)getHost().getModel();
            // Finishes the command that the source side started by filling in this node as the
            // target, with its flow object id as the terminal id.
            CreateConnectionCommand cmd = (CreateConnectionCommand)request.getStartCommand();
            cmd.setTarget(node);
            cmd.setTargetTerminalId(node.getFlowObjectId());
            return cmd;
        }

        /**
         * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCreateCommand(org.eclipse.gef.requests.CreateConnectionRequest)
         */
        protected Command getConnectionCreateCommand(CreateConnectionRequest request)
        {
            // Returning null means a connection cannot start at the node body.
            return null;
        }

        /**
         * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectSourceCommand(org.eclipse.gef.requests.ReconnectRequest)
         */
        protected Command getReconnectSourceCommand(ReconnectRequest request)
        {
            // Reconnect connections is handled in the source port
            return null;
        }

        /**
         * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectTargetCommand(org.eclipse.gef.requests.ReconnectRequest)
         */
        protected Command getReconnectTargetCommand(ReconnectRequest request)
        {
            // With no target part under the pointer, the reconnect is refused.
            EditPart epTarget = request.getTarget();
            if (epTarget == null)
                return null;
            
            if (!(request.getConnectionEditPart() instanceof FlowNodeConnectionEditPart))
                throw new IllegalStateException("Expects flow node connection");
            FlowNodeConnectionEditPart epConnection = (FlowNodeConnectionEditPart)request.getConnectionEditPart();
            // The source part's model is the port's flow object reference, and its id becomes the
            // source terminal id of the new connection.
            IFlowObjectReference srcObj = (IFlowObjectReference)request.getConnectionEditPart().getSource().getModel();

            IConnection connection = (IConnection)epConnection.getModel();
            IAppFlowNode oldTarget = (IAppFlowNode)connection.getTarget();
            IAppFlowNode newTarget = (IAppFlowNode)epTarget.getModel();

            // Dropping the connection back on its current target is a no-op.
            if (oldTarget.getFlowObjectId() == newTarget.getFlowObjectId())
                return null;
            
            // Delete
            DeleteConnectionCommand delCmd = new DeleteConnectionCommand();
            delCmd.setConnection(connection);
            delCmd.setFlow(oldTarget.getFlow());
            
            // Create
            CreateConnectionCommand createCmd = new CreateConnectionCommand();
            createCmd.setFlow(newTarget.getFlow());
            createCmd.setSource((IAppFlowNode)connection.getSource());
            createCmd.setSourceTerminalId(srcObj.getFlowObjectId());
            createCmd.setTarget(newTarget);
            createCmd.setTargetTerminalId(newTarget.getFlowObjectId());
            
            // Runs the delete before the create, so the old connection is removed before its
            // replacement to the new target is added.
            CompoundCommand cmd = new CompoundCommand();
            cmd.add(delCmd);
            cmd.add(createCmd);

            return cmd;
        }
    }

    /**
     * On a move request it gathers the bendpoint-move commands from the connection parts tied to
     * this node and chains them into one command. Other request types fall through to the default.
     */
    private class ConditionalBendpointMoveEditPolicy extends AbstractEditPolicy
    {

        final static String MOVE_BENDPOINT_ROLE = "MoveBendpointsWhenNodesMove";

        /**
         * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getCommand(org.eclipse.gef.Request)
         */
        public Command getCommand(Request request)
        {
            if (request.getType().equals(org.eclipse.gef.RequestConstants.REQ_MOVE))
                return createMoveBendpointCommand((ChangeBoundsRequest)request);

            return super.getCommand(request);
        }

        /**
         * Creates a command to move the bendpoints associated with this node.
         */
        private Command createMoveBendpointCommand(ChangeBoundsRequest request)
        {
            // A constrained move, with Shift held, moves every outgoing connection's bendpoints.
            // Otherwise only the connections whose target is also being moved are affected.
            boolean useShiftKey = request.isConstrainedMove();
            List movingParts = request.getEditParts();
            Command command = null;
            // The getChildren and getTargetConnections calls resolve to the enclosing node part.
            // Each child is a port that can own at most one outgoing connection, as the assertion
            // enforces.
            for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
                GraphicalEditPart sourceEp = (GraphicalEditPart)iter.next();
                List connectionEps = sourceEp.getSourceConnections();
                if (connectionEps.isEmpty())
                    continue;
                Assert.isTrue(connectionEps.size() == 1);
                FlowNodeConnectionEditPart connectionEp = (FlowNodeConnectionEditPart)connectionEps.get(0);
                if (useShiftKey || movingParts.contains(connectionEp.getTarget())) {
                    Command tmp = connectionEp.getCommand(request);
                    // Commands are joined with chain; the result stays null when no connection
                    // applies.
                    command = (command != null) ? command.chain(tmp) : tmp;
                }
            }
            if (!useShiftKey)
                return command;

            // With shift held, also move the bendpoints of the incoming connections
            List targetConnectionEps = getTargetConnections();
            for (Iterator iter1 = targetConnectionEps.iterator(); iter1.hasNext();) {
                ConnectionEditPart ep = (ConnectionEditPart)iter1.next();
                Command tmp = ep.getCommand(request);

                command = (command != null) ? command.chain(tmp) : tmp;
            }
            return command;
        }
    }

    protected final boolean isCut() {
        return isCut;
    }

    private final void setIsCut(boolean isCut) {
        this.isCut = isCut;
    }

    protected final void setSupportsPreferredPath(boolean supports) {
        supportsPreferredPath = supports;
    }

    protected final boolean isSupportsPreferredPath() {
        return supportsPreferredPath;
    }

    protected final void setSupportsSecureFetch(boolean supports) {
        supportsSecureFetch = supports;
    }

    protected final boolean isSupportsSecureFetch() {
        return supportsSecureFetch;
    }

    /**
     * Driven by "mark cut" feedback requests: showing the feedback sets the host's cut flag and
     * erasing it clears the flag. Each change is followed by refreshVisuals so the icon switches.
     */
    public static class CutFeedbackEditPolicy extends AbstractEditPolicy {
        protected CutFeedbackEditPolicy () {
        }

        /**
         * Role key under which createEditPolicies installs this policy.
         */
        public static Object CUT_FEEDBACK_ROLE = "cut feedback";

        public void showSourceFeedback(Request request) {
            if (request.getType().equals("mark cut")) {
                FlowNodeEditPart host = (FlowNodeEditPart)getHost();
                host.setIsCut(true);
                host.refreshVisuals();
            }
            super.showSourceFeedback(request);
        }

        public void eraseSourceFeedback(Request request) {
            if (request.getType().equals("mark cut")) {
                FlowNodeEditPart host = (FlowNodeEditPart)getHost();
                host.setIsCut(false);
                host.refreshVisuals();
            }
            super.showSourceFeedback(request);
        }
    }

    public boolean implicitVariableExists(){
		
		// Valid only for node models that also implement IImplicitVariable; for any other model
		// this cast throws.
		IImplicitVariable implicitVariable = (IImplicitVariable)getModel();
		String implicitVarType = implicitVariable.getVariableType();
		String name =  getFlowNodeName();
        
        // The project variables come from the enclosing CallFlowEditor.
        CallFlowEditor cfe =(CallFlowEditor) getMultiPageEditor();
        // Get the project variables list from the editor.
        Collection variables = cfe.getProjectVariables();
        Iterator iter = variables.iterator();
        while (iter.hasNext()) {
        	IVariableInfo var = (IVariableInfo) iter.next();
            // we have a name match, check that the variable is an implicit variable
            if(name.equalsIgnoreCase(var.getName())){
	            String vartype=var.getProperty("variabletype");
	            if((vartype!=null) && (vartype.equals(implicitVarType))){
	            	return true;
	            }
	            break; // we only need to check against the first name matching variable found
            }
        }
		return false;
	}
}
