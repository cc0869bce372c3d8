/*
 * Checks that LandingPadClient, configured by two context parameters of an Experience Portal
 * application, returns the number the local landing-pad service gives for a UCID and session, and
 * turns a refused request into SCERuntimeException. The service is stopped in finally, so it ends
 * even when an assertion fails.
 */
package com.jaltatia.ade.common.aacc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.ServletFixture;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.servers.LandingPadService;
import stubs.servers.StubServer;

/**
 * A transfer to AACC over AML asks the landing-pad service (its stand-in on loopback) for the number to
 * transfer to, as the generated getTransfer does.
 */
public class LandingPadClientTest {

	@TempDir
	Path dir;

	@Test
	void landingPadIsAskedForTheCallsUcidAndSession() throws Exception {
		StubServer service = new LandingPadService(0).start();
		try {
			// The context proxy reads this map at each lookup, so the host and port put in here
			// are what the session's servlet context hands back.
			ServletFixture app = new ServletFixture(dir.toFile(), "Experience Portal");
			app.getContextParams().put(LandingPadClient.HOST_PARAM, "127.0.0.1");
			app.getContextParams().put(LandingPadClient.PORT_PARAM, String.valueOf(service.port()));
			SCESession mySession = app.newSession("Transfer");

			String landingPad = new LandingPadClient().getLandingPad("00001002721434567890", "aep 1", mySession);
			assertEquals("4701", landingPad);

			// An empty UCID is refused by the service with HTTP 400, which the client reports as
			// SCERuntimeException with that status in its message.
			SCERuntimeException e = assertThrows(SCERuntimeException.class,
					() -> new LandingPadClient().getLandingPad("", "aep 3", mySession));
			assertTrue(e.getMessage().contains("HTTP 400"), e.getMessage());
		} finally {
			service.stop();
		}
	}
}
