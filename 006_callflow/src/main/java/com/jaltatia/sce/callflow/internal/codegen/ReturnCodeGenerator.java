/*
 * Builds Java source text for Return nodes in a call flow. A new class is declared as extending
 * the runtime Return class. On update, the getOutputParams, getPrompts and getTrackingActions
 * methods are regenerated and passed to the inherited replaceMethod. getWebForm is regenerated
 * only when the project has the web nature. Each generator fills a fresh StringBuilder, and its
 * text is spliced into the source file.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.internal.appflow.FlowNode;
import com.jaltatia.sce.callflow.internal.flowitem.ChoiceInputField;
import com.jaltatia.sce.callflow.internal.flowitem.LocationInputField;
import com.jaltatia.sce.callflow.internal.flowitem.Prompt;
import com.jaltatia.sce.callflow.internal.flowitem.TakePicture;
import com.jaltatia.sce.callflow.internal.flowitem.TextInputField;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class for generating/updating Java code for Return app nodes.
 */
class ReturnCodeGenerator extends FlowNodeGenerator {

	/**
	 * Passed to setParentClassName in the constructor, so the inherited parent-class name is set
	 * before any declaration is generated.
	 */
	private static String PARENT_CLASS_NAME = "com.jaltatia.sce.runtime.Return";

	public ReturnCodeGenerator() {
		super();
		setParentClassName(PARENT_CLASS_NAME);
	}

	/**
	 * Emits only the class Javadoc and the opening line with its brace; members are added by the
	 * update step, which does not close the class.
	 */
	protected StringBuilder generateNewClassDecl() throws CodeGenException {

		// initialize
		StringBuilder sb = new StringBuilder();

		// java doc
		sb.append("/**");
		sb
				.append("\n * Implements the return from an application.  A Return class allows an application");
		sb
				.append("\n * to do some processing.  If the application is invoked by another application,");
		sb
				.append("\n * then this class will define the parameters returned to the calling application.");
		sb.append("\n * ");
		// The timestamp line lets a reader of the generated file see when this Javadoc was
		// produced.
		sb.append(this.getGeneratedTimestampString());
		sb.append("\n */");

		// class declaration info
		sb.append("\npublic class ");
		sb.append(this.getFlowNodeName());
		sb.append(" extends ");
		sb.append(this.getParentClassName());
		sb.append(" {");

		return sb;
	}

	/**
	 * Replaces the same generated methods on every run; code outside those methods is left to
	 * replaceMethod's handling.
	 */
	protected void generateUpdatedFile(IProgressMonitor monitor)
			throws CodeGenException {

		// implement progress monitor
		final int NUMWORKUNITS = 3;
		monitor.beginTask("Updating " + this.getFlowNodeName()
				+ " contents", NUMWORKUNITS);

		// replace getOutputParams method
		this.replaceMethod("public", "java.util.Collection",
				"getOutputParams", generateGetOutputParams());
		monitor.worked(1);

		// replace getPrompts method
		this.replaceMethod("public", "java.util.Collection", "getPrompts",
				generateGetPrompts());
		monitor.worked(1);

		// Replace getTrackingActions method.
		this.replaceMethod("public", "java.util.Collection",
				"getTrackingActions", generateGetTrackingActions());
		monitor.worked(1);

		// Replace getWebForm method
		try {
			// The nature check reads the project's description, which can fail with a
			// CoreException.
			if (this.getSourceFile().getProject().hasNature(
					"com.jaltatia.sce.core.webnature")) {
				this.replaceMethod(
						"public",
						"com.jaltatia.sce.runtime.html.genmodel.WebForm",
						"getWebForm", generateGetWebForm());
			}
		} catch (CoreException ce) {
			// Wraps the platform failure so callers only need to handle CodeGenException.
			throw new CodeGenException(ce);
		}
		monitor.worked(1);

		return;
	}
	
	/**
	 * Generates/updates the getWebForm() method for this return node,
	 * adding a text display for each prompt in the node.
	 */
	private StringBuilder generateGetWebForm()throws CodeGenException{
		
		//Find the text inputFields and prompts within node.
		Class[] webClasses  = new Class[] {TextInputField.class, 
											ChoiceInputField.class,
											LocationInputField.class,
											TakePicture.class,
											Prompt.class};
		// Collects input fields, pictures and prompts from the node details, then filters them in
		// the loop below.
		List objects = this.getChildrenOfType(((FlowNode)this.getFlowNode()).getNodeDetails(), 
								webClasses);
		
		StringBuilder sb = new StringBuilder(); 
		sb.append("/**");
		sb.append("\n\t * Returns a WebForm object which contains data for web elements.");
		sb.append("\n\t * ");
		sb.append(this.getGeneratedTimestampString());
		sb.append("\n\t */");

		//method declaration
		sb.append("\n\tpublic com.jaltatia.sce.runtime.html.genmodel.WebForm getWebForm("+
				"com.jaltatia.sce.runtimecommon.SCESession mySession){");
		
		//Create a WebForm object that will hold all the web elements.
		sb.append("\n\t\tcom.jaltatia.sce.runtime.html.genmodel.WebForm webForm= "+
				"new com.jaltatia.sce.runtime.html.genmodel.WebForm();");
		
		for (Object object : objects){
			
			// Only Prompt children emit an element; matched objects of the other four types add
			// nothing to the form.
			if(object instanceof Prompt){
				Prompt prompt = (Prompt)object;
				// The prompt's name is placed inside a quoted string literal, so a prompt named
				// "Welcome" yields new TextDisplay("Welcome").
				sb.append("\n\t\twebForm.addElement(new com.jaltatia.sce.runtime.html.genmodel.TextDisplay(\"");
				sb.append(prompt.getName());
				sb.append("\"));");
			}	
		}
			
		//Return webForm
		sb.append("\n\t\treturn(webForm);");

		//End method
		sb.append("\n\t}");
		
		return sb;
	}
}
