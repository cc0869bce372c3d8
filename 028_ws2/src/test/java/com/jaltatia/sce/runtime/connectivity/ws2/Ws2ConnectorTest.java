package com.jaltatia.sce.runtime.connectivity.ws2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.ccxml.Ws2Proxy;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SOAP connector 2 (Axis 2) in a servlet container, calling a small SOAP service on loopback that
 * checks the WS-Security header (Username Token with password digest, Timestamp) and answers from the
 * request.
 */
class Ws2ConnectorTest {

	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	static HttpServer soap;
	static Tomcat tomcat;
	static String base;

	static final String NS = "urn:info";

	/** The operation class as the designer generates it for InfoService.getInfo. */
	public static class GetInfo extends CallService {
		public GetInfo(IRuntimeSession mySession) {
			super(mySession);
			setServiceName("InfoService");
			setEndpointFromParameter("InfoService_EndPoint");
			setOperation(new QName(NS, "getInfo"));
			setSOAPAction("urn:info#getInfo");
			setAuthenticationFromParameter("InfoService_Authentication");
			setUserNameFromParameter("InfoService_UserName");
			setPasswordFromParameter("InfoService_Password");
			setSendPasswordInClearFromParameter("InfoService_SendPasswordInClear");
			WsParam in = new WsParam(new QName(NS, "getInfo"), null, "ns", null, false, false, false);
			in.addField(new WsParamField(new QName(NS, "id"), new QName(XSD, "string"), "ns", "custId", false, false, false));
			addInParameter(in);
			WsParam out = new WsParam(new QName(NS, "getInfoResponse"), null, "ns", null, false, false, false);
			out.addField(new WsParamField(new QName(NS, "name"), new QName(XSD, "string"), "ns", "custName", false, false, false));
			out.addField(new WsParamField(new QName(NS, "age"), new QName(XSD, "int"), "ns", "custAge", false, false, false));
			addOutParameter(out);
		}
	}

	public static class GetInfoUnreachable extends GetInfo {
		public GetInfoUnreachable(IRuntimeSession mySession) {
			super(mySession);
			setEndpointFromParameter("Unreachable_EndPoint");
		}
	}

	/** Runs the operation as a flow's data node does, on the flow's variables. */
	public static class DataNode extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			SCESession mySession = SCESession.getSession(request, response, this);
			mySession.pushFrame(mySession.getAppName());
			mySession.putVariable(SimpleVariable.createSimpleVariable("custId", request.getParameter("id"), null, mySession, false, false));
			mySession.putVariable(SimpleVariable.createSimpleVariable("custName", "", null, mySession, false, false));
			mySession.putVariable(SimpleVariable.createSimpleVariable("custAge", "", null, mySession, false, false));
			PrintWriter out = response.getWriter();
			try {
				((CallService) Class.forName(request.getParameter("op")).getConstructor(IRuntimeSession.class).newInstance(mySession)).execute();
				out.print(mySession.getVariableField("custName").getStringValue() + "|" + mySession.getVariableField("custAge").getStringValue());
			} catch (SCERuntimeException e) {
				out.print("error: " + e.getMessage() + " / " + e.getCause());
			} catch (Exception e) {
				throw new IOException(e);
			} finally {
				mySession.removeSession();
			}
		}
	}

	@BeforeAll
	static void start() throws Exception {
		soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		soap.createContext("/info", exchange -> {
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
			byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
					+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(digestOk ? 200 : 500, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		soap.start();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}

		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("ws2test").toString());
		tomcat.setPort(0);
		Context ctx = tomcat.addContext("/app", Files.createTempDirectory("ws2app").toString());
		ctx.addParameter("InfoService_EndPoint", "http://127.0.0.1:" + soap.getAddress().getPort() + "/info");
		ctx.addParameter("Unreachable_EndPoint", "http://127.0.0.1:" + closedPort + "/info");
		ctx.addParameter("InfoService_Authentication", CallService.USERNAME_TOKEN_WITH_TIMESTAMP);
		ctx.addParameter("InfoService_UserName", "alice");
		ctx.addParameter("InfoService_Password", new String(Crypto.encrypt("secret".getBytes())));
		ctx.addParameter("InfoService_SendPasswordInClear", "false");
		Tomcat.addServlet(ctx, "Ws2Proxy", new Ws2Proxy());
		ctx.addServletMappingDecoded("/Ws2Proxy", "Ws2Proxy");
		Tomcat.addServlet(ctx, "data", new DataNode());
		ctx.addServletMappingDecoded("/data", "data");
		tomcat.getConnector();
		tomcat.start();
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app/";
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		soap.stop(0);
	}

	@Test
	void callWithUsernameTokenAndTimestampStoresBothOutputFields() throws Exception {
		assertEquals("Caller 17 (alice+ts)|42", get("data?op=" + GetInfo.class.getName() + "&id=17"));
	}

	@Test
	void ccxmlProxyAnswersTheOutputsAsJavaScript() throws Exception {
		String answer = get("Ws2Proxy?classname=" + GetInfo.class.getName() + "&id=17");
		assertTrue(answer.contains("name = \"Caller 17 (alice+ts)\";\nage = \"42\";\nproxyResult = \"OKAY\";"), answer);
	}

	@Test
	void unreachableEndpointIsAWebServiceError() throws Exception {
		String answer = get("data?op=" + GetInfoUnreachable.class.getName() + "&id=17");
		assertTrue(answer.startsWith("error: Error on Web Service call:"), answer);
	}

	static String find(String xml, String element) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + element + "(?:\\s[^>]*)?>([^<]*)<").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static String get(String path) throws IOException {
		try (InputStream in = new URL(base + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
		}
	}
}
