/*
 * Stand-in (stubs/, not part of the program) for the voice platform's (Voice Portal / Experience Portal) management
 * web service that holds the runtime variables an administrator sets: an application's configurable variables
 * (030 VPClientProxy) and the platform's global variables (002 platforms.vp.PlatformParams). The client
 * stand-in com.jaltatia.vp.appruntimevars.VPAppRuntimeVars asks it at the URL in the system property
 * vp.appruntimevars.url: point that at http://127.0.0.1:<port>/appruntimevars.
 *   POST /appruntimevars/<application> with form-encoded name=value pairs sets those variables (no application: the
 *   global ones) and answers them all; GET answers them, form-encoded, or 404 when none is set.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VoicePlatformService extends StubServer {

	private static final String VARIABLES = "/appruntimevars/";

	private final Map<String, Map<String, String>> applications = new ConcurrentHashMap<String, Map<String, String>>();

	public VoicePlatformService(int port) throws IOException {
		super(port);
		serve(VARIABLES, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String application = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(VARIABLES.length()), "UTF-8");
				Map<String, String> variables = applications.get(application);
				if (exchange.getRequestMethod().equals("POST")) {
					if (variables == null) {
						variables = new LinkedHashMap<String, String>();
						applications.put(application, variables);
					}
					variables.putAll(params(body(exchange)));
				}
				if (variables == null) {
					reply(exchange, 404, null, "no runtime variables for application '" + application + "'");
					return;
				}
				StringBuilder answer = new StringBuilder();
				for (Map.Entry<String, String> variable : variables.entrySet()) {
					answer.append(answer.length() > 0 ? "&" : "").append(URLEncoder.encode(variable.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(variable.getValue(), "UTF-8"));
				}
				reply(exchange, 200, "application/x-www-form-urlencoded", answer.toString());
			}
		});
	}
}
