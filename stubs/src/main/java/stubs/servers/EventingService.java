/*
 * Stand-in (stubs/, not part of the program) for the collaboration environment's eventing connector, to which 002's
 * com.jaltatia.ceevent.CollaborationEnvironment posts events at <host:port>/services/EventingConnector/events:
 * a multipart form with the fields family, type, version, metadata-user, metadata-workflowname,
 * metadata-correlationId and eventBody. It takes an event whose eventBody is a JSON object and answers
 * "accepted <type>"; any other is refused (400).
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EventingService extends StubServer {

	private static final Pattern FIELD = Pattern.compile("name=\"([^\"]+)\"[^\r]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
			Pattern.DOTALL);

	private final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();

	public EventingService(int port) throws IOException {
		super(port);
		serve("/services/EventingConnector/events", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> event = new HashMap<String, String>();
				Matcher m = FIELD.matcher(body(exchange));
				while (m.find()) {
					event.put(m.group(1), m.group(2));
				}
				events.add(event);
				try {
					new JSONObject(String.valueOf(event.get("eventBody")));
				} catch (JSONException e) {
					reply(exchange, 400, null, "eventBody is no JSON");
					return;
				}
				reply(exchange, 200, null, "accepted " + event.get("type"));
			}
		});
	}

	/** The events it was sent, oldest first: field name to value. */
	public List<Map<String, String>> events() {
		return events;
	}
}
