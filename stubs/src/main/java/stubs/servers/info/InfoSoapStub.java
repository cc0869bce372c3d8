/*
 * Stand-in (stubs/, not part of the program): the Axis 1 client of the SOAP service stand-in stubs.servers.
 * InfoSoapService, as WSDL2Java writes one for it (see InfoServiceLocator).
 */
package stubs.servers.info;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.xml.namespace.QName;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.XMLType;

/**
 * The port stub of the document/literal wrapped operation getInfo(id) -> (name, age).
 */
public class InfoSoapStub extends org.apache.axis.client.Stub {

	public static final String NS = "urn:info";

	public InfoSoapStub(URL endpoint, javax.xml.rpc.Service service) {
		this.service = service;
		this.cachedEndpoint = endpoint;
	}

	public void getInfo(String id, StringHolder name, IntHolder age) throws RemoteException {
		try {
			Call call = _createCall();
			call.setTargetEndpointAddress(cachedEndpoint);
			if (cachedTimeout != null) {
				call.setTimeout(cachedTimeout);
			}
			Enumeration<Object> keys = cachedProperties.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				call.setProperty(key, cachedProperties.get(key));
			}
			OperationDesc oper = new OperationDesc();
			oper.setName("getInfo");
			oper.addParameter(new ParameterDesc(new QName(NS, "id"), ParameterDesc.IN, XMLType.XSD_STRING, String.class, false, false));
			oper.addParameter(new ParameterDesc(new QName(NS, "name"), ParameterDesc.OUT, XMLType.XSD_STRING, String.class, false, false));
			oper.addParameter(new ParameterDesc(new QName(NS, "age"), ParameterDesc.OUT, XMLType.XSD_INT, int.class, false, false));
			oper.setReturnType(XMLType.AXIS_VOID);
			oper.setStyle(Style.WRAPPED);
			oper.setUse(Use.LITERAL);
			call.setOperation(oper);
			call.setOperationName(new QName(NS, "getInfo"));
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("urn:info#getInfo");
			setRequestHeaders(call);
			Object resp = call.invoke(new Object[] { id });
			if (resp instanceof RemoteException) {
				throw (RemoteException) resp;
			}
			// Output values are cast straight from getOutputParams, unlike WSDL2Java's generated
			// stubs, which fall back to JavaUtils.convert when a value arrives as another type and
			// also call extractAttachments.
			name.value = (String) call.getOutputParams().get(new QName(NS, "name"));
			age.value = (Integer) call.getOutputParams().get(new QName(NS, "age"));
		} catch (javax.xml.rpc.ServiceException e) {
			throw new RemoteException("", e);
		}
	}
}
