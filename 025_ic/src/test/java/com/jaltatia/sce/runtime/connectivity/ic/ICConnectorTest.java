package com.jaltatia.sce.runtime.connectivity.ic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.connectivity.ic.pdc.ICConnectorInit;
import com.jaltatia.sce.runtime.connectivity.ic.pdc.ICOpFactory;
import com.jaltatia.sce.runtime.test.Loopback;
import com.jaltatia.sce.runtime.test.TestSessions;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The IC connector over VOX against a loopback IC connector that keeps the VDUs it is sent.
 */
class ICConnectorTest {

	private static final Pattern VOX = Pattern.compile("\\[VOX\\.(\\w+)\\((.*)\\)\\]\\[.*\\]");
	private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"");

	private HttpServer ic;
	private final Map<String, Map<String, String>> vdus = new HashMap<String, Map<String, String>>();
	private SCESession session;

	@BeforeEach
	void start() throws Exception {
		ic = Loopback.httpServer("/icconnector/RequestID", x -> reply(x, "r" + System.nanoTime()));
		ic.createContext("/icconnector/ICConnectorServer", this::command);
		Map<String, String> params = new HashMap<String, String>();
		params.put("runtime-Platform", "Desktop");
		params.put("sage.ic.localport", Integer.toString(ic.getAddress().getPort()));
		session = TestSessions.newSession(params, null);
		session.putVariable(ComplexVariable.createComplexVariable("session", new String[] { "channel", "lasterror" },
				new String[] { "12", "" }, null, session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("vdu", new String[] { "id", "customer" },
				"com.jaltatia.sce.runtime.connectivity.ic.pdc.VDUVariableFactory", session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("vdu_cache", new String[] { "id", "customer" },
				"com.jaltatia.sce.runtime.connectivity.ic.pdc.VDUCacheVariableFactory", session, false, false));
	}

	@AfterEach
	void stop() {
		ic.stop(0);
	}

	/** Answers newcall with a new VDU, setvdu/getvdu from the VDU named, as VOX replies. */
	private void command(HttpExchange x) throws java.io.IOException {
		String query = x.getRequestURI().getRawQuery();
		String message = null;
		for (String param : query.split("&")) {
			if (param.startsWith("icconnectorMessage=")) {
				message = URLDecoder.decode(param.substring(19), "UTF-8");
			}
		}
		Matcher m = VOX.matcher(message);
		m.matches();
		List<String> args = new ArrayList<String>();
		Matcher a = ARG.matcher(m.group(2));
		while (a.find()) {
			args.add(a.group(1));
		}
		String cmd = m.group(1);
		StringBuilder answer = new StringBuilder("[VOX." + cmd + "(\"" + args.get(0) + "\"");
		if (cmd.equals("newcall")) {
			String vdu = "vdu" + (vdus.size() + 1);
			vdus.put(vdu, new HashMap<String, String>());
			answer.append(",\"" + vdu + "\"");
		} else if (!vdus.containsKey(args.get(0))) {
			reply(x, "ICC Error: unknown VDU " + args.get(0));
			return;
		} else if (cmd.equals("setvdu")) {
			for (int i = 1; i + 1 < args.size(); i += 2) {
				vdus.get(args.get(0)).put(args.get(i), args.get(i + 1));
			}
		} else if (cmd.equals("getvdu")) {
			for (String name : args.subList(1, args.size())) {
				answer.append(",\"" + vdus.get(args.get(0)).getOrDefault(name, "") + "\"");
			}
		}
		reply(x, answer.append(")]").toString());
	}

	private static void reply(HttpExchange x, String text) throws java.io.IOException {
		Loopback.reply(x, 200, null, URLEncoder.encode(text, "UTF-8") + "\n");
	}

	@Test
	void newCallThenSetAndGetVDU() throws Exception {
		new ICConnectorInit().initialVariablesPosted(session, true);
		assertEquals("vdu1", session.getVariableField("vdu", "id").getStringValue());

		session.getVariableField("vdu_cache", "customer").setValue("Ann Lee");
		new TestSessions.DataNode(ICOpFactory.setVDUFields(session, Collections.singletonList("customer")))
				.executeDataActions(session);
		assertEquals("Ann Lee", vdus.get("vdu1").get("customer"));

		vdus.get("vdu1").put("customer", "Bob");
		new TestSessions.DataNode(ICOpFactory.getVDUFields(session, Collections.singletonList("customer")))
				.executeDataActions(session);
		assertEquals("Bob", session.getVariableField("vdu_cache", "customer").getStringValue());
		assertEquals("Bob", session.getVariableField("vdu", "customer").getStringValue());

		session.getVariableField("vdu", "customer").setValue("Cy");
		assertEquals("Cy", vdus.get("vdu1").get("customer"));
	}

	@Test
	void setVDUWithoutVDUIdIsRefused() {
		SCERuntimeException e = assertThrows(SCERuntimeException.class,
				() -> ICOpFactory.setVDUFields(session, Collections.singletonList("customer")).execute(session));
		assertTrue(e.getMessage().contains("No VDU ID"));
		assertEquals("ICSetVDU:No VDU ID", session.getVariableField("session", "lasterror").getStringValue());
	}
}
