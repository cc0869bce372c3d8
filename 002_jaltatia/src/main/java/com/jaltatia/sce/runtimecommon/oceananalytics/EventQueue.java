package com.jaltatia.sce.runtimecommon.oceananalytics;

import com.jaltatia.runtimecommon.platforms.vp.PlatformParams;
import com.jaltatia.sce.runtimecommon.CircularValueSelector;
import com.jaltatia.sce.runtimecommon.IPlatformParams;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;

/**
 * Singleton event queue for holding UserEvents for
 * processing by the QueueProcessor
 * 
 */
public class EventQueue {
   /**
    * Get global CAV parameter, get value, validate
    *  
    * @param mySession Call Context
    * @param params platform interface
    * @param paramName CAV name
    * @return CAV value
    */
   private static String getParam(final SCESession mySession, final IPlatformParams params, final String paramName) {      
      final String value = params.getValue(paramName);
      
      if (value == null) {
         // The code does not return here; throwRTException is expected to abort, otherwise
         // value.isEmpty() on null would fail.
         mySession.throwRTException("Global CAV " + paramName + " is not set, null");
      }
      
      if (value.isEmpty() == true) {
         mySession.throwRTException("Global CAV " + paramName + " is not set, empty");
      }
      
      return(value);
   }
   
   /**
    * Singleton get, gets and initializes queue and processor
    * 
    * @param mySession Call Context
    * @return singleton
    */
   public synchronized static EventQueue getInstance(final SCESession mySession) {

      // A null session only returns the current instance, which may still be null. QueueProcessor
      // calls it this way.
      if (mySession != null) {
         final IPlatformParams params = PlatformParams.getPlatformParams();
         
         if (eq == null) {
            
            // The first call builds the queue and starts the processor thread that drains it.
            final String host = getParam(mySession, params, PublishConstants.BREEZE_BROKERLIST);
                        
            final CircularValueSelector brokerList = new CircularValueSelector(host);
            
            savedBrokerList = host;
            qp = new QueueProcessor(brokerList);
            eq = new EventQueue();
            
         } else {
            // Pick up a change of the broker list
            final String host = getParam(mySession, params, PublishConstants.BREEZE_BROKERLIST);            
            // A different broker list, ignoring case, replaces the list and closes all existing
            // publishers so they reconnect.
            if (host.equalsIgnoreCase(savedBrokerList) == false) {
               final CircularValueSelector brokerList = new CircularValueSelector(host);
               savedBrokerList = host;
               qp.setBrokerList(brokerList);
            }         
         }
      }
      
      return(eq);
   }
   
   private ArrayList queue = new ArrayList();
   private static EventQueue eq = null;
   private static QueueProcessor qp = null;
   private static String savedBrokerList = null;
   
   /**
    * Is event in queue
    * @return event in queue
    */
   final public synchronized boolean available() {
      if (queue.size() <= 0) {
         return(false);
      }
      else {
         return(true);
      }
   }
   
   /**
    * Returns next event from queue without removing it
    * @return next queued event, or null if the queue is empty
    */
   final public synchronized UserEvent peek() {
      
      final UserEvent event;
      
      if (queue.size() <= 0){
            // No event, return nothing
         event = null;
      } else {
         event = (UserEvent)queue.get(0);
      }
      
      return(event);
   }
   
   /**
    * Removes and returns next event from queue
    * @return next queued event
    */
   final public synchronized UserEvent next() 
   {
      UserEvent event = null;
      boolean done = false;
      
      // loop until event found
      while (done == false){
         
         if (queue.size() <=0) {
            try
            {
               // The wait releases the lock; add/addToFront wake all waiters.
               this.wait();
            }
            catch(InterruptedException e)
            {
               // An interrupt is swallowed and the loop waits again, so next() never returns null.
               ; // retry
            }
         } else {
            // Got the event, delete it from the queue and return it
            done = true;
            event = (UserEvent)queue.get(0);
            queue.remove(0);
         }
         
      }

      return(event);
   }
   
   /**
    * Waits for a event of UserEvent implementation of class waitEvent
    * to be in the queue and returns it. This call consumes the event
    * from the queue.
    * 
    * If the event in not found, it suspends until it is found.
    * @param waitEvent class name of the event to wait for
    * @return the found event
    */
   final public synchronized UserEvent waitFor(final String waitEvent) 
   {
      UserEvent event = null;
      boolean done = false;
      
      // loop until event found
      while (done == false){
         
         final int size = queue.size();
         
         // loop through queue looking for event
         for (int i=0; i<size; i++) {
            event = (UserEvent)queue.get(i);
            
            if (event.getClass().getName().compareTo(waitEvent) == 0) {
               done = true;
               queue.remove(i);
               break;
            }
         }
            
         if (done == false) {
            // Wait for change to the queue then
            // try again
            try
            {
               this.wait();
            }
            catch(InterruptedException e)
            {
               ; // retry
            }
         }
      }
      
      return(event);
   }
   
   /**
    * Adds an event to the event queue
    * @param e new event
    */
   final public synchronized void add(UserEvent e) {
      queue.add(e);
      this.notifyAll();
   }

   final public synchronized void addToFront(UserEvent e) {
      // The event goes ahead of all queued events and is the next one next() returns.
      queue.add(0, e);
      this.notifyAll();
   }
   
   final public synchronized void clearEventFromQueue(final String eventType) {
      UserEvent event = null;
      
         // loop through queue looking for event
         // Backwards because we are deleting entries
      for (int i=queue.size()-1; i>=0; i--) {
         event = (UserEvent)queue.get(i);
         
         if (event.getClass().getName().compareTo(eventType) == 0) {
            queue.remove(i);
         }
      }      
   }

   final public synchronized boolean eventInQueue(final String eventType) {
      UserEvent event = null;
      
      // loop through queue looking for event
      for (int i=queue.size()-1; i>=0; i--) {
         event = (UserEvent)queue.get(i);
         
         if (event.getClass().getName().compareTo(eventType) == 0) {
            return(true);
         }
      }      

      return(false);
   }
   
   public final synchronized int size() {
      return(queue.size());
   }

   public final synchronized void drain() {
      for (int i=queue.size()-1; i>=0; i--) {
        queue.remove(i);
      }  
   }

}
