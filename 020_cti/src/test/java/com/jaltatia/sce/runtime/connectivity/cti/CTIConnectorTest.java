/*
 * Runs CTIOpFactory operations on sessions built by TestSessions, on the Desktop and IR platforms,
 * and checks what they write into the call variables. The servers start once for the whole class:
 * the simulator on the fixed port the desktop operations use, and the connector on a free port
 * that each session receives as sage.cti.localport. Each session gets its variables first and runs
 * CTIConnectorInit afterwards. ctiData holds the items the way a data node's generated Java does,
 * and the last test replaces the connector with a loopback peer that gives a single reply.
 */
package com.jaltatia.sce.runtime.connectivity.cti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.CTICallOperation;
import com.jaltatia.sce.runtime.connectivity.cti.pdc.CTIConnectorInit;
import com.jaltatia.sce.runtime.test.Loopback;
import com.jaltatia.sce.runtime.test.TestSessions;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.CtiConnector;
import stubs.servers.CtiSimulator;

/**
 * CTI items in the Java of a data node, run by the runtime after the connector's life
 * cycle: on the desktop platform against the desktop CTI simulator stand-in (port 5555), on IR against the CTI
 * connector stand-in (/aesconnector).
 */
class CTIConnectorTest {

	/**
	 * The fields of each call variable, in this order; the value arrays given to heldcall and
	 * consult line up with it, so their first value is the callid.
	 */
	private static final String[] CALL_FIELDS = { "callid", "ani", "dnis", "stationextension", "ucid", "uui", "state" };

	private static CtiSimulator simulator;
	private static CtiConnector connector;

	/** The data node with the items Hold(heldcall), Transfer(heldcall, consult), CallInfo heldinfo (heldcall:callid). */
	public static class ctiData extends Data {
		private static final long serialVersionUID = 1L;

		public Next getNext(SCESession mySession) {
			return null;
		}

		/**
		 * Three actions are built in the order Hold, Transfer, CallInfo and are then evaluated
		 * together; when evaluateActions answers true, true is returned at once, and otherwise
		 * false.
		 */
		public boolean executeDataActions(com.jaltatia.sce.runtimecommon.SCESession mySession) throws Exception {
			java.util.Collection actions = null;

			// These objects are used for CTI operations
			com.jaltatia.sce.runtimecommon.VariableName addr = null;
			com.jaltatia.sce.runtimecommon.VariableName uui = null;
			com.jaltatia.sce.runtimecommon.VariableName callid1 = null;
			com.jaltatia.sce.runtimecommon.VariableName callid2 = null;
			com.jaltatia.sce.runtimecommon.VariableName calldata1 = null;
			com.jaltatia.sce.runtimecommon.VariableName calldata2 = null;
			com.jaltatia.sce.runtimecommon.VariableName partyNum = null;

			actions = new java.util.ArrayList(3);
			calldata1 = new com.jaltatia.sce.runtimecommon.VariableName("heldcall");
			actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.createHoldOperation(mySession, calldata1));
			calldata1 = new com.jaltatia.sce.runtimecommon.VariableName("heldcall");
			calldata2 = new com.jaltatia.sce.runtimecommon.VariableName("consult");
			actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.createTransferOperation(mySession, calldata1, calldata2));
			// heldcall:callid names the callid field of heldcall, which CallInfo reads; the tests
			// then find its result in heldinfo.
			callid1 = new com.jaltatia.sce.runtimecommon.VariableName("heldcall:callid");
			actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.createCallInfoOperation("heldinfo", mySession, callid1));
			if(evaluateActions(actions, mySession)) {
				return true;
			}
			actions = null;

			// return false if the evaluation of actions did not cause a servlet forward or redirect
			return false;
		}
	}

	@BeforeAll
	static void startServers() throws Exception {
		// The desktop operations reach the simulator at CTICallOperation.CTI_SIMULATOR_PORT, so
		// the simulator cannot take a free port; the connector can, because its port is passed to
		// the sessions.
		simulator = new CtiSimulator(CTICallOperation.CTI_SIMULATOR_PORT).start();
		connector = (CtiConnector) new CtiConnector(0).start();
	}

	@AfterAll
	static void stopServers() throws Exception {
		simulator.stop();
		connector.stop();
	}

	/** A call on channel 12 of the platform whose variables heldcall and consult hold the call ids given. */
	private static SCESession call(String platform, String heldCallId, String consultCallId) {
		return call(platform, heldCallId, consultCallId, connector.port());
	}

	/** The same, with the CTI connector at the loopback port given. */
	private static SCESession call(String platform, String heldCallId, String consultCallId, int ctiPort) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("runtime-Platform", platform);
		// The connector's port goes in as the context parameter sage.cti.localport, so a test can
		// point the IR operations at any loopback port.
		params.put("sage.cti.localport", Integer.toString(ctiPort));
		SCESession session = TestSessions.newSession(params, null);
		// Channel 12 is what IR later reports as stationextension, as in "12 established" for
		// cticallinfo.
		session.putVariable(ComplexVariable.createComplexVariable("session", new String[] { "channel" },
				new String[] { "12" }, null, session, false, false));
		for (String name : new String[] { "cticallinfo", "heldinfo" }) {
			session.putVariable(ComplexVariable.createComplexVariable(name, CALL_FIELDS, null, session, false, false));
		}
		session.putVariable(ComplexVariable.createComplexVariable("heldcall", CALL_FIELDS,
				new String[] { heldCallId, "", "", "", "", "", "" }, null, session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("consult", CALL_FIELDS,
				new String[] { consultCallId, "", "", "", "", "", "" }, null, session, false, false));
		// The connector's init runs only after all the variables have been put, matching where it
		// comes in the life cycle.
		new CTIConnectorInit().initialVariablesPosted(session, true);
		return session;
	}

	private static String fields(SCESession session, String variable, String... fields) {
		// Joins the field values with one space each, so an empty field shows as two spaces, as in
		// "1000  established".
		return Stream.of(fields).map(f -> session.getVariableField(variable, f).getStringValue()).collect(Collectors.joining(" "));
	}

	@Test
	void generatedItemsHoldTransferAndReadTheCallOnDesktopAndIR() throws Exception {
		SCESession desktop = call("Desktop", "77", "78");
		new ctiData().executeDataActions(desktop);
		assertEquals("0 established", fields(desktop, "cticallinfo", "callid", "state"));
		// the desktop operations keep the simulator's current call in the variables: held call 77 is held, then
		// transferred
		assertEquals("0 held", fields(desktop, "heldcall", "callid", "state"));
		assertEquals("0 transferred", fields(desktop, "heldinfo", "callid", "state"));
		// No result is checked; the test needs only the disconnect carrying user-to-user data
		// order-4711 on consult to run without an exception.
		CTIOpFactory.setDisconnectUUIConferenceOperation(desktop, new com.jaltatia.sce.runtimecommon.VariableName("consult"),
				"order-4711", true).execute();

		SCESession ir = call("IR", "88", "89");
		new ctiData().executeDataActions(ir);
		assertEquals("12 established", fields(ir, "cticallinfo", "stationextension", "state"));
		// Unlike Desktop, IR keeps the given call id 88 in heldcall; Hold and then Transfer leave
		// it transferred, and CallInfo, which runs last, reads that state into heldinfo.
		assertEquals("88 transferred", fields(ir, "heldcall", "callid", "state"));
		assertEquals("88 12 transferred", fields(ir, "heldinfo", "callid", "stationextension", "state"));
	}

	@Test
	void transferOfACallNotHeldIsRefusedByTheSwitch() {
		// Transfer runs alone, with no Hold before it, so call 90 is still established and the
		// switch's refusal arrives as the cause of an SCERuntimeException.
		SCESession ir = call("IR", "90", "91");
		SCERuntimeException e = assertThrows(SCERuntimeException.class,
				() -> CTIOpFactory.createTransferOperation(ir, new com.jaltatia.sce.runtimecommon.VariableName("heldcall"),
						new com.jaltatia.sce.runtimecommon.VariableName("consult")).execute());
		assertTrue(e.getCause().getMessage().contains("Call 90 is established, not held"), e.getCause().getMessage());

		// With empty call ids on Desktop, Hold does not throw; it writes "Hold error" into the
		// state of heldcall instead.
		SCESession desktop = call("Desktop", "", "");
		CTIOpFactory.createHoldOperation(desktop, new com.jaltatia.sce.runtimecommon.VariableName("heldcall")).execute();
		assertEquals("Hold error", fields(desktop, "heldcall", "state"));
	}

	@Test
	void transferRefusesACallIdThatIsNoVariable() {
		// Passing the call id 77 itself, rather than the name of a variable that holds it, is
		// refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> CTIOpFactory.createTransferOperation(call("Desktop", "77", ""), "77", null));
	}

	@Test
	void callInfoReplyWithAnEmptyFieldIsStored() throws Exception {
		// a switch's reply for a call without user-to-user information
		try (ServerSocket peer = Loopback.peer(0, s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			while (!in.readLine().isEmpty());
			// An HTTP/1.1 reply whose single body line lists the call fields as name=value pairs
			// joined by &, with uui= carrying no value.
			s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n"
					+ "callid=88&ani=5551234&dnis=1000&channel=12&ucid=00000000000000000088&uui=&state=established\n")
					.getBytes(StandardCharsets.UTF_8));
		})) {
			// This session's connector port is the peer's, so CallInfo on IR talks to the peer
			// instead of the shared connector.
			SCESession ir = call("IR", "88", "", peer.getLocalPort());
			CTIOpFactory.createCallInfoOperation("heldinfo", ir, new com.jaltatia.sce.runtimecommon.VariableName("heldcall:callid")).execute();
			assertEquals("88 5551234 1000  established", fields(ir, "heldinfo", "callid", "ani", "dnis", "uui", "state"));
		}
	}
}
