package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

/**
 * Base for commands sent to the IC connector: fetch a request ID, send the command built by the
 * subclass, then hand the decoded one-line reply to the subclass parser.
 */
public abstract class ICCommand extends Debugging implements IPluggableExecutable {

    protected SCESession session = null;
    /**
     * Used as the timeout query parameter unless a subclass overrides getTimeout.
     */
    final int DEFAULT_TIMEOUT = 8000;

    // This is the fixed string utilized for error messages
    private static final String ERROR_PREAMBLE = "ICCommand:";
    protected static final String CHANNEL_PROPERTY_NAME = "channel";
    public static final String ICC_PDC_ID = "com.jaltatia.sce.ic.ui.icConnector";

    public void execute(IRuntimeSession mySession) {
        executeCommand((SCESession) mySession);
    }

    /**
     * Returns the ID of the element.
     * @return the ID of the element.
     */
    public String getId() {
	    return ICC_PDC_ID;
	}
	
	public String getTraceMessage() {
	    return this.getClass().getSimpleName();
	}

    /**
     * Command Interface Utilized in order to Request executing an IC command.
     * @param session The SCESession representing the current session.
     * @return object containing response from ICC
     */
    public Object executeCommand(SCESession session) throws SCERuntimeException {
        Object response = null;
        this.session = session;
        URL srcURL = null;

        // Clear error
        setLastErrorField("");

        try {
            // If this fails and setError does not throw, srcURL stays null and the host lookup
            // below throws a NullPointerException.
            srcURL = new URL(session.getRequestCopyURL().toString());
        } catch (MalformedURLException e) {
            setError(e.getMessage());
        }

        String host;
        int port;
        String protocol;

        // check to see if the developer wants to overide the default host and port
        String localPort = session.getParameter("sage.ic.localport");
        // A non-empty sage.ic.localport sends both requests to localhost on that port with the
        // original protocol. A non-numeric value throws NumberFormatException.
        if (null != localPort && localPort.length() > 0) {
            // use localhost and the specified default port
            port = Integer.valueOf(localPort);
            host = "localhost";
            protocol = srcURL.getProtocol();
        } else {
            // use defaults from the app server
            port = (srcURL.getPort() != -1) ? srcURL.getPort() : srcURL.getDefaultPort();
            host = srcURL.getHost();
            protocol = srcURL.getProtocol();
        }

        // URL used to obtain a request ID from the IC connector
        String reqURL = "";

        // if the port is undefined then leave it out of the request URL
        if (port != -1)
            reqURL = protocol + "://" + host + ":" + port + "/icconnector/RequestID";
        else
            reqURL = protocol + "://" + host + "/icconnector/RequestID";

        URL urlRequestID;
        String reqID = null;

        try {
            // Create a URL for the desired page

            urlRequestID = new URL(reqURL);

            URLConnection urlConnection = urlRequestID.openConnection();
            // The connector ties the request ID to this session through the ___DDSESSIONID cookie.
            urlConnection.addRequestProperty("Cookie", "___DDSESSIONID=" + session.getSessionId());
            LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "ICCommand.execute:  setting session cookie to " + session.getSessionId());
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader lineReader = new BufferedReader(new InputStreamReader(inputStream));

            // Only the first line is read. The reader and stream are not closed here.
            reqID = lineReader.readLine();


        } catch (Exception e) {
            setError(e.getMessage());
        }

        // reqID may be null if the first request failed and exceptions are off. The subclass
        // embeds it as the text "null".
        String cmd = getCommand(reqID);


        if (cmd != null) {

            String strResponse = "";
            InputStream inputStream = null;
            BufferedReader lineReader = null;

            try {
            	
            	String ICConnectorServerURL = "";
        		if(port != -1) {
        			ICConnectorServerURL = protocol + "://" + host + ":" + port;
        		} else {
        			ICConnectorServerURL = protocol + "://" + host;
        		}
        		
            	// Only the command is URL-encoded. reqID and the channel property go in as they
            	// are, and a missing channel property throws NullPointerException.
            	ICConnectorServerURL += "/icconnector/ICConnectorServer?reqid=" + reqID +
                        "&icconnectorMessage=" + URLEncoder.encode(cmd, "UTF-8") +
                        "&timeout=" + Integer.toString(getTimeout()) +
                        "&channel=" + session.getProperty("channel").toString();
            	
            	LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "ICCommand.execute:  Sending to VOX:" + ICConnectorServerURL);

            	URL url = new URL(ICConnectorServerURL);

                URLConnection urlConnection = url.openConnection();
                urlConnection.addRequestProperty("Cookie", "___DDSESSIONID=" + session.getSessionId());
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
                // The reply is read as UTF-8, unlike the request ID read, which uses the platform
                // charset.
                lineReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                // readLine returns null at end of stream, so strResponse can become null; the
                // check below treats that like an empty reply.
                strResponse = lineReader.readLine();
            } catch (Exception e) {
                setError(e.getMessage());
            } finally {
                try {
                    if (lineReader != null)
                        lineReader.close();
                } catch (IOException ioe) {
                }
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ioe) {
                }
            }

            // An empty or missing reply is treated as the connector timing out.
            if (strResponse == null || strResponse.length() == 0) {
                strResponse = "";
                setError("Timeout waiting for VOX to respond");
                return response;
            }

            String formattedResponse = formatResponse(strResponse);

            if (session.isDDTraceEnabled() && formattedResponse != null) {
                session.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "VOX response: " + formattedResponse);
            }

            // A reply starting with "ICC Error" raises an alarm and an error. If exceptions are
            // off, it is still passed to parseResponse.
            if (formattedResponse.indexOf("ICC Error") == 0) {

                ReportInfo.alarm("Error", formattedResponse, session);

                // throws a runtime exception if ICC setting for throw exceptions is true
                setError(formattedResponse);
            }

            response = parseResponse(formattedResponse);

        } else
            setError("Invalid command");

        return response;
    }

    /**
     * Replaces spaces only, so for example "a b" becomes "a%20b".
     */
    protected String formatCommand(String rawCommand) {
        return rawCommand.replaceAll(" ", "%20");
    }

    /**
     * Returns null only if UTF-8 is unsupported. Callers then dereference that null.
     */
    protected String formatResponse(String rawResponse) {
        try {
            return URLDecoder.decode(rawResponse, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    /**
     * Subclasses must return the bracketed command text, or null to signal no command.
     */
    protected String getCommand(String reqID) {
        session.throwRTException("must override getCommand");
        return null;
    }

    protected int getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    /**
     * returns the error preamble - this will be prepended to the error string.
     * the default is "ICCommand:" but should be overriden with a
     * fixed string in derived classes to make it easier to track the source of the error
     *
     * @return the error preamble.
     */
    protected String getErrorPreamble() {
        return ERROR_PREAMBLE;
    }

    /**
     * this will throw an exception if the sage.ic.throwexceptions context parameter
     * is not found, empty or set to "true". This parameter is used to control
     * behaviour - if the parameter is not set then an exception will be thrown.
     *
     * @param text is the error text provided by the caller
     */
    protected void setError(String text) {
        // this sets the last error in a variable
        String errorText = getErrorPreamble() + text;
        setLastErrorField(errorText);

        ServletContext context = session.getServlet().getServletContext();
        String throwExceptions = context.getInitParameter("sage.ic.throwexceptions");

        // Only a non-empty value other than "true" (any case) turns exceptions off.
        if (throwExceptions == null || throwExceptions.length() == 0 || throwExceptions.equalsIgnoreCase("true")) {
            session.throwRTException(errorText);
        }
    }

    /**
     * This will get the last error variable and set it to the provided string
     *
     * @param text the string to set the variable to.
     */
    protected void setLastErrorField(String text) {
        // this sets the last error in a variable
        IVariableField field = session.getVariableField("session", "lasterror");
        if (field != null) {
            field.setValue(text);
        }
    }

    protected Object parseResponse(String response) throws SCERuntimeException {
        session.throwRTException("must override ParseResponse");
        return null;
    }

    /**
     * Reads a VOX reply [VOX.cmd("echo","value",...)]: the quoted values after the echoed first one,
     * each kept whole (commas included). When the echo is not the expected one, sets it (or the
     * whole reply, where nothing is quoted) as the error and returns null.
     */
    protected List<String> parseVoxReply(String response, String echo) {
        List<String> values = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(response);
        while (m.find()) {
            values.add(m.group(1));
        }
        String first = values.isEmpty() ? response : values.remove(0);
        if (first.compareTo(echo) != 0) {
            setError(first);
            return null;
        }
        return values;
    }

    protected String convertVariableToICFormat(String variable) {
        // The order matters: "__DOT__" is replaced before "__DOTDOT__", so for example
        // "a__DOTDOT__b" never matches the second pattern.
        return variable.replaceAll("__DOT__", ".").replaceAll("__DOTDOT__", "..").
                replaceAll("__PLUS__", "+").replaceAll("__STAR__", "*").
                replaceAll("__MARK__", "!");
    }
}
