/*
 * Runs one SOAP request and reply through Axis2 for a CallService, which supplies the headers,
 * body, authentication, signing and output parameters, and receives the reply's headers and
 * values. execute builds a fresh ServiceClient from the stored AxisService and target endpoint,
 * assembles, authenticates and signs the envelope, sends it and waits, then passes the first body
 * element to fromOM. fromOM writes values into DD variables, either as plain text or as beans
 * parsed by generated factory classes. setAxisService and setTargetEndpoint must be called before
 * execute, because execute reads both. Trace lines need the session trace to be enabled, and full
 * SOAP dumps also need isSoapTraceOn.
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
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.wsdl.WSDLConstants;

/**
 * Extends the Axis2 Stub so it can use the inherited _service and _serviceClient fields and the
 * getFactory and addAnonymousOperations helpers.
 */
public class DDAxis2Stub extends Stub {

	public CallService callService;

	public String targetEndpoint;
	
	public IRuntimeSession mySession;

	public DDAxis2Stub(CallService callService, IRuntimeSession runtimeSession) {
		this.callService = callService;
		mySession = runtimeSession;
	}

	/**
	 * addAnonymousOperations registers Axis2's anonymous operations on the newly stored service,
	 * so it must run each time the service is replaced.
	 */
	public void setAxisService(AxisService axisService) {
		this._service = axisService;
		addAnonymousOperations();
	}
	

	public void setTargetEndpoint(String targetEndpoint) {
		this.targetEndpoint = targetEndpoint;
	}


	public void execute(QName operationName) throws Exception {
		MessageContext _returnMessageContext = null;
		MessageContext messageContext = null;
		try {
			// A new ServiceClient is built on every execute, so headers added through addHeader in
			// an earlier call do not carry over.
			_serviceClient = new ServiceClient(null, _service);
			_serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));

			// The timeout is given in seconds and converted to milliseconds, so 30 becomes 30000.
			_serviceClient.getOptions().setTimeOutInMilliSeconds(callService.getTimeoutSeconds()*1000);
			// Turning chunking off makes the HTTP request carry a fixed length instead of chunked
			// transfer encoding.
			_serviceClient.getOptions().setProperty(HTTPConstants.CHUNKED, Boolean.FALSE);
			OperationClient operationClient = _serviceClient.createClient(operationName);
			operationClient.getOptions().setAction(callService.getSOAPAction());
			// A SOAP fault in the reply is thrown as an AxisFault, which the catch below traces
			// and rethrows.
			operationClient.getOptions().setExceptionToBeThrownOnSOAPFault(true);


			addPropertyToOperationClient(operationClient, "whttp:queryParameterSeparator", "&");
			// The factory matches the SOAP version set in the options, so the envelope and headers
			// use the same namespace.
			SOAPFactory factory = this.getFactory(operationClient.getOptions()
					.getSoapVersionURI());

			try
			{

				List<OMElement> outgoingSoapHeaders = callService.getOutgoingSOAPHeaders(factory);
				for (OMElement theElement : outgoingSoapHeaders)
				{
					_serviceClient.addHeader(theElement);
				}
			}
			catch (Exception e)
			{
				if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR,"Failed adding outgoing soap header: "+e.getMessage());
				throw e;
			}

			SOAPEnvelope env;
			try
			{
				env = toEnvelope(factory);
			}
			catch (Exception e)
			{
				if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR,"Failed generating axis2 soap envelope: "+e.getMessage());
				throw e;
			}

			// Copies the headers added to the ServiceClient into the envelope. It has to run after
			// both the header loop and toEnvelope.
			_serviceClient.addHeadersToEnvelope(env);

			messageContext = new MessageContext();
			messageContext.setEnvelope(env);
			messageContext.setProperty(HTTPConstants.HTTP_HEADERS, callService.getOutgoingHTTPHeaders());

			// The message context is registered before authentication is configured, because
			// configureAuthentication works on the operation client and its envelope replaces the
			// current one.
			operationClient.addMessageContext(messageContext);
			messageContext.setEnvelope(callService.configureAuthentication(operationClient, messageContext.getEnvelope()));	

			try
			{
			// Signing runs after authentication, so the signature covers any changes that
			// authentication made to the envelope.
			SOAPEnvelope signSOAPEnvelope = callService.signSOAPEnvelope(messageContext.getEnvelope());
			messageContext.setEnvelope(signSOAPEnvelope);
			}
			catch (Exception e)
			{
				if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR,"Failed signing envelope: "+e.getMessage());
				throw e;
			}

			if(isSoapTraceOn())
			{
				// The out-labelled context is the one added above, so the dump shows the signed
				// envelope as it is sent.
				MessageContext outgoingMessageCtx = operationClient.getMessageContext(WSDLConstants.MESSAGE_LABEL_OUT_VALUE); 
				SOAPEnvelope envelope = outgoingMessageCtx.getEnvelope(); 
				String outSoap = envelope.toString();
				if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"Web Service Request -> "+outSoap);
			}

			// Passing true makes execute block until the reply has arrived or the call has failed.
			operationClient.execute(true);

			if(isSoapTraceOn())
			{
				MessageContext incomingMessageCtx = operationClient.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE); 
				SOAPEnvelope envelope = incomingMessageCtx.getEnvelope(); 
				String inSoap = envelope.toString();
				if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"Web Service Reply <- "+inSoap);
			}

			_returnMessageContext = operationClient
					.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);


			// The reply's transport headers are cast without a check to a map of header names to
			// values before CallService processes them.
			Map<String, Object> headers = (Map<String, Object>)_returnMessageContext.getProperty(MessageContext.TRANSPORT_HEADERS);
			callService.processIncommingHTTPHeaders(headers);

			env = _returnMessageContext.getEnvelope();
			try
			{
				// Errors here are only traced and not rethrown, so the reply payload is still
				// mapped even when header processing fails.
				callService.processIncommingSOAPHeaders(env.getHeader());
			}
			catch (Exception e)
			{
				if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR,"Failed processing incomming soap headers: "+e.getMessage());
			}

			// Only the first child of the body is passed on, so every value path is resolved from
			// that element.
			OMElement returnElement = env.getBody().getFirstElement();
			/*Process Payload*/
			fromOM(returnElement, callService.getOutParameters());
		} catch (AxisFault f) {
			if(isSoapTraceOn())
			{
				String axisFaultString;
				if(f.getFaultMessageContext() != null)
				{
					// Get the full SOAP message of the Axis Fault
					axisFaultString = f.getFaultMessageContext().getEnvelope().toString();
				}
				else
				{
					axisFaultString = f.getMessage();
				}
				if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"Axis Fault message <- "+axisFaultString);
			}

			if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR,"Got AxisFault during web service call: "+f.getMessage());			
			if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"Fault action <- "+f.getFaultAction());
			if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"Fault node <- "+f.getFaultNode());
			if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"Fault role <- "+f.getFaultRole());
			if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"Fault type <- "+f.getFaultType());
			if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"Fault message <- "+f.getMessage());

			throw f;
		}
		finally {
		      // Runs on success and failure alike to release the sender's transport resources. The
		      // null checks cover a failure that happens before the message context exists or
		      // before a transport is set.
		      if (messageContext!=null && messageContext.getTransportOut()!=null) {
		            messageContext.getTransportOut().getSender().cleanup(messageContext);
		        }
			
		}
	}

	/**
	 * Check if soap trace is on
	 * @return true if local SOAP trace is enabled
	 */
	public boolean isSoapTraceOn()
	{
		// The flag is on only for the values "enabled" or "true", in any letter case. A missing
		// parameter or any other value turns it off.
		String soapTraceSetting = (String)mySession.getParameter("localsoaptrace");
		if(soapTraceSetting != null && (soapTraceSetting.equalsIgnoreCase("enabled") || soapTraceSetting.equalsIgnoreCase("true")))
		{
			return true;
		}
		return false;	
	}

	/**
	 * The default envelope is empty, and CallService fills in its body using the same factory.
	 */
	public SOAPEnvelope toEnvelope(SOAPFactory factory) throws Exception {
		SOAPEnvelope envelope = factory.getDefaultEnvelope();
		callService.toEnvelope(envelope, factory);
		return envelope;
	}

	/**
	 * For each output parameter that has a DD variable, finds its element by value path and stores
	 * either a parsed bean or the element text. Any failure there is rethrown as an AxisFault. A
	 * parameter without a DD variable is treated as a container, and its fields are mapped through
	 * fieldToDDVar. Elements that are not found are skipped without error.
	 */
	public void fromOM(OMElement omElement,
			List<WsParam> parameters) throws AxisFault {
		for (WsParam parameter : parameters) {
			String ddVar = parameter.getDDVariableName();
			if (ddVar != null && ddVar.length() > 0) {
				ArrayList<QName> valuePath = parameter.getValuePath();
				OMElement returnElement = callService.findElement(omElement,
						valuePath);
				if (returnElement != null) {
					try {
						if(parameter.useJavaObject())
						{
							try
							{
								// The namespace URI is used as a package name. For example,
								// "com.example.ws", service "orders" and type "Item" give
								// "com.example.ws.OrdersStub$Item$Factory", whose static
								// parse(XMLStreamReader) is called.
								String theClassName = parameter.getType().getNamespaceURI()+"."+upperCaseFirstLetter(callService.getServiceName())+"Stub$"+parameter.getType().getLocalPart()+"$Factory";
								// The thread's context class loader is used so that generated
								// classes visible to that loader can be found.
								Class<?> theBeanObjectClass = Thread.currentThread().getContextClassLoader().loadClass(theClassName);
								Method parseMethod = theBeanObjectClass.getDeclaredMethod("parse", new Class<?>[]{XMLStreamReader.class});


								// The element found by the value path is parsed here.
								Object beanInstance = parseMethod.invoke(null, new Object[]{returnElement.getXMLStreamReaderWithoutCaching()});
								// A null result from parse leaves the variable unchanged.
								if(beanInstance != null)
								{
									callService.setVariableValue(parameter, beanInstance);
								}
							}
							catch(Exception e)
							{
									throw AxisFault.makeFault(e);								
							}
						}
						else
						{
							// Get the return value from the web service
							String returnValue = returnElement.getText();
							callService.setVariableValue(parameter.getDDVariableName(), returnValue);
						}
					} catch (Exception e) {
						throw AxisFault.makeFault(e);
					}
				}
			} else {
				// Only two levels are visited: each field, and the subfields of fields that are
				// not beans.
				if (parameter.getFields().size() > 0) {
					for (WsParamField field : parameter.getFields()) {
						fieldToDDVar(omElement, parameter, field);
						// A bean field is parsed whole, so its subfields are not visited again.
						if(!field.useJavaObject() && field.getFields().size() > 0)
						{
							for (WsParamField complexField : field.getFields()) {
								fieldToDDVar(omElement, parameter, complexField);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Maps one field, like fromOM does, but never throws. Every failure is either handled by a
	 * text fallback or only traced.
	 */
	private void fieldToDDVar(OMElement omElement, WsParam parameter,
			WsParamField field) {
		ArrayList<QName> valuePath = field.getValuePath();
		OMElement returnElement = callService.findElement(omElement, valuePath);
		if (returnElement != null) {
			try {
				if(field.useJavaObject())
				{
					try
					{
						// The package comes from the parent parameter's namespace, but the type
						// name comes from the field. For example, field type "Line" under service
						// "orders" gives "...OrdersStub$Line$Factory".
						String theClassName = parameter.getType().getNamespaceURI()+"."+upperCaseFirstLetter(callService.getServiceName())+"Stub$"+field.getType().getLocalPart()+"$Factory";
						Class<?> theBeanObjectClass = Thread.currentThread().getContextClassLoader().loadClass(theClassName);
						Method parseMethod = theBeanObjectClass.getDeclaredMethod("parse", new Class<?>[]{XMLStreamReader.class});


						Object beanInstance = parseMethod.invoke(null, new Object[]{returnElement.getXMLStreamReaderWithoutCaching()});
						if(beanInstance != null)
						{
							callService.setVariableValue(field, beanInstance);
						}
					}
					catch(Exception e)
					{
						// If the bean cannot be loaded or parsed, the element's text is stored
						// instead, unlike fromOM, which rethrows.
						String returnValue = returnElement.getText();
						if(returnValue != null)
						{
							callService.setVariableValue(field, returnValue);
						}
					}
				}
				else
				{
					String variableName = field.getDDVariableName();
					// A non-bean field without a variable name is skipped, though its subfields
					// are still visited from fromOM.
					if (variableName != null)
					{
						// Get the return value from the web service
						String returnValue = returnElement.getText();
						callService.setVariableValue(
								field.getDDVariableName(), returnValue);
					}
				}
			} catch(Exception e1)
			{
				// Field failures are only traced, not thrown
				if(mySession.isTraceEnabled()) mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR,"Failed processing field: "+field.getName());
			}
		}
	} 


    /**
     * Upper case first letter of given string
     * @param inString
     * 		Input string
     * @return
     * 		Input string with its first letter in upper case
     */
    public static String upperCaseFirstLetter(String inString)
    {
        // The first character is passed to replaceFirst as a regex, and it replaces the first
        // match, so "orders" becomes "Orders". An empty input makes substring throw
        // StringIndexOutOfBoundsException.
        return inString.replaceFirst(inString.substring(0,1), 
                                    inString.substring(0,1).toUpperCase());

    }
}
