package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.DecoratingImageDescriptor;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.commands.RenameCommand;
import com.jaltatia.sce.callflow.internal.flowitem.Data;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowMarkerMgr;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflow.ui.IFlowBreakPoint;
import com.jaltatia.sce.callflow.ui.IMultiPageEditPart;
import com.jaltatia.sce.callflow.ui.config.CSHelpMap;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflow.ui.requests.RenameVariableRequest;
import com.jaltatia.sce.callflowitem.ui.editpolicies.BreakpointFlowItemsEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemComponentEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.FlowItemEditPolicy;
import com.jaltatia.sce.callflowitem.ui.editpolicies.PasteFlowItemsEditPolicy;
import com.jaltatia.sce.callflowitem.ui.figure.FlowItemNodeDecoratingImageDescriptor;
import com.jaltatia.sce.core.IContextHelp;
import com.jaltatia.sce.core.debug.BreakpointManager;
import com.jaltatia.sce.core.debug.model.FlowBreakpoint;
import com.jaltatia.sce.core.internal.WorkspaceController;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeDragEditPolicy;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeEditPart;
import com.jaltatia.sce.core.ui.gef.IGraphicalTreeItem;
import com.jaltatia.sce.core.ui.gef.IGraphicalTreeItem2;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.tools.DragTreeItemsTracker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.osgi.framework.Bundle;

/**
 * Implement the EditPart for a Flow Item.
 */
public abstract class FlowItemTreeEditPart extends GraphicalTreeEditPart implements IMultiPageEditPart, IFlowBreakPoint {
    protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
    protected static final String[] EMPTY_STRING_ARRAY = new String[0];

    private IProject project = null;
    private boolean isCut = false;
    private Map<String, ComboBoxPropertySourceLabelProvider> comboProviderMap = null;
    private Set<String> textPropertyIds = null;
    private Map<String, VarPropIdHolder> varRefData = null;
    private ExecutionEvent.ExecutionState executionState = ExecutionEvent.ExecutionState.BREAKPOINT_RESUME;
    
    /**
     * Default Constructor.
     */
    public FlowItemTreeEditPart() {
        // Empty
    }
    
    /**
     * Constructor for the given model object.
     * @param model the model of this edit part
     */
    public FlowItemTreeEditPart(Object model) {
        super(model);
    }
    
    /**
     * Get the GEF Edit Part treeItem image.
     *
     * @return the edit part image.
     */
    protected Image getImage() {
        // Flag bits: 0x1 error, 0x2 warning, 0x10 enabled breakpoint, 0x20 breakpoint hit, 0x40
        // disabled breakpoint. Error and warning exclude each other, as do the three breakpoint
        // bits.
        int markerFlag = 0;
        String imagePath;
        // A cut item shows the cut image with no marker bits; breakpoint bits are still added
        // below.
        if (!isCut()) {
            ICallflowMarkerMgr markerInfo = (ICallflowMarkerMgr) getAdapter(ICallflowMarkerMgr.class);
            if (markerInfo == null) {
                throw new IllegalStateException("Expects maker data from callflow editor!"); //$NON-NLS-1$
            }
            int severity = markerInfo.getMarkerSeverity((IFlowObject) getModel());
            
            if (severity == IMarker.SEVERITY_ERROR) {
                markerFlag = DecoratingImageDescriptor.ERROR;
            } else if (severity == IMarker.SEVERITY_WARNING) {
                markerFlag = DecoratingImageDescriptor.WARNING;
            }
            imagePath = getImagePath();
        } else {
            imagePath = "cut_edit.gif"; //$NON-NLS-1$
        }
        
        IFlowItem flowItem = (IFlowItem)getModel();
        int id = flowItem.getFlowObjectId();
        IProject project = (IProject) getAdapter(IProject.class);
        IAppFlowNode flowNode = getFlowItem().getRoot().getFlowNode();
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        String fullClassName = ctrl.getServletClass(flowNode);
        // A hit overrides the enabled or disabled breakpoint decoration while execution is stopped
        // here.
        if (executionState == ExecutionEvent.ExecutionState.BREAKPOINT_HIT) {
            markerFlag |= FlowItemNodeDecoratingImageDescriptor.BREAKPOINTHIT;
        } else if (BreakpointManager.getInstance().breakpointExists(project.getName(), fullClassName, id)) {
            if (BreakpointManager.getInstance().breakpointEnabled(project.getName(), fullClassName, id)) {
                markerFlag |= FlowItemNodeDecoratingImageDescriptor.BREAKPOINT;
            } else {
                markerFlag |= FlowItemNodeDecoratingImageDescriptor.BREAKPOINTDSIABLED;
            }
        }

        Bundle bundle = null;
        // The cut image lives in the callflow UI bundle even when a subclass overrides getBundle
        // for its own images.
        if (imagePath.equals("cut_edit.gif")) {
            bundle = CallflowUiPlugin.getDefault().getBundle();
        } else {
            bundle = getBundle();
        }
        ImageDescriptor imgDesc = new FlowItemNodeDecoratingImageDescriptor(bundle, imagePath, markerFlag);
        // A new Image is created on each call, so the caller owns it and must dispose it.
        return imgDesc.createImage();
    }
    
    /**
     * Get the bundle to use when looking for the decorated image.
     * @return
     * 		The bundle where the image can be found. 
     */
    protected Bundle getBundle() {
        return CallflowUiPlugin.getDefault().getBundle();
    }
    
    /**
     * Get the image path for this Edit Part.
     * @return the image path
     */
    protected abstract String getImagePath();

    /**
     * Get the flow item as it is defined in the model.
     * @return the flow item defined in the model.
     */
    protected IFlowItem getFlowItem() {
        return (IFlowItem) getModel();
    }

    /**
     * Return an IGraphicalTreeItem2 implementation suitable for use
     * with the FlowItem Model objects.
     */
    protected IGraphicalTreeItem getTreeItem() {
        return new IGraphicalTreeItem2() {
            public boolean canAcceptChildType(Class childItemClass) {
                return getFlowItem().acceptChild(childItemClass);
            }
            public boolean canAcceptChild(Object childObject) {
                return getFlowItem().acceptChildObject(childObject);
            }
            public PropertyChangeSupport getPropertyChangeSupport() {
                return getFlowItem().getPropertyChangeSupport();
            }
        };
    }
    
    /**
     * Install the edit policies of this flow item.
     * 
     * @see FlowItemComponentEditPolicy
     * @see FlowItemEditPolicy
     */
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new FlowItemComponentEditPolicy());	// Allow editing of flow components
        installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE, new FlowItemEditPolicy());		// Allow editing of tree components
        installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new GraphicalTreeDragEditPolicy());
        installEditPolicy(PasteFlowItemsEditPolicy.PASTE_FLOW_ITEMS_ROLE, new PasteFlowItemsEditPolicy());
        installEditPolicy(CutFeedbackEditPolicy.CUT_FEEDBACK_ROLE, new CutFeedbackEditPolicy());
        installEditPolicy(BreakpointFlowItemsEditPolicy.ROLE, new BreakpointFlowItemsEditPolicy());
    }
    
    /**
     * Return the List of children for this FlowItemTreeEditPart.
     *
     * @return children in the model
     */
    protected java.util.List getModelChildren() {
        return getFlowItem().getChildren();
    }
    
    /**
     * Set the IProject for this Edit Part.
     * @param iProject the specific iProject
     */
    public void setProject(IProject iProject) {
        project = iProject;
    }
    
    /**
     * Return the appropriate IProject.
     * @return the project in which this edit part exists
     */ 
    protected IProject getProject() {
        // An explicitly set project wins; otherwise the editor's project is used, and the editor
        // must be a CallFlowEditor or the cast fails.
        if(project != null) {
            return project;
        }
        CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        return (IProject) cfe.getAdapter(IProject.class);
    }
    
    /**
     * Respond to a change in properties by refreshing the edit part feedback.
     *
     * @param evt the event that generated this call
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Tell the UI to refresh itself.
        boolean refreshChildren = false;
        String propId = evt.getPropertyName();
        // Only structural properties can change the child list, so other changes refresh visuals
        // alone.
        for (String s : IFlowItem.STRUCTURAL_PROPERTY_IDS) {
            if (s.equals(propId)) {
                refreshChildren = true;
                break;
            }
        }
        
        IFlowItem flowItem = (IFlowItem)getModel();
        int id = flowItem.getFlowObjectId();
        IProject project = (IProject) getAdapter(IProject.class);
        IAppFlowNode flowNode = flowItem.getRoot().getFlowNode();
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        String fullClassName = ctrl.getServletClass(flowNode);
        IFile javaFile = ctrl.getFlowNodeJavaFile(flowNode);
        String display = getText();
        
        // The breakpoint is removed and added again so it takes up the item's current display text
        // after a property change; items without a breakpoint are left alone.
        if (BreakpointManager.getInstance().breakpointExists(project.getName(), fullClassName, id)) {
            BreakpointManager.getInstance().removeBreakpoint(project.getName(), fullClassName, id);
            BreakpointManager.getInstance().addBreakpoint(javaFile, 
                    project.getName(), 
                    fullClassName,
                    id, 
                    display, 
                    FlowBreakpoint.BreakpointType.DATA_ITEM);
        }
        
        refreshVisuals();
        if (refreshChildren) {
            refreshChildren();
        }
    }
    
    /**
     * Sets the execution state of a flow item.
     * @param executionState the current execution state of the flow item
     */
    public void refreshVisuals(ExecutionEvent.ExecutionState executionState) {
        // The state is stored before refreshing because getImage reads it to pick the hit
        // decoration.
        this.executionState = executionState;
        refreshVisuals();
    }
    
    /**
     * Get the current execution state of this flow item.
     * @return current execution state of the flow item
     */
    public ExecutionEvent.ExecutionState getExecutionState() {
        return this.executionState;
    }
    
    /**
     * Return a combo provider populated with application flows.
     * @return a ComboBoxPropertySourceLabelProvider for application flows
     */
    protected ComboBoxPropertySourceLabelProvider getFlowNodeLabelProvider() {
        IApplicationFlow flow = ((IFlowItem) getModel()).getFlow();
        ICallflowUIController controller = CallflowUiPlugin.getDefault().getController();
        Set<String> names = controller.getAppFlowNodeNames(flow, true);
        ComboBoxPropertySourceLabelProvider labelProvider = new ComboBoxPropertySourceLabelProvider(null, names.toArray(EMPTY_STRING_ARRAY));
        return labelProvider;
    }
    
    /**
     * Get the command stack for the GEF views edit domain.
     * @return the command stack for this edit domain
     */
    protected CommandStack getCommandStack() {
        return getViewer().getEditDomain().getCommandStack();
    }
    
    /**
     * Get an adapter for a given class.
     * 
     * @param adapter
     *            The class to be adapted.
     * @return The adapter class or null.
     */
    public Object getAdapter(Class adapter) {
        // This returns only the project field, which may be null until setProject is called,
        // unlike getProject which falls back to the editor.
        if (adapter.equals(IProject.class)) {
            return project;
        } else if (adapter.equals(IContextHelp.class)) {
            return new IContextHelp() {
                public void bindContextHelp() {
                    CSHelpMap bindings = CSHelpMap.getInstance();

                    String helpContextID = bindings.getCSHelpBindings(FlowItemTreeEditPart.this.getClass().getName());
                    // Don't display context id if help context is empty string.
                    if (helpContextID != null && helpContextID.length() != 0) {
                        ContextHelpSystem.setHelp(FlowItemTreeEditPart.this.getViewer().getControl(), helpContextID);
                    }
                }
            };
        } else if (adapter.equals(ICallflowMarkerMgr.class)) {
            // Marker data comes from the multi-page editor; getImage throws when it is missing.
            MultiPageEditorPart mpEditor = getMultiPageEditor();
            return mpEditor != null ? mpEditor.getAdapter(adapter) : null;
        }
        return super.getAdapter(adapter);
    }
    
    /**
     * Returns the multipage editor associated with this edit part or null if the edit part is not associated with a multipage editor.
     *
     * @return the multipage editor associated with this edit part or null if the edit part is not associated with a multipage editor.
     * 
     */
    public MultiPageEditorPart getMultiPageEditor() {
        MultiPageEditorPart multiPageEditor = null;
        DefaultEditDomain domain = (DefaultEditDomain) getViewer().getEditDomain();
        IEditorSite site = domain.getEditorPart().getEditorSite();
        // Only editors hosted in a multi-page site report a parent, otherwise this returns null.
        if (site instanceof MultiPageEditorSite) {
            MultiPageEditorSite mpSite = (MultiPageEditorSite) site;
            multiPageEditor = mpSite.getMultiPageEditor();
        }
        return multiPageEditor;
    }
    
    protected String[] getProjectVariables() {
        CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        Collection<String> c = cfe.getProjectVariableNames();
        // Add local variables first, marked with "(L)"
        ArrayList<String> variables = new ArrayList<String> ();
        String[] localVariables = getLocalVariables();
        for (String item : localVariables)
            variables.add(item + "(L)");
        variables.addAll(c);
        if (!variables.isEmpty()) {
            // Slot 0 is an empty entry so the combo can show "no variable"; with 2 locals and 3
            // project variables the array holds 6 entries. Locals come first with the "(L)"
            // suffix.
            String[] s = new String[1 + variables.size()];
            s[0] = EMPTY_STRING;
            System.arraycopy(variables.toArray(EMPTY_STRING_ARRAY), 0, s, 1, variables.size());
            return s;
        } else
            return  EMPTY_STRING_ARRAY;
    }
    
    private String[] getLocalVariables() {
        IRootFlowItem rootFlowItem = getFlowItem().getRoot();
        if (rootFlowItem instanceof Data)
            return ((Data) rootFlowItem).getLocalVariables();
        else
            return EMPTY_STRING_ARRAY;
    }
    
    private String[] getLocalVariableFields(String varname) {
        // Names carry a "(L)" suffix to mark local variables; the suffix is cut off before lookup,
        // so "count(L)" looks up "count". Text after the marker is dropped too.
        String realName = varname.substring(0, varname.indexOf("(L)"));
        IRootFlowItem rootFlowItem = getFlowItem().getRoot();
        if (rootFlowItem instanceof Data) {
            // A local name not known to the Data root gives a null variable here.
            IVariableInfo variable = ((Data) rootFlowItem).getVariable(realName);
            if (variable != null && variable.isComplex())
                return ((IComplexVariableInfo) variable).getFieldNames();
         }
        return EMPTY_STRING_ARRAY;
    }
    
    /**
     * Gets the field names associated with a variable.
     * @param varname variable name
     * @return a String array of field names or an empty string array if there are none
     */
    protected String[] getVariableFields(final String varname) {
        // The "(L)" marker routes local names to the root Data item instead of the project
        // variable list.
        if (varname.indexOf("(L)") > -1)
            return getLocalVariableFields(varname);
         
        final CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        final Collection c = cfe.getProjectVariables();
        final Iterator iter = c.iterator();
        IVariableInfo var;
        while (iter.hasNext()) {
            var = (IVariableInfo) iter.next();
            if (var.getName().equals(varname)) {
                if (var.isComplex()) {
                    return ((IComplexVariableInfo) var).getFieldNames();
                }
            }
        }
        return EMPTY_STRING_ARRAY;
    }

    /**
     * Gets the field names associated with a variable as a comma separated string.
     * @param varname variable name
     * @return the comma separated field names or an empty string if there are none
     */
    protected String getVariableFieldsAsCSV(final String varname) {
        String[] fields = getVariableFields(varname);
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (final String string : fields) {
            if (first) {
                sb.append(string);
                first = false;
            } else {
                sb.append(',');
                sb.append(string);
            }
        }
        return sb.toString();
    }

    /**
     * Returns an array of Strings representing settable fields
     * associated with the specified variable. 
     * @param varname The variable of interest.
     * @return An array of field name Strings.
     */
    protected String[] getSettableVariableFields(final String varname) {
        if (varname.indexOf("(L)") > -1)
            return getLocalVariableFields(varname);
        
        final CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        final Collection c = cfe.getProjectVariables();
        final Iterator iter = c.iterator();
        IVariableInfo var;
        while (iter.hasNext()) {
            var = (IVariableInfo) iter.next();
            if (var.getName().equals(varname)) {
                if (var.isComplex()) {
                    final String[] tmp = ((IComplexVariableInfo) var).getFieldNames();
                    final ArrayList<String> settable = new ArrayList<String>(tmp.length);
                    for (final String fieldName : tmp) {
                            final IVariableInfo field = ((IComplexVariableInfo) var).getFieldAsVariable(fieldName);
                            if (field != null && field.getEditPolicyValue("valuesettable"))
                                settable.add(fieldName);
                    }
                    return settable.toArray(EMPTY_STRING_ARRAY);
                }
            }
        }
        return EMPTY_STRING_ARRAY;
    }
    
    /**
     * Get a list of variable names that match the specified field
     * name list.
     *
     * @param fields The specific field names
     * @return The list of variable names.
     */
    protected String[] getVariableWithMatchingFields(String[] fields) {
        CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        Collection c = cfe.getProjectVariables();
        ArrayList<String> vars = new ArrayList<String>();
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            IVariableInfo var = (IVariableInfo) iter.next();
            if (var.isComplex()) {
                String[] temp = ((IComplexVariableInfo) var).getFieldNames();
                boolean match = true;
                // Field names must match in count and in order, ignoring case; the same names in
                // another order do not match.
                if (temp.length == fields.length) {
                    for (int i = 0; i < temp.length; i++) {
                        if (!temp[i].equalsIgnoreCase(fields[i])) {
                            match = false;
                            break;
                        }
                    }
                } else {
                    match = false;
                }
                
                if (match) {
                    vars.add(var.getName());
                }
            }
        }
        
        return vars.toArray(new String[0]);        
    }
    
    /**
     * Unlike getProjectVariables, this list has no leading blank entry, and locals are added only
     * when the project has at least one variable.
     */
    protected String[] getSettableProjectVariables() {
        CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        Collection c = cfe.getProjectVariables();
        String[] names = EMPTY_STRING_ARRAY;
        
        IVariableInfo varInfo;
        if (!c.isEmpty()) {
            List<String> nameList = new ArrayList<String>();
            String[] localVariables = getLocalVariables();
            for (String item : localVariables)
                nameList.add(item + "(L)");
            Iterator iter = c.iterator();
            while (iter.hasNext()) {
                varInfo = (IVariableInfo) iter.next();
                if (varInfo.isSimple()) {
                    if (varInfo.getEditPolicyValue("valuesettable")) {
                        nameList.add(varInfo.getName());
                    }
                } else {
                    // A complex variable is listed once, as soon as any one of its fields is
                    // value-settable.
                    String[] fields = ((IComplexVariableInfo) varInfo).getFieldNames();
                    for (String fieldName : fields) {
                            final IVariableInfo field = ((IComplexVariableInfo) varInfo).getFieldAsVariable(fieldName);
                            if (field != null && field.getEditPolicyValue("valuesettable")) {
                                nameList.add(varInfo.getName());
                                break;
                            }
                    }
                }
            }
            
            if (!nameList.isEmpty()) {
                names = nameList.toArray(EMPTY_STRING_ARRAY);
            }
           
            return names;
        }
        return names;
    }
    
    /**
     * Return the list of pre-recorded audio prompts.
     *
     * @return the list of pre-recorded audio prompts
     */
    protected String[] getAudioPrompts() {
        // Get the list of audio resources.
        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.audioprompts");
        Collection<String> audioNames = provider.getSortedResourceNames(getProject());
        
        // Either create an empty array or one with the right size plus one empty element.
        if (audioNames.isEmpty()) {
            return EMPTY_STRING_ARRAY;
        }
        
        // One extra slot keeps an empty first choice; 4 prompts give an array of 5 with "" at
        // index 0. No prompts give an empty array with no blank entry.
        String[] values = new String[audioNames.size() + 1];
        values[0] = EMPTY_STRING;
        System.arraycopy(audioNames.toArray(EMPTY_STRING_ARRAY), 0, values, 1, values.length - 1);
        
        return values;
    }
    
    protected IApplicationFlow getApplicationFlow() {
        IFlowItem flowItem = (IFlowItem) getModel();
        return flowItem.getFlow();
    }
    
    /**
     * The renaming flag stops a nested property change from running the rename again; only the
     * call that set it resets it, once its rename has run.
     */
    protected void renameImplicitVariable(String newName, boolean confirmRename) {
        // Make sure we only do a rename and change a variable name once.
        if (!isRenaming()) {
            setRenaming(true);
            
            String oldName = getFlowItem().getProperty("Name");
            RenameVariableRequest req = new RenameVariableRequest((IImplicitVariable) getFlowItem());
            req.setOldName(oldName);
            req.setNewName(newName);
            req.setConfirmRename(confirmRename);
            
            // The variable request runs first and the item rename second, inside one compound
            // command, so both undo together.
            CompoundCommand cmd = new CompoundCommand();
            cmd.add(getCommand(req));
            cmd.add(new RenameCommand(getFlowItem(), oldName, newName));
            executeCommand(cmd);
            setRenaming(false);
        }
    }
    
    protected void deleteImplicitVariable(String name, boolean confirmDelete) {
        IImplicitVariable var = (IImplicitVariable) getFlowItem();
        ImplicitVariableRequest req = new ImplicitVariableRequest("delete variable", var);

        CompoundCommand cmd = new CompoundCommand();
        cmd.add(getCommand(req));
        executeCommand(cmd);
    }
    
    /**
     * Traverse the flow item references until the flow item at the root
     * of the reference chain is returned. 
     *
     * @return the Name property of the linked Flow Item
     */
    protected String getLinkedNodeName() {
        IFlowObject linkedObject = (IFlowObject) getFlowItem();
        // References are followed until a non-reference object; a null reference at the end gives
        // an empty name.
        while (linkedObject instanceof IFlowObjectReference) {
            linkedObject = ((IFlowObjectReference) linkedObject).getReferenceObject();
        }
        
        return (linkedObject != null) ? linkedObject.getProperty("Name") : EMPTY_STRING;
    }
    
    /**
     * Get the list of event types for the event edit part.
     * @return the list of event types
     */
    protected String[] getEventTypes() {
        Collection<String> names = null;
        IFlowObject obj = (IFlowObject) getModel();
        IApplicationFlow flow = obj.getFlow();
       
        // The main flow supplies its own event names; other flows use the project-wide event
        // types.
        if (CallflowPlugin.getDefault().getCallflowController().isProjectMainFlow(flow)) {
            names = CallflowUiPlugin.getEventNames(flow);
        } else {
            names = CallflowUiPlugin.getDefault().getController().getProjectEventTypes(getProject());
        }
        
        return names.toArray(EMPTY_STRING_ARRAY);
    }
    
    /**
     * Return a unique item name built from the given prefix.
     * 
     * @param prefix the prefix of the name
     * @return a unique variable name
     */
    protected String getUniqueItemName(String prefix) {
        ICallflowUIController ctrlr = CallflowUiPlugin.getDefault().getController();
        CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        Collection<String> names = cfe.getProjectVariableNames();
        return ctrlr.getUniqueItemName(getApplicationFlow(), prefix, names);
    }
    
    /**
     * returns boolean indicating whether the name of the implicit variable on the flowitem exists
     * @return boolean indicating whether the name of the implicit variable on the flowitem exists
     */
    protected boolean implicitVariableExists() {
        String name = getFlowItem().getProperty("Name");
        return isExistingVariableName(name);
    }
    
    /**
     * Returns a boolean indicating whether or not the variable name is an existing variable name.
     * 
     * @param name the name to check.
     * @return boolean indicating whether or not the variable name is an existing variable name.
     */
    protected boolean isExistingVariableName(String name) {
        CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        Collection<String> names = cfe.getProjectVariableNames();
        
        // Names match ignoring case, so "Total" counts as existing when "total" is defined.
        for (String s : names) {
            if (s.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
    
    protected boolean implicitVariableFieldExists(String varName) {
        boolean fieldExists = false;
        String fieldName = getFlowItem().getProperty("Name");
        CallFlowEditor cfe = CallFlowEditor.class.cast(getMultiPageEditor());
        Collection c = cfe.getProjectVariables();
        IVariableInfo var;
        Iterator it = c.iterator();
        while (it.hasNext()) {
            var = (IVariableInfo) it.next();
            if (varName.equals(var.getName()) && var.isComplex()) {
                String[] fields = ((IComplexVariableInfo) var).getFieldNames();
                for (String field : fields) {
                    if (field.equals(fieldName)) {
                        fieldExists = true;
                        break;
                    }
                }
            }
        }
        
        return fieldExists;
    }
    
    /**
     * Return an ImageDescriptor representing the flow item edit part's
     * image.
     * 
     * @return a ImageDescriptor representation of the flowitem edit parts image.
     */
    protected ImageDescriptor getFlowItemEditorImageDescriptor() {
        // This image belongs to the root item only; any other model is a usage error.
        if (!(getModel() instanceof IRootFlowItem)) {
            throw new IllegalStateException("Sanity check failed - expects this edit part to be a root edit part!");
        }
        
        IAppFlowNode node = getFlowItem().getRoot().getFlowNode();
        String imgPath = node.getProperty("FlowNodeEditPart.WidgetIcon");
        // An empty widget icon property falls back to the edit part's own image path.
        if (imgPath.length() == 0) {
            imgPath = getImagePath();
        }
        
        int markerMask = getImageDecorationMarkerMask();
        
        return new DecoratingImageDescriptor(getBundle(), imgPath, markerMask);
    }

    /**
     * Return a mask for computing the image decoration flags within
     * the getFlowItemEditorImageDescriptor() method. 
     * @return the image decoration mask for this edit part. 
     */
    protected int getImageDecorationMarkerMask() {
        int markerMask = 0;
        ICallflowMarkerMgr marker = (ICallflowMarkerMgr)getAdapter(ICallflowMarkerMgr.class);
        int severity = marker.getMarkerSeverity(getFlowItem().getRoot().getFlowNode());
        if (severity == IMarker.SEVERITY_ERROR) {
            markerMask = DecoratingImageDescriptor.ERROR;
        } else if (severity == IMarker.SEVERITY_WARNING) {
            markerMask = DecoratingImageDescriptor.WARNING;
        }
        
        IFlowItem flowItem = (IFlowItem)getModel();
        int id = flowItem.getFlowObjectId();
        IProject project = (IProject) getAdapter(IProject.class);
        IAppFlowNode flowNode = getFlowItem().getRoot().getFlowNode();
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        String fullClassName = ctrl.getServletClass(flowNode);

        // Unlike getImage, only the existence of a breakpoint is shown here, whether it is enabled
        // or not.
        if (BreakpointManager.getInstance().breakpointExists(project.getName(), fullClassName, id)) {
            markerMask |= FlowItemNodeDecoratingImageDescriptor.BREAKPOINT;
        }
        return markerMask;
    }
     
    protected void constantSelected(String constId, String constValue, String varPropId, String fieldPropId) {
        IFlowItem item = getFlowItem();
        item.setProperty(constId, constValue);
        item.setProperty(varPropId, EMPTY_STRING);
        item.setProperty(fieldPropId, EMPTY_STRING);
    }
    
    /**
     * The field list is refilled from the new variable's fields; with no field provider only the
     * stored values change.
     */
    protected void variableSelected(ComboBoxPropertySourceLabelProvider varProvider,
            ComboBoxPropertySourceLabelProvider fieldProvider,
            String varPropId,
            Integer variableIndex,
            String fieldPropId,
            String constPropId) {
        IFlowItem item = getFlowItem();
        String varName = varProvider.propIntToString(variableIndex);
        item.setProperty(varPropId, varName);
        item.setProperty(fieldPropId, EMPTY_STRING);
        if (constPropId != null) {
            item.setProperty(constPropId, EMPTY_STRING); 
        }
        
        if (fieldProvider != null) {
            String[] fields = getVariableFields(varName);
            fieldProvider.setValues(fields);
        }
    }
    
    protected void variableFieldSelected(ComboBoxPropertySourceLabelProvider fieldProvider,
            String fieldPropId, Integer fieldIndex) {
        String fieldName = fieldProvider.propIntToString(fieldIndex);
        getFlowItem().setProperty(fieldPropId, fieldName);
    }
    
    protected void appendVarOrConstantToLabel(StringBuilder sb, String constPropId, String varPropId, String fieldPropId) {
        // Append the constant, or the variable and its field.
        IFlowItem item = getFlowItem();
        // The constant wins whenever it is non-empty, matching the rule that choosing a constant
        // clears the variable; for example var "order", field "id" gives "order:id".
        if (item.getProperty(constPropId).length() != 0) {
           sb.append(item.getProperty(constPropId));
        } else {
            String name = item.getProperty(varPropId);
            if (name.length() != 0) {
                sb.append(name);
                
                String fieldName = item.getProperty(fieldPropId);
                if (fieldName.length() != 0) {
                    sb.append(':');
                    sb.append(fieldName);
                }
            } else {
                sb.append("not set");
            }
        }
    }
    
    protected final boolean isCut() {
        return isCut;
    }
    
    private final void setIsCut(boolean isCut) {
        this.isCut = isCut; 
    }
    
    /**
     * Add a combo-box label provider.
     * @param propertyId
     * @param labelProvider
     */
    private final void addComboProvider(String propertyId,
            ComboBoxPropertySourceLabelProvider labelProvider) {
        if (comboProviderMap == null) {
            comboProviderMap = new HashMap<String, ComboBoxPropertySourceLabelProvider>();
        }
        comboProviderMap.put(propertyId, labelProvider);
    }
    
    /**
     * Gets the combo-box label provider associated with a property
     * id.
     * 
     * @param propertyId The id of interest.
     * @return The label provider. 
     */
    protected final ComboBoxPropertySourceLabelProvider getComboProvider(String propertyId) {
        if (comboProviderMap != null) {
            return comboProviderMap.get(propertyId);
        }
        
        return null;
    }
    
    /**
     * Return true if the property is managed. A managed property
     * is one whose PropertyDescriptor has been added using one
     * of the following functions:
     * <ul>
     * <li><code>addTextPropertyDescriptor</code> 
     * <li><code>addEnumPropertyDescriptor</code> 
     * <li><code>addVariablePropertyDescriptors</code> 
     * </ul>
     *
     * @param propertyId The id to check.
     * @return True if the property is managed.
     */
    protected final boolean isManagedProperty(String propertyId) {
        // A property is managed when it was registered as a combo or text descriptor through the
        // add methods.
        if ((comboProviderMap != null) && comboProviderMap.containsKey(propertyId)) {
            return true;
        }
        
        return isManagedTextProperty(propertyId);
    }
    
    private final boolean isManagedTextProperty(String propertyId) {
        if ((textPropertyIds != null) && textPropertyIds.contains(propertyId)) {
            return true;
        }        
        return false;
    }
  
    private final VarPropIdHolder getVariablePropertyIdHolder(String propId) {
        return (varRefData == null) ? null : varRefData.get(propId);
    }
    
    /**
     * Each id of the triplet maps to the same holder, so selecting any one of the variable, field
     * or constant lets setItemPropertyValue find and clear its siblings.
     */
    private final void addVarPropIdHolder(VarPropIdHolder holder) {
        if (varRefData == null) {
            varRefData = new HashMap<String, VarPropIdHolder>();
        }
        
        // Note we must track each property
        // id value for lookup in the map
        varRefData.put(holder.varPropId, holder);
        // A null field id is stored as a null key when the single-variable form registers a
        // holder; HashMap accepts it, and lookups with a real id never hit it.
        varRefData.put(holder.fieldPropId, holder);
        if (holder.constPropId != null) {
            varRefData.put(holder.constPropId, holder);
        }
    }
    
    /**
     * Add enumeration property descriptor to managed property map.
     */
    protected final void addEnumPropertyDescriptor(List<IPropertyDescriptor> list, String propertyId, String[] values, String displayString, String description) {
        ComboBoxPropertySourceLabelProvider labelProvider = new ComboBoxPropertySourceLabelProvider(values);
        PropertyDescriptor desc = new ComboBoxPropertyDescriptor(propertyId, displayString, values);
        desc.setLabelProvider(labelProvider);
        desc.setDescription(description);
        desc.setAlwaysIncompatible(true);
        list.add(desc);
        addComboProvider(propertyId, labelProvider);
    }

    /**
     * Add a set of properties for a variable, field and constant triplet,
     * with the constant placed at the end of the group.
     */
    protected final void addVariablePropertyDescriptors(List<IPropertyDescriptor> list,
    		PropDescData var,
    		PropDescData field,
    		PropDescData constant) {
    	addVariablePropertyDescriptors(list,var,field,constant,true);
    }
    
    /**
     * Add set of properties for a triplet that is part of a group of optional
     * variable or constants and allows control of where the constant property
     * should be placed (either at the start or end of the variable property
     * descriptor group).
     * 
     * @param list The list of property descriptors.
     * @param var The data for the variable
     * @param field The data for the field.
     * @param constant The data for the constant, or null if there is none. 
     * @param constLast If true then the constant value is at the end of the
     *   	group. If false it is placed at the start of the group.
     * 
     */
    protected final void addVariablePropertyDescriptors(List<IPropertyDescriptor> list,
    		PropDescData var,
    		PropDescData field,
    		PropDescData constant,
    		boolean constLast) {
        // Both variable and field data are required; the constant is optional and is placed first
        // or last as constLast says.
        if ((var != null) && (field != null)) {
            if ((constant != null) && (!constLast)) {
                addTextPropertyDescriptor(list, constant.propId, constant.display, constant.description);
            }
            
            // Manage the property ids.
            addVarPropIdHolder(new VarPropIdHolder(var, field, constant));
            
            // Variable Name list 
            String[] variables = getProjectVariables();
            addEnumPropertyDescriptor(list, var.propId, variables, var.display, var.description);
            
            // Variable field name list.
            String varName = getFlowItem().getProperty(var.propId);
            String[] fields = getVariableFields(varName);
            addEnumPropertyDescriptor(list, field.propId, fields, field.display, field.description);
            
            if ((constant != null) && constLast) {
                addTextPropertyDescriptor(list, constant.propId, constant.display, constant.description);
            }
        } else {
            throw new IllegalArgumentException("Variable descriptor data is not valid.");
        }
    }
    
    /**
     * Add a single variable property descriptor to the managed
     * list.
     * 
     * @param list The list of property descriptors.
     * @param var The description of the variable.
     */
    protected final void addVariablePropertyDescriptors(List<IPropertyDescriptor> list,
            PropDescData var) {
        if (var != null) {
            addVarPropIdHolder(new VarPropIdHolder(var, null, null));
            
            String[] variables = getProjectVariables();
            addEnumPropertyDescriptor(list, var.propId, variables, var.display, var.description);
        } else {
            throw new IllegalArgumentException("Variable descriptor data is not valid.");
        }
    }
    
    /**
     * Add a text property descriptor to the managed
     * property descriptor group.
     *
     * @param list The list of property descriptors
     * @param propertyId The name of the property
     * @param displayString The display name for the property (as shown 
     *     to the user).
     * @param description The hover help for the property.
     */
    protected final void addTextPropertyDescriptor(List<IPropertyDescriptor> list, String propertyId, String displayString, String description) {
        PropertyDescriptor desc = new TextPropertyDescriptor(propertyId, displayString);
        desc.setDescription(description);
        desc.setAlwaysIncompatible(true);
        list.add(desc);
        
        if (textPropertyIds == null) {
            textPropertyIds = new HashSet<String>();
        }
        textPropertyIds.add(propertyId);
    }
    
    /**
     * Return the value of a managed property.
     * 
     * @param propId The property to access.
     * @return	The combo index for a combo property, the text for a text
     *     property, or null if the property is not managed. 
     */
    protected Object getItemPropertyValue(String propId) {		
        if (isManagedProperty(propId)) {
            IFlowItem flowItem = getFlowItem();
            ComboBoxPropertySourceLabelProvider provider = getComboProvider(propId);
            if (provider != null) {
                // Combo properties are exposed as the index of the stored string in the provider's
                // values.
                return provider.propStringToInteger(flowItem.getProperty(propId));
            } else if (isManagedTextProperty(propId)) {
                return flowItem.getProperty(propId);
            } else {
                throw new IllegalStateException("Sanity check...  this state should not be possible.");
            }
        }
        return null;
    }
    
    /**
     * Set the value of a managed property.
     * @param propId The property to access.
     * @param value the value to set for the property
     */
    protected void setItemPropertyValue(String propId, Object value) {
        if (isManagedProperty(propId)) {
            VarPropIdHolder tmp = getVariablePropertyIdHolder(propId);
            if (tmp != null) {
                // A holder is found only through one of its own ids, so NONE means the map and the
                // holder disagree.
                switch (tmp.getIdType(propId)) {
                case NONE:
                    throw new AssertionError("Unexpected property ID value for variable handling..");
                    
                case VARID:
                    ComboBoxPropertySourceLabelProvider varProvider = getComboProvider(propId);
                    ComboBoxPropertySourceLabelProvider fieldProvider = getComboProvider(tmp.fieldPropId);
                    // The field combo and the constant are cleared before the field list is
                    // reloaded for the chosen variable, so a field from the old variable never
                    // stays selected.
                    variableSelected(varProvider, fieldProvider, propId, (Integer)value, tmp.fieldPropId, tmp.constPropId);
                    break;
                    
                case FIELDID:
                    ComboBoxPropertySourceLabelProvider fProvider = getComboProvider(propId);
                    variableFieldSelected(fProvider, propId, (Integer)value);
                    break;
                    
                case CONSTID:
                    // Typing a constant empties the variable and field, so an item holds either a
                    // constant or a variable reference, never both.
                    constantSelected(propId, (String)value, tmp.varPropId, tmp.fieldPropId);
                    break;
                }
            } else {
                ComboBoxPropertySourceLabelProvider provider = getComboProvider(propId);
                if (provider != null) {
                    // Combo properties without a variable holder store the chosen index's string.
                    getFlowItem().setProperty(propId, provider.propIntToString((Integer) value));
                } else if (isManagedTextProperty(propId)) {
                    getFlowItem().setProperty(propId, (String) value);
                } else {
                    throw new IllegalStateException("Sanity check...  this state should not be possible.");
                }
            }
        }
    }
    
    /**
     * Return a text representation of this tree item.
     * @return the text representation
     */
    public String getText() {
        return "";
    }
    
    /**
     * Indicate if this FlowItem EditPart supports the adding of breakpoints.
     * @return true if the flow item supports breakpoints
     */
    public boolean supportsBreakPoints() {
        return true;
    }
     
    protected boolean isNumber(String value, boolean testInteger, boolean testPositive) {
        // An empty value returns false with no dialog. A negative value shows an error but still
        // returns true, so the caller only learns that the text parsed.
        if (value.length() != 0) {
            try {
                if (testInteger) {
                    int i = Integer.parseInt(value);
                    if (testPositive && i < 0) {
                        // Dialogs are posted asynchronously so they open on the UI thread after
                        // the current property edit ends.
                        CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
                            public void run() {
                                MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value", "The value must be a positive integer");
                            }
                        });
                    }
                } else {
                    double d = Double.parseDouble(value);
                    if (testPositive && d < 0.0) {
                        CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
                            public void run() {
                                MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value", "The value must be a positive number");
                            }
                        });
                    }
                }
                
                return true;
            } catch (NumberFormatException e) {
                final boolean finalTestPositive = testPositive;
                final boolean finalTestInteger = testInteger;
                CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
                    public void run() {
                        String message = "The value must be a";
                        if (finalTestPositive) {
                            message += " positive";
                        }
                        
                        if (finalTestInteger) {
                            message += " integer";
                        } else {
                            message += " number";
                        }
                        
                        MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value", message);
                    }
                });
            }
        }   
        
        return false;
    }
    
    protected boolean isGreaterThanOneInteger(String value) {
        if (value.length() != 0) {
            try {
                int i = Integer.parseInt(value);
                // Zero or below shows an error yet still returns true; only text that fails to
                // parse returns false.
                if (i <= 0) {
                    CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value", "The value must be a positive integer greater than zero");
                        }
                    });
                }
                
                return true;
            } catch (NumberFormatException e) {
                CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value", "The value must be a positive integer greater than zero");
                    }
                });
            }
        }   
        
        return false;
    }
    
    /**
     * Return the drag tracker to use for this edit part.
     * <p>
     * This implementation returns a DragTreeItemsTracker to 
     * enable drag support.
     * </p>
     */
    public DragTracker getDragTracker( Request req ) {
        return new DragTreeItemsTracker(this);
    }

    /**
     * Returns an array containing the project languages.
     * @return An array containing the project languages.
     */
    protected String[] getProjectLanguages() {
        WorkspaceController workspaceCtrlr = (WorkspaceController)com.jaltatia.sce.core.CorePlugin.getDefault().getWorkspaceController();
        // This reads the project field directly, so without setProject it passes null instead of
        // the editor's project.
        Collection<String> languages = workspaceCtrlr.getProjectLanguageNames(project);        
        if (languages != null) {
            return languages.toArray(new String[0]);
        }
        
        return EMPTY_STRING_ARRAY;
    }
    
    protected static class CutFeedbackEditPolicy extends AbstractEditPolicy {
        public static Object CUT_FEEDBACK_ROLE = "cut feedback";
        
        /**
         * Overridden to show visual feedback on SOURCE.
         */
        public void showSourceFeedback(Request request) {
            // Only "mark cut" requests toggle the cut image; other requests pass straight to the
            // base policy.
            if (request.getType().equals("mark cut")) {
                FlowItemTreeEditPart host = (FlowItemTreeEditPart) getHost();
                host.setIsCut(true);
                host.refreshVisuals();
            }
            
            super.showSourceFeedback(request);
        }
        
        /**
         * Overridden to erase visual feedback on SOURCE.
         */
        public void eraseSourceFeedback(Request request) {
            if (request.getType().equals("mark cut")) {
                FlowItemTreeEditPart host = (FlowItemTreeEditPart) getHost();
                host.setIsCut(false);
                host.refreshVisuals();
            }
            
            // The cut flag is cleared and the item redrawn before the call to the base policy.
            super.showSourceFeedback(request);
        }
    }
    
    /**
     * Simple data holder.
     */
    public static class PropDescData {
        public final String propId;
        public final String display;
        public final String description;
        public PropDescData(String propId, String display, String description) {
            // The id and display text must be non-empty; the description may be null.
            if ((propId == null) || (propId.length() == 0)) {
                throw new IllegalArgumentException("propId must be a valid String.");
            }
            
            if ((display == null) || (display.length() == 0)) {
                throw new IllegalArgumentException("display must be a valid String.");
            }
            
            this.propId = propId;
            this.display = display;
            this.description = description;
        }
    }
    
    private static class VarPropIdHolder {
        private final String varPropId;
        private final String fieldPropId;
        private final String constPropId;
        
        /**
         * Only the variable id is required; field and constant ids stay null when their data is
         * absent, which is how the single-variable form registers itself.
         */
        private VarPropIdHolder(PropDescData var, PropDescData field, PropDescData constant) {
            this.varPropId = var.propId;
            this.fieldPropId = (field == null) ? null : field.propId;
            this.constPropId = (constant == null) ? null : constant.propId;
        }
        
        /**
         * A holder made without field data has a null fieldPropId, so any id other than the
         * variable id reaches a null dereference here; such holders are only ever asked about
         * their own variable id.
         */
        VarPropIdType getIdType(String propId) {
            if (varPropId.equals(propId)) {
                return VarPropIdType.VARID;
            } else if (fieldPropId.equals(propId)) {
                return VarPropIdType.FIELDID;
            } else if ((constPropId != null) && constPropId.equals(propId)) {
                return VarPropIdType.CONSTID;
            }
            
            return VarPropIdType.NONE;
        }
    };
    
    private enum VarPropIdType {
        NONE, VARID, FIELDID, CONSTID;
    }
}
