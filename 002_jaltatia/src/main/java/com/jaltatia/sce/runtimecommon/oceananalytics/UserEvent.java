package com.jaltatia.sce.runtimecommon.oceananalytics;

import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.net.URL;

import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * UserEvent represents a message that is published
 * to OA
 * 
 */
public class UserEvent {
   private static final String EVENT_TEMPLATE =
      "{" +
      "\"eventFamily\" : \"" + PublishConstants.EVENT_FAMILY + "\"," +
      " \"eventName\" : \"%s\"," +
      "\"eventAction\" : \"WRITE\"," +
      "\"eventCategory\" : \"" + PublishConstants.EVENT_CATEGORY + "\"," +
      "\"eventVersion\" : \"1\"," +
      "\"sourceType\" : \"" + PublishConstants.EVENT_SOURCETYPE + "\"," +
      "\"sourceId\" : \"%s\"," +
      "\"sourceVersion\" : \"" + RuntimeCommonVersion.getVersion() + "\"," +
      "\"snapinId\" : \"AAOD Runtime\"," +
      "\"snapinVersion\" : \"" + "08.12.11.01" + "\"," +
      "\"sequenceNumber\" :  \"%s\"," +
      "\"eventTimestamp\" : \"%s\"," +
      "\"eventDataMap\" : {\"aaodEvent\" : %s}" +
      "}";
   
   private String host;
   private String message;
   private String eventName;
      
   /**
    * Instantiates UserEvent, fill out generic AAOD fields
    * 
    * @param mySession for data extraction
    * @param eventName for topic creation
    * @param message custom message from Application
    */
   public UserEvent(final SCESession mySession, final String eventName, final String message) {               
      try {
         // The sourceId is the request URL's host; if the URL does not parse, the raw string is
         // used.
         this.host = new URL(mySession.getRequestCopyURL()).getHost();
      } catch (Exception e) {         
         this.host = mySession.getRequestCopyURL();
      }
      
      this.eventName = eventName;
      this.message = message;
   }
   
   /**
    * Gets a text message ready for publication
    * 
    * @param session jms session
    * @param sequenceNumber last sequence number for this event name
    * @return the message to begin publishing
    * @throws Exception invalid message 
    */
   public TextMessage getTextMessage(final Session session, long sequenceNumber) throws Exception{
      
      // The message is inserted raw as the aaodEvent JSON value, so it must already be valid JSON.
      final String eventStr = String.format
         (EVENT_TEMPLATE, this.eventName, this.host, Long.toString(sequenceNumber),
            Long.toString(System.currentTimeMillis()), message);

      final TextMessage m = session.createTextMessage(eventStr);
      
      return(m);
   }
   
   public String getEventName() {
      return(this.eventName);
   }
}
