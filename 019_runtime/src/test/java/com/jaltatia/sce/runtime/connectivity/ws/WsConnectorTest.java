/*
 * Runs SoapConnectorCase's tests against the Axis 1 CallService and its CCXML WsProxy, with a
 * Username Token. The GetInfo classes are configured as generated operations are. They name
 * context parameters for the end point and credentials and map the custId, custName and custAge
 * variables to the service's id, name and age. Two further tests check that a backslash in an
 * output is escaped, and that array parameters are passed as holder objects.
 */
package com.jaltatia.sce.runtime.connectivity.ws;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.ccxml.WsProxy;
import com.jaltatia.sce.runtime.connectivity.ws.holders.ArrayOf_xsd_stringHolder;
import com.jaltatia.sce.runtime.test.SoapConnectorCase;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.info.InfoSoapStub;

/**
 * The SOAP connector (Axis 1) with its CCXML proxy, through the service's Axis client (stubs.servers.info) with the
 * WS-Security Username Token (password digest); the tests are SoapConnectorCase's and the ones below.
 */
class WsConnectorTest extends SoapConnectorCase {

	/**
	 * The XML Schema namespace that qualifies the string and int parameter types.
	 */
	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The operation class as the designer generates it for InfoService.getInfo. */
	public static class GetInfo extends CallService {
		/**
		 * The set calls pass context parameter names, which startApp fills with the end point,
		 * authentication type, user and encrypted password.
		 */
		public GetInfo(IRuntimeSession mySession) {
			super(mySession);
			setServiceName("InfoService");
			setPackageName("stubs.servers.info");
			setEndPoint("InfoService_EndPoint");
			setOperation(new QName(InfoSoapStub.NS, "getInfo"));
			setAuthentication("InfoService_Authentication");
			setUserName("InfoService_UserName");
			setPassword("InfoService_Password");
			setSendPasswordInClear("InfoService_SendPasswordInClear");
			// The id input is taken from custId; the name and age outputs are stored in custName
			// and custAge.
			addInParameter(new QName(InfoSoapStub.NS, "id"), new QName(XSD, "string"), "custId", false, false, false);
			addOutParameter(new QName(InfoSoapStub.NS, "name"), new QName(XSD, "string"), "custName", false, false, false);
			addOutParameter(new QName(InfoSoapStub.NS, "age"), new QName(XSD, "int"), "custAge", false, false, false);
		}
	}

	/**
	 * The only change is the end point parameter, which startApp points at a closed loopback port.
	 */
	public static class GetInfoUnreachable extends GetInfo {
		public GetInfoUnreachable(IRuntimeSession mySession) {
			super(mySession);
			setEndPoint("Unreachable_EndPoint");
		}
	}

	/** The same, for the domain user CORP\alice. */
	public static class GetInfoAsDomainUser extends GetInfo {
		public GetInfoAsDomainUser(IRuntimeSession mySession) {
			super(mySession);
			// The userName field is overwritten with a literal domain user, so the service's reply
			// contains a backslash.
			userName = "CORP\\alice";
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// The proxy is mapped as WsProxy and the service is expected to name the caller by the
		// plain user name.
		startApp(CallService.USERNAME_TOKEN, "WsProxy", new WsProxy(), "alice", GetInfo.class, GetInfoUnreachable.class);
	}

	@Test
	void ccxmlProxyEscapesABackslashInAnOutput() throws Exception {
		String answer = tomcat.get("WsProxy?classname=" + GetInfoAsDomainUser.class.getName() + "&id=17");
		// The Java literal holds two backslash characters, the escaped form of the single one in
		// the service's reply.
		assertTrue(answer.contains("name = \"Caller 17 (CORP\\\\alice)\";"), answer);
	}

	@Test
	void arrayParametersTravelInTheHolderOfTheWholeArray() throws Exception {
		// No session is given, since only the building of the call's arguments is tested and
		// nothing is sent.
		CallService call = new CallService(null);
		call.setPackageName(getClass().getPackage().getName());
		QName list = new QName(InfoSoapStub.NS, "ArrayOf_xsd_string");
		// names is both an input and an output, and others is only an output; each must still give
		// one holder for the whole array.
		call.addInParameter(new QName(InfoSoapStub.NS, "names"), list, "names", false, true, false);
		call.addOutParameter(new QName(InfoSoapStub.NS, "names"), list, "names", false, true, false);
		call.addOutParameter(new QName(InfoSoapStub.NS, "others"), list, "others", false, true, false);
		List<Object> values = new ArrayList<Object>();
		call.generateInputParameters(new ArrayList<Class>(), values, call.getInParameters(), call.getOutParameters());
		// Both of the first two arguments must be holder instances; the whole list is printed if
		// the check fails.
		assertTrue(values.get(0) instanceof ArrayOf_xsd_stringHolder && values.get(1) instanceof ArrayOf_xsd_stringHolder, values.toString());
	}
}
