/*
 * Calls a REST conversation service through Apache Commons HttpClient to create, read, update and
 * delete conversations and to add aliases to them. Each operation fills one of the URL templates
 * with the scheme suffix, the server and the ids. Where needed it sends a JSON body built from
 * Properties, treats only HTTP 200 as success, and releases the connection in a finally block. The
 * alias-based variants try each alias in order and stop at the first that succeeds. The
 * constructors fix the scheme, the timeout and optional basic-auth credentials, and every request
 * shares these through the one client; failures surface as the inner ConversationStoreException.
 */
package com.jaltatia.sce.conversationstoreaccess;

import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationStore {

	public final static String CONTENTJSON = "application/json";
	public final static String CHAR_ENCODING = "UTF-8";
	public final static String JSON_DATA = "data";
	public final static String CREATE_CONV_URL = "http%s://%s/EPWebServices/rest/conversation/%s/%s";
	/**
	 * Formats the body unchanged; the JSON string is passed straight through.
	 */
	public final static String CREATE_CONV_BODY = "%s";
	public final static String DELETE_CONV_BYCONVID_URL = "http%s://%s/EPWebServices/rest/conversation/%s";
	public final static String DELETE_CONV_BYALIAS_URL = "http%s://%s/EPWebServices/rest/conversation?alias=%s";
	public final static String GET_CONV_BYCONVID_URL = "http%s://%s/EPWebServices/rest/conversation/%s";
	public final static String GET_CONV_BYALIAS_URL = "http%s://%s/EPWebServices/rest/conversation?alias=%s";
	public final static String UPDATE_CONV_BYCONVID_URL = "http%s://%s/EPWebServices/rest/conversation/%s/%s";
	/**
	 * Alias and lease go in the query string here, while the id-based update puts the lease in the
	 * path.
	 */
	public final static String UPDATE_CONV_BYALIAS_URL = "http%s://%s/EPWebServices/rest/conversation?alias=%s&lease=%s";
	public final static String UPDATE_CONV_BODY = "%s";
	/**
	 * The last %s receives the whole query built by createAliasList, e.g.
	 * "addAlias/c1?alias=a&alias=b".
	 */
	public final static String ALIAS_ADD_BYCONVID_URL = "http%s://%s/EPWebServices/rest/conversation/addAlias/%s?%s";

	
	/**
	 * Holds "" or "s"; it is spliced directly after "http" in every URL template.
	 */
	String useHttps = "";
	/**
	 * Read timeout in milliseconds, handed to the connection manager in init; a value of 0 means
	 * reads never time out.
	 */
	int timeout = 0;
	String server = "";
		
	/**
	 * Shared by all requests and created only in init, so it is null until a constructor has
	 * called init.
	 */
	HttpClient client;
	/**
	 * Set only by the user/password constructor; it decides whether each request asks HttpClient
	 * to send credentials.
	 */
	boolean basicAuthentication = false;

	/*
	 * constructor for http
	 */
	public ConversationStore(String server, int timeout) {
		this.server = server;
		this.timeout = timeout;
		this.useHttps = "";
		init();
	}

	/*
	 * constructor for https with basic authentication
	 */
	public ConversationStore(String server, int timeout, String user,
			String password) {
		this.server = server;
		this.timeout = timeout;
		this.useHttps = "s";
		this.basicAuthentication = true;
		
		// init must run before the credentials are set because it creates the client whose state
		// holds them; the credentials are scoped to this server on port 443 only.
		init();
		
		// add basic auth credentials and scope
		client.getState().setCredentials(new AuthScope(server, 443),
				new UsernamePasswordCredentials(user, password));

	}

	/*
	 * constructor for https; the keystore arguments are not used
	 */
	public ConversationStore(String server, URL keystore,
			String keystorepassword, int timeout, boolean doExtendedCheck) {

		this.server = server;
		this.timeout = timeout;
		this.useHttps = "s";
		
		init();

	}

	/*
	 * constructor for https; the keystore arguments are not used
	 */
	public ConversationStore(String server, URL keystore,
			String keystorepassword, int timeout) {
		this.server = server;
		this.timeout = timeout;
		this.useHttps = "s";

		init();

	}

	private void init(){
		// Each instance builds its own client, so instances do not share connections or
		// credentials.
		client = new HttpClient();
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(timeout);
	}
	
	
	
	
	/*
	 * Properties to JSON String
	 */
	public static String propertiesToJSONString(Properties props) {
		// Properties is a Map, so the JSON object gets one member per entry, e.g. a property a=1
		// becomes {"a":"1"}.
		JSONObject json = new JSONObject(props);
		return json.toString();
	}

	/*
	 * JSON String to Properties
	 */
	public static Properties JSONStringToProperties(String data)
			throws JSONException {
		Properties p = new Properties();
		JSONObject json = new JSONObject(data);
		// getNames returns null for an empty object, hence the null check; each value is read with
		// getString, so the result holds string values only.
		String[] names = JSONObject.getNames(json);

		if (names != null) {
			for (String name : names) {
				p.setProperty(name, json.getString(name));
			}
		}

		return p;
	}

	private String createAliasList(ArrayList<String> aliases){
		// Joins aliases as repeated query parameters: ["a","b"] gives "alias=a&alias=b", and an
		// empty list gives "".
		StringBuffer sb = new StringBuffer();
		for( String alias : aliases ){
			if( sb.length() != 0 ) {
				sb.append("&");
			}
			sb.append("alias="+alias);
		}
		return sb.toString();
	}
	
	/*
	 * Add new aliases to a conversation by conversationId
	 */

	public void addAliasesByConversationId(String conversationId,
			ArrayList<String> aliases) throws ConversationStoreException {
		PutMethod method = null;
		int status = HttpStatus.SC_OK;
		
		try {
			String aliasList = createAliasList(aliases);
			String urlStr = String.format(ALIAS_ADD_BYCONVID_URL, useHttps,
					server, conversationId, aliasList);

			method = new PutMethod(urlStr);
					
			if( basicAuthentication ) {
				method.setDoAuthentication(true);
			}
			// The aliases travel in the URL, so the PUT carries an empty JSON-typed body.
			StringRequestEntity entity = new StringRequestEntity("",
					CONTENTJSON, CHAR_ENCODING);
			method.setRequestEntity(entity);
				
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				// Thrown inside the try, so the catch below wraps it again; callers see "Error
				// Adding Alias " with this exception as the cause.
				throw new ConversationStoreException(
						"Error Adding Alias " + status + " " + result);
			}
		} catch (Exception e) {
			throw new ConversationStoreException(
					"Error Adding Alias ", e);
		} finally {
			if (method != null) {
				// Returns the connection to the connection manager whether the request succeeded
				// or threw.
				method.releaseConnection();
			}
		}

	}

	
	/*
	 * Create Conversation via Post
	 */
	public void createConversation(String conversationId, Properties props,
			long leaseTime) throws ConversationStoreException {
		PostMethod method = null;
		int status = HttpStatus.SC_OK;
		
		try {
			// leaseTime is formatted as a decimal number in the last path segment.
			String urlStr = String.format(CREATE_CONV_URL, useHttps, server,
					conversationId, leaseTime);

			method = new PostMethod(urlStr);
			if( basicAuthentication ) {
				method.setDoAuthentication(true);
			}
			String body = String.format(CREATE_CONV_BODY,
					propertiesToJSONString(props));
			StringRequestEntity entity = new StringRequestEntity(body,
					CONTENTJSON, CHAR_ENCODING);
			method.setRequestEntity(entity);
			status = client.executeMethod(method);

			String result = method.getResponseBodyAsString();
			// Any status other than 200, including other 2xx codes such as 201, counts as failure.
			if (status != HttpStatus.SC_OK) {
				throw new ConversationStoreException(
						"Error Creating Conversation " + status + " " + result);
			}
		} catch (Exception e) {
			throw new ConversationStoreException(
					"Error Creating Conversation ", e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	/*
	 * Delete Conversation via DELETE by conversationId
	 */
	public void deleteConversation(String conversationId)
			throws ConversationStoreException {
		DeleteMethod method = null;
		int status = HttpStatus.SC_OK;
		
		try {
			// A null id is turned into "", so the URL ends in "/conversation/" instead of
			// containing the text "null".
			conversationId = (conversationId == null ? "" : conversationId);

			String urlStr = String.format(DELETE_CONV_BYCONVID_URL, useHttps,
					server, conversationId);

			method = new DeleteMethod(urlStr);
			if( basicAuthentication ) {
				method.setDoAuthentication(true);
			}
			status = client.executeMethod(method);

			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ConversationStoreException(
						"Error Deleting Conversation " + status + " " + result);
			}
		} catch (Exception e) {
			throw new ConversationStoreException(
					"Error Deleting Conversation ", e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	/*
	 * Delete Conversation via DELETE by Aliases
	 */
	public void deleteConversation(ArrayList<String> aliases)
			throws ConversationStoreException {
		DeleteMethod method = null;
		int status = HttpStatus.SC_OK;
		boolean deleted = false;
		
		try {
			// run through aliases until one works
			for (String alias : aliases) {
				// Each alias is sent as its own DELETE; a non-200 reply moves on to the next
				// alias.
				String urlStr = String.format(DELETE_CONV_BYALIAS_URL, useHttps,
						server, alias);

				method = new DeleteMethod(urlStr);
				if( basicAuthentication ) {
					method.setDoAuthentication(true);
				}
				status = client.executeMethod(method);

				if (status == HttpStatus.SC_OK) {
					deleted = true;
					break;
				}
			}

			// Also reached when the list is empty, since then no request is made; the message
			// lists every alias in the list.
			if (!deleted) {
				throw new ConversationStoreException(
						"Error Deleting Conversation for " + createAliasList(aliases) );
			}
		} catch (Exception e) {
			throw new ConversationStoreException(
					"Error Deleting Conversation ", e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}

	}

	/*
	 * Get Conversation via GET by conversationId
	 */
	public Properties getConversation(String conversationId)
			throws ConversationStoreException {
		GetMethod method = null;
		int status = HttpStatus.SC_OK;
		
		try {
			conversationId = (conversationId == null ? "" : conversationId);
			String urlStr = String.format(GET_CONV_BYCONVID_URL, useHttps,
					server, conversationId);

			method = new GetMethod(urlStr);
			if( basicAuthentication ) {
				method.setDoAuthentication(true);
			}
			status = client.executeMethod(method);

			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ConversationStoreException(
						"Error Getting Conversation " + status + " " + result);
			}
		
			// A 200 reply with an empty body is treated as no conversation and raised as an error,
			// which the catch below wraps.
			if( result.length() > 0 ) {
				return JSONStringToProperties(result);
			}
			else {
				throw new ConversationStoreException(
							"No Conversation found for : " + conversationId);
			}
		} catch (Exception e) {
			throw new ConversationStoreException("Error Getting Conversation ",
					e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}

	}

	/*
	 * Get Conversation via GET by Aliases
	 */
	public Properties getConversation(ArrayList<String> aliases)
			throws ConversationStoreException {
		GetMethod method = null;
		int status = HttpStatus.SC_OK;
		String result = null;
		boolean found = false;
		
		try {
			// run through aliases until one returns data
			for (String alias : aliases) {
				String urlStr = String.format(GET_CONV_BYALIAS_URL, useHttps,
						server, alias);

				method = new GetMethod(urlStr);
				if( basicAuthentication ) {
					method.setDoAuthentication(true);
				}
				status = client.executeMethod(method);
				result = method.getResponseBodyAsString();

				// An alias counts as found only when the reply is 200 and its body is non-empty;
				// otherwise the next alias is tried.
				if (status == HttpStatus.SC_OK && result.length() > 0) {
					found = true;
					break;
				}
			}

			if (!found) {
				throw new ConversationStoreException(
						"Error Getting Conversation for " + createAliasList(aliases));
			}

			// result is the body from the alias that matched, because the loop breaks right after
			// it is set.
			return JSONStringToProperties(result);
		} catch (Exception e) {
			throw new ConversationStoreException("Error Getting Conversation ",
					e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	/*
	 * Update Conversation via PUT by conversationId
	 */
	public void updateConversation(String conversationId, Properties props,
			long leaseTime) throws ConversationStoreException {
		PutMethod method = null;
		int status = HttpStatus.SC_OK;
		
		try {

			conversationId = (conversationId == null ? "" : conversationId);
			// Same path shape as creation, ending in the id and the lease, e.g.
			// ".../conversation/c1/600", but sent as a PUT instead of a POST.
			String urlStr = String.format(UPDATE_CONV_BYCONVID_URL, useHttps,
					server, conversationId, leaseTime);

			method = new PutMethod(urlStr);
			if( basicAuthentication ) {
				method.setDoAuthentication(true);
			}
			String body = String.format(UPDATE_CONV_BODY,
					propertiesToJSONString(props));
			StringRequestEntity entity = new StringRequestEntity(body,
					CONTENTJSON, CHAR_ENCODING);
			method.setRequestEntity(entity);
			status = client.executeMethod(method);

			String result = method.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new ConversationStoreException(
						"Error Updating Conversation " + status + " " + result);
			}
		} catch (Exception e) {
			throw new ConversationStoreException(
					"Error Updating Conversation ", e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}

	}

	/*
	 * Update Conversation via PUT by Aliases
	 */
	public void updateConversation(ArrayList<String> aliases,
			Properties props, long leaseTime) throws ConversationStoreException {
		PutMethod method = null;
		int status = HttpStatus.SC_OK;
		boolean updated = false;
		
		try {
			// run through aliases until one works
			for (String alias : aliases) {
				String urlStr = String.format(UPDATE_CONV_BYALIAS_URL,
						useHttps, server, alias, leaseTime);

				method = new PutMethod(urlStr);
				if( basicAuthentication ) {
					method.setDoAuthentication(true);
				}
				// The same JSON body is built and sent for every alias tried.
				String body = String.format(UPDATE_CONV_BODY,
						propertiesToJSONString(props));
				StringRequestEntity entity = new StringRequestEntity(body,
						CONTENTJSON, CHAR_ENCODING);
				method.setRequestEntity(entity);
				status = client.executeMethod(method);

				// The first alias that answers 200 ends the loop; later aliases are not contacted.
				if (status == HttpStatus.SC_OK) {
					updated = true;
					break;
				}
			}

			if (!updated) {
				throw new ConversationStoreException(
						"Error Updating Conversation for " + createAliasList(aliases));
			}
		} catch (Exception e) {
			throw new ConversationStoreException(
					"Error Updating Conversation ", e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	/**
	 * Declared as a non-static inner class, so each instance is tied to an enclosing
	 * ConversationStore; outside code refers to it as
	 * ConversationStore.ConversationStoreException.
	 */
	public class ConversationStoreException extends Exception {
		public ConversationStoreException(String message) {
			super(message);
		}

		/**
		 * Used by every operation's catch block to keep the underlying exception as the cause,
		 * including a ConversationStoreException thrown earlier in the same try.
		 */
		public ConversationStoreException(String message, Throwable cause) {
			super(message, cause);
		}

	}

}
