package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.ServletException;

/**
 * Base of the generated markup nodes: within the node's form, the node writes its own markup, then
 * the form submits to the next node.
 */
public abstract class MLServlet extends Form
{
	/**
	 * Overridden by the node: writes markup into the started form, and may add items to the submit
	 * or change its method.
	 */
	public void markupLanguageGeneration(PrintStream out, Submit submit, SCESession mySession)
	{
	}

	@Override
	void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException
	{
		// Fetched before the markup is written, so markupLanguageGeneration can add items or
		// change the method before the submit is generated below.
		Submit submit = getSubmit(mySession);
		generator.formBegin(this);
		// The generator must be an OutputGenerator, or the cast fails. The markup goes straight to
		// its stream, inside the started form.
		markupLanguageGeneration(((OutputGenerator) generator).out, submit, mySession);
		generator.blockBegin();
		submit.generate(generator);
		generator.blockEnd();
		generator.formEnd(this);
	}
}
