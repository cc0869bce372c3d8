/*
 * Generates Java source text for a runtime menu class from a Menu flow node, building each piece
 * in a StringBuilder as tab-indented source lines. generateUpdatedFile replaces the constructor
 * and then a fixed sequence of accessor methods, reporting one unit of progress to the monitor
 * after each. generateConstructorBody appends constructor statements taken from the node's boolean
 * and recognition-target properties. generateGetChoices writes a getChoices method whose choice
 * objects take a different form when the project has the web nature. generateNewClassDecl writes
 * the class header using the stored parent class name.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.internal.appflow.FlowNode;
import com.jaltatia.sce.callflow.internal.appflow.Menu;
import com.jaltatia.sce.callflow.internal.flowitem.Choice;
import com.jaltatia.sce.callflow.internal.flowitem.WebChoice;
import com.jaltatia.sce.core.codegen.CodeGen;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

class MenuCodeGenerator extends FlowNodeGenerator {
	
	/**
	 * Fully qualified superclass for generated menus; it is static and not final, so a change here
	 * affects every generator constructed afterwards.
	 */
	protected static String PARENT_CLASS_NAME = "com.jaltatia.sce.runtime.Menu";

	/**
	 * Stores the parent class name that generateNewClassDecl later reads back through
	 * getParentClassName.
	 */
	public MenuCodeGenerator() {
		setParentClassName(MenuCodeGenerator.PARENT_CLASS_NAME);
	}
	
	/**
	 * Adds code to the constructor to set various Menu properties
	 * and the Menu's recognition target 
	 * 
	 * @param contents  contents to add code to
	 */
	protected void generateConstructorBody(StringBuilder contents) throws CodeGenException {		

		// Both flags default to false, so a node without these properties gets no setter call in
		// the generated constructor.
		if(((Menu)getFlowNode()).getBooleanProperty("recordUtterance", false)) {
			contents.append("\n\t\tsetRecordUtterance(true);");			
		}		
		if(((Menu)getFlowNode()).getBooleanProperty("collectMark", false)) {
			contents.append("\n\t\tsetCollectMark(true);");			
		}	
		if (hasDisconnectHandler(getFlowNode(), true)) {
			// override the default disconnect handler
			contents.append("\n\t\tsetNeedsDefaultDisconnectHandler(false);");
		}
		// The call is opened here and closed after the branches, so each branch only appends a
		// constant name; for example, recognitionTarget "from" yields
		// setRecognitionTarget(com.jaltatia.sce.runtimecommon.SCERT.RECTARG_FROM_GEN);.
		contents.append("\n\t\tsetRecognitionTarget(com.jaltatia.sce.runtimecommon.SCERT."); 
		String tmp = ((Menu)getFlowNode()).getProperty("recognitionTarget");
		if(tmp.equals("to")) {
			contents.append("RECTARG_TO_GEN");
		} else if(tmp.equals("from")) {
			contents.append("RECTARG_FROM_GEN");
		} else if(tmp.equals("subject")) {
			contents.append("RECTARG_SUBJECT_GEN");
		} else if(tmp.equals("body-text")) {
			contents.append("RECTARG_BODYTEXT_GEN");
		} else if(tmp.equals("body-original")) {
			contents.append("RECTARG_BODYORIGINAL_GEN");
		} else { // default
			contents.append("RECTARG_BODYTEXT_GEN");
		}
		contents.append(");");	
					
	}
	
	/**
	 * Generates new contents for the Menu class file.  The contents for the 
	 * file are computed from the the Menu that is being represented.
	 */
	protected void generateUpdatedFile(IProgressMonitor monitor) throws CodeGenException {
		final int num_chunks = 9;
		monitor.beginTask("Updating " + getFlowNodeName() + " contents", num_chunks); //$NON-NLS-1$ //$NON-NLS-2$

		// Each replacement is followed by one worked unit, so the progress bar advances step by
		// step in this order.
		replaceConstructor();
		monitor.worked(1);
		// Each call passes the modifier, the return type, the method name and the complete
		// generated method text.
		replaceMethod("public", "java.util.Collection", "getLinks", generateGetLinks());		 //$NON-NLS-1$  //$NON-NLS-2$
		monitor.worked(1);
		replaceMethod("public", "java.util.Collection", "getProperties", generateGetProperties()); //$NON-NLS-1$  //$NON-NLS-2$
		monitor.worked(1);
		replaceMethod("public", "java.util.Collection", "getEvents", generateGetEvents()); //$NON-NLS-1$  //$NON-NLS-2$ 
		monitor.worked(1);
		replaceMethod("public", "java.util.Collection", "getChoices", generateGetChoices()); //$NON-NLS-1$  //$NON-NLS-2$
		monitor.worked(1);
		replaceMethod("public", "java.util.Collection", "getPrompts", generateGetPrompts()); //$NON-NLS-1$  //$NON-NLS-2$
		monitor.worked(1);
		replaceMethod("public", "java.util.Collection", "getTrackingActions", generateGetTrackingActions()); //$NON-NLS-1$  //$NON-NLS-2$
		monitor.worked(1);
		replaceMethod("public", "boolean", "getAutoFlush", generateGetAutoFlush());	 //$NON-NLS-1$  //$NON-NLS-2$
		monitor.worked(1);
		replaceMethod("public", "String", "isPreferedPath", generateIsPreferredPath()); //$NON-NLS-1$  //$NON-NLS-2$
		monitor.worked(1);
		replaceMethod("public", "boolean", "isSecureFetch", generateIsSecureFetch()); //$NON-NLS-1$  //$NON-NLS-2$
		monitor.worked(1);

	}

	
	/**
	 * Generates the getChoices method implementation
	 * 
	 * @return	a <code>StringBuilder</code> holding the method contents
	 */    		
	private StringBuilder generateGetChoices() throws CodeGenException {
		// is this a web project?
		boolean isWeb = false;
		// If the nature query throws CoreException, the project is treated as non-web.
		try {
			if (getProject().hasNature("com.jaltatia.sce.core.webnature")) { //$NON-NLS-1$
				isWeb = true;
			}
		} catch (CoreException e) {} // ignore

		StringBuilder sb = new StringBuilder();
		
		sb.append("/**"); //$NON-NLS-1$
		sb.append("\n\t * Builds the list of choices for the menu.  This list is built"); //$NON-NLS-1$
		sb.append("\n\t * automatically by the code generator and should not be edited"); //$NON-NLS-1$
		sb.append("\n\t * manually.  Future code generation may overwrite any changes"); //$NON-NLS-1$
		sb.append("\n\t * to this method.<br>"); //$NON-NLS-1$
		sb.append("\n\t * To modify the list of choices, override:<br>"); //$NON-NLS-1$
		sb.append("\n\t *    updateChoices(Collection choices, SCESession mySession)"); //$NON-NLS-1$
		sb.append("\n\t * "); //$NON-NLS-1$
		sb.append(getGeneratedTimestampString());
		sb.append("\n\t */"); //$NON-NLS-1$
		sb.append("\n\tpublic java.util.Collection getChoices(com.jaltatia.sce.runtimecommon.SCESession mySession) {"); //$NON-NLS-1$
		// The generated method declares list, choice and grammarInfo once, before any choice
		// block, so every block reuses the same locals; the declared choice type follows isWeb.
		sb.append("\n\t\tjava.util.List list = null;"); //$NON-NLS-1$
		if (isWeb) {
			sb.append("\n\t\tcom.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput choice = null;"); //$NON-NLS-1$
		} else {
			sb.append("\n\t\tcom.jaltatia.sce.runtime.Choice choice = null;"); //$NON-NLS-1$
		}
		sb.append("\n\t\tjava.util.Collection grammarInfo = null;"); //$NON-NLS-1$
			
		// get the list of choices from the flow node
		
		List /*<Choice/WebChoice>*/ choices = FlowNodeGenerator.getChildrenOfType(((FlowNode)getFlowNode()).getNodeDetails(), new Class[] {Choice.class, WebChoice.class}); 

		if (!choices.isEmpty()) {
			// The list is presized to the number of choices; three choices give new
			// java.util.ArrayList(3).
			sb.append("\n\t\tlist = new java.util.ArrayList("); //$NON-NLS-1$
			sb.append(choices.size());
			sb.append(");"); //$NON-NLS-1$
			sb.append("\n\t\tString ___tempGrammarName = null;"); //$NON-NLS-1$
				
			// generate the choice code for each one
			Iterator it = choices.iterator();
			while(it.hasNext()) {
				// The cast assumes every child matches the project kind: WebChoice for web
				// projects, Choice otherwise.
				if (isWeb) {
					WebChoice choice = (WebChoice)it.next();

					String textsetValue = choice.getChoicesTextset();
					String varfieldValue = choice.getProperty("choices_variable");
					String varfield = choice.getProperty("choices_varfield");
					String icon = choice.getProperty("choice_icon");
					String description = choice.getDescriptionTextset();
					// Choice Img: Assume to use default folder if prefix not selected
					if (icon.length() > 0) {
						String imgFolder = "css/images/";
						if ( !(icon.contains("/") || icon.contains("\\")) ) {  // File name only
							icon = imgFolder + icon;
						}
					}
					// A field is joined to its variable with a colon, so variable "order" with
					// field "item" gives "order:item".
					if (!varfield.isEmpty()) {
						varfieldValue = varfieldValue + ":" + varfield;
					}
					// A null mapping means the choice has no target, and generation stops with an
					// exception tied to that choice.
					StringBuilder nextValue = buildUrlMapping((IAppFlowNode)choice.getReferenceObject());
					if (nextValue == null) {
						throw new CodeGenException(choice, "Web Choice does not have a next form set");
					}

					String choicesType = "com.jaltatia.sce.runtime.html.genmodel.ChoiceInput.ChoiceType.VARIABLE";
					// TEXTSET is chosen only for a non-empty textset; otherwise the choice values
					// come from the variable.
					if (textsetValue != null && !textsetValue.isEmpty()) {
						choicesType = "com.jaltatia.sce.runtime.html.genmodel.ChoiceInput.ChoiceType.TEXTSET";
					}
					
					// The arguments, in order, are the name twice, the variable spec, the textset,
					// the unquoted ChoiceType constant, the next mapping, the icon and the
					// description; every string except the mapping is escaped.
					sb.append("\n\n\t\tchoice = new com.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput(\""); //$NON-NLS-1$
					sb.append(CodeGen.escapeJavaStringContents(choice.getName()));
					sb.append("\", \""); //$NON-NLS-1$
					sb.append(CodeGen.escapeJavaStringContents(choice.getName()));
					sb.append("\", \""); //$NON-NLS-1$
					sb.append(CodeGen.escapeJavaStringContents(varfieldValue));
					sb.append("\", \""); //$NON-NLS-1$
					sb.append(textsetValue == null ? null : CodeGen.escapeJavaStringContents(textsetValue));  // "" = no textsets
					sb.append("\", ");
					sb.append(choicesType);
					sb.append(", \""); //$NON-NLS-1$
					sb.append(nextValue.toString());
					sb.append("\", \""); //$NON-NLS-1$
					sb.append(CodeGen.escapeJavaStringContents(icon));
					sb.append("\", \""); //$NON-NLS-1$
					sb.append(CodeGen.escapeJavaStringContents(description));
					sb.append("\");"); //$NON-NLS-1$
				} else {
					Choice choice = (Choice)it.next();

					StringBuilder nextValue = buildUrlMapping((IAppFlowNode)choice.getReferenceObject());
					if (nextValue == null) {
						throw new CodeGenException(choice, "Choice does not have a next form set");
					}

					String dtmfValue = choice.getProperty("ActivateDTMF"); //$NON-NLS-1$
					// The DTMF variable name is derived from the separate variable and field
					// properties of the choice.
					String dtmfVarValue = getVariableName(choice.getProperty("dtmf.var"), choice.getProperty("dtmf.field")); //$NON-NLS-1$ //$NON-NLS-2$
				
					sb.append("\n\n\t\t// build the list of grammar information objects for the choice"); //$NON-NLS-1$
					// The grammar code assigns grammarInfo before the Choice constructor below
					// references it.
					sb.append(generateGrammarList(choice, "grammarInfo")); //$NON-NLS-1$

					sb.append("\n\n\t\tchoice = new com.jaltatia.sce.runtime.Choice(\""); //$NON-NLS-1$
					sb.append(CodeGen.escapeJavaStringContents(choice.getName()));
					sb.append("\", "); //$NON-NLS-1$
					// Precedence is a literal DTMF key first, passed quoted with true, then a DTMF
					// variable, passed quoted with false, and otherwise null with true; for
					// example, ActivateDTMF "1" emits "1", true.
					if (dtmfValue.length() > 0) {
						sb.append('"');
						sb.append(dtmfValue);
						sb.append("\", true"); //$NON-NLS-1$
					} else if (dtmfVarValue.length() > 0) {
						sb.append('"');
						sb.append(dtmfVarValue);
						sb.append("\", false"); //$NON-NLS-1$
					} else {
						sb.append("null, true"); //$NON-NLS-1$
					}			
					sb.append(", \""); //$NON-NLS-1$
					String tmp = choice.getProperty("AcceptChoice"); //$NON-NLS-1$
					// An empty AcceptChoice falls back to "exact".
					sb.append(tmp.length() != 0 ? tmp : "exact" ); //$NON-NLS-1$
					sb.append("\", \""); //$NON-NLS-1$
					sb.append(nextValue);
					sb.append("\", "); //$NON-NLS-1$
					sb.append("grammarInfo, true);"); //$NON-NLS-1$
				}
			
				// Both branches assign the shared choice local, so this single add line serves
				// either kind.
				sb.append("\n\t\tlist.add(choice);"); //$NON-NLS-1$
			}
		} else {
			// A menu with no choices still returns an empty list rather than null.
			sb.append("\n\n\t\t// Menu has no choices associated"); //$NON-NLS-1$
			sb.append("\n\t\tlist = new java.util.ArrayList();"); //$NON-NLS-1$
		}
					
		sb.append("\n\n\t\treturn(list);"); //$NON-NLS-1$
		sb.append("\n\t}"); //$NON-NLS-1$
		return sb;
	}

	/**
	 * Emits only the Javadoc and the opening of the class, leaving the brace open; a node named
	 * Main with the default parent gives "public class Main extends com.jaltatia.sce.runtime.Menu
	 * {".
	 */
	protected StringBuilder generateNewClassDecl() {
		StringBuilder sb = new StringBuilder();
		sb.append("/**"); //$NON-NLS-1$
		sb.append("\n * Class that represents a menu.  A menu can contain prompts, choices and links"); //$NON-NLS-1$
		sb.append("\n * as well as handlers for various events that may occur while the menu is executing"); //$NON-NLS-1$
		sb.append("\n * "); //$NON-NLS-1$
		sb.append(getGeneratedTimestampString());
		sb.append("\n */"); //$NON-NLS-1$
		sb.append("\npublic class "); //$NON-NLS-1$
		sb.append(getFlowNodeName());
		sb.append(" extends "); //$NON-NLS-1$
		sb.append(getParentClassName());
		sb.append(" {"); //$NON-NLS-1$
		return sb;
	}

}
