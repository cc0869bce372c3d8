package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.Module;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleInParameter;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleOutParameter;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleParameter;
import com.jaltatia.sce.callflow.internal.flowitem.Submit;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.codegen.CodeGen;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleParam;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Module code generator.  Generates methods that return input and output
 * parameters for Modules, and generates the default implementations of
 * Module engine methods.
 */
class ModuleCodeGenerator extends FlowNodeGenerator {
    /**
     * The regular (remote) parent class name that is extended by generated
     * remote Module classes.
     */
    private static String PARENT_CLASS_NAME = "com.jaltatia.sce.runtime.Invoke";
    
    /**
     * The local parent class name that is extended by generated
     * local Module classes.
     */
    private static String PARENT_CLASS_NAME_LOCAL = "com.jaltatia.sce.runtime.InvokeLocal";
    
    /**
     * The <code>IModuleDescriptor</code> object for the implementation of this 
     * flow node.  This object is used to generate the code for input & output parameters
     * If the module descriptor is not accessible this will return null.
     */
    private IModuleDescriptor moduleDescriptor = null;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected StringBuilder generateNewClassDecl() throws CodeGenException {
        StringBuilder sb = new StringBuilder();
        
        // javadoc
        sb.append("/**");
        sb.append("\n * Class that represents a call to a reusable application.");
        sb.append("\n * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n */");
        sb.append("\npublic class ");
        sb.append(getFlowNodeName());
        sb.append(" extends ").append(getParentClassName()).append(" {");
        return(sb);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getParentClassName() {
    	Module module = (Module)getFlowNode();
    	// The call type picks the runtime base class: Local extends InvokeLocal, and every other
    	// call type extends Invoke.
    	if ( module.getCallType() == Module.CallType.Local)
    		return(PARENT_CLASS_NAME_LOCAL);
    	else
    		return(PARENT_CLASS_NAME);
    }
    
    /**
     * Accessor method for the module description information for this flow node.
     * 
     * @return the {@link IModuleDescriptor} object
     */
    private IModuleDescriptor getModuleDescriptor() {
    	
    	// The descriptor is looked up once and cached. A null result is not cached, so each later
    	// call repeats the lookup until it succeeds.
    	if (moduleDescriptor == null) {
    		
            IModuleManager mgr = CorePlugin.getDefault().getModuleManager();
            Module module = (Module)getFlowNode();
            
            moduleDescriptor = mgr.getModuleDescriptor( module.getModuleID() );
    	}
    	
    	return moduleDescriptor;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void generateUpdatedFile(IProgressMonitor monitor) throws CodeGenException {
        int numTasks = 8;
        monitor.beginTask("Updating " + getFlowNodeName() + " contents", numTasks);
        
        // Each generated method replaces its existing block by name, so it must keep the same
        // modifier, return type and name the generated code declares.
        replaceConstructor();
        monitor.worked(1);
        
        // generate the block for getInputParams()
        replaceMethod("public", "java.util.Collection", "getInputParams", generateGetInputParams());
        monitor.worked(1);
        
        // generate the block for getOutputParams()
        replaceMethod("public", "java.util.Collection", "getOutputParams", generateGetModuleOutputParams());
        monitor.worked(1);
        
        // generate the block for getNext()
        replaceMethod("public", "String", "getNext", generateGetNextFormName());
        monitor.worked(1);
        
        // generate the block for getWebAppEntryPoint
        replaceMethod("public", "String", "getWebAppEntryPoint", generateGetWebAppEntryPoint());
        monitor.worked(1);
        
        // generate the block for getOSDMModuleID
        replaceMethod("public", "String", "getOSDMModuleID", generateOSDMModuleID());
        monitor.worked(1);
        
        // generate the block for getEvents
        replaceMethod("public", "java.util.Collection", "getEvents", generateGetEvents());
        monitor.worked(1);
        
        // generate the block for isPreferedPath
        replaceMethod("public", "String", "isPreferedPath", generateIsPreferredPath());
        monitor.worked(1);
        
        // generate the block for submitMethod
        replaceMethod("public", "String", "getSubmitMethod", generateGetSubmitMethod());
        monitor.worked(1);
        
        // generate the block for passParamsAsNameList
        replaceMethod("public", "boolean", "passParamsAsNameList", generatePassParamsAsNameList());
        monitor.worked(1);
        
        // generate the block for outputMultipart
        replaceMethod("public", "boolean", "outputMultipart", generateOutputMultipart());
        monitor.worked(1);
        
    }

    /**
     * Generates the method, <code>getInputParams()</code>, which returns a collection of
     * {@link com.jaltatia.sce.runtime.Parameter}s that have information about the
     * parameters to pass to the reusable module. If it has no inputs, then an empty list
     * is returned.
     * 
     * @return The generated code.
     * @throws CodeGenException If code cannot be generated for the entry point.
     */
    private StringBuilder generateGetInputParams() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        // method javadoc
        sb.append("/**");
        sb.append("\n\t * Returns a collection of Parameters that has information about the");
        sb.append("\n\t * parameters to pass to the reusable module.  If it has");
        sb.append("\n\t * no inputs, then an empty list is returned");
        sb.append("\n\t * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t */");
        sb.append("\n\tpublic java.util.Collection getInputParams(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        sb.append("\n\t\tjava.util.List list = null;");
        sb.append("\n\t\tcom.jaltatia.sce.runtime.Parameter param = null;");
        
        IModuleDescriptor descriptor = getModuleDescriptor();
        
        if ( descriptor != null ) {
            
            // Both legacy ModuleParameter items and ModuleInParameter items are collected. Only
            // ModuleParameter items carry the IsInput flag, so only those are filtered out below.
            List params = getChildrenOfType(getFlowNode().getNodeDetails(), new Class[] { ModuleParameter.class, ModuleInParameter.class});
            // remove the ModuleParameters that we don't want (output parameters)
            for (Iterator it = params.iterator(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof ModuleParameter) {
                    ModuleParameter p = (ModuleParameter) o;
                    // Boolean.valueOf treats anything other than "true", in any case, as false. A
                    // ModuleParameter without IsInput is therefore dropped from the input list.
                    if (!Boolean.valueOf(p.getProperty("IsInput"))) {
                        it.remove();
                    }
                }
            }
            
            if (params.size() > 0) {
                // The list is created with its final size, which is known because filtering is
                // already done.
                sb.append("\n\t\tlist = new java.util.ArrayList(");
                sb.append(params.size());
                sb.append(");");
                for (Iterator it = params.iterator(); it.hasNext();) {
                    IFlowItem param = (IFlowItem)it.next();
                    String name = param.getProperty("Name");
                    String value = null;
                    String mode = null;
                    // 0 = variable, 1 = constant, 2 = module default value
                    int modeInt = -1;
                    String varName = null;
                    String fieldName = null;
                    if (param instanceof ModuleParameter) {
                        varName = param.getProperty("InputVariableId");
                        fieldName = param.getProperty("InputVariableFieldId");
                        // A variable binding wins over a constant, and a constant wins over the
                        // module default. This property must not be null, or length() throws.
                        if (varName.length() != 0) {
                            modeInt = 0;
                            value = getVariableName(varName, fieldName);
                        } else {
                            if (param.getProperty("InputConstant").length() != 0) {
                                // Escaping keeps quotes and backslashes in the constant from
                                // ending the generated Java string literal.
                                value = CodeGen.escapeJavaStringContents(param.getProperty("InputConstant")).toString();
                                modeInt = 1;
                            } else {
                                // Mode 2 falls back to the default declared by the descriptor. If
                                // the descriptor has no parameter of that name, value stays null
                                // and the generated code passes the text "null" as a constant.
                                IModuleParam moduleParam = descriptor.getInputParameter( param.getProperty("Name") );
                                if (moduleParam != null)
                                    value = moduleParam.getDefaultValue();
                                modeInt = 2;
                            }
                        }
                    } else {
                        varName = param.getProperty("InputVariableId");
                        fieldName = param.getProperty("InputVariableFieldId");
                        if (varName.length() != 0) {
                            modeInt = 0;
                            value = getVariableName(varName, fieldName);
                        } else {
                            value = CodeGen.escapeJavaStringContents(param.getProperty("InputConstant")).toString();
                            modeInt = 1;
                        }
                    }
                    // The runtime Parameter has only VARIABLE and CONSTANT modes, so a module
                    // default value (mode 2) is emitted as a constant.
                    if (modeInt == 0)
                        mode = "VARIABLE";
                    else
                        mode = "CONSTANT";
                    sb.append("\n\n\t\tparam = new com.jaltatia.sce.runtime.Parameter(\"");
                    sb.append(name);
                    sb.append("\", \"");
                    sb.append(value);
                    sb.append("\", com.jaltatia.sce.runtime.Parameter.");
                    sb.append(mode);
                    sb.append(");");
                    sb.append("\n\t\tlist.add(param);");
                } 
            } else {
                sb.append("\n\t\tlist = new java.util.ArrayList();");
            }
            sb.append("\n\n\t\treturn(list);");
        } else {
            
            // When no descriptor is found at generation time, the generated method throws at
            // runtime instead of failing code generation. The project still compiles.
            sb.append("\n\n\t\tthrow new com.jaltatia.sce.runtimecommon.SCERuntimeException(\"");
            sb.append("Module \\\"");
            sb.append(getFlowNode().getProperty("ModuleTypeID"));
            sb.append("\\\" was not accessable in the development environment at code generation time. ");
            sb.append("Unable to determine the input parameters for the dialog.");
            sb.append("\");");
        }
        
        // method end
        sb.append("\n\t}");
        
        return(sb);
    }
    
    /**
     * Generates the method, <code>getOutputParams()</code>, which returns a collection of
     * String for the output parameters of the reusable modules. If it has no outputs, then an 
     * empty list is returned.
     * 
     * @return The generated code.
     * @throws CodeGenException If code cannot be generated for the entry point.
     */
    private StringBuilder generateGetModuleOutputParams() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        // method javadoc
        sb.append("/**");
        sb.append("\n\t * Returns a collection of strings that are the names of the output parameters");
        sb.append("\n\t * of the reusable application being invoked.  If it has no outputs, then an");
        sb.append("\n\t * empty list is returned");
        sb.append("\n\t * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t */");
        sb.append("\n\tpublic java.util.Collection getOutputParams(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        sb.append("\n\t\tjava.util.List list = null;");

        IModuleDescriptor desc = getModuleDescriptor();
        
        if ( desc != null ) {
            
            List params = getChildrenOfType(getFlowNode().getNodeDetails(), new Class[] { ModuleParameter.class, ModuleOutParameter.class });
            // remove the ModuleParameters that we don't want (input parameters)
            for (Iterator it = params.iterator(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof ModuleParameter) {
                    ModuleParameter p = (ModuleParameter) o;
                    // This is the inverse of the input filter: only ModuleParameters marked
                    // IsInput=true are removed. A missing flag counts as output.
                    if (Boolean.valueOf(p.getProperty("IsInput"))) {
                        it.remove();
                    }
                }
            }
            if (params.size() > 0) {
                sb.append("\n\t\tlist = new java.util.ArrayList(");
                sb.append(params.size());
                sb.append(");");
                sb.append('\n');
                for (Iterator it = params.iterator(); it.hasNext();) {
                    Object param = it.next();
                    String name;
                    if (param instanceof IModuleParam) {
                        name = ((IModuleParam) param).getName();
                    } else if (param instanceof ModuleParameter) {
                        name = ((ModuleParameter)param).getProperty("Name");
                        String varName = ((ModuleParameter)param).getProperty("InputVariableId");
                        String fieldName = ((ModuleParameter)param).getProperty("InputVariableFieldId");
                        // For a ModuleParameter bound to a variable, the variable name is emitted
                        // instead of the parameter name.
                        if (varName.length() != 0) {
                            name = getVariableName(varName, fieldName);
                        }
                    } else {
                        name = ((ModuleOutParameter) param).getProperty("Name");
                    }
                    sb.append("\n\t\tlist.add(\"");
                    sb.append(name);
                    sb.append("\");");
                }
            } else {
                sb.append("\n\t\tlist = new java.util.ArrayList();");
            }
            sb.append("\n\n\t\treturn(list);");
        } else {
            
            sb.append("\n\n\t\tthrow new com.jaltatia.sce.runtimecommon.SCERuntimeException(\"");
            sb.append("Module \\\"");
            sb.append(getFlowNode().getProperty("ModuleTypeID"));
            sb.append("\\\" was not accessable in the development environment at code generation time. ");
            sb.append("Unable to determine the output parameters for the dialog.");
            sb.append("\");");
    
        }
        // method end
        sb.append("\n\t}");
        
        return(sb);
    }
    
    /**
     * Generates the method that returns the name of the next form in the application.
     * 
     * @return The generated code for the method, <code>getNext()</code>.
     * @throws CodeGenException If the method cannot be generated for whatever reason.
     */
    private StringBuilder generateGetNextFormName() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t * Returns the name of the next form in the application");
        sb.append("\n\t * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t */");
        sb.append("\n\tpublic String getNext() {");

        // check that we have set the next form to submit to
        List nextNode = getChildrenOfType(getFlowNode().getNodeDetails(), new Class[] { Submit.class });

        // there must be exactly one submit item
        if( nextNode.size() != 1)
            throw new CodeGenException(getFlowNode(), "Module does not contain a submit item");
        else {
            
            Submit submit = (Submit) nextNode.get(0);
            
            // check to see if the dialog has a url to go to
            if( submit.getReferenceObject() == null )
                    throw new CodeGenException(getFlowNode(), "Module does not have next form set");
            else
                sb.append("\n\t\treturn(\"").append(buildUrlMapping((IAppFlowNode)submit.getReferenceObject())).append("\");");
            
        }
            
        sb.append("\n\t}");

        return (sb);
    }
    
    /**
     * Generates the method that returns the entry point of the reusable application.
     * 
     * @return The generate code.
     * @throws CodeGenException Thrown when the code cannot be generated for any reason.
     */
    private StringBuilder generateGetWebAppEntryPoint() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t * Returns the entry point URL to the application being invoked.");
        sb.append("\n\t * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t */");
        sb.append("\n\tpublic String getWebAppEntryPoint(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        
        IModuleDescriptor descriptor = getModuleDescriptor();
        if (descriptor != null) {
            
            // A session parameter keyed by the module id, for example "module.X.entrypoint",
            // overrides the entry point recorded in the descriptor at generation time.
            sb.append("\n\t\tString entryPoint = mySession.getParameter(\"module.").append(descriptor.getModuleId()).append(".entrypoint\");");
            sb.append("\n\t\tif (entryPoint != null)");
            sb.append("\n\t\t\treturn checkEntryPoint(entryPoint, mySession);");
            sb.append("\n\t\treturn(checkEntryPoint(\"").append(descriptor.getModuleEntryPoint()).append("\", mySession));");
            
        } else {
            
            
            sb.append("\n\t\tthrow new com.jaltatia.sce.runtimecommon.SCERuntimeException(\"");
            sb.append("Module \\\"");
            sb.append(getFlowNode().getProperty("ModuleTypeID"));
            sb.append("\\\" was not accessable in the development environment at code generation time. ");
            sb.append("Unable to determine the entry point for the dialog.");
            sb.append("\");");
        }
        
        sb.append("\n\t}");
        return(sb);
    }
    
    /**
     * Generates the method that returns the OSDM Module ID for OSDM/SCE Modules.  If the
     * module is not an OSDM/SCE Module the generated code will be empty.
     * 
     * @return The generated code.
     * @throws CodeGenException Thrown when the code cannot be generated for any reason.
     */
    private StringBuilder generateOSDMModuleID() throws CodeGenException {
    	StringBuilder sb = new StringBuilder();
    
    	IModuleDescriptor descriptor = getModuleDescriptor();
    	// Without a descriptor the provider is treated as empty, so no method is generated instead
    	// of risking a NullPointerException below.
    	String provider = (descriptor != null) ? descriptor.getProviderName() : "";
    	
    	// The method is generated only for these two provider names, compared without case. For
    	// all other providers an empty block is returned.
    	if(provider.equalsIgnoreCase("Nuance") || provider.equalsIgnoreCase("Nortel")) {
    		sb.append("/**");
    		sb.append("\n\t * Returns the module ID for this OSDM/SCE Module.");
    		sb.append("\n\t * ");
    		sb.append(getGeneratedTimestampString());
    		sb.append("\n\t */");
    		sb.append("\n\tpublic String getOSDMModuleID() {");
    		sb.append("\n\t\treturn(\"");
    		sb.append(descriptor.getModuleId());
    		sb.append("\");");
    		sb.append("\n\t}");
    	}

    	return(sb);
    }
    
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void generateConstructorBody(StringBuilder sb) throws CodeGenException {
    
    	Module module = (Module)getFlowNode();
    	
    	// Local modules skip the disconnect handler setting entirely; only remote calls may turn
    	// off the default handler.
    	if (module.getCallType() != Module.CallType.Local) {
   
	        // if the module has its own disconnect handler, then the default
	        // disconnect handler is not needed.
	        if (hasDisconnectHandler(getFlowNode(), true)) {
	            sb.append("\n\t\tsetNeedsDefaultDisconnectHandler(false);");
	        }
    	}
    }
    
    
    /**
     * Generates the method, <code>getSubmitMethod</code>, which returns
     * the submit method of the reusable modules.
     * 
     * @return The generated code.
     * @throws CodeGenException If code cannot be generated for the entry point.
     */
    private StringBuilder generateGetSubmitMethod() throws CodeGenException {
        StringBuilder sb = new StringBuilder();
        
        IModuleDescriptor descriptor = getModuleDescriptor();
        // These optional methods are simply left out when the descriptor is missing, and the
        // parent class implementation then applies.
        if ( descriptor == null )
        	return(sb);

        // method javadoc
        sb.append("/**");
        sb.append("\n\t * Returns the submit method.");
        sb.append("\n\t * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t */");
        sb.append("\n\tpublic String getSubmitMethod() {");
        // method body
        sb.append("\n\t\treturn(\"");
        sb.append(descriptor.getSubmitMethod());
        sb.append("\");");
        // method end
        sb.append("\n\t}");
        
        return(sb);
    }
    
    /**
     * Generates the method, <code>passParamsAsNameList</code>, which returns
     * a boolean value indicating whether input parameters should be passed as namelist
     * 
     * @return The generated code.
     * @throws CodeGenException If code cannot be generated for the entry point.
     */
    private StringBuilder generatePassParamsAsNameList() throws CodeGenException {
    	
        StringBuilder sb = new StringBuilder();
        IModuleDescriptor descriptor = getModuleDescriptor();

        if ( descriptor == null )       	
        	return(sb);

        // method javadoc
        sb.append("/**");
        sb.append("\n\t * Returns the flag to indicate whether to use namelist.");
        sb.append("\n\t * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t */");
        sb.append("\n\tpublic boolean passParamsAsNameList() {");
        // method body
        sb.append("\n\t\treturn(");
        sb.append(descriptor.isParamAsNameList());
        sb.append(");");
        // method end
        sb.append("\n\t}");
        
        return(sb);
    }
    
    /**
     * Generates the method, <code>outputMultipart</code>, which returns
     * a boolean value indicating whether output data contains mixed type data
     * 
     * @return The generated code.
     * @throws CodeGenException If code cannot be generated for the entry point.
     */
    private StringBuilder generateOutputMultipart() throws CodeGenException {
    	
        StringBuilder sb = new StringBuilder();
        IModuleDescriptor descriptor = getModuleDescriptor();

        if ( descriptor == null )       	
        	return(sb);

        // method javadoc
        sb.append("/**");
        sb.append("\n\t * Returns the flag to indicate whether output data contains multipart.");
        sb.append("\n\t * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t */");
        sb.append("\n\tpublic boolean outputMultipart() {");
        // method body
        sb.append("\n\t\treturn(");
        sb.append(descriptor.outputMultipart());
        sb.append(");");
        // method end
        sb.append("\n\t}");
        
        return(sb);
    }
}
