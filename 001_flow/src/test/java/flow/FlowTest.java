/*
 * Runs the application end to end in an embedded Tomcat. start() copies the webapp to target,
 * points the application at a local REST service through a system property, deploys the copy under
 * /flow, and stop() shuts both down. Each test drives the servlets over HTTP through send(), which
 * sets the User-Agent, so one test is answered VoiceXML and the other HTML. Each test follows the
 * links that the previous response carries, cutting the next URL out of the body with a regular
 * expression, so the node names and the session parameter tie the requests into one call.
 */
package flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jaltatia.sce.runtime.test.EmbeddedTomcat;

import stubs.servers.RestService;

/**
 * 001_flow as deployed: the war's web.xml (a copy of src/main/webapp in target/) in a Tomcat 9, called as a voice
 * browser calls it, with juju's REST service (its stand-in) on loopback.
 */
public class FlowTest {

	/**
	 * User agent of the voice browser; with it the Start node answers application/voicexml+xml,
	 * while a Mozilla agent gets text/html.
	 */
	private static final String VOICE_BROWSER = "VoiceBrowser/2.1";
	private static RestService rest;
	/**
	 * Calls the REST service recorded; the voice test reads it after the flow ran and expects
	 * exactly one entry.
	 */
	private static List<String> restCalls;
	private static EmbeddedTomcat tomcat;
	/**
	 * Prefix to which the tests append relative node names such as Start, so it has to end where
	 * those names begin.
	 */
	private static String base;
	private static final HttpClient client = HttpClient.newHttpClient();

	@BeforeAll
	public static void start() throws Exception {
		// Built with port 0; the port actually in use is read back through port() after start,
		// before the system property is set.
		rest = new RestService(0);
		rest.start();
		restCalls = rest.received();
		// web.xml points juju at 127.0.0.1:${jaltatia.rest.port}
		System.setProperty("jaltatia.rest.port", String.valueOf(rest.port()));

		// the runtime makes its log folder in the webapp
		Path src = Path.of("src/main/webapp");
		// Pre-order walk: the first path is src itself, which relativizes to an empty path and
		// resolves to webapp, so each directory is created before the files inside it are copied.
		Path webapp = Path.of("target/test-webapp");
		try (Stream<Path> files = Files.walk(src)) {
			// A Stream is not Iterable, so its iterator method is cast to one for the for-each
			// loop; the try block closes the stream.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = webapp.resolve(src.relativize(file).toString());
				// Directories that already exist are skipped, since copying onto a non-empty
				// directory with REPLACE_EXISTING throws; files are overwritten on every run.
				if (!Files.isDirectory(copy)) {
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		tomcat = new EmbeddedTomcat();
		// Without Tomcat's default web.xml only the war's own web.xml applies, so the MIME
		// mappings and the default servlet are added by hand below.
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("/flow", webapp.toAbsolutePath().toString());
		((StandardJarScanner)ctx.getJarScanner()).setScanClassPath(false);
		// the container's default servlet serves the war's static files, as Tomcat's conf/web.xml sets it up
		Tomcat.addDefaultMimeTypeMappings(ctx);
		// Mapped to "/", it answers every path that no servlet in web.xml claims, such as
		// icons/header.gif.
		Tomcat.addServlet(ctx, "default", new DefaultServlet());
		ctx.addServletMappingDecoded("/", "default");
		base = tomcat.start("/flow");
	}

	@AfterAll
	public static void stop() throws Exception {
		// The container goes first and the REST service last.
		tomcat.stop();
		tomcat.destroy();
		rest.stop();
	}

	/**
	 * Adds the User-Agent header to the request, builds it and reads the body as a String.
	 */
	private static HttpResponse<String> send(HttpRequest.Builder request, String agent) throws Exception {
		return client.send(request.header("User-Agent", agent).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void voiceBrowserRunsFlowToExit() throws Exception {
		HttpResponse<String> start = send(HttpRequest.newBuilder(URI.create(base + "Start?session___ani=5551234&session___dnis=1000")), VOICE_BROWSER);
		assertEquals(200, start.statusCode());
		assertTrue(start.headers().firstValue("Content-Type").get().startsWith("application/voicexml+xml"));
		// Captures the relative URL in the submit element's next attribute, from untitledData1? up
		// to the closing quote.
		Matcher submit = Pattern.compile("<submit next=\"(untitledData1\\?[^\"]*)\"").matcher(start.body());
		assertTrue(submit.find(), start.body());

		// the browser loads the application root document, then posts the namelist to the next document
		Matcher root = Pattern.compile("application=\"(AppRoot[^\"]*)\"").matcher(start.body());
		assertTrue(root.find(), start.body());
		// URLs taken from XML attributes carry &amp;; for example a?x=1&amp;y=2 becomes a?x=1&y=2
		// before it is used as a URI.
		assertEquals(200, send(HttpRequest.newBuilder(URI.create(base + root.group(1).replace("&amp;", "&"))), VOICE_BROWSER).statusCode());
		HttpResponse<String> data = send(HttpRequest.newBuilder(URI.create(base + submit.group(1).replace("&amp;", "&")))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("session___ani=5551234&session___dnis=1000")), VOICE_BROWSER);
		assertEquals(200, data.statusCode());
		assertTrue(data.body().contains("<exit namelist="), data.body());
		// The data node made exactly one REST call: a POST whose recorded body begins with a brace
		// and holds the quoted address the flow sends.
		assertEquals(1, restCalls.size());
		assertTrue(restCalls.get(0).startsWith("POST {"), restCalls.get(0));
		assertTrue(restCalls.get(0).contains("\"svi@mail.com\""), restCalls.get(0));

		// The Start response carries the TerminationURL header as an absolute URL, so it is used
		// without base and has to answer a vxml document.
		String termination = start.headers().firstValue("TerminationURL").orElse(null);
		assertNotNull(termination);
		HttpResponse<String> end = send(HttpRequest.newBuilder(URI.create(termination)), VOICE_BROWSER);
		assertEquals(200, end.statusCode());
		assertTrue(end.body().contains("<vxml"), end.body());
	}

	@Test
	public void webBrowserGetsHtml() throws Exception {
		HttpResponse<String> start = send(HttpRequest.newBuilder(URI.create(base + "Start")), "Mozilla/5.0");
		assertEquals(200, start.statusCode());
		assertTrue(start.headers().firstValue("Content-Type").get().startsWith("text/html"), start.body());
		// the page's header image is in the war
		Matcher header = Pattern.compile("<img src=\"([^\"]*/icons/header.gif)\"").matcher(start.body());
		assertTrue(header.find(), start.body());
		// The img src is used as the whole URI, so it must be absolute; the image/gif type comes
		// from the MIME mappings added in start().
		HttpResponse<String> image = send(HttpRequest.newBuilder(URI.create(header.group(1))), "Mozilla/5.0");
		assertEquals(200, image.statusCode(), header.group(1));
		assertEquals("image/gif", image.headers().firstValue("Content-Type").get());

		// the page's form posts on to the data node, which runs juju and forwards to the return node
		Matcher next = Pattern.compile("(untitledData1\\?___DDSESSIONID=[^\"&]*)").matcher(start.body());
		assertTrue(next.find(), start.body());
		HttpResponse<String> data = send(HttpRequest.newBuilder(URI.create(base + next.group(1)))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("session___ani=5551234")), "Mozilla/5.0");
		assertEquals(200, data.statusCode());
		assertTrue(data.headers().firstValue("Content-Type").get().startsWith("text/html"), data.body());
		// A 200 status alone does not show success, so the page is also checked for the runtime's
		// error text.
		assertFalse(data.body().contains("Runtime Error"), data.body());
	}
}
