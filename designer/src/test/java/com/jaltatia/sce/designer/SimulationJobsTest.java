package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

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
		Process home = new ProcessBuilder("sh", "../scripts/tomcat.sh", "home").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		tomcat = Paths.get(new String(home.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
		assertEquals(0, home.waitFor(), tomcat.toString());
		// a former run's contexts in that Tomcat name this class's projects in the workspace start() wipes
		for (String project : List.of("Simulated", "Ordered")) {
			Files.deleteIfExists(tomcat.resolve("conf/Catalina/localhost/" + project + ".xml"));
		}
		designer = Designer.startPastLicence("simulation");
	}

	@AfterAll
	static void stop() throws Throwable {
		designer.call(JOBS, "stopTomcat");
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void runApplicationCallsTheProjectInTomcat() throws Throwable {
		Map<String, Object> created = (Map<String, Object>) designer.call("com.jaltatia.sce.designer.jobs.ProjectJobs", "newSpeechProject",
				"Simulated", tomcat.toString());
		assertEquals(true, created.get("finished"), created.toString());
		designer.call(GENERATE, "putFile", "Simulated", "english/prompts/Welcome.prompt", "Welcome");
		designer.call(GENERATE, "putFile", "Simulated", "WEB-INF/src/connectivity/db/operations/lookup.java", "package connectivity.db.operations;\n"
				+ "public class lookup extends com.jaltatia.sce.runtimecommon.Debugging implements com.jaltatia.sce.runtimecommon.IExecutable {\n"
				+ "\tpublic lookup(com.jaltatia.sce.runtimecommon.SCESession mySession) {\n\t}\n"
				+ "\tpublic void execute() {\n\t}\n}\n");
		designer.call(GENERATE, "drawFlow", "Simulated", true);
		designer.call(GENERATE, "build", "Simulated");
		compile(Paths.get("target/osgi-tests/simulation/workspace/Simulated").toAbsolutePath());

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
		designer.call(JOBS, "dial", "1", 60000L);
		designer.call(JOBS, "dial", "1234", 60000L);
		String log = (String) designer.call(JOBS, "callLog", 60000L);
		assertTrue(log.matches("(?s).*Welcome to the order line\\. Press 1 to order\\.\n.*> 1\n.*Key your order number\\.\n.*> 1234\n.*"), log);
		assertTrue(log.trim().endsWith("Call ended: exit"), log);
		// the grammar the runtime names in the field's VoiceXML, as the project serves it
		HttpResponse<String> grammar = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create("http://127.0.0.1:8080/Ordered/data/english/grammars/Digits-srgs.grxml")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(GenerateJobsTest.DIGITS, grammar.body());
	}

	/** javac over WEB-INF/src into WEB-INF/classes (when the workspace build left them out), as GenerateJobsTest does. */
	private static void compile(Path project) throws Exception {
		if (Files.exists(project.resolve("WEB-INF/classes/flow/Start.class"))) {
			return;
		}
		List<String> args = new ArrayList<String>(List.of("-proc:none", "-nowarn", "-d", project.resolve("WEB-INF/classes").toString(), "-cp"));
		try (Stream<Path> lib = Files.list(project.resolve("WEB-INF/lib")); Stream<Path> tomcatLib = Files.list(tomcat.resolve("lib"))) {
			args.add(Stream.concat(lib, tomcatLib).map(Path::toString).collect(Collectors.joining(File.pathSeparator)));
		}
		try (Stream<Path> files = Files.walk(project.resolve("WEB-INF/src"))) {
			files.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}
}
