package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.Utils;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtime.varoperations.CaptureException;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;

/**
 * Abstract base class extended by the generated servlets.  It provides
 * the common request processing and reports unhandled errors.
 */
public abstract class AppServlet extends SCEServlet {
	/** friendly name of the application servlet */
	private String name; 
	
	/**
	 * Constructor for the AppServlet
	 */
	public AppServlet()
	{
		super();
		
		// default name derived from this instance
		this.name = Utils.getDefaultName(this);
	}
	
	/**
	 * Callback to begin processing at the start of the request. This is
	 * invoked before the request is handled.
	 * 
	 * @param mySession
	 *            The current SCE session
	 */
	public void requestBegin(SCESession mySession)
	{
		return;
	}

	/**
	 * Abstract method to implement the servlet
	 * 
	 * @param mySession The current SCE session.
	 * @throws ServletException General exceptions
	 * @throws IOException IO exceptions
	 */
	abstract void handleRequest(SCESession mySession) throws IOException, ServletException;
	
	/**
	 * Processes the request and reports any unhandled error back to the caller.
	 *
	 * @param mySession The current SCE session
	 * @throws ServletException General exceptions
	 * @throws IOException IO exceptions
	 */
	@Override
	void processRequest(SCESession mySession) throws ServletException, IOException
	{
	    try
	    {
	        super.processRequest(mySession);
						
            long start = System.currentTimeMillis();
			// Runs after the base processing and is timed under the same key that AppDocument
			// uses.
			this.requestBegin(mySession);
            long stop = System.currentTimeMillis();
            
            Performance.update("_jaltatia-request-begin|Request Begin", (stop - start), mySession.getServlet().getServletName());
            			
            @SuppressWarnings("unchecked")
			HashMap<String, String> eventInfo =  (HashMap<String, String>) mySession.getProperty("___sageeventinfo");
	        
	        if (eventInfo == null)
	        {
	            eventInfo = new HashMap<String, String>();
	            mySession.setProperty("___sageeventinfo", eventInfo);
	        }
	        
	        // Event info from the previous request is discarded before the handler runs.
	        eventInfo.clear();
			
			this.handleRequest(mySession);
			return;
		}
		catch (Throwable t)
		{  
            try
            {           
                DebugInfo dbg = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
                if (dbg != null)
                {
                    dbg.unhandledError(mySession);
                }
                
    			CaptureException ce = new CaptureException(t);
    			ce.evaluate(mySession);
    			
				System.out.println("***** Saw exception, tracing before report");
				t.printStackTrace(System.out);
				System.err.println("***** Saw exception, tracing before report");
				t.printStackTrace(System.err);

				// Once the request is no longer valid for this class, the error is not reported
				// and no response is sent.
				if (mySession.isRequestStillValid(this.getClass()) == false)
			    {
			    	String msg = "*** Abandoning thread sessionid [" + mySession.getSessionId() + "], request invalid AppServlet, ignore trace above"; 
					System.out.println(msg);
					System.err.println(msg);
			    	return;
			    }
    	        // The generator is only obtained on the error path, because handleRequest writes
    	        // its own response.
    	        IOutputGenerator gen = OutputGenerator.getInstance(mySession);
    			String tmsg = "Error processing request";
    			
    			// Just report the exception here. There is no audit trail
    	        ReportInfo.alarm("Error", tmsg, t, mySession);
	        
    	        // Send this message and the exception to the trace output
    	        TraceInfo.trace(ITraceInfo.TRACE_LEVEL_ERROR, tmsg, new Exception(t), mySession);    	        
    		    
                // There is no document behind a servlet, so null is passed to begin, end and send.
                gen.begin(null);
                gen.programmErrorBegin(tmsg, t);
                gen.programmErrorEnd(tmsg, t);
                
                // This uses the same session list as AppDocument, so items queued by documents in
                // this session also run here, and then the list is cleared.
                ArrayList<IPostGenerator> postItems = AppDocument.getPostGen(mySession);
                
                for (IPostGenerator item : postItems)
                {
                    item.postGenerate(gen);
                }
                
                postItems.clear();
                
                gen.end(null);
                
                gen.send(null);
    		
            }
            catch (Throwable t1)
            {
				System.out.println("Fatal Error : caught exception ["+t1+"] while trying to report applicaiton exception ["+t+"]");
				t1.printStackTrace(System.out);
				System.err.println("Fatal Error : caught exception ["+t1+"] while trying to report applicaiton exception ["+t+"]");
				t1.printStackTrace(System.err);
				// Both traces are printed, and the original exception t is rethrown wrapped.
				throw new RuntimeException(t);
            }         

		}
	}
	
	/**
	 * Get the name of this servlet.
	 * @return Name of this servlet
	 */
	public String getName()
	{
		return this.name;
	}
}
