package com.jaltatia.sce.runtime.connectivity.ws.info;

import java.net.URL;

import org.apache.axis.EngineConfiguration;

/**
 * Service locator of a small Axis client, in the form WSDL2Java writes one: the web service
 * connector creates it with its engine configuration and asks it for the port at an endpoint.
 */
public class InfoServiceLocator extends org.apache.axis.client.Service {
	private static final long serialVersionUID = 1L;

	public InfoServiceLocator(EngineConfiguration config) {
		super(config);
	}

	public InfoSoapStub getInfoSoap(URL endpoint) {
		return new InfoSoapStub(endpoint, this);
	}
}
