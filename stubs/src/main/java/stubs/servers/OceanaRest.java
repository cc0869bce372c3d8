/*
 * Stand-in (stubs/, not part of the program): the Oceana REST services that 009's OceanaServices calls at the cluster
 * address an Oceana item names (host:port), on the Experience Portal platform or when the platform parameter
 * __VPEDContextStore is set: OceanaCoreDataService (contexts with schema and data, their service map and journey
 * elements), ContextStoreRest (a context's audit), CustomerJourneyService (the journeys of a customer) and
 * CustomerManagement (a customer's id from its email, phone, CRM id, social handle or account id; its history).
 * It keeps the contexts it is sent; a context whose data holds a customerId makes that customer known under the
 * identifiers the data holds beside it. Answers are JSON built from what it keeps; an unknown context or customer is
 * 404, a context id given twice is 409.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OceanaRest extends StubServer {

	private static final String DATA_SERVICE = "/services/OceanaCoreDataService/oceana/data/";

	private static final String[] IDENTIFIERS = { "email", "phone", "crmId", "social", "accountId" };

	/** The contexts by id: {"schema": .., "data": .., "audit": [..]}. */
	private final Map<String, JSONObject> contexts = new LinkedHashMap<String, JSONObject>();

	/** The customer id of each identifier value. */
	private final Map<String, String> customers = new HashMap<String, String>();

	private int lastContextId;

	/** A request the service refuses, with its HTTP status. */
	private static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public OceanaRest(int port) throws IOException {
		super(port);
		serve("/services/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
				int status = 200;
				String answer;
				try {
					answer = answer(exchange.getRequestMethod(), path, query, body(exchange));
				} catch (Refused e) {
					status = e.status;
					answer = new JSONObject().put("error", e.getMessage()).toString();
				} catch (JSONException e) {
					status = 400;
					answer = new JSONObject().put("error", e.getMessage()).toString();
				}
				System.out.println("oceana: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + answer);
				reply(exchange, status, "application/json", answer);
			}
		});
	}

	synchronized String answer(String method, String path, Map<String, String> query, String body) {
		if (path.startsWith(DATA_SERVICE)) {
			String op = path.substring(DATA_SERVICE.length());
			if (method.equals("POST") && op.equals("context/schema")) {
				return createContext(new JSONObject(body), query.get("journeyElement"));
			} else if (method.equals("GET") && op.startsWith("context/serviceMap/")) {
				JSONObject schema = context(op.substring("context/serviceMap/".length())).getJSONObject("schema");
				return new JSONObject().put("ServiceMap", schema.opt("ServiceMap")).toString();
			} else if (method.equals("GET") && op.startsWith("context/")) {
				JSONObject context = context(op.substring("context/".length()));
				return new JSONObject().put("data", context.get("data")).put("schema", context.get("schema")).toString();
			} else if (method.equals("PUT") && op.startsWith("update/context/")) {
				String id = op.substring("update/context/".length());
				JSONObject context = context(id);
				JSONObject update = new JSONObject(body);
				context.put("schema", update.getJSONObject("schema")).put("data", update.getJSONObject("data"));
				learnCustomer(context.getJSONObject("data"));
				journey(context, query.get("journeyElement"));
				return new JSONObject().put("data", new JSONObject().put("contextId", id)).toString();
			} else if (method.equals("PUT") && op.startsWith("update/journeyElement/")) {
				JSONObject context = context(op.substring("update/journeyElement/".length()));
				journey(context, query.get("journeyElement"));
				return "{}";
			}
		} else if (method.equals("GET") && path.startsWith("/services/ContextStoreRest/cs/contexts/audit/")) {
			JSONObject context = context(path.substring("/services/ContextStoreRest/cs/contexts/audit/".length()));
			return new JSONObject().put("audit", context.getJSONArray("audit")).toString();
		} else if (method.equals("GET") && path.startsWith("/services/CustomerJourneyService/rest/customer/journeys/")) {
			String customerId = path.substring("/services/CustomerJourneyService/rest/customer/journeys/".length());
			return new JSONObject().put("customerId", customerId).put("journeys", journeys(customerId, null)).toString();
		} else if (method.equals("POST") && path.equals("/services/CustomerManagement/rest/customers/customerId")) {
			JSONObject search = new JSONObject(body);
			for (String identifier : IDENTIFIERS) {
				String customerId = customers.get(identifier + ":" + search.optString(identifier));
				if (customerId != null) {
					return new JSONObject().put("customerId", customerId).toString();
				}
			}
			throw new Refused(404, "No customer with " + search);
		} else if (method.equals("GET") && path.equals("/services/CustomerManagement/rest/customers/history")) {
			String customerId = query.get("customerId");
			JSONArray history = journeys(customerId, query.get("workRequestId"));
			if (history.length() == 0) {
				throw new Refused(404, "No history of customer " + customerId);
			}
			return new JSONObject().put("customerId", customerId).put("customerHistory", history).toString();
		}
		throw new Refused(404, "No service " + method + " " + path);
	}

	private String createContext(JSONObject request, String journeyElement) {
		String id = request.optString("contextId");
		if (id.length() == 0) {
			id = "ctx" + ++lastContextId;
		} else if (contexts.containsKey(id)) {
			throw new Refused(409, "ContextId already exists: " + id);
		}
		JSONObject context = new JSONObject().put("schema", request.getJSONObject("schema"))
				.put("data", request.getJSONObject("data")).put("audit", new JSONArray());
		contexts.put(id, context);
		learnCustomer(context.getJSONObject("data"));
		journey(context, journeyElement);
		return new JSONObject().put("data", new JSONObject().put("contextId", id)).toString();
	}

	private JSONObject context(String id) {
		JSONObject context = contexts.get(id);
		if (context == null) {
			throw new Refused(404, "ContextId does not exist: " + id);
		}
		return context;
	}

	private void learnCustomer(JSONObject data) {
		String customerId = data.optString("customerId");
		if (customerId.length() > 0) {
			for (String identifier : IDENTIFIERS) {
				if (data.optString(identifier).length() > 0) {
					customers.put(identifier + ":" + data.optString(identifier), customerId);
				}
			}
		}
	}

	private static void journey(JSONObject context, String touchPoint) {
		if (touchPoint != null && touchPoint.length() > 0) {
			JSONArray audit = context.getJSONArray("audit");
			audit.put(new JSONObject().put("version", Integer.toString(audit.length() + 1)).put("touchPoint", touchPoint)
					.put("timeStamp", Long.toString(System.currentTimeMillis())).put("operationId", "UD_C_C"));
		}
	}

	/** The journeys of the customer's contexts (only the context workRequestId where one is given). */
	private JSONArray journeys(String customerId, String workRequestId) {
		JSONArray journeys = new JSONArray();
		for (Map.Entry<String, JSONObject> e : contexts.entrySet()) {
			boolean asked = workRequestId == null || workRequestId.length() == 0 || workRequestId.equals(e.getKey());
			if (asked && e.getValue().getJSONObject("data").optString("customerId").equals(customerId)) {
				journeys.put(new JSONObject().put("contextId", e.getKey()).put("audit", e.getValue().getJSONArray("audit")));
			}
		}
		return journeys;
	}
}
