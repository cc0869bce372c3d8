/*
 * Builds the Java source text of a reserved Start class that extends the runtime Entry class.
 * generateNewClassDecl supplies the header for a new file, and generateUpdatedFile swaps each
 * generated method in the existing source for freshly built text. Every generate method appends a
 * javadoc block and a method body to a StringBuilder, drawing on the AppRoot flow node stored
 * through setAppRootFlowNode, the project's variable resources and the project's pluggable
 * connectors. The AppRoot node must be set before generation, since several generators dereference
 * it with no null check.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.CaptureExpression;
import com.jaltatia.sce.callflow.internal.flowitem.InputParameter;
import com.jaltatia.sce.core.codegen.CodeGen;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Code generator for the application entry class; the AppRoot node it works from is held in a
 * field rather than looked up.
 */
class StartFormCodeGenerator extends FlowNodeGenerator {

    /**
     * AppRoot node given through setAppRootFlowNode; it stays null until then and is read back
     * through getAppRootFlowNode by every generator that needs AppRoot data.
     */
    private IAppFlowNode  cachedAppRootFlowNode = null;

    @Override
    protected StringBuilder generateNewClassDecl() {
        // The capacity is only an initial size; the builder grows as the header text is appended.
        StringBuilder sb = new StringBuilder( 255 );

        sb.append( "/**" );
        sb.append( "\n * This is a special reserved class that is repsonsible for loading application " );
        sb.append( "\n * variables as well as the forward to the actual first form of the application.<br>" );
        sb.append( "\n * This class should not be manually edited as changes may be overridden by the " );
        sb.append( "\n * code generator.<br>" );
        // The inherited timestamp string ends the class javadoc, as it ends each generated
        // method's javadoc.
        sb.append( "\n * " ).append( this.getGeneratedTimestampString() );
        sb.append( "\n */" );
        // The returned text stops at the opening brace of the class body; no closing brace is
        // appended here.
        sb.append( "\npublic class Start extends com.jaltatia.sce.runtime.Entry {" );

        return sb;
    }

    @Override
    protected void generateUpdatedFile( IProgressMonitor monitor ) 
    throws CodeGenException {
        // Each step below advances the monitor by one unit after its method has been replaced.
        monitor.beginTask( "Updating \"Start\" contents", 6 );

        // Each call passes the modifier, return type and name of a generated method together with
        // the text built for it; a CodeGenException from any generator stops the remaining
        // replacements.
        this.replaceMethod( "public", "com.jaltatia.sce.runtime.Submit", "getSubmit", this.generateGetSubmit() );
        monitor.worked(1);
        this.replaceMethod( "public", "void", "initializeVariables", this.generateInitializeVariables() );
        monitor.worked(1);
        this.replaceMethod( "public", "String", "getEntryName", this.generateGetEntryName() );
        monitor.worked(1);
        this.replaceMethod( "public", "java.util.Collection", "getPluggableLifeCycle", this.generateGetPluggableLifeCycle() );
        monitor.worked(1);
        this.replaceMethod( "public", "java.util.Collection", "getPluggableVXMLContrib", this.generateGetPluggableVXMLContrib() );
        monitor.worked(1);
        this.replaceMethod( "public", "String", "getRootDoc", this.generateGetRootDoc() );
        monitor.worked(1);
        this.replaceMethod( "public", "boolean", "hasWebPage", this.generateHasWebPage() );
        monitor.worked(1);
        this.replaceMethod( "public", "java.util.Collection", "getInputParams", this.generateGetInputParams() );
        monitor.worked(1);
		this.replaceMethod( "public", "java.util.Collection", "getCaptureExpressions", this.generateGetCaptureExpressions() );
		monitor.worked(1);
    }

	/**
	 * Emits getCaptureExpressions from the CaptureExpression children of AppRoot's node details.
	 * It writes one list.add statement per child, in the order getChildrenOfType returns them; for
	 * example, two children give "new java.util.ArrayList(2);" followed by two list.add lines.
	 */
	private StringBuilder generateGetCaptureExpressions() throws CodeGenException {
		StringBuilder sb = new StringBuilder();
		
		sb.append("/**");
		sb.append("\n\t * Builds the list of capture expression that are defined for this application ");
		sb.append("\n\t * entry.  This list is built automatically by adding Capture Expression");
		sb.append("\n\t * items to AppRoot in the call flow editor.<BR>");
		sb.append("\n\t *");
		sb.append("\n\t * This method is generated automatically and changes to it may");
		sb.append("\n\t * be overwritten next time code is generated.");
		sb.append("\n\t *");
		sb.append("\n\t * @return a Collection of <code>CaptureExpression</code> objects that");
		sb.append("\n\t * specify the ECMA script expression and the Orchestration Designer ");
		sb.append("\n\t * session variable that will store the captured result.");
		sb.append("\n\t * If the AppRoot node does not have any capture expression items, then ");
		sb.append("\n\t * this returns an empty list");
		sb.append("\n\t * ");
		sb.append( getGeneratedTimestampString() );
		sb.append("\n\t */");
		sb.append("\n\tpublic java.util.Collection getCaptureExpressions(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
		// The generated local starts as null but is assigned on both branches below, so the
		// generated method never returns null.
		sb.append("\n\t\tjava.util.List list = null;");
		List<IFlowItem> capture = this.getChildrenOfType( this.getAppRootFlowNode().getNodeDetails(),
				new Class[] { CaptureExpression.class } );
		// The item count is emitted only as the initial capacity of the generated list; an empty
		// result uses the default constructor.
		if (!capture.isEmpty()) {
			sb.append("\n\t\tlist = new java.util.ArrayList(");
			sb.append(capture.size());
			sb.append(");");

		} else {
			sb.append("\n\t\tlist = new java.util.ArrayList();");
		}

		for (IFlowItem item : capture) {
			sb.append("\n\t\tlist.add(");
			// The inherited helper appends the constructor expression for this item straight into
			// sb, between the "list.add(" and ");" written around it.
			generateNewCaptureExpression((CaptureExpression)item, sb);
			sb.append(");");
		}
		
		sb.append( "\n\n\t\treturn list;" );
		sb.append( "\n\t}" );
		return sb;
	}

	/**
	 * Emits getInputParams as a list of parameter names, one string literal per InputParameter
	 * child of AppRoot. A child's Name property is used when set; otherwise the name is derived
	 * from its bound variable and field.
	 */
	private StringBuilder generateGetInputParams() 
    throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append( "/**" );
        sb.append( "\n\t * Builds the list of input parameters that are defined for this application " );
        sb.append( "\n\t * entry.  This list is built automatically by adding Input Parameter" );
        sb.append( "\n\t * nodes to AppRoot in the call flow editor.<BR>" );
        sb.append( "\n\t *" );
        sb.append( "\n\t * This method is generated automatically and changes to it may" );
        sb.append( "\n\t * be overwritten next time code is generated." );
        sb.append( "\n\t *" );
        sb.append( "\n\t * @return a Collection of <code>java.lang.String</code> objects that" );
        sb.append( "\n\t * are the names of parameters the application is expecting." );
        sb.append( "\n\t * If the AppRoot node does not have any input parameters, then " );
        sb.append( "\n\t * this returns an empty list" );
        sb.append( "\n\t * " );
        sb.append( getGeneratedTimestampString() );
        sb.append( "\n\t */" );
        sb.append( "\n\tpublic java.util.Collection getInputParams(com.jaltatia.sce.runtimecommon.SCESession mySession) {" );
        sb.append( "\n\t\tjava.util.List list = null;" );

        // Raw list; each element is cast to InputParameter in the loop below.
        List params = this.getChildrenOfType( this.getAppRootFlowNode().getNodeDetails(), new Class[] { InputParameter.class } );
        if ( !params.isEmpty() ) {
            sb.append("\n\t\tlist = new java.util.ArrayList(");
            sb.append( params.size() );
            sb.append( ");");

        } else {
            sb.append( "\n\t\tlist = new java.util.ArrayList();" );
        }

        
        for ( Iterator it = params.iterator(); it.hasNext(); ) {
            InputParameter item = (InputParameter)it.next();

            String name = item.getProperty( "Name" );
            // An empty Name falls back to the bound variable. For example, Name "" with
            // InputVariableID "caller" and InputVariableFieldID "" resolves through
            // getVariableName("caller", "").
            if ( name.length() == 0 ) {
                String varName = item.getProperty( "InputVariableID" );
                if ( varName.length() == 0 ) {
                    // A parameter with neither a name nor a variable aborts generation and reports
                    // the offending item.
                    throw new CodeGenException(item, "Input parameter name or variable must be set");
                }

                String fieldName = item.getProperty( "InputVariableFieldID" );
                name = this.getVariableName( varName, fieldName );
            }

            sb.append("\n\t\tlist.add(\"");
            sb.append( name );
            sb.append( "\");");
        }
        sb.append( "\n\n\t\treturn list;" );
        sb.append( "\n\t}" );

        return sb;
    }

    /**
     * Emits getRootDoc, which returns the URL mapping that the inherited buildUrlMapping computes
     * for the AppRoot node, embedded as a string literal.
     */
    private StringBuilder generateGetRootDoc() {
        StringBuilder sb = new StringBuilder( 255 );
        
        sb.append( "/**" );
        sb.append( "\n\t * This method returns the root document for the application." );
        sb.append( "\n\t * This method is generated automatically and should not be modified" );
        sb.append( "\n\t * because changes may be overwritten by future code generation." );
        sb.append( "\n\t * " ).append( this.getGeneratedTimestampString() );
        sb.append( "\n\t */" );
        sb.append( "\n\tpublic String getRootDoc() {" );
        sb.append( "\n\t\treturn(\"" );
        sb.append( this.buildUrlMapping( this.getAppRootFlowNode() ) );
        sb.append( "\");" );
        sb.append( "\n\t}" );

        return sb;
    }

    /**
     * Emits hasWebPage as a constant, decided at generation time from AppRoot's showwebcontent
     * property.
     */
    private StringBuilder generateHasWebPage() {
        StringBuilder sb = new StringBuilder( 255 );
        
        sb.append( "/**" );
        sb.append( "\n\t * This method returns a boolean to indicate if the approot node has a web page to show." );
        sb.append( "\n\t * This method is generated automatically and should not be modified" );
        sb.append( "\n\t * because changes may be overwritten by future code generation." );
        sb.append( "\n\t * " ).append( this.getGeneratedTimestampString() );
        sb.append( "\n\t */" );
        sb.append( "\n\tpublic boolean hasWebPage(com.jaltatia.sce.runtimecommon.SCESession mySession) {" );
        sb.append("\n\t\treturn ");
    	String value = this.getAppRootFlowNode().getProperty( "showwebcontent" );
    	// Only the exact string "Yes" produces true; any other value, including "yes", produces
    	// false.
    	sb.append(value.equals("Yes")?"true":"false" );
    	sb.append(";" );
        sb.append( "\n\t}" );

        return sb;
    }


    /**
     * Emits getEntryName, which returns the workspace project's name as a string literal.
     */
    private StringBuilder generateGetEntryName() {
        StringBuilder sb = new StringBuilder( 128 );

        sb.append( "/**" );
        sb.append( "\n\t * This method returns the name of the application." );
        sb.append( "\n\t * " ).append( this.getGeneratedTimestampString() );
        sb.append( "\n\t */" );
        sb.append( "\n\tpublic String getEntryName() {" );
        sb.append( "\n\t\treturn(\"" );
        sb.append( this.getProject().getName() );
        sb.append( "\");" );
        sb.append( "\n\t}" );

        return sb;
    }

    /**
     * Emits getPluggableLifeCycle, which lists the runtime life cycle class names of the project's
     * enabled pluggable connectors. The order follows HashMap key iteration, which is not defined.
     */
    private StringBuilder generateGetPluggableLifeCycle() {
        StringBuilder sb = new StringBuilder( 128 );

        sb.append( "/**" );
        sb.append( "\n\t * This method returns a list of life cycle classes for Pluggable Connectors." );
        sb.append( "\n\t * " ).append( this.getGeneratedTimestampString() );
        sb.append( "\n\t */" );
        sb.append( "\n\tpublic java.util.Collection getPluggableLifeCycle() {" );
        sb.append( "\n\t\tjava.util.ArrayList result = new java.util.ArrayList();" );

        HashMap<String,PluggableConnector> exts = PluggableConnector.getPluggableExtensionsForProject( this.getProject() );
        Set<String> keys = exts.keySet();
        Iterator<String> iter = keys.iterator();
        for ( ;iter.hasNext(); ) {
            String key = iter.next();
            PluggableConnector connector = exts.get( key );

            // Connectors in any state other than ENABLED contribute nothing.
            if ( connector.getState() == PluggableConnector.PluginState.ENABLED ) {
                String lifeCycle = connector.getRuntimeLifeCycle();
                // Both a null and an empty life cycle name are skipped, so an enabled connector
                // without one adds no line.
                if ( lifeCycle != null && connector.getRuntimeLifeCycle().length() > 0 ) {
                    sb.append( "\n\t\tresult.add(\"" ).append( connector.getRuntimeLifeCycle() ).append( "\");" );
                }
            }
        }

        sb.append( "\n\t\treturn(result);" );
        sb.append( "\n\t}" );

        return sb;
    }

    /**
     * Emits getPluggableVXMLContrib with the same filtering as getPluggableLifeCycle, but it lists
     * the runtime VXML contributor class names.
     */
    private StringBuilder generateGetPluggableVXMLContrib() {
        StringBuilder sb = new StringBuilder( 128 );

        sb.append( "/**" );
        sb.append( "\n\t * This method returns a list of VXML contributor classes for Pluggable Connectors." );
        sb.append( "\n\t * " ).append( this.getGeneratedTimestampString() );
        sb.append( "\n\t */" );
        sb.append( "\n\tpublic java.util.Collection getPluggableVXMLContrib() {" );
        sb.append( "\n\t\tjava.util.ArrayList result = new java.util.ArrayList();" );

        HashMap<String,PluggableConnector> exts = PluggableConnector.getPluggableExtensionsForProject( this.getProject() );
        Set<String> keys = exts.keySet();
        Iterator<String> iter = keys.iterator();
        for ( ;iter.hasNext(); ) {
            String key = iter.next();
            PluggableConnector connector = exts.get( key );

            if ( connector.getState() == PluggableConnector.PluginState.ENABLED )  {
                String vxmlContrib = connector.getRuntimeVXMLContrib();
                // Null or empty contributor names are skipped, as in the life cycle list.
                if ( vxmlContrib != null && connector.getRuntimeVXMLContrib().length() > 0 ) {
                    sb.append( "\n\t\tresult.add(\"" ).append( connector.getRuntimeVXMLContrib() ).append( "\");" );
                }
            }
        }

        sb.append( "\n\t\treturn(result);" );
        sb.append( "\n\t}" );

        return sb;
    }



    /**
     * Emits initializeVariables, which creates every project variable in the provider's sorted
     * order. Complex variables get a field-constant array, optional per-field defaults and field
     * private flags. Simple variables get a default, which for input parameters comes from the
     * matching AppRoot InputParameter. Each created variable is then put into the session.
     */
    private StringBuilder generateInitializeVariables() 
    throws CodeGenException {
        // Variable definitions come from the resource provider registered under this id and are
        // cast to IVariableInfo below.
        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
        Collection<IJaltatiaResource> variables = provider.getSortedResources( this.getProject() );

        StringBuilder sb = new StringBuilder( 1024 );

        sb.append( "/**" );
        sb.append( "\n\t * This method initializes the SCE session with the variables that" );
        sb.append( "\n\t * are defined in the application.<BR>" );
        sb.append( "\n\t * " );
        sb.append( "\n\t * This method is generated automatically and should not be manually" );
        sb.append( "\n\t * edited because changes may be overwritten by future code " );
        sb.append( "\n\t * generation." );
        sb.append( "\n\t * " ).append( this.getGeneratedTimestampString() );
        sb.append( "\n\t */" );
        sb.append( "\n\tpublic void initializeVariables(com.jaltatia.sce.runtimecommon.SCESession session) {" );
        // These generated locals are reused for every variable that follows, rather than declared
        // once per variable.
        sb.append( "\n\t\tcom.jaltatia.sce.runtimecommon.IVariable variable = null;" );
        sb.append( "\n\t\tString[] variableFields = null;" );

        // AppRoot's children are fetched lazily, at most once, and only if an input-parameter
        // variable is met.
        List appRootChildNodes = null;
        
        for ( Iterator it = variables.iterator(); it.hasNext(); ) {
            IVariableInfo variable = (IVariableInfo)it.next();

            if ( !variable.isSimple() ) {
                // vb collects one quoted default per field, in field order, so its positions line
                // up with the variableFields array.
                StringBuilder vb = new StringBuilder();
                // Becomes true only when some field has a non-empty default. Otherwise the
                // defaults array argument is left out of the generated call entirely, so the call
                // has one fewer argument.
                boolean useDefaultValues = false;
                String[] fields = ((IComplexVariableInfo)variable).getFieldNames();

                String factoryID = null;
                int size = fields.length;
                for ( int i = 0; i < size; ++i ) {
                    // The first field opens the array initializer; every field except the last is
                    // followed by a comma and the last closes the array. For example, fields a, b,
                    // c give three constant lines, with commas after a and b.
                    if ( i == 0 ) {
                        sb.append( "\n\n\t\tvariableFields = new String[] {" );

                    } else {
                        vb.append(", ");
                    }

                    sb.append( "\n\t\t\t" );
                    sb.append( "IProjectVariables" ).append('.');
                    sb.append( ProjectVariablesCodeGenerator.formatFieldName( variable.getName(), fields[i] ) );
                    if ( i != (size-1) ) {
                        sb.append(',');
                    } else {
                        sb.append( " };" );
                    }

                    IVariableInfo fieldVar = ((IComplexVariableInfo)variable).getFieldAsVariable( fields[i] );
                    if ( fieldVar != null ) {
                        String value = fieldVar.getProperty( "defaultvalue" );
                        vb.append('"');
                        // An empty or missing default still adds an empty literal "" so that
                        // positions stay aligned; it does not set useDefaultValues.
                        if ( value == null || value.length() == 0 ) {
                        } else {
                            useDefaultValues = true;
                            vb.append( CodeGen.escapeJavaStringContents( value ) );
                        }
                        vb.append('"');

                        String f = fieldVar.getProperty( "factoryid" );
                        // When several fields declare a factoryid, the last non-empty one wins and
                        // is used for the whole complex variable.
                        if ( f != null && f.length() > 0 ) factoryID = f;
                    }
                }

                sb.append( "\n\t\tvariable = com.jaltatia.sce.runtime.ComplexVariable.createComplexVariable(" );
                sb.append( "IProjectVariables" ).append('.');
                sb.append( ProjectVariablesCodeGenerator.formatVariableName( variable.getName() ) );
                sb.append( ", variableFields, " );

                if ( useDefaultValues ) {
                    sb.append( "new String[] {" );
                    sb.append( vb );
                    sb.append( "}, " );
                }
                
                // With no factory id the generated call passes null in that argument position.
                if ( factoryID == null || factoryID.length() == 0 ) {
                    sb.append( "null, " );
                } else {
                    sb.append( "\"" ).append( factoryID ).append( "\", " );
                }

                sb.append( "session, " );
                sb.append( "false, ");
                // Opaque variables get false as the final argument and all others get true; the
                // same rule applies to simple variables below.
                if ( variable.getEditPolicyValue( "opaque" ) ) {
                    sb.append( "false " ); 
                } else {
                    sb.append( "true " );
                }
                sb.append( ");" );
                
                // Set Private Complex Variable Fields Attribute

                int size1 = fields.length;
                for ( int i = 0; i < size1; ++i ) {
                    IVariableInfo fieldVar = 
                        ((IComplexVariableInfo)variable).getFieldAsVariable( fields[i] );
                    
                    // A field is marked private only when its "private" property is exactly
                    // "true".
                    if (fieldVar!=null && fieldVar.getProperty("private").equals("true")) {
                        sb.append( "\n\t\tvariable.getComplexVariable().getField(" );
                        sb.append( "IProjectVariables" ).append('.');
                        sb.append(ProjectVariablesCodeGenerator.formatFieldName(variable.getName(),fields[i]));
                        sb.append( ").setAttribute(com.jaltatia.sce.runtimecommon.IVariableField.VARATTR_PRIVATE, true);" );
                    }
                }
                
            } else {
                sb.append( "\n\n\t\tvariable = com.jaltatia.sce.runtime.SimpleVariable.createSimpleVariable(" );
                sb.append( "IProjectVariables" ).append('.');
                sb.append( ProjectVariablesCodeGenerator.formatVariableName( variable.getName() ) );
                sb.append( ", " );


                // The variable binding's own default, used unless the input-parameter lookup below
                // replaces it.
                String value = variable.getProperty( "defaultvalue" );

                // If this is an input parameter, then we need it's default value, not the variable binding's default value.
                String type = variable.getProperty("variabletype");
                // For input-parameter variables, AppRoot is searched for an InputParameter whose
                // Name equals the variable name, and its "Default value" is used. If several
                // match, the last one wins; if none match, the binding default stays.
                if (type!=null && type.equals("com.jaltatia.sce.callflow.ui.inputParam") ) {

                	if (appRootChildNodes==null) {
                		IAppFlowNode root =  getAppRootFlowNode();
                        appRootChildNodes=root.getNodeDetails().getChildren();
                	}

                	for (Iterator iter=appRootChildNodes.iterator();iter.hasNext();) {
                		IFlowItem child = (IFlowItem) iter.next();
                		if (child instanceof InputParameter ) {
                			if (child.getProperty("Name").equals(variable.getName())) {
                				value = child.getProperty("Default value");
                			}
                		}
                	}
                }

                // A null default becomes an empty literal; any other value is escaped so that it
                // is valid inside a Java string literal.
                sb.append( '"' ).append( value != null 
                                            ? CodeGen.escapeJavaStringContents( value ).toString()
                                            : "" ).append( '"' );
                // Missing or empty factory ids become a null argument, as for complex variables.
                String factoryID = variable.getProperty( "factoryid" );
                if ( factoryID == null || factoryID.length() == 0 ) {
                    sb.append( ", null" );
                } else {
                    sb.append( ", \"" ).append( factoryID ).append( "\"" );
                }
                sb.append( ", session, " );
                sb.append( "false, ");
                if ( variable.getEditPolicyValue( "opaque" ) ) {
                    sb.append( "false " ); 
                } else {
                    sb.append( "true " );
                }
                sb.append( ");" );
                
                // Set Private Simple Variable Attribute
                if (variable.getProperty("private").equals("true")) {
                    sb.append( "\n\t\tvariable.getSimpleVariable().setAttribute(com.jaltatia.sce.runtimecommon.IVariableField.VARATTR_PRIVATE, true);" );
                }
            }

            // Runs for both the simple and the complex branch, so every created variable is
            // registered in the session.
            sb.append( "\n\t\tsession.putVariable(variable);" );
        }

        sb.append( "\n\t}" );

        return sb;
    }

    @Override
    protected StringBuilder generateGetSubmit() {
        StringBuilder sb = new StringBuilder( 512 );

        sb.append( "/**" );
        sb.append( "\n\t * This method is generated automatically.  Any changes may be overwritten." );
        sb.append( "\n\t * Returns the submit object that will redirect application flow to the first" );
        sb.append( "\n\t * form in the application.  This also adds various standard variables to the" );
        sb.append( "\n\t * list of data to be submitted to the runtime variable table." );
        sb.append( "\n\t * " ).append( this.getGeneratedTimestampString() );
        sb.append( "\n\t * @return the Submit object that contains the standard variables and the first form" );
        sb.append( "\n\t */" );
        sb.append( "\n\tpublic com.jaltatia.sce.runtime.Submit getSubmit(com.jaltatia.sce.runtimecommon.SCESession mySession) {" );

        String name = this.getStartingNodeName();
        if ( name == null ) {
            sb.append( "\n\t\tthrow new IllegalStateException(\"" );
            sb.append( "No starting node specified" );
            sb.append( "\");" );

        } else {
            sb.append( "\n\t\tcom.jaltatia.sce.runtime.Submit submit = new com.jaltatia.sce.runtime.Submit(\"" );
            sb.append( name );
            sb.append( "\");" );

            sb.append( "\n\t\treturn ( submit );" );
        }
        
        sb.append( "\n\t}" );
        
        return sb;
    }

    /**
     * Resolves the first node's URL mapping. AppRoot's node details are treated as an
     * IFlowObjectReference whose referenced object is the starting IAppFlowNode. A null at any
     * step returns null.
     */
    private String getStartingNodeName() {
        IAppFlowNode   flowNode   = null;
        IRootFlowItem  submitTo   = null;
        IAppFlowNode   startingNode = null;

        flowNode = this.getAppRootFlowNode();
        if ( flowNode != null ) {
            submitTo = flowNode.getNodeDetails();

            if ( submitTo != null ) {
                // The casts assume the details implement IFlowObjectReference and reference an
                // IAppFlowNode; any other type fails with ClassCastException.
                startingNode = (IAppFlowNode)((IFlowObjectReference)submitTo).getReferenceObject();

                if ( startingNode != null ) {
                    return (buildUrlMapping(startingNode).toString());
                }
            }
        }

        return null;
    }
    
    /**
     * Returns the node stored by setAppRootFlowNode, or null if none was set.
     */
    public IAppFlowNode getAppRootFlowNode()
    {
    	return(cachedAppRootFlowNode); 
    }
    
    /**
     * Must be called before any generation, because the generators read AppRoot through
     * getAppRootFlowNode.
     */
    public void setAppRootFlowNode(IAppFlowNode node)
    {
    	cachedAppRootFlowNode = node;
    }
}
