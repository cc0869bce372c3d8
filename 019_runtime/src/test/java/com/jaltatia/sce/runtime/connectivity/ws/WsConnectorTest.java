package com.jaltatia.sce.runtime.connectivity.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.ccxml.WsProxy;
import com.jaltatia.sce.runtime.connectivity.ws.info.InfoSoapStub;
import com.jaltatia.sce.runtime.test.EmbeddedTomcat;
import com.jaltatia.sce.runtime.test.InfoSoapService;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.sun.net.httpserver.HttpServer;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SOAP connector (Axis 1) in a servlet container, calling a small SOAP service on loopback that
 * checks the WS-Security Username Token (password digest) and answers from the request.
 */
class WsConnectorTest {

	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	static HttpServer soap;
	static EmbeddedTomcat tomcat;

	/** The operation class as the designer generates it for InfoService.getInfo. */
	public static class GetInfo extends CallService {
		public GetInfo(IRuntimeSession mySession) {
			super(mySession);
			setServiceName("InfoService");
			setPackageName("com.jaltatia.sce.runtime.connectivity.ws.info");
			setEndPoint("InfoService_EndPoint");
			setOperation(new QName(InfoSoapStub.NS, "getInfo"));
			setAuthentication("InfoService_Authentication");
			setUserName("InfoService_UserName");
			setPassword("InfoService_Password");
			setSendPasswordInClear("InfoService_SendPasswordInClear");
			addInParameter(new QName(InfoSoapStub.NS, "id"), new QName(XSD, "string"), "custId", false, false, false);
			addOutParameter(new QName(InfoSoapStub.NS, "name"), new QName(XSD, "string"), "custName", false, false, false);
			addOutParameter(new QName(InfoSoapStub.NS, "age"), new QName(XSD, "int"), "custAge", false, false, false);
		}
	}

	public static class GetInfoUnreachable extends GetInfo {
		public GetInfoUnreachable(IRuntimeSession mySession) {
			super(mySession);
			setEndPoint("Unreachable_EndPoint");
		}
	}

	@BeforeAll
	static void start() throws Exception {
		soap = InfoSoapService.start();
		tomcat = InfoSoapService.startApp(soap, CallService.USERNAME_TOKEN, "WsProxy", new WsProxy());
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		soap.stop(0);
	}

	@Test
	void callStoresBothOutputFields() throws Exception {
		assertEquals("Caller 17 (alice)|42", tomcat.get("data?op=" + GetInfo.class.getName() + "&id=17"));
	}

	@Test
	void ccxmlProxyAnswersTheOutputsAsJavaScript() throws Exception {
		String answer = tomcat.get("WsProxy?classname=" + GetInfo.class.getName() + "&id=17");
		assertTrue(answer.contains("name = \"Caller 17 (alice)\";\nage = \"42\";\nproxyResult = \"OKAY\";"), answer);
	}

	@Test
	void unreachableEndpointIsAWebServiceError() throws Exception {
		String answer = tomcat.get("data?op=" + GetInfoUnreachable.class.getName() + "&id=17");
		assertTrue(answer.startsWith("error: Error on Web Service call:"), answer);
	}
}
