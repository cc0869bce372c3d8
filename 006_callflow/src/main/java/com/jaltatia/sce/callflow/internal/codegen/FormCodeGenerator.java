/*
 * Turns one form node of a call flow into Java source for a class that extends the runtime form
 * class, or refreshes the generated methods of that class in an existing file. Each generator
 * reads the node's details item, collects its child items of chosen types through
 * getChildrenOfType, and appends source text to a StringBuilder that is handed to replaceMethod.
 * The flow node, the parent class name, the timestamp text and the source file come from the
 * inherited generator state. Transfer output is split between the getTransfer generator and one
 * helper per transfer kind, and the helpers rely on a local variable the caller may have emitted.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.FlowNode;
import com.jaltatia.sce.callflow.internal.flowitem.BlindTransfer;
import com.jaltatia.sce.callflow.internal.flowitem.BridgedTransfer;
import com.jaltatia.sce.callflow.internal.flowitem.ChoiceInputField;
import com.jaltatia.sce.callflow.internal.flowitem.ConsultationTransfer;
import com.jaltatia.sce.callflow.internal.flowitem.ExternalProperty;
import com.jaltatia.sce.callflow.internal.flowitem.Field;
import com.jaltatia.sce.callflow.internal.flowitem.LocationInputField;
import com.jaltatia.sce.callflow.internal.flowitem.PlatformObject;
import com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectInParam;
import com.jaltatia.sce.callflow.internal.flowitem.PlatformObjectOutParam;
import com.jaltatia.sce.callflow.internal.flowitem.Prompt;
import com.jaltatia.sce.callflow.internal.flowitem.Property;
import com.jaltatia.sce.callflow.internal.flowitem.Record;
import com.jaltatia.sce.callflow.internal.flowitem.TakePicture;
import com.jaltatia.sce.callflow.internal.flowitem.TextAreaInputField;
import com.jaltatia.sce.callflow.internal.flowitem.TextInputField;
import com.jaltatia.sce.callflow.internal.flowitem.Throw;
import com.jaltatia.sce.callflow.internal.flowitem.WebInputField;
import com.jaltatia.sce.core.codegen.CodeGen;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Code generator for form nodes: the inherited machinery drives the file update, and this class
 * supplies the class header, constructor body and the text of each generated getter.
 */
class FormCodeGenerator
	extends FlowNodeGenerator
{
	/**
	 * Fully qualified base class written after "extends" in a new form's class declaration; it is
	 * handed to the superclass in the constructor.
	 */
	private static String PARENT_CLASS_NAME = "com.jaltatia.sce.runtime.Form";
	
	public FormCodeGenerator()
	{
		super();
		
		// Stored before any generation runs, so that generateNewClassDecl reads this value back
		// through getParentClassName.
		setParentClassName(PARENT_CLASS_NAME);
	}
	
	/**
	 * Generates the class declaration, including its comment,
	 * for a new form class.
	 * 
	 * @return content of the class declaration
	 * @throws	CodeGenException if an error occurs
	 */
	protected StringBuilder generateNewClassDecl()
		throws CodeGenException
	{
		StringBuilder content = new StringBuilder();
		
		// The generated text ends with the opening brace of the class; the class body and the
		// closing brace are not appended here.
		content.append("/**");
		content.append("\n * Class that represents a form.  A form can contain prompts, fields "
				+ " and links");
		content.append("\n * as well as handlers for various events that may occur while the form is executing");
		content.append("\n * ");
		content.append(getGeneratedTimestampString());
		content.append("\n */");
		content.append("\npublic class ");
		content.append(getFlowNodeName());
		content.append(" extends ");
		content.append(getParentClassName());
		content.append(" {");
		
		return content;
	}
		
	/**
	 * Overrides the inherited implementation and checks
	 * if the default disconnect handler should be disabled
	 * in the new form constructor.
	 * 
	 * @param content buffer the constructor body is appended to
	 * @throws	CodeGenException if an error occurs
	 */
	protected void generateConstructorBody(StringBuilder content)
		throws CodeGenException
	{
		// When the form node has its own disconnect handler, the generated constructor switches
		// off the default one; otherwise nothing is appended and the runtime setting is left
		// alone.
		if (hasDisconnectHandler(getFlowNode(), true)) {
			content.append("\n\t\tsetNeedsDefaultDisconnectHandler(false);");
		}
	}
	
	/**
	 * Implemented by subclasses to provide code to create updated default component
	 * content for the class being processed.  The subclass should supply appropriate
	 * document markers so that the inherited processing can properly incorporate the
	 * content into this projects source code file. 
	 * 
	 * @param progMon progress monitor used to show progress while work is occurring
	 * @throws CodeGenException if an error occurs
	 */
	protected void generateUpdatedFile(IProgressMonitor progMon)
		throws CodeGenException
	{
		// Total work units given to the monitor; each step below reports its progress with
		// worked(1).
		int numTasks = 14;
		progMon.beginTask(new StringBuilder("Updating ").append(getFlowNodeName()).append(" contents").toString(), numTasks);
		
		
		// The constructor is replaced before any of the getters.
		replaceConstructor();
		
		progMon.worked(1);
		// Each call passes the modifier, the return type and the method name that identify the
		// method to replace, together with freshly generated text for it.
		replaceMethod("public",
				"java.util.Collection",
				"getLinks",
				generateGetLinks());
		progMon.worked(1);
		replaceMethod("public",
				"java.util.Collection",
				"getProperties",
				generateGetProperties());
		progMon.worked(1);
		replaceMethod("public",
				"java.util.Collection",
				"getEvents",
				generateGetEvents());
		progMon.worked(1);
		replaceMethod("public",
				"java.util.Collection",
				"getFields",
				generateGetFields());
		progMon.worked(1);
		replaceMethod("public",
				"java.util.Collection",
				"getPrompts",
				generateGetPrompts());
		progMon.worked(1);
		replaceMethod("public",
				"com.jaltatia.sce.runtime.Submit",
				"getSubmit",
				generateGetSubmit());
		progMon.worked(1);
		replaceMethod("public",
				"com.jaltatia.sce.runtime.Record",
				"getRecord",
				generateGetRecord());
		progMon.worked(1);
		replaceMethod("public",
				"com.jaltatia.sce.runtime.Transfer",
				"getTransfer",
				generateGetTransfer());
		progMon.worked(1);
		replaceMethod("public",
				"com.jaltatia.sce.runtime.Throw",
				"getThrow",
				generateGetThrow());
		progMon.worked(1);
		replaceMethod("public",
				"java.util.Collection",
				"getTrackingActions",
				generateGetTrackingActions());
		progMon.worked(1);
		replaceMethod("public",
				"java.util.Collection",
				"getPlatformObjects",
				generateGetPlatformObjects());
		progMon.worked(1);
		replaceMethod("public",
				"boolean",
				"getAutoFlush",
				generateGetAutoFlush());
		progMon.worked(1);
		replaceMethod("public",
				"String",
				"isPreferedPath",
				generateIsPreferredPath());
		progMon.worked(1);
		replaceMethod("public",
				"boolean",
				"isSecureFetch",
				generateIsSecureFetch());
		progMon.worked(1);
		// getWebForm is produced only for projects that carry the web nature; other projects get
		// no such method from this step.
		try {
			if (getSourceFile().getProject().hasNature("com.jaltatia.sce.core.webnature")) {
				replaceMethod("public",
						"com.jaltatia.sce.runtime.html.genmodel.WebForm",
						"getWebForm", 
						generateGetWebForm());
			}
		} catch (CoreException e) {
			// hasNature throws CoreException when it cannot check the project, and that is
			// rewrapped so callers see only CodeGenException.
			throw new CodeGenException(e);
		}
		progMon.worked(1);

	}
	
// builds getWebForm() from the form's web elements; empty if it has none
	private StringBuilder generateGetWebForm()  throws CodeGenException
	{ 
		
		
		// Prompts and five input field types count as web elements, and children come back in the
		// order getChildrenOfType returns them, which sets the order of addElement calls in the
		// generated method.
		Class webClasses[] = {TextInputField.class, ChoiceInputField.class, LocationInputField.class, TakePicture.class, Prompt.class, TextAreaInputField.class};
		List objects = 
			getChildrenOfType(
					((FlowNode)getFlowNode()).getNodeDetails(),
					webClasses);
		StringBuilder resultsBuff = new StringBuilder();
		// With no web children nothing at all is appended, so the empty builder is what
		// replaceMethod receives.
		if (objects.size() > 0) {
			resultsBuff.append("/**");
			resultsBuff.append("\n\t * Returns a WebForm object which contains data for web elements.");
			resultsBuff.append("\n\t * ");
			resultsBuff.append(getGeneratedTimestampString());
			resultsBuff.append("\n\t */");
			resultsBuff.append("\n\tpublic com.jaltatia.sce.runtime.html.genmodel.WebForm getWebForm(com.jaltatia.sce.runtimecommon.SCESession mySession){");
			resultsBuff.append("\n\t\tcom.jaltatia.sce.runtime.html.genmodel.WebForm webForm= new com.jaltatia.sce.runtime.html.genmodel.WebForm();");
			for (Object object : objects) {
				// A prompt becomes a read-only TextDisplay that is built from the prompt's name
				// alone.
				if (object instanceof Prompt) {
					resultsBuff.append(new StringBuilder("\n\t\twebForm.addElement(new com.jaltatia.sce.runtime.html.genmodel.TextDisplay(\"").append(
							((Prompt)object).getName()).append("\"));").toString());
				} else { //all webElements
					// Every non-prompt match is one of the five input field types, and
					// addFormElement builds its constructor expression.
					WebInputField inputField = (WebInputField)object;
					resultsBuff.append(new StringBuilder("\n\t\twebForm.addElement(").append(addFormElement(inputField)).append(");").toString());					
				}
			}
			resultsBuff.append("\n\t\treturn(webForm);");	
			resultsBuff.append("\n\t}");
		}
		
		return resultsBuff;
	}

	/**
	 * Emits getPlatformObjects(), which builds one runtime PlatformObject per platform extension
	 * child of the form, each with its prompts, input parameters and shadow variables.
	 */
	private StringBuilder generateGetPlatformObjects() throws CodeGenException {
		StringBuilder content = new StringBuilder();
		
		content.append("/**");
		content.append("\n\t * Returns a collection of platform objects, or extensions to VXML.");
		content.append("\n\t * These objects result in the generation of the VXML object tag that");
		content.append("\n\t * the VXML platform attempts to use to load the runtime library that implements");
		content.append("\n\t * the extension.");
		content.append("\n\t * ");
		content.append("\n\t * This method is generated automatically by the code generator");
		content.append("\n\t * and should not be manually edited.  Manual edits may be overwritten");
		content.append("\n\t * by the code generator.");
		content.append("\n\t * ");
		content.append(getGeneratedTimestampString());
		content.append("\n\t */");
		content.append("\n\tpublic java.util.Collection getPlatformObjects(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
		// These locals are declared once and reused for every object below, so each object's code
		// overwrites promptNames and platformObject before using them.
		content.append("\n\t\tjava.util.Collection objectList = null;");
		content.append("\n\t\tjava.util.Collection promptNames = null;");
		content.append("\n\t\tcom.jaltatia.sce.runtime.PlatformObject platformObject = null;");
		
		List objects = 
			getChildrenOfType(
					((FlowNode)getFlowNode()).getNodeDetails(),
					new Class[]{PlatformObject.class});
		
		if (!objects.isEmpty())
		{
			// The generated list is presized to the number of extension objects found at
			// generation time.
			content.append("\n\n\t\tobjectList = new java.util.ArrayList(");
			content.append(objects.size());
			content.append(");");
			// Emitted a single time, ahead of the per-object blocks, so the generated method holds
			// one declaration however many objects follow.
			content.append("\n\t\tString ___tempPromptName = null;");
			
			Iterator iter = objects.iterator();
			PlatformObject object;
			IFlowItem inParam;
			IFlowItem outParam;
			while (iter.hasNext())
			{
				object = (PlatformObject)iter.next();
				
				// A nameless extension object stops generation of the whole method with an error
				// tied to that item.
				if (object.getName().length() == 0)
					throw new CodeGenException(object, "Platform Extension Object name not set");
				
				content.append("\n\n\t\t// build extension object: \"");
				content.append(object.getName());
				content.append('"');
				
				List prompts = getChildrenOfType(object, new Class[]{Prompt.class});
				
				// Fills the generated promptNames variable from this object's prompt children
				// before it is passed to the constructor below.
				generatePromptList(content, "\t\t", prompts, "promptNames");   
				// Arguments in order: object name, then the escaped ObjectClassId, ObjectData,
				// ObjectType, ObjectArchive, ObjectCodebase and ObjectCodetype properties, then
				// the prompt list.
				content.append("\n\t\tplatformObject = new com.jaltatia.sce.runtime.PlatformObject(\"");   
				content.append(object.getName());
				content.append("\", \"");   
				content.append(CodeGen.escapeJavaStringContents(object.getProperty("ObjectClassId")));
				content.append("\",\n\t\t\t\"");   
				content.append(CodeGen.escapeJavaStringContents(object.getProperty("ObjectData")));
				content.append("\", \"");   
				content.append(CodeGen.escapeJavaStringContents(object.getProperty("ObjectType")));
				content.append("\", \"");   
				content.append(CodeGen.escapeJavaStringContents(object.getProperty("ObjectArchive")));
				content.append("\",\n\t\t\t \"");   
				content.append(CodeGen.escapeJavaStringContents(object.getProperty("ObjectCodebase")));
				content.append("\", \"");   
				content.append(CodeGen.escapeJavaStringContents(object.getProperty("ObjectCodetype")));
				content.append("\", promptNames);");
				
				List params = getChildrenOfType(object, new Class[]{PlatformObjectInParam.class});
				if (!params.isEmpty())
				{
					Iterator it = params.iterator();
					while (it.hasNext())
					{
						inParam = (IFlowItem)it.next();
						
						content.append("\n\t\tplatformObject.addParam(\"");
						content.append(CodeGen.escapeJavaStringContents(inParam.getProperty("Name")));
						content.append("\", \"");
						
						// The properties are tried in the order constant, expression, variable,
						// and the first non-empty one wins. Example: constant "5" and expression
						// "x+1" both set gives value "5" with CONSTANT. If none is set, tmp keeps
						// the empty variable-name property and the call gets an empty value with
						// kind -1.
						String paramValue = "-1";
						String tmp;
						
						if ((tmp = inParam.getProperty("param.value.constant")).length() != 0)
							paramValue = "com.jaltatia.sce.runtime.Parameter.CONSTANT";
						else if ((tmp = inParam.getProperty("param.value.expr")).length() != 0)
							paramValue = "com.jaltatia.sce.runtime.Parameter.EXPRESSION";
						else if ((tmp = inParam.getProperty("param.value.varname")).length() != 0)
						{
							// Joins the variable and its field into the one name string that is
							// written as the parameter value.
							VariableName varName = new VariableName(tmp, inParam.getProperty("param.value.var.fieldname"));
							tmp = varName.toString();
							paramValue = "com.jaltatia.sce.runtime.Parameter.VARIABLE";
						}
						
						content.append(CodeGen.escapeJavaStringContents(tmp));
						content.append("\", ");
						content.append(paramValue);
						content.append(");");
					}
				}
				
				// Output parameters only register their names as shadow variables on the generated
				// object; they carry no value.
				params = getChildrenOfType(object, new Class[]{PlatformObjectOutParam.class});
				if (!params.isEmpty())
				{
					Iterator it = params.iterator();
					while (it.hasNext())
					{
						outParam = (IFlowItem)it.next();
						
						content.append("\n\t\tplatformObject.addShadowVariable(\"");
						content.append(outParam.getProperty("Name"));
						content.append("\");");
					}
				}
				
				// Each object is added only after all of its parameters have been attached.
				content.append("\n\t\tobjectList.add(platformObject);");
				content.append('\n');
			}

		}
		else
		{
			// A form without extension objects still returns an empty list, not null.
			content.append("\n\n\t\t// Form has no extension objects defined");
			content.append("\n\t\tobjectList = new java.util.ArrayList();");
		}


		content.append("\n\t\treturn(objectList);");
		content.append("\n\t}");

		return content;
	}
	
	/**
	 * Generates code for the <code>getThrow()</code> method of the form
	 * class.
	 * 
	 * @return content to be used in getThrow() method
	 * @throws CodeGenException if an error occurs
	 */
	private StringBuilder generateGetThrow() throws CodeGenException {
		StringBuilder content = new StringBuilder();

		content.append("/**");
		content.append("\n\t * Returns a Throw object that will throw an event at runtime if set.");
		content.append("\n\t * This method is generated automatically by the code generator");
		content.append("\n\t * and should not be manually edited.  Manual edits may be overwritten");
		content.append("\n\t * by the code generator.");
		content.append("\n\t * ");
		content.append(getGeneratedTimestampString());
		content.append("\n\t */");
		content
				.append("\n\tpublic com.jaltatia.sce.runtime.Throw getThrow(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
		content.append("\n\t\tcom.jaltatia.sce.runtime.Throw event = null;");

		// Only the first Throw child is used; any further Throw children are ignored.
		IFlowItem item = ((FlowNode) getFlowNode()).getNodeDetails();
		List list = getChildrenOfType(item, new Class[] { Throw.class });
		if (!list.isEmpty()) {
			content.append("\n\n\t\tevent = ");
			// generateNewThrow writes the construction expression straight after "event = ", and
			// the semicolon closes that statement.
			generateNewThrow((Throw) list.get(0), content);
			content.append(';');
		}

		// With no Throw child the generated method returns null.
		content.append("\n\t\treturn event;");
		content.append("\n\t}");

		return content;
	}
	
	/**
	 * Generates code for the <code>getTransfer()</code> method of a flow node
	 * 
	 * @return content to be used in getTransfer() method
	 * @throws CodeGenException if an error occurs
	 */
	private StringBuilder generateGetTransfer() throws CodeGenException {
		StringBuilder content = new StringBuilder();

		content.append("/**");
		content.append("\n\t * Returns the transfer item for the form.");
		content.append("\n\t * This method is generated automatically by the code generator");
		content.append("\n\t * and should not be manually edited.  Manual edits may be overwritten");
		content.append("\n\t * by the code generator.");
		content.append("\n\t * ");
		content.append(getGeneratedTimestampString());
		content.append("\n\t */");
		content
				.append("\n\tpublic com.jaltatia.sce.runtime.Transfer getTransfer(com.jaltatia.sce.runtimecommon.SCESession mySession) {");

		// The first child of any of the three transfer types is the one generated; later transfer
		// children are ignored.
		IFlowItem item = ((FlowNode) getFlowNode()).getNodeDetails();
		List list = getChildrenOfType(item,
				new Class[] { BridgedTransfer.class, BlindTransfer.class, ConsultationTransfer.class });
		if (!list.isEmpty()) {
			IFlowItem transfer = (IFlowItem) list.get(0);
			// Boolean.valueOf is true only for "true" in any letter case, so an empty or missing
			// flag counts as false.
			boolean transferToAACC = Boolean.valueOf(transfer.getProperty("xfer.to.aacc")).booleanValue();
			String protocol = transfer.getProperty("xfer.to.aacc.protocol");
			// In this AML case the generated method fetches the UCID and session id from the
			// session variable and asks LandingPadClient for a landing pad. It declares a local
			// landingPad, which each transfer helper passes as the destination when the same
			// condition holds.
			if (transferToAACC && protocol.equals("AML")) {
				content.append("\n\t\t//Call to AACC web service to get landingpad");
				content.append("\n\t\tString ucid = mySession.getVariable(IProjectVariables.SESSION).getComplexVariable().getField(IProjectVariables.SESSION_FIELD_UCID).getStringValue();");
				content.append("\n\t\tString aepSessionId = mySession.getVariable(IProjectVariables.SESSION).getComplexVariable().getField(IProjectVariables.SESSION_FIELD_SESSIONID).getStringValue();");
				content.append("\n\t\tString landingPad = new com.jaltatia.ade.common.aacc.LandingPadClient().getLandingPad(ucid, aepSessionId, mySession);" );
				// When a destination variable is configured, the landing pad is also written into
				// it, so later flow steps can read it; an empty name skips this.
				String dest = getVariableName(transfer.getProperty(
						"DestinationNumberVarID"),
						transfer.getProperty("DestinationNumberVarFieldID"));
				if (dest.length() > 0) {					
					content.append("\n\t\tmySession.getVariableField(new com.jaltatia.sce.runtimecommon.VariableName(\"");
					content.append(dest);
					content.append("\")).setValue(landingPad);");
				}
				// Blank line in the output that separates the landing-pad code from the transfer
				// construction.
				content.append('\n');
			}
			

			// Anything that is neither bridged nor consultation is generated as a blind transfer.
			if (transfer instanceof BridgedTransfer)
				generateGetBridgedTransfer(content, transfer);
			else if (transfer instanceof ConsultationTransfer)
				generateGetConsultationTransfer(content, transfer);
			else
				generateGetBlindTransfer(content, transfer);
		} else {
			// In this branch the method's closing brace is appended here; in the other branches
			// each helper appends its own closing brace, so every path ends the method exactly
			// once.
			content.append("\n\t\tcom.jaltatia.sce.runtime.Transfer transfer = null;");
			content.append("\n\t\treturn transfer;");
			content.append("\n\t}");
		}

		return content;
	}
	
	/**
	 * Writes the body of getTransfer for a consultation transfer: destination, audio, connect
	 * timeout and AAI are resolved from properties, and one Transfer constructor call is emitted.
	 */
	private void generateGetConsultationTransfer(StringBuilder content, IFlowItem transfer) throws CodeGenException {
		boolean destIsVariable = false;
		boolean aaiIsVariable = false;

		content.append("\n\t\tcom.jaltatia.sce.runtime.Transfer transfer = null;");
		content.append("\n\t\tjava.util.Collection promptNames = null;");
		content.append("\n\t\tjava.util.Collection grammarInfo = null;");
		content.append('\n');

		// A constant destination wins over a variable one; if both are empty, generation fails,
		// because a transfer needs a destination.
		String dest = transfer.getProperty("DestinationNumberConst");
		if (dest.length() == 0) {
			destIsVariable = true;
			dest = getVariableName(transfer
					.getProperty("DestinationNumberVarID"),
					transfer.getProperty("DestinationNumberVarFieldID"));
			if (dest.length() == 0)
				throw new CodeGenException(transfer, "The Transfer node does not have a destination number specified");
		}
		// AAI may be empty: a constant is preferred, then a variable, and if neither is set an
		// empty string is passed with the CONSTANT kind.
		String aai = transfer.getProperty("xfer.aai.const");
		if (aai.length() == 0) {
			aai = getVariableName(transfer.getProperty("xfer.aai.var"),
					transfer.getProperty("xfer.aai.var.field"));
			if (aai.length() != 0)
				aaiIsVariable = true;
		}

		// The prompts come from the transfer item's own children, not from the form.
		List prompts = getChildrenOfType(transfer, new Class[] { Prompt.class });
		content.append("\n\t\tString ___tempPromptName = null;");
		generatePromptList(content, "\t\t", prompts, "promptNames");

		content.append("\n\n\t\t// create the transfer item");

		content.append("\n\t\ttransfer = new com.jaltatia.sce.runtime.Transfer(\"");
		content.append(transfer.getProperty("Name"));

		content.append("\", ");

		// Same test as in generateGetTransfer, so the landingPad local used here exists only when
		// that method has emitted it.
		boolean transferToAACC = Boolean.valueOf(transfer.getProperty("xfer.to.aacc")).booleanValue();
		String protocol = transfer.getProperty("xfer.to.aacc.protocol");
		if (transferToAACC && protocol.equals("AML")) {
			content.append("landingPad, ");
			content.append("com.jaltatia.sce.runtime.Transfer.CONSTANT, ");
		} else {
			content.append("\"").append(CodeGen.escapeJavaStringContents(dest));
			if (destIsVariable)
				content.append("\", com.jaltatia.sce.runtime.Transfer.VARIABLE, ");
			else
				content.append("\", com.jaltatia.sce.runtime.Transfer.CONSTANT, ");
		}

		// The transfer audio is written quoted but unescaped, or as the literal null when it is
		// absent.
		if (transfer.getProperty("TransferAudio").length() != 0) {
			content.append('"');
			content.append(transfer.getProperty("TransferAudio"));
			content.append('"');
		} else
			content.append("null");

		content.append(", \"");

		boolean timeoutIsVar = false;
		// The connect timeout is required: a constant first, then a variable name; if both are
		// empty, generation stops with an error.
		String timeout = transfer.getProperty("TimeoutConnect");
		if (timeout.length() == 0) {
			timeoutIsVar = true;
			timeout = getVariableName(
					transfer.getProperty("TimeoutConnect.var"),
					transfer.getProperty("TimeoutConnect.field"));
			if (timeout.length() == 0)
				throw new CodeGenException(transfer, "The Transfer node does not have timeout value specified");
		}

		content.append(timeout);

		content.append("\", ");
		content.append(timeoutIsVar ? "com.jaltatia.sce.runtime.Transfer.VARIABLE"
				: "com.jaltatia.sce.runtime.Transfer.CONSTANT");

		// Consultation uses a fixed max time of "0s", and no grammar list is passed (null), unlike
		// the bridged form.
		content.append(", \"0s\", com.jaltatia.sce.runtime.Transfer.TransferType.CONSULTATION, promptNames, null, this, \"");

		content.append(CodeGen.escapeJavaStringContents(aai));

		if (aaiIsVariable)
			content.append("\", com.jaltatia.sce.runtime.Transfer.VARIABLE");
		else
			content.append("\", com.jaltatia.sce.runtime.Transfer.CONSTANT");

		// Writes the literal true or false for the convert-errors flag.
		content.append(", ").append(
				Boolean.valueOf(transfer.getProperty("xfer.convert.errors")));
		content.append(", ");
		
		// With AACC set, the trailing arguments are true, the mode, the protocol and the quoted
		// UCID variable name; otherwise a single hex-encode boolean is written.
		if (transferToAACC) {
			content.append(transferToAACC);
			String mode = "com.jaltatia.sce.runtime.Transfer.Mode.SHARED_UUI";
			// Only the exact value "Service Provider" selects SERVICE_PROVIDER; any other value
			// gives SHARED_UUI.
			if (transfer.getProperty("xfer.to.aacc.mode")
					.equals("Service Provider"))
				mode = "com.jaltatia.sce.runtime.Transfer.Mode.SERVICE_PROVIDER";
			content.append(", " + mode);

			// protocol is reused here to hold the constant to write: AML when the property is
			// exactly "AML", SIP for every other value.
			protocol = "com.jaltatia.sce.runtime.Transfer.Protocol.SIP";
			if (transfer.getProperty("xfer.to.aacc.protocol").equals(
					"AML"))
				protocol = "com.jaltatia.sce.runtime.Transfer.Protocol.AML";
			content.append(", " + protocol);

			String ucidVar = getVariableName(transfer.getProperty("xfer.to.aacc.ucid.var"), transfer.getProperty("xfer.to.aacc.ucid.field"));
			// The UCID variable name is quoted unescaped and may be empty when no variable is
			// configured.
			content.append(", " + "\"" + ucidVar + "\"");
		} else
			content.append(Boolean.valueOf(transfer.getProperty("xfer.aai.hexencode")));

		content.append(");");
		content.append("\n\t\treturn transfer;");
		content.append("\n\t}");
	}
	
	/**
	 * Same structure as the consultation helper, but a blind transfer carries no audio, timeout or
	 * grammar, so those positions get fixed values.
	 */
	private void generateGetBlindTransfer(StringBuilder content, IFlowItem transfer) throws CodeGenException {
		boolean destIsVariable = false;
		boolean aaiIsVariable = false;

		content.append("\n\t\tcom.jaltatia.sce.runtime.Transfer transfer = null;");
		content.append("\n\t\tjava.util.Collection promptNames = null;");
		content.append('\n');

		// Destination resolution matches the other helpers: constant, then variable, else an
		// error.
		String dest = transfer.getProperty("DestinationNumberConst");
		if (dest.length() == 0) {
			destIsVariable = true;
			dest = getVariableName(transfer
					.getProperty("DestinationNumberVarID"),
					transfer.getProperty("DestinationNumberVarFieldID"));
			if (dest.length() == 0)
				throw new CodeGenException(transfer, "The Transfer node does not have a destination number specified");
		}
		String aai = transfer.getProperty("xfer.aai.const");
		if (aai.length() == 0) {
			aai = getVariableName(transfer.getProperty("xfer.aai.var"),
					transfer.getProperty("xfer.aai.var.field"));
			if (aai.length() != 0)
				aaiIsVariable = true;
		}

		List prompts = getChildrenOfType(transfer, new Class[] { Prompt.class });
		content.append("\n\t\tString ___tempPromptName = null;");
		generatePromptList(content, "\t\t", prompts, "promptNames");

		content.append("\n\n\t\t// create the transfer item");

		content.append("\n\t\ttransfer = new com.jaltatia.sce.runtime.Transfer(\"");
		content.append(transfer.getProperty("Name"));

		content.append("\", ");
		
		boolean transferToAACC = Boolean.valueOf(transfer.getProperty("xfer.to.aacc")).booleanValue();
		String protocol = transfer.getProperty("xfer.to.aacc.protocol");
		if (transferToAACC && protocol.equals("AML")) {
			content.append("landingPad, ");
			content.append("com.jaltatia.sce.runtime.Transfer.CONSTANT, ");
		} else {
			content.append("\"").append(CodeGen.escapeJavaStringContents(dest));
			if (destIsVariable)
				content.append("\", com.jaltatia.sce.runtime.Transfer.VARIABLE, ");
			else
				content.append("\", com.jaltatia.sce.runtime.Transfer.CONSTANT, "); 
		}
		
		// Fixed arguments fill the audio (null), timeout "0s" (CONSTANT) and max time "0s"
		// positions, so the argument order stays the same as in the other transfer kinds.
		content.append("null, \"0s\", com.jaltatia.sce.runtime.Transfer.CONSTANT, \"0s\", com.jaltatia.sce.runtime.Transfer.TransferType.BLIND, promptNames, null, this, \"");

		content.append(CodeGen.escapeJavaStringContents(aai));

		if (aaiIsVariable)
			content.append("\", com.jaltatia.sce.runtime.Transfer.VARIABLE");
		else
			content.append("\", com.jaltatia.sce.runtime.Transfer.CONSTANT");

		// The convert-errors argument is always false for a blind transfer.
		content.append(", false, ");
		// AACC arguments follow the same mapping as in the consultation helper.
		if (transferToAACC) {
			content.append(transferToAACC);
			String mode = "com.jaltatia.sce.runtime.Transfer.Mode.SHARED_UUI";
			if (transfer.getProperty("xfer.to.aacc.mode")
					.equals("Service Provider"))
				mode = "com.jaltatia.sce.runtime.Transfer.Mode.SERVICE_PROVIDER";
			content.append(", " + mode);

			protocol = "com.jaltatia.sce.runtime.Transfer.Protocol.SIP";
			if (transfer.getProperty("xfer.to.aacc.protocol").equals(
					"AML"))
				protocol = "com.jaltatia.sce.runtime.Transfer.Protocol.AML";
			content.append(", " + protocol);

			String ucidVar = getVariableName(transfer.getProperty("xfer.to.aacc.ucid.var"), transfer.getProperty("xfer.to.aacc.ucid.field"));
			content.append(", " + "\"" + ucidVar + "\"");
		} else
			content.append(Boolean.valueOf(transfer.getProperty("xfer.aai.hexencode")));

		content.append(");");
		content.append("\n\t\treturn transfer;");
		content.append("\n\t}");
	}
	
	/**
	 * Bridged variant: like consultation, but it also builds a grammar list and honours a
	 * configured max time.
	 */
	private void generateGetBridgedTransfer(StringBuilder content, IFlowItem transfer) throws CodeGenException {
		boolean destIsVariable = false;
		boolean aaiIsVariable = false;

		content.append("\n\t\tcom.jaltatia.sce.runtime.Transfer transfer = null;");
		content.append("\n\t\tjava.util.Collection promptNames = null;");
		content.append("\n\t\tjava.util.Collection grammarInfo = null;");
		content.append('\n');

		String dest = transfer.getProperty("DestinationNumberConst");
		if (dest.length() == 0) {
			destIsVariable = true;
			dest = getVariableName(transfer
				.getProperty("DestinationNumberVarID"),
				transfer.getProperty("DestinationNumberVarFieldID"));
			if (dest.length() == 0)
				throw new CodeGenException(transfer, "The Transfer node does not have a destination number specified");
		}
		String aai = transfer.getProperty("xfer.aai.const");
		if (aai.length() == 0) {
			aai = getVariableName(transfer.getProperty("xfer.aai.var"),
				transfer.getProperty("xfer.aai.var.field"));
			if (aai.length() != 0)
				aaiIsVariable = true;
		}

		// The grammar list is built from the transfer's children into the generated grammarInfo,
		// which is then passed to the constructor instead of null.
		content.append("\n\n\t\t// build the list of grammar information objects for the transfer");
		content.append("\n\t\tString ___tempGrammarName = null;");
		content.append(generateGrammarList(transfer, "grammarInfo"));

		List prompts = getChildrenOfType(transfer, new Class[] { Prompt.class });
		content.append("\n\t\tString ___tempPromptName = null;");
		generatePromptList(content, "\t\t", prompts, "promptNames");

		content.append("\n\n\t\t// create the transfer item");
		content.append("\n\t\ttransfer = new com.jaltatia.sce.runtime.Transfer(\"");
		content.append(transfer.getProperty("Name"));
		content.append("\", ");

		boolean transferToAACC = Boolean.valueOf(transfer.getProperty("xfer.to.aacc")).booleanValue();
		String protocol = transfer.getProperty("xfer.to.aacc.protocol");
		if (transferToAACC && protocol.equals("AML")) {
			content.append("landingPad, ");
			content.append("com.jaltatia.sce.runtime.Transfer.CONSTANT, ");
		} else {
			content.append("\"").append(CodeGen.escapeJavaStringContents(dest));
			if (destIsVariable)
				content.append("\", com.jaltatia.sce.runtime.Transfer.VARIABLE, ");
			else
				content.append("\", com.jaltatia.sce.runtime.Transfer.CONSTANT, ");
		}

		if (transfer.getProperty("TransferAudio").length() != 0) {
			content.append('"');
			content.append(transfer.getProperty("TransferAudio"));
			content.append('"');
		} else
			content.append("null");

		content.append(", \"");

		boolean timeoutIsVar = false;
		String timeout = transfer.getProperty("TimeoutConnect");
		if (timeout.length() == 0) {
			timeoutIsVar = true;
			timeout = getVariableName(
					transfer.getProperty("TimeoutConnect.var"),
					transfer.getProperty("TimeoutConnect.field"));
			if (timeout.length() == 0)
				throw new CodeGenException(transfer, "The Transfer node does not have timeout value specified");
		}

		content.append(timeout);

		content.append("\", ");
		content.append(timeoutIsVar ? "com.jaltatia.sce.runtime.Transfer.VARIABLE"
				: "com.jaltatia.sce.runtime.Transfer.CONSTANT");

		content.append(", \"");
		// An empty MaxTime falls back to "0s".
		content.append(transfer.getProperty("MaxTime").length() != 0 ? transfer
				.getProperty("MaxTime")
				: "0s");

		content.append("\", com.jaltatia.sce.runtime.Transfer.TransferType.BRIDGED, promptNames, grammarInfo, this, \"");

		content.append(CodeGen.escapeJavaStringContents(aai));

		if (aaiIsVariable)
			content.append("\", com.jaltatia.sce.runtime.Transfer.VARIABLE");
		else
			content.append("\", com.jaltatia.sce.runtime.Transfer.CONSTANT");

		content.append(", ").append(
			Boolean.valueOf(transfer.getProperty("xfer.convert.errors")));
		content.append(", ");

		// AACC arguments follow the same mapping as in the other two helpers.
		if (transferToAACC) {
			content.append(transferToAACC);
			String mode = "com.jaltatia.sce.runtime.Transfer.Mode.SHARED_UUI";
			if (transfer.getProperty("xfer.to.aacc.mode")
					.equals("Service Provider"))
				mode = "com.jaltatia.sce.runtime.Transfer.Mode.SERVICE_PROVIDER";
			content.append(", " + mode);

			protocol = "com.jaltatia.sce.runtime.Transfer.Protocol.SIP";
			if (transfer.getProperty("xfer.to.aacc.protocol").equals(
					"AML"))
				protocol = "com.jaltatia.sce.runtime.Transfer.Protocol.AML";
			content.append(", " + protocol);

			String ucidVar = getVariableName(transfer.getProperty("xfer.to.aacc.ucid.var"), transfer.getProperty("xfer.to.aacc.ucid.field"));
			content.append(", " + "\"" + ucidVar + "\"");
		} else
			content.append(Boolean.valueOf(transfer.getProperty("xfer.aai.hexencode")));

		content.append(");");
		content.append("\n\t\treturn transfer;");
		content.append("\n\t}");
	}
	
	/**
	 * Emits getRecord(), which builds a runtime Record from the form's first Record child, or
	 * returns null when the form has none.
	 */
	private StringBuilder generateGetRecord() throws CodeGenException {
		StringBuilder content = new StringBuilder();

		content.append("/**");
		content.append("\n\t * Returns the record item for the form.");
		content.append("\n\t * This method is generated automatically by the code generator");
		content.append("\n\t * and should not be manually edited.  Manual edits may be overwritten");
		content.append("\n\t * by the code generator.");
		content.append("\n\t * ");
		content.append(getGeneratedTimestampString());
		content.append("\n\t */");
		content
				.append("\n\tpublic com.jaltatia.sce.runtime.Record getRecord(com.jaltatia.sce.runtimecommon.SCESession mySession) {");

		IFlowItem item = ((FlowNode) getFlowNode()).getNodeDetails();
		List list = getChildrenOfType(item, new Class[] { Record.class });

		// These locals are declared even when no record exists, so the generated method compiles
		// in both cases.
		content.append("\n\t\tcom.jaltatia.sce.runtime.Record record = null;");
		content.append("\n\t\tjava.util.Collection events = null;");
		content.append("\n\t\tjava.util.Collection promptNames = null;");
		content.append("\n\t\tjava.util.Collection eventPromptNames = null;");
		content.append("\n\t\tjava.util.Collection grammarInfo = null;");
		content.append("\n\t\tcom.jaltatia.sce.runtime.Event event = null;");

		if (!list.isEmpty()) {
			Iterator it;
			IFlowItem event;
			Record record = (Record) list.get(0);

			content.append("\n\n\t\t// build the list of grammar information objects for the record");
			content.append("\n\t\tString ___tempGrammarName = null;");
			content.append(generateGrammarList(record, "grammarInfo"));

			List prompts = getChildrenOfType(record, new Class[] { Prompt.class });
			content.append("\n\t\tString ___tempPromptName = null;");
			generatePromptList(content, "\t\t", prompts, "promptNames");

			// Events are generated only when the record has any; otherwise the generated events
			// stays null when passed to the constructor.
			Collection events = getItemEvents(record);
			if (!events.isEmpty()) {
				content.append("\n\n\t\t// build events for the record item: \"");
				content.append(record.getName());
				content.append('"');

				content.append("\n\t\tevents = new java.util.ArrayList();");

				it = events.iterator();
				while (it.hasNext()) {
					event = (IFlowItem) it.next();

					content.append(generateNewEvent(event, "events"));
				}
			}

			content.append("\n\n\t\t// create the record item");
			content.append("\n\t\trecord = new com.jaltatia.sce.runtime.Record(\"");
			content.append(record.getName());
			content.append("\", ");
			content.append(record.isPlayBeep());

			content.append(", \"");
			// An empty MaxRecordTime defaults to "60s", and an empty FinalSilence defaults to
			// "3s".
			content.append(record.getProperty("MaxRecordTime").length() != 0 ? record
					.getProperty("MaxRecordTime")
					: "60s");

			content.append("\", ");
			content.append(record.isModal());

			content.append(", \"");
			content.append(record.getProperty("FinalSilence").length() != 0 ? record
					.getProperty("FinalSilence")
					: "3s");

			content.append("\", ");
			content.append(record.isDtmfTerminate());
			content.append(", com.jaltatia.sce.runtime.Record.");

			// The audio type is matched against the three Record audio constants and written as
			// the name of the matching runtime constant.
			Record.AudioType audioType = record.getAudioType();
			if (audioType.equals(Record.AUDIOTYPE_ALAWBASIC))
				content.append("ALAW_TYPE");
			else if (audioType.equals(Record.AUDIOTYPE_BASIC))
				content.append("BASIC_TYPE");
			else if (audioType.equals(Record.AUDIOTYPE_WAV))
				content.append("WAV_TYPE");

			content.append(", com.jaltatia.sce.runtime.Record.");
			// The record mode is mapped the same way to one of three runtime constants.
			Record.RecordMode recordMode = record.getRecordMode();
			if (recordMode.equals(Record.RECORDMODE_AUDIO))
				content.append("RECORDMODE_AUDIO");
			else if (recordMode.equals(Record.RECORDMODE_AUDIOVIDEO))
				content.append("RECORDMODE_AUDIOVIDEO");
			else if (recordMode.equals(Record.RECORDMODE_VIDEO))
				content.append("RECORDMODE_VIDEO");
			
			content.append(", promptNames, grammarInfo, events);");
		}

		content.append("\n\t\treturn record;");
		content.append("\n\t}");

		return content;
	}

	/**
	 * Emits getFields(), which builds one runtime Field per Field child of the form, each with its
	 * prompts, grammars, events, properties, n-best count and recognition target.
	 */
	private StringBuilder generateGetFields() throws CodeGenException {
		StringBuilder content = new StringBuilder();

		content.append("/**");
		content.append("\n\t * Builds the list of fields for the form.  This list is built");
		content
				.append("\n\t * by the code generator based on items in the call flow editor.");
		content
				.append("\n\t * This method should not be manually edited as changes may be");
		content.append("\n\t * overwritten by the code generator.  <br>");

		content
				.append("\n\t * To update the fields for the form, override");
		content
				.append("\n\t *     public void updateFields(Collection fields, com.jaltatia.sce.runtimecommon.SCESession mySession)");
		content.append("\n\t * ");
		content.append(getGeneratedTimestampString());
		content.append("\n\t */");
		content
				.append("\n\tpublic java.util.Collection getFields(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
		content.append("\n\t\tjava.util.List list = null;");
		content.append("\n\t\tjava.util.List promptNames = null;");
		content.append("\n\t\tjava.util.List eventPromptNames = null;");
		content.append("\n\t\tjava.util.List grammarInfo = null;");
		content.append("\n\t\tjava.util.List events = null;");
		content.append("\n\t\tjava.util.List properties = null;");
		content.append("\n\t\tcom.jaltatia.sce.runtime.Field field = null;");
		content.append("\n\t\tcom.jaltatia.sce.runtime.Event event = null;");
		content.append("\n\t\tcom.jaltatia.sce.runtime.Property property = null;");

		String name;
		List fields = getChildrenOfType(((FlowNode)getFlowNode()).getNodeDetails(),
				new Class[]{Field.class});
		if (!fields.isEmpty()) {
			content.append("\n\n\t\tlist = new java.util.ArrayList(");
			content.append(fields.size());
			content.append(");");
			// These generated locals are declared once before the per-field blocks, which then
			// reassign them for each field.
			content.append("\n\t\tString ___tempPromptName = null;");
			content.append("\n\t\tString ___tempGrammarName = null;");
			content.append("\n\t\tint nbest;");

			java.util.Iterator it = fields.iterator();
			while (it.hasNext()) {
				Field field = (Field) it.next();
				name = field.getName();

				List prompts = getChildrenOfType(field,
						new Class[] { Prompt.class });
				generatePromptList(content, "\t\t", prompts, "promptNames");

				content.append("\n\n\t\t// build the list of grammar information objects for the field");
				content.append(generateGrammarList(field, "grammarInfo"));

				// For each field, events and properties are always given a new list, presized when
				// there are items and empty otherwise, so nothing carries over from the previous
				// field.
				java.util.Collection events = getItemEvents(field);
				if (!events.isEmpty()) {
					content.append("\n\n\t\t// build events for the field: \"");
					content.append(name);
					content.append('"');

					content.append("\n\t\tevents = new java.util.ArrayList(");
					content.append(events.size());
					content.append(");");

					java.util.Iterator it2 = events.iterator();
					while (it2.hasNext()) {
						IFlowItem msg = (IFlowItem) it2.next();
						content.append(generateNewEvent(msg, "events"));
					}
				} else
					content.append("\n\t\tevents = new java.util.ArrayList();");

				// Built-in properties and external properties are appended by different helpers
				// but collected into the same generated list.
				List properties = getChildrenOfType(field,
						new Class[] { Property.class, ExternalProperty.class });
				if (!properties.isEmpty()) {
					content.append("\n\n\t\t// build properties for the field: \"");
					content.append(name);
					content.append('"');

					content.append("\n\t\tproperties = new java.util.ArrayList(");
					content.append(properties.size());
					content.append(");");

					java.util.Iterator it2 = properties.iterator();
					while (it2.hasNext()) {
						Object o = it2.next();

						// Items of any other type are skipped without output.
						if (o instanceof Property) {
							content
									.append(generateBuiltinPropertyList(
											"properties", "property",
											(Property) o));
						} else if (o instanceof ExternalProperty) {
							addExternalPropertyToList(content, "properties",
									"property", (ExternalProperty) o);
						}
					}
				} else
					content.append("\n\t\tproperties = new java.util.ArrayList();");

				// The n-best count comes from a constant if one is set, or else is read from a
				// variable at run time; if neither is set it defaults to 1. Example: numNBest ""
				// and NBestVariableId "v" gives a getIntValue() read of v; numNBest "3" gives
				// nbest = 3.
				String nbest = field.getProperty("numNBest");
				String nbestVar = field.getProperty("NBestVariableId");
				String nbestField = field.getProperty("NBestVariableFieldId");
				if (nbest.length() == 0 && nbestVar.length() == 0)
					nbest = "1";
				if (nbest.length() == 0) {
					content.append("\n\n\t\tnbest = mySession.getVariableField(new com.jaltatia.sce.runtimecommon.VariableName(\"");
					content.append(getVariableName(nbestVar, nbestField));
					content.append("\")).getIntValue();");
				} else {
					content.append("\n\n\t\tnbest = ");
					content.append(nbest);
					content.append(";");
				}

				content.append("\n\t\tfield = ");
				content.append("new com.jaltatia.sce.runtime.Field(\"");
				content.append(field.getName());
				content.append("\", ");
				// Arguments in order: name, modal flag, a fixed true, grammars, prompts, events,
				// properties, n-best, then recordUtterance and collectMark, each false when unset.
				content.append(field.getModal());
				content.append(", true, grammarInfo, promptNames, events, properties, nbest, ");
				content.append(field.getBooleanProperty("recordUtterance", false));
				content.append(", ");
				content.append(field.getBooleanProperty("collectMark", false));
				content.append(", ");
				content.append("com.jaltatia.sce.runtimecommon.SCERT.");

				// Maps the recognition target to an SCERT constant: for example "subject" gives
				// RECTARG_SUBJECT_GEN, and an empty or unknown value falls back to
				// RECTARG_BODYTEXT_GEN.
				String tmp = field.getProperty("recognitionTarget");

				if (tmp.equals("to")) {
					content.append("RECTARG_TO_GEN");
				} else if (tmp.equals("from")) {
					content.append("RECTARG_FROM_GEN");
				} else if (tmp.equals("subject")) {
					content.append("RECTARG_SUBJECT_GEN");
				} else if (tmp.equals("body-text")) {
					content.append("RECTARG_BODYTEXT_GEN");
				} else if (tmp.equals("body-original")) {
					content.append("RECTARG_BODYORIGINAL_GEN");
				} else {
					content.append("RECTARG_BODYTEXT_GEN");
				}

				content.append(");");

				content.append("\n\t\tlist.add(field);");
			}
		} else {
			// A form without fields returns an empty list rather than null.
			content.append("\n\n\t\t// Form has no fields associated");

			content.append("\n\t\tlist = new java.util.ArrayList();");
		}

		content.append("\n\n\t\treturn(list);");
		content.append("\n\t}");
		return content;
	}
	
	/**
	 * Builds the Java constructor expression for one web input field. The type checks are separate
	 * ifs, not else-ifs, so the last matching type decides the text, and a field of none of the
	 * five types yields null.
	 */
	private static String addFormElement(WebInputField field) {
		String elementStr = null;
		if (field instanceof TextInputField) {
			String type = ((TextInputField)field).getType();
			String required = field.getProperty("required");
			String minLength = field.getProperty("minlength");
			String additional_props = field.getProperty("addition");
			// Name, label, type, required flag, minimum length and additional properties are all
			// written as quoted strings, unescaped.
			elementStr =  new StringBuilder("new com.jaltatia.sce.runtime.html.genmodel.TextInput(\"").append(
					field.getName()).append("\", \"").append(field.getLabel()).append("\", \"")
					.append(type).append("\", \"").append(required)
					.append("\", \"").append(minLength).append("\", \"")
					.append(additional_props).append("\")").toString();
		}
		if ((field instanceof ChoiceInputField)) {
			String choicesTextset = ((ChoiceInputField)field).getChoicesTextset();
			String type =field.getProperty("choice_type");
			String variable = field.getProperty("choices_variable");
			String varField = field.getProperty("choices_varfield");
			// The choice variable is written as "variable:field" when a field is set; with no
			// field set, only the variable name is used.
			if (!(varField.isEmpty()))
				variable = variable + ":" + varField;
			// A non-empty textset selects the TEXTSET choice type; otherwise the choices come from
			// the variable (VARIABLE).
			String choiceType = (choicesTextset != null) && (!(choicesTextset.isEmpty()))
					? "com.jaltatia.sce.runtime.html.genmodel.ChoiceInput.ChoiceType.TEXTSET" 
							: "com.jaltatia.sce.runtime.html.genmodel.ChoiceInput.ChoiceType.VARIABLE";
					
			elementStr =  new StringBuilder("new com.jaltatia.sce.runtime.html.genmodel.ChoiceInput(\"").append(
					field.getName()).append("\", \"").append(field.getLabel()).append("\",  \"")
					.append(type).append("\", \"").append(variable).append("\",\"").append(
							choicesTextset).append("\",").append(choiceType).append(")").toString();
		}
		if (field instanceof LocationInputField){
			elementStr =  new StringBuilder("new com.jaltatia.sce.runtime.html.genmodel.LocationInput(\"").append(
					field.getName()).append("\", \"").append(field.getLabel()).append("\")").toString();
		}
		if (field instanceof TakePicture){
			String type = ((TakePicture)field).getType();
			// The picture type is written without its first five characters.
			elementStr =  new StringBuilder("new com.jaltatia.sce.runtime.html.genmodel.PictureInput(\"").append(
					field.getName()).append("\", \"").append(field.getLabel()).append("\", \"")
					.append(type.substring(5)).append("\")").toString();
		}
		if (field instanceof TextAreaInputField) {

			int rows = ((TextAreaInputField)field).getNumRows();
			int cols = ((TextAreaInputField)field).getNumCols();
			String required = field.getProperty("required");

			// Rows and columns are written as unquoted int literals, and the required flag as a
			// quoted string.
			elementStr =  new StringBuilder("new com.jaltatia.sce.runtime.html.genmodel.TextAreaInput(\"").append(
					field.getName()).append("\", \"").append(field.getLabel()).append("\", ")
					.append(rows).append(", ").append(cols)
					.append(", \"").append(required).append("\")").toString();
		}

		return elementStr;
	}
}
