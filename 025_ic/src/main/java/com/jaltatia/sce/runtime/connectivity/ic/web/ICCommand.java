/*
 * Base for connector commands: executeCommand makes two HTTP GETs to the icconnector web
 * application, first to get a request id and then to send the subclass's getCommand string with
 * that id, the timeout and the channel or SIP call id. The first line of the second reply is
 * URL-decoded and either reported as an error, when it contains errorMsg, or handed to the
 * subclass's parseResponse. Errors found here go through setError, which writes session.lasterror
 * and throws unless the servlet init parameter sage.ic.throwexceptions is set to something other
 * than true; in that case execution carries on with null values.
 */
package com.jaltatia.sce.runtime.connectivity.ic.web;

import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletContext;

public abstract class ICCommand extends Debugging implements IPluggableExecutable {
	/**
	 * Set at the start of executeCommand; getCommand, parseResponse and setError all read it.
	 */
	protected SCESession session = null;
	final int DEFAULT_TIMEOUT = 8000;
    private static final String ERROR_PREAMBLE = "ICCommand:";
    protected static final String CHANNEL_PROPERTY_NAME = "channel";
	/**
	 * For a decoded reply ending in errorMsg=bad id, the message taken is "bad id", since the
	 * character after the marker is skipped.
	 */
	private static final String ERROR_MSG = "errorMsg";	

	public void execute(IRuntimeSession mySession) {
		// The cast needs an SCESession; any other IRuntimeSession type fails with
		// ClassCastException.
		executeCommand((SCESession)mySession);
	}
	
	public String getId() {
		return "com.jaltatia.sce.ic.ui.icConnector";
	}	
	
	public String getTraceMessage() {
		return this.getClass().getSimpleName();
	}

	public Object executeCommand(SCESession session) throws com.jaltatia.sce.runtimecommon.SCERuntimeException{
		Object response = null;
		this.session = session;
		String ICConnectorServerURL = null;
		URL srcURL = null;
	
		// Clears lasterror first so an error from an earlier command does not remain after this
		// one succeeds.
		setLastErrorField("");
		
		try {
			srcURL = new URL(session.getRequestCopyURL().toString());
		} catch (MalformedURLException e) {
			setError(e.getMessage());
		}

		String localPort = session.getParameter("sage.ic.localport");
		String host, protocol;
		int port;
		String reqID;
		// With sage.ic.localport set, for example to 8080, the connector is reached at
		// localhost:8080 with the request's protocol; a non-numeric value throws
		// NumberFormatException.
		if( localPort != null && localPort.length() > 0)
		{
			port = Integer.valueOf(localPort);
			host = "localhost";
			protocol = srcURL.getProtocol();
		}
		else{
			//Check if the port is defined.
			port = (srcURL.getPort() != -1 ) ? srcURL.getPort() : srcURL.getDefaultPort();
			host = srcURL.getHost() ;
			protocol = srcURL.getProtocol();
		}

		String reqURL;
		// The port is -1 only when the protocol has no default port; a plain http request without
		// a port yields port 80 in the URL.
		if (port != -1) {
			reqURL = protocol + "://" + host + ":" + port + "/icconnector/RequestID";
		} else {
			reqURL = protocol + "://" + host + "/icconnector/RequestID";
		}
    	
    	LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "ICCommand.execute:  Talking to ICC using URL: " + reqURL);
    	
		URL urlRequestID;
		reqID = null;
		
		InputStream inputStream = null;
		BufferedReader reader = null;
    	
		try {
			urlRequestID = new URL(reqURL);
			//Open the URL connection
			URLConnection urlConnection = urlRequestID.openConnection();
			//set the same Session cookie we have received from the VRU
			urlConnection.addRequestProperty("Cookie" ,"___DDSESSIONID=" + session.getSessionId());
			LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "ICCommand.execute:  setting session cookie");
			urlConnection.connect();
			
			inputStream = urlConnection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			reqID = reader.readLine();
		} catch (Exception e) {
			setError(e.getMessage());
		}finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ioe) {
				// ignore
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioe) {
				// ignore
			}
		}

		// A null command skips the request and sets "Invalid command"; an empty string is still
		// sent.
		String cmd = getCommand();
		if (cmd != null) {
			// Prepare command
			String strResponse = "";
			inputStream = null;
			reader = null;
			
			//check protocol -- if we're running sip pass the callid instead of the channel
			boolean isSIP = false;
			// The comparison ignores case; SIP calls send the _sipcallid value as callid with
			// issip=1, others send session.channel with issip=0.
			if (session.getVariableField("session", "protocolname").getStringValue().equalsIgnoreCase("sip")) 
				isSIP = true; // we need to pass the &callid param instead of &channel

				try {
				// Open a stream and post command to ICC

					if (port != -1) {
						ICConnectorServerURL = protocol + "://" + host + ":" + port ;
					} else {
						ICConnectorServerURL = protocol + "://" + host ;
					}
					// The command string must begin with & because it is appended directly after
					// the timeout value, giving for example
					// ...?reqid=17&timeout=8000&cmdType=NewCall&channel=...&issip=0.
					ICConnectorServerURL = ICConnectorServerURL+ "/icconnector/ICConnectorWebServer?reqid=" + 
							(URLEncoder.encode(reqID, "UTF-8")) + "&timeout=" + 
							URLEncoder.encode(Integer.toString(getTimeout()), "UTF-8")+
							cmd +							
							(!isSIP?("&channel=" + URLEncoder.encode(session.getVariableField("session", "channel").getStringValue(), "UTF-8")):
								("&callid=" + URLEncoder.encode(session.getVariableField("_sipcallid").getStringValue(), "UTF-8")))+							
							(!isSIP?"&issip=0":"&issip=1");
					
					session.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Sending to ICC: " + ICConnectorServerURL);
					URL url = new URL(ICConnectorServerURL);
					
					URLConnection urlConnection = url.openConnection();
					
					urlConnection.addRequestProperty("Cookie" ,"___DDSESSIONID=" + session.getSessionId()); //set the same session cookie as the VRU 
					urlConnection.connect();
					inputStream = urlConnection.getInputStream();
					// Only the first line of the reply is read, decoded as UTF-8.
					reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
					strResponse = reader.readLine();

				} catch (Exception e) {
					setError(e.getMessage());
				}finally {
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException ioe) {
						// ignore
					}
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException ioe) {
						// ignore
					}
				}
			// Check if we got back a response
			if (strResponse == null || strResponse.length() == 0) {
				// A missing or empty line, including one left by a failed send in non-throwing
				// mode, is reported as a timeout and null is returned.
				strResponse = "";
				setError("Timeout waiting for VRUSM/HTTPVOX to respond");
				return response;
			}

			String formattedResponse = formatResponse(strResponse);
			
			// process the response
			if (session.isDDTraceEnabled() && formattedResponse != null)
				session.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO,"VRUSM response: " + formattedResponse);
			
			int errorNdx = formattedResponse.indexOf(ERROR_MSG);
			if (errorNdx != -1)
			{
				String errorMsg = formattedResponse.substring(errorNdx+ERROR_MSG.length()+1);
				session.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO,"error in VRUSM response:" + errorMsg);
				setError(errorMsg);
			} else {
				// Whatever parseResponse returns becomes the result of executeCommand.
				response = parseResponse(formattedResponse);
			}
		} else {
			setError("Invalid command");		}
		return response;
	}
		
	/**
	 * Replaces each space with %20, so "a b" becomes "a%20b"; every other character is left as it
	 * is.
	 */
	protected String formatCommand(String rawCommand){
		// Replace all spaces with %20
		return rawCommand.replaceAll(" ","%20");
	}
	
	/**
	 * Decodes %XX escapes and turns + into a space, so "a%3Db+c" becomes "a=b c"; null is returned
	 * only if UTF-8 is unsupported.
	 */
	protected String formatResponse(String rawResponse){
		//Decode the HttpVoxState URL encoded String
		String decodedResponse = null;
		try {
			decodedResponse = URLDecoder.decode(rawResponse,"UTF-8");
		} catch (UnsupportedEncodingException uee){
			return null;
		}
		return decodedResponse;
	}
	
	
	protected String getCommand () {
		session.throwRTException("must override getCommand");
		return null;
	}
	
	protected int getTimeout () {
		return DEFAULT_TIMEOUT;
	}
	
	protected String getErrorPreamble() {
		return ERROR_PREAMBLE;
	}
	
	/**
	 * Prefixes the subclass preamble, e.g. ICAlarm:, stores the text in lasterror, then throws
	 * unless sage.ic.throwexceptions is a non-empty value other than true, compared ignoring case;
	 * callers therefore return right after calling it.
	 */
	protected void setError (String text) {
		String errorText = getErrorPreamble() + text;
		setLastErrorField(errorText);

		ServletContext context = session.getServlet().getServletContext();
		String throwExceptions= context.getInitParameter("sage.ic.throwexceptions");
		if(throwExceptions == null || throwExceptions.length() == 0 
				|| throwExceptions.equalsIgnoreCase("true")){
			session.throwRTException(errorText);
		}
		
	}
	
	/**
	 * Does nothing when the session has no lasterror field.
	 */
	protected void setLastErrorField (String text) {
		IVariableField field = session.getVariableField("session", "lasterror");
		if (field != null) {
			field.setValue(text);
		}
	}

	protected Object parseResponse (String response) throws SCERuntimeException{
		session.throwRTException("must override ParseResponse");
		return null;
	}

	/**
	 * Turns placeholder tokens back into characters, so acct__DOT__no becomes acct.no.
	 */
	protected String convertVariableToICFormat (String variable) {
		return 	variable.replaceAll("__DOT__",".").replaceAll("__DOTDOT__","..").replaceAll("__PLUS__","+").replaceAll("__STAR__","*").replaceAll("__MARK__","!"); 
	}	

}
