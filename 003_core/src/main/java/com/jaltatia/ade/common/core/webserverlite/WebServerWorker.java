/*
 * Base for request handlers. GET and POST reply with status 405 and no message unless a subclass
 * overrides them.
 */
package com.jaltatia.ade.common.core.webserverlite;

public abstract class WebServerWorker {
	
    /**
     * reply to GET
     */
    public void doGet(HttpRequest request, HttpReply response) {
        response.setStatus(405, null);	
    }

    /**
     * response to POST
     */
    public void doPost(HttpRequest request, HttpReply response) {
        response.setStatus(405, null);	
    }
    
}
