/*
 * Keeps the fields of a complex project variable in step with the grammar slots of the host's
 * model. getCommand sends three kinds of request into the same refresh step: an explicit
 * "grammar.refreshSlots", a paste, and a navigator create request that carries grammar factories.
 * The refresh step compares the variable's fields, minus the provider's non-slot names, with the
 * wanted slot names. For each difference it asks the host for an implicit-variable-field delete or
 * add command and combines them into one compound command.
 */
package com.jaltatia.sce.callflowitem.ui.editpolicies;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.ISlotFieldProvider;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.ui.CallFlowEditor;
import com.jaltatia.sce.callflow.ui.requests.NavigatorCreateRequest;
import com.jaltatia.sce.callflowitem.ui.requests.ImplicitVariableFieldRequest;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreationFactory;

/**
 * This edit policy is intended to be used in conjunction with objects
 * that implement {@link ISlotFieldProvider}. It should be installed on edit 
 * parts whose model objects provide grammar slots.
 */
public class GrammarSlotsEditPolicy extends
        ImplicitVariableFieldEditPolicy {
	
	/**
	 * Variable type copied into every field add or delete request this policy builds.
	 */
	private final String variableType;
	
	public GrammarSlotsEditPolicy(String variableType) {
		this.variableType = variableType;
	}
	
    @Override
    public void setHost(EditPart host) {
        // Later casts of the host model to ISlotFieldProvider depend on this check, so a host with
        // any other model is rejected when the policy is installed.
        if(!(host.getModel() instanceof ISlotFieldProvider)) {
            throw new IllegalArgumentException("Can only be installed on an edit part whose model is both an IImplicitVariable and an ISlotFieldProvider!");
        } else {
            super.setHost(host);
        }
    }
	
	protected String getVariableType() { return variableType; }
    
    /**
     * Returns null when no project variable has the host's variable name and is complex; callers
     * read null as "nothing to sync". Otherwise it returns that variable's field names minus the
     * non-slot names, e.g. fields {a,b,c} with non-slot {c} give {a,b}.
     */
    protected Set<String> getNonPredefinedVariableFields() {
        boolean foundVar = false;
        String varName = getVariableName();
        CallFlowEditor cfe = getCallflowEditor();
        Collection c = cfe.getProjectVariables();
        String[] fields = SCE.EMPTY_STRING_ARRAY;
        Iterator iter = c.iterator();
        while(iter.hasNext()) {
            IVariableInfo var = (IVariableInfo)iter.next();
            if(var.getName().equals(varName) && var.isComplex()) {
                fields = ((IComplexVariableInfo)var).getFieldNames();
                foundVar = true;
                break;
            }
        }
        if(!foundVar)
            return null;
        else {
            // A matched complex variable with no fields is treated as a broken state and raises an
            // exception instead of returning an empty set.
            if(fields.length == 0)
                throw new IllegalStateException("Sanity check - variable should have some predefined fields!");
            Set<String> fieldSet = CallflowPlugin.toSet(fields);
            fieldSet.removeAll(((ISlotFieldProvider)getHost().getModel()).getNonSlotNames());
            return fieldSet;
        }
    }
    
    protected final String getVariableName() {
        return ((ISlotFieldProvider)getHost().getModel()).getVariableName();
    }
    
    public Command getCommand(Request request)
    {
        if(request.getType().equals("grammar.refreshSlots"))
            return getRefreshSlotsCommand(request);
        
        //if something is pasted then sync slots
        if(request.getType().equals("paste data")) {
        	// The slot sync is deferred until the paste command runs, by re-entering this policy
        	// with a refresh request at that time.
        	return new Command("Paste - Refresh Slots") {
        		public void execute() {
                    getHost().performRequest(new Request("grammar.refreshSlots"));
        		}
        	};
        }
        
        //if we're being navigated, we need to sync our slots,
        //but we can only do that if a grammar reference is in the set of factories we're trying to create
        if(request instanceof NavigatorCreateRequest) {
            CreationFactory[] factories = ((NavigatorCreateRequest)request).getFactories();
            Collection<String> grammarReferences = new ArrayList<String>();
            for(CreationFactory factory : factories) {
                Class clazz = (Class)factory.getObjectType();
                // Only factories whose class name contains "Grammar" after its first character
                // count, so a match at position 0 is ignored.
                if(clazz.getName().indexOf("Grammar") > 0) {
                    String objName = ((IFlowObject)factory.getNewObject()).getProperty("Name");
                    grammarReferences.add(objName);
                }
            }
            if(grammarReferences.size() > 0) {
                IFlowItem flowItem = (IFlowItem)getHost().getModel();
                ApplicationFlow appFlow = (ApplicationFlow)flowItem.getFlow();
                ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
                Set<String> existingSlots = ((ISlotFieldProvider)getHost().getModel()).getSlotNames();
                // Newly referenced grammar slots are merged with the slots the model already has,
                // so navigating never drops existing slots.
                Set<String> slots = ctrl.getGrammarSlots(appFlow.getProject(),grammarReferences);
                for(String slot : existingSlots)
                    slots.add(slot);
                // When no factory is a grammar, control falls through to the superclass instead.
                return getRefreshSlotsCommand(request,slots);
            }
        }
        return super.getCommand(request);
    }
    
    /**
     * Plain refresh: the model's current slot names are the target set.
     */
    private Command getRefreshSlotsCommand(Request request) {
        Set<String> slots = ((ISlotFieldProvider)getHost().getModel()).getSlotNames();
        return getRefreshSlotsCommand(request, slots);
    }
    
    /**
     * Diffs the fields against the slots. With fields {a,b} and slots {b,c} it deletes field a and
     * then adds field c. Each sub-command is obtained from the host, so the field edit policy that
     * handles it decides what happens.
     */
    private Command getRefreshSlotsCommand(Request request, Set<String> slots) {
        Set<String> varFields = getNonPredefinedVariableFields();
        if(varFields == null)
            return null;
        else {
            String varName = getVariableName();
            CompoundCommand cmd = new CompoundCommand("Sync slots");
            for(String delField : varFields) {
                if(!slots.contains(delField)) {
                    ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest("implicitVariableField.delete");
                    req.setFieldName(delField);
                    req.setVariableType(getVariableType());
                    req.setVariableName(varName);
                    cmd.add(getHost().getCommand(req));
                }
            }
            for(String addField : slots) {
                if(!varFields.contains(addField)) {
                    ImplicitVariableFieldRequest req = new ImplicitVariableFieldRequest("implicitVariableField.add");
                    req.setFieldName(addField);
                    req.setVariableType(getVariableType());
                    req.setVariableName(varName);
                    cmd.add(getHost().getCommand(req));
                }
            }
            // Returns null rather than an empty compound when fields and slots already match.
            return cmd.isEmpty() ? null : cmd;
        }
    }
}
