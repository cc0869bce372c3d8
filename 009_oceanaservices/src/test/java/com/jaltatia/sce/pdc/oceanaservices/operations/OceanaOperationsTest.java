package com.jaltatia.sce.pdc.oceanaservices.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.test.Loopback;
import com.jaltatia.sce.runtime.test.TestSessions;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Oceana operations of a flow against a loopback Oceana service: customer management finds a
 * customer by the e-mail it receives, the core data service records the journey elements it
 * receives per context.
 */
class OceanaOperationsTest {

	private static final String[] FIELDS = { "email", "phone", "result", "contextid", "element" };

	private HttpServer oceana;
	private String server;
	private final Map<String, String> customers = new HashMap<String, String>();
	private final Map<String, List<String>> journeys = new HashMap<String, List<String>>();
	private SCESession session;

	@BeforeEach
	void start() throws Exception {
		customers.put("ann@example.com", "C-1001");
		oceana = Loopback.httpServer("/services/CustomerManagement/rest/customers/customerId", x -> {
			JSONObject search = new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String id = customers.get(search.optString("email"));
			Loopback.reply(x, id == null ? 404 : 200, null, id == null ? "{\"error\":\"no customer\"}" : "{\"customerId\":\"" + id + "\"}");
		});
		oceana.createContext("/services/OceanaCoreDataService/oceana/data/update/journeyElement/", x -> {
			String path = x.getRequestURI().getPath();
			String contextId = path.substring(path.lastIndexOf('/') + 1);
			journeys.computeIfAbsent(contextId, k -> new ArrayList<String>())
					.add(x.getRequestURI().getQuery().substring("journeyElement=".length()));
			Loopback.reply(x, 200, null, "{}");
		});
		server = "127.0.0.1:" + oceana.getAddress().getPort();

		session = TestSessions.newSession(Collections.singletonMap("runtime-Platform", "Desktop"), null);
		session.putVariable(ComplexVariable.createComplexVariable("oceana", FIELDS,
				new String[] { "ann@example.com", "", "", "ctx42", "IVRMainMenu" }, null, session, false, false));
		// the platform parameter the simulator gives when Oceana services run against a server
		Toolkit.getPlatformParams(session).setValue("__VPEDContextStore", server);
	}

	@AfterEach
	void stop() {
		oceana.stop(0);
	}

	private FindCustomerId findCustomerId(String cmIp) {
		return new FindCustomerId(cmIp, "", true, "oceana", "email", "oceana", "phone", "", "", "", "", "", "", "", "",
				"", "", "oceana", "result");
	}

	@Test
	void findsCustomerIdByEmail() throws Exception {
		new TestSessions.DataNode(findCustomerId(server)).executeDataActions(session);
		assertEquals("C-1001", new JSONObject(session.getVariableField("oceana", "result").getStringValue())
				.getString("customerId"));

		session.getVariableField("oceana", "email").setValue("bob@example.com");
		findCustomerId(server).execute(session);
		assertEquals("", session.getVariableField("oceana", "result").getStringValue());
	}

	@Test
	void findCustomerIdWithoutServerIsRefused() {
		SCERuntimeException e = assertThrows(SCERuntimeException.class, () -> findCustomerId("").execute(session));
		assertTrue(e.getMessage().startsWith("ERROR : "));
	}

	@Test
	void updatesJourneyOfContext() throws Exception {
		new TestSessions.DataNode(
				new UpdateJourneyElement(server, "", true, "oceana", "contextid", "oceana", "element", false))
				.executeDataActions(session);
		assertEquals(Collections.singletonList("IVRMainMenu"), journeys.get("ctx42"));
	}

	@Test
	void journeyElementThatIsNoUriTextIsRefused() {
		session.getVariableField("oceana", "element").setValue("{\"step\": \"menu\"}");
		assertThrows(SCERuntimeException.class,
				() -> new UpdateJourneyElement(server, "", true, "oceana", "contextid", "oceana", "element", false)
						.execute(session));
		assertTrue(journeys.isEmpty());
	}
}
