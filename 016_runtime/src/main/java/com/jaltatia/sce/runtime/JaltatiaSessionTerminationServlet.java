package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for the termination URL request.  It looks up the corresponding
 * session, replies with an empty VXML document and starts the session
 * exit timer.
 */
public class JaltatiaSessionTerminationServlet extends HttpServlet
{    
    /**
     * The reply is pure ASCII, so reply.length() also equals its UTF-8 byte count, and it is used
     * as the content length below.
     */
    private static String reply = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"+
		"<vxml version=\"2.1\" xmlns=\"http://www.w3.org/2001/vxml\" xml:lang=\"en-us\">\r\n"+
		"</vxml>\r\n";

    /**
     * Receive an HTTP GET request.
     * 
     * @param request The request object passed from the Telephony platform.
     * @param response The response object the reply is written to.
     * @throws ServletException General servlet related exceptions
     * @throws IOException IO exceptions
     * 
     */
    protected final void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
		requestHandler(request, response);
	}

    /**
     * Receive an HTTP POST request.
     * 
     * @param request The request object passed from the Telephony platform.
     * @param response The response object the reply is written to.
     * @throws ServletException General servlet related exceptions
     * @throws IOException IO exceptions
     * 
     */
    protected final void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
    {
		requestHandler(request, response);
    }

    /**
     * Retrieve the current session, reply with an empty VXML document
     * and start the session exit timer.
     * 
     * @param request The request object passed from the Telephony platform.
     * @param response The response object the reply is written to.
     * @throws ServletException General servlet related exceptions
     * @throws IOException IO exceptions
     * 
     */
    private void requestHandler(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException
    {
    	SCESession mySession = null;
		
    	try
    	{
			mySession = SCESession.findSession(request, response, this);
			// When no session is found, nothing is written and no timer is started.
			if (mySession != null)
			{
		        if (mySession.isDDTraceEnabled())
		        {
		            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Removing session from JaltatiaSessionTermination Servlet");
		        }
    		
				sendReply(response, mySession);
				// The exit timer is started only after the reply has been written.
				mySession.setExitTimer();
			}
    	}
    	catch (Exception e)
    	{
    		// Any exception is printed and swallowed, so doGet and doPost never propagate it.
    		System.out.println(" EXCEPTION> ");
    		e.printStackTrace(System.out);
    	}
	}
	
	/**
	 *  Sends the empty VXML document in the reply to the telephony platform.
	 * 
	 * @param response The response object the reply is written to.
	 * @param mySession The current SCE session.
	 */
	public void sendReply(HttpServletResponse response, SCESession mySession)
	{
		try
		{
	        PrintWriter output = response.getWriter();
		    response.setContentType("application/voicexml+xml; charset=UTF-8");
	        // The setHeader then addHeader calls send two Cache-Control values, no-store and
	        // no-cache.
	        response.setHeader("Cache-Control","no-store");
			response.addHeader("Cache-Control", "no-cache");
			response.setHeader("Expires","-1");
	        output.print(reply);
			response.setContentLength(reply.length());
			response.setHeader("Content-Length", Integer.toString(reply.length()));
		    output.close();
		    // allow garbage collection
		    output = null;
	        
	        if (mySession.isDDTraceEnabled())
	        {
	            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Termination URL reply : " + reply);
	        }
		}			
		catch (IOException e)
		{
			System.out.println("Error replying to termination url request :\r\n" +e.toString());
			e.printStackTrace();
		}
	}
}
