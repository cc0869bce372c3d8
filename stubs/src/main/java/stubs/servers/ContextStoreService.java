/*
 * Stand-in (stubs/, not part of the program) for the context store's REST service, which 002's
 * com.jaltatia.sce.contextstoreaccess.ContextStore calls at <host:port>/services/ContextStoreRest/cs/contexts.
 * It keeps the contexts in memory: POST creates one (with the contextId of the body, else one it names "cs-<n>")
 * and answers {"data":{"contextId":..}}; GET <id> answers {"data":<its data>}; PUT <id> adds the body's data to it;
 * DELETE <id> removes it. An unknown id is 404.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ContextStoreService extends StubServer {

	private static final String CONTEXTS = "/services/ContextStoreRest/cs/contexts/";

	private final Map<String, JSONObject> contexts = new ConcurrentHashMap<String, JSONObject>();

	public ContextStoreService(int port) throws IOException {
		super(port);
		serve(CONTEXTS, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String id = exchange.getRequestURI().getPath().substring(CONTEXTS.length());
				String method = exchange.getRequestMethod();
				JSONObject context = contexts.get(id);
				if (method.equals("POST")) {
					JSONObject request = new JSONObject(body(exchange));
					id = request.optString("contextId", "cs-" + (contexts.size() + 1));
					contexts.put(id, request.getJSONObject("data"));
					reply(exchange, 200, "application/json", new JSONObject().put("data", new JSONObject().put("contextId", id)).toString());
				} else if (context == null) {
					reply(exchange, 404, "application/json", new JSONObject().put("message", "no context " + id).toString());
				} else if (method.equals("PUT")) {
					JSONObject data = new JSONObject(body(exchange)).getJSONObject("data");
					for (String name : data.keySet()) {
						context.put(name, data.get(name));
					}
					reply(exchange, 200, "application/json", "");
				} else if (method.equals("DELETE")) {
					contexts.remove(id);
					reply(exchange, 200, "application/json", "");
				} else {
					reply(exchange, 200, "application/json", new JSONObject().put("data", context).toString());
				}
			}
		});
	}
}
