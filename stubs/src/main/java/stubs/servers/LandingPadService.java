/*
 * Stand-in (stubs/, not part of the program) for the AACC landing-pad service, which a transfer to AACC over AML asks
 * (002 com.jaltatia.ade.common.aacc.LandingPadClient, host and port from the context parameters
 * sage.aacc.landingpad.host and sage.aacc.landingpad.port). GET /landingpad?ucid=..&sessionid=.. reserves a landing
 * pad for that call and answers its number: 4701 for the first call, 4702 for the next, ...; the same call gets the
 * same pad again. Without a ucid or a session id: 400.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LandingPadService extends StubServer {

	private static final int FIRST_PAD = 4701;

	private final Map<String, String> reserved = new ConcurrentHashMap<String, String>();

	public LandingPadService(int port) throws IOException {
		super(port);
		serve("/landingpad", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> call = params(exchange.getRequestURI().getRawQuery());
				String ucid = call.get("ucid");
				String session = call.get("sessionid");
				if (ucid == null || ucid.length() == 0 || session == null || session.length() == 0) {
					reply(exchange, 400, null, "ucid and sessionid are needed");
					return;
				}
				String pad = reserved.get(ucid + " " + session);
				if (pad == null) {
					pad = String.valueOf(FIRST_PAD + reserved.size());
					reserved.put(ucid + " " + session, pad);
				}
				reply(exchange, 200, "text/plain", pad + "\n");
			}
		});
	}
}
