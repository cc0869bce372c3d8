package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Export jobs in the workbench, through the export wizards of the registry: a speech project made with the New
 * Speech Project wizard exported as a war, for the desktop and for a voice platform, that runs on Tomcat 9 with the
 * runtime support files in Tomcat's lib, then
 * imported as a reusable module; as a web project; the HTML5 redirector; an export to a folder that cannot be
 * written.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExportJobsTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.ExportJobs";
	private static final String GENERATE = "com.jaltatia.sce.designer.jobs.GenerateJobs";

	private static Designer designer;

	private static Path dir;

	@BeforeAll
	static void start() throws Throwable {
		// surefire's basedir system property would be the base directory of every Ant build the exports run
		System.clearProperty("basedir");
		designer = Designer.startPastLicence("export-jobs");
		dir = Path.of("target/osgi-tests/export-jobs").toAbsolutePath();
		// the Tomcat home of the designer's preferences, with the servlet API in its lib as a Tomcat 9 has it
		Path lib = Files.createDirectories(dir.resolve("tomcat/lib"));
		Files.copy(Path.of(HttpServlet.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				lib.resolve("servlet-api.jar"), StandardCopyOption.REPLACE_EXISTING);
		Object project = designer.call("com.jaltatia.sce.designer.jobs.ProjectJobs", "newSpeechProject", "Billing",
				lib.getParent().toString());
		assertEquals(true, ((Map<?, ?>) project).get("finished"), project.toString());
		designer.call(JOBS, "saveFlow");
	}

	@AfterAll
	static void stop() throws Exception {
		designer.close();
	}

	@Test
	@Order(1)
	@SuppressWarnings("unchecked")
	void speechProjectExportsAWarThatRunsOnTomcat() throws Throwable {
		Path out = Files.createDirectories(dir.resolve("out"));
		Map<String, Object> export = (Map<String, Object>) designer.call(JOBS, "exportSpeechProject", "Billing", out.toString(),
				"Desktop", "Apache Tomcat 8.0");
		assertEquals(List.of("Billing.war"), export.get("files"), export.toString());
		// and for a voice platform, whose runtime calls the platform's own client library
		Path ep = Files.createDirectories(dir.resolve("ep"));
		export = (Map<String, Object>) designer.call(JOBS, "exportSpeechProject", "Billing", ep.toString(), "Experience Portal",
				"Apache Tomcat 8.0");
		assertEquals(List.of("Billing.war"), export.get("files"), export.toString());
		// tracing reset in the deployed copy (the wizard's default), the workspace's settings put back
		try (ZipFile war = new ZipFile(out.resolve("Billing.war").toFile())) {
			String ddrt = new String(war.getInputStream(war.getEntry("data/ddrt.properties")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(ddrt.contains("xmlrootinline=enabled"), ddrt);
		}
		assertTrue(Files.readString(dir.resolve("workspace/Billing/data/ddrt.properties"))
				.contains("xmlrootinline=disabled"));
		// Tomcat's lib gets the runtime support files, exported for the same server
		Path support = Files.createDirectories(dir.resolve("support"));
		export = (Map<String, Object>) designer.call(JOBS, "exportRuntimeSupport", support.toString(), "Apache Tomcat 8.0");
		assertTrue(((List<String>) export.get("files")).contains("runtimeSupportTomcat8.zip"), export.toString());
		List<URL> lib = new ArrayList<URL>();
		try (ZipFile zip = new ZipFile(support.resolve("runtimeSupportTomcat8.zip").toFile())) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				if (entry.getName().endsWith(".jar")) {
					Path jar = support.resolve(entry.getName());
					Files.createDirectories(jar.getParent());
					Files.copy(zip.getInputStream(entry), jar, StandardCopyOption.REPLACE_EXISTING);
					lib.add(jar.toUri().toURL());
				}
			}
		}

		// Equinox owns the JVM's URL stream handler factory
		TomcatURLStreamHandlerFactory.disable();
		Tomcat tomcat = new Tomcat();
		Path base = Files.createTempDirectory("tomcat");
		Files.createDirectories(base.resolve("webapps"));
		tomcat.setBaseDir(base.toString());
		Connector connector = new Connector();
		connector.setPort(0);
		connector.setProperty("address", "127.0.0.1");
		tomcat.setConnector(connector);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		// Tomcat's lib: Tomcat's own jars and the runtime support files, nothing else of this JVM's class path
		URLClassLoader tomcatJars = new URLClassLoader(new URL[] { HttpServlet.class.getProtectionDomain().getCodeSource().getLocation(),
				Tomcat.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		ClassLoader tomcatLib = new ClassLoader(ClassLoader.getPlatformClassLoader()) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				if (tomcatJars.findResource(name.replace('.', '/') + ".class") == null) {
					throw new ClassNotFoundException(name);
				}
				return Tomcat.class.getClassLoader().loadClass(name);
			}

			@Override
			protected URL findResource(String name) {
				return tomcatJars.findResource(name);
			}
		};
		ClassLoader common = new URLClassLoader(lib.toArray(new URL[0]), tomcatLib);
		tomcat.addWebapp("/Billing", out.resolve("Billing.war").toString()).setParentClassLoader(common);
		tomcat.addWebapp("/BillingEP", ep.resolve("Billing.war").toString()).setParentClassLoader(common);
		tomcat.start();
		try {
			for (String context : List.of("Billing", "BillingEP")) {
				HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + connector.getLocalPort() + "/" + context + "/Start")
						.openConnection();
				con.setRequestProperty("User-Agent", "VoiceBrowser/2.1");
				String body = new String((con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()).readAllBytes(),
						StandardCharsets.UTF_8);
				assertEquals(200, con.getResponseCode(), context + ": " + body);
				assertTrue(con.getContentType().startsWith("application/voicexml+xml"), con.getContentType());
				assertTrue(body.contains("<vxml"), body);
			}
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}

	@Test
	@Order(2)
	@SuppressWarnings("unchecked")
	void exportedWarImportsAsAReusableModule() throws Throwable {
		Path modules = Path.of("target/eclipse/DialogDesigner/modules").toAbsolutePath();
		Map<String, Object> imported = (Map<String, Object>) designer.call(JOBS, "importModule",
				dir.resolve("out/Billing.war").toString(), modules.toString());
		assertTrue(imported.get("dialogs").toString().contains("successfully imported"), imported.toString());
		assertTrue(((List<String>) imported.get("files")).contains("Billing"), imported.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void moduleImportedWithAChangedSignatureMapsItsInputAndOutputOfOneNameApart() throws Throwable {
		List<String> params = (List<String>) designer.call(JOBS, "remapModule", "Caller", "Lookup",
				moduleWar("v1", "<input name=\"account\"/><output name=\"account\"/>"),
				moduleWar("v2", "<input name=\"number\"/><output name=\"balance\"/>"),
				Path.of("target/eclipse/DialogDesigner/modules").toAbsolutePath().toString(), "number", "balance");
		// each renamed in its place: the input to the new input, the output to the new output
		assertEquals(List.of("in:number", "out:balance"), params);
	}

	/** A module war (Lookup.war in the folder) holding only its descriptor, with the parameters given. */
	private static String moduleWar(String folder, String parameters) throws Exception {
		Path war = Files.createDirectories(dir.resolve(folder)).resolve("Lookup.war");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(war))) {
			zip.putNextEntry(new ZipEntry("data/project.module"));
			zip.write(("<module descriptorversion=\"1.0\" webname=\"Lookup\" forcesubdialogcall=\"true\">" + parameters + "</module>")
					.getBytes(StandardCharsets.UTF_8));
		}
		return war.toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	void exportToAFolderThatCannotBeWrittenReportsTheProject() throws Throwable {
		// /proc takes no new files, whoever writes
		Map<String, Object> export = (Map<String, Object>) designer.call(JOBS, "exportSpeechProject", "Billing", "/proc",
				"Desktop", "Apache Tomcat 8.0");
		assertTrue(export.get("dialogs").toString().contains("Error deploying the following project:\n\tBilling"),
				export.toString());
	}

	@Test
	void failedExportPutsBackTheProjectsTracingAndLoggingSettings() throws Throwable {
		designer.call(JOBS, "exportSpeechProject", "Billing", "/proc", "Desktop", "Apache Tomcat 8.0");
		assertTrue(Files.readString(dir.resolve("workspace/Billing/data/ddrt.properties"))
				.contains("xmlrootinline=disabled"));
		assertFalse(Files.readString(dir.resolve("workspace/Billing/data/ddlog4j.properties"))
				.contains("# log4j.root"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void speechProjectWhoseWebXmlHasNoDtmfModeExports() throws Throwable {
		// the build the project's last save started ends first, then web.xml loses its DTMF mode
		String webXml = ((Map<String, String>) designer.call(GENERATE, "build", "Billing")).get("WEB-INF/web.xml");
		designer.call(GENERATE, "putFile", "Billing", "WEB-INF/web.xml",
				webXml.replaceFirst("(?s)<context-param>((?!</context-param>).)*runtime-DTMF-Native.*?</context-param>", ""));
		Path out = Files.createDirectories(dir.resolve("nodtmf"));
		Map<String, Object> export = (Map<String, Object>) designer.call(JOBS, "exportSpeechProject", "Billing", out.toString(),
				"Desktop", "Apache Tomcat 8.0");
		assertEquals(List.of("Billing.war"), export.get("files"), export.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void speechProjectExportsAsAWebProject() throws Throwable {
		Path out = Files.createDirectories(dir.resolve("web"));
		Map<String, Object> export = (Map<String, Object>) designer.call(JOBS, "exportAsWebProject", "Billing", out.toString());
		assertEquals(List.of("Billing_web"), export.get("files"), export.toString());
		String project = Files.readString(out.resolve("Billing_web/.project"));
		assertTrue(project.contains("<name>Billing_web</name>") && project.contains("com.jaltatia.sce.core.messageflownature"),
				project);
	}

	@Test
	@SuppressWarnings("unchecked")
	void redirectorExportsItsWar() throws Throwable {
		Path out = Files.createDirectories(dir.resolve("redirector"));
		Map<String, Object> export = (Map<String, Object>) designer.call(JOBS, "exportRedirector", out.toString());
		assertEquals(List.of("Redirector.war"), export.get("files"), export.toString());
	}
}
