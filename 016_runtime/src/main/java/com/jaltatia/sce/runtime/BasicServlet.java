package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;

/**
 * Base of the generated servlet nodes (and sub-flow entries): runs the node's own code, then goes
 * to the first enabled branch.
 */
public abstract class BasicServlet extends AppServlet
{
	/**
	 * Overridden by the node: the code the node runs.
	 */
	public void servletImplementation(SCESession mySession)
	{
	}

	/**
	 * Generated: the node's branches (Goto objects), or null.
	 */
	public Collection getBranches(SCESession mySession)
	{
		return null;
	}

	/**
	 * Overridden to enable the branch to take (see Goto.setEnabled).
	 */
	public void updateBranches(Collection branches, SCESession mySession)
	{
	}

	@Override
	void handleRequest(SCESession mySession) throws IOException, ServletException
	{
		// The node's code runs before the branches are read and updated, so it can set the values
		// the branch choice depends on.
		servletImplementation(mySession);
		Collection branches = getBranches(mySession);
		updateBranches(branches, mySession);
		if (branches != null)
		{
			// Every element must be a Goto. Branches are checked in collection order, and only the
			// first enabled one is taken.
			for (Object branch : branches)
			{
				if (((Goto) branch).isEnabled())
				{
					forward(mySession, ((Goto) branch).getNext());
					return;
				}
			}
		}
		// Reached when there are no branches or none is enabled.
		mySession.throwRTException("No enabled branch in servlet node " + getName());
	}
}
