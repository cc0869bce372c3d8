/*
 * An Axis handler that, on the client side only, prints the SOAP envelope of the outgoing request,
 * and after the pivot the envelope of the incoming reply, to standard output; server-side calls
 * and absent messages print nothing.
 */
package com.jaltatia.sce.runtime.connectivity.ws;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 *  Implement an Axis Handler so that we can output the actual SOAP message sent and
 *  received from the Web Service 
 *  
 */
public class ClientSessionHandler extends BasicHandler {
    private static final long serialVersionUID = -490656931469596505L;

    public void invoke(MessageContext msgContext) throws AxisFault {
        if (msgContext.isClient()) {
            doClient(msgContext);
        }
    }

    public void doClient(MessageContext context) throws AxisFault {
        // Once past the pivot the service has answered, so the response is the message to print;
        // before that, only the request exists.
        if (context.getPastPivot()) {
            Message msg = context.getResponseMessage();
            if (msg == null) {
                return;
            }
            System.out.println("Web Service Reply <- " + msg.getSOAPPartAsString());
        } else {
            Message msg = context.getRequestMessage();
            if (msg == null) {
                return;
            }
            System.out.println("Web Service Request -> " + msg.getSOAPPartAsString());
        }
    }
}
