/*
 * Wraps a REST context store service so callers can create, read, update and delete contexts,
 * single keys, aliases and group lookups using Java Properties instead of raw JSON. Each operation
 * fills a URL template with the scheme suffix, server, service location and identifiers. It then
 * sends one Commons HttpClient request over the instance's shared client and treats any status
 * other than 200 as a ContextStoreException. Every constructor runs init, which builds that client
 * and reads the service location from platform parameters, before any request can be made. Public
 * overloads fill in defaults and delegate to private methods that take either a context id or an
 * alias list.
 */
package com.jaltatia.sce.contextstoreaccess;

import com.jaltatia.runtimecommon.platforms.vp.PlatformParams;
import com.jaltatia.sce.runtimecommon.IPlatformParams;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is itended to provide an easy way to access the context store from
 * within orchestration applications. It will manage the json conversion as well
 * as some other item.
 * 
 */

public class ContextStore implements IContextStore {

	/**
	 * Platform parameter name looked up in init; when it has a value, that value replaces
	 * serviceLocation as the path segment after /services/.
	 */
	private static final String CONTEXT_STORE_SERVICE = "JaltatiaContextStoreService";

	/**
	 * Content type declared on every request body this class sends, with CHAR_ENCODING as its
	 * charset.
	 */
	public static final String CONTENTJSON = "application/json";

	/**
	 * Charset used both to encode outgoing bodies and, in convertString, to reinterpret response
	 * text.
	 */
	public static final String CHAR_ENCODING = "UTF-8";

	/**
	 * Name of the response member that holds context data; getContext returns its contents, and
	 * createContext reads the generated contextId from inside it.
	 */
	public static final String JSON_DATA = "data";
	/**
	 * Same text as the literal "audit" that getContextAuditData reads.
	 */
	public static final String JSON_AUDITDATA = "audit";

	private static final String CREATE_CONTEXT_URL = "http%s://%s/services/%s/cs/contexts/?lease=%s";
	/**
	 * The data slot takes already serialized JSON, not a quoted string, so id c1, flag false and
	 * data text {"a":"1"} give {"contextId":"c1","persistToEDM":"false","data":{"a":"1"}}.
	 */
	private static final String CREATE_CONTEXT_BODY = "{\"contextId\":\"%s\",\"persistToEDM\":\"%s\",\"data\":%s}";
	/**
	 * Used when the caller passes an empty context id, so the service assigns the id and
	 * createContext reads it back from the response.
	 */
	private static final String CREATE_CONTEXT_BODY_NOID = "{\"persistToEDM\":\"%s\",\"data\":%s}";

	/**
	 * Also used with an empty id when deleting by aliases, which gives a path ending in
	 * /cs/contexts/ followed by the alias query string.
	 */
	private static final String DELETE_CONTEXT_URL = "http%s://%s/services/%s/cs/contexts/%s";
	/**
	 * The lease slot comes before the alias slot, which is the order deleteAliasId passes them.
	 */
	private static final String DELETE_ALIASID_URL = "http%s://%s/services/%s/cs/contexts/aliases?lease=%s&alias=%s";
	private static final String DELETE_SINGLEVALUE_URL = "http%s://%s/services/%s/cs/contexts/%s/keys/%s";
	/**
	 * The key goes into the path and the alias into the query, so deleteSingleValueByAliasId
	 * passes key before aliasId.
	 */
	private static final String DELETE_SINGLEVALUE_BYALIASID = "http%s://%s/services/%s/cs/contexts/keys/%s?alias=%s";

	private static final String GET_CONTEXT_URL = "http%s://%s/services/%s/cs/contexts/%s";
	private static final String GET_SINGLEVALUE_URL = "http%s://%s/services/%s/cs/contexts/%s/keys/%s";
	/**
	 * Filled with only a context id; the response is expected to carry an audit member.
	 */
	private static final String GET_CONTEXT_AUDIT_URL = "http%s://%s/services/%s/cs/contexts/audit/%s";
	/**
	 * getGroupContextIds adds a trailing slash after the filled template.
	 */
	private static final String GET_CONTEXT_GROUP_URL = "http%s://%s/services/%s/cs/contexts/groups/%s";
	/**
	 * Already opens the query with ?lease=, which is why updateContext joins any further
	 * parameters with &.
	 */
	private static final String UPDATE_CONTEXT_URL = "http%s://%s/services/%s/cs/contexts/%s?lease=%s";
	/**
	 * An update sends only the data member; unlike creation, the body carries no id and no
	 * persistToEDM flag.
	 */
	private static final String UPDATE_CONTEXT_BODY = "{\"data\":%s}";

	/**
	 * Lease is already the first query parameter, so an optional touchpoint is joined with &.
	 */
	private static final String ADD_UPDATE_SINGLEVALUE_BYCONTEXTID = "http%s://%s/services/%s/cs/contexts/%s/keys/%s?lease=%s";
	/**
	 * Slots are key, lease, then alias, the order updateSingleValueByAliasId passes them.
	 */
	private static final String ADD_UPDATE_SINGLEVALUE_BYALIASID = "http%s://%s/services/%s/cs/contexts/keys/%s?lease=%s&alias=%s";

	/**
	 * PUT target for adding aliases to a known context; the body is the JSON array built by
	 * createAliasList.
	 */
	public static final String ALIAS_ADD_BYCONTEXTID_URL = "http%s://%s/services/%s/cs/contexts/%s/aliases";
	/**
	 * Variant that names the context through an existing alias in the query string.
	 */
	public static final String ALIAS_ADD_BYALIAS_URL = "http%s://%s/services/%s/cs/contexts/aliases?alias=%s";



	/**
	 * Location of the CS Rest service configured in the platform.
	 */
	private String serviceLocation = "ContextStoreRest";

	/**
	 * One client per instance, created in init and shared by every request method; each method
	 * releases its connection in finally so the client can reuse it.
	 */
	HttpClient client;

	/**
	 * Either "" or "s", appended to "http" in every template; only the keystore constructors set
	 * "s".
	 */
	String useHttps = "";
	/**
	 * Used in init as the socket read and connection timeout in milliseconds and, multiplied by
	 * five, as the linger setting.
	 */
	int timeoutMS = 0;
	/**
	 * Host part of every URL, inserted as given, so it may include a port.
	 */
	String server = "";

	public ContextStore(String server, int timeoutMS) {
		this.server = server;
		this.timeoutMS = timeoutMS;
		useHttps = "";

		// do other inits.
		init();

	}


	/**
	 * Selects HTTPS by setting useHttps to "s"; apart from that it initializes like the plain
	 * constructor.
	 */
	public ContextStore(String server, URL keystore, String password, int timeoutMS,
			boolean doExtendedCheck) {
		this.server = server;
		this.timeoutMS = timeoutMS;
		useHttps = "s";
		// do other inits.
		init();
	}


	/**
	 * Same setup as the constructor that takes doExtendedCheck: HTTPS scheme, then init.
	 */
	public ContextStore(String server, URL keystore, String password, int timeoutMS) {
		this.server = server;
		this.timeoutMS = timeoutMS;
		useHttps = "s";

		// do other inits.
		init();

	}

	/**
	 * Must run after server and timeoutMS are set, because it copies timeoutMS into the connection
	 * manager and creates the client that all request methods use.
	 */
	private void init() {
		client = new HttpClient();
		// A zero timeout, as the socket API treats it, means reads and connects wait without
		// limit.
		client.getHttpConnectionManager().getParams().setSoTimeout(timeoutMS);
		client.getHttpConnectionManager().getParams().setConnectionTimeout(timeoutMS);
		// Linger comes from the same timeout, so a timeoutMS of 2000 gives 10000.
		client.getHttpConnectionManager().getParams().setLinger(5 * timeoutMS);

		// read the configured service location from the platform parameters
		IPlatformParams params = PlatformParams.getPlatformParams();
		String temp = params.getValue(CONTEXT_STORE_SERVICE);

		// The default "ContextStoreRest" is kept only when the platform has no value for the
		// JaltatiaContextStoreService parameter.
		if (temp != null) {
			serviceLocation = temp;
		}
	}
	

	/**
	 * Joins aliases into repeated query parameters: [a, b] gives alias=a&alias=b and an empty list
	 * gives an empty string; aliases are inserted without URL encoding, so callers pass values
	 * that are already URL-safe.
	 */
	private String createAliasListforQueryString(ArrayList<String> aliases) {
		StringBuffer sb = new StringBuffer();
		
		for(String alias : aliases) {
			// The separator goes before every alias except the first, which is found by checking
			// whether the buffer is still empty.
			if(sb.length() != 0){
				sb.append("&");
			}
			
			sb.append("alias=" + alias);
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds the JSON array body for alias PUTs by quoting each alias as given: [a, b] gives
	 * ["a","b"] and an empty list gives [].
	 */
	private String createAliasList(ArrayList<String> aliases) {
		StringBuffer sb = new StringBuffer();
		
		for(String alias : aliases) {
			if(sb.length() != 0){
				sb.append(",");
			}
			sb.append("\"" + alias + "\"");
		}
		
		return "[" + sb.toString() + "]";
	}
	
	

	/**
	 * @param contextId
	 * @param aliases
	 */
	@Override
	public void addAliasesByContextId(String contextId,	ArrayList<String> aliases) throws ContextStoreException {
		// Declared outside the try so the finally block can release whatever connection
		// executeMethod opened.
		PutMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// The context id fills the path, as in contexts/c1/aliases, and the alias array goes
			// in the PUT body.
			String urlStr = String.format(ALIAS_ADD_BYCONTEXTID_URL, useHttps,
					server, serviceLocation, contextId);
			String body = createAliasList(aliases);
			method = new PutMethod(urlStr);
			StringRequestEntity entity = new StringRequestEntity(body, CONTENTJSON,	CHAR_ENCODING);
			method.setRequestEntity(entity);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			// Any status other than 200, including other 2xx codes, counts as failure; the
			// response body is kept in the message.
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Adding Alias " + status + " " + result);
			}
		} catch (Exception e) {
			// This catch also receives the ContextStoreException thrown just above, so a status
			// failure is wrapped again with a second prefix and keeps the original as its cause.
			throw new ContextStoreException("Error Adding Alias " + e.toString(), e);
		} finally {
			// If the URL format or PutMethod constructor throws, method is still null here and
			// there is no connection to release.
			if (method != null) {
				method.releaseConnection();
			}
		}
	}



	/**
	 * @param alias
	 * @param aliases
	 */
	@Override
	public void addAliasesByAlias(String alias,	ArrayList<String> aliases) throws ContextStoreException {
		PutMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// The existing alias goes in the query string and the new aliases go in the body.
			String urlStr = String.format(ALIAS_ADD_BYALIAS_URL, useHttps,
					server, serviceLocation, alias);
			String body = createAliasList(aliases);
			method = new PutMethod(urlStr);
			StringRequestEntity entity = new StringRequestEntity(body, CONTENTJSON,	CHAR_ENCODING);
			method.setRequestEntity(entity);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Adding Alias " + status + " " + result);
			}
		} catch (Exception e) {
			throw new ContextStoreException("Error Adding Alias " + e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}


	
	
	/**
	 * Delete all contexts with the alias.
	 * 
	 * @param alias
	 * @param leaseTime
	 * @throws ContextStoreException
	 */
	@Override
	public void deleteAliasId(String alias, long leaseTime) throws ContextStoreException {
		DeleteMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// Sends a DELETE whose query carries both the lease and the alias, for example
			// ?lease=60&alias=a1.
			String urlStr = String.format(DELETE_ALIASID_URL, useHttps, server,
					serviceLocation,leaseTime,alias);
			method = new DeleteMethod(urlStr);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Deleting Contest"+ status + " " + result);
			}
		} catch (Exception e) {
			throw new ContextStoreException("Error Deleting AliasId" + e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}



	/**
	 * @param contextId
	 * @param props
	 * @param leaseTime
	 * @return
	 * @throws ContextStoreException
	 */
	@Override
	public String createContext(String contextId, Properties props,	long leaseTime) throws ContextStoreException {
		// Defaults: persistToEDM "false", no touchpoint and no group.
		return createContext(contextId, "false", props, leaseTime, "");
	}

	@Override
	public String createContext(String contextId, String pesistToEDM, Properties props,	long leaseTime, String touchpoint) throws ContextStoreException {
		// Adds an empty groupId, which the full form treats as absent.
		return createContext(contextId, pesistToEDM, props, leaseTime, touchpoint,"");
	}


	/**
	 * @return
	 * @throws ContextStoreException 
	 */
	@Override
	public String createContext(String contextId, String pesistToEDM, Properties props,	long leaseTime, String touchpoint, String groupId) throws ContextStoreException {
		PostMethod method = null;
		int status = HttpStatus.SC_OK;
		try {

			// leaseTime is written as a decimal number into the lease query parameter.
			String urlStr = String.format(CREATE_CONTEXT_URL, useHttps,server, serviceLocation, leaseTime);
			// Only a touchpoint longer than one character is appended, so empty and one-character
			// values are ignored; & is correct here because the template already holds ?lease=.
			if (touchpoint.length() > 1) {
				urlStr += "&touchpoint=" + touchpoint;
			}
			method = new PostMethod(urlStr);

			String body = "";
			// An empty contextId selects the body without an id so the service can assign one; a
			// null contextId throws here and is wrapped by the catch below.
			if (contextId.length() > 0) {
				body = String.format(CREATE_CONTEXT_BODY, contextId, pesistToEDM, ContextStoreUtils.propertiesToJSONString(props));
			} else {
				body = String.format(CREATE_CONTEXT_BODY_NOID, pesistToEDM, ContextStoreUtils.propertiesToJSONString(props));
			}
			
			// manually add any groupId
			if (groupId.length() > 0) {
				
				// The groupId is added by parsing the formatted body and serializing it again, so
				// the JSON library escapes it; member order in the new body may differ from the
				// template.
				JSONObject jo = new JSONObject(body);
				jo.put("groupId", groupId);
				
				body = jo.toString();
			}

			StringRequestEntity entity = new StringRequestEntity(body,CONTENTJSON, CHAR_ENCODING);
			method.setRequestEntity(entity);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Creating Context "+ status + " " + result);
			}
			// if a context id was generated by the CS, return it
			if (result.length() > 0) {
				JSONObject json = new JSONObject(result);
				// Only a missing or malformed data.contextId is tolerated here; for the response
				// {"data":{"contextId":"x9"}} the method returns x9 even if the caller passed
				// another id.
				try {
					JSONObject d = json.getJSONObject(JSON_DATA);
					contextId = d.getString("contextId");
				} catch (Exception je) {
					// failed to decode answer, may not contain the contextId
				}
			}
			return contextId; // return what was passed, if it was not
								// generated by CS
		} catch (Exception e) {
			throw new ContextStoreException("Error Creating Context "+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	
	// ===================================================================================
	// 	DELETE THE CONTEXT
	// *************************************************************	

	@Override
	public void deleteContext(String contextId, String touchpoint) throws ContextStoreException {
		// A null alias list makes the private form delete by id alone.
		deleteContext(contextId, null, touchpoint);
	}

	@Override
	public void deleteContext(String contextId) throws ContextStoreException {
			deleteContext(contextId, null, "");
	}

	@Override
	public void deleteContext(ArrayList<String> aliases) throws ContextStoreException {
			// A null id becomes an empty path segment in the private form, so the request targets
			// contexts/ with the aliases in the query.
			deleteContext(null, aliases, "");
	}


	/**
	 * @param pass either a contextId or an array of aliases, not both.
	 * 
	 * @throws ContextStoreException
	 */
	private void deleteContext(String contextId, ArrayList<String> aliases, String touchpoint) throws ContextStoreException {
		DeleteMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// Null is mapped to empty so that the %s slot does not print the text null.
			if (contextId == null) {
				contextId = "";
			}
			String urlStr = String.format(DELETE_CONTEXT_URL, useHttps, server,	serviceLocation, contextId);
			// Touchpoints of length zero or one are skipped.
			if (touchpoint.length() > 1) {
				urlStr += "?touchpoint=" + touchpoint;
			}
			
			// if aliases exist
			if(aliases != null) {
				// Aliases become repeated alias= parameters, as in contexts/?alias=a&alias=b.
				urlStr += "?" + createAliasListforQueryString(aliases);
			}

			method = new DeleteMethod(urlStr);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Deleting Context "
						+ status + " " + result);
			}
		} catch (Exception e) {
			throw new ContextStoreException("Error Deleting Context "
					+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}
	
	
	// ===================================================================================
	// GET THE CONTEXT
	// *************************************************************	

	@Override
	public Properties getContext(String contextId, String touchpoint) throws ContextStoreException {
		// Delegates with no aliases and passes the touchpoint through unchanged.
		return getContext(contextId, null ,touchpoint);
	}

	@Override
	public Properties getContext(String contextId) throws ContextStoreException {
		return getContext(contextId, null, "");
	}
	
	@Override
	public Properties getContext(ArrayList<String> aliases) throws ContextStoreException {
		return getContext(null, aliases, "");
	}

	
	/**
	 * Treats each char of the text as one byte, keeping only its low eight bits, and decodes those
	 * bytes as UTF-8, which repairs text that was read one byte per character; for example the two
	 * chars 0xC3 0xA9 become é. Null gives an empty string, and if the charset is unavailable the
	 * text is returned unchanged.
	 */
	private String convertString(String value) {
		if (value == null) {
			return "";
		}
		try {
			byte[] bytes = new byte[value.length()];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) value.charAt(i);
			}
			return new String(bytes, CHAR_ENCODING);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 *  @param pass eith a contextId or an array of aliases, not both
	 * 
	 * @return 
	 * @throws ContextStoreException
	 */
	private Properties getContext(String contextId, ArrayList<String> aliases, String touchpoint) throws ContextStoreException {
		GetMethod method = null;
		int status = HttpStatus.SC_OK;
		// Starts as ? because the GET template has no query, then becomes & once a touchpoint is
		// added, so that aliases join the same query; touchpoint tp1 with aliases [a] gives
		// contexts/?touchpoint=tp1&alias=a.
		String conjunction = "?";
		try {
			if (contextId == null) {
				contextId = "";
			}

			String urlStr = String.format(GET_CONTEXT_URL, useHttps, server, serviceLocation,contextId);

			if (touchpoint.length() > 1) {
				urlStr += conjunction + "touchpoint=" + touchpoint;
				conjunction = "&";
			}
			
			// if aliases exist
			if(aliases != null) {
				urlStr += conjunction + createAliasListforQueryString(aliases);
			}

			method = new GetMethod(urlStr);
			status = client.executeMethod(method);
			
			// The response goes through convertString before it is used in the error message or
			// parsed as JSON.
			String result = convertString(method.getResponseBodyAsString());
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Getting Context "+ status + " " + result);
			}
			// Only the data member of the response is returned, and ContextStoreUtils converts it
			// to Properties; a response without data makes get throw a JSONException, which the
			// catch wraps.
			JSONObject j = new JSONObject(result);
			return ContextStoreUtils.JSONStringToProperties(j.get(JSON_DATA).toString());
		} catch (Exception e) {
			throw new ContextStoreException("Error Getting Context "+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}
	
	// ===================================================================================
	// GET THE CONTEXT AUDIT
	// *************************************************************	

	@Override
	public Properties[] getContextAuditData(String contextId)
			throws ContextStoreException {
		GetMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			if (contextId == null) {
				contextId = "";
			}
			// A null id becomes empty, which gives a URL ending in contexts/audit/.
			String urlStr = String.format(GET_CONTEXT_AUDIT_URL, useHttps,
					server, serviceLocation, contextId);

			method = new GetMethod(urlStr);
			status = client.executeMethod(method);
			String result = convertString(method.getResponseBodyAsString());
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Getting Metadata "
						+ status + " " + result);
			}
			// Passes the text of the audit member to ContextStoreUtils, which returns the
			// Properties array; a missing member throws and is wrapped below.
			JSONObject j = new JSONObject(result);
			return ContextStoreUtils.JSONArrayStringToProperties(j.get("audit")
					.toString());
		} catch (Exception e) {
			throw new ContextStoreException("Error Getting Metadata "
					+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	// ===================================================================================
	// UPDATE THE CONTEXT
	// *************************************************************	
	
	
	@Override
	public void updateContext(String contextId, Properties props, long leaseTime, String touchpoint) throws ContextStoreException {
		updateContext(contextId, null, props, leaseTime, touchpoint);
	}

	@Override
	public void updateContext(String contextId, Properties props, long leaseTime) throws ContextStoreException {
		updateContext(contextId, null, props, leaseTime, "");
	}

	@Override
	public void updateContext(ArrayList<String> aliases, Properties props, long leaseTime) throws ContextStoreException {
		// A null id becomes an empty path segment, which gives contexts/?lease=... followed by the
		// aliases.
		updateContext(null, aliases, props, leaseTime, "");
	}


	/**
	 * @param pass
	 *            either a contextId or an array of aliases, not both.
	 * @param props
	 * 
	 * @throws ContextStoreException
	 */
	private void updateContext(String contextId, ArrayList<String> aliases, Properties props, long leaseTime, String touchpoint) throws ContextStoreException {
		PutMethod method = null;
		int status = HttpStatus.SC_OK;
		// Fixed to & because UPDATE_CONTEXT_URL already opens the query with ?lease=; lease 30,
		// touchpoint tp1 and aliases [a] give ?lease=30&touchpoint=tp1&alias=a.
		String conjunction = "&";
		
		try {
			if (contextId == null) {
				contextId = "";
			}
			String urlStr = String.format(UPDATE_CONTEXT_URL, useHttps, server,	serviceLocation, contextId, leaseTime);
			
			if (touchpoint.length() > 1) {
				urlStr += conjunction + "touchpoint=" + touchpoint;
			}

			// if aliases exist
			if(aliases != null) {
				urlStr += conjunction + createAliasListforQueryString(aliases);
			}

			method = new PutMethod(urlStr);
			// Only the properties go in the body, wrapped as {"data":...}; lease and touchpoint
			// travel in the URL.
			String body = String.format(UPDATE_CONTEXT_BODY, ContextStoreUtils.propertiesToJSONString(props));
			StringRequestEntity entity = new StringRequestEntity(body,CONTENTJSON, CHAR_ENCODING);
			method.setRequestEntity(entity);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Updating Context "	+ status + " " + result);
			}
		} catch (Exception e) {
			throw new ContextStoreException("Error Updating Context "+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}
	
	// ===================================================================================
	// 	DELETE SINGLE VALUE
	// *************************************************************	
	
	@Override
	public void deleteSingleValue(String contextId, String key) throws ContextStoreException {
		// Delegates with an empty touchpoint, which is then not appended.
		deleteSingleValue(contextId, key, "");
	}

	@Override
	public void deleteSingleValue(String contextId, String key, String touchpoint) throws ContextStoreException {
		DeleteMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// contextId and key form the path, as in contexts/c1/keys/k1; this template has no
			// query, so a touchpoint is added with ?.
			String urlStr = String.format(DELETE_SINGLEVALUE_URL, useHttps, server, serviceLocation, contextId, key);
			if (touchpoint.length() > 1) {
				urlStr += "?touchpoint=" + touchpoint;
			}

			method = new DeleteMethod(urlStr);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Deleting Context "	+ status + " " + result);
			}
		} catch (Exception e) {
			throw new ContextStoreException("Error Deleting Context "+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}


	/** Delete by alias Id
	 * @param aliasId
	 * @param key
	 * @throws ContextStoreException
	 */
	@Override
	public void deleteSingleValueByAliasId(String aliasId, String key) throws ContextStoreException {
		DeleteMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// The key comes before aliasId because the template puts the key in the path and the
			// alias in the query: keys/k1?alias=a1.
			String urlStr = String.format(DELETE_SINGLEVALUE_BYALIASID, useHttps, server, serviceLocation, key, aliasId);

			method = new DeleteMethod(urlStr);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Deleting Context by aliasId "	+ status + " " + result);
			}
		} catch (Exception e) {
			throw new ContextStoreException("Error Deleting Context by aliasId "+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}



	// ===================================================================================
	// GET SINGLE VALUE
	// *************************************************************	
	
	@Override
	public String getSingleValue(String contextId, String key, String touchpoint) throws ContextStoreException {
		return getSingleValue(contextId, null, key, touchpoint);
	}

	@Override
	public String getSingleValue(String contextId, String key) throws ContextStoreException {
		return getSingleValue(contextId, null, key, "");
	}

	@Override
	public String getSingleValue(ArrayList<String> aliases, String key) throws ContextStoreException {
		// With a null id the path becomes contexts//keys/k1, and the aliases pick the context
		// through the query.
		return getSingleValue(null, aliases, key, "");
	}

	/**
	 * @param pass contextId and/or array of aliases
	 * @param key
	 * @return
	 * @throws ContextStoreException
	 */
	private String getSingleValue(String contextId, ArrayList<String> aliases, String key, String touchpoint) throws ContextStoreException {
		GetMethod method = null;
		int status = HttpStatus.SC_OK;
		// Uses the same ? then & switch as getContext; aliases [a] with no touchpoint give
		// contexts//keys/k1?alias=a.
		String conjunction = "?";
		try {
			if (contextId == null) {
				contextId = "";
			}
			String urlStr = String.format(GET_SINGLEVALUE_URL, useHttps, server,
					serviceLocation, contextId, key);

			if (touchpoint.length() > 1) {
				urlStr += conjunction + "touchpoint=" + touchpoint;
				conjunction = "&";
			}
			
			// if aliases exist
			if(aliases != null) {
				urlStr += conjunction + createAliasListforQueryString(aliases);
			}

			method = new GetMethod(urlStr);

			status = client.executeMethod(method);
			String result = convertString(method.getResponseBodyAsString());
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Getting Context "
						+ status + " " + result);
			}

			// The converted body is returned without JSON parsing, so the caller gets whatever
			// representation the service sends for the value.
			return result;
		} catch (Exception e) {
			throw new ContextStoreException("Error Getting Context "
					+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	// ===================================================================================
	// UPDATE SINGLE VALUE
	// *************************************************************	
	
	
	@Override
	public void updateSingleValueByContextId(
			String contextId, String key, String value, long leaseTime) throws ContextStoreException {
		updateSingleValueByContextId(contextId, key, value, leaseTime, "");
	}

	@Override
	public void updateSingleValueByContextId(String contextId, String key, String value, long leaseTime, String touchpoint)
			throws ContextStoreException {
		PutMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// The slots after the service are context id, key and lease, as in
			// contexts/c1/keys/k1?lease=60.
			String urlStr = String.format(ADD_UPDATE_SINGLEVALUE_BYCONTEXTID, useHttps, server, serviceLocation, contextId, key, leaseTime);
			if (touchpoint.length() > 1) {
				urlStr += "&touchpoint=" + touchpoint;
			}

			method = new PutMethod(urlStr);
			// value is sent verbatim as the body under the JSON content type, so the caller must
			// supply text the service accepts as JSON.
			StringRequestEntity entity = new StringRequestEntity(value,CONTENTJSON, CHAR_ENCODING);
			method.setRequestEntity(entity);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Updating Singlevalue by contextId " + status + " " + result);
			}
		} catch (Exception e) {
			throw new ContextStoreException("Error Updating Singlevalue " + e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}
	

	@Override
	public void updateSingleValueByAliasId(String aliasId, String key, String value, long leaseTime) throws ContextStoreException {
		PutMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// The key goes into the path, then lease and alias into the query:
			// keys/k1?lease=60&alias=a1.
			String urlStr = String.format(ADD_UPDATE_SINGLEVALUE_BYALIASID, useHttps, server,serviceLocation, key, leaseTime, aliasId);

			method = new PutMethod(urlStr);
			StringRequestEntity entity = new StringRequestEntity(value,CONTENTJSON, CHAR_ENCODING);
			method.setRequestEntity(entity);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Updating Singlevalue by contextId "	+ status + " " + result);
			}
		} catch (Exception e) {
			throw new ContextStoreException("Error Updating Singlevalue "	+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	
	// ===================================================================================
	// 	UTILITY FUNCTIONS
	// *************************************************************	

	/**
	 * Convert the properties file to a JSON String.
	 * 
	 * @param props
	 * @return
	 */
	public static String propertiesToJSONString(Properties props) {
		// Works because Properties is a Map, so each property becomes one member of the JSON
		// object.
		JSONObject json = new JSONObject(props);
		return json.toString();
	}

	/**
	 * Produce a Properties object from a JSONObject.
	 * 
	 * @param data
	 * @return
	 * @throws JSONException 
	 */
	public static Properties JSONStringToProperties(String data) throws JSONException {
		// Each top-level member becomes one property read with getString, so {"a":"1","b":"2"}
		// gives a=1 and b=2.
		Properties p = new Properties();
		JSONObject json = new JSONObject(data);
		String[] names = JSONObject.getNames(json);
		for (String name : names) {		
			p.setProperty(name, json.getString(name));
		}
		return p;
	}

	
	/**
	 * @param groupId
	 * @throws ContextStoreException
	 */
	
	@Override
	public String[] getGroupContextIds(String groupId)
			throws ContextStoreException {
		GetMethod method = null;
		int status = HttpStatus.SC_OK;
		try {
			// A null group becomes empty, which gives contexts/groups/ before the trailing slash
			// is added.
			if (groupId == null) {
				groupId = "";
			}

			// build the url.
			String urlStr = String.format(GET_CONTEXT_GROUP_URL, useHttps,server,serviceLocation,groupId);

			// The group URL is always sent with a trailing slash, as in contexts/groups/g1/.
			urlStr += "/";
			method = new GetMethod(urlStr);
			status = client.executeMethod(method);

			String result = convertString(method.getResponseBodyAsString());
			if (status != HttpStatus.SC_OK) {
				throw new ContextStoreException("Error Getting Contexts by group id " + status + " " + result);
			}
			JSONObject j = new JSONObject(result);
			
			// Expects a contexts array of objects:
			// {"contexts":[{"contextId":"a"},{"contextId":"b"}]} yields {a, b}, and an empty array
			// yields an empty result.
			JSONArray ctxs = j.getJSONArray("contexts");
			String[] results = new String[ctxs.length()];
			for (int i = 0; i < ctxs.length(); i++) {
				// The cast requires each contextId to be a JSON string; any other type throws
				// ClassCastException, which the catch wraps.
				results[i] = (String) ctxs.getJSONObject(i).get("contextId");
			}
				
			return results;
		} catch (Exception e) {
			throw new ContextStoreException("Error Getting Contexts by group id "	+ e.toString(), e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

}
