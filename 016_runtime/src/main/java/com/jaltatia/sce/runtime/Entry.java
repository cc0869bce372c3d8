package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.CallFrame;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.License;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.servlet.ServletException;

/***
 * There should be one entry class in the application. This becomes the starting point
 * for a test application and the first call on an application
 * It performs additional processing over a normal form, including:
 * 1) Checking the runtime license on the initial call.
 * 2) Form initialization 
 */
public abstract class Entry extends Form {

	/**
	 * First node of the application: it checks the license on the first call and prepares session
	 * state before the first real form.
	 */
	public abstract String getEntryName();
	public abstract String getRootDoc();

	public abstract void initializeVariables(SCESession mySession);


	// Entry does not support the use of these methods inherited
	// from Form:
	public final Collection getPrompts(SCESession mySession) {
		return null;
	}
	public final Collection getEvents(SCESession  mySession) {
		return null;
	}

	public final Collection getFields(SCESession  mySession) {
		return null;
	}
	public final void updateFields(Collection fields, SCESession  mySession) {
	}

	public final Transfer getTransfer(SCESession mySession) {
		return null;
	}
	public final Record getRecord(SCESession mySession) {
		return null;
	}
	public Collection getCaptureExpressions(SCESession mySession) {
		return null;
	}
	
	protected void initializeServlet(SCESession mySession) {
 		// The root document and a new frame must be set before initializeVariables, because
 		// variables set up there belong to the pushed frame.
 		super.initializeServlet(mySession);
		String rootDoc = getRootDoc();
		mySession.setRootDoc(rootDoc);
		// A module called locally (InvokeLocal) runs in the frame the call pushed for it and takes
		// its input parameters from the calling frame; otherwise push a document attributes and
		// tracking stack onto the session
		CallFrame frame = mySession.getTOSFrame();
		boolean localCall = frame != null && frame.isLocalCall() && mySession.getAppName().equals(frame.getWebAppName());
		if (!localCall)
			mySession.pushFrame();
 		initializeVariables(mySession);
		if (localCall)
		{
			frame.setCalledInputParamInfo(getInputParams(mySession));
			frame.copyInputParams();
		}
		// setting it so that if an exit is executed 
		// access will be by path.... 
 		IVariableField saepath = mySession.getVariableField("session", "exitPreferredPath");
		// A value of "1" makes a later exit go by path.
		saepath.setValue("1");  				
	}
	
	/**
	 * Default implementation, sub classes should override
	 */
	public Collection getInputParams(SCESession mysession) {
		return null;
	}
	
	/**
	 * Default implementation, sub class should override
	 */
	public Collection updateInputParams(Collection inputParams, SCESession mySession) {
		return inputParams;
	}
	
	public Collection getPluggableLifeCycle() 
	{
		return Collections.EMPTY_LIST;
	}

	final void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException 
	{
		// the ___sagecall variable is absent on the initial call into the application
		boolean isInitialApp = true;
		// No ___sagecall variable means this is the first call into the application; only then are
		// the trace, the platform note and the license check done.
		IVariableField field = mySession.getVariableField("___sagecall");
		if(field == null)
		{
			isInitialApp = true;
			
			if (mySession.isDDTraceEnabled())
			{
				mySession.getTraceOutput().writeln(
						ITraceInfo.TRACE_LEVEL_INFO,
						"runtime_platform : "
								+ mySession.getPlatformSettings().getPlatform());
				mySession.getTraceOutput().writeln(
						ITraceInfo.TRACE_LEVEL_INFO,
						"runtime_asr : " + mySession.getPlatformSettings().getASR());
			}
			
			// some platforms require NATIVE DTMF compatibility
			if(SCERT.PLATFORM_TYPES_REQUIRENATIVE.contains(mySession.getPlatformSettings().getPlatform()))
			{
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "DTMF Compatibility forced to NATIVE for platform " + mySession.getPlatformSettings().getPlatform());
			}
				
			// Check the license.
			if (!License.getInstance(mySession).isRuntimeEnabled())
			{
				mySession.throwRTException("Invalid runtime license");
			}

		}
		else
		{
			isInitialApp = false;
		}

		// The language is reset on every first call, and on later calls only when none is set yet.
		if(isInitialApp || mySession.getCurrentLanguage() == null)
		{
			// only on the initial call or when no language is set yet
			mySession.setDefaultLanguage();
		}
		
		// call life cycle to initialize
		// this call is for each time the application is called, which may be more than once.
		Collection<String> lifeCycleClassNames = getPluggableLifeCycle();
		// The lifecycle class names are stored in a session variable on every call, not only the
		// first.
		IVariable variable = SimpleVariable.createSimpleVariable("___sagertlifecycle", "", null, mySession, false, false);
		mySession.putVariable(variable);
		IVariableField f = variable.getSimpleVariable();
		f.setValue(lifeCycleClassNames);
		
		for(String className : lifeCycleClassNames)
		{
			try
			{
				// Each named class needs a public no-argument constructor and must implement
				// IPluggableConnectorLifeCycle; any failure raises an alarm and aborts the
				// request.
				IPluggableConnectorLifeCycle pdcLifeCycle = (IPluggableConnectorLifeCycle) Class.forName(className).newInstance();
				pdcLifeCycle.applicationStarted(mySession, isInitialApp);
			}
			catch(Exception e)
			{
				String message = "Error invoking PluggableConnectorInitialize class [" + className + "] for application started ";
				ReportInfo.alarm("Error", message, e, mySession);
				mySession.throwRTException( message, e );
			}
		}
		
		// Generate the entry form
		generator.formBegin(this);
		generator.entryBegin(this, isInitialApp);

		// Generate The Capture Expressions.
		Collection caList = getCaptureExpressions(mySession);
		if (caList != null)
		{
			Iterator iter = caList.iterator();
			while (iter.hasNext())
			{
				CaptureExpression ca = (CaptureExpression) iter.next();
				ca.generate(generator);
			}
		}


		generator.entryEnd(this, isInitialApp);

		Submit submit = getSubmit(mySession);
		if(submit != null)
			submit.setPost(true);
		mySession.setProperty("dd.form.completedsubmit", submit);

		if(submit != null)
		{
			// submit capture expressions from name list
			if(caList != null)
   			{
   				Iterator iter = caList.iterator();
   				while(iter.hasNext())
   				{
   					CaptureExpression ca = (CaptureExpression)iter.next();
   					submit.addToSubmitList(ca.getSubmitName());
   				}
   			}

   			// The first call submits every session variable; a call as sub-dialog submits only the
   			// input parameters, after updateInputParams has had a chance to change them (a local
   			// call copied them already).
   			if(isInitialApp)
   			{
   				// initial call, so submit all session variables
   				for (SessionVarField ddvar : Submit.sessionVarFields)
   					submit.addToSubmitList(ddvar.getDDVar());			
   			}
   			else if (!mySession.getTOSFrame().isLocalCall())
   			{
   				// add the input params list if not initial call
   				Collection inputParams = getInputParams(mySession);
                inputParams = updateInputParams(inputParams, mySession);

   				if(inputParams != null)
   				{
   					Iterator iter = inputParams.iterator();
   					while(iter.hasNext())
   					{
   						String param = (String)iter.next();
                        submit.addToSubmitList(param);
   					}
   				}
   			}
		}

		// Generate the Submit object that ties the entry to the first menu.
		if(submit != null)
		{
			generator.blockBegin();
			submit.generate(generator);
			generator.blockEnd();
		}

		generator.formEnd(this);

		mySession.removeProperty("dd.form.completedsubmit");
		
	}
}
