package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.IConsultationCall;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Consultation call places the held call, the current active call onto hold.
 * A 2nd call is placed.
 * In the desktop mode, this implementation of ConsultationCall works like dial and uses the same methods.
*/
public class ConsultationCall extends CTICallOperation implements IConsultationCall
{

    /** The address to call */
    private String addressToCall;

    /** The user-to-user-information */
    private String uui;

    /** The call info data struct to be used with sending information to the sce */
    CallInfoData data;

    /**
     * Creates an ConsultationCall object that you can use to place a call
     *
     * @param name the attach point name
     * @param session the current SCESession
     * @param heldAddr the address of the held call TODO not used in desktop CTI mode
     * @param dialedAddr the address we are going to call.
     * @param _uui the User to User Information to be attached to the call.
     * @param _uuiAsAscii if true, denotes that the uui data needs to be converted to and from Acsii.
     * @param transferOnRing whether to transfer when the called party rings.
     */
    public ConsultationCall(String name, SCESession session, 
               Object heldAddr, Object dialedAddr, 
               Object _uui, boolean _uuiAsAscii, boolean transferOnRing) {
         // The socket is opened before the address and uui are validated.
         super(session);
         this.setName(name);
         if (dialedAddr instanceof VariableName) {
             setDestinationAddress(VariableUtil.getVariableValue(session,
                     (VariableName) dialedAddr));
         } else if (dialedAddr instanceof String) {
             setDestinationAddress((String) dialedAddr);
         } else {
             throw new IllegalArgumentException("Illegal address type " 
                     + dialedAddr.getClass().getName());
         }
         if (_uui != null) {
             if (_uui instanceof VariableName) {
                 setUUI(VariableUtil.getVariableValue(session,
                         (VariableName) _uui));
             } else if (_uui instanceof String) {
                 setUUI((String) _uui);
             } else {
                 throw new IllegalArgumentException("Illegal uui type " + _uui.getClass().getName());
             }
         }
         // TODO the two booleans not used.
    }
    
    /**
     * Constructor for an ConsultationCall.
     *
     * @param session the current SCESession
     * @param dialedAddr the address we are going to call.
     * @param heldAddress the address of the held call TODO not used in desktop CTI mode
     */
     public ConsultationCall(SCESession session, Object dialedAddr, Object heldAddress) {
         // The name is empty, so the called state is written to the variable named "".
         this("", session, heldAddress, dialedAddr, null, false, false);
     }

    /**
     * For subclasses
     * @param session the current SCESession
     */
    public ConsultationCall(SCESession session) {
        super(session);
    }

    /**
     * Perform the operation, which is doConsultationCall in this case.
     */
    public void doOperation() {
        doConsultationCall();
    }

    /**
     * Perform the actual action of dialing
     */
    public void doConsultationCall() {
        /**
         * Placeholder call info data that is used until the simulator's response
         * sets the actual state.
         */
        data = new CallInfoData("1", "", "", "", "", uui != null ? uui : "", "failed");

        // the response may carry both the called and the caller state, separated by ':'
        sendMessage("consultationcall:" + getDestinationAddress());
        // The response is handled inside this call, so the data placeholder must be created first.
        receiveMessage();
    }
    
    /**
     * Sets the destination address
     * @param _to The address to call.
     */
    public void setDestinationAddress(String _to) {
        addressToCall = _to;
    }

    /**
     * Sets the user-to-user information for the call placed.
     * @param _uui The user-to-user information for the call placed.
     */
    public void setUUI(String _uui) {
        uui = _uui;
    }

    /**
     * Returns  the user-to-user information for the call placed.
     * @return The user-to-user information for this call.
     */
    public String getUUI() {
        return uui;
    }

    /**
     * Returns the destination address of the call
     * @return The destination address of the call
     */
    public String getDestinationAddress() {
        return addressToCall;
    }

    /**
     * Handles the response: stores the called state in the variable named by this
     * operation and the caller state in cticallinfo.
     * @param msg the state of the call
     */
    protected void handleResponse(String msg)
    {
        String calledResponse = msg;
        String callerResponse = msg;

        // Only the first ':' splits the response; without one, both parties get the whole message.
        int dx = msg.indexOf(":");
        if (dx != -1)
        {
            calledResponse = msg.substring(0, dx);
            // Example: "ringing:held" gives "ringing" as the called state and "held" as the caller
            // state.
            callerResponse = msg.substring(dx + 1);
        }
        data.setState(calledResponse);
        setCallInfoVariableValues(getName(), data);
        // Only the state field of cticallinfo changes; its other fields stay as they were.
        setCallState("cticallinfo", callerResponse);
    }
}
