package com.jaltatia.sce.runtime.connectivity.restws;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IPerformanceTracker;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.xpath.AXIOMXPath;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.Header;

/**
 * This is the IExecutable (part of the runtime layer) that implements the
 * REST Web Service Operational Instruction. Generated operations extend it and
 * set the call up in their constructor; execute() makes the call through an
 * Axis2RestStub and stores the reply in the output parameters' variables.
 */
public class CallService extends Debugging implements IExecutable {

	/**
	 * This output parameter name receives the whole reply text instead of an XPath selection.
	 */
	public static final String ALL = "(ALL)";
	/**
	 * For a reply model with this name, each other output parameter is filled by XPath.
	 */
	public static final String STRING_TO_XPATH = "StringToXPath";
	public static final String BASIC_DIGEST = "Basic/Digest";

	protected String endPoint = null;
	protected String serviceName = null;
	protected QName operationName = null;
	protected String httpMethod = "GET";
	protected String outputFormat = "Server Default";
	protected boolean useQuery = false;
	protected boolean useJavaObject = false;
	protected boolean useBody = false;
	protected String messageBody = null;
	protected List<WsParam> inParameters = null;
	protected List<WsParam> outParameters = null;
	protected List<HttpHeader> headers = null;

	protected String authentication = null;
	protected String userName = null;
	protected String password = null;
	protected boolean preemptive = false;
	protected String security = null;
	/**
	 * The port is only used to build the https protocol handler, and only when security is set.
	 */
	protected int port = 443;
	/**
	 * This default stays when the timeout parameter is missing or is not a number.
	 */
	protected int timeoutSeconds = 45;

	protected IRuntimeSession mySession = null;

	/**
	 * An HTTP header sent from (direction other than 0) or collected into
	 * (direction other than 1) a variable.
	 */
	protected static class HttpHeader {
		String name;
		String variable;
		int direction;
	}

	/**
	 * Constructs a CallService object.
	 * @param session the runtime session.
	 */
	public CallService(IRuntimeSession session) {
		super();
		mySession = session;
		inParameters = new ArrayList<WsParam>();
		outParameters = new ArrayList<WsParam>();
		headers = new ArrayList<HttpHeader>();
	}

	/**
	 * Execute the REST Web Service Operational Instruction.
	 */
	public void execute() {
		// The start time is taken before the try, so the finally block also records how long
		// failed calls took.
		long start = System.currentTimeMillis();

		try {
			if (mySession.isTraceEnabled())
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Calling " + httpMethod + " [" + operationName + "] on REST web service [" + serviceName + "] at [" + endPoint + "]");

			mySession.setupProxy();

			Axis2RestStub stub = new Axis2RestStub(this, mySession);
			// The random suffix gives every execute its own service name, for example "juju_"
			// followed by a UUID, even for the same serviceName.
			stub.setAxisService(new AxisService(serviceName + "_" + UUID.randomUUID()));
			stub.setTargetEndpoint(endPoint);
			stub.execute(operationName);
		}
		catch( Exception e ) {
			// Every failure, an AxisFault included, is reported here with its cause kept.
			mySession.throwRTException("Error on REST Web Service call:", e);
		}
		finally {
			long stop = System.currentTimeMillis();
			IPerformanceTracker tracker = mySession.getPerformanceTracker();
			// With no tracker, nothing is recorded. The duration is in milliseconds under
			// "_jaltatia-restws".
			if (tracker != null)
				tracker.update("_jaltatia-restws", (stop-start), mySession.getCurrentLocationId());
		}
	}

	/**
	 * Return the value of a variable.
	 * @param ddVariableName The name of the variable in DD format (var or var:field).
	 */
	protected String getVariableValue(String ddVariableName) {
		IVariableField field = mySession.getVariableField(new VariableName(ddVariableName));
		if (field == null)
			mySession.throwRTException("Variable " + ddVariableName + " does not exist");
		return field.getStringValue();
	}

	/**
	 * Store a value into a variable; null is stored as DD_NULL.
	 */
	protected void setVariableValue(String ddVariableName, Object value, IVariableField.VarDataType type) {
		IVariableField field = mySession.getVariableField(new VariableName(ddVariableName));
		if (field == null)
			mySession.throwRTException("Variable " + ddVariableName + " does not exist");
		// Null is stored as a string whatever type was asked for.
		if (value == null)
			field.setValue(IVariableField.DD_NULL_VARIABLE_VALUE, IVariableField.VarDataType.STRING);
		else
			field.setValue(value, type);
		if (mySession.isTraceEnabled())
			mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Storing [" + value + "] to:" + ddVariableName);
	}

	/**
	 * Store the reply as text into every "(ALL)" output parameter.
	 */
	public void parseRestReturn(String value) {
		for (WsParam param : outParameters) {
			// Only "(ALL)" parameters take the text here. XPath parameters are filled by the WsOM
			// overload.
			if (ALL.equals(param.getName().getLocalPart()))
				setVariableValue(param.getDDVariableName(), value, IVariableField.VarDataType.STRING);
		}
	}

	/**
	 * Store a reply object model. The model named StringToXPath fills every output parameter
	 * other than "(ALL)" with the text its name selects as an XPath; any other model is stored
	 * whole, as an object, in the variable it is named after.
	 */
	public void parseRestReturn(WsOM om) throws Exception {
		if (STRING_TO_XPATH.equals(om.getName().getLocalPart())) {
			// With no element, nothing is stored and the output variables keep their earlier
			// values.
			if (om.getElement() == null)
				return;
			for (WsParam param : outParameters) {
				if (!ALL.equals(param.getName().getLocalPart()))
					setVariableValue(param.getDDVariableName(), new AXIOMXPath(param.getName().getLocalPart()).stringValueOf(om.getElement()), IVariableField.VarDataType.STRING);
			}
			return;
		}
		// the reply is read from the transport: build it whole before the transport is closed
		if (om.getModel() instanceof OMElement)
			((OMElement)om.getModel()).build();
		// The model is stored under its own name, not under any output parameter's variable.
		setVariableValue(om.getName().getLocalPart(), om.getModel(), IVariableField.VarDataType.OBJECT);
	}

	/**
	 * Set the authentication and transport security options of the client.
	 */
	public void configureAuthentication(ServiceClient serviceClient) {
		Options options = serviceClient.getOptions();
		// Only the value "Basic/Digest" sets credentials. Any other value, null included, sends
		// none.
		if (BASIC_DIGEST.equals(authentication)) {
			if (mySession.isTraceEnabled())
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Using Basic/Digest authentication for REST web service call, preemptive = " + preemptive);
			HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
			// An empty user name or password is left unset rather than sent as empty.
			if (userName != null && userName.length() > 0)
				auth.setUsername(userName);
			if (password != null && password.length() > 0)
				auth.setPassword(password);
			auth.setPreemptiveAuthentication(preemptive);
			options.setProperty(HTTPConstants.AUTHENTICATE, auth);
		}
		// https through the application's certificate keystore on the configured port;
		// "true" in the security parameter sends the client certificate as well
		if (endPoint != null && endPoint.toLowerCase().startsWith("https") && security != null && security.length() > 0) {
			options.setProperty(HTTPConstants.CUSTOM_PROTOCOL_HANDLER,
					Toolkit.getConfig().getCertificateConfig().getProtocolForPort("TLS", Boolean.parseBoolean(security), port));
		}
	}

	public List<Header> processOutgoingHTTPHeaders() {
		List<Header> httpHeaders = new ArrayList<Header>();
		for (HttpHeader header : headers) {
			// Direction 0 headers are only collected, never sent.
			if (header.direction != 0) {
				// The value is read at call time, so the header carries the variable's current
				// value.
				String value = getVariableValue(header.variable);
				httpHeaders.add(new Header(header.name, value));
				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Adding HTTP header [" + header.name + ": " + value + "]");
			}
		}
		return httpHeaders;
	}

	public void processIncommingHTTPHeaders(Map<String, Header> httpHeaders) {
		// A null map collects nothing, and the header variables are left unchanged.
		if (httpHeaders == null)
			return;
		for (HttpHeader header : headers) {
			if (header.direction == 1)
				continue;
			for (Map.Entry<String, ?> entry : httpHeaders.entrySet()) {
				// Names are matched ignoring case. If several entries match, the last one visited
				// is the value that stays.
				if (!entry.getKey().equalsIgnoreCase(header.name))
					continue;
				// axis2 keeps the transport headers as strings
				Object objValue = entry.getValue();
				String value = (objValue instanceof Header) ? ((Header)objValue).getValue() : String.valueOf(objValue);
				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Collecting HTTP header [" + entry.getKey() + " = " + value + "]");
				setVariableValue(header.variable, value, IVariableField.VarDataType.STRING);
			}
		}
	}

	///-----------------------------------------------------------------------
	/// Setters for services m_IExecutable
	///-----------------------------------------------------------------------

	public void addInParameter(WsParam wsParam) {
		inParameters.add(wsParam);
	}

	public void addOutParameter(WsParam wsParam) {
		outParameters.add(wsParam);
	}

	public void addHTTPHeader(String name, String varName, int direction) {
		HttpHeader header = new HttpHeader();
		header.name = name;
		header.variable = varName;
		header.direction = direction;
		headers.add(header);
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setOperation(QName operationName) {
		this.operationName = operationName;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public void setUseQuery(String useQuery) {
		// Only "true", in any case, gives true. Null and any other text give false.
		this.useQuery = Boolean.parseBoolean(useQuery);
	}

	public void setUseJavaObject(String useJavaObject) {
		this.useJavaObject = Boolean.parseBoolean(useJavaObject);
	}

	public void setUseBody(String useBody) {
		this.useBody = Boolean.parseBoolean(useBody);
	}

	/**
	 * @param messageBody the request body, base64 encoded
	 */
	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public void setEndpointFromParameter(String parameterName) {
		endPoint = mySession.getParameter(parameterName);
	}

	public void setTimeoutSecondsFromParameter(String timeoutParameterName) {
		try {
			// A missing or non-numeric parameter leaves the timeout at its current value, 45
			// seconds by default.
			timeoutSeconds = Integer.parseInt(mySession.getParameter(timeoutParameterName));
		} catch (Exception e) {
		}
	}

	public void setAuthenticationFromParameter(String parameterName) {
		authentication = mySession.getParameter(parameterName);
	}

	public void setUsernameFromParameter(String parameterName) {
		userName = mySession.getParameter(parameterName);
	}

	public void setPasswordFromParameter(String passwordParameterName) {
		String password = mySession.getParameter(passwordParameterName);
		try {
			// The parameter holds the password in encrypted form. If the parameter is missing or
			// decryption fails, the password keeps its earlier value.
			this.password = new String( Crypto.decrypt(password.getBytes()) );
		} catch (Exception e) {
		}
	}

	public void setPreemptiveFromParameter(String parameterName) {
		preemptive = Boolean.parseBoolean(mySession.getParameter(parameterName));
	}

	public void setSecurityFromParameter(String parameterName) {
		security = mySession.getParameter(parameterName);
	}

	public void setPortFromParameter(String parameterName) {
		try {
			// A missing or non-numeric parameter leaves the port at its current value, 443 by
			// default.
			port = Integer.parseInt(mySession.getParameter(parameterName));
		} catch (Exception e) {
		}
	}

	///-----------------------------------------------------------------------
	/// Getters used by the stub
	///-----------------------------------------------------------------------

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	public boolean isUseQuery() {
		return useQuery;
	}

	public boolean isUseJavaObject() {
		return useJavaObject;
	}

	public boolean isUseBody() {
		return useBody;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public List<WsParam> getInParameters() {
		return inParameters;
	}

	public List<WsParam> getOutParameters() {
		return outParameters;
	}
}
