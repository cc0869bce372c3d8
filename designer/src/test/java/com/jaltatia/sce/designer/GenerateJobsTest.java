package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.Context;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jaltatia.sce.runtime.test.EmbeddedTomcat;

/**
 * D5, D6, D18 in the running workbench: a speech project from the New Speech Project wizard, its flow drawn in the call
 * flow editor and saved; the build the save starts generates its Java and web.xml and compiles that Java against the jars
 * the project carries, and the project answers a voice browser in a Tomcat 9.
 */
class GenerateJobsTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.GenerateJobs";

	private static Path tomcat;

	private static Designer designer;

	@BeforeAll
	static void start() throws Throwable {
		tomcat = Designer.tomcatHome();
		designer = Designer.start("generate", "com.jaltatia.sce.designer.jobs", true);
		designer.call("com.jaltatia.sce.designer.jobs.StartJobs", "dialogsUntil", "evaluation license", 60000L);
	}

	@AfterAll
	static void stop() throws Throwable {
		designer.call(JOBS, "closeEditors");
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void generatedSpeechApplicationAnswersVoiceXml() throws Throwable {
		Path project = newProject("Speech");
		// the prompt and the database operation as their own editors would have written them
		designer.call(JOBS, "putFile", "Speech", "WEB-INF/src/english/prompts/Welcome.java", "package english.prompts;\n"
				+ "public class Welcome extends com.jaltatia.sce.runtime.Prompt {\n"
				+ "\tpublic void buildPrompt() {\n"
				+ "\t\taddElement(1, new com.jaltatia.sce.runtime.PromptElement(com.jaltatia.sce.runtime.PromptElement.TEXT, \"Welcome\"));\n"
				+ "\t}\n}\n");
		designer.call(JOBS, "putFile", "Speech", "WEB-INF/src/connectivity/db/operations/lookup.java", "package connectivity.db.operations;\n"
				+ "public class lookup extends com.jaltatia.sce.runtimecommon.Debugging implements com.jaltatia.sce.runtimecommon.IExecutable {\n"
				+ "\tpublic lookup(com.jaltatia.sce.runtimecommon.SCESession mySession) {\n\t}\n"
				+ "\tpublic void execute() {\n\t\tSystem.setProperty(\"lookup.ran\", \"yes\");\n\t}\n}\n");
		designer.call(JOBS, "drawFlow", "Speech", true);
		Map<String, String> files = (Map<String, String>) designer.call(JOBS, "build", "Speech");
		assertTrue(files.keySet().containsAll(List.of("WEB-INF/src/flow/Start.java", "WEB-INF/src/flow/AppRoot.java",
				"WEB-INF/src/flow/Announce.java", "WEB-INF/src/flow/Lookup.java", "WEB-INF/src/flow/Done.java")), files.keySet().toString());
		assertTrue(files.get("WEB-INF/web.xml").contains("<servlet-class>flow.Lookup</servlet-class>"), files.get("WEB-INF/web.xml"));
		// compiled by that same build
		assertTrue(Files.exists(project.resolve("WEB-INF/classes/flow/Lookup.class")));

		// Equinox holds the JVM's URL stream handler factory
		TomcatURLStreamHandlerFactory.disable();
		EmbeddedTomcat tomcat = new EmbeddedTomcat();
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("/Speech", project.toString());
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		String base = tomcat.start("/Speech");
		try {
			HttpResponse<String> page = get(base + "Start?session___ani=5551234&session___dnis=1000");
			Matcher root = Pattern.compile("application=\"(AppRoot[^\"]*)\"").matcher(page.body());
			assertTrue(root.find(), page.body());
			assertEquals(200, get(base + root.group(1).replace("&amp;", "&")).statusCode());
			List<String> visited = new ArrayList<String>();
			for (Matcher next; (next = Pattern.compile("<submit next=\"((?!Jaltatia)[A-Za-z]+)\\?([^\"]*)\"").matcher(page.body())).find() && visited.size() < 5;) {
				visited.add(next.group(1));
				page = client.send(HttpRequest.newBuilder(URI.create(base + next.group(1) + "?" + next.group(2).replace("&amp;", "&")))
						.header("User-Agent", "VoiceBrowser/2.1").header("Content-Type", "application/x-www-form-urlencoded")
						.POST(HttpRequest.BodyPublishers.ofString("session___ani=5551234")).build(), HttpResponse.BodyHandlers.ofString());
				if (next.group(1).equals("Announce")) {
					assertTrue(page.body().contains("Welcome"), page.body());
				}
			}
			assertEquals(List.of("Announce", "Lookup"), visited);
			assertTrue(page.body().contains("<exit"), page.body());
			assertEquals("yes", System.getProperty("lookup.ran"));
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}

	private static final HttpClient client = HttpClient.newHttpClient();

	private static HttpResponse<String> get(String url) throws Exception {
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
		designer.call(JOBS, "runAction", "com.jaltatia.sce.callflow.ValidateAction", "Unjoined", "flow/main.flow");
		List<String> markers = (List<String>) designer.call(JOBS, "markers", "Unjoined");
		assertTrue(markers.contains("com.jaltatia.sce.core.validmarker: The next node in the flow has not been selected"), markers.toString());
	}

	@Test
	void projectDocumentationDescribesTheDrawnFlow() throws Throwable {
		Path project = newProject("Documented");
		designer.call(JOBS, "drawFlow", "Documented", true);
		designer.call(JOBS, "runAction", "com.jaltatia.sce.core.popup.GenerateProjectDoc", "Documented", null);
		assertTrue(Files.readString(project.resolve("doc/head.html")).contains("<h1>Documented</h1>"));
		String details = Files.readString(project.resolve("doc/details.html"));
		assertTrue(details.contains("Lookup") && details.contains("Announce"), details);
		assertTrue(Files.exists(project.resolve("doc/flowmap.html")));
	}
}
