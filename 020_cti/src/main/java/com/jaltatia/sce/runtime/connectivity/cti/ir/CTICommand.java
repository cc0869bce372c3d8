package com.jaltatia.sce.runtime.connectivity.cti.ir;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.ICTICommand;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * This abstract class is used as main class for handling all CTI operations
 * towards IR platform
 *
 *
 */
public abstract class CTICommand extends Debugging implements IExecutable, ICTICommand {
    /**
     * A reply starting with this prefix is an error. execute strips the first 6 characters,
     * "error" plus one separator, to get the message.
     */
    static final String ERROR = "error";

    /**
     * Current session object
     */
    SCESession session;

    CTICommand(SCESession session) {
        this.session = session;
    }

    SCESession getSession() {
        return session;
    }


    protected boolean canThrowException() {
        return true;
    }

    /**
     * Hook for derived classes to resolve their parameters before the
     * request is sent.
     */
    public void preExecute() {
    	//intentionally blank
    }

    /**
     * This is one of the major method for IEexectuable interface.
     * Method execute() contains logic how to connect to the CTI connector
     * and how to process the response.
     */
    public void execute() {
    	// Read timeout in milliseconds, here 40 seconds. The connect timeout is left at its
    	// default.
    	final int READTIMEOUT = 40000;
        // Must run before the URL is built, because subclasses resolve the variables that
        // getServletNameParams reads.
        preExecute();
    	
        URL srcURL = null;
        String sResponse = null;
        String rawResponse = null;
        
        try {
            srcURL = new URL(getSession().getRequestCopyURL().toString());
        } catch (MalformedURLException e) {
            // After this failure srcURL stays null, and reading the protocol or port below throws
            // NullPointerException outside the try.
            e.printStackTrace();
        }
        int port;
        String host;
        String protocol;

        // When a local port is configured, the connector is reached on localhost at that port.
        // Only the protocol is taken from the request URL.
        String localPort = session.getParameter("sage.cti.localport");
        if (localPort!= null && localPort.length() > 0){
        	// A non-numeric value throws NumberFormatException here, outside the try.
        	port = Integer.valueOf(localPort);
        	host = "localhost";
        	protocol = srcURL.getProtocol();
        } else {
        	// An explicit port is used when the URL has one. Otherwise the protocol default is
        	// used, for example 80 for http or 443 for https.
        	port = srcURL.getPort() != -1 ? srcURL.getPort() : srcURL.getDefaultPort();
        	host = srcURL.getHost();
        	protocol = srcURL.getProtocol();
        }

        // The key binds the request to the host and the current time in milliseconds, so each
        // request yields a different k value.
        String key = host + "|" +  System.currentTimeMillis();
        String pwd = "";
        try {
        	// If encryption fails, the exception is swallowed and k is sent empty.
        	pwd = new String(Crypto.encrypt(key.getBytes()));
            LoggerUtil.writeTrace(getSession(), 1, "CTICommand.execute: encrypted value created");
        } catch (Exception e) {
        }
        InputStream is = null;
        BufferedReader br = null;

        try {

            String reqURL;
            // The port check stays in case the default port is -1 for an unknown protocol. Then
            // the URL has no port.
            if (port != -1) {
                reqURL = protocol + "://" + host + ":" + port + this.getServletNameParams() + "&k=" + URLEncoder.encode(pwd, "UTF-8");
            } else {            	
            	reqURL = protocol + "://" + host + this.getServletNameParams() + "&k=" + URLEncoder.encode(pwd, "UTF-8");
            }
            // the key parameter is left out of the trace
            LoggerUtil.writeTrace(getSession(), 1, "CTICommand.execute: request to manager is " + reqURL.substring(0, reqURL.lastIndexOf("&k=")));
            
            URL urlRequestID = new URL(reqURL);

            URLConnection urlConnection = urlRequestID.openConnection();
            // The session cookie lets the connector link the request to this session.
            urlConnection.addRequestProperty("Cookie", "___DDSESSIONID=" + getSession().getSessionId());
            LoggerUtil.writeTrace(getSession(), 1, "CTICommand.execute:  setting session cookie to " + getSession().getSessionId());
            urlConnection.setReadTimeout(READTIMEOUT);
            urlConnection.connect();
            is = urlConnection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            // Only the first line of the reply is read. An empty reply gives null, and decode then
            // throws inside the try.
            rawResponse = br.readLine();
            sResponse = URLDecoder.decode(rawResponse, "UTF-8");
            LoggerUtil.writeTrace(getSession(), 1, "CTICommand.execute: callinfo from Manager is " + sResponse);
            // With canThrowException false, as in CTIEnd, both error replies and transport
            // failures are ignored silently.
            if (sResponse.startsWith(ERROR)  && canThrowException()) {
            	session.throwRTException(sResponse.substring(6));
            }
        } catch (Exception e) {
        	if (canThrowException()) {
        		session.throwRTException("Error Executing CTI Command", e);
        	}
        }finally {
        	try {
				if (br != null) br.close();
			} catch (IOException e) {
			}
        	try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
        }
        
        // Runs even after a failure, so processResponse may receive null or an error string and
        // must tolerate both.
        processResponse(rawResponse);
    }

    /**
     * It's used to determine if it is IR platform.
     *
     * @return  true if it is IR
     */
    protected boolean isIR() {
        // Any platform other than "IR" gets the extension variant of the request parameters.
        return session.getPlatformSettings().getPlatform().equals("IR");
    }

    protected String getExtensionFromSession() {
        return VariableUtil.getSessionVariable(getSession(), "channel").getStringValue();
    }

    /**
     * processCallInfoResults method is used to process raw string response from request towards CTI connector
     * and generate {@link CallInfoData} object out of it
     *
     * @param rawResponse string
     * @return CallInfoData object
     */
    protected CallInfoData processCallInfoResults(String rawResponse) {
         LoggerUtil.writeTrace(getSession(), 1, "CTICommand.processCallInfoResults: rawResponse: " + rawResponse);
        try {
            // The reply is positional: callid, calling number, called number, channel, ucid, uui
            // and state, in that order, each as name=value. The names are ignored.
            String[] results = rawResponse.split("&");

            // An empty value, as in "uui=", is kept as an empty string. A short or null
            // reply throws, and the catch then turns it into null.
            String[] callId = results[0].split("=", -1);
            String callID = URLDecoder.decode(callId[1], "UTF-8");

            String[] cNumber = results[1].split("=", -1);
            String callingNumber = URLDecoder.decode(cNumber[1], "UTF-8");

            String[] dNumber = results[2].split("=", -1);
            String calledNumber = URLDecoder.decode(dNumber[1], "UTF-8");

            String[] channel = results[3].split("=", -1);
            String extension = URLDecoder.decode(channel[1], "UTF-8");

            String[] ucidData = results[4].split("=", -1);
            String ucId = URLDecoder.decode(ucidData[1], "UTF-8");

            String[] uuiData = results[5].split("=", -1);
            String uui = URLDecoder.decode(uuiData[1], "UTF-8");

            String[] stateData = results[6].split("=", -1);
            String state = URLDecoder.decode(stateData[1], "UTF-8");

            return new CallInfoData(callID, callingNumber, calledNumber, extension, ucId, uui, state);

        } catch (Exception e) {
        	return null;
        }
    }

    /**
     * This method is used to update call info varibale state value
     * @param varName
     * @param state
     */
    protected void updateCallInfoVariableState(VariableName varName, String state) {
        // An empty state leaves the variable unchanged. A null state throws.
        if (state.length() == 0) {
            return;
        }
        IComplexVariable var = (IComplexVariable)getSession().getVariable(varName.toString());
        var.getField("state").setValue(state);

        LoggerUtil.writeTrace(getSession(), 1, "CTICommand.setCallInfoVariableValues: State " + state);
    }
    /**
     * This method is used to update  all varibale values.
     * Call info variable is an complex variable that contains several fields.
     * @param name
     * @param data
     */
    protected void setCallInfoVariableValues(String name, CallInfoData data) {
        // The call-info fields are overwritten one by one, so a failure partway leaves a mix of
        // old and new values.
        if (data == null) return;
        IComplexVariable var = (IComplexVariable)getSession().getVariable(name);

        var.getField("callid").setValue(data.getCallId());
        LoggerUtil.writeTrace(getSession(), 1, "CTICommand.setCallInfoVariableValues: Call ID " + data.getCallId());

        var.getField("ani").setValue(data.getCallingNumber());

        LoggerUtil.writeTrace(getSession(), 1, "CTICommand.setCallInfoVariableValues: Calling # (ANI) " + data.getCallingNumber());

        var.getField("dnis").setValue(data.getCalledNumber());
        LoggerUtil.writeTrace(getSession(), 1, "CTICommand.setCallInfoVariableValues: Called # (DNIS) " + data.getCalledNumber());


        var.getField("stationextension").setValue(data.getExtension());
        LoggerUtil.writeTrace(getSession(), 1, "CTICommand.setCallInfoVariableValues: Ext " + data.getExtension());

        var.getField("ucid").setValue(data.getUCID());
        LoggerUtil.writeTrace(getSession(), 1, "CTICommand.setCallInfoVariableValues: UCID " + data.getUCID());

        var.getField("uui").setValue(data.getUUI());
        LoggerUtil.writeTrace(getSession(), 1, "CTICommand.setCallInfoVariableValues: UUI " + data.getUUI());

        var.getField("state").setValue(data.getState());
        LoggerUtil.writeTrace(getSession(), 1, "CTICommand.setCallInfoVariableValues: State " + data.getState());

    }
}
