/*
 * Tests the analytics event path from EventQueue to a JMS topic and the queue's own hand-off
 * between threads. The first test starts an embedded ActiveMQ broker on a free loopback port and
 * subscribes to the event's topic. It then names the broker in the platform parameters and adds a
 * UserEvent, and the message that arrives is parsed as JSON. The second test builds a bare
 * EventQueue and checks that next() receives an added event while another thread waits in waitFor
 * for a different event name.
 */
package com.jaltatia.sce.runtimecommon.oceananalytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltatia.runtimecommon.platforms.vp.PlatformParams;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.ServletFixture;

import java.nio.file.Path;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application's analytics event published through EventQueue -> QueueProcessor -> Publisher to the topic of
 * its name on the broker that the global CAV JaltatiaBreezeBrokerList names, here an embedded broker on loopback.
 */
public class EventQueueTest {

	/**
	 * Folder for the servlet fixture that creates the test sessions.
	 */
	@TempDir
	Path dir;

	/**
	 * The broker runs in memory without persistence or JMX, so nothing is left behind between
	 * runs.
	 */
	@Test
	void eventIsPublishedToItsTopic() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the system choose a free port, and the real port is read back from the
		// connector once the broker has started.
		TransportConnector connector = broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		String url = "tcp://127.0.0.1:" + connector.getServer().getSocketAddress().getPort();
		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		try {
			connection.start();
			Session jms = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// The consumer is created before anything is published, because a topic only delivers
			// to subscribers that already exist.
			MessageConsumer consumer = jms.createConsumer(jms.createTopic("VirtualTopic.AAOD_EVENTS.CallStarted"));

			SCESession session = new ServletFixture(dir.toFile(), "Experience Portal").newSession("Start");
			// a first call before the broker list is set is refused and leaves no queue without its processor
			assertThrows(SCERuntimeException.class, () -> EventQueue.getInstance(session));
			// a broker that is not there is passed over
			PlatformParams.getPlatformParams().setValue(PublishConstants.BREEZE_BROKERLIST, "tcp://127.0.0.1:9 | " + url);
			EventQueue.getInstance(session).add(new UserEvent(session, "CallStarted", "{\"ani\" : \"4711\"}"));

			// The receive waits up to 20 seconds; if nothing arrives it returns null and the cast
			// and getText fail the test.
			TextMessage message = (TextMessage) consumer.receive(20000);
			JSONObject event = new JSONObject(message.getText());
			assertEquals("CallStarted", event.getString("eventName"));
			assertEquals("127.0.0.1", event.getString("sourceId"));
			// The first event published gets sequence number 1.
			assertEquals("1", event.getString("sequenceNumber"));
			assertEquals("4711", event.getJSONObject("eventDataMap").getJSONObject("aaodEvent").getString("ani"));
		} finally {
			connection.close();
			broker.stop();
		}
	}

	/**
	 * The waitFor thread looks for an event name that is never added, so it stays blocked for the
	 * whole test.
	 */
	@Test
	void eventReachesNextWhileAnotherThreadWaitsForAnotherKind() throws Exception {
		SCESession session = new ServletFixture(dir.toFile(), "Experience Portal").newSession("Start");
		EventQueue queue = new EventQueue();
		waiting(() -> queue.waitFor("no.such.Event"));
		UserEvent[] got = new UserEvent[1];
		// The array lets the lambda hand the event it received back to the test thread.
		Thread next = waiting(() -> got[0] = queue.next());
		UserEvent event = new UserEvent(session, "CallStarted", "{}");
		queue.add(event);
		// The join is bounded, so an event that never reaches next() fails the assertSame instead
		// of hanging the test.
		next.join(5000);
		assertSame(event, got[0]);
	}

	/**
	 * Starts the body on a daemon thread and polls every 10 ms until the thread is in WAITING.
	 * This means the body has blocked inside the queue before the caller goes on to add an event.
	 */
	private static Thread waiting(Runnable body) throws InterruptedException {
		Thread thread = new Thread(body);
		thread.setDaemon(true);
		thread.start();
		while (thread.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		return thread;
	}
}
