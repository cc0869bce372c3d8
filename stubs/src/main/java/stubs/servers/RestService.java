/*
 * Stand-in (stubs/, not part of the program) for the REST service that 001_flow's juju operation calls (its web.xml
 * names http://127.0.0.1:${jaltatia.rest.port}/juju). It answers every request, on any path and with any method, with
 * an XML document made from that request:
 *   <reply method=".." path="path?query" type="request content type"><body>request body</body></reply>
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RestService extends StubServer {

	private final List<String> received = new CopyOnWriteArrayList<String>();

	public RestService(int port) throws IOException {
		super(port);
		serve("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = body(exchange);
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				received.add(exchange.getRequestMethod() + " " + body);
				reply(exchange, 200, "application/xml; charset=UTF-8", "<reply method=\"" + exchange.getRequestMethod()
						+ "\" path=\"" + xml(exchange.getRequestURI().toString()) + "\" type=\"" + xml(type == null ? "" : type)
						+ "\"><body>" + xml(body) + "</body></reply>");
			}
		});
	}

	/** The requests it answered, oldest first: "method body". */
	public List<String> received() {
		return received;
	}
}
