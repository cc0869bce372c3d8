/*
 * Stand-in for the voice platform's (EPM) web-services client base class (com.jaltatia.vp.ws.EPMWebServicesClientBase).
 * It only carries the address of the platform's web services; the stand-in clients do not call them.
 */
package com.jaltatia.vp.ws;

public abstract class EPMWebServicesClientBase {

	private final String serviceUrl;

	protected EPMWebServicesClientBase(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}
}
