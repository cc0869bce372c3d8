package com.jaltatia.ceevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * R18: events posted to the collaboration environment's eventing connector, a small one on loopback that takes an
 * event whose body is JSON.
 */
public class CollaborationEnvironmentTest {

	private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"[^\r]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
			Pattern.DOTALL);

	private HttpServer server;
	private final Map<String, String> parts = new HashMap<String, String>();

	@BeforeEach
	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/services/EventingConnector/events", this::handle);
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		parts.clear();
		Matcher m = PART.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		while (m.find()) {
			parts.put(m.group(1), m.group(2));
		}
		int status = 200;
		String reply = "accepted " + parts.get("type");
		try {
			new JSONObject(parts.get("eventBody"));
		} catch (JSONException e) {
			status = 400;
			reply = "eventBody is no JSON";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Test
	void postsEventsAsMultipart() throws Exception {
		CollaborationEnvironment ce = new CollaborationEnvironment("127.0.0.1:" + server.getAddress().getPort(), 2000);

		ce.startNamedWorkFlow(new EventDescriptor("ODEvent", "STARTWF", "1", "{\"aaa\" : \"111\"}"), "SampleEventTest");
		assertEquals("ODEvent", parts.get("family"));
		assertEquals("STARTWF", parts.get("type"));
		assertEquals("1", parts.get("version"));
		assertEquals("SampleEventTest", parts.get("metadata-workflowname"));
		assertEquals("", parts.get("metadata-correlationId"));
		assertEquals("{\"aaa\" : \"111\"}", parts.get("eventBody"));

		Exception e = assertThrows(CollaborationEnvironmentException.class,
				() -> ce.sendWorkFlowEvent(new EventDescriptor("ODEvent", "NEXT", "1", "no json"), "wf-42"));
		assertEquals("wf-42", parts.get("metadata-correlationId"));
		assertTrue(e.getCause().getMessage().contains("400 eventBody is no JSON"), e.getCause().getMessage());
	}
}
