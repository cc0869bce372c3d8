package com.jaltatia.ade.common.core.utils;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.simulation.TomcatLauncher;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.ClasspathUtil;
import com.jaltatia.sce.IClasspathFilter;
import com.jaltatia.sce.IClasspathUpdater;
import com.jaltatia.sce.tomcat.TomcatUtils;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.List;
import java.util.jar.Attributes;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * <p>
 * Utility class to deploy related files into Tomcat.
 * 
 */
public abstract class TomcatUtil {

    private static final Logger LOGGER = Logger.getLogger(TomcatUtil.class);

    private static final String TOMCAT_WEBAPPS_DIRNAME = "webapps";
    /*
     * These paths are relative to the given tomcat directory they are not the
     * actual tomcat directories themselves.
     */
    private static final String PATH_TOMCAT_COMMON_LIB = "common" + File.separator + "lib";
    private static final String PATH_TOMCAT_COMMON_CLASSES = "common" + File.separator + "classes";
    /**
     * Tomcat 6 and later resolve both common destinations to this path.
     */
    private static final String PATH_TOMCAT6_COMMON = "lib"; // IMPORTANT: this
							     // is *relative*
							     // to the tomcat
							     // home directory!

    /**
     * The preference id for dialog asking user if ok to stop tomcat.
     */
    private static final String IGNORE_INFO_MESSAGE_TOMCAT_STOP = "com.jaltatia.sce.core.ui.utils.TomcatUtil.ignoreStopTC";

    /**
     * Factory for obtaining a version-specific instance of <code>TomcatUtil</code>.
     * 
     * @return the appropriate instance of TomcatUtil
     */
    public static TomcatUtil getTomcatUtil() {
        String tomcatVersion = TomcatLauncherPlugin.getDefault().getTomcatVersion();
        // A null, empty or "tomcatV4" version makes TomcatUtils recompute it, and the plugin is
        // then asked again, so the checks below see the recomputed value.
        if(tomcatVersion == null || tomcatVersion.length() == 0 || tomcatVersion.equals("tomcatV4")) {
            // In theory we shouldn't get here.  However, just in case something
            // didn't get set, fix it.
            TomcatUtils.computedTomcatVersion(null);
            tomcatVersion = TomcatLauncherPlugin.getDefault().getTomcatVersion();
        }

        // "tomcatV5" and "tomcatV55" share the common/lib and common/classes layout. "tomcatV6",
        // "tomcatV7" and "tomcatV8" all use the single lib directory of Tomcat6Util. Any other
        // value throws IllegalStateException.
        if(tomcatVersion.equals("tomcatV5") || tomcatVersion.equals("tomcatV55")) {
	    return new Tomcat5Util();
        }
        else if(tomcatVersion.equals("tomcatV6")) {
	    return new Tomcat6Util();
	}
	else if(tomcatVersion.equals("tomcatV7")) {
	    return new Tomcat6Util();
	}
	else if(tomcatVersion.equals("tomcatV8")) {
	    return new Tomcat6Util();
	}
	else {

            throw new IllegalStateException("Unsupported Tomcat version:  " + tomcatVersion);
        }

    }

    /**
     * A private constructor means only the nested Tomcat5Util and Tomcat6Util can extend this
     * class, so getTomcatUtil is the only way to get an instance.
     */
    private TomcatUtil() {
    }

    /**
     * Test to determine if Tomcat is in a fully ready state.
     * 
     * @param projectName
     *            <tt>String</tt> representing relative context path of
     *            a particular app to check for (e.g. "axis"), if null it
     *            defaults to "".
     * @param timeout
     *            <tt>int</tt> value for HTTP conenction timeout.
     * 
     * @return <tt>boolean</tt> <code>true</code> if Tomcat is ready to
     * accept incoming connections, <code>false</code> if not.
     */
    public static boolean tomcatReady(String projectName, int timeout){
        boolean result = false;

        // This stays -1 when the connection or request throws. Only a real HTTP status replaces
        // it.
        int code = -1;
        try {
            String path;
            if (projectName != null){
                path = "http://localhost:"
                         + TomcatLauncher.getTomcatPort() + "/" + projectName;
            } else {
                path = "http://localhost:"
                    + TomcatLauncher.getTomcatPort() + "/";
            }
            
            LOGGER.debug("Checking Tomcat ready state.  Path: " + path);
            
            URL managerUrl = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) managerUrl.openConnection();
            // The timeout bounds only connecting. No read timeout is set, so a server that accepts
            // the connection but never answers can block getResponseCode.
            connection.setConnectTimeout(timeout);
            code = connection.getResponseCode();
	    LOGGER.debug("Tomcat response: " + code + " - " + connection.getResponseMessage());
        } catch (Exception e) {
	    LOGGER.debug("Tomcat wait exception: " + e);
	}
        // As long as we are getting a response code back from the server we are good.
        if (code > 0){
	   LOGGER.debug("Found received HTTP response from Tomcat, assuming it is running now.");
            result = true; 
        }
	return result;
    }

    /**
     * Test to determine if Tomcat is in a fully ready state.  This just tests the Tomcat main page.
     * 
     * @return <tt>boolean</tt> <code>true</code> if Tomcat is ready to
     * accept incoming connections, <code>false</code> if not.
     */
    public static boolean tomcatReady(){
	// This probes the server root with a 250 ms connect timeout.
	return tomcatReady(null, 250);
    }

    /**
     * Wait for Tomcat to attain a fully ready state for the given web app.
     * 
     * @param projectName
     *            <tt>String</tt> representing context path to check ready
     *            state for, if null checks root ("/")
     * @param monitor
     *            <tt>IProgressMonitor</tt> progress monitor for showing
     *            progress
     */
    public static void waitForTomcatReady(String projectName, IProgressMonitor monitor){
        // Poll for at most 60 attempts.
        int count = 0;
        // The sleep comes before the first probe, so each call waits at least one second. The loop
        // ends after 60 passes, about 60 seconds plus probe time, whether or not Tomcat became
        // ready. Each pass reports one unit of work.
        do {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // ignore
            }
            monitor.worked(1);
            // Cancelling returns at once, without the final probe and without any sign that Tomcat
            // is not ready.
            if (monitor.isCanceled()) {
                    return;
            }
            count++;
        } while (!tomcatReady(projectName, 250) && count < 60);
        // one more time, outside the loop
        tomcatReady(projectName, 250);
    }

    /**
     * Wait for Tomcat server default app to attain a fully ready state.
     * 
     * @param monitor
     *            <tt>IProgressMonitor</tt> progress monitor for showing
     *            progress
     */
    public static void waitForTomcatReady(IProgressMonitor monitor) {
	waitForTomcatReady(null, monitor);
    }


    /**
     * Wait for Tomcat to stop responding.
     */
    private static void waitForTomcatStop() {
        // Poll for at most 60 attempts.
        int count = 0;
        // The server is polled every 500 ms for at most 60 passes, about 30 seconds. The method
        // returns even if Tomcat still answers.
        do {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                // ignore
            }
            count++;
        } while (tomcatReady() && count < 60);
    }

	/**
	 * Start up a local test copy of Tomcat in a "BUSY"-loop.
	 * 
	 * @param monitor
	 *            progress monitor for long-running task
     * @throws IllegalArgumentException
     *             null progress monitor
	 * @return <tt>String</tt> representing an error message if there was an
     * error, null if normal
	 */
	public static String start(IProgressMonitor monitor) {
        // The monitor is required because the startup wait reports progress and checks for cancel
        // on it every second.
        if (monitor == null) {
            throw new IllegalArgumentException(
            "You must provide a valid progress monitor.  Since starting "
            + "tomcat can be slow, you should run this in a progress "
            + "dialog!");
        }
        // Tomcat is launched only when nothing answers on the port, so calling this on a running
        // server does nothing but add progress.
        if (!tomcatReady()) {
            monitor.setTaskName ("Starting Tomcat");
            try {
                TomcatLauncherPlugin.getDefault().getTomcatBootstrap().start();
                waitForTomcatReady(monitor);
            } catch (Exception e) {
                return "Starting Tomcat " + e.toString();
            }
        }
        // The two units of progress are reported whether or not Tomcat had to be started, so the
        // total is the same either way.
        monitor.worked(2); // move this out of the if statement so progress
        // bypasses this step if Tomcat was already running
        return null;
    }

    /**
     * Shut down a local test copy of Tomcat in a "BUSY" loop.
     * 
     * @param monitor
     *            progress monitor for long-running task
     * @return <tt>String</tt> representing an error message if there was an
     *         error, null if normal
     * @throws IllegalArgumentException
     *             null progress monitor
     */
    public static String stop (IProgressMonitor monitor) {
        if (monitor == null) {
            throw new IllegalArgumentException("You must provide a valid "
                + "progress monitor--try NullProgressMonitor if you are not "
                + "running in a progress dialog.");
        }

	/*
	 * Inform the user that the tomcat server is going to be stopped, unless
	 * the user asked not to be shown this message again.
	 */
	final IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
	// The dialog is skipped only after the user ticks the toggle, which stores
	// MessageDialogWithToggle.ALWAYS under this key.
	if (!prefStore.getString(IGNORE_INFO_MESSAGE_TOMCAT_STOP).equals(MessageDialogWithToggle.ALWAYS)) {

	    // syncExec blocks this thread until the user closes the dialog, so stopping waits for the
	    // user's confirmation of the notice. It cannot be cancelled from here.
	    Display.getDefault().syncExec(
		new Runnable() {
		    @Override
		    public void run() {
			String msg = "Tomcat needs to be stopped in order to update required files.";
			MessageDialogWithToggle.openInformation(
							CorePlugin.getStandardDisplay().getActiveShell(),
							"Update Tomcat", 
							msg, 
							"Do not show me this message again",
							false, prefStore, IGNORE_INFO_MESSAGE_TOMCAT_STOP);
		    }
		});
	}

        monitor.setTaskName("Stopping tomcat");
        // The stop is sent only to a server that answers. Progress is added only in that case.
        if (tomcatReady()) {
            try {
                TomcatLauncherPlugin.getDefault().getTomcatBootstrap().stop();
                waitForTomcatStop();
            } catch (Exception e) {
                return "Stopping Tomcat " + e.toString();
            }
            monitor.worked(2);
        }
        return null;
    }

    /**
     * Restart local copy of Tomcat in a "BUSY" loop.
     * 
     * @param monitor
     *            progress monitor for long-running task
     * @return <tt>String</tt> representing an error message if there was an
     *         error, null if normal
     */
    public static String restart(IProgressMonitor monitor) {
        // The error strings returned by stop and start are passed on. An exception thrown by
        // either also produces a message from this method.
        monitor.setTaskName("Restarting tomcat");
        try {
            String error = stop(monitor);
            if (error != null) {
                return error;
            }
            error = start(monitor);
            if (error != null) {
                return error;
            }
        } catch (Exception e) {
            return "Restarting Tomcat " + e.toString();
        }
        monitor.worked(2);
        return null;
    }

    /**
     * Copy an artifact (library, class or resource) from the given plugin bundle into 
     * a desired destination in the tomcat directory.
     *
     * @param bundle to copy file from.
     * @param fileName <tt>String[]</tt> name of files to copy.
     * @param force <tt>boolean</tt> true if should always copy to Tomcat.
     * @param from <tt>String</tt> name of path where file is located on
     *            the plugin.
     * @param dest the destination as it is known to the <code>TomcatUtil</code>.
     * @return IStatus the status of this operation.
     */
    public IStatus copyFileToTomcat (final Bundle bundle, final String[] fileName,
				     final boolean force,
				     final String from, final ItemDestination dest){
	File[] files = null;
	IStatus result = null;

	// Get the array of Files to copy.
	try {
	    File dir = PluginUtils.getPluginFile(bundle, from);
	    // The array keeps the same indices as fileName. A null or empty name leaves a null slot,
	    // which the copy loop skips.
	    files = new File[fileName.length];
	    for (int i = 0; i < fileName.length; i++) {
		if(fileName[i] != null && fileName[i].length() > 0) {
		    files[i] = new File(dir, fileName[i]);
		}
	    }
	} catch (Exception e) {
	    result = new Status(IStatus.ERROR, bundle.getSymbolicName(),
				"Error copying file(s) to Tomcat.",
				e);
	    Log.log(result);
	    return result;
	}

	// This throws IllegalArgumentException for a destination the version-specific subclass does
	// not support.
	String to = TomcatUtil.this.resolveDestination(dest);
	return copyFileToTomcat(files, fileName, force, to);
    }


    /**
     * Copy a file into the tomcat directory given an actual File.
     * @param file <tt>File</tt> to copy into the tomcat dir.
     * @param copyName <tt>String</tt> name to use for copied file.
     * @param force <tt>boolean</tt> if true should overwrite.
     * @param dest the destination as it is known to the <code>TomcatUtil</code>.
     * @return IStatus the status of this operation.
     */
    public IStatus copyFileToTomcat (final File file, final String copyName,
				     final boolean force,
				     final ItemDestination dest){
	return copyFileToTomcat(new File[]{file}, new String[]{copyName}, force, resolveDestination(dest));
    }
    
    /**
     * Resolves an <code>ItemDestintion</code> to an actual tomcat directory location.
     * @param dest the destination enum.
     * @return the actual String directory (without the tomcat base portion).
     */
    public abstract String resolveDestination(ItemDestination dest);


   /**
     * Copy files into the given directory below the tomcat home.
     * @param files <tt>File</tt>'s to copy into the tomcat dir.
     * @param copyNames <tt>String</tt>'s name to use for copied file.
     * @param force <tt>boolean</tt> if true should overwrite.
     * @param to the destination as an actual String directory (without the tomcat base portion).
     * @return IStatus the status of this operation.
     */
    private static IStatus copyFileToTomcat (final File[] files, final String[] copyNames,
				     final boolean force,
				     final String to) {
	String tomcatDirPath = null;
	try {
	    tomcatDirPath = getTomcatHome();
	} catch (CoreException e) {
	    IStatus status = e.getStatus();
	    Log.log(status);
	    return status;
	}
	// For example, home "/opt/tomcat" and destination "lib" give "/opt/tomcat/lib/", and the copy
	// name is then appended.
	String basePath = tomcatDirPath + (File.separator) + to + File.separator;

	IStatus[] s = new IStatus[files.length];
	for(int i = 0; i < files.length; i++) {
	    s[i] = Status.OK_STATUS;
	    if(files[i] != null) {
		try {
		    // The copy name, not the source file name, names the target. copyNames must be at
		    // least as long as files.
		    File dest = new File(basePath + copyNames[i]);
		    // Without force, an existing target is kept and the entry still reports OK.
		    if(force || !dest.exists()) {
			IO.copyFile(files[i], dest);
		    }
		    s[i] = Status.OK_STATUS;
		} catch (Exception e) {
		    s[i] = new Status(IStatus.ERROR, CorePlugin.getPluginId(),
			"Error copying file to " + basePath + copyNames[i],
			e);
		    Log.log(e, CorePlugin.getPluginId());
		}
	    }
	}
	// One child status is built per input slot. A failed copy is logged and recorded, and the
	// remaining files are still copied.
	return new MultiStatus(CorePlugin.getPluginId(), IStatus.OK, s, "Copy file to Tomcat results", null);
    }

    /**
     * Rename a file in the given directory below the tomcat home.
     * @param tomcatProject the <code>TomcatProject</code> this file lives in.
     * @param bundle to copy file from.
     * @param oldName <tt>String</tt> name of file to rename.
     * @param newName <tt>String</tt> new name of library file to be.
     * @param loc <tt>String</tt> where to rename files (e.g.
     *        "common/lib").
     * @throws CoreException declared only; failures are logged.
     */
    public static void renameLibFileInTomcat(TomcatProject tomcatProject, Bundle bundle,
				       String oldName, String newName, String loc)
	throws CoreException
    {
        try {
	    String tomcatDirPath = getTomcatHome();
	    String basePath = tomcatDirPath + (File.separator) + loc + File.separator;
	    File source = new File(basePath + oldName);
	    File dest = new File(basePath + newName);
	    // The rename is a copy followed by a delete. If the copy fails, the source is kept and the
	    // error is only logged. The result of the delete is not checked.
	    IO.copyFile(source, dest);
	    source.delete();
        } catch (Exception e) {
            Log.log(e, CorePlugin.getPluginId());
        }
    }

	/**
	 * Update the source classpath of a project with the correct classpath
	 * entry for new lib files that now live inside the local tomcat dir.  
	 * These files are simply added to the classpath.
	 * @param javaProject <tt>IJavaProject</tt> project to update.
	 * @param names <tt>String[]</tt> the name of now tomcat sourced jar file to add.
	 * @throws CoreException if any problems update classpath.
	 */
	public void addTomcatJarToProjectClasspath(final IJavaProject javaProject, final String[] names) 
		throws CoreException
	{
		// Each jar becomes a variable entry under the Tomcat path, e.g. the Tomcat path plus
		// "lib/x.jar" for Tomcat 6 and later.
		final String[] finalNames = names;
		ClasspathUtil.getInstance().updateClasspathFor(javaProject,new IClasspathUpdater() {
			@Override
			public void update(List<IClasspathEntry> classpath) {
				// Get tomcat jars  ${TOMCAT_HOME}/lib.
				String libPath = TomcatUtil.this.resolveDestination(ItemDestination.TOMCAT_COMMON_LIB);
				for(int i=0; i < finalNames.length; i++) {
					classpath.add(JavaCore.newVariableEntry(
					TomcatLauncherPlugin.getDefault().getTomcatIPath()
						.append(new Path(libPath)
						.append(finalNames[i])),null,null));
				}
			}
		}, new IClasspathFilter() {
		
			@Override
			public boolean keep(IClasspathEntry entry) {
				boolean result = true;
				if(entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
					for(int j=0; j < finalNames.length; j++) {
						// This is a substring match on the OS path, so a name such as "a.jar" also
						// matches "data.jar". Any variable entry that matches any given name is
						// dropped.
						if(entry.getPath().toOSString().indexOf(finalNames[j]) != -1) {
							result = false;
						}
					}
				
				}
				return result;
			}
		});		
	}

	/**
	 * Update the source classpath of a project to remove classpath
	 * entry for given lib files that now live inside the local tomcat dir.  
	 * @param javaProject <tt>IJavaProject</tt> project to update.
	 * @param names <tt>String[]</tt> name of now tomcat sourced jar file.
	 * @throws CoreException if any problems update classpath.
	 */
	public void removeTomcatJarFromProjectClasspath(final IJavaProject javaProject, final String[] names) 
		throws CoreException {
		final String[] finalNames = names;
		ClasspathUtil.getInstance().updateClasspathFor(javaProject,new IClasspathUpdater() {
			@Override
			public void update(List<IClasspathEntry> classpath) {
				// Get tomcat jars  ${TOMCAT_HOME}/lib.
				String libPath = TomcatUtil.this.resolveDestination(ItemDestination.TOMCAT_COMMON_LIB);
				for(int i=0; i < finalNames.length; i++) {
					// Removal relies on IClasspathEntry equality with a freshly built variable
					// entry that has the same path and no source attachment.
					classpath.remove(JavaCore.newVariableEntry(
					TomcatLauncherPlugin.getDefault().getTomcatIPath()
						.append(new Path(libPath)
						.append(finalNames[i])),null,null));
				}
			}
		}, new IClasspathFilter() {
		
			@Override
			public boolean keep(IClasspathEntry entry) {
				boolean result = true;
				if(entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
					for(int j=0; j < finalNames.length; j++) {
						// This is the same substring filter as for adding, so matching variable
						// entries are filtered even when remove found no equal entry.
						if(entry.getPath().toOSString().indexOf(finalNames[j]) != -1) {
							result = false;
						}
					}
				
				}
				return result;
			}
		});		
	}
	
	/**
	 * Copies a number of library jar files (e.g. javax.servlet.jar)
	 * into a given <code>TomcatProject</code>'s WEB-INF lib
	 * directory.
	 * <p>
	 * If the WEB-INF lib directory doesn't exist it will be created.
	 * Existing files of the same name are replaced.
	 * 
	 * @param tomcatProject the <code>TomcatProject</code> this
	 *        file should be copied to.
	 * @param bundle to copy file from.
	 * @param names <tt>String[]</tt> names of files to copy.
	 * @param from <tt>String</tt> where the file is located on the related plug-in.
	 */
	public static void copyLibFilesToProjectWEBINF(TomcatProject tomcatProject, 
		Bundle bundle, String[] names, String from) throws CoreException {
		URL[] urls = null;
		File[] files = null;
		File dir = null;

		try {
			dir = PluginUtils.getPluginFile(bundle, from);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, bundle.getSymbolicName(),
			"Error locating directory \"" + from + "\"",e));
		}
		
		files = new File[names.length];
		for(int i = 0; i < names.length; i++) {	
			files[i] = new File(dir, names[i]);
		}

		// All URLs are resolved before anything is written, so one unresolvable file throws
		// CoreException before the project's WEB-INF/lib is touched.
		urls = new URL[files.length];
        for (int i = 0; i < files.length; i++) {
            String filePath = from + "/" + files[i].getName();
        	urls[i] = PluginUtils.getPluginFileURL(bundle, filePath);
            if (urls[i] == null) {
                throw new CoreException(
                	new Status(IStatus.ERROR, 
                	           bundle.getSymbolicName(),
                	           "Error resolving URL to file: " + filePath));
            }
        }

		IFolder libFolder = tomcatProject.getWebInfFolder()
			.getFolder("lib");
		// createWEBINFFolder is called when lib is missing, so that the files below can be created
		// in it.
		if(!libFolder.exists())
			tomcatProject.createWEBINFFolder();
		for (int i = 0; i < urls.length; i++) {
			IFile f = libFolder.getFile(files[i].getName());
			try {
				// The existing file is deleted before it is recreated because IFile.create fails
				// on an existing resource. A failure for one jar is logged as a warning and the
				// loop goes on.
				if (f.exists())
					f.delete(true, null);
				f.create(urls[i].openStream(),true,null);
			} catch (Exception e) {
				Log.log(IStatus.WARNING,
                                        "Unable to copy library file \"" + 
					files[i].getName() + "\"",
                                        e,CorePlugin.getPluginId());		
			}
		}	
	}
	
	/**
	 * Rename a given library file in the given tomcatProject.
	 * 
	 * @param tomcatProject the <code>TomcatProject</code> this
	 *        file will move to.
	 * @param bundle to copy file from.
	 * @param oldName name of library file to rename.
	 * @param newName new name of library file.
	 * @throws CoreException if the WEB-INF folder cannot be created
	 */
	public static void renameLibFileInProjectWEBINF(TomcatProject tomcatProject,
					      Bundle bundle, String oldName, String newName)
		throws CoreException
	{
            IFolder libFolder = tomcatProject.getWebInfFolder()
                    .getFolder("lib");
            if(!libFolder.exists())
                        tomcatProject.createWEBINFFolder();

	    IFile fOld = libFolder.getFile(oldName);
	    IFile fNew = libFolder.getFile(newName);
	    try {
		if (fNew.exists())
		    fNew.delete(true, null);
		// The new file is filled from the old one's contents before the old one is deleted. If
		// oldName does not exist, getContents throws, the error is logged, and a previous newName
		// file may already be gone.
		fNew.create(fOld.getContents(),true,null);
		fOld.delete(true,null);
	    } catch (Exception e) {
		Log.log(IStatus.WARNING,
			"Unable to rename library file \"" + 
			oldName + "\"",
			e,CorePlugin.getPluginId());		
	    }
	}

	/**
	 * Removes the exploded directory of a deployed war file
	 * (if it exists) from Tomcat.  This allows the developer
	 * to get a fresh copy deployed.
	 * @param webappName <tt>String</tt> relative name of directory
	 * in tomcat.
	 */
	public static void removeInstalledWebAppDirectory(String webappName) {
        String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();
        String path = tomcatDirPath + File.separator + TOMCAT_WEBAPPS_DIRNAME + File.separator + webappName;
	File dir = new File(path);
	// The exploded directory is deleted so that Tomcat unpacks the WAR again on its next deploy.
	if(dir.exists())
	    IO.deleteDir(new File(path));
	}


    /**
     * Attempt to find the value of the Manifest-version in a deployed WAR file.
     * @param warFileName <tt>String</tt> relative name of a war file
     * in tomcat webapps.
     * @return <tt>String</tt> representing the Manifest-version attribute of
     * th war file or null if it is not possible to read.
     */
    public static String getWARManifestVersion(String warFileName) {
	try {
	    String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();
	    // An unset Tomcat directory gives null instead of a path relative to the working
	    // directory.
	    if(tomcatDirPath.length() < 1) return null;
	    String basePath = tomcatDirPath + File.separator + TOMCAT_WEBAPPS_DIRNAME + 
		File.separator + warFileName;
	    File warFile = new File(basePath);
	    if(!warFile.exists()) return null;
	    // This builds a URL such as "jar:file:/opt/tomcat/webapps/app.war!/", which points at the
	    // WAR's own manifest.
	    URL url = new URL("jar", "", warFile.toURI().toURL() + "!/");
	    JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
	    // setDefaultUseCaches changes the default for every URLConnection created afterwards, not
	    // just this one. It keeps a redeployed WAR from being read through a cached jar.
	    jarConnection.setDefaultUseCaches(false);
	    Attributes attributes = jarConnection.getMainAttributes();
	    return attributes.getValue(Attributes.Name.MANIFEST_VERSION);
	} catch (Exception e) {
	    Log.logWarningMessage("Unable to get manifest version from WAR file " + warFileName, CorePlugin.getPluginId());
	    return null;
	}
    }


    
    /**
     * Checks whether more than one "scertcommon" library is present in the
     * tomcat common lib directory.
     * 
     * @return <tt>boolean</tt> true if more than one such library was found.
     * @throws CoreException if the tomcat home directory is not set or does not exist.
     */
    public boolean projectTooManyTomcatJars() throws CoreException {
    boolean result = false;
    String tomcatDirPath = null;
    tomcatDirPath = getTomcatHome();

    String basePath = tomcatDirPath + (File.separator) + resolveDestination(ItemDestination.TOMCAT_COMMON_LIB);
    File dir = new File(basePath);
    File[] members = dir.listFiles();
    int count = 0;
    for (File file : members) {
        // This counts files by name prefix only, so any file starting with "scertcommon" counts,
        // whatever its version or extension.
        if(file.getName().startsWith("scertcommon")) {
            count++;
        }
    }
    if(count > 1) result = true;
    return result;
}

    /**
     * This throws CoreException when the Tomcat directory is unset or empty, or does not name an
     * existing directory. Callers that build file paths rely on this check.
     */
    private static String getTomcatHome() throws CoreException {
	String tomcatDir = TomcatLauncherPlugin.getDefault().getTomcatDir();
	if(tomcatDir == null || tomcatDir.length() == 0)
	{
		throw new CoreException(new Status(IStatus.ERROR,
			CorePlugin.getPluginId(),"TOMCAT_HOME has not been set"));
	}
	File dir = new File(tomcatDir);
	if(!dir.exists() || !dir.isDirectory()) {
		throw new CoreException(new Status(IStatus.ERROR,
			CorePlugin.getPluginId(),"The TOMCAT_HOME directory does not exist"));
	}
	return tomcatDir;
    }

    /**
     * Remove a file from the tomcat directory.
     * 
     * @param fileName the name of the file to remove.
     * @param dest the destination as it is known to the <code>TomcatUtil</code>.
     */
    public void removeFileFromTomcat(String fileName, ItemDestination dest) throws CoreException {
      File file = getFile(fileName, dest);
      // The result of the delete is not checked, so a missing file is not reported.
      file.delete();
    }
    
        /**
     * @param fileName the file name to use
     * @param dest the destination as it is known to the <code>TomcatUtil</code>.
     * @return <tt>String</tt> the path of the given
     * filename in the tomcat directory.
     */
    public String getFilePath(String fileName, ItemDestination dest) throws CoreException
    {
        String tomcatHome = getTomcatHome();
        // For example, "/opt/tomcat" with TOMCAT_COMMON_CLASSES and "x.properties" gives
        // "/opt/tomcat/lib/x.properties" on Tomcat 6 and later.
        return tomcatHome + File.separator + 
            resolveDestination(dest) + File.separator +  fileName; 
    }

    /**
     * @param fileName the file name to use
     * @param dest the destination as it is known to the <code>TomcatUtil</code>.
     * @return <tt>File</tt> representing the given filename in the tomcat directory.
     */
    public File getFile(String fileName, ItemDestination dest) throws CoreException
    {
        return new File(getFilePath(fileName, dest));
    }

    /** Utility class for handling Tomcat 5. */
    private static class Tomcat5Util extends TomcatUtil
    {
	/**
	 * Resolves an <code>ItemDestintion</code> to an actual tomcat directory location.
	 * @param dest the destination enum.
	 * @return the actual String directory (without the tomcat base portion).
	 */
	@Override
	public String resolveDestination(ItemDestination dest) 
	{
	    switch(dest) 
	    {
		case TOMCAT_COMMON_LIB:
		    // Tomcat 5 keeps separate shared lib and classes directories under "common".
		    return PATH_TOMCAT_COMMON_LIB;
		case TOMCAT_COMMON_CLASSES:
		    return PATH_TOMCAT_COMMON_CLASSES;
		case TOMCAT_WEBAPPS:
		    return TOMCAT_WEBAPPS_DIRNAME;
		default:
		    throw new IllegalArgumentException("Unsupported/unnecessary destination: " + dest);
	    }
	}
    }
    
    /** Utility class for handling Tomcat 6 and later. */
    private static class Tomcat6Util extends TomcatUtil
    {
	/**
	 * Resolves an <code>ItemDestintion</code> to an actual tomcat directory location.
	 * @param dest the destination enum.
	 * @return the actual String directory (without the tomcat base portion).
	 */
	@Override
		public String resolveDestination(ItemDestination dest) 
	{
	    
	    switch(dest) 
	    {
		// Tomcat 6 and later have one shared "lib" directory under the Tomcat home, so both jars
		// and loose classes resolve there.
		case TOMCAT_COMMON_LIB:
		case TOMCAT_COMMON_CLASSES:
		    return PATH_TOMCAT6_COMMON;
		case TOMCAT_WEBAPPS:
		    return TOMCAT_WEBAPPS_DIRNAME;
		default:
		    throw new IllegalArgumentException("Unsupported/unnecessary destination: " + dest);
	    }
	}
    }

}
