package com.jaltatia.sce.runtimecommon.oceananalytics;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.CircularValueSelector;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Publisher publishes messages to OceanAnalytics,
 * connection lifetime is for publication of one
 * message type
 * 
 */
public class Publisher {

   private static final String PREFIX = "OA Realtime UserEvent, ";
   private Connection connection;
   private Session session;
   private MessageProducer producer;
   private CircularValueSelector brokerList;
   private String topicName;
   private long sequenceNumber = 0; 
   private Logger log;

	/**
	 * Constructs a Publisher for a given event name
	 * 
	 * @param brokerList brokers available 
	 * @param eventName name of the UserEvent
	 * @throws Exception no broker could be connected
	 */
   public Publisher(final CircularValueSelector brokerList, final String eventName) throws Exception {
      this.brokerList = brokerList;
      this.log = LogManager.getLogger(PublishConstants.TRACE_WRITER);
      this.topicName = String.format(PublishConstants.TOPIC_NAME, eventName);
      setup(eventName);
   }

   /**
    * Sends message, retry twice if error occurs
    * @param userEvent messsage to send
    * @throws Exception
    */
   public void send(final UserEvent userEvent) throws Exception {
      try {
         // The number is incremented once per event, so retries resend the same sequence number.
         sequenceNumber += 1;
         producer.send(userEvent.getTextMessage(session, sequenceNumber));
      } catch (Exception e) {
         // Error, log it and try again
         try {
            log.error(PREFIX +"Error sending event " + e.toString());
            // There are three sends in total; the last failure propagates to the caller.
            reconnect(userEvent);
            producer.send(userEvent.getTextMessage(session, sequenceNumber));
         } catch (Exception f) {
            // Failed again, log it and make one last try
            log.error(PREFIX+"Error on retry sending event " + f.toString());
            reconnect(userEvent);
            producer.send(userEvent.getTextMessage(session, sequenceNumber));
         }
      }
   }
   
   /**
    * Destroys and recreates connection
    * 
    * @param userEvent messsage to send
    * @throws Exception
    */
   private void reconnect(UserEvent userEvent) throws Exception {
      // Shutdown everything and initialize 
      shutdown();
      
      // Pause a second before reconnecting
      try {Thread.sleep(1000);} catch (Exception e){}
      setup(userEvent.getEventName());

   }
   
   /**
    * Gracefully shut down, log it, but don't throw any errors
    */
   public void shutdown() {
      // Closed-state logging happens only if something was actually closed.
      boolean p = false;
      
      if (session != null) {
         try {
            session.close();
            session = null;
            log.info(PREFIX +"Closed session " + topicName);
            p = true;
         } catch (Exception e) {
            log.error(PREFIX+"Error closing session " + e.toString());
         }
      }
      if (connection != null) {
         try {
            // Close errors are logged and leave the field non-null, so a later shutdown retries
            // the close.
            connection.stop();
            connection.close();
            connection = null;
            log.debug(PREFIX+"Closed connection " + topicName);
            p = true;
         } catch (Exception e) {
            log.error(PREFIX+"Error shutting down connection " + e.toString());
         }
      }
      
      if (p) {
         log.debug(PREFIX+"Shutdown " + topicName);
      }
      
   }

   /**
    * Get the next broker URL from configured list
    * 
    * @return broker URL
    */
   private String getBrokerURL() {
      final String host = brokerList.select();
      log.info(PREFIX +"Using Broker : " + host);
      return (host);
   }
   
   /**
    * Setup connection for specified event name, may try on multiple brokers
    * while finding one that works.
    * 
    * @param eventName event to create topic with
    * @throws Exception unable to find any broker that works
    */
   private void setup(final String eventName) throws Exception {
      
      boolean done = false;
      // Each attempt advances the round-robin selector, so every broker is tried at most once per
      // setup.
      int numBrokers = brokerList.size();
      
      for (int i=0;i<numBrokers;i++){
      
         try {
            log.info(PREFIX +"Creating connection " + eventName);
            // JMS Connect
            shutdown();
            ActiveMQConnectionFactory connectionFactory = null;
            String brokerUrl = getBrokerURL();
   
            // Only tcp and ssl URL schemes are supported; ssl uses the platform keystore as its
            // trust store.
            if (brokerUrl.startsWith("tcp")) {
               connectionFactory = new ActiveMQConnectionFactory(brokerUrl);
               connection = connectionFactory.createConnection();
            } else if (brokerUrl.startsWith("ssl")) {
               ActiveMQSslConnectionFactory connectionFactory2 = new ActiveMQSslConnectionFactory(brokerUrl);
               final IApplicationConfiguration config = Toolkit.getConfig();
               final ICertificateKeystoreConfig cert = config.getCertificateConfig();
               connectionFactory2.setTrustStore(cert.getKeystoreLocation());
               connectionFactory2.setTrustStorePassword(cert.getKeystorePassword());
               connection = connectionFactory2.createConnection();
            } else {
               throw new Exception("Unsupported protocol for broker : " + brokerUrl);
            }
            
            // Setup topic producer
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final Destination destination = session.createTopic(topicName);
            producer = session.createProducer(destination);
      
            // Persistent delivery, then start the connection
            producer.setDeliveryMode(DeliveryMode.PERSISTENT);
            // The connection starts last, after the producer exists.
            connection.start();
            log.info(PREFIX +"Connection started : " + topicName);
            done = true;
            break;
            
         } catch (Exception e) {
            log.error(PREFIX +"Connection start failed : " + e.toString());
            e.printStackTrace();
         }

      }
      
      if (done == false) {
         // If this happens during reconnect, the producer is left from the old closed session.
         throw(new Exception("All brokers failed " + eventName)); 
      }
   }

}
