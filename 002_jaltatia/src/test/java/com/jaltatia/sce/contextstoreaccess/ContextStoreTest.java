/*
 * Runs ContextStore against a local context-store service. A context created under a given id, or
 * under one the store chooses, reads back equal to the properties stored. An unknown id fails with
 * ContextStoreException carrying 404, and an id with a space fails with the same exception type.
 */
package com.jaltatia.sce.contextstoreaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import stubs.servers.ContextStoreService;
import stubs.servers.StubServer;

/**
 * Context store access through its REST service; the context store's stand-in runs on loopback.
 */
public class ContextStoreTest {

	@Test
	void createGetAndMissingContext() throws Exception {
		StubServer server = new ContextStoreService(0).start();
		try {
			ContextStore store = new ContextStore("127.0.0.1:" + server.port(), 2000);
			Properties props = new Properties();
			props.setProperty("customer", "4711");
			props.setProperty("topic", "billing");

			// createContext returns the id the context was stored under, here the one it was
			// given.
			assertEquals("call-1", store.createContext("call-1", props, 60));
			assertEquals(props, store.getContext("call-1"));
			// without an id the store names the context
			String named = store.createContext("", props, 60);
			assertEquals(props, store.getContext(named));

			ContextStoreException e = assertThrows(ContextStoreException.class, () -> store.getContext("call-2"));
			assertTrue(e.getMessage().contains("404"), e.getMessage());
		} finally {
			server.stop();
		}
	}

	@Test
	void idThatCannotFormAUrlIsReportedAsContextStoreError() {
		// No service is started here, and only the exception type is checked.
		ContextStore store = new ContextStore("127.0.0.1:1", 2000);
		assertThrows(ContextStoreException.class, () -> store.getContext("call 2"));
	}
}
