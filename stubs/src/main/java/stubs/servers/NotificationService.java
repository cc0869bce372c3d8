/*
 * Stand-in (stubs/, not part of the program) for the voice platform's notification web service, which sends the
 * e-mails and SMS of a flow (part 008). The notification client stand-in (com.jaltatia.sce.vpwebserviceclient.
 * notification.Notification) posts each request, form-encoded, to the URL in the system property
 * vpwebserviceclient.notification.url: point it at http://127.0.0.1:<port>/notification.
 * POST queues the request and answers "requestid=<number in the queue>;to=<recipient>" (400 without a recipient);
 * GET lists the queue, one request a line.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationService extends StubServer {

	private final List<Map<String, String>> queued = new CopyOnWriteArrayList<Map<String, String>>();

	public NotificationService(int port) throws IOException {
		super(port);
		serve("/notification", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (!exchange.getRequestMethod().equals("POST")) {
					StringBuilder list = new StringBuilder();
					for (Map<String, String> request : queued) {
						list.append(request).append('\n');
					}
					reply(exchange, 200, "text/plain; charset=UTF-8", list.toString());
					return;
				}
				Map<String, String> request = params(body(exchange));
				String to = request.get("to");
				if (to == null || to.trim().length() == 0) {
					reply(exchange, 400, null, "no recipient");
					return;
				}
				queued.add(request);
				reply(exchange, 200, null, "requestid=" + queued.size() + ";to=" + to);
			}
		});
	}

	/** The requests it queued, oldest first: field name to value. */
	public List<Map<String, String>> queued() {
		return queued;
	}
}
