/*
 * Runs a CallService operation, built by juju() with the designer's settings, against HTTP peers
 * on loopback and checks what it stores or how it fails. The session and variable fields are
 * dynamic proxies over this test's own params and variables maps. The operation therefore reads
 * its endpoint and timeout from params and writes its output through setValue into variables. Each
 * test fills the maps, builds and executes the operation, then reads variables.get("Outout").
 * Runtime errors come back as IllegalStateException, so failures can be caught with assertThrows.
 */
package com.jaltatia.sce.runtime.connectivity.restws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.test.Loopback;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.junit.jupiter.api.Test;

import stubs.servers.RestService;
import stubs.servers.StubServer;

/**
 * A REST operation set up as the designer generates it (see 001 juju), run against juju's REST
 * service stand-in (and other peers) on loopback.
 */
public class CallServiceTest {

	/**
	 * Context parameters returned by getParameter; juju() names the keys it reads through the
	 * FromParameter setters.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	/**
	 * Backing store for every variable field, keyed by variable name; inputs are put here before
	 * execute, and outputs appear here after it.
	 */
	private final Map<String, Object> variables = new HashMap<String, Object>();
	/**
	 * Read on each isTraceEnabled call, so flipping it before building a new session changes
	 * tracing for that run.
	 */
	private boolean traceOn = true;

	/** A session with context parameters and simple variables; trace on unless turned off. */
	private IRuntimeSession session() {
		// A trace output that answers every call with null.
		ITraceInfo trace = (ITraceInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ITraceInfo.class }, (p, m, a) -> null);
		// Methods not handled in the switch fall to the default case and return null.
		return (IRuntimeSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IRuntimeSession.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getParameter": return params.get(a[0]);
			case "isTraceEnabled": return traceOn;
			case "getTraceOutput": return trace;
			// A new field proxy is made on each lookup, bound only to the name; all state lives in
			// the variables map.
			case "getVariableField": return field(((VariableName) a[0]).getVarName());
			// Turns the operation's runtime error into an IllegalStateException with its message
			// and, when a second argument is passed, its cause; tests then inspect getCause().
			case "throwRTException": throw new IllegalStateException((String) a[0], a.length > 1 ? (Exception) a[1] : null);
			default: return null;
			}
		});
	}

	private IVariableField field(String name) {
		return (IVariableField) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IVariableField.class }, (p, m, a) -> {
			// setValue stores its first argument under the field's name.
			if (m.getName().equals("setValue"))
				variables.put(name, a[0]);
			// getStringValue gives String.valueOf, so an unset variable reads as the text "null";
			// every other method returns the raw stored object.
			return m.getName().equals("getStringValue") ? String.valueOf(variables.get(name)) : variables.get(name);
		});
	}

	/** The juju operation of 001_flow: POST of a JSON body, whole XML reply into Outout. */
	private CallService juju(IRuntimeSession session) {
		CallService op = new CallService(session);
		op.setServiceName("juju");
		op.setHttpMethod("POST");
		op.setOutputFormat("XML");
		op.setUseQuery("true");
		op.setUseJavaObject("true");
		op.setUseBody("true");
		op.setTimeoutSecondsFromParameter("jujuTimeoutSeconds");
		op.setEndpointFromParameter("jujuEndpointUrl");
		op.setOperation(new QName("", "juju_OP"));
		// The (ALL) output, unwrapped, is what carries the reply into Outout.
		WsParam out = new WsParam(new QName("(ALL)"));
		out.setWrapped(false);
		out.setParamType(0);
		out.setDDVariableName("Outout");
		op.addOutParameter(out);
		// The lang input takes the language variable; with query mode on it ends up as ?lang=en in
		// the request path.
		WsParam in = new WsParam(new QName("lang"));
		in.setParamType(0);
		in.setDDVariableName("language");
		op.addInParameter(in);
		// The message body is passed Base64-encoded: a JSON line, then the template.
		// postStoresXmlReply shows _{user}_ replaced by the user variable.
		op.setMessageBody(Base64.getEncoder().encodeToString("JSON\r\n{\"login\": \"_{user}_\"}".getBytes(StandardCharsets.UTF_8)));
		return op;
	}

	@Test
	public void postStoresXmlReply() throws Exception {
		// Port 0 lets the OS choose a free port; server.port() reads it back for the endpoint URL.
		StubServer server = new RestService(0).start();
		try {
			params.put("jujuEndpointUrl", "http://127.0.0.1:" + server.port() + "/svc");
			params.put("jujuTimeoutSeconds", "10");
			variables.put("user", "svi@mail.com");
			variables.put("language", "en");
			juju(session()).execute();

			OMElement reply = (OMElement) variables.get("Outout");
			// The reply's attributes echo the request's method, content type and path, so these
			// checks test what was sent.
			assertEquals("POST", reply.getAttributeValue(new QName("method")));
			assertTrue(reply.getAttributeValue(new QName("type")).startsWith("application/json"));
			assertEquals("/svc?lang=en", reply.getAttributeValue(new QName("path")));
			assertEquals("{\"login\": \"svi@mail.com\"}", reply.getFirstElement().getText());
		} finally {
			// Stopped in finally so a failed assertion still frees the port.
			server.stop();
		}
	}

	@Test
	public void leadingQueryParameterKeepsQueryWithoutQueryMode() throws Exception {
		StubServer server = new RestService(0).start();
		try {
			params.put("jujuEndpointUrl", "http://127.0.0.1:" + server.port() + "/svc");
			variables.put("user", "svi@mail.com");
			variables.put("language", "en");
			CallService op = juju(session());
			op.setUseQuery("false");
			// Even with query mode off, param type 1 still puts lang into the query string.
			op.getInParameters().get(0).setParamType(1);
			op.execute();

			assertEquals("/svc?lang=en", ((OMElement) variables.get("Outout")).getAttributeValue(new QName("path")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void textReplyIsReadByUniversalBuilder() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		callWithTextReply(calls, "200 OK", "hello");
		// no builder for text/plain: the universal builder is registered and the call made again
		assertEquals(2, calls.get());
		assertEquals("hello", variables.get("Outout"));
	}

	@Test
	public void textErrorReplyIsReported() throws Exception {
		assertThrows(IllegalStateException.class, () -> callWithTextReply(new AtomicInteger(), "500 Internal Server Error", "oops"));
		assertEquals(null, variables.get("Outout"));
	}

	/** Calls juju with GET for a String against a peer that answers every connection (the first call and its rerun) with the status and plain text. */
	private void callWithTextReply(AtomicInteger calls, String status, String text) throws Exception {
		try (ServerSocket server = Loopback.peer(0, s -> {
			calls.incrementAndGet();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			while (!in.readLine().isEmpty());
			// Content-Length uses text.length(), which equals the byte count only for ASCII text
			// such as the texts passed here.
			s.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + text.length() + "\r\nConnection: close\r\n\r\n" + text).getBytes(StandardCharsets.UTF_8));
		})) {
			params.put("jujuEndpointUrl", "http://127.0.0.1:" + server.getLocalPort() + "/svc");
			variables.put("language", "en");
			CallService op = juju(session());
			op.setHttpMethod("GET");
			op.setOutputFormat("String");
			op.setUseJavaObject("false");
			op.execute();
		}
	}

	@Test
	public void unreachableEndpointIsReported() throws Exception {
		// The ConnectException check below shows that nothing accepts connections on this port.
		params.put("jujuEndpointUrl", "http://127.0.0.1:" + Loopback.closedPort() + "/svc");
		variables.put("user", "x");
		variables.put("language", "en");
		// with tracing on and off
		for (boolean trace : new boolean[] { true, false }) {
			// Each pass builds a new session, which reads traceOn, so both tracing paths are
			// exercised.
			traceOn = trace;
			IllegalStateException e = assertThrows(IllegalStateException.class, () -> juju(session()).execute());
			assertTrue(e.getCause() instanceof AxisFault);
			// Expected cause chain: the IllegalStateException wraps an AxisFault, which wraps the
			// ConnectException.
			assertTrue(e.getCause().getCause() instanceof ConnectException);
			// The failed call must leave the output unset on both passes.
			assertEquals(null, variables.get("Outout"));
		}
	}
}
