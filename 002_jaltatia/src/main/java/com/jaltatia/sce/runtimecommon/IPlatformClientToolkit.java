package com.jaltatia.sce.runtimecommon;

import com.jaltatia.vp.ws.EPMWebServicesClientBase;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides an interface for access to the client-side platform toolkit
 * implemented for various platforms
 */
public interface IPlatformClientToolkit {


	/**
	 * Returns an initialized client class from the platform toolkit.
	 * 
	 * @param request
	 * 		the request containing the platform config parameters
	 * @return 
	 * 		the initialized EPMWebServicesClientBase
	 */
	public EPMWebServicesClientBase initializeClient(HttpServletRequest request);

}
