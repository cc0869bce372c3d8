package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.ICTICallOperation;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all CTI call related operations. It provides hooks for
 * creating Dial, HoldCall, DisconnectCall, etc. operations. All of which
 * implment TCP sockets to a (simulation) CTI server.
 */
public abstract class CTICallOperation extends Debugging implements ICTICallOperation, IExecutable
{
    /**
     * This is the TCP port that the CTI simulator uses to listen for
     * incoming commands
     */
    public static final int CTI_SIMULATOR_PORT = 5555;

    /** Dial error response */
    public static final String DIAL_ERROR_RESP = "Dial error";

    /** Hold error response */
    public static final String HOLD_ERROR_RESP = "Hold error";

    /** Retrieve error response */
    public static final String RETRIEVE_ERROR_RESP = "Retrieve error";

    /** Drop error response */
    public static final String DISCONNECT_ERROR_RESP = "Disconnect error";

    /** Transfer error response */
    public static final String TRANSFER_ERROR_RESP = "Transfer error";

    /** Conf error response */
    public static final String CONFERENCE_ERROR_RESP = "Conference error";

    /** call info error response */
    public static final String CALLINFO_ERROR_RESP = "Callinfo error";

    /** unknown request response */
    public static final String UNKNOWN_REQ_RESP = "Unknown request";

    /**
     * Static and shared by every operation in the JVM, so it is only touched through the
     * synchronized static accessors.
     */
    private static Map<String, String> callIdToStateMap = new HashMap<String, String>();

    protected Socket socket;
    protected PrintWriter out;
    protected BufferedReader in;

    // state information that is relevant across all operations.
    private SCESession session;
    private String name;

    /**
     * @param session The current session.
     */
    public CTICallOperation(SCESession session)
    {
        // The session must be stored before initComm, which reports connection failures through
        // it.
        this.session = session;

        initComm();
    }

    /**
     * Creates an operation without a session or a connection to the simulator.
     */
    public CTICallOperation()
    {
    }

    /**
     * Executes the operation and closes the connection to the simulator afterwards.
     */
    public void execute()
    {
        // The connection is closed even when doOperation throws, since every operation opens its
        // own socket.
        try
        {
            doOperation();
        }
        finally
        {
            try
            {
                closeComm();
            }
            catch (Exception ex)
            {
                // This runs only if closeComm itself throws past its own handler; closeComm
                // already reports errors through the session.
                session.throwRTException(
                        "Unable to close socket connections: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * @return the string that represents the ComplexVariable that
     *         you put the calldata into
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param str the string that represents the ComplexVariable that
     *         you put the calldata into
     */
    public void setName(String str)
    {
        name = str;
    }

    /**
     * @return the CallInfoData object that represents the state of the
     * most recently active call
     */
    public synchronized CallInfoData getCurrentCallInfo()
    {
        // The shared call info is kept as a session property, so every operation in one session
        // sees the same object.
        CallInfoData data = null;
        try
        {
            data = (CallInfoData) session.getProperty("___CTI.CallInfo");
        }
        catch (ClassCastException ce)
        {
            // a property of another type is replaced below
        }
        // A missing property, or one of another type, is replaced by a default with call id "0"
        // and state "established".
        if (data == null)
        {
            data = new CallInfoData("0",
                    "", "", "", "", "", "established");
            session.setProperty("___CTI.CallInfo", data);
        }
        return data;
    }

    /**
     * @return the current session object associated with the call operation
     */
    protected SCESession getSession()
    {
        return session;
    }

    /**
     * Sends a message to the CTI simulator.
     *
     * @param s the String data to be sent
     */
    protected void sendMessage(String s)
    {
        // The writer is created with autoflush, so the explicit flush only repeats the one println
        // already does.
        out.println(s);
        out.flush();
        LoggerUtil.writeTrace(getSession(), 1,
            "CTICallOperation Request: " + s);
    }

    /**
     * Receives a response from the CTI simulator.
     * <p>
     * Note: this method will block until the response is received.
     *
     * @return the string response from the simulator
     */
    protected String receiveMessage()
    {
        String s = "";
        try
        {
            // Blocks until a full line arrives; the simulator protocol is one request line
            // answered by one response line.
            s = in.readLine();
            // A null means the simulator closed the stream, so no handler runs and null is
            // returned.
            if (s != null)
            {
                handleResponse(s);
            }
            LoggerUtil.writeTrace(getSession(), 1,
                "CTICallOperation Response: " + s);
        }
        catch (IOException ex)
        {
            session.throwRTException("Error reading socket", ex);
        }
        return s;
    }

    /**
     * Handles a response line received from the simulator.
     */
    protected abstract void handleResponse(String response);

    protected static synchronized void updateCallState(String id, String state)
    {
        // A later update for the same id replaces the earlier state.
        callIdToStateMap.put(id, state);
    }

    protected static synchronized String getCallState(String id)
    {
        return callIdToStateMap.get(id);
    }

    /**
     * Sets the state field of the call info variable with the given name.
     * This method is usually called whenever the
     * call info data indicates that the state of a call has changed.
     *
     * @param varName the variable name I am going to change.
     * @param state the state of the call
     */
    protected void setCallState(String varName, String state)
    {
        // The variable must exist and be complex, otherwise the cast or getField fails.
        IComplexVariable callInfo = (IComplexVariable) getSession().getVariable(varName);
        callInfo.getField("state").setValue(state);
    }

    /**
     * Sets the call info variable values.  This
     * method is called to record the call info information within
     * any variable attached to the call operation (e.g., _holdCall).
     *
     * @param varName the variable name I am going to change.
     * @param data the call info data that represents the current state
     */
    protected void setCallInfoVariableValues(String varName,CallInfoData data)
    {
        // A null data leaves the variable unchanged.
        if (data == null)
        {
            return;
        }
        IComplexVariable callInfo = (IComplexVariable) getSession().getVariable(varName);

        callInfo.getField("callid").setValue(data.getCallId());
        callInfo.getField("ani").setValue(data.getCallingNumber());
        callInfo.getField("dnis").setValue(data.getCalledNumber());
        callInfo.getField("stationextension").setValue(data.getExtension());
        callInfo.getField("ucid").setValue(data.getUCID());
        callInfo.getField("uui").setValue(data.getUUI());
        callInfo.getField("state").setValue(data.getState());
    }

    /**
     * Initializes the communication link to the CTI Simulator.
     */
    private void initComm()
    {
        try
        {
            // Always connects to the local host on port 5555.
            socket = new Socket("localhost", CTICallOperation.CTI_SIMULATOR_PORT);
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
              socket.getOutputStream())), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        }
        // Host is not currently known, or cannot be reached
        catch (IOException e)
        {
            // On failure out and in stay null, so a later sendMessage fails unless
            // throwRTException stops execution here.
            session.throwRTException("Unable to get socket connection: " +
                    e + ": " + e.getMessage(), e);
        }
    }

    /**
     * Cleans up communication channels (e.g., sockets) before exiting.
     */
    private void closeComm()
    {
        try
        {
            // Closing the streams first also closes the socket; the null checks cover a failed
            // initComm.
            if (out != null) { out.close(); }
            if (in != null) { in.close(); }
            if (socket != null) { socket.close(); }
        }
        catch(Exception ex)
        {
            session.throwRTException("Problems closing connection: " + ex.getMessage(), ex);
        }
    }
}
