/*
 * Runs four operation items, listed the way a generated data node lists them, against a local REST
 * server. It checks the context id, the customer found by e-mail, and the journey's two touch
 * points; further tests cover the JSON builder's path, a missing server and an unknown context.
 * The server starts once for the class. Each test builds a fresh session whose structured variable
 * oceana holds the server address and the inputs, and the operations write their results back into
 * its fields.
 */
package com.jaltatia.sce.pdc.oceanaservices.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.test.TestSessions;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.OceanaRest;

/**
 * Oceana items in the Java of a data node, run by the runtime on the Experience Portal
 * platform against the Oceana REST services stand-in, whose address the variable oceana:server holds.
 */
class OceanaOperationsTest {

	private static final String[] FIELDS = { "server", "context", "contextid", "element", "email", "customer", "journey" };

	private static OceanaRest oceana;

	/** The data node with Create Context with Schema, Update Journey Element, Find Customer ID, Get Current Work Request Customer Journey. */
	public static class oceanaData extends Data {
		private static final long serialVersionUID = 1L;

		/**
		 * No next node is needed: the tests only run the data actions.
		 */
		public Next getNext(SCESession mySession) {
			return null;
		}

		public boolean executeDataActions(com.jaltatia.sce.runtimecommon.SCESession mySession) throws Exception {
			java.util.Collection actions = null;

			// The order matters: CreateContextWithSchema writes oceana:contextid, which
			// UpdateJourneyElement and GetCurrentWorkRequestCustomerJourney then read, while
			// FindCustomerId needs only oceana:email.
			actions = new java.util.ArrayList(4);
			// The touch point IVRMainMenu given here becomes the first audit entry of the journey.
			actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.CreateContextWithSchema("oceana", "server" , false, "oceana", "context", "", "" , true, "", "" , true, "IVRMainMenu", "" , true, "", "" , true, "oceana", "contextid").setDebugId(2));
			actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.UpdateJourneyElement("oceana", "server" , false, "oceana", "contextid", "oceana", "element" , false).setDebugId(3));
			actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.FindCustomerId("oceana", "server" , false, "oceana", "email", "", "", "", "", "", "", "", "", "", "", "", "", "oceana", "customer").setDebugId(4));
			actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.GetCurrentWorkRequestCustomerJourney("oceana", "server" , false, "oceana", "contextid", "oceana", "journey").setDebugId(5));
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
		// The server gets port 0, and the port it actually uses is read with port() each time a
		// session is built.
		oceana = (OceanaRest) new OceanaRest(0).start();
	}

	@AfterAll
	static void stopServer() {
		oceana.stop();
	}

	/** A call on the Experience Portal platform whose variable oceana holds the context data, journey element and e-mail. */
	private static SCESession call(String context, String element, String email) {
		// Each session runs on the platform named by runtime-Platform and is given no web root.
		SCESession session = TestSessions.newSession(Collections.singletonMap("runtime-Platform", "Experience Portal"), null);
		session.putVariable(ComplexVariable.createComplexVariable("oceana", FIELDS, new String[] {
				"127.0.0.1:" + oceana.port(), context, "", element, email, "", "" }, null, session, false, false));
		return session;
	}

	private static String field(SCESession session, String field) {
		return session.getVariableField("oceana", field).getStringValue();
	}

	@Test
	void generatedItemsCreateAContextFollowItsJourneyAndFindItsCustomer() throws Exception {
		// The context data links customer id C-1001 to the e-mail that FindCustomerId looks up,
		// and IVRBilling is the journey element added after IVRMainMenu.
		SCESession session = call("{\"schema\": {\"ServiceMap\": {}}, \"data\": {\"customerId\": \"C-1001\", \"email\": \"ann@example.com\"}}",
				"IVRBilling", "ann@example.com");
		new oceanaData().executeDataActions(session);
		String contextId = field(session, "contextid");
		assertTrue(contextId.startsWith("ctx"), contextId);
		// The customer field holds JSON whose customerId comes from the context data found by
		// e-mail.
		assertEquals("C-1001", new JSONObject(field(session, "customer")).getString("customerId"));
		JSONArray audit = new JSONObject(field(session, "journey")).getJSONArray("audit");
		// The audit lists the touch points in order: first the one given at creation, then the
		// element added by UpdateJourneyElement.
		assertEquals("IVRMainMenu IVRBilling", audit.getJSONObject(0).getString("touchPoint") + " "
				+ audit.getJSONObject(1).getString("touchPoint"));

		// a customer the services have no context of is not found
		session.getVariableField("oceana", "email").setValue("bob@example.com");
		// Running the item alone with an e-mail that no context holds overwrites the earlier
		// customer result with an empty string.
		new FindCustomerId("oceana", "server", false, "oceana", "email", "", "", "", "", "", "", "", "", "", "", "", "",
				"oceana", "customer").execute(session);
		assertEquals("", field(session, "customer"));
	}

	@Test
	void jsonBuilderPathSubstitutesVariablesBeforeAnEscapedToken() {
		SCESession session = call("{}", "", "ann");
		// The Java literal is the path _{oceana:email}_/\_{x}_. The first token is replaced by the
		// value ann, the backslash keeps the next token _{x}_ as literal text, and the slash nests
		// one object in another, giving {"ann":{"_{x}_":"1"}}.
		new JSONBuilder("oceana", "journey", "_{oceana:email}_/\\_{x}_", "", true, "1", "", true, false).execute(session);
		assertEquals("{\"ann\":{\"_{x}_\":\"1\"}}", field(session, "journey"));
	}

	@Test
	void findCustomerIdWithoutServerIsRefused() {
		SCESession session = call("{}", "", "ann@example.com");
		// With empty server arguments the item is refused with a message that starts "ERROR : ".
		SCERuntimeException e = assertThrows(SCERuntimeException.class, () -> new FindCustomerId("", "", true, "oceana",
				"email", "", "", "", "", "", "", "", "", "", "", "", "", "oceana", "customer").execute(session));
		assertTrue(e.getMessage().startsWith("ERROR : "));
	}

	@Test
	void journeyElementThatIsNoUriTextIsRefused() {
		SCESession session = call("{}", "{\"step\": \"menu\"}", "");
		// No context was created in this session, so the id ctx42 is set directly, and the server
		// has no context under it.
		session.getVariableField("oceana", "contextid").setValue("ctx42");
		SCERuntimeException e = assertThrows(SCERuntimeException.class,
				() -> new UpdateJourneyElement("oceana", "server", false, "oceana", "contextid", "oceana", "element", false)
						.execute(session));
		// the request is made, and answered 404: no context ctx42
		assertTrue(e.getMessage().contains("ContextId does not exist: ctx42"), e.getMessage());
	}
}
