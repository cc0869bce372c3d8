/*
 * Calls one SOAP web service operation through Axis2 on behalf of a CallService, which supplies
 * the SOAP action, timeout, headers, request body, authentication, signing and output parameters.
 * Callers set the AxisService and target endpoint first, then call execute. execute builds the
 * request envelope, sends it and reads back transport and SOAP headers. fromOM and fieldToDDVar
 * then copy reply elements into variables, either as text or as a bean built by a generated
 * Factory class found by name. Tracing goes to the session's trace output, and full SOAP messages
 * are logged only when the "localsoaptrace" parameter is on.
 */
package com.jaltatia.sce.runtime.connectivity.ws2;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.commons.httpclient.Header;

public class DDAxis2Stub extends Stub {
	/**
	 * Each field is public and set from outside; execute reads targetEndpoint and the inherited
	 * _service, so both must be set before it runs.
	 */
	public CallService callService;
	public String targetEndpoint;
	public IRuntimeSession mySession;
	public DDAxis2Stub(CallService callService, IRuntimeSession mySession) {
		this.callService = callService;
		this.mySession = mySession;
	}
	
	/**
	 * Stores the service description that execute builds its ServiceClient from, and registers the
	 * anonymous operations on it.
	 */
	public void setAxisService(AxisService axisService) {
		_service = axisService;
		this.addAnonymousOperations();
	}

	public void setTargetEndpoint(String targetEndpoint) {
		this.targetEndpoint = targetEndpoint;
	}
	
	/**
	 * Request steps run in a fixed order: options, outgoing headers, body, headers into the
	 * envelope, message context, authentication, signing, trace, send. Reply steps follow: trace,
	 * HTTP headers, SOAP headers, output values.
	 */
	@SuppressWarnings("unchecked")
	public void execute(QName operationName) throws Exception {
		MessageContext messageContext = null;

		try {
						
			// A new ServiceClient is built on each call, so options from an earlier call do not
			// carry over.
			_serviceClient = new ServiceClient(null, _service);
			_serviceClient.getOptions().setTo(new EndpointReference(this.targetEndpoint));
			// The timeout is given in seconds and converted, so 30 seconds becomes 30000
			// milliseconds.
			_serviceClient.getOptions().setTimeOutInMilliSeconds(callService.getTimeoutSeconds() * 1000);
			
			_serviceClient.getOptions().setProperty("__CHUNKED__", Boolean.FALSE);
			
			OperationClient operationClient = _serviceClient.createClient(operationName);
			operationClient.getOptions().setAction(callService.getSOAPAction());
			// SOAP faults come back as AxisFault and land in the catch block below.
			operationClient.getOptions().setExceptionToBeThrownOnSOAPFault(true);
			addPropertyToOperationClient(operationClient,"whttp:queryParameterSeparator","&"); 

			// The factory matches the SOAP version set in the options, so headers and envelope use
			// the same version.
			SOAPFactory soapFactory = getFactory(operationClient.getOptions().getSoapVersionURI());

			// A header failure is traced, then rethrown, which stops the call before anything is
			// sent.
			try { // Add outgoing Header.
				for(OMElement omElement : callService.getOutgoingSOAPHeaders(soapFactory)){
					_serviceClient.addHeader(omElement);
				}
			} catch (Exception e) {
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed adding outgoing soap header: " + e.getMessage());
				}
				throw e;
			}
			
			SOAPEnvelope env;
			try {
				env = toEnvelope(soapFactory);
			} catch (Exception e) {
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed generating axis2 soap envelope: " + e.getMessage());
				}
				throw e;
			}	

			// The headers added to the client above only reach the envelope at this point.
			_serviceClient.addHeadersToEnvelope(env);

			messageContext = new MessageContext();

			messageContext.setEnvelope(env);
			messageContext.setProperty("HTTP_HEADERS", this.callService.getOutgoingHTTPHeaders());

			// The context is registered before authentication and signing replace its envelope, so
			// the "Out" trace below shows the final signed request.
			operationClient.addMessageContext(messageContext);

			messageContext.setEnvelope(callService.configureAuthentication(operationClient, messageContext.getEnvelope()));
			
			try {
				messageContext.setEnvelope(callService.signSOAPEnvelope(messageContext.getEnvelope()));
			} catch (Exception e) {
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed signing envelope: " + e.getMessage());
				}
				throw e;
			}

			if (this.isSoapTraceOn()) {
			   		OMElement omElement = operationClient.getMessageContext("Out").getEnvelope();
			   		String outSoap = omElement.toString();
			   		if (mySession.isTraceEnabled()) {
			   		   mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Web Service Request -> " + outSoap);
			   		}
			}

				
			// Blocks until the reply has arrived or the call fails.
			operationClient.execute(true);
				
			if (isSoapTraceOn()) {
			   		OMElement omElement = operationClient.getMessageContext("In").getEnvelope();
			   		String inSoap = omElement.toString();
			   		if (mySession.isTraceEnabled()) {
			   		   mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Web Service Reply <- " + inSoap);
			   		}
			}
		
			
			MessageContext returnMessageContext = operationClient.getMessageContext("In");
			Map<String, Header>headers = (Map<String, Header>)returnMessageContext.getProperty(MessageContext.TRANSPORT_HEADERS);
			
			callService.processIncommingHTTPHeaders(headers);
			
			SOAPEnvelope returnEnv = returnMessageContext.getEnvelope();

			// Unlike the request steps, a failure here is only traced, so output values are still
			// read from the body.
			try {
				callService.processIncommingSOAPHeaders(returnEnv.getHeader());
			} catch (Exception e) {
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed processing incomming soap headers: " + e.getMessage());
				}	
			}

			// Value paths are resolved from the first element of the reply body.
			fromOM(returnEnv.getBody().getFirstElement(), callService.getOutParameters());
		} catch (AxisFault f) {
			if (isSoapTraceOn()) {
				String replay;
				// The fault envelope is logged when a fault context exists; otherwise only the
				// fault message is logged.
				if (f.getFaultMessageContext() != null) {
					replay = f.getFaultMessageContext().getEnvelope().toString();
				} else {
					replay = f.getMessage();
				}	
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Web Service Reply <- " + replay);
				}
			}
			
			if (mySession.isTraceEnabled()) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Got AxisFault during web service call: " + f.getMessage());
			}
			
			throw f;
		} finally {		
			// Lets the transport sender release its resources whether or not the call succeeded.
			if (messageContext != null && messageContext.getTransportOut() != null) {
				messageContext.getTransportOut().getSender().cleanup(messageContext);
			}
		}	 		
		
	}

	/**
	 * True only for "enabled" or "true", in any case; a missing parameter means off.
	 */
	public boolean isSoapTraceOn() {
		String soapTraceSetting = mySession.getParameter("localsoaptrace");
		if ((soapTraceSetting != null) &&
				((soapTraceSetting.equalsIgnoreCase("enabled")) || 
				(soapTraceSetting.equalsIgnoreCase("true")))){
			return true;
		} 
		return false;
	}

	/**
	 * Starts from the factory's default envelope and lets CallService fill in the request.
	 */
	public SOAPEnvelope toEnvelope(SOAPFactory factory) throws Exception {
		SOAPEnvelope envelope = factory.getDefaultEnvelope();
		callService.toEnvelope(envelope, factory);
		return envelope;
	}

	/**
	 * A parameter with a variable name takes its whole element. Without one, each of its fields is
	 * mapped. A path that finds no element leaves that variable unset.
	 */
	public void fromOM(OMElement omElement, List<WsParam> params) throws AxisFault {
		for (WsParam param : params) {		
			if (param.getDDVariableName()!= null && param.getDDVariableName().length() > 0) {
				ArrayList<QName> valuePath = param.getValuePath();
				OMElement element = callService.findElement(omElement, valuePath);
				if (element != null) {
					try {
						if (param.useJavaObject() == true) {
							// With namespace "a.b", service "Calc" and local part "Sum", the name
							// is "a.b.CalcStub$Sum$Factory".
							String beanFactoryClassName = param.getType().getNamespaceURI() + "." + callService.getServiceName() 
							  + "Stub" + "$" + param.getType().getLocalPart() +  "$Factory";
							
							Class<?> beanTypeFactory = Thread.currentThread().getContextClassLoader().loadClass(beanFactoryClassName);
							Method beanParser = beanTypeFactory.getDeclaredMethod("parse", XMLStreamReader.class);
							// parse is static, so it is invoked with a null target.
							Object beanObject = beanParser.invoke(null, element.getXMLStreamReaderWithoutCaching());
							if (beanObject != null) {
								callService.setVariableValue(param, beanObject);
							}
						} else {
							callService.setVariableValue(param.getDDVariableName(), element.getText());
						}	
					} catch (Exception e) {
						// Any failure here ends the whole mapping as an AxisFault.
						throw AxisFault.makeFault(e);
					}
				}
			} else if (param.getFields().size() > 0){
				for (WsParamField field : param.getFields()) {
					fieldToDDVar(omElement, param, field);
					if (!field.useJavaObject()) {
						if (field.getFields().size() > 0) {
							for (WsParamField field1 : field.getFields()) {
								fieldToDDVar(omElement, param, field1);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Errors here are traced, not thrown, so one bad field does not stop the others.
	 */
	private void fieldToDDVar(OMElement omElement, WsParam param,
			WsParamField field) {
		ArrayList<QName> valuePath = field.getValuePath();
		OMElement element = callService.findElement(omElement, valuePath);
		if (element != null) {
			try {
				if (field.useJavaObject() == true) {
					try {
					// The namespace comes from the parent parameter's type, while the local part
					// comes from the field's own type.
					String beanFactoryClassName = param.getType().getNamespaceURI() + "." + callService.getServiceName() 
					  + "Stub" + "$" + field.getType().getLocalPart() +  "$Factory";
					// invoke Bean parsing field
					Class<?> beanTypeFactory = Thread.currentThread().getContextClassLoader().loadClass(beanFactoryClassName);
					Method beanParser = beanTypeFactory.getDeclaredMethod("parse", XMLStreamReader.class);
					Object beanObject = beanParser.invoke(null, element.getXMLStreamReaderWithoutCaching());
					if (beanObject != null) {
						callService.setVariableValue(field, beanObject);
					}
					} catch (Exception e) {
						// If bean parsing fails, the element's text is stored instead, when there
						// is any.
						String elementText = element.getText();
						if (elementText != null) {
							callService.setVariableValue(field, elementText);
						}
					}
				} else {
					String ddVarName = field.getDDVariableName();
					// A field without a variable name is skipped.
					if (ddVarName != null) {					
						callService.setVariableValue(field.getDDVariableName(), element.getText());
					}
				}	
			} catch (Exception e) {
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed processing field: " + field.getName());
				}
			}
		}
	}
}
