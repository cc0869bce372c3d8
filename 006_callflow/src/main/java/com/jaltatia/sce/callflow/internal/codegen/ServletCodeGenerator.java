package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.internal.flowitem.GoTo;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class for generating/updating Java code for Servlet app nodes.
 */
class ServletCodeGenerator extends FlowNodeGenerator {

	private static String PARENT_CLASS_NAME = "com.jaltatia.sce.runtime.BasicServlet";

	public ServletCodeGenerator() {
		super();
		setParentClassName(PARENT_CLASS_NAME);
	}

	protected StringBuilder generateNewClassDecl() throws CodeGenException {

		// initialize
		StringBuilder sb = new StringBuilder();

		// java doc
		sb.append("/**");
		sb
				.append("\n * A basic servlet which allows a user to define their code, generate");
		sb.append("\n * any output, and to select where to transition to next.");
		sb.append("\n * ");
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

	protected void generateUpdatedFile(IProgressMonitor monitor)
			throws CodeGenException {

		boolean fileExists = this.getSourceFile().exists();

		// implement progress monitor
		final int NUMWORKUNITS = (fileExists) ? 2 : 3;
		monitor.beginTask("Updating " + this.getFlowNodeName()
				+ " contents", NUMWORKUNITS);

		// servletImplementation is written only when the source file does not yet exist, so user
		// code added there is never replaced on later generations.
		if (!fileExists) {
			// write servletImplementation method
			this.replaceMethod("public", "void",
					"servletImplementation", generateServletImplementation());
			monitor.worked(1);
		}

		// replace/write getBranches method
		this.replaceMethod("public", "java.util.Collection", "getBranches",
				generateGetBranches());
		monitor.worked(1);

		// Replace/write the isPreferedPath method.
		this.replaceMethod("public", "String", "isPreferedPath",
				generateIsPreferredPath());
		monitor.worked(1);
		return;
	}

	/**
	 * This method generates/updates the getBranches method. The
	 * implementation of this method should not change all that often because
	 * it explicitly defines which branches this node can take at runtime.
	 * 
	 * @throws CodeGenException
	 */
	private StringBuilder generateGetBranches() throws CodeGenException {

		// initialize
		StringBuilder sb = new StringBuilder();

		// java doc
		sb.append("/**");
		sb
				.append("\n\t * Builds the list of branches that are defined for this servlet object.");
		sb
				.append("\n\t * This list is built automatically by defining Goto nodes in the call flow editor.");
		sb
				.append("\n\t * It is the programmer's responsibilty to provide at least one enabled Goto.<BR>");
		sb.append("\n\t *");
		sb.append("\n\t * The user should override updateBranches() to determine which Goto that the");
		sb
				.append("\n\t * framework will activate.  If there is not at least one enabled Goto item, ");
		sb.append("\n\t * the framework will throw a runtime exception.<BR>");
		sb.append("\n\t *");
		sb
				.append("\n\t * This method is generated automatically and changes to it may");
		sb.append("\n\t * be overwritten next time code is generated.  To modify the list");
		sb
				.append("\n\t * of branches for the flow item, override:");
		sb.append("\n\t *     <code>updateBranches(Collection branches, SCESession mySession)</code>");
		sb.append("\n\t *");
		sb.append("\n\t * @return a Collection of <code>com.jaltatia.sce.runtime.Goto</code>");
		sb
				.append("\n\t * objects that will be evaluated at runtime.  If there are no gotos");
		sb.append("\n\t * defined in the Servlet node, then this returns null.");
		sb.append("\n\t * ");
		sb.append(this.getGeneratedTimestampString());
		sb.append("\n\t */");

		// method
		sb
				.append("\n\tpublic java.util.Collection getBranches(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
		sb.append("\n\t\tjava.util.List list = null;");
		sb.append("\n\t\tcom.jaltatia.sce.runtime.Goto aGoto = null;");

		// get item details
		List gotoChildren = this
				.getChildrenOfType(this.getFlowNode().getNodeDetails(), new Class[] { GoTo.class });

		// check for zero gotos
		if (!gotoChildren.isEmpty()) {

			// write out list declaration
			sb.append("\n\t\tlist = new java.util.ArrayList(");
			// The list is pre-sized to the GoTo count; for example, three GoTo items produce "new
			// java.util.ArrayList(3);".
			sb.append(gotoChildren.size());
			sb.append(");");
		}

		// for each goto entry, create GoTo object
		Iterator it = gotoChildren.iterator();
		while (it.hasNext()) {
			GoTo item = (GoTo) it.next();

			// verify that the reference object is not null.
			if (item.getReferenceObject() == null) {
				throw new CodeGenException(item, "Next form has not been set");
			}

			// generate goto
			sb.append("\n\n\t\taGoto = ");
			// generateNewGoto appends the expression that builds the Goto; the semicolon after it
			// closes the assignment to aGoto.
			this.generateNewGoto(item, sb);
			sb.append(';');

			// add goto to list
			sb.append("\n\t\tlist.add(aGoto);");
		}

		// return call
		sb.append("\n\n\t\treturn list;");

		// end method
		sb.append("\n\t}");

		return sb;
	}

	/**
	 * This method generates/updates the servletImplementation method. This is
	 * where you put in all of your customized implementation code. However,
	 * creation of goto objects should be put in the getBranches method!
	 */
	protected StringBuilder generateServletImplementation() {

		// initialize
		StringBuilder sb = new StringBuilder();

		// java doc
		sb.append("/**");
		sb
				.append("\n\t * This method allows for custom integration with other Java components.");
		sb
				.append("\n\t * You may use Java for sophisticated logic or to integrate with custom");
		sb
				.append("\n\t * connectors (i.e. JMS, custom web services, sockets, XML, JAXB, etc.)");
		sb.append("\n\t *");
		sb.append("\n\t * Any custom code added here should work as efficiently as possible to prevent delays.");
		sb.append("\n\t * It's important to design your callflow so that the voice browser (Voice Portal/IR)");
		sb.append("\n\t * is not waiting too long for a response as this can lead to a poor caller experience.");
		sb.append("\n\t * Additionally, if the response to the client voice browser exceeds the configured");
		sb.append("\n\t * timeout, the platform may throw an \"error.badfetch\". ");
		sb.append("\n\t *");
		sb
				.append("\n\t * Using this method, you have access to all session variables through the ");
		sb.append("\n\t * SCESession object.");
		sb.append("\n\t *");
		sb
				.append("\n\t * The code generator will *** NOT *** overwrite this method in the future.");
		sb.append("\n\t * ");
		sb.append(this.getGeneratedTimestampString());
		sb.append("\n\t */");

		// method decl
		sb
				.append("\n\tpublic void servletImplementation(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
		sb.append("\n");
		sb.append("\n\t\t// TODO: Add your code here!");
		sb.append("\n");
		sb.append("\n\t}");

		return sb;
	}

}
