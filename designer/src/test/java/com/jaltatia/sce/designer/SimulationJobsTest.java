package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * D10 in the running workbench: a built speech project run from the Simulation view, which starts it in the designer's
 * Tomcat 9 and places a simulated call whose log shows what the caller hears, with the simulator services running.
 */
class SimulationJobsTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.SimulationJobs";
	private static final String GENERATE = "com.jaltatia.sce.designer.jobs.GenerateJobs";

	private static Designer designer;
	private static Path tomcat;

	@BeforeAll
	static void start() throws Throwable {
		tomcat = Designer.tomcatHome();
		designer = Designer.start("simulation", "com.jaltatia.sce.designer.jobs", true);
		designer.call("com.jaltatia.sce.designer.jobs.StartJobs", "dialogsUntil", "evaluation license", 60000L);
	}

	@AfterAll
	static void stop() throws Throwable {
		designer.call(JOBS, "stopTomcat");
		designer.call(GENERATE, "closeEditors");
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void runApplicationCallsTheProjectInTomcat() throws Throwable {
		Map<String, Object> created = (Map<String, Object>) designer.call("com.jaltatia.sce.designer.jobs.ProjectJobs", "newSpeechProject",
				"Simulated", tomcat.toString());
		assertEquals(true, created.get("finished"), created.toString());
		designer.call(GENERATE, "putFile", "Simulated", "WEB-INF/src/english/prompts/Welcome.java", "package english.prompts;\n"
				+ "public class Welcome extends com.jaltatia.sce.runtime.Prompt {\n"
				+ "\tpublic void buildPrompt() {\n"
				+ "\t\taddElement(1, new com.jaltatia.sce.runtime.PromptElement(com.jaltatia.sce.runtime.PromptElement.TEXT, \"Welcome\"));\n"
				+ "\t}\n}\n");
		designer.call(GENERATE, "putFile", "Simulated", "WEB-INF/src/connectivity/db/operations/lookup.java", "package connectivity.db.operations;\n"
				+ "public class lookup extends com.jaltatia.sce.runtimecommon.Debugging implements com.jaltatia.sce.runtimecommon.IExecutable {\n"
				+ "\tpublic lookup(com.jaltatia.sce.runtimecommon.SCESession mySession) {\n\t}\n"
				+ "\tpublic void execute() {\n\t}\n}\n");
		designer.call(GENERATE, "drawFlow", "Simulated", true);
		designer.call(GENERATE, "build", "Simulated");

		designer.call(JOBS, "run", "Simulated");
		// the configurable-variables simulator service (029) runs with the call and answers the runtime's request
		try (Socket socket = new Socket("127.0.0.1", 7000);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			socket.getOutputStream().write("giveme_platform_parameters\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("bye", in.readLine());
		}
		String log = (String) designer.call(JOBS, "callLog", 60000L);
		assertTrue(log.contains("Welcome"), log);
		assertTrue(log.trim().endsWith("Call ended: exit"), log);
	}
}
