package com.jaltatia.ade.common.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Basic object pooling class that provides various object pooling strategies,
 * from static to growable to growable self cleaning from least recently used.
 *
 * To provide maximum flexibility the pool works in an Object.getClass() agnostic
 * manner by just associating objects with leases.  If the client requires casting
 * oportunities or strict typing, sub-class the ObjectPool with a specific implementation
 * that types to the individual needs of the client.
 *
 */
public class ObjectPool {

  /**
   * Internal wrapper class for pooled objects.
   */
  public static class PooledObject {
    private Object object;
    private long pooledSince;

    PooledObject(Object theObject)
    {
      object = theObject;
      // Set each time the object is stocked, and a release re-stocks it in a new wrapper, so this
      // is the time it last went back into the pool rather than when it was created.
      pooledSince = System.currentTimeMillis();
    }

    public Object getObject()
    {
      return object;
    }

    public long getPooledSinceTime()
    {
      return pooledSince;
    }
  }

  /**
   * Container class for pooled objects and leases.
   */
  protected final static class PoolCollection
  {
    /**
     * The front holds the most recently stocked object and leases take from the front, so reuse is
     * last-in first-out and the back holds the objects returned longest ago.
     */
    private LinkedList<PooledObject> available = new LinkedList<PooledObject>();
    /**
     * Keyed by the object's equals and hashCode, so two equal objects on lease at once share one
     * entry and releasing the second one throws.
     */
    private HashMap<Object, Long> leased = new HashMap<Object, Long>();


    private PoolCollection()
    {
    }


    /**
     * Synchronized because other methods use it to get the avaialbe size.
     *
     * @return  The size of the available pool.
     */
    public synchronized int size()
    {
        return available.size();
    }


    /**
     * Synchronized because it changes available collection.
     *
     * @param   object
     *          The object to stock the pool with.
     */
    public synchronized void stockNewObject(Object object)
    {
      available.addFirst(new PooledObject(object));
    }


    /**
     * Synchronized because it changes availble collection and modifies lease
     * collection.
     *
     * @return  An object available in the pool.
     * @throws  NoSuchElementException if the pool is empty.
     */
    public synchronized Object leaseObject()
      throws NoSuchElementException
    {
      // removeFirst throws NoSuchElementException on an empty list, so callers check size() under
      // the same lock before calling this.
      PooledObject leasedObject = available.removeFirst();
      Object object = leasedObject.getObject();
      leased.put(object, new Long(System.currentTimeMillis()));
      return object;
    }


    /**
     * Synchronized because it changes availble collection and modifies lease
     * collection.
     *
     * @param object
     * @throws IllegalArgumentException  if the leased object does not have an outstanding
     *                                   lease associated with this pool.
     */
    public synchronized void releaseObject(Object object)
      throws IllegalArgumentException
    {
      // remove returns null when no lease exists, so a double release or a foreign object throws
      // and is never added to the pool.
      if(leased.remove(object) == null)
        throw new IllegalArgumentException("Object does not have a lease in this pool");
      else
        stockNewObject(object);
    }


    /**
     * Synchronized so the client can navigate the collection without having to manage concurrency.
     *
     * @param startAtFront
     * @return  The iterator in the requested traversal direction.
     */
    public synchronized ListIterator iterator(boolean startAtFront)
    {
      int index = startAtFront ? 0 : size();
      if (index < 0)
        index = 0;

      // The iterator is live over the available list and the lock is released on return, so
      // callers must hold this collection's monitor for the whole walk.
      return available.listIterator(index);
    }

    public synchronized void destroy()
    {
      leased.clear();
      available.clear();
      // After this, any further call on the collection throws NullPointerException.
      leased = null;
      available = null;
    }
  }

  private ObjectPoolPeer poolPeerImpl = null;
  /**
   * This collection is also the monitor every peer locks, waits and notifies on.
   */
  private PoolCollection poolImpl = new PoolCollection();



  /**
   * A null poolStock throws NullPointerException. The stock is added with addFirst in array order,
   * so the last element is leased first.
   */
  public ObjectPool(final Object poolStock[],
                    boolean blockForLease)
  {
    // create a blocking fixed pool
    if (blockForLease)
    {
      poolPeerImpl = new BlockingPoolPeer(poolStock);
    }

    // create a fixed pool
    else
    {
      poolPeerImpl = new FixedPoolPeer(poolStock);
    }
  }


  public ObjectPool(final ObjectFactory factory)
  {
    poolPeerImpl = new GrowingPoolPeer(factory);
  }

  public ObjectPool(final ObjectFactory factory,
                    final PoolCleaner cleaner)
  {
    poolPeerImpl = new CleaningPoolPeer(factory, cleaner);
  }

  public ObjectPool(final ObjectFactory factory,
                    final PoolCleaner cleaner,
                    long cleaningFrequencyInMSecs)
  {
    poolPeerImpl = new TimedCleaningPoolPeer(factory, cleaner, cleaningFrequencyInMSecs);
  }

  /**
   * Polymorphic abstract class to simplify switching pool operations without clutter.
   *
   * Each pool object peer implementation overrides the lease()/release() methods
   * differently to implement different pooling strategies.  This allows a client
   * a flexible way to access pool strategies in just two method calls.
   *
   */
  protected abstract class ObjectPoolPeer
  {
    /**
     * Depending on the peer, an empty pool makes lease return null, block, or grow through the
     * factory.
     */
    public abstract Object lease() throws Exception;
    public abstract void release(Object object) throws IllegalArgumentException;

    // optionally override this method to allow the client to
    // ask the pool to run a cleaning operation on it's own schedule
    public void runCleaner() throws UnsupportedOperationException
    {
      throw new UnsupportedOperationException("Cleaning not supported by this pool");
    }


    public void destroy()
    {
    }

  }


  /**
   * ObjectPoolPeer implementation for fixed sized pools.
   *
   * Fixed sized pools are statically allocated in the client and handed into
   * the pool on creation.  They cannot grow.  They return null if there are
   * no entries available in the pool.
   *
   */
  protected class FixedPoolPeer extends ObjectPoolPeer
  {
    FixedPoolPeer(final Object[] poolStock)
    {
      int stockSize = poolStock.length;
      for (int i = 0; i < stockSize; i++)
      {
        ObjectPool.this.poolImpl.stockNewObject(poolStock[i]);
      }
    }

    /**
     * Synchronized on the pool collection because it removes an object from
     * the available pool collection and associates it with a lease.
     *
     * Fixed pools return null if the pool has no available objects.
     */
    public Object lease()
      throws Exception
    {
      Object theObject = null;

      // The size check and the lease share one lock, so another thread cannot take the last object
      // between them. The monitor is re-entrant, so the synchronized size() call does not block.
      synchronized(ObjectPool.this.poolImpl)
      {
        if (ObjectPool.this.size() > 0) {
          theObject = ObjectPool.this.poolImpl.leaseObject();
        }
      }

      return theObject;
    }

    public void release(Object object)
      throws IllegalArgumentException
    {
      ObjectPool.this.poolImpl.releaseObject(object);
    }
  }


  /**
   * ObjectPoolPeer implementation for fixed sized blocking pools.
   *
   * Blocking Fixed sized pools are statically allocated in the client and handed into
   * the pool on creation.  They cannot grow.  They block if the pool is empty until one
   * is returned.
   *
   */
  protected class BlockingPoolPeer extends ObjectPoolPeer
  {

    BlockingPoolPeer(final Object[] poolStock)
    {
      int stockSize = poolStock.length;
      for (int i = 0; i < stockSize; i++)
      {
        ObjectPool.this.poolImpl.stockNewObject(poolStock[i]);
      }
    }

    /**
     * Synchronized on the pool collection because it removes an object from
     * the available pool collection and associates it with a lease.
     *
     * Blocks until an object is available in the pool.
     */
    public Object lease()
      throws Exception
    {
      Object theObject = null;

      synchronized(ObjectPool.this.poolImpl)
      {
        // The condition is re-tested after every wake-up because another thread may have taken the
        // object first. Interrupts are swallowed, and the thread goes back to waiting.
        while (ObjectPool.this.size() == 0) {
          try
          {
            ObjectPool.this.poolImpl.wait();
          }
          catch (Exception ex)
          {
            // do nothing.
          }
        }

        // all is well, lease the object
        theObject = ObjectPool.this.poolImpl.leaseObject();
      }

      return theObject;
    }

    public void release(Object object)
      throws IllegalArgumentException
    {
      // The lock must be held for notify. If releaseObject throws, nothing was added and no waiter
      // is woken.
      synchronized(ObjectPool.this.poolImpl)
      {
        ObjectPool.this.poolImpl.releaseObject(object);

        // notify a thread waiting on the object
        ObjectPool.this.poolImpl.notify();
      }
    }
  }



  /**
   * ObjectPoolPeer implementation for growable pools.
   *
   * Growable pools are dynamically allocated in the client and handed into
   * the pool on creation via an Object factory.  They grow as necessary when
   * an attempt is made to lease when the pool is empty.
   *
   */
  protected class GrowingPoolPeer extends ObjectPoolPeer
  {
    private ObjectFactory objectFactory;

    GrowingPoolPeer(final ObjectFactory theFactory)
    {
      objectFactory = theFactory;
    }

    /**
     * Synchronized on the pool collection because it removes an object from
     * the available pool collection and associates it with a lease.
     *
     */
    public Object lease()
      throws Exception
    {
      Object theObject = null;
      synchronized(ObjectPool.this.poolImpl)
      {
        // The pool grows by one object only when it is empty. newInstance runs while the lock is
        // held, so other leases and releases wait for it. If it throws, nothing is stocked and the
        // exception propagates.
        if (ObjectPool.this.size() == 0) {
          ObjectPool.this.poolImpl.stockNewObject(objectFactory.newInstance());
        }

        theObject = ObjectPool.this.poolImpl.leaseObject();
      }
      return theObject;
    }

    public void release(Object object)
      throws IllegalArgumentException
    {
      ObjectPool.this.poolImpl.releaseObject(object);
    }

    public void destroy()
    {
      objectFactory = null;
    }

  }


  /**
   * ObjectPoolPeer implementation for growable clean-me-up pools.
   *
   * Growable clean-me-up pools are dynamically allocated in the client
   * and handed into the pool on creation via an Object factory.  They grow
   * as necessary when an attempt is made to lease when the pool is empty.
   *
   * The pool can be told to clean itself up by calling runCleaner().
   *
   */
  protected class CleaningPoolPeer extends GrowingPoolPeer
  {
    private PoolCleaner poolCleaner;

    CleaningPoolPeer(final ObjectFactory theFactory,
                     final PoolCleaner theCleaner)
    {
      super(theFactory);
      poolCleaner = theCleaner;
    }

    public void release(Object object)
      throws IllegalArgumentException
    {
      // Cleaning comes after the re-stock, so the object just returned is visible to the cleaner.
      super.release(object);

      if (poolCleaner.needsCleaning())
      {
        runCleaner();
      }
    }

    public void runCleaner()
      throws UnsupportedOperationException
    {
      // Each call starts a new thread, so release returns before cleaning finishes. Concurrent
      // cleaners run one at a time on the pool lock.
      Thread t = new Thread(new PoolCleanerObject(poolCleaner));
      t.start();
    }

    public void destroy()
    {
      super.destroy();

      poolCleaner = null;
    }

  }


  /**
   * ObjectPoolPeer implementation for growable timed clean-me-up pools.
   *
   * Growable timed clean-me-up pools are dynamically allocated in the client
   * and handed into the pool on creation via an Object factory.  They grow
   * as necessary when an attempt is made to lease when the pool is empty.
   *
   * The pool cleans itself up at the speficied interval.
   */
  protected class TimedCleaningPoolPeer extends CleaningPoolPeer
  {
    private SimpleTimer cleaningTimer;

    TimedCleaningPoolPeer(final ObjectFactory theFactory,
                          final PoolCleaner theCleaner,
                          long cleanmeUpFreq)
    {
      super(theFactory, theCleaner);
      // The timer runs a cleaning every cleanmeUpFreq ms from construction on. These runs and the
      // ones triggered by release are serialized by the pool lock.
      cleaningTimer = new SimpleTimer(new PoolCleanerObject(theCleaner), cleanmeUpFreq, true);
      cleaningTimer.start();
    }

    public void destroy()
    {
      super.destroy();
      // stop joins the timer thread, so no timed cleaning is running once this returns.
      cleaningTimer.stop();
      cleaningTimer = null;
    }
  }


  /**
   * Internal class that provides a safe way to execute operations across the
   * internal pool members.  Concurrency protection is obtained on the pool
   * before the cleaner's implementation gets called.
   */
  private class PoolCleanerObject implements Runnable
  {
    private PoolCleaner poolCleaner;

    PoolCleanerObject(PoolCleaner theCleaner)
    {
      poolCleaner = theCleaner;
    }

    /*
     * This synchronized block is here because it loops through the pool
     * members and then inside the loop calls removeFromPool().  Obviously, you don't
     * want to repeatedly obtain the objectPool's lock because it will have already
     * been obtained here.  :^)
     */
    public void run()
    {
      // The lock spans the whole walk, so leases and releases wait until it ends. Only available
      // objects are visited. Leased ones are never passed to the cleaner.
      synchronized(ObjectPool.this.poolImpl)
      {
        if (poolCleaner.iterateFromFront())
        {
          ListIterator it = ObjectPool.this.poolImpl.iterator(true);
          while (it.hasNext())
          {
            if (poolCleaner.removeFromPool((PooledObject)it.next()))
            {
              // The removed object is not on lease, so it leaves the pool entirely and is no
              // longer tracked.
              it.remove();
            }
          }
        }

        // iterate from the back
        else
        {
          // Starting at the end visits the objects returned longest ago first.
          ListIterator it = ObjectPool.this.poolImpl.iterator(false);
          while (it.hasPrevious())
          {
            if (poolCleaner.removeFromPool((PooledObject)it.previous()))
            {
              it.remove();
            }
          }
        }
      }
    }
  }


  /**
   * Convenience method to get the size of the pool.
   *
   * @return  The size of the free pool.
   */
  public int size()
  {
    // Counts available objects only; leased objects are not included.
    return poolImpl.size();
  }

  /**
   * This method can be called to trigger a clean-up of the pool if
   * the pool allows it.
   *
   * @throws UnsupportedOperationException if the pool does not support cleaning.
   */
  public void runCleaner()
      throws UnsupportedOperationException
  {
    poolPeerImpl.runCleaner();
  }


  /**
   * Destroys the internal collections.
   *
   */
  public void destroy()
  {
    // The peer goes first so a timed cleaner is stopped and joined before the collections are
    // nulled.
    poolPeerImpl.destroy();
    poolImpl.destroy();
    poolImpl = null;
    poolPeerImpl = null;
  }


  /**
   * Convenience method for getting a lease from the pool peer implementation.
   * Abstracts length calls to obtain poolPeer object and lease() from the
   * pool implementation.
   *
   * @return  A free object available for lease.
   * @throws Exception  if the pool attempted to grow but the objectFactory
   *                    threw an exception while instantiating a new instance.
   */
  public Object lease()
      throws Exception
  {
    return poolPeerImpl.lease();
  }


  /**
   * Convenience method for releasing a lease to the pool's peer implementation.
   * Abstracts length calls to obtain poolPeer object and release() from the
   * pool implementation.
   */
  public void release(Object object)
    throws IllegalArgumentException
  {
    poolPeerImpl.release(object);
  }



  /**
   * Defines the interface to create new objects for growing pools.
   */
  public interface ObjectFactory
  {
    /**
     * An exception thrown here propagates out of lease().
     */
    Object newInstance()
      throws Exception;
  }



  /**
   * Interface used to allow object pools to clean themselves up pre-emptively
   * after a call to the release() method.
   */
  public interface PoolCleaner
  {
    /**
     * Should this pool immediately go off and spawn a cleaner thread
     * or should it wait until an external party calls runCleaner()?
     */
    boolean needsCleaning();

    /**
     * If true, iteration will call .hasNext() and .next().
     *
     * If false, iteration will call .hasPrevious() and .previous()
     */
    boolean iterateFromFront();

    /**
     * Clean-me-up operation called when the ObjectPool's cleaner thread starts.
     * Returns true if the object should be removed from the pool.
     */
    boolean removeFromPool(PooledObject pooledObject);
  }


}
