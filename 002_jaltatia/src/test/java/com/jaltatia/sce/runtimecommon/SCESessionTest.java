/*
 * Builds an Experience Portal application from runtime properties and web.xml parameters, starts a
 * session at Start and checks the settings it reads. It then finds the same session from a second
 * node by the ___DDSESSIONID parameter. The exit timer runs twice: the first time it is cleared
 * before it fires, the second time it runs until the session is removed. After that the id finds
 * no session, and a request to Start gets a new one.
 */
package com.jaltatia.sce.runtimecommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The session of a call as the servlets of the flow find it: by ___DDSESSIONID, with the
 * settings of web.xml and data/ddrt.properties, ended by the exit timer.
 */
public class SCESessionTest {

	@TempDir
	Path dir;

	@Test
	void requestsOfACallShareTheSessionUntilTheExitTimerEndsIt() throws Exception {
		Files.createDirectories(dir.resolve("data"));
		// A small exitdelay keeps the timer's wait short, and the polling loop below allows up to
		// 300 × 20 ms, about six seconds.
		Files.writeString(dir.resolve("data/ddrt.properties"), "localddtrace=enabled\nshowvxml=disabled\nexitdelay=1\n");
		ServletFixture app = new ServletFixture(dir.toFile(), "Experience Portal");
		app.getContextParams().put("runtime-VXML-Compatibility", "2.0");
		app.getContextParams().put("CollectionSeparator", ";");

		SCESession start = app.newSession("Start");
		assertEquals("english", start.getCurrentLanguage());
		assertEquals("2.0", start.getPlatformSettings().getVxml());
		assertEquals(';', start.getPlatformSettings().getCollectionSeparator());
		assertTrue(start.isTerminationURLEnabled());
		assertTrue(start.isDDTraceEnabled());
		assertFalse(start.getRuntimePropertyEnabled("showvxml"));
		assertEquals("http://127.0.0.1:8080/flow/data/ddfetchAudio.wav", start.getFileURL("/data/ddfetchAudio.wav").toString());

		Map<String, String> params = new HashMap<String, String>();
		params.put("___DDSESSIONID", start.getSessionId());
		SCESession next = SCESession.getSession(app.request("untitledData1", params), app.response(), app.servlet("untitledData1"));
		assertSame(start, next);
		assertEquals("untitledData1", next.getCurrentLocationId());
		assertEquals("/flow/untitledData1", next.getRequestCopyURI());

		// re-entered before the timer ran
		next.setExitTimer();
		// Only the first clear after a set returns true, so a second clear returns false.
		assertTrue(next.clearExitTimerResult());
		assertFalse(next.clearExitTimerResult());

		next.setExitTimer();
		assertFalse(next.isSessionRemoved());
		for (int i = 0; i < 300 && !next.isSessionRemoved(); i++) {
			Thread.sleep(20);
		}
		assertTrue(next.isSessionRemoved());
		assertNull(SCESession.findSession(app.request("JaltatiaSessionTerminationServlet", params), app.response(),
				app.servlet("JaltatiaSessionTerminationServlet")));
		assertNotEquals(start.getSessionId(),
				SCESession.getSession(app.request("Start", params), app.response(), app.servlet("Start")).getSessionId());
	}
}
