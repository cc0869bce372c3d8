package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;

/**
 * Base of the generated disconnect nodes: plays the node's prompts and disconnects the call,
 * returning the output parameters to the platform.
 */
public abstract class Disconnect extends Form
{
	/**
	 * Overridden by the generated node: its output parameters, or null.
	 */
	public Collection getOutputParams(SCESession mySession)
	{
		return null;
	}

	@Override
	void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException
	{
		// Prompts are loaded and updated before any output, so the node can change them for this
		// call.
		Collection<IRuntimePrompt> prompts = Record.loadPrompts(getPrompts(mySession), mySession);
		updatePrompts(prompts, mySession);
		generator.formBegin(this);
		generator.blockBegin();
		// The prompts are written in the block ahead of the disconnect, so they come before it.
		for (IRuntimePrompt prompt : prompts)
		{
			((Prompt) prompt).generate(generator);
		}
		// A null parameter collection is passed through to the generator.
		generator.disconnectBegin(this, getOutputParams(mySession));
		generator.disconnectEnd(this);
		generator.blockEnd();
		generator.formEnd(this);

		// Tracking runs after the document is written. An item that is not Trackable raises a
		// runtime error.
		Collection trackingActions = getTrackingActions(mySession);
		if (trackingActions != null)
		{
			for (Object item : trackingActions)
			{
				if (!(item instanceof Trackable))
					mySession.throwRTException("Invalid Tracking item in Form " + getClass().getName());
				((Trackable) item).trackItems(mySession);
			}
		}
	}
}
