package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.IBlindCall;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * BlindCall in desktop situation works like a dial.
 */
public class BlindCall extends CTICallOperation implements IBlindCall {

    /** The address to call */
    private String addressToCall;

    /** The user-to-user-information */
    private String uui;

    /** The call info data struct to be used with sending information to the sce */
    CallInfoData data;

    /**
     * Creates an BlindCall object that you can use to place a call
     *
     * @param name the attach point name
     * @param session the current SCESession
     * @param heldAddr the address of the held call TODO not used in desktop CTI mode
     * @param dialedAddr the address we are going to call.
     * @param _uui the User to User Information to be attached to the call.
     * @param _uuiAsAscii if true, denotes that the uui data needs to be converted to and from Acsii.
     */
    public BlindCall(String name, SCESession session, 
            Object heldAddr, Object dialedAddr,
            Object _uui, boolean _uuiAsAscii) {
        // The superclass constructor opens the socket to the simulator before any argument is
        // checked, so a bad address type below still leaves an open connection.
        super(session);
        this.setName(name);
        // A VariableName is resolved to its current value now, so later changes to that variable
        // do not change the number dialed.
        if (dialedAddr instanceof VariableName) {
            setDestinationAddress(VariableUtil. getVariableValue(session,
                    (VariableName) dialedAddr));
        } else if (dialedAddr instanceof String) {
            setDestinationAddress((String) dialedAddr);
        } else {
            // A null dialedAddr fails both instanceof tests and reaches this line, where
            // getClass() throws a NullPointerException rather than this exception.
            throw new IllegalArgumentException("Illegal address type " 
                    + dialedAddr.getClass().getName());
        }
        // A null uui is allowed and leaves the field null; doBlindCall then sends an empty string
        // in its place.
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
        // TODO _uuiAsAscii not used.
    }

    /**
     * Creates an BlindCall object that you can use to place a call
     *
     * @param session the current SCESession
     * @param dialedAddr the address we are going to call.
     * @param heldAddress the currently held address TODO not used in desktop CTI mode
     */
    public BlindCall(SCESession session, Object dialedAddr, Object heldAddress) {
        // An empty name is passed on, so handleResponse writes to the variable looked up under "".
        this("", session, heldAddress, dialedAddr, null, true);
    }

    /**
     * For subclasses
     * @param session the current SCESession
     */
    public BlindCall(SCESession session) {
        // The connection is still opened here, but no address or uui is set until the setters are
        // called.
        super(session);
    }

    /**
     * Perform the operation, which is doBlindCall in this case.
     */
    public void doOperation() {
        doBlindCall();
    }

    public void doBlindCall() {
        /**
         * Placeholder call info data that is used until the simulator's response
         * sets the actual state.
         */
        data = new CallInfoData("1", "", "", "", "", uui != null ? uui : "", "failed");
        // Example: an address of 4000 is sent as the line "blindcall:4000".
        sendMessage("blindcall:" + getDestinationAddress());
        // The data placeholder must exist before this call, because the response is handled
        // synchronously inside receiveMessage.
        receiveMessage();
    }

    /**
     * Sets the destination address
     * @param addr The address to call.
     */
    public void setDestinationAddress(String addr) {
        addressToCall = addr;
    }

    /**
     * Sets the user-to-user information for the call placed.
     * @param uui The user-to-user information for the call placed.
     */
    public void setUUI(String uui) {
        this.uui = uui;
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
     * Handles the response and stores the calldata in the variable named by this operation.
     * @param msg the state of the call
     */
    protected void handleResponse(String msg) {
        // The raw response line becomes the state, replacing the "failed" placeholder.
        data.setState(msg);
        setCallInfoVariableValues(getName(), data);
    }
}
