package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Simulation in the running workbench: a built speech project run from the Simulation view, which starts it in the designer's
 * Tomcat 9 and places a simulated call whose log shows what the caller hears, with the simulator services running.
 */
class SimulationJobsTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.SimulationJobs";
	private static final String GENERATE = "com.jaltatia.sce.designer.jobs.GenerateJobs";

	private static Designer designer;
	private static Path tomcat;

	@BeforeAll
	static void start() throws Throwable {
		// This shared Tomcat is also used by the other test classes, so contexts left there
		// outlive a run.
		tomcat = Designer.tomcatHome();
		// a former run's contexts in that Tomcat name this class's projects in the workspace start() wipes
		for (String project : List.of("Simulated", "Ordered")) {
			// deleteIfExists, so a first run without these contexts passes too.
			Files.deleteIfExists(tomcat.resolve("conf/Catalina/localhost/" + project + ".xml"));
		}
		designer = Designer.startPastLicence("simulation");
	}

	@AfterAll
	static void stop() throws Throwable {
		// Tomcat is stopped before the workbench closes, while the job can still run.
		designer.call(JOBS, "stopTomcat");
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void runApplicationCallsTheProjectInTomcat() throws Throwable {
		Map<String, Object> created = (Map<String, Object>) designer.call("com.jaltatia.sce.designer.jobs.ProjectJobs", "newSpeechProject",
				"Simulated", tomcat.toString());
		assertEquals(true, created.get("finished"), created.toString());
		// Prompt and lookup source go in before the flow is drawn and built, so the build includes
		// them.
		designer.call(GENERATE, "putFile", "Simulated", "english/prompts/Welcome.prompt", "Welcome");
		designer.call(GENERATE, "putFile", "Simulated", "WEB-INF/src/connectivity/db/operations/lookup.java", GenerateJobsTest.LOOKUP);
		designer.call(GENERATE, "drawFlow", "Simulated", true);
		designer.call(GENERATE, "build", "Simulated");

		designer.call(JOBS, "run", "Simulated");
		// the configurable-variables simulator service (029) runs with the call and answers the runtime's request
		// also after a client that reset its connection
		try (Socket reset = new Socket("127.0.0.1", 7000)) {
			// A linger of zero makes close() send a TCP reset instead of a normal close.
			reset.setSoLinger(true, 0);
		}
		try (Socket socket = new Socket("127.0.0.1", 7000);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			socket.getOutputStream().write("giveme_platform_parameters\n".getBytes(StandardCharsets.UTF_8));
			// The service answers this request with bye.
			assertEquals("bye", in.readLine());
		}
		// Waits up to 60 seconds for the call to end.
		String log = (String) designer.call(JOBS, "callLog", 60000L);
		assertTrue(log.contains("Welcome"), log);
		assertTrue(log.trim().endsWith("Call ended: exit"), log);
	}

	@Test
	@SuppressWarnings("unchecked")
	void callPlaysTheMenuAndFieldPromptsAndTakesTheFieldInputWithItsGrammar() throws Throwable {
		Map<String, Object> created = (Map<String, Object>) designer.call("com.jaltatia.sce.designer.jobs.ProjectJobs", "newSpeechProject",
				"Ordered", tomcat.toString());
		assertEquals(true, created.get("finished"), created.toString());
		designer.call(GENERATE, "putFile", "Ordered", "english/prompts/Welcome.prompt", "Welcome to the order line. Press 1 to order.");
		designer.call(GENERATE, "putFile", "Ordered", "english/prompts/AskNumber.prompt", "Key your order number.");
		designer.call(GENERATE, "putFile", "Ordered", "english/grammars/Digits.gram", GenerateJobsTest.DIGITS);
		designer.call(GENERATE, "drawMenuAndField", "Ordered", "Welcome", "AskNumber", "Digits");
		designer.call(GENERATE, "build", "Ordered");

		designer.call(JOBS, "run", "Ordered");
		// 1 picks the menu choice; 1234 is then the field input.
		designer.call(JOBS, "dial", "1", 60000L);
		designer.call(JOBS, "dial", "1234", 60000L);
		String log = (String) designer.call(JOBS, "callLog", 60000L);
		// (?s) lets .* cross lines, so the order of prompts and inputs is checked, not their
		// neighbours.
		assertTrue(log.matches("(?s).*Welcome to the order line\\. Press 1 to order\\.\n.*> 1\n.*Key your order number\\.\n.*> 1234\n.*"), log);
		assertTrue(log.trim().endsWith("Call ended: exit"), log);
		// the grammar the runtime names in the field's VoiceXML, as the project serves it
		HttpResponse<String> grammar = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create("http://127.0.0.1:8080/Ordered/data/english/grammars/Digits-srgs.grxml")).build(), HttpResponse.BodyHandlers.ofString());
		// The body must match the Digits grammar put in the project exactly.
		assertEquals(GenerateJobsTest.DIGITS, grammar.body());
	}
}
