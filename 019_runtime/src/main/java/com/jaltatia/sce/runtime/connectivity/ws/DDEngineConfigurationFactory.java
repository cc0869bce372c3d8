/*
 * Assembles an Axis SimpleProvider whose http transport is a single targeted chain made of a
 * request chain, a sender and a response chain. The authentication type decides the sender,
 * Commons HTTP for DIGEST and HTTPSender otherwise, and also whether a request handler adds the
 * WS-Security header. The session's localsoaptrace parameter adds a trace handler to both chains.
 * The header is built by a WSS4J WSHandler subclass that reads its settings from the properties of
 * the Axis MessageContext.
 */
package com.jaltatia.sce.runtime.connectivity.ws;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.SimpleChain;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.transport.http.CommonsHTTPSender;
import org.apache.axis.transport.http.HTTPSender;
import org.apache.axis.utils.XMLUtils;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.handler.WSHandler;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.apache.ws.security.util.WSSecurityUtil;
import org.w3c.dom.Document;

/**
 * Builds the Axis client engine configuration that a service locator is created with: the HTTP
 * transport for the authentication type, the WS-Security handler for Username Token, and the SOAP
 * trace handler when the "localsoaptrace" parameter is on.
 */
public class DDEngineConfigurationFactory {

    /**
     * USERNAME_TOKEN and USERNAME_TOKEN_WITH_TIMESTAMP both add the security handler, DIGEST
     * changes only the sender, and NO_AUTHENTICATION adds neither.
     */
    public static enum AUTHENTICATION_TYPE {
        NO_AUTHENTICATION, USERNAME_TOKEN, DIGEST, USERNAME_TOKEN_WITH_TIMESTAMP
    };

    private AUTHENTICATION_TYPE authenticationType;

    /**
     * Read only for the localsoaptrace parameter.
     */
    private IRuntimeSession mySession;

    public DDEngineConfigurationFactory(AUTHENTICATION_TYPE authenticationType, IRuntimeSession mySession) {
        this.authenticationType = authenticationType;
        this.mySession = mySession;
    }

    public EngineConfiguration getClientEngineConfig() {
        SimpleProvider config = new SimpleProvider();
        SimpleChain requestChain = new SimpleChain();
        SimpleChain responseChain = new SimpleChain();

        if (authenticationType == AUTHENTICATION_TYPE.USERNAME_TOKEN
                || authenticationType == AUTHENTICATION_TYPE.USERNAME_TOKEN_WITH_TIMESTAMP) {
            // Added before the trace handler, so a traced request already carries the security
            // header.
            requestChain.addHandler(new WSSecuritySender());
        }
        if (isSoapTraceOn()) {
            // The same handler instance sits in both chains, so it sees the request and then the
            // response.
            Handler trace = new ClientSessionHandler();
            requestChain.addHandler(trace);
            responseChain.addHandler(trace);
        }

        // the default sender only knows Basic authentication; Digest needs Commons HttpClient
        Handler sender = (authenticationType == AUTHENTICATION_TYPE.DIGEST) ? new CommonsHTTPSender() : new HTTPSender();
        // Deployed under the transport name http, so calls to http end points made with this
        // configuration go through this chain.
        config.deployTransport("http", new SimpleTargetedChain(requestChain, sender, responseChain));
        return config;
    }

    private boolean isSoapTraceOn() {
        String soapTraceSetting = mySession.getParameter("localsoaptrace");
        // Null or any other value means off; "Enabled" or "TRUE" turns the trace on, because the
        // comparison ignores case.
        return soapTraceSetting != null
                && (soapTraceSetting.equalsIgnoreCase("enabled") || soapTraceSetting.equalsIgnoreCase("true"));
    }

    /**
     * Adds the WS-Security header to the request, as configured by the WSS4J properties the call
     * sets on its stub (action, user, passwordType, passwordCallbackRef, timeToLive, mustUnderstand).
     */
    static class WSSecuritySender extends BasicHandler {
        private static final long serialVersionUID = 1L;

        public void invoke(MessageContext msgContext) throws AxisFault {
            try {
                new AxisWSHandler().secure(msgContext);
            } catch (Exception e) {
                // Any failure while building the header, checked or unchecked, reaches Axis as an
                // AxisFault.
                throw AxisFault.makeFault(e);
            }
        }
    }

    static class AxisWSHandler extends WSHandler {

        void secure(MessageContext msgContext) throws Exception {
            RequestData reqData = new RequestData();
            reqData.setMsgContext(msgContext);
            List<Integer> actions = new ArrayList<Integer>();
            // decodeAction splits the action property into the actions list and returns them as
            // one bit mask for doSenderAction; the user property names the token's user.
            int doAction = WSSecurityUtil.decodeAction((String) getProperty(msgContext, WSHandlerConstants.ACTION), actions);
            reqData.setUsername((String) getProperty(msgContext, WSHandlerConstants.USER));

            SOAPPart part = (SOAPPart) msgContext.getRequestMessage().getSOAPPart();
            Document doc = ((org.apache.axis.message.SOAPEnvelope) part.getEnvelope()).getAsDocument();
            doSenderAction(doAction, doc, reqData, actions, true);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            XMLUtils.DocumentToStream(doc, os);
            // doSenderAction changes only doc, and serialising doc and setting it as the part's
            // current message in byte form is what puts the header into the request.
            part.setCurrentMessage(os.toByteArray(), SOAPPart.FORM_BYTES);
        }

        public Object getOption(String key) {
            // There are no handler options, so every setting comes from the message context
            // properties.
            return null;
        }

        public Object getProperty(Object msgContext, String key) {
            // WSHandler reads and writes its properties and the password through these methods,
            // each casting the Object it is given to the Axis MessageContext.
            return ((MessageContext) msgContext).getProperty(key);
        }

        public void setProperty(Object msgContext, String key, Object value) {
            ((MessageContext) msgContext).setProperty(key, value);
        }

        public String getPassword(Object msgContext) {
            return ((MessageContext) msgContext).getPassword();
        }

        public void setPassword(Object msgContext, String password) {
            ((MessageContext) msgContext).setPassword(password);
        }
    }
}
