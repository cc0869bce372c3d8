/*
 * Exercises project-level jobs (the New Speech Project wizard, the property page, the preference
 * pages and the upgrade of older projects) through ProjectJobs methods called by name on one
 * workbench shared by the class. start creates the Billing project once and keeps the wizard's
 * result map; later tests read that map, change Billing's properties or upgrade it. The preference
 * tests write into the lib folder of the test's own Tomcat home. Results come back as maps whose
 * keys name what the job gathered, such as dialogs, files, tabs or builders.
 */
package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Project jobs in the workbench, through the registries' classes: the New Speech Project wizard, the project's
 * property page, the designer's preference pages, the upgrade of a project from an older designer.
 */
class ProjectJobsTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.ProjectJobs";

	private static Designer designer;

	/**
	 * An empty folder created under target and used as the Tomcat home; saving the preferences
	 * writes lib/ddconfig.xml and lib/log4j.properties into it.
	 */
	private static Path tomcat;

	/**
	 * start does not assert on this result, so a failed wizard only shows in
	 * newSpeechProjectWizardCreatesTheProject.
	 */
	private static Map<String, Object> billing;

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void start() throws Throwable {
		designer = Designer.startPastLicence("project-jobs");
		tomcat = Files.createDirectories(Path.of("target/osgi-tests/project-jobs/tomcat")).toAbsolutePath();
		billing = (Map<String, Object>) designer.call(JOBS, "newSpeechProject", "Billing", tomcat.toString());
	}

	@AfterAll
	static void stop() throws Exception {
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void newSpeechProjectWizardCreatesTheProject() {
		assertEquals(true, billing.get("finished"), billing.toString());
		// The only dialog the wizard raises is the question whether to open the designer's
		// perspective.
		assertEquals(List.of("Open Associated Perspective?: Open the Orchestration Designer perspective?"), billing.get("dialogs"));
		assertTrue(((List<String>) billing.get("natures")).contains("com.jaltatia.sce.core.speechnature"), billing.toString());
		assertTrue(((List<String>) billing.get("files")).containsAll(List.of("flow/main.flow", "data/project.languages",
				"data/project.module", "WEB-INF/web.xml", "flow/project.variables", ".speechplugin")), billing.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void newSpeechProjectWizardRefusesAnInvalidName() throws Throwable {
		// The hyphen makes the name invalid: the result carries an error starting with "Invalid
		// project name." and has no files entry.
		Map<String, Object> project = (Map<String, Object>) designer.call(JOBS, "newSpeechProject", "Bill-ing", tomcat.toString());
		assertTrue(String.valueOf(project.get("error")).startsWith("Invalid project name."), project.toString());
		assertEquals(null, project.get("files"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void projectPropertiesSetThePlatformAndEnableAConnector() throws Throwable {
		// Keys are the page's field labels as shown, colons included, and values are what gets
		// entered.
		Map<String, Object> page = (Map<String, Object>) designer.call(JOBS, "projectProperties", "Billing",
				Map.of("Version:", "2.0.0", "Runtime Platform:", "Experience Portal", "Configurable Variables", "true"));
		assertEquals(List.of("General", "Languages", "Pluggable Connectors", "Web Descriptor"), page.get("tabs"));
		assertEquals(List.of(), page.get("dialogs"));
		// Whitespace is removed before matching, so the layout of web.xml does not matter, and
		// "Experience Portal" is matched as ExperiencePortal.
		assertTrue(page.get("web.xml").toString().replaceAll("\\s", "").contains("<param-name>runtime-Platform</param-name><param-value>ExperiencePortal</param-value>"), page.toString());
		assertTrue(page.get(".speechplugin").toString().contains("<property name=\"version\" value=\"2.0.0\""), page.toString());
		// the connector enabled: its runtime library in the project, its servlet in web.xml
		assertTrue(((List<String>) page.get("WEB-INF/lib")).stream().anyMatch(jar -> jar.startsWith("adminvariables-")), page.toString());
		assertTrue(page.get("web.xml").toString().contains("<servlet id=\"AdminVariableInfo-servlet\">"), page.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void designerPreferencesSaveTheProxyOfTheRuntimeConfiguration() throws Throwable {
		Map<String, Object> prefs = (Map<String, Object>) designer.call(JOBS, "preferences", "com.jaltatia.sce.core.preferences.general",
				Map.of("Enable HTTP proxy connection", "true", "HTTP proxy host address:", "localhost", "HTTP proxy host port:", "3128"));
		// The page list is compared in full and in order, so any added or moved preference page
		// changes this expectation.
		assertEquals(List.of("Jaltatia Aura", "Simulation", "Simulation Profiles", "Platform Settings", "Orchestration Designer",
				"Certificates", "Debug Trace", "Languages", "Password", "Code Generation", "Call Flow"), prefs.get("pages"));
		assertEquals(List.of(), prefs.get("dialogs"));
		// The proxy lands in the runtime configuration ddconfig.xml under the Tomcat home's lib
		// folder.
		String config = Files.readString(tomcat.resolve("lib/ddconfig.xml"));
		assertTrue(config.contains("localhost") && config.contains("3128"), config);
		// the runtime in that Tomcat finds the configuration beside the log4j.properties the designer put there
		assertTrue(Files.exists(tomcat.resolve("lib/log4j.properties")));
	}

	@Test
	@SuppressWarnings("unchecked")
	void designerPreferencesRefuseAProxyHostGivenAsUrl() throws Throwable {
		Map<String, Object> prefs = (Map<String, Object>) designer.call(JOBS, "preferences", "com.jaltatia.sce.core.preferences.general",
				Map.of("Enable HTTP proxy connection", "true", "HTTP proxy host address:", "http://localhost:3129"));
		// A host given as a URL raises this one dialog, and its port 3129 must not reach
		// ddconfig.xml.
		assertEquals(List.of("Proxy: Host address cannot be a URL.  Just use the host name."), prefs.get("dialogs"));
		assertFalse(Files.readString(tomcat.resolve("lib/ddconfig.xml")).contains("3129"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void projectFromAnOlderDesignerIsUpgradedWhenOpened() throws Throwable {
		Map<String, Object> upgrade = (Map<String, Object>) designer.call(JOBS, "openOlderProject", "Billing", 300, "04.00.00");
		assertEquals(List.of("Project Runtime Version Mismatch", "Upgrade Project"),
				((List<String>) upgrade.get("dialogs")).stream().map(dialog -> dialog.split(":")[0]).toList());
		// After the upgrade the ide value reads 417, not the 300 passed in.
		assertEquals("417", upgrade.get("ide"));
		assertEquals(upgrade.get("designer runtime"), upgrade.get("runtime"));
		// the designer's builder again before the Java builder, which compiles what it generates
		assertEquals(List.of("com.jaltatia.sce.core.scegenerator", "org.eclipse.jdt.core.javabuilder"), upgrade.get("builders"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void projectFromAnOlderDesignerIsNotUpgradedWhenTheUpgradeQuestionIsClosed() throws Throwable {
		// Ledger is made fresh here so that it does not depend on the Billing project that the
		// upgrade test changes.
		designer.call(JOBS, "newSpeechProject", "Ledger", tomcat.toString());
		Map<String, Object> upgrade = (Map<String, Object>) designer.call(JOBS, "openOlderProject", "Ledger", 300, "04.00.00",
				"Upgrade Project");
		assertTrue(((List<String>) upgrade.get("dialogs")).stream().anyMatch(dialog -> dialog.startsWith("Upgrade Project:")),
				upgrade.toString());
		// With "Upgrade Project" given as a further argument, the dialog still appears but ide
		// stays at the 300 passed in, so no upgrade took place.
		assertEquals("300", upgrade.get("ide"));
	}
}
