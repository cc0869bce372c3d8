package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.ClassFinder;
import com.jaltatia.sce.runtime.internal.ItemFinder;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * Base class for the generated application documents.  It provides methods
 * that the generated code overrides, along with the common request
 * processing for a document.
 */
public abstract class AppDocument extends SCEServlet
{
	
	/**
	 * Name of this application document
	 */
	protected String name;
	
	/**
	 * Indicates whether this document level element is called as a sub-document
	 */
	boolean cached = false;
	
	/**
	 * Unique key used to store document post-generation context
	 */
	private static final String POSTGENPROP = "___sagepostgen";
	
	/**
	 * Get the post generation context for this application document
	 * 
	 * @param mySession The current SCE session
	 * @return Post generation context
	 */
	public static ArrayList<IPostGenerator> getPostGen(SCESession mySession)
	{
		// The list lives in the session, so every document in the same session shares it. It is
		// created once on first access, and later calls return that same list.
		ArrayList<IPostGenerator> postItems = (ArrayList) mySession.getProperty(POSTGENPROP);
		if (postItems == null)
		{
			postItems = new ArrayList<IPostGenerator>();
			mySession.setProperty(POSTGENPROP, postItems);
		}
		return postItems;
	}
	
	/* The default disconnect handler added to the document events */
	protected static final OnDisconnect DEFAULT_DISCONNECT = new OnDisconnect("JaltatiaDefaultDisconnectHandler", false);
	
	/**
	 * Defaults to true, so every non-Root document gets DEFAULT_DISCONNECT appended to its events
	 * unless this is cleared.
	 */
	private boolean needsDefaultDisconnectHandler = true;
	
	/**
	 * Instantiates a new application document
	 */
	public AppDocument()
	{
		this.name = Utils.getDefaultName(this); // callback for the default document name
	}
	
	/**
	 * Get the collection of Link elements for this document
	 * 
	 * @param mySession The current SCE session
	 * @return Collection of Link elements or null if none are defined
	 */
	public Collection getLinks(SCESession mySession) { return null; }
	
	/**
	 * Get the collection of properties for this document
	 * 
	 * @param mySession The current SCE session
	 * @return Collection of properties elements or null of none are defined
	 */
	public Collection getProperties(SCESession mySession) { return null; }
	
	/**
	 * Get the collection of event handlers for this document
	 * 
	 * @param mySession The current SCE session
	 * @return Collection of event handler elements or null if none are defined
	 */
	public Collection getEvents(SCESession mySession)  { return null; }
	
	/**
	 * Update processing for the Link elements associated with this document.  Default implementation does nothing.
	 * 
	 * @param links The collection of Link elements
	 * @param mySession The current SCE session.
	 */
	public void updateLinks(Collection links, SCESession mySession) { return; }
	
	/**
	 * Update processing for the Property elements associated with this Document
	 * 
	 * @param properties The collection of Property elements.
	 * @param mySession The current SCE session.
	 */
	public void updateProperties(Collection properties, SCESession mySession) { return; }
	
	/**
	 * Update processing for the Event handlers associated with this Document.
	 * 
	 * @param events Collection of event handlers
	 * @param mySession The current SCE session.
	 */
	public void updateEvents(Collection events, SCESession mySession) { return; }
	
	/**
	 * Begin processing at the start of the request. This is invoked before
	 * any of the start/end methods are invoked.
	 * 
	 * @param mySession The current SCE session
	 */
	public void requestBegin(SCESession mySession) { return; }
	
	/**
	 * Abstract method to implement the processing of this AppDocument.
	 * 
	 * @param gen The VXML generator that produces the response document
	 * @param mySession The current SCE session.
	 * @throws ServletException General exceptions
	 * @throws IOException IO exceptions
	 */
	abstract void handleRequest(IOutputGenerator gen, SCESession mySession) throws ServletException, IOException;
	
	/**
	 * Flag for gernating an HTTP flush after each section of the VXML response
	 * is processed.
	 * 
	 * @return true if should flush processed code to the telephony platform, false otherwise
	 */
	public boolean getAutoFlush()
	{
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.SCEServlet#processRequest(com.jaltatia.sce.runtimecommon.SCESession)
	 */
	@Override
	final void processRequest(SCESession mySession) 
		throws ServletException, IOException
	{		
		// Obtained before the try so the error path below can reset this same generator and write
		// the error document through it.
		IOutputGenerator gen = OutputGenerator.getInstance(mySession);
		
		try
		{
			super.processRequest(mySession);
			
			long start = System.currentTimeMillis();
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
	        
	        // The map is kept in the session but emptied on every request, so event info from an
	        // earlier request is never visible in this one.
	        eventInfo.clear();
			
			gen.begin(this);
						
			Collection links = this.getLinks(mySession);
			
			// Update the links before they are generated
			
			start = System.currentTimeMillis();
			this.updateLinks(links, mySession);
			stop = System.currentTimeMillis();
			
			Performance.update("_jaltatia-update-link|Update Link", (stop - start), mySession.getServlet().getServletName());
			
			if (links != null)
			{
				Iterator iter = links.iterator();
				while (iter.hasNext()) {
					Link link = (Link) iter.next();
					if (link.isEnabled()) {
						link.generate(gen);
					}
				}
			}
			
			Collection events = this.getEvents(mySession);
			// Update the event handlers before the request is handled

			start = System.currentTimeMillis();
			this.updateEvents(events, mySession);
			stop = System.currentTimeMillis();
			
			Performance.update("_jaltatia-update-events|Update Events", (stop - start), mySession.getServlet().getServletName());
			
			// Root is never given the default handler. When getEvents returns a collection, the
			// handler is added to that collection itself, so it must accept add().
			if (this.needsDefaultDisconnectHandler() && !(this instanceof Root))
	        {
	            if (events == null)
	            {
	                events = new ArrayList();
	            }
	            
	            events.add(AppDocument.DEFAULT_DISCONNECT);
	        }
			
			// Exposes the final event list for the duration of handleRequest. The finally block
			// removes it whether the request succeeds, fails or is abandoned.
			mySession.setProperty("dd.appdoc.completedevents", events);
			this.handleRequest(gen, mySession);
			
			ArrayList<IPostGenerator> postItems = AppDocument.getPostGen(mySession);
			
			// Post generators run after the body and before gen.end(). The list is cleared
			// afterwards so queued items run only once.
			try
			{
				for (IPostGenerator item : postItems)
				{
					item.postGenerate(gen);
				}
			}
			finally
			{
				postItems.clear();
			}
			
			gen.end(this);
			
			gen.send(this);
			
			// Without a termination URL, the root application exits the
			// session itself once it has returned.
			if (! mySession.isTerminationURLEnabled() && 
				mySession.isRootApplicaiton() &&
				this instanceof Return) {
				// Only a Return document starts the exit timer here.
				mySession.setExitTimer();
			}
			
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
    			
			    // Once the request is no longer valid for this class, nothing is written back. The
			    // stack traces above were already printed, and the finally block still runs.
			    if (mySession.isRequestStillValid(this.getClass()) == false)
			    {
			    	String msg = "*** Abandoning thread sessionid [" + mySession.getSessionId() + "], request invalid AppDOcument, ignore trace above"; 
					System.out.println(msg);
					System.err.println(msg);
			    	return;
			    }
    			String tmsg = "Error processing request";
    			
    			// Just report the exception here. There is no audit trail
    	        ReportInfo.alarm("Error", tmsg, t, mySession);
	        
    	        // Send this message and the exception to the trace output
    	        TraceInfo.trace(ITraceInfo.TRACE_LEVEL_ERROR, tmsg, (Exception) t, mySession);
    	       
    	        // Discards any partly generated output so the error document is not appended to a
    	        // half-built response.
    	        gen.reset();
    		    
                gen.begin(this);
                gen.programmErrorBegin(tmsg, t);
                gen.programmErrorEnd(tmsg, t);
                
                // Items queued before the failure still run, in the same order as on the normal
                // path, and are then cleared.
                ArrayList<IPostGenerator> postItems = AppDocument.getPostGen(mySession);
                
                try
                {
                    for (IPostGenerator item : postItems)
                    {
                        item.postGenerate(gen);
                    }
                }
                finally
                {
                    postItems.clear();
                }
                
                gen.end(this);
                
                gen.send(this);
    		
            }
            catch (Throwable t1)
            {
				System.out.println("Fatal Error : caught exception ["+t1+"] while trying to report applicaiton exception ["+t+"]");
				System.err.println("Fatal Error : caught exception ["+t1+"] while trying to report applicaiton exception ["+t+"]");
                // If reporting fails, the original exception t is rethrown wrapped, not the
                // reporting failure t1.
                throw new RuntimeException(t);
            }         
		}
		finally
		{
			mySession.removeProperty("dd.appdoc.completedevents");
		}
	}
	
	/**
	 * Get the name of this document
	 * 
	 * @return Name of this document
	 */
	public final String getName()
	{
		return this.name;
	}
	
	/**
	 * Set the name of this document
	 * 
	 * @param name Name of this document
	 */
	public final void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Flag to return if this document is being used as a sub-document or called
	 * directly (using an HTTP request).
	 * 
	 * @return true if this document is being called as a sub-document
	 */
	public boolean isCached()
	{
		return this.cached;
	}
	
	/**
	 * Indicates if the document is being called as a sub-document or not.
	 * 
	 * @param cached True if this is a subdocument
	 */
	public void setCached(boolean cached)
	{
		this.cached =  cached;
	}

	/**
	 * Overridden by generated nodes whose next nodes are fetched over https.
	 * 
	 * @return true to fetch the next nodes over https
	 */
	public boolean isSecureFetch()
	{
		return false;
	}

	/**
	 * Checks that the item (PromptFinder.TYPE, GrammarFinder.TYPE, ...) whose name the generated
	 * code read from a variable exists in the session's language; otherwise the request fails
	 * with the given message.
	 */
	public void validateResource(SCESession mySession, String type, String name, String message)
	{
		try
		{
			((ClassFinder) ItemFinder.getFinder(type, mySession.getCurrentLanguage())).getInstance(name);
		}
		catch (Exception e)
		{
			mySession.throwRTException(message, e);
		}
	}

	/**
	 * @return the needsDefaultDisconnectHandler
	 */
	public boolean needsDefaultDisconnectHandler() {
		return needsDefaultDisconnectHandler;
	}

	/**
	 * @param needsDefaultDisconnectHandler the needsDefaultDisconnectHandler to set
	 */
	public void setNeedsDefaultDisconnectHandler(
			boolean needsDefaultDisconnectHandler) {
		this.needsDefaultDisconnectHandler = needsDefaultDisconnectHandler;
	}
}
