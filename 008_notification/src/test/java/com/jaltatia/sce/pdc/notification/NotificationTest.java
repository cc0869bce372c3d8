/*
 * Runs e-mail and SMS items of a data node against a local notification service and checks what
 * the service queued and the request id written back. It also checks that an unknown template or a
 * missing recipient variable sends nothing. Each test gets a fresh service, a session in english
 * with four variables, and a system property that points the client at the service; stop clears
 * that property again.
 */
package com.jaltatia.sce.pdc.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.test.TestSessions;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.vpwebserviceclient.notification.Notification;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.servers.NotificationService;

/**
 * E-mail and SMS steps of a flow, sent through the notification client stand-in to the notification
 * service's stand-in on loopback, which queues what it receives and answers with its request id.
 */
class NotificationTest {

	@TempDir
	Path web;

	private NotificationService service;
	private List<Map<String, String>> queued;
	private SCESession session;

	@BeforeEach
	void start() throws Exception {
		// The service is created with port 0, and its actual port is read back with port() to
		// build the URL.
		service = new NotificationService(0);
		service.start();
		queued = service.queued();
		// The URL is a system property shared by the whole JVM, so stop must clear it to keep it
		// from reaching later tests.
		System.setProperty(Notification.URL_PROPERTY, "http://127.0.0.1:" + service.port() + "/notification");

		Map<String, String> params = new HashMap<String, String>();
		params.put("runtime-Platform", "Desktop");
		// The start language english makes the templates resolve to the english.emails and
		// english.sms classes of the test sources.
		params.put("sage.startlanguage", "english");
		session = TestSessions.newSession(params, web.toString());
		// reqid starts empty so a test can tell whether a send wrote the service's request id into
		// it.
		for (String[] var : new String[][] { { "name", "Ann" }, { "toAddr", "ann@example.com" }, { "phone", "5550100" },
				{ "reqid", "" } }) {
			session.putVariable(SimpleVariable.createSimpleVariable(var[0], var[1], null, session, false, false));
		}
	}

	@AfterEach
	void stop() {
		service.stop();
		System.clearProperty(Notification.URL_PROPERTY);
	}

	@Test
	void sendsEmailFromItsTemplate() throws Exception {
		new TestSessions.DataNode(new EmailItem(NotificationData.NOTIFICATION_ELEMENT, "Welcome", "toAddr", NotificationData.NOTIFICATION_ELEMENT,
				"ivr@example.com", NotificationData.NOTIFICATION_ELEMENT, "", NotificationData.NOTIFICATION_ELEMENT, "",
				NotificationData.NOTIFICATION_VARIABLE, "name", "false", "normal", NotificationData.NOTIFICATION_ELEMENT,
				"IVR", NotificationData.NOTIFICATION_ELEMENT, "", "reqid")).executeDataActions(session);

		Map<String, String> email = queued.get(0);
		// The body is Welcome's parts in order, "Dear " + name + ", welcome.", with name read from
		// the session as Ann.
		assertEquals("Dear Ann, welcome.", email.get("message"));
		assertEquals("ann@example.com", email.get("to"));
		// The subject is given as the variable name, so it reads Ann.
		assertEquals("Ann", email.get("subject"));
		// Welcome's external attachment is sent with its URL exactly as the template wrote it.
		assertEquals("http://127.0.0.1/terms.pdf (External)", email.get("attachments"));
		assertEquals("1", session.getVariableField("reqid").getStringValue());
	}

	@Test
	void emailWithUnknownTemplateIsNotSent() {
		EmailItem email = new EmailItem(NotificationData.NOTIFICATION_ELEMENT, "NoSuchEmail", "toAddr", NotificationData.NOTIFICATION_ELEMENT,
				"ivr@example.com", NotificationData.NOTIFICATION_ELEMENT, "", NotificationData.NOTIFICATION_ELEMENT, "",
				NotificationData.NOTIFICATION_ELEMENT, "Hi", "false", "normal", NotificationData.NOTIFICATION_ELEMENT,
				"IVR", NotificationData.NOTIFICATION_ELEMENT, "", "reqid");
		// No class english.emails.NoSuchEmail exists, so execute throws, nothing reaches the
		// queue, and reqid keeps its empty value.
		assertThrows(SCERuntimeException.class, () -> email.execute(session));
		assertTrue(queued.isEmpty());
		assertEquals("", session.getVariableField("reqid").getStringValue());
	}

	@Test
	void sendsSmsWithValidityInMinutes() throws Exception {
		new TestSessions.DataNode(new SMSItem(NotificationData.NOTIFICATION_ELEMENT, "Reminder", "phone", NotificationData.NOTIFICATION_ELEMENT,
				"5550199", NotificationData.NOTIFICATION_ELEMENT, "ref7", "reqid", "true", "1", "2", "", "high"))
				.executeDataActions(session);

		Map<String, String> sms = queued.get(0);
		// Reminder's parts give "Hello " followed by the value of name.
		assertEquals("Hello Ann", sms.get("message"));
		// The recipient is the value of the variable phone.
		assertEquals("5550100", sms.get("to"));
		assertEquals("1560", sms.get("validity"));
		// The service answers this test's only request with id 1, which is written into reqid.
		assertEquals("1", session.getVariableField("reqid").getStringValue());
	}

	@Test
	void smsWithoutRecipientVariableIsRefused() {
		SMSItem sms = new SMSItem(NotificationData.NOTIFICATION_ELEMENT, "Reminder", "nosuchvar",
				NotificationData.NOTIFICATION_ELEMENT, "5550199", NotificationData.NOTIFICATION_ELEMENT, "", "", "false",
				"", "", "", "normal");
		// nosuchvar is not a session variable, so the SMS is refused before anything is queued,
		// and the message names the To variable.
		SCERuntimeException e = assertThrows(SCERuntimeException.class, () -> sms.execute(session));
		assertTrue(e.getMessage().contains("To variable"));
		assertTrue(queued.isEmpty());
	}
}
