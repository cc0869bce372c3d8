package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.IDebugging;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Base for a data node: runs its data actions, then forwards to the next flow node unless an
 * action already forwarded.
 */
public abstract class Data extends AppServlet
{
	private Next nextValue = null;

	public abstract boolean executeDataActions(SCESession mySession) throws Exception;
	public abstract Next getNext(SCESession mySession);
	
	/**
	 * Set the next page/form explicitly instead of in data connector
	 * @param next the next flow node
	 */
	public void setNext( Next next )
	{
		// An explicit next set here takes precedence over getNext(mySession) in handleRequest.
		nextValue = next;
	}

	public final void handleRequest(SCESession mySession) throws IOException, ServletException
	{
		boolean branched = false;
		try
		{
			// True means an action already forwarded the request, so handleRequest must not
			// forward a second time.
			branched = executeDataActions(mySession);
		}
		catch (Exception e)
		{
			// IOException and ServletException pass through unchanged; any other exception is
			// formatted and rewrapped as a ServletException so the method signature holds.
			if (e instanceof IOException)
			{
				throw (IOException)e;
			}
			if (e instanceof ServletException)
			{
				throw (ServletException)e;
			}

			StringBuffer sb = new StringBuffer();
			Trackable.formatException(e, sb);

			throw new ServletException(sb.toString());
		}

		if (!branched)
		{			
			Next next;
			if (nextValue == null)
				next = getNext(mySession);
			else 
				next = nextValue;

			// A null next leaves nowhere to forward, so this raises a runtime exception instead of
			// reaching next.getNext() below.
			if (next == null)
				mySession.throwRTException("Invalid Data Collection in form " + getName() + ", missing reference to next flow node");

			if(mySession.isRunInDebug())
			{
				String projectName = "";
				String servletName = "";
				try
				{
					HttpServletRequest request = mySession.getRequest();
					// substring(1) drops the leading slash of the context path; an empty context
					// path throws here, and the catch leaves projectName as "".
					projectName = request.getContextPath().substring(1);
					servletName = request.getServletPath();
					int index = servletName.lastIndexOf('/');
					// Keeps only the last path segment; with no slash, lastIndexOf gives -1 and
					// the whole servlet path is kept.
					servletName = servletName.substring(index+1);
				}
				catch(Exception e)	
				{
					if (mySession.isDDTraceEnabled())
					{
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Unexpected context path [" + mySession.getRequest().getContextPath() + "]");
					}
				}

				DebugInfo debugInfo = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");

				if ((next instanceof IDebugging) && (debugInfo != null))
					debugInfo.checkBreakPoint(projectName, servletName, next.getDebugId(), "Next");
			}

			forward(mySession, next.getNext());

		}
	}

	/**
	 * Runs actions in collection order and returns true as soon as a Next or a true Condition with
	 * a target forwards; returns false if every action completed without forwarding.
	 */
	public boolean evaluateActions
	(
			Collection actions,
			SCESession mySession
	) throws Exception
	{
		String projectName = "";
		String servletName = "";
		try
		{
			HttpServletRequest request = mySession.getRequest();
			projectName = request.getContextPath().substring(1);
			servletName = request.getServletPath();
			int index = servletName.lastIndexOf('/');
			servletName = servletName.substring(index+1);
		}
		catch(Exception e)	
		{
			if (mySession.isDDTraceEnabled())
			{
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Unexpected context path [" + mySession.getRequest().getContextPath() + "]");
			}
		}

		// Stays null outside debug mode, which turns off every breakpoint check below.
		DebugInfo debugInfo = null;

		// only retrieve debugging info if in debug mode
		if (mySession.isRunInDebug())
		{
			debugInfo = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
		}

		try
		{
			Iterator iter = actions.iterator();

			while (iter.hasNext())
			{
				Object item = iter.next();
				// The instanceof checks run in a fixed order, so an item implementing several of
				// these types is handled only by the first match.
				if (item instanceof IExecutable)
				{
					IExecutable executable = (IExecutable)item;
					// if the project is running in debug mode (i.e. debugInfo exists...meaning there're debug points
					// and not a regular application.
					if ((executable instanceof IDebugging) && (debugInfo != null))
						debugInfo.checkBreakPoint(projectName, servletName, executable.getDebugId(), "Operation");
	
					executable.execute();
					continue;
				}
	
				if (item instanceof IPluggableExecutable)
				{
					IPluggableExecutable executable = (IPluggableExecutable)item;
					try
					{
						LoggerUtil.writeTrace(mySession, ITraceInfo.TRACE_LEVEL_INFO, "Executing IPluggableExecutable " + executable.getId() + " : " + executable.getTraceMessage());

						// if the project is running in debug mode (i.e. debugInfo exists...meaning there're debug points
						// and not a regular application.
						if ((executable instanceof IDebugging) && (debugInfo != null))
							debugInfo.checkBreakPoint(projectName, servletName, executable.getDebugId(), "Pluggable Operation");

						executable.execute(mySession);
					}
					catch(Exception pex)
					{
						mySession.throwRTException("Pluggable Data Connector [" + executable.getId() + "]", pex);
					}

					LoggerUtil.writeTrace(mySession, ITraceInfo.TRACE_LEVEL_INFO, "Completed IPluggableExecutable " + executable.getId() );
					continue;
				}
	
				if (item instanceof Next)
				{
					Next next = (Next)item;
					// if the project is running in debug mode (i.e. debugInfo exists...meaning there're debug points
					// and not a regular application.
					if ((next instanceof IDebugging) && (debugInfo != null))
						debugInfo.checkBreakPoint(projectName, servletName, next.getDebugId(), "Next");
	
					forward(mySession, next.getNext());
					return true;
				}
	
				if (item instanceof IEvaluatable)
				{
					IEvaluatable assignment = (IEvaluatable)item;
					// if the project is running in debug mode (i.e. debugInfo exists...meaning there're debug points
					// and not a regular application.
					if ((assignment instanceof IDebugging) && (debugInfo != null))
						debugInfo.checkBreakPoint(projectName, servletName, assignment.getDebugId(), "Assign");
	
					assignment.evaluate(mySession);
	
					continue;
				}
	
				if (item instanceof Condition)
				{
					Condition condition = (Condition)item;
					
					// if the project is running in debug mode (i.e. debugInfo exists...meaning there're debug points
					// and not a regular application.
					if ((condition instanceof IDebugging) && (debugInfo != null))
						debugInfo.checkBreakPoint(projectName, servletName, condition.getDebugId(), "Condition");
	
					boolean result = condition.evaluate(mySession);
	
					LoggerUtil.writeTrace(mySession, ITraceInfo.TRACE_LEVEL_INFO, "Condition Evaluated to : " + result);
	
					// A condition without a target never forwards, whatever its result; it only
					// takes effect when it is true and has a target.
					if (condition.getNext() == null)
						continue;
	
					if (!result)
						continue;
	
					forward(mySession, condition.getNext());
	
					return true;
				}
	
				if (item instanceof Trackable)
				{
					Trackable trackable = (Trackable)item;
					// if the project is running in debug mode (i.e. debugInfo exists...meaning there're debug points
					// and not a regular application.
					if ((trackable instanceof IDebugging) && (debugInfo != null))
						debugInfo.checkBreakPoint(projectName, servletName, trackable.getDebugId(), "Tracking");
	
					trackable.trackItems(mySession);
					continue;
				}
	
				// Any item matching none of the types above aborts the whole action list.
				mySession.throwRTException("Invalid Data Action in form " + getName());
			}
		}
		catch (SCERuntimeException e)
		{
			// Rethrows the underlying Exception in place of the runtime wrapper, so handleRequest
			// sees the original type and can pass IOException or ServletException through
			// unchanged.
			Throwable causerootEx = e.getCause();
			if(causerootEx!=null && causerootEx instanceof Exception)
			{
				throw (Exception)causerootEx;
			}
			else
			{
				throw e;
			}
		}
		return false;
	}

	/**
	 * A local variable of a data node, as the generated getLocalVariables() lists them. It is a
	 * member of Data so that generated data nodes of every flow package name it without an import.
	 */
	public static class VariableInfo
	{
		private String name;
		private String[] fieldNames;
		private String[] values;

		public static VariableInfo createSimpleVariable(String name, String value)
		{
			return new VariableInfo(name, null, new String[] { value });
		}

		public static VariableInfo createComplexVariable(String name, String[] fieldNames, String[] values)
		{
			return new VariableInfo(name, fieldNames, values);
		}

		private VariableInfo(String name, String[] fieldNames, String[] values)
		{
			this.name = name;
			this.fieldNames = fieldNames;
			this.values = values;
		}
	}
}
