package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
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
 * Debugging a call flow. A project made with the New Speech Project wizard, its main flow drawn as 001_flow's
 * (data node untitledData1, return node untitledReturn1), a breakpoint set on the data node with the flow editor's Add
 * Breakpoint action, a debug launch of the flow launch configuration type; then a call of the application (001_flow's
 * war, deployed under the project's name in a Tomcat 9) that names the debug target in sagecfhhost and sagecfhport
 * passes Start, stops at the breakpoint, steps to the return node and runs on to its exit.
 */
class DebugJobsTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.DebugJobs";
	private static final String PROJECT = "Billing";
	/**
	 * This User-Agent goes on every request made through send.
	 */
	private static final String VOICE_BROWSER = "VoiceBrowser/2.1";

	private static Designer designer;
	private static EmbeddedTomcat tomcat;
	private static Object rest;
	private static String base;
	private static final HttpClient client = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Throwable {
		designer = Designer.startPastLicence("debug-jobs");
		String tomcatHome = Files.createDirectories(Path.of("target/osgi-tests/debug-jobs/tomcat")).toAbsolutePath().toString();
		// dialogs the steps open (perspective switches, runtime version check) are closed as they open
		Thread closer = new Thread(() -> {
			try {
				designer.call(JOBS, "closeDialogs");
			} catch (Throwable e) {
				// the workbench closed
			}
		});
		closer.start();
		designer.call("com.jaltatia.sce.designer.jobs.ProjectJobs", "newSpeechProject", PROJECT, tomcatHome);

		// the application's REST service (juju): the stand-in stubs.servers.RestService, on loopback (this JVM's class
		// path leaves the stubs bundle out, as start.sh's does)
		Class<?> restService = new URLClassLoader(new URL[] { Path.of("../stubs/target/classes").toUri().toURL() })
				.loadClass("stubs.servers.RestService");
		rest = restService.getMethod("start").invoke(restService.getConstructor(int.class).newInstance(0));
		// The service started on port 0. Its actual port is published in this system property.
		System.setProperty("jaltatia.rest.port", String.valueOf(restService.getMethod("port").invoke(rest)));
		TomcatURLStreamHandlerFactory.disable(); // Equinox holds the JVM's URL handler factory
		tomcat = new EmbeddedTomcat();
		// Only the war's own web.xml applies, without Tomcat's default one merged in.
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("/" + PROJECT, new File("../001_flow/target/flow").getAbsolutePath());
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		base = tomcat.start("/" + PROJECT);
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		rest.getClass().getMethod("stop").invoke(rest);
		designer.close();
	}

	private static CompletableFuture<HttpResponse<String>> send(HttpRequest.Builder request) {
		return client.sendAsync(request.header("User-Agent", VOICE_BROWSER).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void callStopsAtTheBreakpointStepsAndRunsToItsExit() throws Throwable {
		designer.call(JOBS, "drawFlow", PROJECT, "untitledData1", "untitledReturn1");
		assertEquals(List.of(PROJECT + ":flow.untitledData1"), designer.call(JOBS, "addBreakpoint", PROJECT, "untitledData1"));
		// launch returns "host:port" of the debug target, split into sagecfhhost and sagecfhport.
		String[] target = ((String) designer.call(JOBS, "launch", PROJECT)).split(":");

		// Start has no breakpoint: the call passes it, and the browser posts on to the data node, where it stops
		String vxml = send(HttpRequest.newBuilder(URI.create(base + "Start?session___ani=5551234&sagecfhhost=" + target[0]
				+ "&sagecfhport=" + target[1]))).get().body();
		// The next URL comes from the VoiceXML submit. &amp; is unescaped before it is sent.
		Matcher submit = Pattern.compile("<submit next=\"(untitledData1\\?[^\"]*)\"").matcher(vxml);
		assertTrue(submit.find(), vxml);
		// The POST is async because it stays open while the call is suspended. Its body is read
		// only after go(false).
		CompletableFuture<HttpResponse<String>> data = send(HttpRequest.newBuilder(URI.create(base + submit.group(1).replace("&amp;", "&")))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("session___ani=5551234")));
		// This waits up to 30 s for the call to suspend.
		Map<String, String> stopped = (Map<String, String>) designer.call(JOBS, "suspended", 30000L);
		assertEquals("untitledData1", stopped.get("frame"), String.valueOf(stopped));
		assertEquals("1", stopped.get("breakpoints"));
		assertEquals("5551234", stopped.get("session:ani"), stopped.toString());
		// The path is listed newest first.
		assertEquals(List.of("untitledData1", "Start"), designer.call(JOBS, "executionPathView", 10000L));

		// a step stops the call at the node it forwards to; resumed, it runs to its exit
		designer.call(JOBS, "go", true);
		stopped = (Map<String, String>) designer.call(JOBS, "suspended", 30000L);
		assertEquals("untitledReturn1", stopped.get("frame"), String.valueOf(stopped));
		// The return node has no breakpoint of its own, so it stopped by the step.
		assertEquals("0", stopped.get("breakpoints"));
		designer.call(JOBS, "go", false);
		assertTrue(data.get().body().contains("<exit namelist="), data.get().body());
		assertEquals(List.of("untitledReturn1", "untitledData1", "Start"), designer.call(JOBS, "callPath"));
	}

	/** The Add Breakpoint action is not offered on the application root. */
	@Test
	void applicationRootTakesNoBreakpoint() throws Throwable {
		assertNull(designer.call(JOBS, "addBreakpoint", PROJECT, "AppRoot"));
	}
}
