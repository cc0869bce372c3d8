package com.jaltatia.sce.conversationstoreaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import stubs.servers.ConversationStoreService;
import stubs.servers.StubServer;

/**
 * Conversation store access through its REST service; the conversation store's stand-in runs on loopback.
 */
public class ConversationStoreTest {

	@Test
	void conversationByIdAndByAlias() throws Exception {
		StubServer server = new ConversationStoreService(0).start();
		try {
			ConversationStore store = new ConversationStore("127.0.0.1:" + server.port(), 2000);
			Properties props = new Properties();
			props.setProperty("customer", "4711");

			store.createConversation("c1", props, 60);
			// Both aliases now lead to c1.
			store.addAliasesByConversationId("c1", new ArrayList<String>(Arrays.asList("ani-123", "ucid-9")));
			props.setProperty("topic", "billing");
			// the first alias is unknown: the next one is tried
			store.updateConversation(new ArrayList<String>(Arrays.asList("unknown", "ucid-9")), props, 30);
			assertEquals(props, store.getConversation("c1"));
			// Lookup by aliases also tries them in turn, here finding c1 through ani-123.
			assertEquals(props, store.getConversation(new ArrayList<String>(Arrays.asList("unknown", "ani-123"))));

			store.deleteConversation("c1");
			Exception e = assertThrows(ConversationStore.ConversationStoreException.class, () -> store.getConversation("c1"));
			// Unlike ContextStore, the 404 is in the cause's message, not the exception's own.
			assertTrue(e.getCause().getMessage().contains("404"), e.getCause().getMessage());
			// an id that makes no URL fails as the store's exception too
			assertThrows(ConversationStore.ConversationStoreException.class, () -> store.getConversation("c 1"));
		} finally {
			server.stop();
		}
	}
}
