/*
 * Stand-in (stubs/, not part of the program) for a SOAP web service that a flow calls through the SOAP connectors
 * (Axis 1, 018/019 connectivity.ws.CallService; Axis 2, 028 connectivity.ws2.CallService). At /info it
 * serves the document/literal operation getInfo(id) -> (name, age) of namespace urn:info (SOAPAction
 * urn:info#getInfo). It checks the request's WS-Security Username Token (password "secret", sent as digest) and
 * answers from the request: name "Caller <id> (<user>)" (the user followed by "+ts" where the header holds a
 * Timestamp), age id + 25; without a valid token, a SOAP fault "not authenticated".
 * Its Axis 1 client, in the form WSDL2Java writes one, is stubs.servers.info.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoSoapService extends StubServer {

	public InfoSoapService(int port) throws IOException {
		super(port);
		serve("/info", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String request = body(exchange);
				String token = request.substring(Math.max(0, request.indexOf("UsernameToken")));
				String user = find(token, "Username") + (request.contains("Timestamp") ? "+ts" : "");
				boolean digestOk = false;
				try {
					MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
					sha1.update(Base64.getDecoder().decode(find(token, "Nonce")));
					sha1.update(find(token, "Created").getBytes(StandardCharsets.UTF_8));
					sha1.update("secret".getBytes(StandardCharsets.UTF_8));
					digestOk = Base64.getEncoder().encodeToString(sha1.digest()).equals(find(token, "Password"));
				} catch (Exception e) {
					// no or incomplete token
				}
				String id = find(request, "id");
				String answer;
				if (digestOk && id != null && id.matches("\\d{1,9}")) {
					answer = "<ns:getInfoResponse xmlns:ns=\"urn:info\"><ns:name>Caller " + id + " (" + xml(user)
							+ ")</ns:name><ns:age>" + (Integer.parseInt(id) + 25) + "</ns:age></ns:getInfoResponse>";
				} else {
					answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
							+ (digestOk ? "id is no number" : "not authenticated") + "</faultstring></soapenv:Fault>";
				}
				reply(exchange, answer.startsWith("<soapenv:Fault>") ? 500 : 200, "text/xml; charset=utf-8",
						"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + answer
								+ "</soapenv:Body></soapenv:Envelope>");
			}
		});
	}

	/** The text of the first element of that local name, or null. */
	static String find(String xml, String element) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + element + "(?:\\s[^>]*)?>([^<]*)<").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
