/*
 * Declares SOAP operation classes as the designer generates them for getInfo and starts
 * SoapConnectorCase's app with them. That start also takes a Ws2Proxy, the Username Token with
 * Timestamp mode and an expected user label. GetInfo sends custId as the id field and maps the
 * reply's name and age into custName and custAge. Its subclasses change only the endpoint
 * parameter or the user name, after GetInfo's constructor has set everything else.
 */
package com.jaltatia.sce.runtime.connectivity.ws2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.ccxml.Ws2Proxy;
import com.jaltatia.sce.runtime.test.SoapConnectorCase;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SOAP connector 2 (Axis 2) with its CCXML proxy, with the WS-Security header Username Token (password digest)
 * with Timestamp; the tests are SoapConnectorCase's and the one below.
 */
class Ws2ConnectorTest extends SoapConnectorCase {

	static final String XSD = "http://www.w3.org/2001/XMLSchema";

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
			// Runs after GetInfo's constructor, so this endpoint parameter replaces
			// InfoService_EndPoint.
			setEndpointFromParameter("Unreachable_EndPoint");
		}
	}

	/** The same, for the domain user CORP\alice. */
	public static class GetInfoAsDomainUser extends GetInfo {
		public GetInfoAsDomainUser(IRuntimeSession mySession) {
			super(mySession);
			// Sets the userName field directly after the constructor chain, overriding whatever
			// the UserName parameter gave.
			userName = "CORP\\alice";
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Only GetInfo and GetInfoUnreachable are passed here; the domain-user class is reached by
		// its class name in the request.
		startApp(CallService.USERNAME_TOKEN_WITH_TIMESTAMP, "Ws2Proxy", new Ws2Proxy(), "alice+ts", GetInfo.class, GetInfoUnreachable.class);
	}

	@Test
	void ccxmlProxyEscapesABackslashInAnOutput() throws Exception {
		String answer = tomcat.get("Ws2Proxy?classname=" + GetInfoAsDomainUser.class.getName() + "&id=17");
		// The Java literal's four backslashes stand for two in the answer: the name's single
		// backslash, escaped by the proxy in its output.
		assertTrue(answer.contains("name = \"Caller 17 (CORP\\\\alice+ts)\";"), answer);
	}
}
