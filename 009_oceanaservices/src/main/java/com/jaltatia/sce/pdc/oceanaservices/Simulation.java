/*
 * Simulates context-store and customer-management calls against a single Java properties file on
 * local disk. Each interface operation reloads the whole file into a Properties object, and the
 * writing operations rewrite the whole file afterwards, so the store lives on disk and not in
 * memory. Context entries map a context id to a JSON string holding schema, data, an optional
 * lease expiry and an audit array. Customer entries map lookup values such as an email to small
 * customer-id JSON strings. Most context operations first drop the requested key if its lease has
 * passed, and the read operations for customers return fixed sample JSON when nothing matching is
 * stored.
 */
package com.jaltatia.sce.pdc.oceanaservices;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Simulation implements IOceanaServices {

	private static final Logger LOGGER = Logger.getLogger( Simulation.class.getName() );

	private static final String CONTEXTSTORE_DIR = "contextstore_dir";
	/**
	 * Key stored inside each context JSON; its value is the expiry as a string of epoch
	 * milliseconds.
	 */
	private static final String CONTEXT_LEASE_EXPIRETIME = "Jaltatia_Lease_Expiration";
	private static final String SCHEMA = "schema";
	private static final String DATA = "data";
	private static final String AUDIT = "audit";
	private static final String CONTEXT_ID = "contextId";
	private static final String SERVICE_MAP = "ServiceMap";
	private static final String APPROVAL_MAP = "ApprovalMap";
	private static final String RESOURCE_MAP = "ResourceMap";
	private static final String TRANSFER_RESOURCE_MAP = "TransferResourceMap";
	private static final String TRANSFER_SERVICE_MAP = "TransferServiceMap";
	private static final String CONTEXT_ID_DOES_NOT_EXIST = "ContextId does not exist";
	private static final String VERSION = "version";
	private static final String CUSTOMER_HISTORY_FIELD = "customerHistory";
	/**
	 * These lookup field names are read once, when the class loads.
	 */
	private static final String EMAIL_KEY = OceanaServices.getEMAIL();
	private static final String PHONE_KEY = OceanaServices.getPHONE();
	private static final String CRMID_KEY = OceanaServices.getCRMIDCamelCase();
	private static final String PLATFORM_KEY = OceanaServices.getPLATFORM();
	private static final String SOCIAL_KEY = OceanaServices.getSOCIAL();
	private static final String ACCOUNT_ID_KEY = OceanaServices.getAccountID();
	private static final String ACCOUNT_TYPE_KEY = OceanaServices.getAccountType();

	/**
	 * Turns lease seconds into milliseconds and bounds the random suffix of generated context ids
	 * to 0 through 999.
	 */
	public static final int THOUSAND = 1000;

	/**
	 * These fields remember the last lookup values seen by populatePropertiesFile and persist
	 * across calls on this instance. So findCustomerId can still match a value from an earlier
	 * request when the current request omits that field.
	 */
	private String accountIdValue = "";
	private String accountTypeValue = "";
	private String crmidValue = "";
	/**
	 * Fixed customer-id replies, one per kind of lookup key: 1 for CRM id, 2 for account id and
	 * type, 3 for email, 4 for phone, 5 for platform and social.
	 */
	private String custId1 = "{\"customerId\":\"1\"}";
	private String custId2 = "{\"customerId\":\"2\"}";
	private String custId3 = "{\"customerId\":\"3\"}";
	private String custId4 = "{\"customerId\":\"4\"}";
	private String custId5 = "{\"customerId\":\"5\"}";
	private String emailValue = "";
	private String phoneValue = "";
	private String platformValue = "";
	private String socialValue = "";
	/**
	 * Used for tracing and platform parameters by every method, including those that also receive
	 * their own session argument.
	 */
	private SCESession mySession;

	public Simulation(SCESession session) {
		mySession = session;
	}

	/**
	 * The store directory is <jaltatia.store.basepath>/contextstore_dir, or the Windows temp path
	 * when the parameter is unset. It is created on every call, so writes do not fail on a missing
	 * folder.
	 */
	private String getLocPref(SCESession mySession) {

		final PlatformSettings platformSettings = mySession.getPlatformSettings();
   		final Toolkit toolkit = Toolkit.getToolkit(platformSettings);
   		final IPlatformParams params = toolkit.getPlatformParamsObject(mySession);
		String path = params.getValue("jaltatia.store.basepath");
		// Only a null parameter is replaced; an empty value still gives a path relative to the
		// file-system root.
		if (path == null){
			path = "c:\\temp";
		}
		path = path + File.separator + CONTEXTSTORE_DIR;

		SCESession.createDirectoryStructure(new File(path));
		return path;
	}

	private String getContextFilePath(SCESession mySession){
		String path = getLocPref(mySession);
		path = path + File.separator + "contextmap.properties";
		return path;
	}

	private File getContextFileName(SCESession mySession){
		return new File(getContextFilePath(mySession));
	}

	private Properties loadContext(SCESession mySession) {
		File file = getContextFileName(mySession);
		return loadFromFile(file, mySession);
	}

	/**
	 * Any failure, including the missing file on first use, is only traced, and whatever was
	 * loaded so far is returned. Callers therefore treat an absent or unreadable file as an empty
	 * or partial store.
	 */
	private Properties loadFromFile(File file, SCESession mySession) {
		FileInputStream ras = null;
		InputStreamReader isr = null;
		Properties props = new Properties();
		try {
			ras = new FileInputStream(file);
			// UTF-8 matches the writer in writeFile, so non-ASCII keys and values round-trip.
			// Properties.load(Reader) does not apply the ISO-8859-1 default.
			isr = new InputStreamReader(ras,"UTF-8");
			props.load(isr);
		} catch (Exception e) {
			if (mySession.isTraceEnabled()){
				ITraceInfo tr = mySession.getTraceOutput();
				tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "No file map found : " + e);
			}
		} finally {
			if (ras != null) {
				try {
					ras.close();
				} catch (IOException e) {
					// A close failure is raised through the session's runtime exception rather
					// than returned.
					mySession.throwRTException("Error closing file", e);
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					mySession.throwRTException("Error closing file", e);
				}
			}
		}
		return props;
	}

	/**
	 * Returns true only when the entry exists, has a lease, and the lease is already past; the
	 * entry is then removed and the file is rewritten at once. Example: expiry "1000" checked at
	 * time 2000 is removed. Entries that are not valid JSON are logged and count as not expired.
	 * Callers ignore the result and instead test containsKey afterwards, which is why this call
	 * must come first.
	 */
	private boolean checkExpired(String contextId, Properties p) throws OceanaServicesException {
		if (p.containsKey(contextId)) {
			JSONObject json;
			try {
				json = new JSONObject(p.getProperty(contextId));
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "", e);
				return false;
			}
			if (json.has(CONTEXT_LEASE_EXPIRETIME)) {
				String leaseExpireStr = json.getString(CONTEXT_LEASE_EXPIRETIME);
				// A non-numeric expiry throws NumberFormatException, which propagates to the
				// caller.
				long leaseExpire = Long.parseLong(leaseExpireStr);
				if (leaseExpire < System.currentTimeMillis()) {
					checkTraceEnabled(contextId);
					p.remove(contextId);
					writeFile(p);
					return true;
				}
			}
		}
		return false;
	}

	private void checkTraceEnabled(String contextId) {
		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Lease expired, removing context : " + contextId);
		}
	}

	/**
	 * Replaces the whole file with every entry in p; any failure to open or store it becomes an
	 * OceanaServicesException.
	 */
	private void writeFile(Properties p) throws OceanaServicesException {
		Writer writer = null;
		try {
			File file = new File(getContextFilePath(mySession));
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			p.store(writer, null);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "", ex);
			throw new OceanaServicesException("failed to write file: " + ex.getMessage());
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "", e);
			}
		}
	}

	/**
	 * Creates a context in this order: pick an id, drop an expired entry with that id, add the
	 * lease, reject duplicates, normalise empty maps, persist, then append the first audit entry.
	 */
	@Override
	public String createContextWithSchema(String data, String leaseTime,String groupId,
			String journeyElement, String topic, SCESession sceSession, String contextStoreIP)
					throws OceanaServicesException {

		JSONObject json = new JSONObject(data);

		String contextId = null;
		// A caller may choose the id inside the data; it is removed so it is not stored in the
		// body.
		if (json.has(CONTEXT_ID)) {
			contextId = json.getString(CONTEXT_ID);
			json.remove(CONTEXT_ID);
		}
		// Missing or blank ids get a generated one, for example "ctx_" plus the current
		// milliseconds plus "_42" when the random draw is 42.
		if (contextId == null || "".equals(contextId.trim())) {
			int rndValue = new Random().nextInt(THOUSAND);
			contextId = "ctx_" + System.currentTimeMillis() + "_" + Integer.toString(rndValue);
		}

		Properties p = loadContext(mySession);
		// Pruning before the duplicate check lets an id whose lease has passed be reused.
		checkExpired(contextId, p);

		if ((leaseTime != null) && !("".equals(leaseTime))) {
			// leaseTime is in seconds. Example: "60" at time 5000 gives an expiry of 5000 + 60 *
			// 1000 = 65000. A non-numeric value throws NumberFormatException.
			String leaseExpireStr = Long.toString(System.currentTimeMillis() + (Long.valueOf(leaseTime).longValue() * THOUSAND));
			json.put(CONTEXT_LEASE_EXPIRETIME, leaseExpireStr);
		}

		// Nothing is written when the id is already present.
		if (p.containsKey(contextId)) {
			throw new OceanaServicesException("ContextId already exists");
		}
		// If the data has no schema object, the JSONException is logged there and the entry is
		// stored unchanged.
		setMapToNullIfEmpty(json);
		p.put(contextId, json.toString());

		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Creating context for : " + contextId);
		}
		// The file must be written before updateJourney, because updateJourney reloads the store
		// from disk. It passes a null session, which is harmless because updateJourney traces
		// through mySession.
		writeFile(p);

		if (journeyElement != null){
			updateJourney(contextId, journeyElement, contextStoreIP, null);
		}
		return contextId;
	}

	/**
	 * Normalises the five map fields of the schema through setMap. A missing or non-object schema
	 * is logged and leaves json unchanged.
	 */
	public void setMapToNullIfEmpty(JSONObject json) {
		try {
			JSONObject schema = json.getJSONObject(SCHEMA);
			if (schema.has(RESOURCE_MAP)) {
				String rMap = schema.get(RESOURCE_MAP).toString();
				setMap(schema, rMap, RESOURCE_MAP);
			}
			if (schema.has(TRANSFER_SERVICE_MAP)) {
				String tMap = schema.get(TRANSFER_SERVICE_MAP).toString();
				setMap(schema, tMap, TRANSFER_SERVICE_MAP);
			}
			if (schema.has(SERVICE_MAP)) {
				String sMap = schema.get(SERVICE_MAP).toString();
				setMap(schema, sMap, SERVICE_MAP);
			}
			if (schema.has(APPROVAL_MAP)) {
				String sMap = schema.get(APPROVAL_MAP).toString();
				setMap(schema, sMap, APPROVAL_MAP);
			}
			if (schema.has(TRANSFER_RESOURCE_MAP)) {
				String trMap = schema.get(TRANSFER_RESOURCE_MAP).toString();
				setMap(schema, trMap, TRANSFER_RESOURCE_MAP);
			}
		} catch (JSONException e) {
			LOGGER.log(Level.WARNING, "Couldn't set maps to null: ", e);
		}
	}

	/**
	 * Replaces the field with JSON null when its text is "{}", braces around only whitespace such
	 * as "{ }", or empty. An empty JSONObject prints as "{}", so empty objects match, while
	 * "{\"a\":1}" is kept.
	 */
	public void setMap(JSONObject data, String map, String mapName) {
		if ("{}".equals(map) || map.matches("\\{\\s+\\}") || ("".equals(map)) || map.isEmpty()) {
			data.put(mapName, JSONObject.NULL);
		}
	}

	/**
	 * Returns a new JSON text containing only data and schema, so the lease and audit stay hidden.
	 * A missing data or schema object becomes an OceanaServicesException.
	 */
	@Override
	public String getContextWithSchema(String contextId, String contextStoreIP, SCESession sceSession)
			throws OceanaServicesException {
		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Getting context and schema for : " + contextId);
		}
		Properties p = loadContext(mySession);
		checkExpired(contextId, p);
		if (p.containsKey(contextId)) {
			try {
				String context = p.getProperty(contextId);
				JSONObject json = new JSONObject(context);

				JSONObject schema = json.getJSONObject(SCHEMA);
				JSONObject data = json.getJSONObject(DATA);

				return new StringBuilder().append("{\"" + DATA + "\": ")
						.append(data.toString()).append(", \"")
						.append(SCHEMA).append("\":").append(schema.toString())
						.append("}").toString();
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "", ex);
				throw new OceanaServicesException("failed to get context and schema for ContextId: " + ex.getMessage());
			}
		} else {
			throw new OceanaServicesException(CONTEXT_ID_DOES_NOT_EXIST);
		}
	}

	/**
	 * Replaces schema and data wholesale instead of merging, while keeping the stored lease and
	 * audit. The input must contain both keys, or the call fails before anything is written.
	 */
	@Override
	public void updateContextWithSchema(String contextId, String data,
			String groupId, String topic, String contextStoreIP, String journeyElement, SCESession sceSession)
					throws OceanaServicesException {
		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Updating context and schema for : " + contextId);
		}
		Properties p = loadContext(mySession);
		checkExpired(contextId, p);
		if (p.containsKey(contextId)) {
			try {
				JSONObject newjson = new JSONObject(data);

				JSONObject newData = newjson.getJSONObject(DATA);
				JSONObject newSchema = newjson.getJSONObject(SCHEMA);

				String context = p.getProperty(contextId);
				JSONObject json = new JSONObject(context);

				json.put(SCHEMA, newSchema);
				json.put(DATA, newData);

				setMapToNullIfEmpty(json);

				p.put(contextId, json.toString());

				// A write failure here is caught below and wrapped a second time with the update
				// message.
				writeFile(p);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "", ex);
				throw new OceanaServicesException("failed to update context and schema for ContextId: " + ex.getMessage());
			}
		} else {
			throw new OceanaServicesException(CONTEXT_ID_DOES_NOT_EXIST);
		}
	}

	/**
	 * A ServiceMap that setMap turned into JSON null is not an object, so an empty service map
	 * surfaces as an exception here, not as an empty result.
	 */
	@Override
	public String getServiceMap(String contextId, String contextStoreIP,
			SCESession sceSession) throws OceanaServicesException {
		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Getting service map for : " + contextId);
		}

		Properties p = loadContext(mySession);
		checkExpired(contextId, p);
		if (p.containsKey(contextId)) {
			try {
				String context = p.getProperty(contextId);
				JSONObject json = new JSONObject(context);

				JSONObject schema = json.getJSONObject(SCHEMA);
				JSONObject sm = schema.getJSONObject(SERVICE_MAP);

				return "{\"" + SERVICE_MAP + "\": " + sm.toString() + "}";
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "", ex);
				throw new OceanaServicesException("failed to get service map for ContextId: " + ex.getMessage());
			}
		} else {
			throw new OceanaServicesException(CONTEXT_ID_DOES_NOT_EXIST);
		}
	}

	/**
	 * Appends one audit entry to an existing context. Unlike createContextWithSchema, a missing id
	 * is an error.
	 */
	@Override
	public void updateJourney(String contextId, String data,
			String contextStoreIP, SCESession sceSession) throws OceanaServicesException {
		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Updating audit data for : " + contextId);
		}
		Properties p = loadContext(mySession);
		checkExpired(contextId, p);

		if (p.containsKey(contextId)) {
			try {
				String context = p.getProperty(contextId);
				JSONObject json = new JSONObject(context);
				fillContext(data,json);
				p.put(contextId, json.toString());
				writeFile(p);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "", ex);
				throw new OceanaServicesException("failed to update audit data for ContextId: " + ex.getMessage());
			}
		} else {
			throw new OceanaServicesException(CONTEXT_ID_DOES_NOT_EXIST);
		}
	}


	/**
	 * Builds the next audit entry with its version set to the last entry's version plus one; for
	 * example, a last version of "3" gives "4", and the first entry gets "1". Errors such as an
	 * empty audit array, a non-array audit or a non-numeric version are logged and swallowed. In
	 * those cases updateJourney still rewrites the entry, unchanged.
	 */
	private void fillContext(String data, JSONObject json) {
		try {
			if (json.has(AUDIT)) {
				JSONArray audit = (JSONArray) json.get(AUDIT);
				JSONObject items = audit.getJSONObject(audit.length() - 1);
				int version = Integer.parseInt(items.getString(VERSION));
				version++;

				HashMap<String, String> values = new HashMap<>();
				values.put("timeStamp", Long.toString(System.currentTimeMillis()));
				values.put("touchPoint", data);
				values.put("version", Integer.toString(version));
				values.put("operationId", "UD_C_C");

				// JSONArray.put(Map) stores the map as a JSON object, so entries read back like
				// any other audit object.
				audit.put(values);

			} else {
				HashMap<String, String> values = new HashMap<>();
				values.put("timeStamp", Long.toString(System.currentTimeMillis()));
				values.put("touchPoint", data);
				values.put("version", "1");
				values.put("operationId", "UD_C_C");

				JSONArray audit = new JSONArray();
				audit.put(values);
				json.put(AUDIT, audit);
			}
		} catch (Exception e){
			LOGGER.log(Level.WARNING,"",e);
		}
	}

	/**
	 * Fails with an exception when the context has no audit array yet, that is, when no journey
	 * was ever recorded.
	 */
	@Override
	public String getCurrentWorkRequestCustomerJourney(String contextId,String contextStoreIP, SCESession sceSession)
			throws OceanaServicesException {
		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Getting audit data for : " + contextId);
		}

		Properties p = loadContext(mySession);
		checkExpired(contextId, p);

		if (p.containsKey(contextId)) {
			try {
				String context = p.getProperty(contextId);
				JSONObject json = new JSONObject(context);

				JSONArray auditData = json.getJSONArray(AUDIT);

				return "{\"" + AUDIT + "\": " + auditData.toString() + "}";
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "", ex);
				throw new OceanaServicesException("failed to get audit data for ContextId: " + ex.getMessage());
			}
		} else {
			throw new OceanaServicesException(CONTEXT_ID_DOES_NOT_EXIST);
		}
	}

	/**
	 * Stores the request's lookup values first and then searches them in this priority: email,
	 * phone, CRM id, social with platform, account id with type. Because the values were just
	 * stored, any field present in the request always matches. Example: a request with both phone
	 * and CRM id returns customer 4, not 1. No lease is checked, and the fixed default id is
	 * returned only when no field matches.
	 */
	@Override
	public String findCustomerId(String requestBody, String customerManagementIP, SCESession sceSession)
			throws OceanaServicesException {
		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Getting customer id: ");
		}

		Properties p = loadContext(mySession);

		JSONObject json = new JSONObject(requestBody);
		populatePropertiesFile(p, json);
		writeFile(p);

		if (isFound(p, emailValue)) {
			return p.getProperty(emailValue);
		} else if (isFound(p,phoneValue)) {
			return p.getProperty(phoneValue);
		} else if (isFound(p,crmidValue)) {
			return p.getProperty(crmidValue);
		} else if (isFound(p,socialValue) && isFound(p,platformValue)) {
			return p.getProperty(socialValue);
		} else if (isFound(p,accountIdValue) && isFound(p,accountTypeValue)) {
			return p.getProperty(accountIdValue);
		}

		return "{\"customerId\":\"cust123456\"}";
	}

	/**
	 * Null or blank values never match, so unset remembered fields are skipped.
	 */
	private boolean isFound(Properties p, String line){
		return ((line != null) && !"".equals(line.trim()) && p.containsKey(line));
	}

	/**
	 * Entries that carry a customerHistory field are excluded here and leave the sample journey in
	 * place. An expired lease on the customer key is pruned first.
	 */
	@Override
	public String getCustomerJourneyByCustomerID(String customerId,
			String customerManagementIP, SCESession sceSession) throws OceanaServicesException {

		String result = null;

		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Getting customer journey for customerId: "
					+ customerId);
		}

		Properties p = loadContext(mySession);
		checkExpired(customerId, p);
		if (p.containsKey(customerId)) {
			try {
				String customer = p.getProperty(customerId);
				result = isCustomerHistory(customer) ? null : customer;

			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "", ex);
				throw new OceanaServicesException("failed to get customer journey for customerId: " + ex.getMessage());
			}
		}

		if (result == null) {
			result = "{ \"elementId2.0\": [ { \"summary\": \"summary\", \"elementId\": \"elementId2\", \"agentId\": \"agent\", \"routingId\": \"0\", \"source\": \"source\", \"type\": \"type\", \"agentNote\": \"note\", \"threadId\": \"threadId\", \"customerId\": \"customerId\", \"tenantId\": \"tenantId\", \"topic\": \"topic\", \"links\": [ { \"rel\": \"CRM\", \"href\": \"http://myWebsite.com\" }, { \"rel\": \"CRM\", \"href\": \"http://myOtherWebSite.com\" } ], \"modifiedDateTime\": \"1545329787417\", \"detail\": { \"key1\": \"value1\", \"key2\": \"value2\" }, \"status\": \"status\" } ], \"elementId.0\": [ { \"summary\": \"summary\", \"elementId\": \"elementId\", \"agentId\": \"agent\", \"routingId\": \"0\", \"source\": \"source\", \"type\": \"type\", \"agentNote\": \"note\", \"threadId\": \"threadId\", \"customerId\": \"customerId\", \"tenantId\": \"tenantId\", \"topic\": \"topic\", \"links\": [ { \"rel\": \"CRM\", \"href\": \"http://myWebSite.com\" }, { \"rel\": \"CRM\", \"href\": \"http://myOtherWebsite.com\" } ], \"modifiedDateTime\": \"1545329780557\", \"detail\": { \"key1\": \"value1\", \"key2\": \"value2\" }, \"status\": \"status\" } ] }";
		}

		return result;
	}

	/**
	 * Tries the customer id first, then the work request id, accepting only entries with a
	 * customerHistory field; otherwise it returns the fixed sample. No lease is checked. A stored
	 * value that is not JSON makes isCustomerHistory throw JSONException, which is not wrapped.
	 */
	@Override
	public String getCustomerHistory(String customerId,
			String workRequestId, String customerManagementIp, SCESession sceSession)
					throws OceanaServicesException {
		if (mySession.isTraceEnabled()) {
			ITraceInfo tr = mySession.getTraceOutput();
			tr.writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Getting customer History: ");
		}

		Properties p = loadContext(mySession);
		if (isFound(p,customerId) && isCustomerHistory(p.getProperty(customerId))) {
			return p.getProperty(customerId);
		} else if (isFound(p, workRequestId) && isCustomerHistory(p.getProperty(workRequestId))) {
			return p.getProperty(workRequestId);
		}
		return " {\"customerHistory\": [{\"id\": \"218\",\"href\": \"http://localhost/services/AgentControllerService/gila/api/customerhistory/218\",\"status\": \"CLOSED\",\"subject\": null,\"priority\": \"NORMAL\",\"type\": \"CHAT\",\"action\": null,\"createdDate\": \"1522155882000\",\"friendlyName\": null},{\"id\": \"215\",\"href\": \"http://localhost/services/AgentControllerService/gila/api/customerhistory/215\",\"status\": \"CLOSED\",\"subject\": null,\"priority\": \"NORMAL\",\"type\": \"CHAT\",\"action\": null,\"createdDate\": \"1522150583000\",\"friendlyName\": null}]}";
	}

	private boolean isCustomerHistory(String jsonStringLine) {
		JSONObject json = new JSONObject(jsonStringLine);
		return json.has(CUSTOMER_HISTORY_FIELD);
	}

	/**
	 * Writes each present lookup value as a key mapped to its fixed customer id. Paired fields are
	 * written only when both are present, and both values get the same id. A field missing from
	 * the request leaves its remembered value from earlier calls untouched.
	 */
	private void populatePropertiesFile(Properties p, JSONObject json){

		if (json.has(CRMID_KEY)) {
			crmidValue = json.getString(CRMID_KEY);
			p.put(crmidValue, custId1);
		}

		if (json.has(ACCOUNT_ID_KEY) && json.has(ACCOUNT_TYPE_KEY)) {
			accountIdValue = json.getString(ACCOUNT_ID_KEY);
			accountTypeValue = json.getString(ACCOUNT_TYPE_KEY);
			p.put(accountIdValue, custId2);
			p.put(accountTypeValue, custId2);
		}

		if (json.has(EMAIL_KEY)) {
			emailValue = json.getString(EMAIL_KEY);
			p.put(emailValue, custId3);
		}

		if (json.has(PHONE_KEY)) {
			phoneValue = json.getString(PHONE_KEY);
			p.put(phoneValue, custId4);
		}

		if (json.has(PLATFORM_KEY) && json.has(SOCIAL_KEY)) {
			platformValue = json.getString(PLATFORM_KEY);
			socialValue = json.getString(SOCIAL_KEY);
			p.put(platformValue, custId5);
			p.put(socialValue, custId5);
		}
	}
}
