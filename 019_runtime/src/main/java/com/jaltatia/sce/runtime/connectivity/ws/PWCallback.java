package com.jaltatia.sce.runtime.connectivity.ws;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

/**
 * WS-Security password callback for the Username Token authentication of a web service call.
 * WSS4J asks it for the password of the user named in the token.
 */
public class PWCallback implements CallbackHandler {

    private String userName;
    private String password;
    private boolean hashPassword;

    /**
     * Gives the configured password to each password callback whose identifier equals the
     * configured user; any other identifier, or no user set, leaves that callback without a
     * password.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            // Any other callback type aborts the whole call, including callbacks not yet handled.
            if (!(callback instanceof WSPasswordCallback)) {
                throw new UnsupportedCallbackException(callback, "Unrecognized Callback");
            }
            WSPasswordCallback pc = (WSPasswordCallback) callback;
            // only the configured user is known; WSS4J builds the digest from the plain password
            // (passwordType PasswordDigest), so the plain password is handed over in both cases
            if (userName != null && userName.equals(pc.getIdentifier())) {
                pc.setPassword(password);
            }
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHashPassword(boolean hashPassword) {
        this.hashPassword = hashPassword;
    }
}
