package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.CallCopyHandler;
import com.jaltatia.sce.runtimecommon.CallFrame;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

/**
 * Base class for SAGE local call implementers.
 */

public class InvokeLocal extends AppServlet implements IInvoker
{
	public Collection getInputParams(SCESession sess)
	{
		return null;
	}
	public Collection getOutputParams(SCESession sess)
	{
		return null;
	}
	public String getNext()
	{
		return null;
	}
	public String getWebAppEntryPoint(SCESession sess)
	{
		return null;
	}
	public String updateWebAppEntryPoint(SCESession sess, String appName, String moduleName, String oldEntryPoint) 
	{
		return null;
	}
	public final String checkEntryPoint(String name, SCESession sess)
	{
		// Delegates to the shared entry-point check used by other invokers.
		return InvokeCommon.checkEntryPoint(name, sess, this);
	}

	@Override
	final void handleRequest(SCESession sess) 
	throws ServletException, IOException
	{
		
		Collection param_in = getInputParams(sess);
		Collection param_out = getOutputParams(sess);
		String moduleName = getWebAppEntryPoint(sess);

		if (sess.isDDTraceEnabled())
		{
			sess.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Module Local Call to : [" + moduleName + "]");
		}

		// When this runtime property is enabled, no breadcrumb is written for input parameters.
		boolean omitBredcrumbParams = sess.getRuntimePropertyEnabled("omitmoduleparaminbreadcrumb");
	
		// Add a SAGE WVA report breadcrumb
		if (!omitBredcrumbParams && sess.getReportOutput().isBreadCrumbEnabled())
		{
			IReportInfo writer = sess.getReportOutput();
	
			// Add a breadcrumb line per input parameter
			for (Iterator iter = param_in.iterator(); iter.hasNext();)
			{
				Parameter param = (Parameter)iter.next();
				
				String paramValue;  
				// Mode codes: 1 is call-by-value, 2 is call-by-value-return, 3 is
				// call-by-reference. For a reference, the variable's value is logged through the
				// LOG privacy filter and not shown raw.
				if (param.mode == 1) { // Call-By-Value
					paramValue = param.getValue();
				} else if (param.mode == 3) { // Call-By-Reference
					paramValue = OutputGenerator.getVariableWithPrivacy(param.getValue(), IOutputGenerator.PrivacyKind.LOG, sess);
				} else if (param.mode == 2) { // Call-By-Value Return
					paramValue = param.getValue();
				} else {
					paramValue = "";
				}
					
				writer.reportBreadcrumb("Module Entry", "Input Parameter", param.getName(), paramValue );
			}
		}

		// The caller's frame must be captured before pushFrame, because afterwards the
		// top-of-stack frame is the called module's.
		CallFrame callingFrame = sess.getTOSFrame();
		

		sess.pushFrame(InvokeCommon.entryPointToAppName(moduleName));
		CallFrame frame = sess.getTOSFrame();

		frame.setCallingCopyHandler(new CallCopyHandler()
		{
			public void copyParams(Object o1, Object o2, CallFrame sourceFrame, CallFrame targetFrame)
			{
				List<Parameter> callingParams = (List) o1;
				List<String> calledParams = (List) o2;

				// sort call params and called params for comparison

				// sort call params by called param name sort order
				Collections.sort(callingParams, new Comparator<Parameter> ()
				{
					public int compare(Parameter elem1, Parameter elem2)
					{
						String str1 = elem1.getName();
						String str2 = elem2.getName();
						return(str1.compareTo(str2));
					}
				});

				 // sort called params into ascending sort order

				Collections.sort(calledParams, new Comparator<String> ()
				{
					public int compare(String elem1, String elem2) 
					{
						return(elem1.compareTo(elem2));
					}
				});

				Iterator calling = callingParams.iterator();
				Iterator called = calledParams.iterator();

				while (calling.hasNext() && called.hasNext())
				{
					Parameter callingParam = (Parameter) calling.next();
					String calledParam = (String) called.next();

					// Note that the called parameter name can be a VariableName type
					// and can have an index that would have to be resolved.
					VariableName destVarName = new VariableName(calledParam);
					// Variables are looked up by lower-cased name, without any index part.
					IVariable destVar = targetFrame.getVariables().get(destVarName.getVarName().toLowerCase());

					if (callingParam.mode == 1) // Call-By-Value
					{  
						// Call by value: copy the constant into the called variable
						copyConstantToVariable(callingParam.getValue(), destVar, destVarName);
					}
					else if (callingParam.mode == 3) // Call-By-Reference 
					{  
						VariableName sourceVarName = new VariableName(callingParam.getValue());
						IVariable sourceVar = sourceFrame.getVariables().get(sourceVarName.getVarName().toLowerCase());
						copyRefToRef(sourceVar, sourceVarName, destVar, destVarName);
					}
					else if (callingParam.mode == 2) // Call-By-Value Return
					{  
						// Nothing is copied in for call-by-value return
					}
				}
			}
		}, callingFrame);

		frame.setReturnCopyHandler(new CallCopyHandler()
		{
			public void copyParams(Object o1, Object o2, CallFrame sourceFrame, CallFrame targetFrame)
			{
				// the module's Return hands its output parameters over as {name, value, mode}
				List<String> callingParams = (List) o1;
				List<String[]> calledParams = (List) o2;
				if (calledParams == null)
				{
					// the module did not return through a Return node
					return;
				}

				// match the calling variables and the module's output parameters in name order, as
				// the input parameters are matched
				Collections.sort(callingParams);
				Collections.sort(calledParams, new Comparator<String[]> ()
				{
					public int compare(String[] elem1, String[] elem2)
					{
						return(elem1[0].compareTo(elem2[0]));
					}
				});

				Iterator calling = callingParams.iterator();
				Iterator called = calledParams.iterator();

				while (calling.hasNext() && called.hasNext())
				{
					VariableName destVarName = new VariableName((String) calling.next());
					IVariable destVar = targetFrame.getVariables().get(destVarName.getVarName().toLowerCase());
					String[] calledParam = (String[]) called.next();

					if (Integer.parseInt(calledParam[2]) == Parameter.VARIABLE) // the value of a module variable
					{
						VariableName sourceVarName = new VariableName(calledParam[1]);
						IVariable sourceVar = sourceFrame.getVariables().get(sourceVarName.getVarName().toLowerCase());
						copyRefToRef(sourceVar, sourceVarName, destVar, destVarName);
					}
					else
					{
						copyConstantToVariable(calledParam[1], destVar, destVarName);
					}
				}
			}
		});

		frame.setCallingOutputParamInfo(param_out);

		frame.setCallingInputParamInfo(param_in);

		// This becomes the return address once the called module finishes.
		frame.setNextNodeOnReturn(sess.getAppName() + "/" + getNext());

		String location = "/" + moduleName + "?" + sess.getRequest().getQueryString();

		// This marker variable shows the module was entered by a local call.
		IVariable var = SimpleVariable.createSimpleVariable("___sagecall", sess.getCurrentLanguage(), null, sess, false, false);
		sess.putVariable(var);

		redirect(sess,location);
	}

}
