package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The workbench starts with the designer's plug-ins; the core plug-in's start shows the licence agreement and runs
 * the evaluation licence check, which on a fresh installation opens a 90-day evaluation licence and welcomes the user.
 * The licence lives in the workspace: later starts keep it, and refuse it once its period is over; the refusal takes the
 * designer's plug-ins out of the platform from the restart on.
 */
class DesignerStartTest {

	private static final String JOBS = "com.jaltatia.sce.designer.jobs.StartJobs";

	@Test
	@SuppressWarnings("unchecked")
	void freshInstallationStartsAnEvaluationLicenceThatTheNextStartKeeps() throws Throwable {
		// One start makes the workbench for this test; its workspace is what the restart below
		// finds.
		Designer designer = Designer.start("start", "com.jaltatia.sce.designer.jobs", true);
		List<String> dialogs = (List<String>) designer.call(JOBS, "startDialogs");
		// the end user licence agreement first (once per version), then the licence check
		assertTrue(dialogs.get(0).startsWith("LicenseDialog"), dialogs.toString());
		// The licence check runs after the licence agreement, so its welcome is the last dialog of
		// a fresh start.
		assertTrue(dialogs.get(dialogs.size() - 1).contains("Welcome to Orchestration Designer."), dialogs.toString());
		assertEquals(true, designer.call(JOBS, "licenseValid"));
		// Kept to compare with the restart's expiry. A second start that opened a new evaluation
		// would give a later date.
		String expiry = designer.call(JOBS, "licenseExpiry").toString();

		// The restart shows no dialog, finds the licence still valid, and keeps the same expiry,
		// because the licence is read back from the workspace.
		assertEquals(List.of("[]", "true", expiry), designer.restart("start-again", "startDialogs", "licenseValid", "licenseExpiry"));
	}

	@Test
	void evaluationWhosePeriodIsOverIsRefusedAndTheDesignerTakenOut() throws Exception {
		Path workspace = Designer.area("expired").resolve("workspace");
		// Both starts get the same workspace, so the second checks the licence the first one
		// ended.
		Designer.startAgain("expired", workspace, "startDialogs", "endEvaluation");
		List<String> next = Designer.startAgain("expired-again", workspace, "startDialogs", "licenseValid", "showDesigner");
		// The first entry is the second start's dialog list: the expiry message, then the
		// disabling notice.
		assertTrue(next.get(0).matches("\\[MessageDialog Orchestration Designer: The Orchestration Designer evaluation product "
				+ "license has expired\\., MessageDialog Orchestration Designer: Orchestration Designer has been disabled .*\\]"), next.get(0));
		// "No" to the restart: the session goes on with the designer's plug-ins, whose perspective and views the user opens
		assertEquals(List.of("false", "com.jaltatia.ade.common.core.ui.simulation.SimulationView"), next.subList(1, 3));
		// the next start: the designer's plug-ins are out of the platform, none of its views and wizards offered, none of
		// its perspectives, views and editors restored
		assertEquals(List.of("{}", "[]"), Designer.restartAgain("expired-again", workspace, "designerBundles", "designerContributions"));
	}
}
