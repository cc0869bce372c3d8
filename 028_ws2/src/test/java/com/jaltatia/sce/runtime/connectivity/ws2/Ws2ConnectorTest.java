package com.jaltatia.sce.runtime.connectivity.ws2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.ccxml.Ws2Proxy;
import com.jaltatia.sce.runtime.test.EmbeddedTomcat;
import com.jaltatia.sce.runtime.test.InfoSoapService;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.sun.net.httpserver.HttpServer;

import javax.xml.namespace.QName;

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
	static EmbeddedTomcat tomcat;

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

	@BeforeAll
	static void start() throws Exception {
		soap = InfoSoapService.start();
		tomcat = InfoSoapService.startApp(soap, CallService.USERNAME_TOKEN_WITH_TIMESTAMP, "Ws2Proxy", new Ws2Proxy());
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		soap.stop(0);
	}

	@Test
	void callWithUsernameTokenAndTimestampStoresBothOutputFields() throws Exception {
		assertEquals("Caller 17 (alice+ts)|42", tomcat.get("data?op=" + GetInfo.class.getName() + "&id=17"));
	}

	@Test
	void ccxmlProxyAnswersTheOutputsAsJavaScript() throws Exception {
		String answer = tomcat.get("Ws2Proxy?classname=" + GetInfo.class.getName() + "&id=17");
		assertTrue(answer.contains("name = \"Caller 17 (alice+ts)\";\nage = \"42\";\nproxyResult = \"OKAY\";"), answer);
	}

	@Test
	void unreachableEndpointIsAWebServiceError() throws Exception {
		String answer = tomcat.get("data?op=" + GetInfoUnreachable.class.getName() + "&id=17");
		assertTrue(answer.startsWith("error: Error on Web Service call:"), answer);
	}
}
