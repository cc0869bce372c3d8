package com.jaltatia.sce.runtime.connectivity.cti.desktop;

import com.jaltatia.sce.runtime.connectivity.cti.CallInfoData;
import com.jaltatia.sce.runtime.connectivity.cti.IDial;
import com.jaltatia.sce.runtime.connectivity.cti.VariableUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Dial is the command to place a call.
*/
public class Dial extends CTICallOperation implements IDial {

    /** The address to call */
    private String addressToCall;

    /** The user-to-user-information */
    private String uui;

    /** The call info data struct to be used with sending information to the sce */
    CallInfoData data;

    /**
     * Creates an Dial object that you can use to place a call
     *
     * @param name the attach point name
     * @param session the current SCESession
     * @param addr the address we are going to call.
     * @param heldCallAddress TODO not used in the desktop mode
     * @param uui the user to user information, may be held in a VariableName
     * @param uuiAsAscii if true, denotes that the uui data needs to be converted to and from Acsii.
     */
    public Dial(String name, SCESession session, Object addr, Object heldCallAddress, Object uui, boolean uuiAsAscii) {
        // The connection is opened first, so an invalid address throws with the socket already
        // open.
        super(session);
        this.setName(name);
        if (addr instanceof VariableName) {
            setDestinationAddress(
                VariableUtil.getVariableValue(session,(VariableName) addr));
        } else if (addr instanceof String) {
            setDestinationAddress((String) addr);
        } else {
            // A null address reaches this line and throws a NullPointerException from getClass().
            throw new IllegalArgumentException("Illegal address type " + addr.getClass().getName());
        }
        if (uui != null) {
            if (uui instanceof VariableName) {
                setUUI(VariableUtil.getVariableValue(session, (VariableName) uui));
            } else if (uui instanceof String) {
                setUUI((String) uui);
            } else {
                throw new IllegalArgumentException("Illegal uui type " + uui.getClass().getName());
            }
        }
        // TODO uuiAsAscii not used.
    }
    
    /**
     * constructor for Dial for desktop mode
     *
     * @param session the current SCESession
     * @param addr the address we are going to call.
     */
    public Dial(SCESession session, Object addr) {
        // The result is written to the variable named "".
        this("", session, addr, null, null, true);
    }

    /**
     * For subclasses
     * @param session the current SCESession
     */
    public Dial(SCESession session) {
        // The address and uui stay null until the setters are called.
        super(session);
    }

    /**
     * Perform the operation, which is doDial in this case.
     */
    public void doOperation() {
        doDial();
    }

    /**
     * Perform the actual action of dialing
     */
    public void doDial() {
        /**
         * Placeholder call info data that is used until the simulator's response
         * sets the actual state.
         */
        data = new CallInfoData("1", "", "", "", "", uui != null ? uui : "", "failed");
        // Example: address 3001 is sent as "dial:3001".
        sendMessage("dial:" + getDestinationAddress());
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
        // The response replaces the "failed" placeholder created in doDial.
        data.setState(msg);
        setCallInfoVariableValues(getName(), data);
    }
}
