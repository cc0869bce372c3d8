package com.jaltatia.sce.conversationstoreaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * R15: conversation store access through its REST service; a small conversation store runs on loopback.
 */
public class ConversationStoreTest {

	private static final String BASE = "/EPWebServices/rest/conversation";

	private HttpServer server;
	private final Map<String, String> conversations = new HashMap<String, String>();
	private final Map<String, String> aliases = new HashMap<String, String>();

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

	/**
	 * /{id}/{lease}, /{id}, /addAlias/{id}?alias=..., ?alias=...[&lease=...]
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
		String query = exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String method = exchange.getRequestMethod();
		String reply = "";
		int status = 200;
		if (path.length > 2 && path[1].equals("addAlias")) {
			for (String alias : query.split("&")) {
				aliases.put(alias.substring("alias=".length()), path[2]);
			}
		} else {
			String id = path.length > 1 ? path[1] : aliases.get(query.split("&")[0].substring("alias=".length()));
			if (method.equals("POST") || (method.equals("PUT") && conversations.containsKey(id))) {
				conversations.put(id, body);
			} else if (method.equals("GET") && conversations.containsKey(id)) {
				reply = conversations.get(id);
			} else if (!method.equals("DELETE") || conversations.remove(id) == null) {
				status = 404;
				reply = "no conversation " + id;
			}
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Test
	void conversationByIdAndByAlias() throws Exception {
		ConversationStore store = new ConversationStore("127.0.0.1:" + server.getAddress().getPort(), 2000);
		Properties props = new Properties();
		props.setProperty("customer", "4711");

		store.createConversation("c1", props, 60);
		store.addAliasesByConversationId("c1", new ArrayList<String>(Arrays.asList("ani-123", "ucid-9")));
		props.setProperty("topic", "billing");
		// the first alias is unknown: the next one is tried
		store.updateConversation(new ArrayList<String>(Arrays.asList("unknown", "ucid-9")), props, 30);
		assertEquals(props, store.getConversation("c1"));
		assertEquals(props, store.getConversation(new ArrayList<String>(Arrays.asList("unknown", "ani-123"))));

		store.deleteConversation("c1");
		Exception e = assertThrows(ConversationStore.ConversationStoreException.class, () -> store.getConversation("c1"));
		assertTrue(e.getCause().getMessage().contains("404"), e.getCause().getMessage());
		// an id that makes no URL fails as the store's exception too
		assertThrows(ConversationStore.ConversationStoreException.class, () -> store.getConversation("c 1"));
	}
}
