package com.jaltatia.sce.runtimecommon.oceananalytics;

import com.jaltatia.sce.runtimecommon.CircularValueSelector;

import java.util.HashMap;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * QueueProcessor pulls UserEvent off of the queue
 * and for each new message type instantiates/caches 
 * a publisher that publishes that message, and sends 
 * the message on that new connection.
 * 
 *
 */
public class QueueProcessor extends Thread {
   
   private static final String PREFIX = "OA Realtime UserEvent, ";
   private boolean running = true;
   private CircularValueSelector brokerList;
   private HashMap<String, Publisher> publishers = new HashMap<String, Publisher>();  
   private Logger log;

   /**
    * Initializes thread with broker list and starts the thread.
    * 
    * @param brokerList list (round robin) of brokers to connect to
    */
   public QueueProcessor(final CircularValueSelector brokerList) {
      this.brokerList = brokerList;
      // log is assigned before the thread starts, so run() always sees it.
      this.log = LogManager.getLogger(PublishConstants.TRACE_WRITER);
      this.start();
   }
   
   /**
    * Called to update broker list, close existing 
    * connections and allow them to be recreated with new
    * broker list.
    * 
    * @param brokerList
    */
   public synchronized void setBrokerList(final CircularValueSelector brokerList) {
      log.info(PREFIX + "Broker list updated ");
      // This is called from the caller's thread while run() uses publishers, so it
      // synchronizes on this processor.
      this.brokerList = brokerList;
      clear();
   }

   /**
    * Shuts down processor
    * @throws Exception
    */
   public void kill() throws Exception {
      // The loop only checks this after next() returns, so an idle thread stays blocked until
      // another event arrives.
      running = false;
   }

   /**
    * Loops for new events until shut down, then drains the queue
    */
   public void run() {
      int max = 0;
      while (running == true) {
         
         // This is the singleton, which must already exist because the constructor runs inside
         // getInstance.
         final EventQueue q = EventQueue.getInstance(null);
         
         try {
            // get next event
            final UserEvent e = q.next();
            
            final int size = EventQueue.getInstance(null).size();
            if (size > max) {
               max = size;
            }
            
            log.debug("Got UserEvent " + e.getEventName() + ", queue size " + 
               Integer.toString(size) + ", Max size " + Integer.toString(max));
   
            // Get or create a publisher for this event name
            synchronized (this) {
            Publisher publisher = publishers.get(e.getEventName());
   
            // Publishers are cached one per event name; each one keeps its own sequence numbers
            // and connection.
            if (publisher == null) {
               publisher = new Publisher(brokerList, e.getEventName());
               publishers.put(e.getEventName(), publisher);
            }
            
            final long start = System.currentTimeMillis();
            publisher.send(e);
            log.debug("SendTime " + Long.toString(System.currentTimeMillis() - start));
            }
          
         } catch (Exception e) {           
            // Error sending event, log it and dump everything
            
            log.error(PREFIX +"Could not send event " + e.toString());
            // clear pending events
            q.drain();
            clear();
         }
      }

      // Clear event queue, and open connections
      EventQueue.getInstance(null).drain();
      clear();
   }
   
   /**
    * Shuts down all open publisher connections
    */
   private synchronized void clear() {
      final Set<String> keys = publishers.keySet();
      for (String key : keys) {
         final Publisher p = publishers.get(key);
         p.shutdown();
      }
      
      publishers.clear();
   }
}
