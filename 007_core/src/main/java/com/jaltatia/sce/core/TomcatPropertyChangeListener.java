/*
 * Reacts to preference changes whose property name contains "tomcatDir". When the new directory
 * differs from the old one, ignoring case, it records the Tomcat version for the new path and
 * queues work on the SWT display thread. That work copies each runtime support item, except those
 * filterFile matches, into the Tomcat common classes or lib folder. It then copies
 * log4j.properties and runtimeconfig.war from this plugin's bundle, rechecks the versions of all
 * runtime projects, and finally reloads the runtime configuration from the common classes path.
 */
package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.core.extensions.IRuntimeSupportCopyHelper;
import com.jaltatia.sce.core.internal.RuntimeVersionCheck;
import com.jaltatia.sce.core.internal.extensions.IRuntimeSupportItem;
import com.jaltatia.sce.core.internal.extensions.RuntimeSupportItem;
import com.jaltatia.sce.tomcat.TomcatUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

public class TomcatPropertyChangeListener implements IPropertyChangeListener {

	private static final String PROPERTY_TOMMCAT_HOME = "tomcatDir";
	
	/**
	 * Files that get replaced during the runtime upgrade to the SCE - these
	 * files should not be replaced in the event a user replaces there version
	 * of Tomcat
	 */
	private final String[] FILTER_FILES = new String[] {
		"commons-logging.jar",
		"log4j.properties",
		"VPAppLogClientOSGI_[0-9]+.[0-9]+.[0-9]+.jar",
	};

	/**
	 * FILTER_FILES entries are regular expressions that String.matches tests against the whole
	 * file name, so the dot in "log4j.properties" matches any character, and
	 * "VPAppLogClientOSGI_1.2.3.jar" matches because each [0-9]+ takes one or more digits. The
	 * equals() check also accepts a name identical to a pattern string.
	 */
	private boolean filterFile(File file) {
		String tmp = file.getName();
		for (int i = 0; i < FILTER_FILES.length; i++) {
			if (tmp.matches(FILTER_FILES[i])) {
				return true;
			}
			else if (FILTER_FILES[i].equals(tmp)) {
				return true;
			}
		}
		return false;
	}

	public void propertyChange(PropertyChangeEvent event) {
		// getCurrent returns null when called off the UI thread, so getDefault is used as the
		// fallback.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		final Display ndisplay = display;
		
		String property = event.getProperty();

		if (property.indexOf(PROPERTY_TOMMCAT_HOME) > -1) {
			String newValue = (String)event.getNewValue();
			String oldValue = (String)event.getOldValue();

			// equalsIgnoreCase returns false for a null oldValue, so the copy still runs the first
			// time the directory is set.
			if (!newValue.equalsIgnoreCase(oldValue)) {
				TomcatUtils.computedTomcatVersion(newValue);
				
				// asyncExec queues the runnable on the UI thread and returns at once, so the
				// listener does not wait for the file copies.
				ndisplay.asyncExec(new Runnable() {
					
					public void run() {
						TomcatUtil tomcatUtil = TomcatUtil.getTomcatUtil();
						
						Collection<IRuntimeSupportItem> zipItems = RuntimeSupportItem.getSupportItems();
						for (IRuntimeSupportItem item : zipItems) {
							URL url = item.getUrl();
							File file;

							try {
								url = FileLocator.toFileURL(url);
								file = new File(url.getPath());
							} catch (IOException e) {
								Log.log(
									4,
									"Error locating runtime support file: " + url, //$NON-NLS-1$
									e, CorePlugin.getPluginId());

								continue; // unlikely to happen but we will get java NPE
								// unless we catch the exception
							}

							// please note that the file may be a jar file as well so don't
							// just assume it's a zip file
							if (filterFile(file)) {
								continue;
							}
							String copyName = file.getName();
							IRuntimeSupportCopyHelper rts = item.getRuntimeSupportCopyHelper();
							if (rts != null) {
								// The copy helper may supply a different exported name; without a
								// helper, the source file name is kept.
								copyName = rts.getExportedFileName(file);
							}
							ItemDestination dest;
							// Items of type LIB or WARLIB go to the common lib folder; every other
							// type goes to common classes.
							if (item.getType() != IRuntimeSupportItem.Type.LIB && item.getType() != IRuntimeSupportItem.Type.WARLIB) {
								dest = ItemDestination.TOMCAT_COMMON_CLASSES;
							}
							else {
								dest = ItemDestination.TOMCAT_COMMON_LIB;
							}
							IStatus status = tomcatUtil.copyFileToTomcat(file, copyName, false, dest);
							
							// A failed copy is logged, and the loop goes on to the next item
							// instead of stopping.
							if (!status.isOK()) {
								Log.log(status);
							}
						}

						tomcatUtil.copyFileToTomcat(
							CorePlugin.getDefault().getBundle(), new String[] { "log4j.properties" },
							false, "data/dev", ItemDestination.TOMCAT_COMMON_CLASSES);
						
						String[] names = new String[] {
							"runtimeconfig.war"
						};
						tomcatUtil.copyFileToTomcat(CorePlugin.getDefault().getBundle(), names, true, "data", ItemDestination.TOMCAT_WEBAPPS);
						
						IProject[] projects = BaseWorkspaceController.getSupportedProjects(
							IWorkspaceController.ALL_NATURES); // all runtime projects

						RuntimeVersionCheck rtc = new RuntimeVersionCheck();
						rtc.checkProjectVersions(projects);
						
						try {
							// Runs after every copy has been made. The path is requested for the
							// common classes destination with an empty file name, and a
							// CoreException from either call is logged rather than thrown.
							String path = TomcatUtil.getTomcatUtil().getFilePath(SCE.EMPTY_STRING, ItemDestination.TOMCAT_COMMON_CLASSES);
							Toolkit.reloadConfig(path);							
						} catch (CoreException e) {
							Log.log(e, "com.jaltatia.sce.core");
						}
					}
				});
			}
		}
	}
}
