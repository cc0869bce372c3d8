package com.jaltatia.sce.pdc.oceanaservices;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpMethodBase;

/**
 * Builds the HTTP method for a request message and decides from the response whether a failure is
 * fatal.
 */
public interface IExecuteRequest {
	/**
	 * @param server			String 
	 * @return	HttpMethodBase
	 * @throws	UnsupportedEncodingException  
	 * 
	 */
	public HttpMethodBase getMethod(String server)
			throws UnsupportedEncodingException;

	/**
	 * @param statusCode		int 
	 * @param httpResponce 		String
	 * @return	returnMessage 	String
	 */
	public String isResultFatal(int statusCode, String httpResponce);
}
