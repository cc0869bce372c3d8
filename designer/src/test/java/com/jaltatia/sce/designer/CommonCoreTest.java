/*
 * Starts one designer without a workbench for the whole class and checks, through static methods
 * of CommonCoreJobs run inside the platform, that the registry serves the common core's extension
 * points and execution listeners, and that a project's web.xml reads into a name-to-value map.
 */
package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The common core plug-in (003) in the headless platform: its extension points and contributions as the registry
 * serves them, and a project's web.xml read through the workspace.
 */
class CommonCoreTest {

	/**
	 * Designer.call finds methods of this class by name and argument count, so overloads with
	 * equal counts are ambiguous.
	 */
	private static final String JOBS = "com.jaltatia.sce.designer.jobs.CommonCoreJobs";

	private static Designer designer;

	@BeforeAll
	static void start() throws Exception {
		// No workbench, so no DISPLAY is needed; the area named common-core is deleted before the
		// start.
		designer = Designer.start("common-core", "com.jaltatia.sce.designer.jobs", false);
	}

	@AfterAll
	static void stop() throws Exception {
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void registryServesTheCommonCoreExtensionPointsAndItsExecutionListener() throws Throwable {
		// containsAll allows further points; the full list is printed on failure.
		List<String> points = (List<String>) designer.call(JOBS, "extensionPoints", "com.jaltatia.ade.common.core");
		assertTrue(points.containsAll(List.of("com.jaltatia.ade.common.core.avResourceType",
				"com.jaltatia.ade.common.core.simulatorService", "com.jaltatia.ade.common.core.executionListener",
				"com.jaltatia.ade.common.core.projectContribution")), points.toString());
		List<String> listeners = (List<String>) designer.call(JOBS, "executionListeners");
		assertTrue(listeners.containsAll(List.of("com.jaltatia.ade.common.core.ui.simulation.SimulationViewStateChangeListener",
				"com.jaltatia.sce.callflow.ui.CFHExecutionListener")), listeners.toString());
	}

	@Test
	void webXmlOfAWorkspaceProjectReadsIntoTheModel() throws Throwable {
		String webXml = "<?xml version=\"1.0\"?>\n<web-app>\n"
				+ "<context-param><param-name>sage.general.project.name</param-name><param-value>Flow</param-value></context-param>\n"
				+ "<servlet><servlet-name>Start</servlet-name><servlet-class>flow.Start</servlet-class></servlet>\n"
				+ "<servlet-mapping><servlet-name>Start</servlet-name><url-pattern>/Start</url-pattern></servlet-mapping>\n"
				+ "</web-app>\n";
		// The context parameter maps to its value and the url-pattern /Start to its servlet name
		// Start.
		assertEquals(Map.of("sage.general.project.name", "Flow", "/Start", "Start"), designer.call(JOBS, "webXml", "Flow", webXml));
	}
}
