package com.jaltatia.sce.contextstoreaccess;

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
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * R15: context store access through its REST service; a small context store runs on loopback.
 */
public class ContextStoreTest {

	private static final String BASE = "/services/ContextStoreRest/cs/contexts/";

	private HttpServer server;
	private final Map<String, JSONObject> contexts = new HashMap<String, JSONObject>();

	@BeforeEach
	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(BASE, this::handle);
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring(BASE.length());
		String reply;
		int status = 200;
		if (exchange.getRequestMethod().equals("POST")) {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			contexts.put(body.getString("contextId"), body.getJSONObject("data"));
			reply = new JSONObject().put("data", new JSONObject().put("contextId", body.getString("contextId"))).toString();
		} else if (contexts.containsKey(id)) {
			reply = new JSONObject().put("data", contexts.get(id)).toString();
		} else {
			status = 404;
			reply = "{\"message\":\"no context " + id + "\"}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Test
	void createGetAndMissingContext() throws Exception {
		ContextStore store = new ContextStore("127.0.0.1:" + server.getAddress().getPort(), 2000);
		Properties props = new Properties();
		props.setProperty("customer", "4711");
		props.setProperty("topic", "billing");

		assertEquals("call-1", store.createContext("call-1", props, 60));
		assertEquals(props, store.getContext("call-1"));
		assertEquals("4711", contexts.get("call-1").getString("customer"));

		ContextStoreException e = assertThrows(ContextStoreException.class, () -> store.getContext("call-2"));
		assertTrue(e.getMessage().contains("404"), e.getMessage());
	}
}
