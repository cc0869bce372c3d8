/*
 * Stand-in (stubs/, not part of the program) for the Experience Portal's conversation store REST service, which 002's
 * com.jaltatia.sce.conversationstoreaccess.ConversationStore calls at <host:port>/EPWebServices/rest/conversation.
 * It keeps each conversation's JSON in memory, by id and by the aliases added to it:
 *   POST and PUT /{id}/{lease} (PUT only to a known one), GET and DELETE /{id}; PUT /addAlias/{id}?alias=a&alias=b;
 *   the same by alias: ?alias=a[&lease=..]. An unknown id or alias is 404.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationStoreService extends StubServer {

	private static final String CONVERSATIONS = "/EPWebServices/rest/conversation";

	private final Map<String, String> conversations = new ConcurrentHashMap<String, String>();
	private final Map<String, String> aliases = new ConcurrentHashMap<String, String>();

	public ConversationStoreService(int port) throws IOException {
		super(port);
		serve(CONVERSATIONS, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String[] path = exchange.getRequestURI().getPath().substring(CONVERSATIONS.length()).split("/");
				String alias = params(exchange.getRequestURI().getRawQuery()).get("alias");
				String body = body(exchange);
				String method = exchange.getRequestMethod();
				if (path.length > 2 && path[1].equals("addAlias")) {
					for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
						aliases.put(params(pair).get("alias"), path[2]);
					}
					reply(exchange, 200, null, "");
					return;
				}
				String id = path.length > 1 ? path[1] : aliases.get(alias);
				if (id != null && (method.equals("POST") || (method.equals("PUT") && conversations.containsKey(id)))) {
					conversations.put(id, body);
					reply(exchange, 200, null, "");
				} else if (id != null && method.equals("GET") && conversations.containsKey(id)) {
					reply(exchange, 200, "application/json", conversations.get(id));
				} else if (id != null && method.equals("DELETE") && conversations.remove(id) != null) {
					reply(exchange, 200, null, "");
				} else {
					reply(exchange, 404, null, "no conversation " + (id != null ? id : alias));
				}
			}
		});
	}
}
