package com.jaltatia.sce.runtime.test;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;

/**
 * A small SOAP service on loopback at /info for the SOAP connectors: it checks the WS-Security Username Token
 * (password digest of "secret") and answers getInfo from the request, name "Caller id (user)" (user followed by
 * "+ts" where the header holds a Timestamp) and age id + 25; without a valid token, a fault.
 */
public final class InfoSoapService {

	private InfoSoapService() {
	}

	public static HttpServer start() throws IOException {
		return Loopback.httpServer("/info", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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
			String body = digestOk
					? "<ns:getInfoResponse xmlns:ns=\"urn:info\"><ns:name>Caller " + id + " (" + user + ")</ns:name><ns:age>"
							+ (Integer.parseInt(id) + 25) + "</ns:age></ns:getInfoResponse>"
					: "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>not authenticated</faultstring></soapenv:Fault>";
			Loopback.reply(exchange, digestOk ? 200 : 500, "text/xml; charset=utf-8",
					"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
							+ "</soapenv:Body></soapenv:Envelope>");
		});
	}

	/**
	 * Starts the application /app in a Tomcat with the context parameters of the InfoService operation: its end point on
	 * soap (Unreachable_EndPoint, one nobody answers at), authentication, user alice and password secret (encrypted,
	 * sent as digest); the data node at /data and proxy at /proxyName.
	 */
	public static EmbeddedTomcat startApp(HttpServer soap, String authentication, String proxyName, HttpServlet proxy) throws Exception {
		EmbeddedTomcat tomcat = new EmbeddedTomcat();
		Context ctx = tomcat.addContext("/app");
		ctx.addParameter("InfoService_EndPoint", "http://127.0.0.1:" + soap.getAddress().getPort() + "/info");
		ctx.addParameter("Unreachable_EndPoint", "http://127.0.0.1:" + Loopback.closedPort() + "/info");
		ctx.addParameter("InfoService_Authentication", authentication);
		ctx.addParameter("InfoService_UserName", "alice");
		ctx.addParameter("InfoService_Password", new String(Crypto.encrypt("secret".getBytes())));
		ctx.addParameter("InfoService_SendPasswordInClear", "false");
		EmbeddedTomcat.map(ctx, proxyName, proxy);
		EmbeddedTomcat.map(ctx, "data", new DataNode());
		tomcat.start("/app");
		return tomcat;
	}

	/**
	 * Runs the getInfo operation class named by the request (op) as a flow's data node does, on the flow's
	 * variables custId (the request's id), custName and custAge; answers "custName|custAge".
	 */
	public static class DataNode extends DataNodeServlet {
		protected void run(HttpServletRequest request, SCESession mySession, PrintWriter out) throws Exception {
			mySession.putVariable(SimpleVariable.createSimpleVariable("custId", request.getParameter("id"), null, mySession, false, false));
			mySession.putVariable(SimpleVariable.createSimpleVariable("custName", "", null, mySession, false, false));
			mySession.putVariable(SimpleVariable.createSimpleVariable("custAge", "", null, mySession, false, false));
			((IExecutable) Class.forName(request.getParameter("op")).getConstructor(IRuntimeSession.class).newInstance(mySession)).execute();
			out.print(mySession.getVariableField("custName").getStringValue() + "|" + mySession.getVariableField("custAge").getStringValue());
		}
	}

	static String find(String xml, String element) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + element + "(?:\\s[^>]*)?>([^<]*)<").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
