/*
 * Turns on local application trace and framework reporting in data/ddrt.properties. It then writes
 * trace lines from a Desktop and an IR session, and a breadcrumb and an alarm from the Desktop
 * session, and reads log/trace.log and log/report.log below the application folder. Lines are
 * checked only by their ends, so whatever precedes the level is not fixed, and the line counts
 * show that each call wrote exactly one line.
 */
package com.jaltatia.runtimecommon.platforms.desktop.tracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.ServletFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trace and report lines of a call on the desktop platform (and a trace line on IR), written through log4j2
 * (ddlog4j2.xml) to the log folder of the application.
 */
public class WritersTest {

	@TempDir
	Path dir;

	@Test
	void traceAndReportLinesGoToTheApplicationsLogFolder() throws Exception {
		// The properties are written before any session is created, so both sessions of the test
		// start with these settings.
		Files.createDirectories(dir.resolve("data"));
		Files.writeString(dir.resolve("data/ddrt.properties"), "localapptrace=enabled\nframeworkreporting=enabled\n");
		SCESession session = new ServletFixture(dir.toFile(), "Desktop").newSession("Start");

		LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_DEBUG, "entering Start");
		LoggerUtil.writeTrace(session, ITraceInfo.TRACE_LEVEL_ERROR, "no database");
		// Confirms that frameworkreporting took effect before the two report lines are written and
		// counted.
		assertTrue(session.getReportOutput().isBreadCrumbEnabled());
		session.getReportOutput().reportBreadcrumb("Node Entry", "Start", "", "");
		session.getReportOutput().reportAlarm("Error", "no database", null, null, true);
		// the IR platform's writer logs under the application's name below the same logger
		SCESession ir = new ServletFixture(dir.toFile(), "IR").newSession("Start");
		LoggerUtil.writeTrace(ir, ITraceInfo.TRACE_LEVEL_INFO, "IR call");

		List<String> trace = Files.readAllLines(dir.resolve("log/trace.log"));
		assertEquals(3, trace.size(), trace.toString());
		assertTrue(trace.get(0).endsWith("DEBUG - " + session.getSessionId() + " : entering Start"), trace.get(0));
		assertTrue(trace.get(1).endsWith("ERROR - " + session.getSessionId() + " : no database"), trace.get(1));
		// INFO has a leading space in front of it, so it takes the same five characters as DEBUG
		// and ERROR.
		assertTrue(trace.get(2).endsWith(" INFO - " + ir.getSessionId() + " : IR call"), trace.get(2));
		List<String> report = Files.readAllLines(dir.resolve("log/report.log"));
		assertEquals(2, report.size(), report.toString());
		// A breadcrumb is written at INFO as its event name, channel and flow, the word Framework,
		// then the node and the two empty arguments, each field followed by " | ".
		assertTrue(report.get(0).endsWith(" INFO - Node Entry | channel:unknown | flow:Start | Framework | Start |  |  | "),
				report.get(0));
		// An alarm is written at ERROR under the word ALARM. Its first argument does not appear,
		// the message is the fifth field, and the two null arguments print as null.
		assertTrue(report.get(1).endsWith("ERROR - ALARM | channel:unknown | flow:Start |  | no database | null | null | "),
				report.get(1));
	}
}
