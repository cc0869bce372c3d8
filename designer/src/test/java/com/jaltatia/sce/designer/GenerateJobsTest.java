/*
 * Drives the designer's generation jobs through one workbench that is started past the licence for
 * the whole class and closed at the end. Each test makes its own speech project with newProject
 * and calls GenerateJobs methods by class and method name through designer.call. The test then
 * checks the returned maps and lists, or the files written under the workspace. The hard-coded
 * workspace path in newProject names the same "generate" area that is passed to startPastLicence,
 * so the two must change together. One test also serves the built project in an embedded Tomcat
 * and requests its Start servlet.
 */
package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jaltatia.sce.runtime.test.EmbeddedTomcat;

/**
 * Validation, generation and documentation in the running workbench: a speech project from the New Speech Project wizard,
 * its flow drawn in the call
 * flow editor and saved; the build the save starts generates its Java and web.xml and compiles that Java against the jars
 * the project carries, and the project answers a voice browser in a Tomcat 9.
 */
class GenerateJobsTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.GenerateJobs";

	/**
	 * Tomcat home handed to every newSpeechProject call, taken once in start before the workbench
	 * is up.
	 */
	private static Path tomcat;

	private static Designer designer;

	@BeforeAll
	static void start() throws Throwable {
		tomcat = Designer.tomcatHome();
		// A single workbench and workspace serve every test. Each test therefore uses a project
		// name no other test uses (Speech, Unjoined, Prompted, Unprompted, Documented, Selected),
		// so the tests do not depend on their order.
		designer = Designer.startPastLicence("generate");
	}

	@AfterAll
	static void stop() throws Exception {
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void generatedSpeechApplicationAnswersVoiceXml() throws Throwable {
		// newProject fails the test unless the wizard reports finished, and returns the project's
		// absolute folder in the workspace.
		Path project = newProject("Speech");
		// the prompt file, a text to speak; the database operation as its own editor would have written it
		designer.call(JOBS, "putFile", "Speech", "english/prompts/Welcome.prompt", "Welcome to the \"Speech\" line");
		designer.call(JOBS, "putFile", "Speech", "WEB-INF/src/connectivity/db/operations/lookup.java", LOOKUP);
		// The flag is true here; the validate test passes false and then expects the marker that
		// no next node has been selected.
		designer.call(JOBS, "drawFlow", "Speech", true);
		// build returns the generated files keyed by their project-relative path, so the checks
		// below look up entries such as WEB-INF/web.xml by that key.
		Map<String, String> files = (Map<String, String>) designer.call(JOBS, "build", "Speech");
		assertTrue(files.keySet().containsAll(List.of("WEB-INF/src/flow/Start.java", "WEB-INF/src/flow/AppRoot.java",
				"WEB-INF/src/flow/Announce.java", "WEB-INF/src/flow/Lookup.java", "WEB-INF/src/flow/Done.java")), files.keySet().toString());
		// The Lookup node of the drawn flow must appear in web.xml as a servlet whose class is the
		// generated flow.Lookup.
		assertTrue(files.get("WEB-INF/web.xml").contains("<servlet-class>flow.Lookup</servlet-class>"), files.get("WEB-INF/web.xml"));
		// The prompt file put above at english/prompts/Welcome.prompt comes back as the Java class
		// WEB-INF/src/english/prompts/Welcome.java.
		assertTrue(files.get("WEB-INF/src/english/prompts/Welcome.java").contains("public class Welcome extends com.jaltatia.sce.runtime.Prompt"),
				files.keySet().toString());
		// compiled by that same build
		assertTrue(Files.exists(project.resolve("WEB-INF/classes/flow/Lookup.class")));

		// Equinox holds the JVM's URL stream handler factory
		TomcatURLStreamHandlerFactory.disable();
		EmbeddedTomcat server = new EmbeddedTomcat();
		// Without the default web.xml, Tomcat only sees the servlets that the project's own
		// generated web.xml declares.
		server.setAddDefaultWebXmlToWebapp(false);
		// The project folder is served unpacked, straight from the workspace, at context /Speech.
		Context ctx = server.addWebapp("/Speech", project.toString());
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		// The base URL returned here has Start and its query appended directly, so it is expected
		// to end with a slash.
		String base = server.start("/Speech");
		try {
			// the generated Start answers the call's first request with the next node; the call to its end is the
			// simulation's (SimulationJobsTest)
			HttpResponse<String> page = get(base + "Start?session___ani=5551234&session___dnis=1000");
			// The answer must be VoiceXML whose submit leads on to the Announce node, the node
			// after Start in the drawn flow.
			assertTrue(page.body().contains("<vxml") && page.body().contains("<submit next=\"Announce?"), page.body());
		} finally {
			// Stop and destroy run in finally, so the connector and the webapp are released even
			// when an assertion fails.
			server.stop();
			server.destroy();
		}
	}

	/**
	 * One HttpClient is shared by every request made through get.
	 */
	private static final HttpClient client = HttpClient.newHttpClient();

	private static HttpResponse<String> get(String url) throws Exception {
		// Each request presents the VoiceBrowser/2.1 user agent, and its body is read whole as a
		// string.
		return client.send(HttpRequest.newBuilder(URI.create(url)).header("User-Agent", "VoiceBrowser/2.1").build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@SuppressWarnings("unchecked")
	private static Path newProject(String name) throws Throwable {
		Map<String, Object> created = (Map<String, Object>) designer.call("com.jaltatia.sce.designer.jobs.ProjectJobs", "newSpeechProject", name,
				tomcat.toString());
		assertEquals(true, created.get("finished"), created.toString());
		return Paths.get("target/osgi-tests/generate/workspace", name).toAbsolutePath();
	}

	@Test
	@SuppressWarnings("unchecked")
	void validateMarksTheNodeLeftUnconnected() throws Throwable {
		newProject("Unjoined");
		designer.call(JOBS, "drawFlow", "Unjoined", false);
		// runAction takes the action's class name, the project and a resource path in it; the
		// documentation test passes null in that place.
		designer.call(JOBS, "runAction", "com.jaltatia.sce.callflow.ValidateAction", "Unjoined", "flow/main.flow");
		List<String> markers = (List<String>) designer.call(JOBS, "markers", "Unjoined");
		assertTrue(markers.contains("com.jaltatia.sce.core.validmarker: The next node in the flow has not been selected"), markers.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void validateFindsThePromptAndGrammarFilesAndNamesAnEmptyPrompt() throws Throwable {
		newProject("Prompted");
		designer.call(JOBS, "putFile", "Prompted", "english/prompts/Welcome.prompt", "Welcome");
		designer.call(JOBS, "putFile", "Prompted", "english/prompts/AskNumber.prompt", "Your order number, please");
		designer.call(JOBS, "putFile", "Prompted", "english/grammars/Digits.gram", DIGITS);
		designer.call(JOBS, "drawMenuAndField", "Prompted", "Welcome", "AskNumber", "Digits");
		designer.call(JOBS, "runAction", "com.jaltatia.sce.callflow.ValidateAction", "Prompted", "flow/main.flow");
		// With the prompt and grammar files present and both prompts named, validation leaves no
		// markers at all.
		assertEquals(List.of(), designer.call(JOBS, "markers", "Prompted"));

		newProject("Unprompted");
		// Here the first prompt is the empty string and no files were put into the project, so
		// validation must report the missing prompt, the missing AskNumber prompt and the missing
		// Digits grammar. containsAll lets further markers pass.
		designer.call(JOBS, "drawMenuAndField", "Unprompted", "", "AskNumber", "Digits");
		designer.call(JOBS, "runAction", "com.jaltatia.sce.callflow.ValidateAction", "Unprompted", "flow/main.flow");
		List<String> markers = (List<String>) designer.call(JOBS, "markers", "Unprompted");
		assertTrue(markers.containsAll(List.of("com.jaltatia.sce.core.validmarker: Prompt has not been selected",
				"com.jaltatia.sce.core.validmarker: Prompt \"AskNumber\" does not exist in project: Unprompted",
				"com.jaltatia.sce.core.validmarker: Grammar \"Digits\" does not exist in project: Unprompted")), markers.toString());
	}

	/** The flow's database operation, as its own editor would have written it. */
	static final String LOOKUP = "package connectivity.db.operations;\n"
			+ "public class lookup extends com.jaltatia.sce.runtimecommon.Debugging implements com.jaltatia.sce.runtimecommon.IExecutable {\n"
			+ "\tpublic lookup(com.jaltatia.sce.runtimecommon.SCESession mySession) {\n\t}\n"
			+ "\tpublic void execute() {\n\t}\n}\n";

	/** A grammar file: an SRGS grammar of DTMF digits. */
	static final String DIGITS = "<?xml version=\"1.0\"?>\n<grammar xmlns=\"http://www.w3.org/2001/06/grammar\" version=\"1.0\" mode=\"dtmf\" root=\"digits\">\n"
			+ "\t<rule id=\"digits\"><item repeat=\"1-\"><one-of><item>0</item><item>1</item><item>2</item><item>3</item><item>4</item>"
			+ "<item>5</item><item>6</item><item>7</item><item>8</item><item>9</item></one-of></item></rule>\n</grammar>\n";

	@Test
	void projectDocumentationDescribesTheDrawnFlow() throws Throwable {
		Path project = newProject("Documented");
		designer.call(JOBS, "drawFlow", "Documented", true);
		designer.call(JOBS, "runAction", "com.jaltatia.sce.core.popup.GenerateProjectDoc", "Documented", null);
		// Documentation is written under doc/ in the project, with the project name as the heading
		// and the drawn nodes named in details.html.
		assertTrue(Files.readString(project.resolve("doc/head.html")).contains("<h1>Documented</h1>"));
		String details = Files.readString(project.resolve("doc/details.html"));
		assertTrue(details.contains("Lookup") && details.contains("Announce"), details);
		assertTrue(Files.exists(project.resolve("doc/flowmap.html")));
	}

	/** Generate on a folder generates the flows in it again (their Java says when it was last generated). */
	@Test
	void generateOnAFolderGeneratesItsFlowsAgain() throws Throwable {
		Path project = newProject("Selected");
		designer.call(JOBS, "build", "Selected");
		String before = Files.readString(project.resolve("WEB-INF/src/flow/AppRoot.java"));
		// The 1500 ms pause lets the generation time written into the Java differ from that of the
		// first build, which the final assertNotEquals depends on.
		Thread.sleep(1500);
		// "flow" is the folder selected for the action, and AppRoot.java under it must be
		// generated again.
		designer.call(JOBS, "runAction", "com.jaltatia.sce.core.popup.GenerateSelection", "Selected", "flow");
		String after = Files.readString(project.resolve("WEB-INF/src/flow/AppRoot.java"));
		assertTrue(after.contains("public class AppRoot extends com.jaltatia.sce.runtime.Root"), after);
		assertNotEquals(before, after);
	}
}
