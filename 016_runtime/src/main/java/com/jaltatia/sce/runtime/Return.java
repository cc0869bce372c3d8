package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.CallFrame;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

public abstract class Return extends Form
{
    @Override
    public final Collection getEvents(SCESession context) { return null; }

    @Override
    public final Collection getFields(SCESession context) { return null; }

    @Override
    public final void updateFields(Collection c, SCESession context) { }

    @Override
    public final Transfer getTransfer(SCESession context) { return null; }

    @Override
	public final Record getRecord(SCESession context) { return null; }
    
    @Override
	public final Collection getPlatformObjects(SCESession context) { return null; }
    
    @Override
	public final Submit getSubmit(SCESession context) { return null; }
    
    /**
     * Returns the values for output parameters for return module.
     *
     * @param sess The user session.
     * @return values for the output parameters. The order of set of output parameters
     * needs to be preserved, such that after restoring them from session
     * variables, they are configured in same order when exiting this
     * application. <code>Null</code> or empty collection indicates that 
     * module class does not have any output parameters.
     */
    public Collection getOutputParams(SCESession sess)
    {
       return null;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.Form#handleRequest(com.jaltatia.sce.runtime.IOutputGenerator, com.jaltatia.sce.runtimecommon.SCESession)
     */
    @Override
    final void handleRequest(IOutputGenerator generator, SCESession session) throws ServletException, IOException
    {
        ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
        Collection outParams = getOutputParams(session);
        CallFrame frame = session.getTOSFrame();
        if (frame != null)
        {
            // a module called locally hands these back when its frame is popped, each as {name,
            // value, mode}: the caller may be another web application, whose Parameter class is its own
            List<String[]> returned = null;
            if (outParams != null)
            {
                returned = new ArrayList<String[]>();
                for (Object o : outParams)
                {
                    Parameter param = (Parameter) o;
                    returned.add(new String[] { param.getName(), param.getValue(), String.valueOf(param.getMode()) });
                }
            }
            frame.setCalledOutputParamInfo(returned);
        }

        // Output parameters are only reported as breadcrumbs when breadcrumbs are enabled; any
        // mode other than 2 or 3 aborts the request.
        if (outParams != null && session.getReportOutput().isBreadCrumbEnabled())
        {
           IReportInfo writer = session.getReportOutput();
           Iterator iter = outParams.iterator();
           while ( iter.hasNext() )
           {
              Parameter param = (Parameter) iter.next();
              // only the var mode will have the real value, so u don't have to 
              // worry about this not being the real value
              if (param.getMode() == Parameter.VARIABLE)
              {
                 // Mode 3 holds a variable name, so the value is read through privacy masking
                 // before being logged.
                 String value = generator.getVariableWithPrivacy(param.getValue());
                 writer.reportBreadcrumb(
                    "Module Exit", "Output Parameter", param.getName(), value);
              }
              else if (param.getMode() == Parameter.EXPRESSION)
              {
                 writer.reportBreadcrumb(
                    "Module Exit", "Output Parameter", param.getName(), param.getValue());
              }
              else
                 session.throwRTException(
                    "Invalid mode [" + param.getMode() + "] for output parameter");
           }
        }
        Collection list = getPrompts(session);
        if ( list != null )
        {
            Iterator iter = list.iterator();
            while( iter.hasNext() )
            {
                IRuntimePrompt prompt = PromptRefInfo.load(iter.next(), generator.getMySession());
                prompts.add(prompt);
                long start = System.currentTimeMillis();
                // Prompts are loaded and updated before any output is generated, and the update
                // time is recorded per servlet.
                prompt.updatePrompt(generator.getMySession());
                long stop = System.currentTimeMillis();
                Performance.update("_jaltatia-update-prompt|Update Prompt", stop - start, session.getServlet().getServletName() );
            }
        }
        generator.formBegin(this);
        generator.blockBegin();  // Call blockbegin to start the vxml block
        for (int i=0;i<prompts.size();i++)
        {
            // The loaded prompts must be Prompt instances or this cast fails.
            Prompt prompt = (Prompt)prompts.get(i);
            prompt.generate(generator);
        }
        // The complete element carries the output parameters, and is the last item in the block.
        generator.completeBegin(this, session.isRootApplicaiton(), outParams);
        generator.completeEnd(this, session.isRootApplicaiton());
        generator.blockEnd(); // Call blockend to end the vxml block
        generator.formEnd(this);
        

        // Lifecycle exit notifications go only to the root application, after the output is built;
        // a session that never passed the entry has no lifecycle variable.
        if (session.isRootApplicaiton())
        {
           // Call Lifecycle.sentApplicationExit for PluggableDataConnector objects 
            IVariableField field = session.getVariableField("___sagertlifecycle");
            @SuppressWarnings("unchecked") Collection<String> lifeCycleClassNames = field != null ? (Collection<String>) field.getObjectValue() : null;
            
            if (lifeCycleClassNames != null) {
             for (String className: lifeCycleClassNames) {
                try {
                    IPluggableConnectorLifeCycle pdcLifeCycle = 
                        (IPluggableConnectorLifeCycle) Class.forName(className).newInstance();
                        pdcLifeCycle.sentApplicationExit(session);
                } catch (Exception e) {
                    String message = "Error loading PluggableConnectorInitialize class ["
                        + className + "] for sentApplicationExit ";
                    ReportInfo.alarm("Error", message, e, session);
                    // A class that fails to load or run is both alarmed and rethrown, so later
                    // classes are not notified.
                    session.throwRTException(message, e);
                }
             }
            }
        }
        // call each tracking item
        Collection trackingActions = getTrackingActions(session);
        if (trackingActions != null)
        {
            Iterator iter = trackingActions.iterator();
            while (iter.hasNext())
            {
                Object item = iter.next();
                if (item instanceof Trackable)
                {
                    Trackable trackable = (Trackable)item;
                    trackable.trackItems(session);
                }
                else
                    session.throwRTException("Invalid Tracking item in Form "+ getClass().getName());
            }
            trackingActions = null;
        }
        // The application-exit breadcrumb comes last, after tracking.
        if (session.isRootApplicaiton() && session.getReportOutput().isBreadCrumbEnabled())
        {
           IReportInfo writer = session.getReportOutput();
           writer.reportBreadcrumb("Application Exit", "Application Exiting", "", "");
        }
    }
    
}
