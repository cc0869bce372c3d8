package com.jaltatia.ade.common.aacc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.ServletFixture;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A transfer to AACC over AML asks a landing-pad service on loopback for the number to transfer to,
 * as the generated getTransfer does.
 */
public class LandingPadClientTest {

	@TempDir
	Path dir;

	@Test
	void landingPadIsAskedForTheCallsUcidAndSession() throws Exception {
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/landingpad", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			byte[] body = (query.equals("ucid=00001002721434567890&sessionid=aep+1") ? "4711\n" : "").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		service.start();
		try {
			ServletFixture app = new ServletFixture(dir.toFile(), "Experience Portal");
			app.getContextParams().put(LandingPadClient.HOST_PARAM, "127.0.0.1");
			app.getContextParams().put(LandingPadClient.PORT_PARAM, String.valueOf(service.getAddress().getPort()));
			SCESession mySession = app.newSession("Transfer");

			String landingPad = new LandingPadClient().getLandingPad("00001002721434567890", "aep 1", mySession);
			assertEquals("4711", landingPad);

			SCERuntimeException e = assertThrows(SCERuntimeException.class,
					() -> new LandingPadClient().getLandingPad("1", "aep 2", mySession));
			assertTrue(e.getMessage().contains("HTTP 404"), e.getMessage());
		} finally {
			service.stop(0);
		}
	}
}
