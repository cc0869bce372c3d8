/*
 * Holds the constant strings used to publish real-time events: the fixed fields that UserEvent
 * puts into its JSON, the global parameter that EventQueue reads for the broker list, JNDI
 * property names and values for ActiveMQ, and the logger name that Publisher and QueueProcessor
 * use.
 */
package com.jaltatia.sce.runtimecommon.oceananalytics;

/**
 * Various constants used for status publication
 * 
 */
public interface PublishConstants {

	public final static String EVENT_FAMILY = "AAOD_EVENTS";
	public final static String EVENT_CATEGORY = "REALTIME";
	public final static String EVENT_SOURCETYPE = "AAOD";
	
	public final static String BREEZE_BROKERLIST = "JaltatiaBreezeBrokerList";
	public final static String CONTEXT_PROVIDER_URL = "java.naming.provider.url";
	public final static String CONTEXT_NAMING_FACTORY = "java.naming.factory.initial";
	public final static String CONTEXT_CONNECTION_FACTORY = "connectionFactoryNames";
	/**
	 * Publisher fills %s with the event name, so "Login" gives "VirtualTopic.AAOD_EVENTS.Login".
	 */
	public final static String TOPIC_NAME = "VirtualTopic.AAOD_EVENTS.%s";
	
	// jndi.properties equivalent
	public final static String VALUE_NAMING_FACTORY = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
	public final static String VALUE_CONNECTION_FACTORY = "ConnectionFactory, QueueConnectionFactory, TopicConnectionFactory";
	public final static String TRACE_WRITER = "Dialog.Designer.RealTimeEvents";
}
