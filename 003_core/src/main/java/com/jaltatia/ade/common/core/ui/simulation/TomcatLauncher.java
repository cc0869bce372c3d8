/*
 * Runs one Tomcat control command on a thread of its own. Each constructor stores the command and
 * the application name, then starts the thread right away, so run() executes at once. START, STOP
 * and RESTART go to the Tomcat bootstrap of TomcatLauncherPlugin. RELOAD sends a request to the
 * manager webapp on localhost at the port from getTomcatPort. Any exception sets the error flag,
 * so wasError only gives a final answer once the thread from getThread has ended.
 */
package com.jaltatia.ade.common.core.ui.simulation;

import com.jaltatia.ade.common.core.CORE;
import com.jaltatia.ade.common.core.CorePlugin;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;

public class TomcatLauncher extends StoppableTask implements Runnable
{

    /**
     * Command codes chosen by the switch in run; any other value makes run do nothing and leaves
     * error false.
     */
    public static final int START = 1;
    public static final int STOP = 2;
    public static final int RELOAD = 3;
    public static final int RESTART = 4;
        

    int command;
    boolean error = false;
    Thread t;
    String applicationName;

    /**
     * The fields are assigned before t.start(), so the new thread sees the command and name when
     * run reads them.
     */
    TomcatLauncher(int command, String applicationName)
    {
        this.command = command;
        this.applicationName = applicationName;

        t = new Thread(this);
        t.start();
    }


    /**
     * Leaves applicationName null; START, STOP and RESTART never read it.
     */
    TomcatLauncher(int command)
    {
        this.command = command;
        this.applicationName = null;
        
        t = new Thread(this);
        t.start();
    }

    
    /**
     * Returns the port that Tomcat is running on.
     * @return
     */
    public static String getTomcatPort()
    {
        IPreferenceStore s = CorePlugin.getDefault().getPreferenceStore();
        // getString gives an empty string for an unset key, so an unset or blank preference falls
        // back to "8080".
        String tcPort = s.getString("avb.tomcatport");
        if (tcPort.length() < 1)
        {
            tcPort = "8080";
        }
        
        return tcPort;
    }
    
    
    /**
     * Was there was an error in the command posted.
     * @return
     */
    public boolean wasError()
    {
        return error;
    }

    public Thread getThread()
    {
        return t;
    }

    public void run()
    {
        try
        {
            switch (command)
            {
                case START:
                    TomcatLauncherPlugin.getDefault().getTomcatBootstrap().start();
                    break;
                case STOP:
                    TomcatLauncherPlugin.getDefault().getTomcatBootstrap().stop();
                    break;
                case RESTART:
                    TomcatLauncherPlugin.getDefault().getTomcatBootstrap().restart();
                    break;
                case RELOAD:
                	// Reload the webapp through the Tomcat Manager webapp.
               		URL u = new URL("http://localhost:" + TomcatLauncher.getTomcatPort()+"/manager/reload?path=/" + this.applicationName + "&username=tomcat&password=tomcat");
            		// getResponseMessage sends the request and returns the HTTP reason phrase,
            		// which is then compared as text.
            		HttpURLConnection acon = (HttpURLConnection)u.openConnection();
            		String httpResult = acon.getResponseMessage();
            		// Only the reason phrase "Unauthorized" produces a message; any other response
            		// passes silently and error stays false.
            		if (httpResult.equals("Unauthorized") == true)
                    {
    					// run executes off the UI thread, so the dialog is queued with asyncExec
    					// to run on the display thread.
    					CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
    	             		 public void run() {	     	             			
    	             			 CORE.showMessage(IStatus.ERROR, "You need to edit the tomcat webapps\\manager\\WEB\\WEB-INF\\web.xml file and remove the manager constraint, \"<auth-constraint> <role-name> manager </role-name> </auth-constraint>\"");
    	             		 }
    	             	});            			
                    }
                	break;
            }
        }
        catch (Exception e)
        {
            // Reached by a malformed URL, a connection or I/O failure, or an exception from the
            // bootstrap.
            error=true;
            e.printStackTrace();
        }
    }

} // TomcatLauncher
