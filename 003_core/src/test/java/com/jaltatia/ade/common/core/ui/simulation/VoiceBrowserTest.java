package com.jaltatia.ade.common.core.ui.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServlet;
import javax.tools.ToolProvider;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jaltatia.sce.runtime.test.EmbeddedTomcat;
import com.jaltatia.sce.runtime.test.Loopback;
import com.sun.net.httpserver.HttpServer;

/**
 * A simulated call through the application 001_flow (its war in a Tomcat 9), with a menu node in
 * the text the designer's code generator writes it, added to the application.
 */
public class VoiceBrowserTest {

	static final String MENU_START = """
			package flow;

			public class menuStart extends Start {
				public com.jaltatia.sce.runtime.Submit getSubmit(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Submit submit = new com.jaltatia.sce.runtime.Submit("mainMenu");
					return submit;
				}
			}
			""";

	static final String MAIN_MENU = """
			package flow;

			public class mainMenu extends com.jaltatia.sce.runtime.Menu {
				public java.util.Collection getChoices(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					java.util.List list = null;
					com.jaltatia.sce.runtime.Choice choice = null;
					java.util.Collection grammarInfo = null;
					list = new java.util.ArrayList(2);
					String ___tempGrammarName = null;

					// build the list of grammar information objects for the choice
					grammarInfo = new java.util.ArrayList();

					choice = new com.jaltatia.sce.runtime.Choice("account", "1", true, "exact", "untitledData1", grammarInfo, true);
					list.add(choice);

					// build the list of grammar information objects for the choice
					grammarInfo = new java.util.ArrayList();

					choice = new com.jaltatia.sce.runtime.Choice("quit", "2", true, "exact", "untitledReturn1", grammarInfo, true);
					list.add(choice);

					return(list);
				}
			}
			""";

	private static HttpServer rest;
	private static final List<String> restCalls = new ArrayList<String>();
	private static EmbeddedTomcat tomcat;
	private static String base;

	@BeforeAll
	public static void start() throws Exception {
		rest = Loopback.httpServer("/juju", ex -> {
			restCalls.add(new String(ex.getRequestBody().readAllBytes()));
			Loopback.reply(ex, 200, "application/xml", "<account><status>ok</status></account>");
		});
		System.setProperty("jaltatia.rest.port", String.valueOf(rest.getAddress().getPort()));

		Path app = Files.createTempDirectory("flow");
		try (ZipFile war = new ZipFile(new File("../001_flow/target/flow.war"))) {
			for (ZipEntry entry : war.stream().collect(Collectors.toList())) {
				Path file = app.resolve(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(file);
				} else {
					Files.createDirectories(file.getParent());
					try (InputStream in = war.getInputStream(entry)) {
						Files.copy(in, file);
					}
				}
			}
		}
		compile(app, "menuStart", MENU_START);
		compile(app, "mainMenu", MAIN_MENU);

		tomcat = new EmbeddedTomcat();
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("/flow", app.toString());
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		for (String node : new String[] { "menuStart", "mainMenu" }) {
			Tomcat.addServlet(ctx, node, "flow." + node);
			ctx.addServletMappingDecoded("/" + node, node);
		}
		base = tomcat.start("/flow");
	}

	/** Compiles a node into the application's WEB-INF/classes, against its WEB-INF/lib. */
	private static void compile(Path app, String name, String source) throws Exception {
		Path classes = app.resolve("WEB-INF/classes");
		Path file = Files.createTempDirectory("src").resolve(name + ".java");
		Files.writeString(file, source);
		String classPath;
		try (Stream<Path> libs = Files.list(app.resolve("WEB-INF/lib"))) {
			classPath = Stream.concat(Stream.of(classes.toString(),
					HttpServlet.class.getProtectionDomain().getCodeSource().getLocation().getPath()), libs.map(Path::toString))
					.collect(Collectors.joining(File.pathSeparator));
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-cp", classPath,
				"-d", classes.toString(), file.toString()));
	}

	@AfterAll
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		rest.stop(0);
	}

	/** Records what the simulated caller hears, is asked for and how the call ends. */
	static class Caller implements VoiceBrowser.CallListener {
		final List<String> heard = new ArrayList<String>();
		final List<String> asked = new ArrayList<String>();
		String ended;

		public void prompt(String text) {
			heard.add(text);
		}

		public void inputRequested(String itemName) {
			asked.add(itemName);
		}

		public void callEnded(String reason) {
			ended = reason;
		}
	}

	@Test
	public void callRunsFlowToExit() throws Exception {
		restCalls.clear();
		Caller caller = new Caller();
		VoiceBrowser browser = new VoiceBrowser(caller, VoiceBrowser.callData("5551234", "1000"));
		browser.start(base + "Start?session___ani=5551234&session___dnis=1000");

		assertEquals("exit", caller.ended);
		assertTrue(caller.asked.isEmpty(), caller.asked.toString());
		// the data node ran (its web service call carries the caller's data) on the way to the return node
		assertEquals(1, restCalls.size());
		assertTrue(browser.getTerminationUri().contains("JaltatiaSessionTerminationServlet"), browser.getTerminationUri());
	}

	@Test
	public void menuTakesDtmfAndAsksAgainOnNomatch() throws Exception {
		restCalls.clear();
		Caller caller = new Caller();
		VoiceBrowser browser = new VoiceBrowser(caller, VoiceBrowser.callData("5551234", "1000"));
		browser.start(base + "menuStart");
		assertNull(caller.ended);
		assertEquals("mainMenu", browser.getWaitingItem());

		browser.input("7");
		assertEquals("[nomatch]", caller.heard.get(caller.heard.size() - 1));
		assertEquals(List.of("mainMenu", "mainMenu"), caller.asked);

		browser.input("1");
		assertEquals("exit", caller.ended);
		assertEquals(1, restCalls.size());
		assertNull(browser.getWaitingItem());
	}

	@Test
	public void fieldTakesDigitsItsBuiltinGrammarAcceptsAndSubmitsThem() throws Exception {
		List<String> posted = new ArrayList<String>();
		HttpServer app = Loopback.httpServer("/app", ex -> {
			String path = ex.getRequestURI().getPath();
			posted.add(path + " " + new String(ex.getRequestBody().readAllBytes()));
			Loopback.reply(ex, 200, "application/voicexml+xml", path.endsWith("/pin")
					? "<vxml version=\"2.1\"><form id=\"askPin\"><field name=\"pin\">"
							+ "<grammar mode=\"dtmf\" src=\"builtin:dtmf/digits?length=4\"/><prompt>Your PIN?</prompt>"
							+ "<filled><submit next=\"check\" namelist=\"pin\" method=\"post\"/></filled></field></form></vxml>"
					: "<vxml version=\"2.1\"><form><block><prompt>Thank you</prompt><exit/></block></form></vxml>");
		});
		try {
			Caller caller = new Caller();
			VoiceBrowser browser = new VoiceBrowser(caller, VoiceBrowser.callData("5551234", "1000"));
			browser.start("http://127.0.0.1:" + app.getAddress().getPort() + "/app/pin");
			assertEquals(List.of("Your PIN?"), caller.heard);
			assertEquals("pin", browser.getWaitingItem());

			// three digits do not match length=4: the field asks again
			browser.input("123");
			assertEquals(List.of("Your PIN?", "[nomatch]", "Your PIN?"), caller.heard);
			browser.input("1234");
			assertEquals("/app/check pin=1234", posted.get(posted.size() - 1));
			assertEquals("Thank you", caller.heard.get(caller.heard.size() - 1));
			assertEquals("exit", caller.ended);
		} finally {
			app.stop(0);
		}
	}

	@Test
	public void hangupEndsCallWaitingForInput() throws Exception {
		Caller caller = new Caller();
		VoiceBrowser browser = new VoiceBrowser(caller, VoiceBrowser.callData("5551234", "1000"));
		browser.start(base + "menuStart");
		browser.hangup();
		assertEquals("disconnect", caller.ended);
		assertTrue(browser.isEnded());
	}
}
