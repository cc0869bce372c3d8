package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * D1: the workbench starts with the designer's plug-ins; the core plug-in's start shows the licence agreement and runs
 * the evaluation licence check, which on a fresh installation opens a 90-day evaluation licence and welcomes the user.
 */
class DesignerStartTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.StartJobs";

	private static Designer designer;

	@BeforeAll
	static void start() throws Exception {
		designer = Designer.start("start", "com.jaltatia.sce.designer.jobs", true);
	}

	@AfterAll
	static void stop() throws Exception {
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void freshInstallationStartsAnEvaluationLicence() throws Throwable {
		List<String> dialogs = (List<String>) designer.call(JOBS, "dialogsUntil", "evaluation license", 60000L);
		// the end user licence agreement first (once per version), then the licence check
		assertTrue(dialogs.get(0).startsWith("LicenseDialog"), dialogs.toString());
		assertTrue(dialogs.get(dialogs.size() - 1).contains("You have a 90 day evaluation license."), dialogs.toString());
		assertEquals(true, designer.call(JOBS, "licenseValid"));
	}
}
