/*
 * Holds the status, headers and body of an HTTP reply. Headers start with Server, Connection close
 * and the current Date. setHeader overwrites any earlier value under the same case-sensitive key.
 */
package com.jaltatia.ade.common.core.webserverlite;

import java.util.Date;
import java.util.HashMap;

public class HttpReply implements IHttpConstants {

	int code = 200;
	String message = null;
	HashMap<String,String> headers = new HashMap<String,String>();
	HttpReplyBody body;

	public HttpReply() {
		headers.put("Server", "ade.common/1.0");
		headers.put("Connection", "close");
		headers.put("Date", new Date().toString());
	}
	
	/**
	 * This and setContentLen copy values from the body, so call them after setBody; with no body
	 * they add nothing.
	 */
	public void setContentType() {
		if(body!=null) {
			headers.put("Content-Type", body.getContentType());
		}
	}
	
	public void setContentLen() {
		if(body!=null) {
			headers.put("Content-Length", Long.toString(body.getReplyLength()));
		}
	}
	
	public void setHeader(String hdr, String val) {
		headers.put(hdr, val);
	}
	
	public void setStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public void setBody(HttpReplyBody body) {
		this.body = body;
	}
	
	HttpReplyBody getBody() {
		return body; 
	}
	
	int getStatusCode() {
		return code; 
	}
	
	String getStatusMessage() {
		return message; 
	}
	
	HashMap<String,String> getHeaders() {
		return headers; 
	}
	
	
}
