/*
 * Copies the help PDFs packaged in the help plugin's Documents folder to the Eclipse install
 * directory. installCompleted builds each source path from the install location and the help
 * bundle's symbolic name and version, then copies each file. copyHelpFiles instead resolves each
 * file as a bundle resource, and it skips all work when the preference store already holds the
 * bundle's current version. It stores that version once the loop finishes with no missing file and
 * no IOException. Both methods log failures rather than throw them.
 */
package com.jaltatia.sce.core.utils;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Bundle;

/**
 * Copies help-related resources from the plugin directory to where they can be
 * accessed as standalone documents
 * 
 */
public class HelpInstallHandler {
    public static final String HELP_PLUGIN_ID = "com.jaltatia.sce.help";
    public static final String CORE_PLUGIN_ID = "com.jaltatia.sce.core";
    /**
     * Folder inside the help bundle that holds the PDFs; joined with File.separatorChar in
     * installCompleted but with "/" for the bundle resource lookup in copyHelpFiles.
     */
    public static final String SUB_DIR = "Documents";
    public static final String GET_STARTED_PDF = "AAOD_GettingStarted.pdf";
    public static final String DEV_GUIDE_PDF = "AAOD_DevGuide.pdf";

    /** Pref key indicating the last version of the plugin copied */
    private static final String PREF_KEY_LAST_VERSION_COPIED = "help.lastVersionCopied";

    /**
     * Each name is used both as the file inside SUB_DIR and as the target file name directly under
     * the install directory.
     */
    private String[] filesToCopy = { GET_STARTED_PDF, DEV_GUIDE_PDF };

    /**
     * Copies the help documents from the installed help plug-in to the install location.
     */
    public void installCompleted(boolean success) throws CoreException {
        // Get the versioned directory for the help plugin
        String versionedID = null;
        Bundle helpBundle = Platform.getBundle(HELP_PLUGIN_ID);
        if (helpBundle != null) {
            // For example, symbolic name com.jaltatia.sce.help with version 1.2.0 gives
            // "com.jaltatia.sce.help_1.2.0", which is the plugin folder name looked up under
            // "plugins".
            versionedID = helpBundle.getSymbolicName() + "_" + helpBundle.getVersion();
        }

        if (null == versionedID) {
            Log
                    .logErrorMessage("Help Install Handler can not find versioned ID - copy operation aborted",
                            CORE_PLUGIN_ID);
            return;
        }

        // determine source and target
        String eclipsePath = Platform.getInstallLocation().getURL().getPath();
        // eclipsePath is joined without adding a separator, so this relies on the install URL path
        // ending with a slash.
        String srcFilePathPrefix = eclipsePath + "plugins" + File.separatorChar
                + versionedID + File.separatorChar + SUB_DIR
                + File.separatorChar;

        // perform copy operation
        try {
            // Copying stops at the first failing file and skips the rest; the error is logged, not
            // rethrown.
            for (String fileName : filesToCopy) {
                String srcFilePath = srcFilePathPrefix + fileName;
                String targetPath = eclipsePath + fileName;
                IO.copyFile(new File(srcFilePath), new File(targetPath));
            }
        } catch (Exception e) {
            Log.logErrorMessage(
                    "Help Install Handler failed to copy files ("
                            + e.getMessage() + ")", CORE_PLUGIN_ID);
        }
    }

    /**
     * Copies help files from the specified plugin to the directory where they
     * can be accessed independent of Eclipse.
     */
    public void copyHelpFiles() {
        Bundle helpBundle = Platform.getBundle(HELP_PLUGIN_ID);
        if (null == helpBundle) {
            // plugin doesn't exist
            return;
        }
        // The Bundle-Version manifest header serves as the marker compared against and saved to
        // the preference store.
        String version = helpBundle.getHeaders().get(
                "Bundle-Version");
        IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
        // Files are recopied only after the help bundle's version differs from the one last
        // recorded.
        if (store.getString(PREF_KEY_LAST_VERSION_COPIED).equals(version)) {
            return;
        }
        try {
            URL url = null;
            for (String file : filesToCopy) {
                // Bundle resource paths always use "/" whatever the platform separator.
                url = helpBundle.getResource(SUB_DIR + "/" + file);
                if (url == null) {
                    Log.logWarningMessage(
                            "Unable to locate Orchestration Designer documentation file (" + file
                                    + ") in plugin: " + HELP_PLUGIN_ID,
                            CorePlugin.getPluginId());
                    // A missing file ends the whole method without recording the version, so the
                    // next call tries again.
                    return;
                }

                // Converts the bundle-internal URL into a file URL on disk so that a File can be
                // built from its path.
                url = FileLocator.toFileURL(url);
                File docFile = new File(url.getPath());
                if (!docFile.exists()) {
                    return;
                }

                // Copy to a 'standalone-friendly' location
                URL installUrl = Platform.getInstallLocation().getURL();
                // With no install location the copy is skipped, yet the version is still recorded
                // afterwards.
                if (null != installUrl) {
                    // The target is the install path with the file name appended directly.
                    File target = new File(installUrl.getPath() + file);
                    IO.copyFile(docFile, target);
                }
            }
        } catch (IOException e) {
            Log.logErrorMessage(
                    "Help Install Handler failed to copy files ("
                            + e.getMessage() + ")", CORE_PLUGIN_ID);
            // Returning here leaves the stored version unchanged, so a failed copy is retried on
            // the next call.
            return;
        }
        // Reached only after the loop ends normally; saving the version stops repeat copies until
        // the help bundle changes.
        store.setValue(PREF_KEY_LAST_VERSION_COPIED, version);
    }
}
