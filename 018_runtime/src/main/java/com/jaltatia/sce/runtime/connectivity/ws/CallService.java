/*
 * Runs one SOAP operation through an Axis 1 client whose classes are found by reflection under a
 * configured package name. Setters and add methods first store the endpoint parameter name,
 * service and package names, the operation, the parameter lists, the headers and the
 * authentication settings; execute() must come after them. It resolves the endpoint, builds the
 * locator with an engine configuration chosen from the authentication mode, gets a stub from the
 * locator's URL method, turns session variables into call arguments, sets authentication, outgoing
 * headers and the timeout, and invokes the matching method. It then writes the return value,
 * output parameters and returned headers back into session variables, and always records the
 * elapsed time with the session's performance tracker.
 */
package com.jaltatia.sce.runtime.connectivity.ws;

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

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.holders.BigDecimalHolder;
import javax.xml.rpc.holders.BigIntegerHolder;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.BooleanWrapperHolder;
import javax.xml.rpc.holders.ByteArrayHolder;
import javax.xml.rpc.holders.ByteHolder;
import javax.xml.rpc.holders.ByteWrapperHolder;
import javax.xml.rpc.holders.CalendarHolder;
import javax.xml.rpc.holders.DoubleHolder;
import javax.xml.rpc.holders.DoubleWrapperHolder;
import javax.xml.rpc.holders.FloatHolder;
import javax.xml.rpc.holders.FloatWrapperHolder;
import javax.xml.rpc.holders.Holder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.IntegerWrapperHolder;
import javax.xml.rpc.holders.LongHolder;
import javax.xml.rpc.holders.LongWrapperHolder;
import javax.xml.rpc.holders.ObjectHolder;
import javax.xml.rpc.holders.QNameHolder;
import javax.xml.rpc.holders.ShortHolder;
import javax.xml.rpc.holders.ShortWrapperHolder;
import javax.xml.rpc.holders.StringHolder;
import javax.xml.soap.SOAPException;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.JavaUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The runtime runs this class through execute(). Each instance holds the settings for a single
 * operation and the session whose variables supply inputs and receive outputs.
 */
public class CallService extends Debugging implements IExecutable {

	/**
	 * Prefix of wrapper type names for arrays; getTypeNameFromArrayType and getClass remove it to
	 * reach the element type.
	 */
	public static final String ARRAYOF = "ArrayOf";

	/**
	 * Possible values of the authentication session parameter. Basic is matched anywhere inside
	 * that value, while the other modes must match exactly.
	 */
	public static final String NO_AUTHENTICATION = "No Authentication";

	public static final String BASIC = "Basic";

	public static final String DIGEST = "Digest";

	public static final String USERNAME_TOKEN = "Username Token";

	public static final String USERNAME_TOKEN_WITH_TIMESTAMP = "Username Token with timestamp";

	/**
	 * Holds the name of a session parameter, not a URL; resolveEndPoint looks up the actual
	 * address on each call.
	 */
	protected String endPoint = null; // parameter name

	protected String serviceName = null;

	/**
	 * Its local part is turned into a Java method name in findMethod.
	 */
	protected QName operation = null;

	/**
	 * The order of entries gives the order of the operation's arguments.
	 */
	protected List<WsParam> inParameters = null;

	/**
	 * With exactly one entry, the operation's return value fills it; with more,
	 * processReturnValues reads them from the call's output map.
	 */
	protected List<WsParam> outParameters = null;

	/**
	 * Holds headers of every direction: configureHTTPAndSoapHeaders sends all but IN, and
	 * processHTTPAndSoapHeaders reads all but OUT.
	 */
	protected List<WsHeader> headers = null;

	/**
	 * Every Class.forName lookup for locators, beans and holders puts this package name in front.
	 */
	protected String packageName = null;

	/**
	 * Holds the resolved parameter value, which is compared against the constants above.
	 */
	protected String authentication = null;

	protected String userName = null;

	protected String password = null;

	/**
	 * Time-to-live in seconds, sent only in "Username Token with timestamp" mode.
	 */
	protected int usernameTokenTimeout = 300;

	/**
	 * When false, the username token carries a password digest instead of plain text.
	 */
	protected boolean sendPasswordInClear;
	
	/**
	 * Converted to milliseconds just before the stub is invoked.
	 */
	protected int timeoutSeconds = 45;

	protected IRuntimeSession mySession = null;

	/**
	 * Maps XSD local type names to Java classes. Keys ending in "[]" are read by getClass for
	 * simple arrays, and keys ending in "Holder" are read by getHolderClass for in/out arguments.
	 */
	protected static HashMap<String, Class<?>> stdTypes = null;

	static {
		stdTypes = new HashMap<String, Class<?>>();
		stdTypes.put("boolean", Boolean.TYPE);
		stdTypes.put("byte", Byte.TYPE);
		stdTypes.put("double", Double.TYPE);
		stdTypes.put("float", Float.TYPE);
		stdTypes.put("int", Integer.TYPE);
		stdTypes.put("long", Long.TYPE);
		stdTypes.put("short", Short.TYPE);
		stdTypes.put("string", String.class);
		stdTypes.put("dateTime", Calendar.class);
		stdTypes.put("decimal", BigDecimal.class);
		stdTypes.put("integer", BigInteger.class);
		stdTypes.put("QName", QName.class);
		// Both binary encodings map to byte[], so they share the same argument type.
		stdTypes.put("hexBinary", byte[].class);
		stdTypes.put("base64Binary", byte[].class);

		// getClass builds these keys by appending "[]" to the element name, e.g. "ArrayOf_xsd_int"
		// gives "int" and then "int[]".
		stdTypes.put("boolean[]", boolean[].class);
		stdTypes.put("byte[]", byte[].class);
		stdTypes.put("double[]", double[].class);
		stdTypes.put("float[]", float[].class);
		stdTypes.put("int[]", int[].class);
		stdTypes.put("long[]", long[].class);
		stdTypes.put("short[]", short[].class);
		stdTypes.put("string[]", String[].class);
		stdTypes.put("dateTime[]", Calendar[].class);
		stdTypes.put("decimal[]", BigDecimal[].class);
		stdTypes.put("integer[]", BigInteger[].class);
		stdTypes.put("QName[]", javax.xml.namespace.QName[].class);

		// getHolderClass builds these keys by appending "Holder" to the type's local name, e.g.
		// "int" gives IntHolder.
		stdTypes.put("booleanHolder", BooleanHolder.class);
		stdTypes.put("byteHolder", ByteHolder.class);
		stdTypes.put("doubleHolder", DoubleHolder.class);
		stdTypes.put("floatHolder", FloatHolder.class);
		stdTypes.put("intHolder", IntHolder.class);
		stdTypes.put("longHolder", LongHolder.class);
		stdTypes.put("shortHolder", ShortHolder.class);
		stdTypes.put("stringHolder", StringHolder.class);
		stdTypes.put("dateTimeHolder", CalendarHolder.class);
		stdTypes.put("decimalHolder", BigDecimalHolder.class);
		stdTypes.put("integerHolder", BigIntegerHolder.class);
		stdTypes.put("QNameHolder", QNameHolder.class);
		stdTypes.put("hexBinaryHolder", ByteArrayHolder.class);
		stdTypes.put("base64BinaryHolder", ByteArrayHolder.class);
	}

	/**
	 * Starts with empty parameter and header lists; the session is kept for variable access,
	 * parameters and tracing.
	 */
	public CallService(IRuntimeSession mySession) {
		super();
		this.mySession = mySession;
		inParameters = new ArrayList<WsParam>();
		outParameters = new ArrayList<WsParam>();
		headers = new ArrayList<WsHeader>();
	}

	public String resolveEndPoint() {
		// Reads the endpoint URL from the session parameter whose name was given to setEndPoint.
		return mySession.getParameter(endPoint);
	}

	/**
	 * Gets the element type name of an array wrapper. "ArrayOf_xsd_string" gives "string", taken
	 * after the last underscore. "ArrayOfString" gives "String" when isBean is true and "string"
	 * when it is false. A name without the prefix comes back unchanged.
	 */
	public static String getTypeNameFromArrayType(String typeName,
			boolean isBean) {
		String result = typeName;
		if (typeName.startsWith(ARRAYOF)) {
			int index = typeName.lastIndexOf('_');
			if (index != -1) {
				result = typeName.substring(index + 1);
			} else {
				result = typeName.substring(ARRAYOF.length());
				if (!isBean) {
					result = result.toLowerCase();
				}
			}
		}
		return result;
	}

	/**
	 * Reads the argument value for one parameter. useObject is checked first; otherwise the bean
	 * and array flags choose one of four access paths. Without a session the result is null.
	 */
	protected Object getVariableValue(WsParam param) throws Exception {
		if (mySession == null)
			return null;

		Object result = null;
		VariableName varName = new VariableName(param.varName);

		if (param.useObject) {
			result = VariableAccess.getObject(mySession, varName);
		} else if (param.isBean && !param.isArray) {
			result = VariableAccess.getBean(mySession, varName,
					param.type.getLocalPart(), packageName);
		} else if (param.isBean && param.isArray) {
			result = VariableAccess.getBeanArray(mySession, varName,
					param.type.getLocalPart(), packageName);
		} else if (!param.isBean && param.isArray) {
			result = VariableAccess.getSimpleArray(mySession, varName,
					param.type.getLocalPart(), packageName);
		} else if (!param.isBean && !param.isArray) {
			// A DDNull scalar is passed as null, so the argument is sent empty rather than
			// converted.
			if (isDDNull(this.mySession, varName)) {
				result = null;
			} else {
				result = VariableAccess.getSimple(mySession, varName,
						param.type.getLocalPart());
			}
		}

		return result;
	}

	/**
	 * Returns the header value as a string from the bound variable, or null when that variable is
	 * DDNull.
	 */
	protected String getVariableValue(WsHeader header) throws Exception {
		String result = null;
		VariableName varName = header.getVariableName();

		if (isDDNull(this.mySession, varName)) {
			result = null;
		} else {
			result = VariableAccess.getObject(mySession, varName).toString();
		}

		return result;
	}

	/**
	 * Returns true if value of passed variable is DDNull.
	 * 
	 * @param mySession
	 * @param varName
	 * @return
	 */
	protected static boolean isDDNull(IRuntimeSession mySession, VariableName varName) {

		// A variable that does not exist is reported through throwRTException.
		IVariableField var = mySession.getVariableField(varName);
		if (var == null) {
			mySession.throwRTException("Variable " + varName
					+ " does not exist");
		}
		
		// returned Java value will be null if value is actually DDNull
		Object varValue = var.getObjectValue(); 
		if(varValue == null) {
			return true;
		}

		// check DDNull
		if (var.getStringValue().equals("__DD_NULL")) {
			// var is DDNull
			return true;
		}

		return false;
	}
	
	/**
	 * Generated wrapper beans keep their array in one property. That property is taken to be named
	 * after the element type in lower case, or "item"; e.g. "ArrayOfBook" gives the property
	 * "book". Returns the first readable match, or null when none exists.
	 */
	protected Object extractBeanArray(Object value, WsParam param)
			throws Exception {
		String type = getTypeNameFromArrayType(param.type.getLocalPart(), true);

		BeanInfo bi = Introspector.getBeanInfo(value.getClass());
		PropertyDescriptor[] pd = bi.getPropertyDescriptors();

		for (int j = 0; j < pd.length; j++) {
			if (pd[j].getName().equals(type.toLowerCase())
					|| pd[j].getName().equals("item")) {
				// found it
				Method rm = pd[j].getReadMethod();
				if (rm != null) {
					return rm.invoke(value, (Object[]) null);
				}
			}
		}

		return null;
	}

	/**
	 * Like extractBeanArray, but the element name is already lower case and may carry a leading
	 * underscore: "ArrayOfString" matches "string" or "_string". If no property matches, an
	 * ArrayList is turned into an Object[]; anything else gives null.
	 */
	protected Object extractSimpleArray(Object value, WsParam param)
			throws Exception {
		String type = getTypeNameFromArrayType(param.type.getLocalPart(), false);

		BeanInfo bi = Introspector.getBeanInfo(value.getClass());
		PropertyDescriptor[] pd = bi.getPropertyDescriptors();

		for (int j = 0; j < pd.length; j++) {
			if (pd[j].getName().equals(type)
					|| pd[j].getName().equals("_" + type)) {
				// found it
				Method rm = pd[j].getReadMethod();
				if (rm != null) {
					return rm.invoke(value, (Object[]) null);
				}
			}
		}

		if (value instanceof ArrayList<?>) {
			ArrayList<?> l = (ArrayList<?>) value;
			return l.toArray();
		}

		return null;
	}

	/**
	 * Stores one result into the parameter's variable, using the same flag order as
	 * getVariableValue. A null result sets the variable to DDNull and logs a warning instead of
	 * storing.
	 */
	protected void setVariableValue(WsParam param, Object value)
			throws Exception {

		if (value == null) {
			if (mySession.isTraceEnabled())
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN,
						"Return value is null for " + param.varName);
			VariableName varName = new VariableName(param.varName);
			VariableAccess.setDDNull(mySession, varName);
			return;
		}

		VariableName varName = new VariableName(param.varName);

		if (param.useObject) {
			VariableAccess.storeObject(mySession, varName, value);
		} else if (param.isBean && !param.isArray) {
			VariableAccess.storeBean(mySession, varName, value);
		} else if (param.isBean && param.isArray) {
			// When no wrapper property is found, the value is stored unchanged and a warning is
			// traced.
			Object newValue = extractBeanArray(value, param);
			if (newValue == null) {
				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN,
							"Wrapped item not found " + param.varName);
			} else {
				value = newValue;
			}
			VariableAccess.storeBeanArray(mySession, varName, value);
		} else if (!param.isBean && param.isArray) {
			Object newValue = extractSimpleArray(value, param);
			if (newValue == null) {
				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN,
							"Wrapped item not found " + param.varName);
			} else {
				value = newValue;
			}
			VariableAccess.storeSimpleArray(mySession, varName, value);
		} else if (!param.isBean && !param.isArray) {
			VariableAccess.storeSimple(mySession, varName, value,
					param.type.getLocalPart());
		}
	}

	/**
	 * Stores a header value as a string; a null value sets DDNull instead.
	 */
	protected void setVariableValue(VariableName varName, String value)
			throws Exception {

		if (value == null) {
			if (mySession.isTraceEnabled())
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN,
						"Return value is null for " + varName);
			VariableAccess.setDDNull(mySession, varName);
			return;
		}
		VariableAccess.storeSimple(mySession, varName, value, "string");
	}

	/**
	 * 	Executes the web service.
	 */
	public void execute() {

		// The start time is taken before the try block, so the finally block also measures calls
		// that fail.
		long start = System.currentTimeMillis();

		try {
			String resolvedEndPoint = resolveEndPoint();

			// The proxy is set up before the locator or the URL connection is created.
			mySession.setupProxy();

			Class<?> clsLocator = getClassLocator();
			if (clsLocator == null) {
				mySession.throwRTException("Unexpected format of web serivce client for "
						+ serviceName + ". Could not find class locator.");
			}

			Object objLocator = getObjectLocator(clsLocator);
			if (objLocator == null) {
				mySession.throwRTException("Unexpected format of web serivce client for "
						+ serviceName + ". Could not find object locator.");
			}

			Method methodGetTypeDesc = getServicePort(clsLocator);
			if (methodGetTypeDesc == null) {
				mySession.throwRTException("Unexpected format of web serivce client for "
						+ serviceName + ". Could not find web service port.");
			}

			// Calls the locator's URL method with the resolved endpoint to get the port stub.
			Object objSoap = methodGetTypeDesc.invoke(objLocator, new URL(resolvedEndPoint));

			List<Object> inparmsList = new ArrayList<Object>();
			List<Class> argsList = new ArrayList<Class>();
			// Fills two lists in the same order: the argument types used to find the method, and
			// the values passed to it.
			generateInputParameters(argsList, inparmsList, getInParameters(),
					getOutParameters());
			Object[] inparms = inparmsList.toArray(new Object[0]);
			Class[] args = argsList.toArray(new Class[0]);

			if (mySession.isTraceEnabled()) {
				mySession.getTraceOutput().writeln(
						ITraceInfo.TRACE_LEVEL_DEBUG,
						"Calling Web Service [" + serviceName + "] at ["
								+ resolvedEndPoint + "] operation ["
								+ operation.getLocalPart() + "]");
			}

			// The port object is used as an Axis Stub so that properties, credentials, headers and
			// the timeout can be set on it.
			Stub stub = (Stub) objSoap;

			// Authentication and outgoing headers must be on the stub before invoke; the response
			// headers can only be read after it.
			configureAuthentication(stub);

			// process in/out headers
			configureHTTPAndSoapHeaders(stub);

			// Method lookup needs an exact type match, so getClass and getHolderClass must give
			// the same classes the generated signature uses.
			Method metOperation = findMethod(stub, args);
			if (metOperation == null) {
				mySession.throwRTException("Unexpected format of web serivce client for "
						+ serviceName
						+ ". Could not find method to invoke the service.");
			}

			// e.g. the default 45 seconds becomes 45000 ms.
			int timeoutMs = getTimeoutSeconds() * 1000;
			stub.setTimeout(timeoutMs);
			if (mySession.isTraceEnabled()) {
				mySession.getTraceOutput().writeln(
						ITraceInfo.TRACE_LEVEL_DEBUG,
						"Setting web service timeout to " + getTimeoutSeconds() + " seconds");
			}

			Object ret = metOperation.invoke(objSoap, inparms);

			processReturnValues(stub, ret);

			// process returned headers
			processHTTPAndSoapHeaders(stub);

		} catch (Exception e) {
			// Every failure in the try block, reflection errors included, is passed with its cause
			// to throwRTException.
			mySession.throwRTException("Error on Web Service call:", e);
		} finally {
			long stop = System.currentTimeMillis();

			// Runs on both success and failure. The elapsed milliseconds are recorded under a
			// fixed key together with the current location.
			IPerformanceTracker tracker = mySession.getPerformanceTracker();
			if (tracker != null) {
				tracker.update("_jaltatia-wsop",
						stop - start, mySession.getCurrentLocationId());
			}
		}
	}

	/**
	 * With no outputs, nothing is stored. With one output, it gets the return value. With several,
	 * each parameter is looked up by its QName in the call's output map and falls back to the
	 * return value. E.g. with outputs a and b, where the map holds only a, b receives the return
	 * value.
	 */
	public void processReturnValues(Stub stub, Object ret) throws Exception {
		if (outParameters.size() != 0) {
			if (outParameters.size() == 1) {
				WsParam returnVar = outParameters.get(0);
				setVariableValue(returnVar, ret);
			} else {
				Map output = stub._getCall().getOutputParams();
				Iterator<WsParam> iter = outParameters.iterator();
				while (iter.hasNext()) {
					WsParam param = iter.next();

					Object value = output.get(param.name);
					if (value != null) {
						// get the real value - treat it as 
						// INOUT instead of OUT
						setVariableValue(param, output.get(param.name));
					} else {
						// not among the output params,
						// so get the value from return value
						setVariableValue(param, ret);
					}
				}
			}
		}
	}

	public void processHTTPAndSoapHeaders(Stub stub) throws Exception {
		// Only IN and INOUT headers are read from the response.
		for (WsHeader header : headers) {
			if (header.getDirection() == WsHeader.Directions.OUT)
				continue; // ignore OUT headers
			if (header.getHeaderType() == WsHeader.HeaderType.HTTP_HEADER) {
				// only a header returned exactly once is processed
				String[] returnedHeader = stub._getCall().getMessageContext()
						.getResponseMessage().getMimeHeaders().getHeader(
								header.getName());
				// Headers that are missing or sent more than once are skipped.
				if (returnedHeader != null && returnedHeader.length == 1) {

					String value = returnedHeader[0];
					setVariableValue(header.getVariableName(), value);

					if (mySession.isTraceEnabled())
						mySession.getTraceOutput()
								.writeln(
										ITraceInfo.TRACE_LEVEL_DEBUG,
										"Processing returned HTTP header ["
												+ header.getName() + ": "
												+ value + "]");
				}
			} else { // SOAP header
				// Each SOAP header configured here is compared, by name and ignoring case, against
				// every header in the response.
				SOAPHeaderElement[] header_list = stub.getResponseHeaders();

				for (SOAPHeaderElement returnedHeader : header_list) {
					if (header.getSOAPHeaderElement().getName()
							.equalsIgnoreCase(returnedHeader.getName())) {
						// found correct header

						String varName = header.getVariableName().toString();
						IVariable var = mySession.getVariable(varName);

						// A ':' in the variable name marks a single field path, so only a plain
						// complex variable receives the whole structure.
						if (var.isComplexVariable()
								&& (varName.indexOf(':') < 0)) {
							// the whole structure
							NodeList childNodes = returnedHeader
									.getChildNodes();
							for (int k = 0; k < childNodes.getLength(); k++) {
								Node node = childNodes.item(k);

								// Each child element is taken to hold a text node; its text goes
								// to the field named after the element.
								String nodeValue = node.getFirstChild()
										.getNodeValue();
								String nodeName = node.getNodeName();

								var.getComplexVariable().getField(nodeName)
										.setValue(nodeValue);

								if (mySession.isTraceEnabled())
									mySession
											.getTraceOutput()
											.writeln(
													ITraceInfo.TRACE_LEVEL_DEBUG,
													"Processing returned SOAP header ["
															+ header.getName()
															+ ": " + nodeName
															+ ":" + nodeValue
															+ "]");
							}
						} else {
							// just one field
							String value = returnedHeader.getValue();
							setVariableValue(header.getVariableName(), value);

							if (mySession.isTraceEnabled())
								mySession.getTraceOutput().writeln(
										ITraceInfo.TRACE_LEVEL_DEBUG,
										"Processing returned SOAP header ["
												+ header.getName() + ": "
												+ value + "]");
						}
					}
				}
			}
		}
	}

	/**
	 * Converts the XML operation name to a Java identifier and looks it up among the methods
	 * declared by the stub's own class. It tries the name first as converted and then with its
	 * first letter in lower case, and returns null when neither exists.
	 */
	public Method findMethod(Stub stub, Class[] args) {

		String operationName = JavaUtils.xmlNameToJava(operation.getLocalPart());
		Class<?> clsSoapType = null;
		try {
			clsSoapType = Class.forName(stub.getClass().getName());
		} catch (ClassNotFoundException e1) {
			return null;
		}

		try {
			return clsSoapType.getDeclaredMethod(operationName, args);
		} catch (NoSuchMethodException e) {
			// try again with lower-case first char
		}

		try {
			operationName = lowerCaseaseFirstChar(operationName);
			return clsSoapType.getDeclaredMethod(operationName, args);
		} catch (NoSuchMethodException e) {
			// not found
		}

		return null;
	}

	/**
	 * Sends every header except IN ones. HTTP values are collected and set in one step as a single
	 * stub property. SOAP values go on as header elements: a new element with one child per field
	 * for a whole complex variable, or else the stored element with its value set.
	 */
	public void configureHTTPAndSoapHeaders(Stub stub) throws Exception {
		Hashtable<String,String> httpHeaders = new Hashtable<String, String>();
		for (WsHeader header : headers) {
			if (header.getDirection() == WsHeader.Directions.IN)
				continue; // ignore IN headers
			if (header.getHeaderType() == WsHeader.HeaderType.HTTP_HEADER) {

				String value = getVariableValue(header);
				// A DDNull header is left out of the request but still traced with a null value.
				if (value != null)
					httpHeaders.put(header.getName(), value);
				
				if (mySession.isTraceEnabled())
					mySession.getTraceOutput().writeln(
							ITraceInfo.TRACE_LEVEL_DEBUG,
							"Adding HTTP header ["
									+ header.getName() + ": " + value + "]");
			} else { // SOAP header
				String varName = header.getVariableName().toString();
				IVariable var = mySession.getVariable(varName);

				if (var.isComplexVariable() && (varName.indexOf(':') < 0)) {
					// the whole structure
					SOAPHeaderElement element = new SOAPHeaderElement(header
						.getSOAPHeaderElement().getNamespaceURI(), header
						.getSOAPHeaderElement().getName());
					String actor = header.getSOAPHeaderElement().getActor();
					// An empty actor becomes null, so the header has no actor attribute.
					element.setActor(actor.length() > 0 ? actor : null);
					element.setMustUnderstand(header.getSOAPHeaderElement()
						.getMustUnderstand());

					IComplexVariable complexVar = var.getComplexVariable();
					for (String field : complexVar.getFieldNames()) {
						String value = complexVar.getField(field)
							.getStringValue();
						element.addChildElement(field).setValue(value);
						if (mySession.isTraceEnabled())
							mySession.getTraceOutput().writeln(
									ITraceInfo.TRACE_LEVEL_DEBUG,
									"Adding SOAP header ["
											+ header.getName() + ": " + field
											+ ":" + value + "]");
					}
					stub.setHeader(element);
				} else {
					String value = getVariableValue(header);
					header.getSOAPHeaderElement().setValue(value);
					stub.setHeader(header.getSOAPHeaderElement());
					if (mySession.isTraceEnabled())
						mySession.getTraceOutput().writeln(
								ITraceInfo.TRACE_LEVEL_DEBUG,
								"Adding SOAP header [" + header.getName() + ": "
										+ value + "]");
				}
			}
		}

		// The property is set only when at least one HTTP header has a value.
		if (httpHeaders.size() > 0) {
			stub._setProperty("HTTP-Request-Headers",
					httpHeaders);
		}
	}

	/**
	 * For Basic and Digest, the stub gets a user name and password, each only when not empty. Both
	 * username-token modes set stub properties and a PWCallback holding the credentials. Any other
	 * value, or null, leaves the stub unchanged.
	 */
	public void configureAuthentication(Stub stub) {

		if (authentication != null) {
			if ((authentication.indexOf(BASIC) != -1)
					|| authentication.equals(DIGEST)) {
				if (userName != null && userName.length() > 0) {
					stub.setUsername(userName);
				}

				if (password != null && password.length() > 0) {
					stub.setPassword(password);
				}
			} else if (authentication.equals(USERNAME_TOKEN)
					|| authentication.equals(USERNAME_TOKEN_WITH_TIMESTAMP)) {
				PWCallback callBack = new PWCallback();
				callBack.setUserName(userName);
				callBack.setPassword(password);

				if (authentication.equals(USERNAME_TOKEN)) {
					stub._setProperty("action", "UsernameToken");
				} else {
					stub._setProperty("action", "UsernameToken Timestamp");
					// The number becomes text, e.g. 300 gives "300".
					stub._setProperty("timeToLive",
							this.usernameTokenTimeout + "");
				}

				stub._setProperty("user", userName);
				if (!this.sendPasswordInClear) {
					stub._setProperty("passwordType", "PasswordDigest");
					callBack.setHashPassword(true);
				} else {
					stub._setProperty("passwordType", "PasswordText");
					callBack.setHashPassword(false);
				}
				stub._setProperty("passwordCallbackRef", callBack);

				// not mandatory process Username token on the receiving end
				stub._setProperty("mustUnderstand", "false");
			}
		}
	}

	/**
	 * With zero or one output, each input is passed by value in list order. With more, an input
	 * whose local name matches an output is passed in a holder that carries its current value. The
	 * remaining outputs come after all inputs as empty holders. E.g. inputs a and b with outputs b
	 * and c give a, BHolder(b), CHolder().
	 */
	@SuppressWarnings("unchecked")
	public void generateInputParameters(List<Class> argsList,
			List<Object> inparmsList, List<WsParam> inParameters,
			List<WsParam> outParameters) throws Exception {

		if (outParameters.size() > 1) {
			// we need to check input parameters
			Map<String, WsParam> alreadyAddedOutput = new HashMap<String, WsParam>();
			for (WsParam inParam : inParameters) {

				boolean isInOut = false;
				for (WsParam outParam : outParameters) {
					if (inParam.name.getLocalPart().equals(
							outParam.name.getLocalPart())) {
						// param name is equal
						isInOut = true;
						alreadyAddedOutput.put(outParam.name.getLocalPart(),
								outParam);
						break;
					}
				}

				if (isInOut) {
					// work with Holder
					Class newArg = getHolderClass(inParam);
					Object value = getVariableValue(inParam);
					argsList.add(newArg);
					Holder holder = getHolderInstance(newArg, value);
					inparmsList.add(holder);
				} else {
					// IN parameter
					argsList.add(getClass(inParam));
					inparmsList.add(getVariableValue(inParam));
				}
			}

			// work with the rest of output
			for (WsParam outParam : outParameters) {
				// Outputs that were already passed as in/out holders are skipped.
				if (alreadyAddedOutput.get(outParam.name.getLocalPart()) != null) // already
																					// there
					continue;

				Class newArg = getHolderClass(outParam);
				argsList.add(newArg);
				// Output-only holders are created by their public no-argument constructor.
				inparmsList.add(newArg.newInstance());
			}

		} else { // otherwise everything is simple
			for (WsParam param : inParameters) {
				argsList.add(getClass(param));
				inparmsList.add(getVariableValue(param));
			}
		}
	}

	/**
	 * Holder classes are matched by fully qualified name; a value of the wrong type raises
	 * ClassCastException. Any other holder, such as one the client generator wrote for a bean or
	 * an array, is made empty and given the value in its public field value, or yields null.
	 */
	protected Holder getHolderInstance(Class holderClass, Object value) {
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.BigDecimalHolder")) {
			return new BigDecimalHolder((BigDecimal) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.BigIntegerHolder")) {
			return new BigIntegerHolder((BigInteger) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.BooleanHolder")) {
			// Primitive holders unbox the value, so a null value for them raises
			// NullPointerException.
			return new BooleanHolder((Boolean) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.BooleanWrapperHolder")) {
			return new BooleanWrapperHolder((Boolean) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.ByteArrayHolder")) {
			return new ByteArrayHolder((byte[]) value);
		}
		if (holderClass.getName().equals("javax.xml.rpc.holders.ByteHolder")) {
			return new ByteHolder((Byte) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.ByteWrapperHolder")) {
			return new ByteWrapperHolder((Byte) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.CalendarHolder")) {
			return new CalendarHolder((Calendar) value);
		}
		if (holderClass.getName().equals("javax.xml.rpc.holders.DoubleHolder")) {
			return new DoubleHolder((Double) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.DoubleWrapperHolder")) {
			return new DoubleWrapperHolder((Double) value);
		}
		if (holderClass.getName().equals("javax.xml.rpc.holders.FloatHolder")) {
			return new FloatHolder((Float) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.FloatWrapperHolder")) {
			return new FloatWrapperHolder((Float) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.IntegerWrapperHolder")) {
			return new IntegerWrapperHolder((Integer) value);
		}
		if (holderClass.getName().equals("javax.xml.rpc.holders.IntHolder")) {
			return new IntHolder((Integer) value);
		}
		if (holderClass.getName().equals("javax.xml.rpc.holders.LongHolder")) {
			return new LongHolder((Long) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.LongWrapperHolder")) {
			return new LongWrapperHolder((Long) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.ObjectHolder")) {
			return new ObjectHolder(value);
		}
		if (holderClass.getName()
				.equals("javax.xml.rpc.holders.QNameHolder")) {
			return new QNameHolder((QName) value);
		}
		if (holderClass.getName().equals("javax.xml.rpc.holders.ShortHolder")) {
			return new ShortHolder((Short) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.ShortWrapperHolder")) {
			return new ShortWrapperHolder((Short) value);
		}
		if (holderClass.getName().equals(
				"javax.xml.rpc.holders.StringHolder")) {
			return new StringHolder((String) value);
		}

		try {
			Holder holder = (Holder) holderClass.newInstance();
			holderClass.getField("value").set(holder, value);
			return holder;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resolves an argument class, trying candidates in order. A simple array is looked up in
	 * stdTypes under "[]". For beans, it tries an array of the class named by the full type name,
	 * then that class itself, then the same name with a capital first letter. A bean array also
	 * tries the class named without "ArrayOf". Last comes the plain stdTypes entry; null means no
	 * candidate was found.
	 */
	protected Class getClass(WsParam param) {
		Class cls = null;

		if (param.isArray) {
			String typeName = getTypeNameFromArrayType(param.type
					.getLocalPart(), false);
			cls = stdTypes.get(typeName + "[]");
			if (cls != null)
				return cls;
		}

		// if bean
		if (param.isBean) {
			// if array
			if (param.isArray) {
				try {
					// An array of length 1 is created only to get the array class.
					return Array.newInstance(
							Class.forName(packageName + "."
									+ param.type.getLocalPart()), 1).getClass();
				} catch (ClassNotFoundException e) {
					// ignore
				}
			}

			// for example: offlineV1:BookParams (parameter)
			try {
				return Class.forName(packageName + "."
						+ param.type.getLocalPart());
			} catch (ClassNotFoundException e) {
				// ignore
			}

			// for example: offlineV1:bookParams (parameter)
			try {
				// try make it standard
				return Class.forName(packageName + "."
						+ upperCaseaseFirstChar(param.type.getLocalPart()));
			} catch (ClassNotFoundException e) {
				// ignore
			}

			if (param.isArray) {
				String arrayName = param.type.getLocalPart();
				// one more try for array of objects
				if (arrayName.indexOf(ARRAYOF) != -1) {
					// e.g. "ArrayOfBook" becomes "Book", which gives Book[].
					arrayName = arrayName.replaceFirst(ARRAYOF, "");
				}
				try {
					Class cls1 = Class.forName(packageName + "." + arrayName);
					Class clsArray = Array.newInstance(cls1, 0).getClass();
					if (clsArray != null)
						return clsArray;

				} catch (ClassNotFoundException e) {
					// ignore
				}

			}
		}

		// standard types
		cls = stdTypes.get(param.type.getLocalPart());
		if (cls != null)
			return cls;

		return null;
	}

	protected Class getHolderClass(WsParam param) {
		Class cls = null;

		if (param.isArray) {
			// An array travels in one holder of the whole array, which the client generator
			// writes to the "holders" subpackage under the array type's name, e.g.
			// "ArrayOf_xsd_string" gives holders.ArrayOf_xsd_stringHolder.
			try {
				return Class.forName(packageName + ".holders."
						+ upperCaseaseFirstChar(param.type.getLocalPart()) + "Holder");
			} catch (ClassNotFoundException e) {
				// ignore
			}
		}

		// if bean
		if (param.isBean) {
			// A bean holder is looked up in the package itself first, then in its holders
			// subpackage.
			String localPath = upperCaseaseFirstChar(param.type.getLocalPart());
			try {
				return Class.forName(packageName + "." + localPath + "Holder");
			} catch (ClassNotFoundException e) {
				try {
					return Class.forName(packageName + ".holders." + localPath
							+ "Holder");
				} catch (ClassNotFoundException e2) {
					// ignore
				}
			}
		}

		// e.g. "string" gives "stringHolder", which maps to StringHolder.
		String javaClassName = param.type.getLocalPart() + "Holder";

		// standard types
		cls = stdTypes.get(javaClassName);
		if (cls != null)
			return cls;

		return null;
	}

	public void addInParameter(QName name, QName type, String varName,
			boolean isBean, boolean isArray, boolean useObject) {
		// The order of calls fixes the order of the operation's arguments.
		inParameters.add(new WsParam(name, type, varName, isBean, isArray,
				useObject));
	}

	public void setEndPoint(String name) {
		this.endPoint = name;
	}

	public void setOperation(QName name) {
		this.operation = name;
	}

	public void addOutParameter(QName name, QName type, String varName,
			boolean isBean, boolean isArray, boolean useObject) {
		// When there is only one output, the first one added receives the return value.
		outParameters.add(new WsParam(name, type, varName, isBean, isArray,
				useObject));
	}

	/**
	 * Add HTTP header to collection.
	 * 
	 * @param name
	 *            - header name
	 * @param varName
	 *            - variable to bound
	 */
	public void addHTTPHeader(String name, String varName,
			WsHeader.Directions direction) {
		// The header name is used both as the request header key and as the response header to
		// read.
		headers.add(new WsHeader(name, WsHeader.HeaderType.HTTP_HEADER,
				varName, direction));
	}

	/**
	 * Add SOAP header to collection.
	 * 
	 * @param name
	 *            - header name
	 * @param varName
	 *            - variable to bound
	 * @param direction
	 *            - header type (IN, OUT or INOUT)
	 * @param nameSpace -
	 *            name space
	 * @param actor
	 * @param mustUnderstand
	 * @param encodingStyle
	 */
	public void addSOAPHeader(String name, String varName,
			WsHeader.Directions direction, String nameSpace, String actor,
			boolean mustUnderstand, String encodingStyle) {

		// The element keeps the header's settings. It is copied for complex variables and sent as
		// it is for single values.
		SOAPHeaderElement headerElement = new SOAPHeaderElement("", "");

		headerElement.setName(name);
		headerElement.setNamespaceURI(nameSpace);
		headerElement.setActor(actor);
		headerElement.setMustUnderstand(mustUnderstand);
		try {
			// An encoding style the element rejects is reported through throwRTException, giving
			// the header name.
			headerElement.setEncodingStyle(encodingStyle);
		} catch (SOAPException e) {
			mySession.throwRTException("Unexpected encoding Style for SOAP header \""
					+ name + "\"", e);
		}
		headers.add(new WsHeader(headerElement,
				varName, direction));
	}

	public void setTargetNS(String string) {
	}

	public void setPackageName(String string) {
		this.packageName = string;
	}

	public void setServiceName(String string) {
		this.serviceName = string;
	}

	public void setAuthentication(String authenticationParameterName) {
		// Stores the parameter's value, which configureAuthentication and getObjectLocator compare
		// with the mode constants.
		this.authentication = mySession
				.getParameter(authenticationParameterName);
	}

	public void setPassword(String passwordParameterName) {
		String password = mySession.getParameter(passwordParameterName);
		try {
			// Decrypts the parameter value. On any exception, including a missing parameter, the
			// field keeps its previous value, which starts as null.
			this.password = new String(Crypto.decrypt(password.getBytes()));
		} catch (Exception e) {
			// nothing to do!
		}
	}

	public void setUserNameTokenTimeout(String userNameTokenTimeoutParamName) {
		String timeout = mySession.getParameter(userNameTokenTimeoutParamName);
		try {
			// A missing or non-numeric value leaves the timeout unchanged, 300 seconds by default.
			setUserNameTokenTimeout(Integer.parseInt(timeout));
		} catch (Exception e) {
			// nothing to do!
		}
	}

	public void setUserNameTokenTimeout(int timeOut) {
		this.usernameTokenTimeout = timeOut;
	}

	public void setUserName(String userNameParameterName) {
		this.userName = mySession.getParameter(userNameParameterName);
	}

	public void setSendPasswordInClear(
			String sendPasswordInClearParameterName) {
		// True only for "true" in any letter case.
		this.sendPasswordInClear = mySession.getParameter(
				sendPasswordInClearParameterName).equalsIgnoreCase("true");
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
	
	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}
	
	public Class<?> getClassLocator() throws ClassNotFoundException {
		// Removes hyphens and spaces and capitalises the first letter, then tries "<Name>Locator"
		// and "<Name>_ServiceLocator". E.g. "my-service" gives MyserviceLocator and then
		// Myservice_ServiceLocator. Returns null when neither class exists.
		String myServiceName = serviceName;

		myServiceName = myServiceName.replaceAll("-", "");
		myServiceName = myServiceName.replaceAll(" ", "");
		myServiceName = upperCaseaseFirstChar(myServiceName);

		String locatorClassName = packageName + "." + myServiceName + "Locator";
		try {
			return Class.forName(locatorClassName);
		} catch (ClassNotFoundException e) {
			// try the alternative locator name
		}

		locatorClassName = packageName + "." + myServiceName + "_ServiceLocator";
		try {
			return Class.forName(locatorClassName);
		} catch (ClassNotFoundException e) {
			// not found
		}

		return null;
	}

	public Object getObjectLocator(Class<?> clsLocator)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, InstantiationException,
			IllegalAccessException, InvocationTargetException {

		// Basic and unrecognised modes stay NO_AUTHENTICATION here; Basic credentials are set on
		// the stub instead.
		DDEngineConfigurationFactory.AUTHENTICATION_TYPE authenticationType = DDEngineConfigurationFactory.AUTHENTICATION_TYPE.NO_AUTHENTICATION;
		if (authentication != null) {

			if (authentication.equals(USERNAME_TOKEN)) {
				authenticationType = DDEngineConfigurationFactory.AUTHENTICATION_TYPE.USERNAME_TOKEN;
			} else if (authentication.equals(DIGEST)) {
				authenticationType = DDEngineConfigurationFactory.AUTHENTICATION_TYPE.DIGEST;
			} else if (authentication.equals(USERNAME_TOKEN_WITH_TIMESTAMP)) {
				authenticationType = DDEngineConfigurationFactory.AUTHENTICATION_TYPE.USERNAME_TOKEN_WITH_TIMESTAMP;
			}
		}
		// new configuration for locator
		DDEngineConfigurationFactory configFactory = new DDEngineConfigurationFactory(
				authenticationType, mySession);
		EngineConfiguration config = configFactory.getClientEngineConfig();

		// The locator must have a public constructor that takes an EngineConfiguration.
		Constructor constructor = clsLocator
				.getConstructor(EngineConfiguration.class);
		return constructor.newInstance(config);
	}

	/**
	 * Returns the locator method that takes a single URL argument.
	 */
	public Method getServicePort(Class<?> clsLocator) {
		// The order of getDeclaredMethods is not specified, so when several methods take a single
		// URL, which one is picked is not fixed.
		Method[] methods = clsLocator.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			Class<?>[] parameterTypes = method.getParameterTypes();
			if (parameterTypes.length == 1
					&& parameterTypes[0] == java.net.URL.class) {
				return method;
			}
		}

		return null;
	}

	public String upperCaseaseFirstChar(String string) {
		// null and "" are returned as they are. Only a lower-case first letter changes, e.g.
		// "bookParams" becomes "BookParams".
		if (string == null || string.equals(""))
			return string;
		char start = string.charAt(0);
		if (Character.isLowerCase(start)) {
			start = Character.toUpperCase(start);
			return start + string.substring(1);
		}
		return string;
	}

	public String lowerCaseaseFirstChar(String string) {
		// The opposite of upperCaseaseFirstChar, e.g. "GetQuote" becomes "getQuote"; used as
		// findMethod's second try.
		if (string == null || string.equals(""))
			return string;
		char start = string.charAt(0);
		if (Character.isUpperCase(start)) {
			start = Character.toLowerCase(start);
			return start + string.substring(1);
		}
		return string;
	}

}
