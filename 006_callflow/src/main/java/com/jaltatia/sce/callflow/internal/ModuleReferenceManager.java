package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowValidator;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.Module;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleParameter;
import com.jaltatia.sce.callflow.internal.validate.flownode.ModuleValidator;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleParam;
import com.jaltatia.sce.core.ui.MapModuleParametersDialog;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;
import com.jaltatia.sce.core.variables.VariableUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.Window;

/*package*/ class ModuleReferenceManager {
    /**
     * Per-module working state. The four master and removed collections are shared fields, reset
     * for each module, so one instance must not process two flows at once.
     */
    private static final Logger LOGGER = Logger.getLogger(ModuleReferenceManager.class);

    /**
     * The callflow whose modules we're managing.
     */
    private IApplicationFlow applicationFlow;
    private IResource flowResource;

    /** Input module parameters. This list is the master list of variables that the current module instance should have */
    final HashMap<String, IModuleParam> masterModuleInputParameters = new HashMap<String, IModuleParam>();
    /** Output module parameters. This list is the master list of variables that the current module instance should have */
    final HashMap<String, IModuleParam> masterModuleOutputParameters = new HashMap<String, IModuleParam>();

    /** Set of input parameters detected to be not needed to support the call flow. */
    final Set<String> removedInputParameters = new HashSet<String>();
    /** Set of output parameters detected to be not needed to support the call flow. */
    final Set<String> removedOutputParameters = new HashSet<String>();
    
    /**
     * Standard constructor
     * @param flow the callflow whose modules we are managing
     */
    ModuleReferenceManager(IApplicationFlow flow, IResource flowResource) {
        applicationFlow = flow;
        this.flowResource = flowResource;
    }

    /**
     * Analyzes all the module references to see if they all match up properly, and prompts the user
     * for resolutions of any detected conflicts.
     * @param varMap map containing all known variables in the project
     */
    public void updateModuleParameters(Map<String, IJaltatiaResource> varMap) {
        // The collections are cleared before each module, so they always describe only the module
        // currently being updated. The dialog and the update below read them.
        for(IAppFlowNode node : applicationFlow.getNodes()) {
            if (node instanceof Module) {
                masterModuleInputParameters.clear();
                masterModuleOutputParameters.clear();
                removedInputParameters.clear();
                removedOutputParameters.clear();

                updateParameters((Module)node, varMap);
            }
        }
    }

    /**
     * Retrieves a variable with the specified name from the given map.
     * @param varName the name of the variable to look for
     * @param varMap variable map to search
     * @return the variable information if found, else null
     */
    private IVariableInfo getVariable(String varName, Map<String, IJaltatiaResource> varMap) {
        // Values of the map are cast to IVariableInfo, so every entry must implement it. A missing
        // name gives null.
        return (IVariableInfo)varMap.get(varName);
    }

    /**
     * Updates the parameters for a module instance according to any changes that have occurred since this method was last called.
     * @param module The module that is the focus of the update.
     * @param varMap map containing all known variables in the project
     */
    private void updateParameters(final Module module, final Map<String, IJaltatiaResource> varMap) {
        // The descriptor for this module type is the authority on which parameters the instance
        // should have.
        final String moduleId = module.getProperty("ModuleTypeID");
        final String moduleName = module.getProperty("Name");
        final ApplicationFlow flow = (ApplicationFlow)module.getFlow();
        final IModuleManager moduleManager = CorePlugin.getDefault().getModuleManager();
        final IModuleDescriptor moduleDescriptor = moduleManager.getModuleDescriptor(moduleId);

        final HashMap<String, IModuleParam> newModuleInputParameters = new HashMap<String, IModuleParam>();
        final HashMap<String, IModuleParam> newModuleOutputParameters = new HashMap<String, IModuleParam>();
        final HashMap<String, IModuleParam> invalidModuleInputParameters = new HashMap<String, IModuleParam>();
        final HashMap<String, IModuleParam> invalidModuleOutputParameters = new HashMap<String, IModuleParam>();

        // Check for the case where the module can't be found.
        if (moduleDescriptor == null) {
            ICallflowValidator validator = new ModuleValidator(module, flowResource);
            validator.validate();
            return;
        }
        // Populate the input parameter master list based on the current state of the module's descriptor.
        for (IModuleParam moduleParameter : moduleDescriptor.getInputParameters()) {
            newModuleInputParameters.put(moduleParameter.getName(), moduleParameter);
        }

        // Populate the output parameter master list based on the current state of the module's descriptor.
        for (IModuleParam moduleParameter : moduleDescriptor.getOutputParameters()) {
            newModuleOutputParameters.put(moduleParameter.getName(), moduleParameter);
        }

        // Compare the master lists to the current list of parameters for the module instance.
        masterModuleInputParameters.putAll(newModuleInputParameters);
        masterModuleOutputParameters.putAll(newModuleOutputParameters);

        final Set<String> existingInputParamNames = new HashSet<String>();
        final Set<String> existingOutputParamNames = new HashSet<String>();

        // Remove all parameters that exist in the module and exist on the master list from that list.
        // If exist in the module and not in the master list, then put the name in the removed list
        module.getNodeDetails().visitChildren( new IFlowItem.IFlowItemVisitor() {
            public void visit(IFlowItem flowItem) {
                if(flowItem instanceof ModuleParameter) {
                    // Any IsInput value other than "true" is treated as an output parameter.
                    boolean isInput = flowItem.getProperty("IsInput").equals("true");
                    String flowItemName = flowItem.getProperty("Name");
                    (isInput ? existingInputParamNames : existingOutputParamNames).add(flowItemName);
                    IModuleParam didExist = (isInput ? newModuleInputParameters : newModuleOutputParameters).remove(flowItem.getProperty("Name"));
                    if(didExist == null) {
                        (isInput ? removedInputParameters : removedOutputParameters).add(flowItemName);
                    } else {
                        // The module does have the parameter, but the variables referenced
                        // on the module may be gone
                        String varName = flowItem.getProperty("InputVariableId");
                        String fieldName = flowItem.getProperty("InputVariableFieldId");
                        IVariableInfo variable = getVariable(varName, varMap);
                        // An empty InputVariableId means the parameter is unmapped, and it is
                        // neither checked nor marked invalid.
                        if (varName.length() != 0) {
                            if (variable == null) {
                                // The referenced variable no longer exists
                                (isInput ? invalidModuleInputParameters : invalidModuleOutputParameters).put(flowItemName, didExist);
                            } else if (didExist.isSimple()) {
                                // If the parameter is simple yet a complex variable is mapped, or a field of a complex variable is mapped, and the field is not mapped,
                                // then we have a problem
                                if (!variable.isSimple() && fieldName.length() == 0) {
                                    // Fix found and noted
                                    (isInput ? invalidModuleInputParameters : invalidModuleOutputParameters).put(flowItemName, didExist);
                                }
                            } else {    // Complex parameter
                                // Does the complex variable still have the corresponding field?
                                IComplexVariableInfo complex = (variable instanceof IComplexVariableInfo) ? (IComplexVariableInfo)variable : null;
                                if (complex == null || !VariableUtil.fieldsMatch(complex.getFieldNames(), didExist.getFieldList())) {
                                    // Fix found and noted
                                    (isInput ? invalidModuleInputParameters : invalidModuleOutputParameters).put(flowItemName, didExist);
                                }
                            }
                        }
                    }
                }
            }
        });

        // If the data set has changed in some important way, then inform the user of the
        // issue, and get a path for repairing the module instance
        boolean newSignature = false;
        // A count mismatch catches changes that the other checks miss. For example, an instance
        // with 4 parameters against a descriptor with 3.
        if (existingInputParamNames.size() != masterModuleInputParameters.size() ||
                existingOutputParamNames.size() != masterModuleOutputParameters.size()) {
            newSignature = true;
        }
        if (!newModuleInputParameters.isEmpty() || !newModuleOutputParameters.isEmpty()) {
            newSignature = true;
        }
        if (!invalidModuleInputParameters.isEmpty() || !invalidModuleOutputParameters.isEmpty()) {
            newSignature = true;
        }
        if (newSignature) {
            // syncExec shows the dialog on the UI thread and blocks this caller until it closes.
            // If the user cancels, the module instance is left unchanged.
            com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().syncExec(new Runnable() {
                public void run() {
                    // Handle addition and removal of input parameters.
                    MapModuleParametersDialog dialog = new MapModuleParametersDialog(
                        com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(),
                        moduleId, flow.getProject().getName(), moduleName,
                        removedInputParameters, newModuleInputParameters.keySet(),
                        removedOutputParameters, newModuleOutputParameters.keySet()
                        );
                    int result = dialog.open();
                    if (result == Window.OK) {
                        HashMap<String, String> mapping = dialog.getMapping();
                        performModuleParameterUpdate(mapping, dialog.getOutputMapping(), module, moduleDescriptor, invalidModuleInputParameters, invalidModuleOutputParameters);
                    }
                }
            });
        }
    }

    /**
     * Updates all module instances in the call flow to reflect required changes to the module ICE fields and their implicit
     * output variables.
     * @param mapping the proposed mapping between old input fields and their new name
     * @param outputMapping the proposed mapping between old output fields and their new name
     * @param module the module instance being updated
     * @param moduleDescriptor the module descriptor for the module which is being updated
     * @param invalidIn list of required input fields that are not valid
     * @param invalidOut list of required output fields that are not valid
     */
    private void performModuleParameterUpdate(HashMap<String, String> mapping, HashMap<String, String> outputMapping, Module module, IModuleDescriptor moduleDescriptor, HashMap<String, IModuleParam> invalidIn, HashMap<String, IModuleParam> invalidOut) {
        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
        IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
        final String moduleName = module.getProperty("Name");
        final IProject project = ((ApplicationFlow)module.getFlow()).getProject();

        // If a rename is needed, then what is the mapping?
        module.getNodeDetails().visitChildren( new IFlowItem.IFlowItemVisitor() {
            public void visit(IFlowItem flowItem) {
                if(flowItem instanceof ModuleParameter) {
                    String name = flowItem.getProperty("Name");
                    // A null mapping, which the dialog may return, is treated as "no rename" for
                    // every parameter.
                    String mappedParameterName = (mapping != null) ? (flowItem.getProperty("IsInput").equals("true") ? mapping : outputMapping).get(name) : null;
                    boolean isInput = flowItem.getProperty("IsInput").equals("true");
                    (isInput ? masterModuleInputParameters : masterModuleOutputParameters).remove(mappedParameterName);
                    // After this visitor, the master lists hold only descriptor parameters that no
                    // instance item claimed. Exactly those are added below.
                    IModuleParam p = (isInput ? masterModuleInputParameters : masterModuleOutputParameters).remove(name);
                    // A parameter with no mapping and no longer in the descriptor is dropped from
                    // the module.
                    if ((mappedParameterName == null || mappedParameterName.length() == 0) && p == null) {
                        // Remove the item from the module
                        // Also, remove the variable field
                        module.getNodeDetails().removeChild(flowItem);
                        if (!isInput) {
                            // Delete the variable field of the module implicit variable
                            try {
                                varProvider.deleteVariable(
                                        project, 
                                        moduleName + ":" + name, 
                                        "com.jaltatia.sce.callflow", 
                                        null);
                            } catch (VariablesException ve) {
                                LOGGER.warn("Error deleting module implicit variable", ve);
                            }
                        }
                    } else if(mappedParameterName != null && mappedParameterName.compareTo(name) != 0) {
                        // Rename the item to match the new parameter
                        flowItem.setProperty("Name", mappedParameterName);
                        if (!isInput) {
                            // Rename the variable field of the module implicit variable
                            try {
                                varProvider.renameVariable(
                                        project,
                                        moduleName + ":" + name, 
                                        moduleName + ":" + mappedParameterName, 
                                        "com.jaltatia.sce.callflow", 
                                        null);
                            } catch (VariablesException ve) {
                                LOGGER.warn("Error renaming module implicit variable", ve);
                            }
                        }
                    } else if (p != null && (isInput ? invalidIn.containsValue(p) : invalidOut.containsValue(p))) {
                        // Clear the input variable reference, if it existed
                        flowItem.setProperty("InputVariableId", "");
                        flowItem.setProperty("InputVariableFieldId", "");
                    }
                }
            }
        });

        // Add new parameters
        for (int i = 0; i < 2; i++) {
            HashMap<String, IModuleParam> paramList = (i == 0) ? masterModuleInputParameters : masterModuleOutputParameters;
            boolean isInput = (i == 0);
        
            for (String paramMapKey : paramList.keySet()) {
                IModuleParam moduleParam = paramList.get(paramMapKey);
                ModuleParameter param = new ModuleParameter();
                param.setProperty("ModuleTypeID", moduleDescriptor.getModuleId());
                param.setProperty("Name", moduleParam.getName());
                param.setProperty("IsInput", String.valueOf(isInput));

                // Add the variable field for other fields
                module.getNodeDetails().addChild(param);

                if (!isInput) {
                    try {
                        // Add the variable field to the module implicit variable, if it is known
                        Module.CallType type = module.getCallType();
                        // Local modules get no implicit variable field for outputs. Other call
                        // types do.
                        if (type != Module.CallType.Local) {
                            varProvider.addVariableField(
                                    project, 
                                    module.getProperty("Name"), 
                                    moduleParam.getName(), 
                                    "com.jaltatia.sce.callflow", 
                                    "com.jaltatia.sce.callflow.ui.moduleOutput", 
                                    null, 
                                    CallflowPlugin.LOCKED_SETTABLE_VARIABLE, 
                                    null, 
                                    null);
                        }
                    } catch (VariablesException ve) {
                        LOGGER.warn("Error adding variable field on module implicit variable", ve);
                    }
                }
            }
        }
    }
}
