package com.jaltatia.ade.common.core.utils;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * 
 * An intermediary thread for performing cancelable actions inside an
 * implementation of IRunnableWithProgress.
 * 
 */
public class CancelableOperation extends Thread
{
  /**
   * Runs the wrapped operation on this thread while a progress dialog polls it, so the user can
   * cancel without blocking on the operation itself.
   */
  private IRunnableWithProgress operation;
  private IProgressMonitor theMonitor;
  private boolean canceled = false;
  private Throwable throwable = null;
  private boolean completed = false;

  /**
   * Constructs a cancelableOperation with the given operation.
   * @param operation
   */
  public CancelableOperation(IRunnableWithProgress operation)
  {
    this.operation = operation;
  }


  /**
   * Invoked the runnable operation and polls for cancelation each second.
   */
  public void begin()
  {
      final Thread self = this;
      IRunnableWithProgress localOperation = new IRunnableWithProgress(){
          public void run(IProgressMonitor monitor)
          {
              try {
                    // The monitor must be set before start(), because run() hands it to the
                    // operation.
                    theMonitor = monitor;
                    self.start();
                    
                    while(true){
                        // Waking each second bounds how long a cancel request takes to be noticed.
                        self.join(1000);
                        if(!self.isAlive()){
                            // completed is set only when the thread ended without a failure
                            // recorded by run().
                            completed = (throwable == null);
                            break;
                        } else {                        
                            if(monitor.isCanceled()){
                                // Cancelling only stops the waiting; the worker thread is not
                                // interrupted and may still be running.
                                canceled = true;
                                break;
                            }
                        }
                    }
                    monitor.done();
              } catch (Throwable e) {
                  throwable = e;
              }
          }
      };
      
      
      try{
          ProgressMonitorDialog dialog = new ProgressMonitorDialog(CorePlugin.getStandardDisplay().getActiveShell());
          // Forking with cancel enabled runs localOperation off the UI thread, and dialog.run
          // blocks begin() until it returns.
          dialog.run(true,true, localOperation);
      }catch(Exception ex){
    	  Log.logException(ex, CorePlugin.getPluginId());
      }
  }



 
    /**
    * A simple run method to operate this thread.
    */
  public void run() 
  {
      try {
          operation.run(theMonitor);
      } catch (Throwable e) {
          throwable = e;
          completed = false;
      }
  }

    /**
     * Returns true if the job was canceled.
     * @return Whether the job was canceled.
     */
  public boolean isCanceled()
  {
      return canceled;
  }

    /**
     * Returns true if the job was completed successfully.
     * @return Whether the job was completed successfully.
     */
  public boolean isCompleted()
  {
      return completed;
  }
  
    /**
     * Returns a throwable, if occurred.
     * @return A throwable, if occurred.
     */
  public Throwable getThrowable()
  {
      return throwable;
  }
  
    
  /** 
   * Returns the instance of the monitor.
   * @return the instance of the monitor.
   */
  public IProgressMonitor setGetProgressMonitor()
  {
      return theMonitor;
  }      
}
