/*
 * Checks configurable variables on the desktop platform end to end: each test writes
 * data/adminvarinfo.xml into a fresh temporary web root, initialises the meta-info servlet on it,
 * answers the simulator request from a loopback peer, then reads values through the static
 * AdminVarCache. The Voice Portal test instead points VPAppRuntimeVars at a stub HTTP service
 * through a system property and clears it in finally. The cache is static and the simulator holds
 * a fixed port, so both are released after every test.
 */
package com.jaltatia.vp.admin.variables.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.runtimecommon.platforms.desktop.PlatformParams;
import com.jaltatia.sce.runtime.test.Loopback;
import com.jaltatia.sce.runtime.test.TestSessions;
import com.jaltatia.sce.runtimecommon.CheckAdminVariableInfo;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.vp.appruntimevars.VPAppRuntimeVars;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.servers.StubServer;
import stubs.servers.VoicePlatformService;

/**
 * Configurable variables of an application on the desktop platform: the meta info its
 * AdminVariableInfo servlet loads from data/adminvarinfo.xml, the values from a loopback stand-in
 * of the designer's simulator service (the simulation profile).
 */
class AdminVariablesTest {

	/**
	 * Declares two fields, greeting (String, default Hi) and maxTries (Integer, default 3); the
	 * refusal test strips greeting's FieldName from this same text.
	 */
	private static final String FIELDS = "<Pagelet><DataPagelet><PageletBody><PageletFields>"
			+ "<PageletField><FieldName>greeting</FieldName><FieldType>String</FieldType>"
			+ "<FieldDefaultValue>Hi</FieldDefaultValue></PageletField>"
			+ "<PageletField><FieldName>maxTries</FieldName><FieldType>Integer</FieldType>"
			+ "<FieldDefaultValue>3</FieldDefaultValue></PageletField>"
			+ "</PageletFields></PageletBody></DataPagelet></Pagelet>";

	/**
	 * JUnit gives each test its own directory, so an adminvarinfo.xml written by one test is
	 * absent in the next, which the probe test relies on.
	 */
	@TempDir
	Path web;

	/**
	 * Set only by startSimulator; tests that never start one leave it null, hence the check in
	 * stop.
	 */
	private ServerSocket simulator;

	@AfterEach
	void stop() throws Exception {
		// The cache is reached through the static getAdminVarCache, so without a reset one test's
		// loaded values would answer in the next.
		AdminVarCache.reset();
		if (simulator != null) {
			// Closing frees PlatformParams.DEFAULT_PORT, the fixed port SimulatorClientProxy
			// connects to, so the next test can listen there again.
			simulator.close();
		}
	}

	/** Serves the profile's variables as the simulator service does: "name|value" lines, then "bye". */
	private void startSimulator(String... profile) throws Exception {
		simulator = Loopback.peer(PlatformParams.DEFAULT_PORT, s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			// Profile lines go out only for the expected request, but BYE is always sent, so the
			// proxy's read loop ends either way and yields an empty map on any other request.
			if (SimulatorClientProxy.REQ_COMMAND.equals(in.readLine())) {
				for (String nameValue : profile) {
					out.println(nameValue);
				}
			}
			out.println(PlatformParams.BYE);
		});
	}

	private Map<String, String> desktop() {
		return Collections.singletonMap("runtime-Platform", "Desktop");
	}

	@Test
	void readsProfileValueElseDeclaredDefault() throws Exception {
		Files.createDirectories(web.resolve("data"));
		Files.writeString(web.resolve("data/adminvarinfo.xml"), FIELDS);
		new AdminVariableInfo().init(TestSessions.newConfig(desktop(), web.toString()));
		// The proxy splits each line at its first '|': greeting gets "Hello there" with its space,
		// and billing.rate gets 5, which the test expects to land in the module map under billing
		// then rate.
		startSimulator("greeting|Hello there", "billing.rate|5");

		SCESession session = TestSessions.newSession(desktop(), web.toString());
		session.setProperty("__VPappname", "app");
		AdminVarCache.loadAdminVarCache("app", true, new Date(1000), session);

		AdminVarCache cache = AdminVarCache.getAdminVarCache();
		// The profile value overrides the declared default Hi; maxTries, absent from the profile,
		// falls back to its declared 3; a name neither declared nor served reads as an empty
		// string, not null.
		assertEquals("Hello there", cache.getValue(session, "greeting"));
		assertEquals("3", cache.getValue(session, "maxTries"));
		assertEquals("", cache.getValue(session, "unknown"));
		// a module's variable is kept in the session for that module
		assertEquals("5", ((Map<?, ?>) ((Map<?, ?>) session.getProperty("modular_admin_var_hidden")).get("billing")).get("rate"));
	}

	@Test
	void readsTheValueSetOnTheVoicePlatform() throws Exception {
		// Port 0 lets the stub take a free port, read back through platform.port() to build the
		// URL.
		StubServer platform = new VoicePlatformService(0).start();
		String variables = "http://127.0.0.1:" + platform.port() + "/appruntimevars";
		System.setProperty(VPAppRuntimeVars.URL_PROPERTY, variables);
		try {
			// the administrator sets the value of the application (context path /app) on the platform
			HttpURLConnection set = (HttpURLConnection) new URL(variables + "/app").openConnection();
			set.setDoOutput(true);
			// Form encoding turns %2C into a comma and + into a space, so the stored value is the
			// "Welcome, Bob" asserted below.
			set.getOutputStream().write("greeting=Welcome%2C+Bob".getBytes(StandardCharsets.UTF_8));
			assertEquals(200, set.getResponseCode());

			SCESession session = TestSessions.newSession(Collections.singletonMap("runtime-Platform", "Voice Portal"), web.toString());
			// No application name is passed here, unlike the desktop test, yet the value set under
			// /app is expected back.
			AdminVarCache.loadAdminVarCache(null, true, new Date(1000), session);
			assertEquals("Welcome, Bob", AdminVarCache.getAdminVarCache().getValue(session, "greeting"));
		} finally {
			System.clearProperty(VPAppRuntimeVars.URL_PROPERTY);
			platform.stop();
		}
	}

	@Test
	void probeTellsWhetherTheApplicationHasConfigurableVariables() throws Exception {
		// A new servlet is initialised per probe, so the second call sees the file written after
		// the first.
		assertTrue(probe().contains("false"));
		Files.createDirectories(web.resolve("data"));
		Files.writeString(web.resolve("data/adminvarinfo.xml"), FIELDS);
		assertTrue(probe().contains("true"));
	}

	private String probe() throws Exception {
		CheckAdminVariableInfo servlet = new CheckAdminVariableInfo();
		servlet.init(TestSessions.newConfig(desktop(), web.toString()));
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body);
		// The request answers GET for getMethod and null for everything else; the response's only
		// non-null answer is the writer backed by body.
		HttpServletRequest request = TestSessions.proxy(HttpServletRequest.class,
				(name, args) -> name.equals("getMethod") ? "GET" : null);
		HttpServletResponse response = TestSessions.proxy(HttpServletResponse.class,
				(name, args) -> name.equals("getWriter") ? writer : null);
		servlet.service(request, response);
		// A PrintWriter over a StringWriter adds no buffer, so the servlet's output is readable
		// without a flush.
		return body.toString();
	}

	@Test
	void fieldWithoutNameIsRefused() throws Exception {
		Files.createDirectories(web.resolve("data"));
		// Removing the name leaves a field that has a type and a default, and init must then fail
		// with SCERuntimeException.
		Files.writeString(web.resolve("data/adminvarinfo.xml"), FIELDS.replace("<FieldName>greeting</FieldName>", ""));
		assertThrows(SCERuntimeException.class,
				() -> new AdminVariableInfo().init(TestSessions.newConfig(desktop(), web.toString())));
	}
}
