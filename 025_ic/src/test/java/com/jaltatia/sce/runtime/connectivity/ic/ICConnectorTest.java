/*
 * Tests the IC connector items against an IcConnector server on a loopback port, in both its VOX
 * and web variants. Each test builds a session for channel 12 with vdu and vdu_cache variables,
 * and normally calls ICConnectorInit.initialVariablesPosted first so that a VDU id exists. It then
 * runs the items either through the icData node or through TestSessions.DataNode. The server's
 * action log and the session's lasterror field show what was sent and how errors were reported.
 */
package com.jaltatia.sce.runtime.connectivity.ic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.connectivity.ic.pdc.ICConnectorInit;
import com.jaltatia.sce.runtime.connectivity.ic.pdc.ICOpFactory;
import com.jaltatia.sce.runtime.test.Loopback;
import com.jaltatia.sce.runtime.test.TestSessions;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.IcConnector;

/**
 * IC items in the Java of a data node (VOX), run by the runtime after the connector's life
 * cycle, and the web variant, against the IC connector stand-in (/icconnector).
 */
class ICConnectorTest {

	/**
	 * One server serves all tests, so its action log also holds the actions of earlier tests.
	 */
	private static IcConnector ic;

	/** The data node with the items SetVDU (customer), Alarm "Escalate", TransferCall 5000, GetVDU (customer). */
	public static class icData extends Data {
		/**
		 * Needed because Data is serializable.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * There is no next node; the tests only run the data actions.
		 */
		public Next getNext(SCESession mySession) {
			return null;
		}

		/**
		 * Builds the four items in the order SetVDU, Alarm, TransferCall, GetVDU, with debug ids 2
		 * to 5. It returns true only if evaluating them caused a forward or redirect.
		 */
		public boolean executeDataActions(com.jaltatia.sce.runtimecommon.SCESession mySession) throws Exception {
			java.util.Collection actions = null;

			// These lists are used for IC operations
			java.util.List inputList = null;
			java.util.List outputList = null;

			actions = new java.util.ArrayList(4);
			inputList = new java.util.ArrayList();
			inputList.add("customer");
			actions.add(new com.jaltatia.sce.runtime.connectivity.ic.SetVDU(inputList).setDebugId(2));
			actions.add(new com.jaltatia.sce.runtime.connectivity.ic.Alarm("Escalate", "Caller asked twice", false, "High").setDebugId(3));
			actions.add(new com.jaltatia.sce.runtime.connectivity.ic.TransferCall("5000", false).setDebugId(4));
			// GetVDU gets its own list of fields rather than the one handed to SetVDU.
			inputList = new java.util.ArrayList();
			inputList.add("customer");
			actions.add(new com.jaltatia.sce.runtime.connectivity.ic.GetVDU(inputList).setDebugId(5));
			if(evaluateActions(actions, mySession)) {
				return true;
			}
			actions = null;

			// return false if the evaluation of actions did not cause a servlet forward or redirect
			return false;
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the server take a free port, which the call helpers read back through
		// ic.port().
		ic = (IcConnector) new IcConnector(0).start();
	}

	@AfterAll
	static void stopServer() {
		ic.stop();
	}

	/** A call on channel 12 whose IC variables are vdu and vdu_cache (fields id, customer). */
	private static SCESession call(boolean vox) {
		return call(vox, null);
	}

	/** The same, with the context parameter sage.ic.throwexceptions where it is given. */
	private static SCESession call(boolean vox, String throwExceptions) {
		return call(vox, throwExceptions, ic.port());
	}

	/** The same, with the connector at localhost on the given port. */
	private static SCESession call(boolean vox, String throwExceptions, int port) {
		// throwexceptions is set only when it is given, so call(vox) leaves the connector's
		// default behaviour in place.
		Map<String, String> params = new HashMap<String, String>();
		if (throwExceptions != null) {
			params.put("sage.ic.throwexceptions", throwExceptions);
		}
		params.put("runtime-Platform", "Desktop");
		params.put("sage.ic.localport", Integer.toString(port));
		params.put("sage.ic.useVOX", Boolean.toString(vox));
		SCESession session = TestSessions.newSession(params, null);
		// The session variable supplies channel 12, and its lasterror field is where the items
		// record failures.
		session.putVariable(ComplexVariable.createComplexVariable("session", new String[] { "channel", "lasterror", "protocolname" },
				new String[] { "12", "", "" }, null, session, false, false));
		// Both variables are created by the connector's variable factories, so their fields are
		// read and written through the connector.
		session.putVariable(ComplexVariable.createComplexVariable("vdu", new String[] { "id", "customer" },
				"com.jaltatia.sce.runtime.connectivity.ic.pdc.VDUVariableFactory", session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("vdu_cache", new String[] { "id", "customer" },
				"com.jaltatia.sce.runtime.connectivity.ic.pdc.VDUCacheVariableFactory", session, false, false));
		return session;
	}

	@Test
	void generatedItemsSetTheVDUAlarmTransferAndGetTheVDU() throws Exception {
		SCESession session = call(true);
		// After initialization the vdu id field holds an id beginning with "vdu".
		new ICConnectorInit().initialVariablesPosted(session, true);
		String vdu = session.getVariableField("vdu", "id").getStringValue();
		assertTrue(vdu.startsWith("vdu"), vdu);

		session.getVariableField("vdu_cache", "customer").setValue("Lee, Ann");
		new icData().executeDataActions(session);
		List<String> actions = ic.actions();
		// Only the last two log entries are compared, because the shared log also holds actions
		// from earlier tests.
		assertEquals(List.of("alarm High Escalate: Caller asked twice", "transfer " + vdu + " 5000"),
				actions.subList(actions.size() - 2, actions.size()));
		// the VDU field read back from the connector, and the VDU variable reads it there too
		assertEquals("Lee, Ann", session.getVariableField("vdu_cache", "customer").getStringValue());
		session.getVariableField("vdu", "customer").setValue("Bob");
		// The cache is cleared, so the value read next can only have come from the connector.
		session.getVariableField("vdu_cache", "customer").setValue("");
		new TestSessions.DataNode(ICOpFactory.getVDUFields(session, Collections.singletonList("customer"))).executeDataActions(session);
		assertEquals("Bob", session.getVariableField("vdu_cache", "customer").getStringValue());
	}

	@Test
	void webConnectorKeepsValuesWithCommas() throws Exception {
		SCESession session = call(false);
		new ICConnectorInit().initialVariablesPosted(session, true);
		// The comma and apostrophe must survive the web variant's set and get unchanged.
		session.getVariableField("vdu_cache", "customer").setValue("Bob O'Neil, jr");
		new TestSessions.DataNode(ICOpFactory.setVDUFields(session, Collections.singletonList("customer"))).executeDataActions(session);
		session.getVariableField("vdu_cache", "customer").setValue("");
		new TestSessions.DataNode(ICOpFactory.getVDUFields(session, Collections.singletonList("customer"))).executeDataActions(session);
		assertEquals("Bob O'Neil, jr", session.getVariableField("vdu_cache", "customer").getStringValue());
	}

	@Test
	void commandsWithoutVDUOrDestinationAreRefused() {
		// No initialization is done here, so no VDU id exists yet.
		SCESession session = call(true);
		SCERuntimeException e = assertThrows(SCERuntimeException.class,
				() -> ICOpFactory.setVDUFields(session, Collections.singletonList("customer")).execute(session));
		assertTrue(e.getMessage().contains("No VDU ID"));
		// The error is also written to lasterror, prefixed with the item name.
		assertEquals("ICSetVDU:No VDU ID", session.getVariableField("session", "lasterror").getStringValue());

		new ICConnectorInit().initialVariablesPosted(session, true);
		// After initialization the VDU exists, so the empty destination is the only reason for
		// refusal.
		e = assertThrows(SCERuntimeException.class, () -> new TransferCall("", false).execute(session));
		assertTrue(e.getMessage().startsWith("ICTransferCall:ICC Error: no transfer destination"), e.getMessage());
	}

	@Test
	void webTransferToAMissingVariableIsReportedWhenExceptionsAreOff() throws Exception {
		SCESession session = call(false, "false");
		new ICConnectorInit().initialVariablesPosted(session, true);
		// The log size before the transfer is kept so that no new entry can be checked for
		// afterwards.
		int sent = ic.actions().size();
		new TestSessions.DataNode(ICOpFactory.createICTransfer(session, "nosuchvar", true)).executeDataActions(session);
		// no command is built, so none is sent, and the error is left in session.lasterror
		assertEquals(sent, ic.actions().size());
		assertEquals("ICTransferCall:Invalid command", session.getVariableField("session", "lasterror").getStringValue());
	}

	@Test
	void readFromAnUnreachableConnectorIsReportedWhenExceptionsAreOff() throws Exception {
		// The same failure is checked first for the web variant and then for VOX.
		for (boolean vox : new boolean[] { false, true }) {
			SCESession session = call(vox, "false", Loopback.closedPort());
			// The id is set by hand because initialization cannot reach the connector on a closed
			// port.
			session.getVariableField("vdu", "id").setValue("vdu1");
			new TestSessions.DataNode(ICOpFactory.getVDUFields(session, Collections.singletonList("customer"))).executeDataActions(session);
			// no reply to parse: the error is left in session.lasterror
			assertEquals(vox ? "ICGetVDU:Timeout waiting for VOX to respond" : "ICGetVDU:Timeout waiting for VRUSM/HTTPVOX to respond",
					session.getVariableField("session", "lasterror").getStringValue());
		}
	}
}
