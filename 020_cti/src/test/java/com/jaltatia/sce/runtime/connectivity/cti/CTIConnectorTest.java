package com.jaltatia.sce.runtime.connectivity.cti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.CTICallOperation;
import com.jaltatia.sce.runtime.connectivity.cti.pdc.CTIConnectorInit;
import com.jaltatia.sce.runtime.test.Loopback;
import com.jaltatia.sce.runtime.test.TestSessions;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * CTI operations on the desktop platform, against a loopback peer on the simulator's CTI port that
 * answers each request line with "done " and the request.
 */
class CTIConnectorTest {

	private static final String[] CALL_FIELDS = { "callid", "ani", "dnis", "stationextension", "ucid", "uui", "state" };

	private ServerSocket peer;
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private SCESession session;

	@BeforeEach
	void startPeer() throws Exception {
		peer = Loopback.peer(CTICallOperation.CTI_SIMULATOR_PORT, s -> {
			String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
			received.add(line);
			new PrintWriter(s.getOutputStream(), true).println("done " + line);
		});
		session = TestSessions.newSession(Collections.singletonMap("runtime-Platform", "Desktop"), null);
		session.putVariable(ComplexVariable.createComplexVariable("session", new String[] { "channel" },
				new String[] { "12" }, null, session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("cticallinfo", CALL_FIELDS, null, session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("heldcall", CALL_FIELDS,
				new String[] { "77", "", "", "", "", "", "held" }, null, session, false, false));
	}

	@AfterEach
	void stopPeer() throws Exception {
		peer.close();
	}

	@Test
	void callInfoAtStartThenTransfer() throws Exception {
		new CTIConnectorInit().initialVariablesPosted(session, true);
		assertEquals("callinfoInitialCall", received.get(0));
		assertEquals("0", session.getVariableField("cticallinfo", "callid").getStringValue());
		assertEquals("established", session.getVariableField("cticallinfo", "state").getStringValue());

		new TestSessions.DataNode(CTIOpFactory.createTransferOperation(session, new VariableName("heldcall"), null),
				CTIOpFactory.createCallInfoOperation("heldcall", session, new VariableName("heldcall", "callid")))
				.executeDataActions(session);
		assertEquals("transfer:77", received.get(1));
		assertEquals("callinfo:77", received.get(2));
		assertEquals("done transfer:77", session.getVariableField("heldcall", "state").getStringValue());
	}

	@Test
	void transferRefusesACallIdThatIsNoVariable() {
		assertThrows(IllegalArgumentException.class,
				() -> CTIOpFactory.createTransferOperation(session, "77", null));
	}
}
