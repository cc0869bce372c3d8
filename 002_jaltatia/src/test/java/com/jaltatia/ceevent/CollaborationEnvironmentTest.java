/*
 * Posts two events through CollaborationEnvironment to a local eventing service, which records the
 * multipart fields of each event in arrival order. Starting a named workflow sends the workflow
 * name and an empty correlation id. A workflow event sends its id as the correlation id and, when
 * the service rejects the body, fails with CollaborationEnvironmentException whose cause carries
 * the service's 400 message.
 */
package com.jaltatia.ceevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.servers.EventingService;

/**
 * Events posted to the collaboration environment's eventing connector; its stand-in runs on loopback and takes
 * an event whose body is JSON.
 */
public class CollaborationEnvironmentTest {

	@Test
	void postsEventsAsMultipart() throws Exception {
		EventingService server = new EventingService(0);
		server.start();
		try {
			CollaborationEnvironment ce = new CollaborationEnvironment("127.0.0.1:" + server.port(), 2000);

			ce.startNamedWorkFlow(new EventDescriptor("ODEvent", "STARTWF", "1", "{\"aaa\" : \"111\"}"), "SampleEventTest");
			Map<String, String> parts = server.events().get(0);
			assertEquals("ODEvent", parts.get("family"));
			assertEquals("STARTWF", parts.get("type"));
			assertEquals("1", parts.get("version"));
			assertEquals("SampleEventTest", parts.get("metadata-workflowname"));
			assertEquals("", parts.get("metadata-correlationId"));
			assertEquals("{\"aaa\" : \"111\"}", parts.get("eventBody"));

			Exception e = assertThrows(CollaborationEnvironmentException.class,
					() -> ce.sendWorkFlowEvent(new EventDescriptor("ODEvent", "NEXT", "1", "no json"), "wf-42"));
			// The rejected event is still the second recorded entry, so the request reached the
			// service before the call failed.
			assertEquals("wf-42", server.events().get(1).get("metadata-correlationId"));
			assertTrue(e.getCause().getMessage().contains("400 eventBody is no JSON"), e.getCause().getMessage());
		} finally {
			server.stop();
		}
	}
}
