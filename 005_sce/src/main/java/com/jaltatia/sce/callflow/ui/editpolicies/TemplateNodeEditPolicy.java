package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.FlowNode;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflow.ui.requests.CreateTemplateNodeRequest;
import com.jaltatia.sce.callflow.ui.requests.ImplicitVariableRequest;
import com.jaltatia.sce.callflow.ui.requests.NavigatorCreateRequest;
import com.jaltatia.sce.callflow.ui.templates.IItem;
import com.jaltatia.sce.callflow.ui.templates.ITemplate;
import com.jaltatia.sce.callflowitem.ui.requests.ImplicitVariableFieldRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 *  Instances of this class are used to create a FlowNode which has been
 *  converted to a template by the user.
 */
public class TemplateNodeEditPolicy extends CallflowEditorEditPolicy {
    /*
     * The edit policy role for editing template based nodes.
     */
    public static String TEMPLATE_NODE_ROLE = "templateNodeRole";

    /*
     * (non-Javadoc)
     * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getCommand(org.eclipse.gef.Request)
     */
    public Command getCommand(final Request request) {
        // A template creation request runs two steps in order: first the template's init
        // properties are applied, then object IDs are generated from those values; reversing them
        // would build IDs before the properties they depend on exist.
        if (request instanceof CreateTemplateNodeRequest) {
            CreateTemplateNodeRequest req = (CreateTemplateNodeRequest) request;
            CompoundCommand cmd = new CompoundCommand();
            cmd.add(createCreateTemplateNodeCommand(req));
            // The ID command is added even when the create command is null, so the compound
            // command still has one executable step.
            cmd.add(createInitFlowItemObjectIDCommand(req));
            return cmd;
        }
        if (request instanceof NavigatorCreateRequest) {
            /*
             * Initialize the flow item object IDs before running the
             * navigator create command.
             */
            CompoundCommand cmd = new CompoundCommand();
            // The navigator path has no template request, so null is passed; the ID command never
            // reads its argument.
            cmd.add(createInitFlowItemObjectIDCommand(null));
            cmd.add(super.getCommand(request));
            return cmd;
        }
        // Any other request type goes to the inherited handling unchanged.
        return super.getCommand(request);
    }

    /**
     * Creates a command that sets up the Flow item node details' object IDs. It
     * uses the set "InitProperty" values from the TemplateItemNodeDetails node
     * to initialize the Flow item node details' object IDs. The object ID is
     * set after a flow item node has the "InitProperty" values added that are
     * used for object ID generation.
     */
    private Command createInitFlowItemObjectIDCommand(
            final CreateTemplateNodeRequest req) {
        // The object IDs are read from the host model when the command executes, not when it is
        // built, so they reflect whatever properties earlier commands in the same compound command
        // have set.
        Command cmd = new Command() {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.gef.commands.Command#execute()
             */
            @Override
            public void execute() {
                // The host model must be a FlowNode here, or this cast throws when the command
                // executes.
                FlowNode model = (FlowNode) getHost().getModel();
                model.initializeNodeDetailObjectIDs();
            }
        };
        return cmd;
    }

    /**
     * Creates a command that will create a new template based flow node. This
     * command will generate the properties' values for the flow node based on
     * the template descriptor set on the request.
     * 
     * @see com.jaltatia.sce.callflow.ui.templates.ITemplate
     * @param request
     *            A request; never null
     * @return A newly configured command, or null if no commands were added
     */
    private Command createCreateTemplateNodeCommand(
            CreateTemplateNodeRequest request) {
        IAppFlowNode model = (IAppFlowNode) getHost().getModel();

        // Get the template descriptor used for node creation
        ITemplate template = request.getTemplateDescriptor();
        // The template may only be applied to a node of exactly its base class; a subclass fails
        // this check because it uses equals, not instanceof.
        Assert.isTrue(template.getBaseNodeClass().equals(model.getClass()));

        // Set the flow node name first.
        ICallflowUIController ctrlr = CallflowUiPlugin.getDefault()
                .getController();
        // The name is made unique within the flow before any child items are processed.
        model.setProperty("Name", ctrlr.getUniqueItemName(model
                .getFlow(), template.getInitialName()));

        // Get the list of flow item children from the node details object
        IFlowItem flowItem = (IFlowItem) model.getNodeDetails();

        // Process the template's descriptor items...
        CompoundCommand cmd = new CompoundCommand();
        // The template's child items and the node details' children must line up by position;
        // processTemplateDescriptor asserts that they have equal length and matching classes.
        processTemplateDescriptor(template.getChildItems(), flowItem
                .getChildren(), cmd);

        // If no commands were added, return null
        return cmd.size() != 0 ? (Command) cmd : null;
    }

    /**
     * Processes the given template descriptor <code>items</code>, recursively
     * processing the children of each descriptor item in the array.
     * 
     * @param items
     *            the descriptor items to be processed
     * @param flowItemList
     *            a list of items that correspond to the properties of each
     *            descriptor item; the list is parallel to the array of
     *            descriptor items
     * @param cmd
     *            a list of command to which additional AddImplicitVariables
     *            requests will be appended
     */
    private void processTemplateDescriptor(IItem[] items,
            List flowItemList, CompoundCommand cmd) {
        // Descriptor items and flow items are matched by index, so their counts must be equal at
        // every level of the recursion.
        Assert.isTrue(items.length == flowItemList.size());

        // Loop over each item in the given template descriptor item array
        for (int i = 0; i < items.length; i++) {
            IItem item = items[i];
            IFlowItem flowItem = (IFlowItem) flowItemList.get(i);
            // Each pair must have exactly the same class, so a value is never applied to the wrong
            // kind of item.
            Assert.isTrue(item.getItemClass().equals(flowItem.getClass()));

            // Set a flow item's properties based on the values set for those
            // properties in the template's properties collection.
            for (Map.Entry<String, String> initProp : item.getInitProperties()
                    .entrySet()) {
                // Init properties are applied before the grammar and variable steps below, because
                // both of them read the "Name" property set here.
                flowItem.setProperty(initProp.getKey(), initProp.getValue());
            }

            /*
             * For grammar related flow items, add the grammar's slots as
             * fields of the parent's implicit variable.
             */
            if (flowItem.getClass().getName().indexOf("Grammar") > 0) {
                // The class name check only matches when "Grammar" appears after the first
                // character; a name that starts with it is skipped.
                String grammarReference = flowItem.getProperty("Name");
                // Retrieve the parent node detail's flow "Name" variable
                String varName = flowItem.getParent().getProperty("Name");

                // Each slot of the referenced grammar becomes a field of the parent's variable;
                // the command added here can be null when the grammar has no slots.
                cmd.add(this.getRefreshSlotsCommand(this.getSlots(grammarReference), varName));
            }

            // Does the item refer to a variable?
            if (item.isImplicitVariable()) {
                // Initialize the variable's "Name" property
                String initName = flowItem.getProperty("Name");
                // An empty template name is rejected; the name is then replaced below with one
                // that is unique in the flow and the project.
                Assert.isTrue(initName.length() > 0,
                        "Implicit variable template items must have a "
                                + "\"InitProperty\" child element that "
                                + "specifies a \"Name\" property.");
                IApplicationFlow flow = flowItem.getFlow();
                Collection<String> projectVarNames = getCallflowEditor()
                        .getProjectVariableNames();
                ICallflowController modelController = CallflowPlugin
                        .getDefault().getCallflowController();
                // The uniqueness check covers both the flow and the project-level variable names,
                // so the template's name is only a starting point.
                initName = modelController.getUniqueVariableName(flow,
                        flowItem, projectVarNames, "");
                flowItem.setProperty("Name", initName);

                // Create the variable; web projects use the web input
                // variable factory.
                String factoryID = "";
                // If the nature check fails, the exception is ignored and the empty factory ID is
                // kept, which uses the default factory.
                try {
                    if (((ApplicationFlow) flow).getProject().hasNature(
                            "com.jaltatia.sce.core.webnature")) {
                        factoryID = "com.jaltatia.sce.runtime.html.WebInputSimpleVariableFactory";
                    }
                } catch (CoreException e) {
                }

                // The variable is created through the host's own command, so it is undone together
                // with the rest of the compound command.
                cmd.add(getHost().getCommand(
                        new ImplicitVariableRequest("add variable", factoryID,
                                (IImplicitVariable) flowItem)));
            }

            // Process the template's descriptor's child item
            processTemplateDescriptor(item.getChildItems(), flowItem
                    .getChildren(), cmd);
        }
    }
    
    /**
     * This wraps a single grammar reference in a collection because the controller's lookup takes
     * a collection.
     */
    private Set<String> getSlots(String grammarReference) {
        Collection<String> grammarReferences = new ArrayList<String>();
        grammarReferences.add(grammarReference);
        
        FlowNode flowNode = (FlowNode) getHost().getModel();
        ApplicationFlow appFlow = (ApplicationFlow) flowNode.getFlow();
        
        ICallflowController ctrl = CallflowPlugin.getDefault()
                .getCallflowController();
        Set<String> slots = ctrl.getGrammarSlots(appFlow.getProject(),
                grammarReferences);
        
        return slots;
    }
    
    private Command getRefreshSlotsCommand(Set<String> slots, String varName) {
        CompoundCommand cmd = new CompoundCommand("Sync slots");
        
        for (String addField : slots) {
            ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest(
                    "implicitVariableField.add");
            req.setFieldName(addField);
            req.setVariableType("com.jaltatia.sce.callflow.field");
            req.setVariableName(varName);
            
            cmd.add(this.getHost().getCommand(req));
        }

        // Returns null, not an empty command, when there are no slots.
        return cmd.isEmpty() ? null : cmd;
    }
    
    
}
