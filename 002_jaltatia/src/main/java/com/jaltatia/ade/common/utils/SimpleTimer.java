package com.jaltatia.ade.common.utils;

/**
 * A simple timer thread for executing commands.
 */
public class SimpleTimer implements Runnable
{
  private static final String THREAD_NAME = "SimpleTimer";

  private Runnable cmd;
  private long duration;
  private boolean repeat;
  private Thread thread;
  private boolean ended;


  /**
   * @param command  The command to run at the specified duration.  Each time the timer
   *                 is continuously run, it runs the command.
   * @param duration The duration (in msec) to sleep before executing the command.
   * @param repeat   true if the timer should sleep again and execute again.
   *                 false if the command should execute once and then the thread should exit.
   */
  public SimpleTimer(Runnable command, long duration, boolean repeat)
  {
    cmd = command;
    setDuration(duration);
    setRepeat(repeat);

    StringBuffer sb = new StringBuffer(command.getClass().getName());
    sb.append(SimpleTimer.THREAD_NAME);
    thread = new Thread(this, sb.toString());
  }


  private synchronized boolean isRepeat()
  {
    return repeat;
  }


  private synchronized void setRepeat(boolean isRepeat)
  {
    repeat = isRepeat;
  }


  private synchronized void setDuration(long duration)
  {
    this.duration = duration;
  }


  private synchronized long getDuration()
  {
    return duration;
  }


  /**
   * Starts the timer.
   */
  public synchronized void start()
  {
    thread.start();
  }


  /**
   * Stops the timer.
   */
  public void stop()
  {
    setRepeat(false);
    thread.interrupt();

    try
    {
      thread.join();
    }
    catch (InterruptedException ignore)
    {
    }
  }


  /**
   * Reset the timer to trigger after the duration provided.
   *
   * @param duration  The duration to count from when the timer is woken up
   */
  public synchronized void resetTimer(long duration)
  {
    boolean isRepeat = isRepeat();

    // set the timer's behaviour for the reset
    setDuration(duration);

    // turn on the repeat so the sleep will run again, and wake it up
    if (!isRepeat)
    {
      setRepeat(true);
    }

    // wake the sleeping thread and wait until it has restarted its sleep or ended
    interruptWait();

    // return the timer back to how it was configured
    if (!isRepeat)
    {
      setRepeat(false);
    }
  }


  /**
   * Interrupt the thread and wait to be notified.
   */
  private synchronized void interruptWait()
  {
    try
    {
      if (thread.isAlive() && !ended)
      {
        thread.interrupt();

        // wait to be notified from the sleeping thread
        this.wait();
      }
    }
    catch (InterruptedException ignore)
    {
      ;
    }
  }


  private synchronized void interruptNotify()
  {
    // an interrupt still pending is taken by the next sleep, which notifies after it
    if (!Thread.currentThread().isInterrupted())
    {
      this.notify();
    }
  }



  /**
   * The threads run method.  Continuously sleeps and executes the client's command.
   */
  public void run()
  {
    boolean notifyResetWait = false;
    while(true)
    {
      if (notifyResetWait)
      {
        interruptNotify();
        notifyResetWait = false;
      }

      try
      {
        Thread.sleep(getDuration());
        cmd.run();
        // the command may have taken the interrupt of a reset
        notifyResetWait = true;
      }

      // throws this because reset has been called
      // and we need to get out of bed and do something!
      catch(InterruptedException resetTimer)
      {
        // go around again
        notifyResetWait = true;
      }

      if (!isRepeat())
      {
        break;
      }
    }

    // a reset that interrupted the ending thread is not left waiting
    synchronized (this)
    {
      ended = true;
      this.notifyAll();
    }
  }


}
