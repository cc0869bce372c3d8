package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * A form that invokes another module: the prompt, field, transfer, record, link and property
 * getters are final and return null, and the submit always goes to getNext().
 */
public class Invoke extends Form implements IInvoker
{
	public String getNext()
	{
		return null;
	}

	public String getWebAppEntryPoint(SCESession mySession)
	{
		return null;
	}

	/**
	 * Overridden to replace the entry point of the invoked module; null keeps it.
	 */
	public String updateWebAppEntryPoint(SCESession mySession, String appName, String moduleName, String oldEntryPoint)
	{
		return null;
	}

	/**
	 * The entry point the generated getWebAppEntryPoint returns, after updateWebAppEntryPoint.
	 */
	public final String checkEntryPoint(String name, SCESession mySession)
	{
		return InvokeCommon.checkEntryPoint(name, mySession, this);
	}

	/**
	 * Abstract method to provide the OSDM module id
	 */

	public String getOSDMModuleID()
	{
		return null;
	}

	/**
	 * Overridden by generated nodes that pass the input parameters in the namelist of the
	 * subdialog instead of as param elements.
	 */
	public boolean passParamsAsNameList()
	{
		return false;
	}

	/**
	 * @return the HTTP method of the subdialog fetch; null leaves the browser's default
	 */
	public String getSubmitMethod()
	{
		return null;
	}

	/**
	 * Abstract method to provide the prompt
	*/

	public final Collection getPrompts(SCESession mySession)
	{
		return null;
	}

	/**
	 * Abstract method to provide the field collection
	 */

	public final Collection getFields(SCESession mySession)
	{
		return null;
	}

	/**
	 * Abstract method to be implemented to allow a field to be updated before output generation.
	 */

	public final void updateFields(Collection fields, SCESession mySession)
	{
		return;
	}

	/**
	 * Abstract method to provide the transfer element
	 */

	public final Transfer getTransfer(SCESession mySession)
	{
		return null;
	}



	/**
	 * Abstract method to provide the record element
	 */

	public final Record getRecord(SCESession mySession)
	{
		return null;
	}

	/**
	 * Abstract method to get the Submit
	 */

	public final Submit getSubmit(SCESession mySession)
	{
		// A new Submit is built on each call, so the one stored in the session and the one
		// generated must be the same instance.
		return new Submit(getNext());
	}

	/**
	 * Abstract method to provide the AddLink Elements
	 */
	public final Collection getLinks(SCESession mySession)
	{
		return null;
	}

	/**
	 * Abstract method to provide Property Elements
	 */
	public final Collection getProperties(SCESession mySession)
	{
		return null;
	}

	/**
	 * Abstract method to provide Parameter elements
	 */
	public Collection getInputParams(SCESession mySession)
	{
		return null;
	}

	public Collection getOutputParams(SCESession mySession)
	{
		return null;
	}

	/**
	 * The handleRequest method is defined, to accomplish the generation of
	 * the output for a form
	 */
	final void handleRequest(IOutputGenerator generator, SCESession session)
	throws ServletException, IOException
	{
		// Header
		generator.formBegin(this);
		Parameter param;

		// Inparams
		Collection inParams = getInputParams(session);
		// Outparams
		Collection outParams = getOutputParams(session);

		// bread crumbs
   		if (inParams != null && session.getReportOutput().isBreadCrumbEnabled()) {
   			IReportInfo writer = session.getReportOutput();
   			// Input parameter breadcrumbs are reported only when the module defines input
   			// parameters.
   			Iterator iter = inParams.iterator();
			String value;
            while (iter.hasNext()) {
                param = (Parameter) iter.next();
                // Mode 3 reads the variable with privacy applied; modes 1 and 2 report the raw
                // value; any other mode reports an empty string.
                if (param.mode==Parameter.CONSTANT) { // value
                	value = param.getValue();
                } else if (param.mode==Parameter.VARIABLE) { // variable
                	value = generator.getVariableWithPrivacy(param.getValue());
                } else if (param.mode==Parameter.EXPRESSION) {
                	value = param.getValue();
                } else {
                	value = "";
                }
                writer.reportBreadcrumb(
                		"Module Entry", 
                		"Input Parameter", 
                		param.getName(), 
                		value);
            }
        }
		generator.invocationBegin(this, inParams, outParams);
		generator.invocationEnd(this);


		// Submit
		Submit submit = this.getSubmit(session);
		session.setProperty(Form.COMPLETED_SUBMIT, submit);
		Collection<Event> events = (Collection<Event>)session.getProperty("dd.appdoc.completedevents");
    	if (events!=null) {
    		for (Event event:events) {
    			if (event instanceof OnDisconnect) {
    				OnDisconnect disconnectEvent=(OnDisconnect)event;
    				disconnectEvent.setSubmitObject(submit);
    			}
    			event.generate(generator);
    		}
    	}

    	if( outParams != null )
    	{
    		Iterator iter = outParams.iterator();
    		while( iter.hasNext())
    		{
    			String outParamName = (String) iter.next();
    			// Output parameters are posted back as "name___param" entries, using the form
    			// name.
    			submit.addToSubmitList(name + "___" + outParamName);
    		}
    		submit.setPost(true);
    	}
		
		if (submit != null)
		{
			String osdmModuleId = this.getOSDMModuleID();
			// The record modules post audio, so they need a POST with multipart encoding.
			if( osdmModuleId != null && (osdmModuleId.equals("OSDM_Record") || osdmModuleId.equals("NDM_Record")) )
			{
				submit.setPost(true);
				submit.setEncodingType("multipart/form-data");
			}
			generator.blockBegin();
			submit.generate(generator);
			generator.blockEnd();
		}

		// Footer
		generator.formEnd(this);
		session.removeProperty(Form.COMPLETED_SUBMIT);
	}
}
