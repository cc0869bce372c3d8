package com.jaltatia.sce.runtime.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.servers.InfoSoapService;
import stubs.servers.StubServer;

/**
 * The tests of a SOAP connector (019's Axis 1, 028's Axis 2), in a servlet container, calling the SOAP service's
 * stand-in (stubs.servers.InfoSoapService) on loopback, which checks the WS-Security Username Token and answers from
 * the request. The subclass starts the application with startApp.
 */
public abstract class SoapConnectorCase {

	private static StubServer soap;
	protected static EmbeddedTomcat tomcat;
	private static String proxyName;
	private static String user;
	private static String getInfo;
	private static String getInfoUnreachable;

	/**
	 * Starts the service's stand-in and the application /app in a Tomcat with the context parameters of the
	 * InfoService operation: its end point on the stand-in (Unreachable_EndPoint, one nobody answers at),
	 * authentication, user alice and password secret (encrypted, sent as digest); the data node at /data and the
	 * connector's CCXML proxy at /name. The service names the caller user. operation: the getInfo operation class as
	 * the designer generates it (end point InfoService_EndPoint), unreachable: the same at Unreachable_EndPoint.
	 */
	protected static void startApp(String authentication, String name, HttpServlet proxy, String serviceUser,
			Class<?> operation, Class<?> unreachable) throws Exception {
		soap = new InfoSoapService(0).start();
		tomcat = new EmbeddedTomcat();
		Context ctx = tomcat.addContext("/app");
		ctx.addParameter("InfoService_EndPoint", "http://127.0.0.1:" + soap.port() + "/info");
		ctx.addParameter("Unreachable_EndPoint", "http://127.0.0.1:" + Loopback.closedPort() + "/info");
		ctx.addParameter("InfoService_Authentication", authentication);
		ctx.addParameter("InfoService_UserName", "alice");
		ctx.addParameter("InfoService_Password", new String(Crypto.encrypt("secret".getBytes())));
		ctx.addParameter("InfoService_SendPasswordInClear", "false");
		EmbeddedTomcat.map(ctx, name, proxy);
		EmbeddedTomcat.map(ctx, "data", new DataNode());
		tomcat.start("/app");
		proxyName = name;
		user = serviceUser;
		getInfo = operation.getName();
		getInfoUnreachable = unreachable.getName();
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		soap.stop();
	}

	@Test
	void callStoresBothOutputFields() throws Exception {
		assertEquals("Caller 17 (" + user + ")|42", tomcat.get("data?op=" + getInfo + "&id=17"));
	}

	@Test
	void ccxmlProxyAnswersTheOutputsAsJavaScript() throws Exception {
		String answer = tomcat.get(proxyName + "?classname=" + getInfo + "&id=17");
		assertTrue(answer.contains("name = \"Caller 17 (" + user + ")\";\nage = \"42\";\nproxyResult = \"OKAY\";"), answer);
	}

	@Test
	void unreachableEndpointIsAWebServiceError() throws Exception {
		String answer = tomcat.get("data?op=" + getInfoUnreachable + "&id=17");
		assertTrue(answer.startsWith("error: Error on Web Service call:"), answer);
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
}
