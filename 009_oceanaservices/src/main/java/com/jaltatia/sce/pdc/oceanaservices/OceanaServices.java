/*
 * Wraps REST calls to context-store and customer-management services behind IOceanaServices, with
 * each service call building an IExecuteRequest that supplies the HTTP method for a given host and
 * decides which non-200 replies still count as results. executeWithRetries takes that request,
 * checks the host, sends it through the shared HttpClient with a JSON Content-Type header, and
 * either returns the body re-decoded by convertString or throws OceanaServicesException. The
 * constructor chosen sets useHttps, which fills the first %s of every URL template, so the scheme
 * is fixed before any request is built. A few JSON helpers and static key getters serve callers
 * that handle context schema data.
 */
package com.jaltatia.sce.pdc.oceanaservices;

import com.jaltatia.ade.common.utils.security.SSLSocketFactoryHTTPClient;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.http.client.utils.URIBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Client for the OCEANA REST services.
 * 
 */
public class OceanaServices implements IOceanaServices {
    /**
     * Set once in the static block and shared by every instance, including the inner request
     * classes, for warnings and URL-building failures.
     */
    private static final Logger LOGGER;
    
    static {
        LOGGER = Logger.getLogger(OceanaServices.class.getName());
    }

    public static final String CONTENTJSON = "application/json";
    
    public final static String CHAR_ENCODING = "UTF-8";

    public final static String JSON_DATA = "data";

    /**
     * One immutable header object, attached to every request in executeWithRetries regardless of
     * HTTP verb, including GETs that carry no body.
     */
    private final static Header CONTENT_TYPE = new Header("Content-Type", CONTENTJSON);
    
    /**
     * Orchestration REST service operations.
     */    
    public static final String CREATE_CONTEXTSCHEMA_URL = "http%s://%s/services/OceanaCoreDataService/oceana/data/context/schema";
    public static final String GET_SERVICEMAP_URL = "http%s://%s/services/OceanaCoreDataService/oceana/data/context/serviceMap/%s";
    public static final String GET_CONTEXTANDSCHEMA_URL = "http%s://%s/services/OceanaCoreDataService/oceana/data/context/%s";
    public static final String UPDATE_CONTEXTSCHEMA_URL = "http%s://%s/services/OceanaCoreDataService/oceana/data/update/context/%s";
    /**
     * The second %s receives the URL-encoded request body, so the same JSON travels both in the
     * query string and in the PUT body.
     */
    public static final String UPDATE_JOURNEY_URL = "http%s://%s/services/OceanaCoreDataService/oceana/data/update/journeyElement/%s?journeyElement=%s";
    private static final String GET_CURRENT_WORK_REQUEST_CUSTOMER_JOURNEY = "http%s://%s/services/ContextStoreRest/cs/contexts/audit/%s";

    private static final String GET_CUSTOMER_JOURNEY_BY_CUSTOMER_ID_URL = "http%s://%s/services/CustomerJourneyService/rest/customer/journeys/%s";
    /**
     * Ends with "?" and has no placeholder for parameters; any query parameters are appended later
     * by URIBuilder.
     */
    private static final String FIND_CUSTOMER_URL = "http%s://%s/services/CustomerManagement/rest/customers/customerId?";
    private static final String GET_CUSTOMER_HISTORY_URL = "http%s://%s/services/CustomerManagement/rest/customers/history?";

    /**
     * The constants from here on are query-parameter names used by addURLParameters, or JSON key
     * names exposed through the static getters at the end of the class.
     */
    private static final String LEASE = "lease";
    private static final String PHONE = "phone";
    private static final String CUSTOMER_ID = "customerId";
    private static final String WORKREQUEST_ID = "workRequestId";  

    private static final String JOURNEY_ELEMENT = "journeyElement";
    private static final String EMAIL = "email";
    private static final String CRMID_CAMELCASE = "crmId";
    private static final String ACCOUNT_TYPE="accountType";
    private static final String ACCOUNT_ID="accountId";    
    private static final String SOCIAL = "social";
    private static final String PLATFORM = "platform";
    private static final String GROUP = "group";
    private static final String TOPIC = "topic";

    /**
     * Context Schema keys
     */
    private static final String SCHEMA = "schema";    
    
    private static final String UNABLE_TO_BUILD_URL_CORRECTLY = "Unable to build URL correctly ";
    /**
     * These index and limit values are only used by doProtocolRegistration to slice and compare
     * the runtime version string.
     */
    public static final int MAJOR_VERSION_END_INDEX = 2;
    public static final int MINOR_VERSION_BEGIN_INDEX = 3;
    public static final int MINOR_VERSION_END_INDEX = 5;
    public static final int MAJOR_VERSION_MAX_LENGTH = 7;
    public static final int MINOR_VERSION_MAX_LENGTH = 20;
    /**
     * Port given to the registered "https" Protocol, and so used for https URLs that name no port.
     */
    public static final int DEFAULT_PORT = 443;
    public static final int LINGER = 5;
    public static final int TIMEOUT_MC = 15000;
    /**
     * executeWithRetries loops while its counter is at most this value, so with 1 a request is
     * sent exactly once.
     */
    private static final int NUMBER_OF_RETRIES = 1;
    /**
     * Either "" or "s", formatted into the leading "http%s" of every URL template to choose the
     * scheme.
     */
    String useHttps = "";

    /**
     * Created in init and reused for every call made through this instance; each request's
     * connection is released in executeWithRetries' finally block.
     */
    HttpClient client;

    /**
     * Constructor, creating the HTTP client.
     * This one is using HTTP
     */
    public OceanaServices() {
    	// An empty suffix turns "http%s" into plain "http" for every request from this instance.
    	useHttps = "";
        init();
    }

    /**
     * Overloaded constructor, creating the HTTP client.
     * This one is using HTTPS
     * @param keystore
     * @param password
     */
    public OceanaServices(final URL keystore, final String password) {
        // Protocol.registerProtocol replaces the JVM-wide "https" handler used by all
        // commons-httpclient clients, not just this instance, and is skipped when the runtime
        // version check says not to register.
        if (doProtocolRegistration()) {
            Protocol.registerProtocol("https", new Protocol("https", new SSLSocketFactoryHTTPClient(keystore, password), DEFAULT_PORT ));
        }
        // Set after registration so that every URL built by this instance starts with "https".
        useHttps = "s";
        init();
    }
    
    /**
     * Decides from RuntimeCommonVersion whether to register the custom https socket factory. The
     * version string must have digits at positions 0-1 and 3-4, or substring or parseInt throws.
     * For "06.02..." major is 6 and minor is 2, giving true; any major above 7, or a minor of 20
     * or more, gives false.
     */
    private boolean doProtocolRegistration(){
    	String ver = RuntimeCommonVersion.getVersion();
    	
    	int verMajor = Integer.parseInt(ver.substring(0, MAJOR_VERSION_END_INDEX));
    	int verMinor = Integer.parseInt(ver.substring(MINOR_VERSION_BEGIN_INDEX, MINOR_VERSION_END_INDEX));
    	if (verMajor > MAJOR_VERSION_MAX_LENGTH){
    		return false;
    	}
    	else if (verMinor < MINOR_VERSION_MAX_LENGTH){
    		return true;
    	}
    	else{
    		return false;
    	}
    }

    /**
     * Both timeouts are 15000 ms, so a connect or a read that stalls for longer than that fails
     * inside executeWithRetries.
     */
    private void init() {
        client = new HttpClient();
        client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_MC);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_MC);
        client.getHttpConnectionManager().getParams().setLinger(LINGER * 15000 ); // 75000
    }

     /**
     * Helper Method to convert string to UTF-8 string.
     * @param value is the string to convert
     * @return UTF-8 string
     */
    private String convertString(final String value){
        // A null body becomes an empty string, which createContextWithSchema relies on when it
        // tests the result length.
        if( value == null ) {
            return "";
        }

        // Treats each char as one byte, keeping only its low 8 bits, and decodes those bytes as
        // UTF-8. A body that was read byte-per-char, such as the two chars 0xC3 0xA9, becomes the
        // single character é.
        try {
            byte bytes[] = new byte[value.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) value.charAt(i);
            }
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Only reached if the UTF-8 charset name is not recognised, in which case the text is
            // returned as received.
            LOGGER.log(Level.WARNING, "", e);
            return value;
        }
    }

    /**
     * Routine that will execute a command with retries
     * @param          execute       - object containing the the routine to execute request
     * @param          clusterIP     - IP address of the target cluster
     * @param          sceSession    - session used for logging
     * @return                       - String containing the response returned by target cluster
     * @throws         OceanaServicesException - if the request fails or the target cluster cannot be reached
     */
    private String executeWithRetries(final IExecuteRequest execute, final String clusterIP, final SCESession sceSession)throws OceanaServicesException {
        // status and reason live outside the loop so the catch block can report what the server
        // sent before an exception was raised.
        int status = 0;
        int index = 1;
        String reason = null;
        HttpMethodBase method = null;

        // With NUMBER_OF_RETRIES at 1 the body runs once; a transport exception is logged, the
        // counter moves to 2 and control falls through to the final "unable to reach" exception.
        while(index <= NUMBER_OF_RETRIES) {
            try {
            	final String server = clusterIP;
                // A null or empty host is treated as a caller error: it is thrown at once and not
                // retried.
                if (Utils.isStringNullOrEmpty(server)) {
                    final String invalidClusterIPProvided = "Unable to create request URL as no cluster IP has been received. Please ensure that a valid cluster IP has been provided.";
                    Utils.logErrorMessage(sceSession, invalidClusterIPProvided);
                    throw new OceanaServicesException(invalidClusterIPProvided);
                }

                // Reset for each attempt so that a log entry from a failed attempt never shows a
                // status left over from an earlier one.
                status = 0;
                method = execute.getMethod(server);
                Utils.logInfoMessage(sceSession, "URI used for request = " + method.getURI());
                method.setRequestHeader(CONTENT_TYPE);
                status = client.executeMethod(method);
                // The body is kept in reason as well, because result may be overwritten by
                // isResultFatal and the error message must still show the server's own text.
                String result = reason = method.getResponseBodyAsString();
                if(status == HttpStatus.SC_OK){
                	Utils.logDebugMessage(sceSession, "status of request is OK, result: " + result);
                    return convertString( result );
                } else if((result = execute.isResultFatal(status, result)) != null){
                    Utils.logDebugMessage(sceSession, "result is NOT null i.e. a NOT FOUND response for Get Customer Id. result = " + result);
                    return convertString(result);
                }
                //If we do not succeed we need to form an exception to throw.
                final String errorMessage = "Error executing request ["+status+":"+reason+"]";
                Utils.logErrorMessage(sceSession, errorMessage);
                throw new OceanaServicesException(errorMessage);
            } catch (OceanaServicesException ex) {
            	// Rethrown before the generic catch so that its own errors are not logged again
            	// and counted as connection failures.
            	throw ex;
            } catch (Exception ex) {
               Utils.logErrorMessage(sceSession, "Error executing request. " + 
                      	                "Response from target cluster [status: " + status  + " reason: " + reason + "]" + ". " + 
                        				"Number of attempts remaining = " + (NUMBER_OF_RETRIES - index) + ". " + 
                      	                "Exception details: " + ex);

            } finally {
                 // Runs after every attempt, including successful returns, so the connection goes
                 // back to the shared manager even when the body was read.
                 if (method != null) {
                    method.releaseConnection();
                }
            }
            index++;
        }
        final String unableToConnectToTargetCluster = "Unsuccessfully attempted to reach target cluster with " + NUMBER_OF_RETRIES + " attempt(s). " +
                                                      "Please verify that the IP address provided is correct.";
        Utils.logErrorMessage(sceSession, unableToConnectToTargetCluster);
        throw new OceanaServicesException(unableToConnectToTargetCluster);
    }

    /**
     * Expected contextData structure: <pre> { 'schema': {}, data: {} } </pre>
     */
    @Override
    public String createContextWithSchema(final String data, final String leaseTime, final String groupId, final String journeyElement,
                                          final String topic, final SCESession sceSession, final String contextStoreIP) throws OceanaServicesException{
        // Invalid JSON in data makes the JSONObject constructor throw before any request is sent.
        try {
            //First extract the ID if the instance already exists
            JSONObject json = new JSONObject(data);
            // Starts with the contextId in the request body, or "" if it has none; this value is
            // returned unchanged when the service sends back an empty body.
            String contextId = getContextId(json);
            //Create and execute the 'create' request of the context schema type
            final String result = executeWithRetries(new IExecuteRequest() {
                @Override
                public HttpMethodBase getMethod(final String server) throws UnsupportedEncodingException{
                    // groupId and topic are not used when building the create URL; only lease and
                    // journeyElement become query parameters.
                    String urlStr = String.format(CREATE_CONTEXTSCHEMA_URL, useHttps, server);
                    urlStr = urlSetUpForCreateContext(urlStr, leaseTime, journeyElement);
                    PostMethod method = new PostMethod(urlStr);
                    StringRequestEntity entity = new StringRequestEntity(data, CONTENTJSON, CHAR_ENCODING);
                    method.setRequestEntity( entity );
                    return method;
                }

                @Override
                public String isResultFatal(int status, String result){
                    return null;
                }
            }, contextStoreIP, sceSession );

            //Now update the context ID if there is a result
            if(result.length() > 0){
                // A non-empty reply replaces the earlier id with data.contextId from the response,
                // or "" if that path is absent.
                json = new JSONObject(result);
                contextId = getContextIdFromData(json);
            }
            return contextId;
        } catch (Exception e) {
        	// Rethrows unchanged; Java's precise rethrow lets this compile with only
        	// OceanaServicesException declared, while runtime exceptions pass through as they are.
        	throw e;
        }
    }

    /**
     * If the formatted URL cannot be parsed, the error is logged and the URL is returned without
     * any query parameters, so the request still goes out.
     */
    private String urlSetUpForCreateContext(String urlStr, String leaseTime, String journeyElement){
        URIBuilder uriBuilder;
        try {
            uriBuilder = new URIBuilder(urlStr);
            addURLParameters(uriBuilder, LEASE, leaseTime);
            addURLParameters(uriBuilder, JOURNEY_ELEMENT, journeyElement);
            URI postUri = uriBuilder.build();
            urlStr = postUri.toString();
        } catch (URISyntaxException ex) {
            LOGGER.log(Level.SEVERE, UNABLE_TO_BUILD_URL_CORRECTLY, ex);
        }
        return urlStr;
    }
    
    /**
     * Skips null or empty values so that they never produce a parameter like "lease="; with lease
     * "30" and no journeyElement, the result is only ...schema?lease=30.
     */
    private URIBuilder addURLParameters (URIBuilder uriBuilder, String paramName, String paramValue){
    	 if (paramValue == null || "".equals(paramValue)){
    		 return uriBuilder;
    	 }
    	 else {
    		uriBuilder.addParameter(paramName, paramValue);
    		return uriBuilder;
    	 }
    }

    /**
     * Retrieve the context ID from the JSON object. If there is any error, an empty string is returned.
     * @param json <pre>{ 'contextId' : ... }</pre>
     * @return 
     */
    private String getContextId(JSONObject json){
        // A missing or non-string contextId gives "", which callers treat as no id.
        try {
            return json.getString("contextId");
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "", e);
            return "";
        }
    }

    /**
     * Retrieve the context ID from the 'data' member of the returned JSON object. If there is any error, an empty string is returned.
     * @param json <pre>{ 'data' : { 'contextId' : ... } }</pre>
     * @return 
     */
    private String getContextIdFromData(JSONObject json){
        try {
        	// Expects the id nested under "data"; a response without that object, or without
        	// contextId inside it, yields "".
        	JSONObject d = json.getJSONObject(JSON_DATA);
            return d.getString("contextId");
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "", e);
            return "";
        }
    }

    @Override
    public String getContextWithSchema(final String contextId, final String contextStoreIP, final SCESession sceSession) throws OceanaServicesException{
        try {
            return executeWithRetries(new IExecuteRequest() {
                @Override
                public HttpMethodBase getMethod(String server) throws UnsupportedEncodingException{
                    // contextId is inserted into the path as given, without URL encoding.
                    String urlStr = String.format(GET_CONTEXTANDSCHEMA_URL, useHttps, server, contextId);
                    return new GetMethod(urlStr);
                }

                @Override
                public String isResultFatal(int status, String result){
                    return null;
                }
            }, contextStoreIP, sceSession);
        } catch (Exception e) {
        	throw e;
        }
    }

    @Override
    public void updateContextWithSchema(final String contextId, final String data, final String groupId, final String topic, final String contextStoreIP, final String journeyElement, final SCESession sceSession) throws OceanaServicesException {
    	final SCESession mySession = sceSession;
        try {
        	executeWithRetries(new IExecuteRequest() {
                @Override
                public HttpMethodBase getMethod(String server) throws UnsupportedEncodingException {
                    String urlStr = String.format(UPDATE_CONTEXTSCHEMA_URL, useHttps, server, contextId);
                    urlStr = urlSetUpForUpdateContext(urlStr, groupId, topic,journeyElement);
                    
                    // The URL is traced only when the session has tracing on, so the trace shows
                    // the query string actually sent after optional parameters were added.
                    if(mySession.isTraceEnabled()){
                        ITraceInfo tr = mySession.getTraceOutput();
                        tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "URL after returning from url setup: " + urlStr);
                    }
                    PutMethod method = new PutMethod(urlStr);
                    StringRequestEntity entity = new StringRequestEntity(data, CONTENTJSON, CHAR_ENCODING);
                    method.setRequestEntity(entity);
                    return method;
                }
                @Override
                public String isResultFatal(int status, String result){
                    return null;
                }
            }, contextStoreIP, sceSession);
        } catch (Exception e) {
        	throw e;
        }
    }
    
    /**
     * Adds group, topic and journeyElement in that order, skipping any that are null or empty; a
     * parse failure returns the URL without them.
     */
    private String urlSetUpForUpdateContext(String urlStr, String groupId, String topic, String journeyElement){
        URIBuilder uriBuilder;
        try {
            uriBuilder = new URIBuilder(urlStr);
            addURLParameters(uriBuilder, GROUP, groupId);
            addURLParameters(uriBuilder, TOPIC, topic);
            addURLParameters(uriBuilder, JOURNEY_ELEMENT, journeyElement);
            URI postUri = uriBuilder.build();
            urlStr = postUri.toString();
        } catch (URISyntaxException ex) {
            LOGGER.log(Level.SEVERE, UNABLE_TO_BUILD_URL_CORRECTLY, ex);
        }
        return urlStr;
    }


    @Override
    public String getServiceMap(final String contextId, final String contextStoreIP, final SCESession sceSession) throws OceanaServicesException{
        try {
            return executeWithRetries( new IExecuteRequest() {
                @Override
                public HttpMethodBase getMethod(String server) throws UnsupportedEncodingException{
                    String urlStr = String.format(GET_SERVICEMAP_URL, useHttps, server, contextId);
                    return new GetMethod(urlStr);
                }

                @Override
                public String isResultFatal(int status, String result) {
                    return null;
                }
            }, contextStoreIP, sceSession);
        } catch (Exception e) {
        	throw e;
        }
    }

    @Override
    public void updateJourney(final String contextId, final String data,  final String contextStoreIP, final SCESession sceSession) throws OceanaServicesException{
        try {
        	executeWithRetries(new IExecuteRequest() {
                @Override
                public HttpMethodBase getMethod(String server) throws UnsupportedEncodingException{
                    // The data body is also put, URL-encoded, into the journeyElement query string.
                    String urlStr = String.format(UPDATE_JOURNEY_URL, useHttps, server, contextId, URLEncoder.encode(data, CHAR_ENCODING));
                    // Both the query string and the entity carry data, so a large body also makes
                    // a long URL.
                    PutMethod method = new PutMethod(urlStr);
                    StringRequestEntity entity = new StringRequestEntity(data, CONTENTJSON, CHAR_ENCODING);
                    method.setRequestEntity(entity);
                    return method;
                }

                @Override
                public String isResultFatal(int status, String result){
                    return null;
                }
            }, contextStoreIP, sceSession);
        } catch (Exception e) {
        	throw e;
        }
    }

    /**
     * Changes maps to null if they are not defined. 
     * @param json <pre> { schema{} } </pre>
     */
    public void setMapToNullIfEmpty(JSONObject json) {
        // All four maps are read before any of them is changed, so if one key is missing the
        // JSONException stops the method and leaves the schema untouched.
        try {
            JSONObject data = json.getJSONObject(SCHEMA);
            String rMap = data.get("ResourceMap").toString();
            String tMap = data.get("TransferServiceMap").toString();
            String sMap = data.get("ServiceMap").toString();
            String aMap = data.get("ApprovalMap").toString();
            setMap(data, rMap, "ResourceMap");
            setMap(data, tMap, "TransferServiceMap");
            setMap(data, sMap, "ServiceMap");
            setMap(data, aMap, "ApprovalMap");

        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "Key not found", e);
        }
    }

    /**
     * Replaces the named entry with JSONObject.NULL when its text is "{}", braces holding only
     * whitespace such as "{ }", or empty; an entry that is already JSON null prints as "null" and
     * is left as is.
     */
    public void setMap(JSONObject data, String map, String mapName) {
        if(("{}").equals(map) || map.matches("\\{\\s+\\}") || ("").equals(map) || map.isEmpty() ) {
            data.put(mapName, JSONObject.NULL);
        }
    }

    /**
     * A null value is skipped, leaving any existing entry in place, instead of being written into
     * the object.
     */
    public static void setField(String fieldName, JSONObject data, String value) {
        try {
            if ( value != null ) data.put(fieldName, value);
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "'" + fieldName + "' is null", e);
        }
    }

    @Override
    public String getCurrentWorkRequestCustomerJourney(final String contextId, final String contextStoreIP, final SCESession sceSession) throws OceanaServicesException{
        try {
            return executeWithRetries(new IExecuteRequest() {
                @Override
                public HttpMethodBase getMethod(String server) throws UnsupportedEncodingException{
                    // The contextId ends up as the last path segment of the context-store audit
                    // URL, without URL encoding.
                    String urlStr = String.format(GET_CURRENT_WORK_REQUEST_CUSTOMER_JOURNEY, useHttps, server, contextId);
                    return new GetMethod(urlStr);
                }
                @Override
                public String isResultFatal(int status, String result){
                    return null;
                }
            }, contextStoreIP, sceSession);
        } catch (Exception e) {
        	throw e;
        }
    }

	@Override
	public String findCustomerId(final String requestBody, final String customerManagementIP, final SCESession sceSession) throws OceanaServicesException{
		try{
				// A named request class is used so that its isResultFatal can treat a 404 with a
				// body as "no customer" and return "" instead of throwing.
				return executeWithRetries(new FindCustomerExecuteRequest(requestBody), customerManagementIP, sceSession);
		}catch (Exception e) {
               throw e;
    	}
    }

    /**
     * Inner class, so it reads useHttps from the enclosing instance each time getMethod runs.
     */
    class FindCustomerExecuteRequest implements IExecuteRequest{

        private String requestBody;

        FindCustomerExecuteRequest(String requestBody){
            this.requestBody = requestBody;
        }

        @Override
        public HttpMethodBase getMethod(String server) throws UnsupportedEncodingException{

            String urlStr = String.format(FIND_CUSTOMER_URL, useHttps, server);
            urlStr = urlSetUp(urlStr);
            PostMethod method = new PostMethod(urlStr);
            StringRequestEntity entity = new StringRequestEntity(requestBody, CONTENTJSON, CHAR_ENCODING);
            method.setRequestEntity(entity);
            return method;
        }
        /**
         * Adds no parameters; it only passes the template through URIBuilder, and on a parse error
         * returns it as formatted.
         */
        private String urlSetUp(String urlStr){
            URIBuilder uriBuilder;
            try {
                uriBuilder = new URIBuilder(urlStr);
                URI postUri = uriBuilder.build();
                urlStr = postUri.toString();
            } catch (URISyntaxException ex) {
                LOGGER.log(Level.SEVERE, UNABLE_TO_BUILD_URL_CORRECTLY, ex);
            }
            return urlStr;
        }

        @Override
        public String isResultFatal(int status, String result){
            //A 404 with a body means no customer was found; treat it as an empty result
        if(status == HttpStatus.SC_NOT_FOUND && result.length() > 0){
            return "";
        }
            return null;
        }
    }

    @Override
    public String getCustomerJourneyByCustomerID(final String customerId, final String customerManagementIP, final SCESession sceSession) throws OceanaServicesException{
        try {
            return executeWithRetries(new IExecuteRequest() {
                @Override
                public HttpMethodBase getMethod(String server) throws UnsupportedEncodingException{
                    // customerId is put into the path as given, without URL encoding.
                    String urlStr = String.format(GET_CUSTOMER_JOURNEY_BY_CUSTOMER_ID_URL, useHttps, server, customerId);
                    return new GetMethod(urlStr);
                }
                @Override
                public String isResultFatal(int status, String result){
                    return null;
                }
            }, customerManagementIP, sceSession);
        } catch (Exception e) {
        	throw e;
        }
    }
    
    @Override
    public String getCustomerHistory(final String customerId, final String workRequestId, final String customerManagementIP, final SCESession sceSession) throws OceanaServicesException{
        try {
        	// The customer id and work request id become query parameters, not path segments, and
        	// either one is left out when null or empty.
        	return executeWithRetries(new GetCustomerHistoryExecuteRequest(customerId, workRequestId), customerManagementIP, sceSession);
        } catch (Exception e) {
           throw e;
        }
    }

    class GetCustomerHistoryExecuteRequest implements IExecuteRequest{

        private String customerId;
        private String workRequestId;
        

        GetCustomerHistoryExecuteRequest(String customerId, String workRequestId){
            this.customerId = customerId;
            this.workRequestId = workRequestId;
        }

        @Override
        public HttpMethodBase getMethod(String server) throws UnsupportedEncodingException{
            String urlStr = String.format(GET_CUSTOMER_HISTORY_URL, useHttps, server);
            urlStr = urlSetUp(urlStr, customerId, workRequestId);
            return new GetMethod(urlStr);
        }
        private String urlSetUp(String urlStr, String customerId, String workRequestId){
            URIBuilder uriBuilder;
            try {
                uriBuilder = new URIBuilder(urlStr);
                // workRequestId is added before customerId, so with both set the query reads
                // ?workRequestId=...&customerId=....
                addURLParameters(uriBuilder, WORKREQUEST_ID, workRequestId);
                addURLParameters(uriBuilder, CUSTOMER_ID, customerId);
                URI getUri = uriBuilder.build();
                urlStr = getUri.toString();
            } catch (URISyntaxException ex) {
                LOGGER.log(Level.SEVERE, UNABLE_TO_BUILD_URL_CORRECTLY, ex);
            }
            return urlStr;
        }

        @Override
        public String isResultFatal(int status, String result){
            //for an empty search result (404 with a body), return an empty result instead
        if(status == HttpStatus.SC_NOT_FOUND && result.length() > 0){
            return "";
        }
            return null;
        }
    }
    
	/**
	 * These static getters let other classes read the JSON key names kept private above, without
	 * exposing the constants themselves.
	 */
	public static String getSCHEMA() {
    return SCHEMA;
}

    public static String getPHONE() {
    return PHONE;
}

    public static String getEMAIL() {
    return EMAIL;
}

    public static String getCRMIDCamelCase() {
    return CRMID_CAMELCASE;
}

    public static String getSOCIAL() {
    return SOCIAL;
}

    public static String getPLATFORM() {
    return PLATFORM;
}

    public static String getAccountType() {
    return ACCOUNT_TYPE;
}

    /**
     * Returns the "accountId" key name, in the same way as the other getters.
     */
    public static String getAccountID() {
    return ACCOUNT_ID;
}

}
