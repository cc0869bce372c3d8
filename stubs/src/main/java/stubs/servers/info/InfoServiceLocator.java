/*
 * Stand-in (stubs/, not part of the program): the Axis 1 client of the SOAP service stand-in stubs.servers.
 * InfoSoapService, as WSDL2Java writes one for it; a generated application's web-service operation names this
 * package (CallService.setPackageName("stubs.servers.info"), service "InfoService").
 */
package stubs.servers.info;

import java.net.URL;

import org.apache.axis.EngineConfiguration;

/**
 * The service locator: the web service connector creates it with its engine configuration and asks it for the port
 * at an endpoint.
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
