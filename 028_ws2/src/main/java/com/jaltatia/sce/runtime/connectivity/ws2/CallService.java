/*
 * Prepares and runs one SOAP web-service call for a runtime session, then copies the results back
 * into session variables. Setters, many of which read session parameters, fill in the endpoint,
 * operation, parameters, headers, authentication and signing settings. execute() then passes this
 * object and the session to a new DDAxis2Stub, together with a uniquely named AxisService that
 * holds a single out-in operation. The other public methods build the request body and SOAP/HTTP
 * headers from session variables, add username-token or HTTP authentication and an optional
 * signature to the envelope, and store response headers and values into variables. All of them
 * read the fields set before execute(), and all go through mySession.
 */
package com.jaltatia.sce.runtime.connectivity.ws2;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IPerformanceTracker;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMDataSource;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.impl.llom.OMSourcedElementImpl;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.databinding.ADBBean;
import org.apache.axis2.databinding.ADBDataSource;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.OutInAxisOperation;
import org.apache.axis2.saaj.util.SAAJUtil;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.Header;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.message.WSSecTimestamp;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.w3c.dom.Document;

/**
 * This is the IExecutable (part of the runtime layer) that implements the
 * Web Service Operational Instruction (WSOP).
 */

public class CallService extends Debugging implements IExecutable {

	/**
	 * Prefix that marks an array wrapper type name; getTypeNameFromArrayType strips it to find the
	 * element type.
	 */
	public static final String ARRAYOF = "ArrayOf"; //$NON-NLS-1$

	/**
	 * The four authentication mode strings are compared with the authentication field in
	 * configureAuthentication; NO_AUTHENTICATION, like any other unmatched value, leaves the call
	 * unchanged.
	 */
	public static final String NO_AUTHENTICATION  = "No Authentication";
	public static final String BASIC_DIGEST  = "Basic/Digest";
	public static final String USERNAME_TOKEN =  "Username Token";
	public static final String USERNAME_TOKEN_WITH_TIMESTAMP = "Username Token with timestamp";

	/**
	 * Names without the prefix come back unchanged. "ArrayOf_xsd_string" gives "string", because
	 * only the text after the last underscore is kept. "ArrayOfString" gives "string" when isBean
	 * is false and "String" when it is true.
	 */
	public static String getTypeNameFromArrayType( String typeName, boolean isBean )
	{
		String result = typeName;
		if (typeName.startsWith(ARRAYOF)) {
			int index = typeName.lastIndexOf('_');
			if (index != -1) {
				result = typeName.substring(index+1);
			} else {
				result = typeName.substring(ARRAYOF.length());
				//For simple type element names start with lowercase EXCEPT in the case of
				//an ArrayOf element for a simple type (i.e. String in this case, where really xsd:string ).
				if( !isBean )
				{
					result = result.toLowerCase();
				}
			}
		}
		return result;
	}

	/**
	 * Target address; execute() passes it to the stub and configureEndpoint uses it as the To
	 * reference.
	 */
	protected String endPoint = null;
	protected String serviceName = null;
	protected String soapAction = null;
	/**
	 * Used as the AxisOperation name, and toEnvelope compares it with the name of a lone in
	 * parameter.
	 */
	protected QName operationName = null;
	protected List<WsParam> inParameters = null;
	protected List<WsParam> outParameters = null;
	/**
	 * Holds both HTTP (type 0) and SOAP (type 1) headers. Outgoing lookups skip direction 0 and
	 * incoming lookups skip direction 1, so any other direction value is used both ways.
	 */
	protected List<WsHeader> headers = null;
	protected String packageName = null;

	/**
	 * One of the authentication mode constants, or null; set from a session parameter.
	 */
	protected String authentication = null;
	protected String userName = null;
	protected String password = null;
	/**
	 * Time-to-live in seconds for the WS-Security timestamp; stays 300 if no parsable parameter is
	 * given.
	 */
	protected int    usernameTokenTimeout = 300;
	/**
	 * True selects the PasswordText token type and false selects PasswordDigest in
	 * configureAuthentication.
	 */
	protected boolean sendPasswordInClear;
	/**
	 * Seconds, 45 unless a numeric parameter overrides it; only exposed through getTimeoutSeconds
	 * here.
	 */
	protected int timeoutSeconds = 45;
	/**
	 * The signing settings default to empty strings, and signing stays off unless the enabling
	 * parameter reads "true".
	 */
	protected String signingAlias = "";
	protected String signingKeystorePassword = "";
	protected String signingKeystorePath = "";
	protected String signingProvider = "";
	protected boolean signingEnabled = false;

	/**
	 * Source of variables, parameters, trace output, proxy setup and performance tracking; most
	 * methods dereference it.
	 */
	protected IRuntimeSession mySession = null;

	/**
	 * Constructs a CallService object.
	 * @param session the runtime session.
	 */
	public CallService(IRuntimeSession session) {
		// The three lists are created here so that the add methods and the header and parameter
		// loops never meet null.
		super();
		mySession = session;
		inParameters = new ArrayList<WsParam>();
		outParameters = new ArrayList<WsParam>();
		headers = new ArrayList<WsHeader>();
	}

	/**
	 * Return the value of a variable.
	 * @param ddVariableName The name of the variable in DD format.
	 */
	protected String getVariableValue(String ddVariableName) {
		// Returns null in two cases: when there is no session, and when the variable is DD-null.
		// Otherwise it returns the simple string form. wsopParamToOMElement puts this result
		// straight into a text node.
		String ddValue = null;
		// Session may be null
		if (mySession == null)
			return ddValue;
		VariableName varName = new VariableName(ddVariableName);
		if (isDDNull(mySession, varName)) {
			ddValue = null;
		} else
			ddValue = VariableAccess.getSimple(mySession, varName);

		return ddValue;
	}

	/**
	 * Unlike the String overload, this reads the variable as an object and uses its toString(), so
	 * non-simple values are sent as their string form. It does not check for a missing session.
	 */
	protected String getVariableValue(WsHeader header) throws Exception
	{
		String ddValue = null;
		VariableName varName = new VariableName(header.getVariable());

		if (isDDNull(mySession, varName)) {
			ddValue = null;
		} else
		{
			Object var = VariableAccess.getObject(mySession, varName);
			ddValue = var.toString();
		}

		return ddValue;
	}

	/**
	 * Helper to return is variable is assigned DD_NULL.
	 * @param mySession Runtime session.
	 * @param varName Name of variable.
	 */
	protected static boolean isDDNull(IRuntimeSession mySession, VariableName varName)
	{
		// Reports true only when the field exists and either its object value is null or its
		// string value is the "__DD_NULL" marker. A VariableTypeException or a missing field
		// counts as not null, so callers go on to read the variable.
		IVariableField var = null;

		try
		{
			var = mySession.getVariableField(varName);
		}
		catch (VariableTypeException ve)
		{
			return false;
		}

		if (var == null)
			return false;

		Object varValue = var.getObjectValue();
		if (varValue == null)
			return true;

		if (var.getStringValue().equals("__DD_NULL"))
			return true;

		return false;

	}

	/**
	 * Extract the bean array object value based on the incoming parameter.
	 * @param value The bean containing the array value.
	 * @param param The parameter.
	 */
	protected Object extractBeanArray(Object value, WsItem param) throws Exception {
		// For "ArrayOfAddress" the type is "Address", so a bean property named "address" or "item"
		// is matched. The getter of the first matching property that has one is invoked. A null
		// result tells setVariableValue that value is already the bare array.
		String type = getTypeNameFromArrayType( param.getType().getLocalPart(), true );
		BeanInfo bi = Introspector.getBeanInfo (value.getClass());
		PropertyDescriptor[] pd = bi.getPropertyDescriptors (); //Choose the appropriate property type here
		for (int j=0;j<pd.length;j++)
		{
			if (pd[j].getName().equals(type.toLowerCase()) ||
				pd[j].getName().equals("item"))
			{
				Method rm = pd[j].getReadMethod();
				if (rm != null) {
					return rm.invoke(value, (Object[])null);
				}
			}
		}
		return null;
	}

	/**
	 * Extract the simple array object based on incoming parameter.
	 * @param value The bean containing the array value.
	 * @param param The parameter.
	 */
	protected Object extractSimpleArray(Object value, WsItem param) throws Exception {
		// The type is lower-cased here, so "ArrayOfString" matches a property named "string" or
		// "_string". If no property matches, an ArrayList is turned into an Object[]; any other
		// value gives null.
		String type = getTypeNameFromArrayType( param.getType().getLocalPart(), false );
		BeanInfo bi = Introspector.getBeanInfo (value.getClass());
		PropertyDescriptor[] pd = bi.getPropertyDescriptors (); //Choose the appropriate property type here
		for (int j=0;j<pd.length;j++)
		{
			if (pd[j].getName().equals(type) || pd[j].getName().equals("_"+type))
			{
				Method rm = pd[j].getReadMethod();
				if (rm != null) {
					return rm.invoke(value, (Object[])null);
				}
			}
		}

		// This handles a simple array as a top level item

		if (value instanceof ArrayList) {
			ArrayList l = (ArrayList)value;
			return l.toArray();
		}
		return null;
	}

	/**
	 * Store the value for the parameter.
	 * @param param The parameter to store the value for.
	 * @param value The value to store.
	 */
	protected void setVariableValue(WsItem param, Object value) throws Exception {

		// 1.a) Handle null Values - set to DD_NULL

		if (value == null ) {
			if (mySession.isTraceEnabled())
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Return value is null for " + param.getDDVariableName());
			VariableName varName = new VariableName(param.getDDVariableName());
			VariableAccess.setDDNull(mySession, varName);
			return;
		}

		VariableName varName = new VariableName(param.getDDVariableName());

		// 2) Handle Primitive Types
		// Cases:
		// 2a) Use Java obj & Value is simple array
		// 2b) Use Java obj & Value NOT array
		// 2c) Value is a bean & Array
		// 2d) Value is bean & NOT array
		// 2e) Value is NOT bean & Array
		// 2f) Value is NOT bean & NOT array

		if (param.useJavaObject()) {
			VariableAccess.storeObject(mySession, varName, value);
		} else
		if (param.isBean() && !param.isArray) {
				VariableAccess.storeBean(mySession, varName, value);
		} else
		if (param.isBean() && param.isArray) {
				//Extract bean array value
				Object newValue = extractBeanArray(value, param);
				// Arrayof can be wrapped or unwrapped
				// If the result is null below, then we are already the array
				if (newValue == null) {
					if (mySession.isTraceEnabled())
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Wrapped item not found " + param.getDDVariableName());
				}
				else {
					value = newValue;
				}
				// Stores either the array unwrapped by the getter or, when none was found, the
				// original value as received.
				VariableAccess.storeBeanArray(mySession, varName, value);
		} else
		if (!param.isBean() && param.isArray) {
				// A wrapper bean is unwrapped through its matching property, for example "string"
				// for "ArrayOfString". If extraction returns null, the value is stored as it came.
				Object newValue = extractSimpleArray(value, param);
				if (newValue == null) {
					if (mySession.isTraceEnabled())
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Wrapped item not found " + param.getDDVariableName());
				}
				else {
					value = newValue;
				}
				VariableAccess.storeSimpleArray(mySession, varName, value);
		} else
		if (!param.isBean() && !param.isArray) {
				// Non-array simple results are always stored with the "string" type.
				VariableAccess.storeSimple(mySession, varName, value, "string");
		}
	}

	protected void setVariableValue(String variableName, String value) throws Exception {
		setVariableValue(new VariableName(variableName), value);
	}


	/**
	 * This overload is used for header values: null becomes DD-null with a warning, and anything
	 * else is stored as a string.
	 */
	protected void setVariableValue(VariableName varName, String value) throws Exception {
		if (value == null ) {
			if (mySession.isTraceEnabled())
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Return value is null for " + varName);
			VariableAccess.setDDNull(mySession, varName);
			return;
		}

		VariableAccess.storeSimple(mySession, varName, value, "string");
	}

	public DDAxis2Stub getAxis2Stub()
	{
		// execute() asks for a new stub on every call, bound to this object and to the session.
		return new DDAxis2Stub(this, mySession);
	}

	/**
	 * Execute the Web Service Operational Instruction.
	 */
	public void execute() {

		// The start time is taken before the try block so that the finally block can measure
		// failed calls too.
		long start = System.currentTimeMillis();

		try {
			if (mySession.isTraceEnabled())
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Calling method [" + operationName + "] on web service [" + serviceName + "] at [" + endPoint + "]");

			// The session sets up its proxy before the stub and service are built.
			mySession.setupProxy();

			DDAxis2Stub stub = getAxis2Stub();
			// Each call gets a new AxisService with a single out-in operation named after
			// operationName, so no service description is reused between calls.
			AxisService axisService = getAxisService();
			axisService.addOperation(getAxisOperation());
			stub.setAxisService(axisService);	
			stub.setTargetEndpoint(endPoint);
			stub.execute(operationName);
			stub.cleanup();
		}
		catch( Exception e ) {
			// Every exception from the setup or from the call is reported through the session as a
			// runtime error, not thrown from here.
			mySession.throwRTException("Error on Web Service call:", e);
		}
		finally {
			// Elapsed milliseconds are recorded whether or not the call succeeded, but only when
			// the session has a tracker.
			long stop = System.currentTimeMillis();
			IPerformanceTracker tracker = mySession.getPerformanceTracker();
			if (tracker != null)
				tracker.update("_jaltatia-wsop2", (stop-start), mySession.getCurrentLocationId());
		}

	}

	public void configureEndpoint(ServiceClient serviceClient) {
		serviceClient.getOptions().setTo(new EndpointReference(endPoint));

	}

	/**
	 * Stored and returned for callers; nothing else in this class reads it.
	 */
	private String operationNSPrefix;

	public AxisService getAxisService() {
        // create axis description
		UUID uuid = UUID.randomUUID();
		String name  = serviceName + "_" + uuid;
		return new AxisService(name);
	}

	public AxisOperation getAxisOperation() {
		// Out-in means one request message followed by one response message.
		AxisOperation axisOperation = new OutInAxisOperation();
		axisOperation.setName(operationName);
		return axisOperation;
	}

	/**
	 * Get the signing crypto based on the merlin keystore.
	 */
	public Merlin getCrypto(String mycer_alias, String mycer_pwd, String keystorePath,
			String provider) throws Exception
	{
		// The four Merlin keystore properties are filled from the signing fields. A load failure
		// is traced at error level and rethrown to signSOAPEnvelope.
		Properties props = new Properties();

		props.put("org.apache.ws.security.crypto.merlin.keystore.alias" , mycer_alias);
		props.put("org.apache.ws.security.crypto.merlin.keystore.password" , mycer_pwd);
		props.put("org.apache.ws.security.crypto.merlin.file" , keystorePath);
		props.put("org.apache.ws.security.crypto.merlin.keystore.provider" , provider);
		try {
			return new Merlin(props);
		} catch (Exception e) {
			if (mySession.isTraceEnabled())
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed opening key store for signing soap message: " + e.getMessage() );
			throw e;
		}
	}

	/**
	 * Sign an envelope based on the signing parameters configured in the WSOP.
	 */
	public SOAPEnvelope signSOAPEnvelope(
			SOAPEnvelope envelope)
	throws Exception
	{
		// With signing disabled, the same envelope instance comes back. Otherwise a new envelope
		// is built from the signed DOM, so callers must use the return value.
		if (!signingEnabled)
			return envelope;

		// Only the password length is traced, never the password itself.
		if (mySession.isTraceEnabled())
			mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Signing soap message using keystore at " + signingKeystorePath + ", alias: " + signingAlias + ", provider: " + signingProvider + ", and a password with a length of " + signingKeystorePassword.length());

		WSSecSignature signer = new WSSecSignature();

		signer.setUserInfo(signingAlias, signingKeystorePassword);

		// WSS4J works on a DOM Document, so the envelope is converted first and rebuilt afterwards
		// from the signed document.
		org.w3c.dom.Document doc = SAAJUtil.getDocumentFromSOAPEnvelope(envelope);

		Merlin crypto = getCrypto(signingAlias, signingKeystorePassword, signingKeystorePath, signingProvider );

		if (crypto == null) {
			return envelope;
		}
		WSSecHeader securityHeader = new WSSecHeader();
		// The security header is inserted with mustUnderstand false before the signature is built
		// into it.
		securityHeader.setMustUnderstand(false);
		securityHeader.insertSecurityHeader(doc);

		Document signedDoc = signer.build(doc, crypto, securityHeader);

		return SAAJUtil.getSOAPEnvelopeFromDOOMDocument(signedDoc);
	}


	/**
	 * Configure the operation client and SOAP envelope with the appropriate
	 * authentication.
	 */
	public SOAPEnvelope configureAuthentication( OperationClient operationClient, SOAPEnvelope envelope)
	{
		// Returns the envelope to use from now on. A null or unmatched mode returns the envelope
		// untouched. Basic/Digest changes only the operation client options. The token modes
		// return a rebuilt envelope, or the original one if building the token fails.
		if (authentication != null)
		{
			if (BASIC_DIGEST.equals(authentication))
			{
				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Using Basic/Digest authentication for web service call");

				HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
				// Username and password are set only when they are non-empty, so blank values
				// leave the authenticator's own defaults.
				if(userName != null && userName.length() > 0)
					auth.setUsername(userName);
				if(password != null && password.length() > 0)
					auth.setPassword(password);
				operationClient.getOptions().setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_", auth);
			}
			else if (authentication.equals(USERNAME_TOKEN) || authentication.equals(USERNAME_TOKEN_WITH_TIMESTAMP))
			{

				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Using " + authentication + " authentication for web service call, and send password in clear = " + sendPasswordInClear);

				//Client side Username Token handler
				try {
					//Document with SOAP envelope
					Document soapDocument = SAAJUtil.getDocumentFromSOAPEnvelope(envelope);

					//Setup username token with the user's info
					WSSecUsernameToken builder = new WSSecUsernameToken();
					builder.setUserInfo( userName, password );

					// Digest sends a hash of the password together with a nonce and creation time
					// instead of the plain password, as the WS-Security username token profile
					// defines.
					if (sendPasswordInClear)
						builder.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
					else
						builder.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest");

					WSSecHeader securityHeader = new WSSecHeader();
					securityHeader.setMustUnderstand(false);
					securityHeader.insertSecurityHeader(soapDocument);

					//Add the username token to the security header
					builder.build(soapDocument,securityHeader);

					// Only the timestamp mode adds a Timestamp, valid for usernameTokenTimeout
					// seconds and placed at the front of the same security header.
					if (authentication.equals(USERNAME_TOKEN_WITH_TIMESTAMP))
					{
						//Setup timestamp
						WSSecTimestamp secTimestamp = new WSSecTimestamp();
						secTimestamp.setTimeToLive(usernameTokenTimeout); //seconds until we time out

						// Include the timestamp in the WS-Security header.
						secTimestamp.prepare(soapDocument);
						secTimestamp.prependToHeader(securityHeader);
					}

					envelope = SAAJUtil.getSOAPEnvelopeFromDOOMDocument(soapDocument);
				} catch (Exception e)
				{
					if (mySession.isTraceEnabled())
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed setting up " + authentication + " authentication: " + e.getMessage() );
				}
			}
		}

		return envelope;
	}

	///-----------------------------------------------------------------------
	/// Setters for services m_IExecutable
	///-----------------------------------------------------------------------

	public void  addInParameter(WsParam wsParam) {
		inParameters.add(wsParam);
	}
	public void  setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
	public void  setOperation(QName operationName) {
		this.operationName = operationName;
	}

	public void setOperationNSPrefix(String operationNSPrefix) {
		this.operationNSPrefix = operationNSPrefix;
	}

	public String getOperationNSPrefix() {
		return operationNSPrefix;
	}

	public QName getOperationName() {
		return operationName;
	}
	public void  setWrappedStyle(boolean wrappedStyle) {
		//This setting has no effect
	}

	public void  addOutParameter(WsParam wsParam) {
		outParameters.add(wsParam);
	}
	public void  addHTTPHeader(String name, String varName, int direction)
	{
		// Header type 0 marks an HTTP header; it carries no namespace.
		headers.add(new WsHeader(name, 0, varName, direction));
	}
	public void  addSOAPHeader(String name, String varName, int direction, String namespace)
	{
		// Header type 1 marks a SOAP header, whose namespace is used both to build and to match
		// header blocks.
		WsHeader header = new WsHeader(name, 1, varName, direction);
		header.setNamespace(namespace);
		headers.add(header);
	}
	public void setServiceName( String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public void setSOAPAction( String soapAction) {
		this.soapAction = soapAction;
	}

	public String getSOAPAction() {
		return soapAction;
	}

	public void setAuthenticationFromParameter(String authenticationParameterName) {
		// The authentication mode is read from a session parameter.
		authentication = mySession.getParameter(authenticationParameterName);
	}

	public void setEndpointFromParameter(String parameterName) {
		endPoint = mySession.getParameter(parameterName);
	}

	public void setUsernameFromParameter(String parameterName) {
		userName = mySession.getParameter(parameterName);
	}

	public void setUsernameTokenTimeoutFromParameter(String parameterName) {
		try {
			// A non-numeric value is ignored, so the timeout keeps its earlier value, 300 by
			// default.
			usernameTokenTimeout = Integer.parseInt(mySession.getParameter(parameterName));
		}
		catch (NumberFormatException e) {}
	}

	public void setPasswordFromParameter(String passwordParameterName) {
		// The parameter holds encrypted bytes. If decryption throws, for any reason, the password
		// keeps its earlier value, null by default.
		String password = mySession.getParameter(passwordParameterName);
		try {
			this.password = new String( Crypto.decrypt(password.getBytes()) );
		} catch (Exception e) {
		}
	}

	public void setUserNameTokenTimeoutFromParameter(
			String userNameTokenTimeoutParamName) {
		// Like setUsernameTokenTimeoutFromParameter, but any exception, not only a number format
		// error, leaves the timeout as it was.
		String timeout = mySession.getParameter(userNameTokenTimeoutParamName);

		try {
			setUserNameTokenTimeout(Integer.parseInt(timeout));
		} catch (Exception e) {
		}

	}

	public void setSigningAliasFromParameter(String paramName) {
		this.signingAlias = mySession.getParameter(paramName);

	}

	public void setSigningKeystorePasswordFromParameter(String paramName) {
		String pwd = mySession.getParameter(paramName);

		try {
			// Decrypted the same way as the user password. On failure the keystore password stays
			// at its earlier value, an empty string by default.
			this.signingKeystorePassword = new String( Crypto.decrypt(pwd.getBytes()) );
		} catch (Exception e) {
		}
	}

	public void setSigningKeystorePathFromParameter(String paramName) {
		this.signingKeystorePath = mySession.getParameter(paramName);

	}

	public void setSigningProviderFromParameter(String paramName) {
		this.signingProvider = mySession.getParameter(paramName);

	}

	public void setSigningEnabledFromParameter(String paramName) {
		// Only "true", in any letter case, enables signing; every other value disables it.
		this.signingEnabled = mySession.getParameter(paramName).equalsIgnoreCase("true");

	}


	public void setUserNameTokenTimeout(int timeOut) {
		usernameTokenTimeout = timeOut;
	}

	public void setUserNameFromParameter(String userNameParameterName) {
		userName = mySession.getParameter(userNameParameterName);

	}

	public void setSendPasswordInClearFromParameter(
			String sendPasswordInClearParameterName) {
		// Only "true", in any letter case, sends the password as plain text; any other value
		// selects digest.
		sendPasswordInClear = mySession.getParameter(sendPasswordInClearParameterName).equalsIgnoreCase("true");
	}



	public List<WsParam> getInParameters() {
		return inParameters;
	}

	public List<WsParam> getOutParameters() {
		return outParameters;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	/**
	 * Walks valuePath from omParent. The first path entry is tested against omParent itself and
	 * then against each child in turn. An empty namespace URI in the path matches any namespace,
	 * and namespace comparison ignores case. With an empty path, omParent is returned.
	 */
	public OMElement findElement(OMElement omParent, ArrayList<QName> valuePath) {
		if (valuePath.size() == 0) {
			return omParent;
		}

		// Check if the child element type matches what we are looking for
		QName lookingFor = valuePath.get(0);
		OMElement element = omParent;
		Iterator iter = omParent.getChildElements();
		// Example: omParent <Body> with child <Result> and path [Body, Result]. Body matches
		// itself, two entries are left, and the recursion on Result with [Result] matches at once
		// and returns Result.
		do {
			// Check if the local name and, if given, the namespace URI match
			if (element.getLocalName().equals(lookingFor.getLocalPart()) &&
					(lookingFor.getNamespaceURI().length() == 0 ||
					lookingFor.getNamespaceURI().equalsIgnoreCase(element.getNamespace().getNamespaceURI()))) {

				// If there are no more elements to find return the element
				if ( valuePath.size() == 1 ) {
					return element;
				}

				OMElement findElement = null;

				// The rest of the path is tried on the elements still left in the child iterator.
				// When none are left, it is tried on the matched element itself.
				if ( iter.hasNext() ) {
					while (iter.hasNext() && findElement == null) {
						findElement = findElement((OMElement)iter.next(), new ArrayList<QName>(valuePath.subList(1, valuePath.size())));
					}
				}
				else {
					findElement = findElement(element, new ArrayList<QName>(valuePath.subList(1, valuePath.size())));
				}

				if (findElement != null) {
					return findElement;
				}

			}

			// The search returns null only after omParent and all of its children fail to lead to
			// a full match.
			if (!iter.hasNext()) {
				break;
			}

			element = (OMElement)iter.next();

		} while (true);

		return null;
	}

	/**
	 * Returns the element that accumulates the request. With a null parent, this parameter's
	 * element becomes the root; otherwise it is added under parent. Java-object arrays add one
	 * text element per entry directly to parent. An ADBBean returns early, with no child fields
	 * processed. Fields are built recursively under this parameter's element.
	 */
	public OMElement wsopParamToOMElement(WsItem param, OMElement omElement, OMFactory fac) throws Exception {
		Object parent = omElement;

		//create new OMElement and if necessary convert DD value to java value
		OMNamespace ns = fac.createOMNamespace(	param.getName().getNamespaceURI(), param.getNsPrefix() );

		OMElement value = fac.createOMElement(param.getName().getLocalPart(), ns);

		if (param.getDDVariableName() != null) {
			// Bean Conversion
			if (param.useJavaObject()) { // bean to new bean
				Object val = VariableAccess.getObject(mySession, new VariableName(param.getDDVariableName()));

				OMNamespace omNs = fac.createOMNamespace( param.getName().getNamespaceURI(), param.getNsPrefix());

				// Each array entry becomes its own sibling element under parent, with the entry's
				// toString() as text. The element created above is not used for arrays.
				if (param.isArray()) {  //handle FieldType with maxOccurs > 1
					for (int i=0; i < Array.getLength(val); i++) {
						String stringValue = Array.get(val, i).toString();
						OMElement newElement = fac.createOMElement(param.getName().getLocalPart(), omNs);
						OMText omText = fac.createOMText(stringValue);
						newElement.addChild(omText);
						((OMElement)parent).addChild(newElement);
					}
				} else {

					if (val instanceof ADBBean) {
						ADBBean adbBean = (ADBBean)val;
						final QName fullName = new QName(param.getName().getNamespaceURI(), param.getName().getLocalPart(), param.getNsPrefix());
						// The bean is serialized lazily under its full qualified name when the
						// element is written out.
						OMDataSource dataSource = new ADBDataSource(adbBean, fullName) {
						    public void serialize(XMLStreamWriter xmlWriter)
						    throws XMLStreamException {
						        adbBean.serialize(fullName,xmlWriter);
						    }
						};
						OMSourcedElementImpl newEnvelope = new OMSourcedElementImpl(fullName, fac, dataSource);
						if (param.useJavaObject()) {
							if (parent == null)
								parent = newEnvelope;
							else
								((OMElement)parent).addChild(newEnvelope);
					    } else {
						    Iterator<OMElement> iter = newEnvelope.getChildren();
							while (iter.hasNext()) {
								OMElement element = iter.next();
								((OMElement)parent).addChild(element);
							}

					    }
						return (OMElement)parent;
					}
					value.addChild(fac.createOMText(val.toString()));
				}
			} else {
				// insert text value from DD variable value
				String ddVariableName = param.getDDVariableName();
				// Text is added only to leaf parameters. A parameter with fields gets its content
				// from the recursive calls below.
				if (ddVariableName != null && ddVariableName.length() > 0
						&& param.getFields().size() == 0) {
					String val = getVariableValue(ddVariableName);
					value.addChild(fac.createOMText(val));
				}
			}
		}

		// Process child elements

		for (WsParamField field : param.getFields()) {
			wsopParamToOMElement(field, value, fac);
		}

		// Arrays are skipped here because their entries were already added one by one.
		if (!param.isArray()) {
			if ( parent != null ) {
				((OMElement)parent).addChild(value);
			} else {
				parent = value;
			}
		}

		return (OMElement)parent;
	}

	public void setTimeoutSecondsFromParameter(String timeoutParameterName)
	{
		// A missing or non-numeric value leaves timeoutSeconds at its earlier value, 45 by
		// default.
		String timeout = mySession.getParameter(timeoutParameterName);

		try {
			timeoutSeconds = Integer.parseInt(timeout);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the request body. If there is exactly one in parameter and its name differs from the
	 * operation name, its fields are sent instead of the parameter itself. The first element built
	 * becomes the root. Each later parameter is passed that root as its parent, so it is nested
	 * inside it. Only the root is added to the body, and nothing is added when no element was
	 * built.
	 */
	public void toEnvelope( SOAPEnvelope envelope, SOAPFactory factory ) throws Exception
	{

		//Setup in params to be part of the request
		OMElement value = null;

		WsItem[] parameters;
		if (getInParameters().size() == 1 &&
			!(getInParameters().get(0)).getName().equals(getOperationName())) {
			parameters = getInParameters().get(0).getFields().toArray(new WsParamField[0]);
		}
		else {
			parameters = getInParameters().toArray(new WsParam[0]);
		}

		for (WsItem param : parameters) {
			try {
				value = wsopParamToOMElement(param, value, factory);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		if (value != null)
			envelope.getBody().addChild(value);

	}

	public ArrayList<OMElement> getOutgoingSOAPHeaders(SOAPFactory factory) throws Exception {
		ArrayList<OMElement> soapHeaders = new ArrayList<OMElement>();
		//Add in headers as part of the request
		for (WsHeader header : headers) {
			// Outgoing SOAP headers are those of type 1 whose direction is not 0. They are
			// returned as a list and not attached to any envelope here.
			if (header.getDirection() != 0 &&
				header.getHeaderType() == 1)
			{
				OMNamespace omNs = factory.createOMNamespace( header.getNamespace(), header.getNamespacePrefix());
				OMElement omElement = factory.createOMElement(header.getName(), omNs);
				String varName = header.getVariableName().toString();
				IVariable var = mySession.getVariable(varName);
				// A simple variable, or a variable name containing ':', gives a header with text
				// only. A complex variable gives one child element per field, in the same
				// namespace, with that field's string value.
				if (!var.isComplexVariable() || (varName.indexOf(':') >= 0) ) {
					String value = getVariableValue(header);
					omElement.setText(value);
					if (mySession.isTraceEnabled())
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Adding SOAP header [" + header.getName() + ": " + value + "]");
				}
				else {
					IComplexVariable complexVar = var.getComplexVariable();
					for (String field : complexVar.getFieldNames()) {
						String value = complexVar.getField(field).getStringValue();
						OMElement fieldElement = factory.createOMElement(field, omNs);
						fieldElement.setText(value);
						omElement.addChild(fieldElement);
						if (mySession.isTraceEnabled())
							mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Adding SOAP header [" + header.getName() + ": " + field + ":" + value + "]");
					}
				}
				soapHeaders.add(omElement);
			}
		}

		return soapHeaders;

	}


	public ArrayList<WsHeader> getIncommingSOAPHeaders()
	{
		ArrayList<WsHeader> soapHeaders = new ArrayList<WsHeader>();
		for (WsHeader header : headers) {
			// Incoming SOAP headers are those of type 1 whose direction is not 1.
			if (header.getDirection() != 1 &&
				header.getHeaderType() == 1)
			{
				soapHeaders.add(header);
			}
		}
		return soapHeaders;
	}

	private WsHeader getIncommingHTTPHeader(String headerName)
	{
		for (WsHeader header : headers) {
			// Header names are compared without regard to case, as HTTP defines them, and the
			// first configured match is used.
			if (header.getDirection() != 1 &&
				header.getHeaderType() == 0 &&
				header.getName().equalsIgnoreCase(headerName))
			{
				return header;
			}
		}
		return null;
	}

	/**
	 * Collects outgoing HTTP headers of type 0 whose direction is not 0. A DD-null variable gives
	 * a null value, which Hashtable.put refuses; that header is traced as a failure and left out.
	 * A repeated name keeps the last value.
	 */
	public Hashtable<String, String> getOutgoingHTTPHeaders() {
		//Add in headers as part of the request
		Hashtable<String, String> httpHeaders = new Hashtable<String, String>();
		for (WsHeader header : headers) {
			if (header.getDirection() != 0 &&
				header.getHeaderType() == 0)
			{
				try {
					String value = getVariableValue(header);
					httpHeaders.put(header.getName(), value);
					if (mySession.isTraceEnabled())
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Adding HTTP header [" + header.getName() + ": " + value + "]");
				} catch (Exception e ) {
					if (mySession.isTraceEnabled())
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed adding http header [" + header.getName() + "] " + e.getMessage() );
				}
			}
		}

		return httpHeaders;
	}


	/**
	 * Extract the header values and store them into the
	 * session execution context.
	 * @param soapHeader The SOAP header to process.
	 */
	public void processIncommingSOAPHeaders(SOAPHeader soapHeader) throws Exception {
		//Incomming Headers
		if (soapHeader == null)
			return;

		for (WsHeader header : getIncommingSOAPHeaders()) {
			ArrayList<SOAPHeaderBlock> headerBlocks = soapHeader.getHeaderBlocksWithNSURI(header.getNamespace());
			for (SOAPHeaderBlock headerBlock : headerBlocks) {
				if (headerBlock.getLocalName().equals(header.getName()))
				{
					String varName = header.getVariableName().toString();
					IVariable var = mySession.getVariable(varName);
					if (!var.isComplexVariable() || (varName.indexOf(':') >= 0) ) {
						String value = headerBlock.getText();
						if (mySession.isTraceEnabled())
							mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Collecting SOAP header [" + headerBlock.getLocalName() + " = " + value + "]");
						setVariableValue(varName.toString(), value);
					}
					else {
						// For a complex variable, each field takes the text of the first child
						// element with the same local name; fields with no such child keep their
						// earlier value.
						IComplexVariable complexVar = var.getComplexVariable();
						for (String field : complexVar.getFieldNames()) {
							Iterator iter = headerBlock.getChildElements();
							while (iter.hasNext()) {
								OMElement element = (OMElement)iter.next();
								if (!element.getLocalName().equals(field))
									continue;
								String value = element.getText();
								if (mySession.isTraceEnabled())
									mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Collecting SOAP header [" + headerBlock.getLocalName() + ": " + field + " = " + value + "]");
								setVariableValue(new VariableName(varName, field), value);
								break;
							}
						}
					}
				}
			}

		}
	}


	/**
	 * Only response headers that match a configured incoming HTTP header are stored. Values that
	 * are not String instances, such as Header objects, are only traced. A failure while storing
	 * is traced, so one bad header does not stop the others.
	 */
	public void processIncommingHTTPHeaders(Map<String, Header> headers) {
		//Incomming Headers
		if (headers == null)
			return;

		for (String headerName : headers.keySet()) {
			WsHeader wsHeader = getIncommingHTTPHeader(headerName);
			if (wsHeader == null)
				continue;
			Object objValue = headers.get(headerName);
			if (objValue instanceof String) {
				String value = (String)objValue;
				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Collecting HTTP header [" + headerName + " = " + value + "]");

				try {
					setVariableValue(new VariableName(wsHeader.getVariable()), value);
				} catch (Exception e ) {
					if (mySession.isTraceEnabled())
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Failed updating variable [" + wsHeader.getVariable() + "] " + e.getMessage());
				}
			}
			else {
				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "Unexpected formate of header: [" + objValue.getClass().getName() + "]");
			}
		}
	}
}
