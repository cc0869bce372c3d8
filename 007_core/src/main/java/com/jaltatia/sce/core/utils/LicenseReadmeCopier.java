/*
 * Copies a EULA file and a license PDF from the core bundle into a readme folder under the
 * installation location, at most once per bundle version. Each copy records the bundle's
 * Bundle-Version in the plugin preference store under its own key, and runs again whenever the
 * stored value differs. The EULA step runs first; any missing file or IOException returns at once,
 * so the license step is then not attempted on that call.
 */
package com.jaltatia.sce.core.utils;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class LicenseReadmeCopier {

    public static final String CORE_PLUGIN_ID = "com.jaltatia.sce.core";
    private static final String LICENSE_PDF = "data/LicensetextreadmeDD.pdf";
    /**
     * Built with File.separator, unlike the EULA target below, which uses a forward slash.
     */
    private static final String COPY_FILE_NAME = new StringBuilder().append(
                                                                            "readme").append(File.separator).append("readme_DD_licenses.pdf").toString();
    private static final String EULA_OD_HTML = "data/JaltatiaEULAOD.mht";
    public static final String COPY_FILE_NAME_EULAOD = "readme/readme_JaltatiaEULAOD.mht";
    private static final String PREF_KEY_LICENSE_COPIED = "licensereadme.lastVersionCopied";
    private static final String PREF_KEY_EULA_COPIED = "EULAreadme.lastVersionCopied";

    public void copyReadmeFiles() {
        Bundle coreBundle = Platform.getBundle(CORE_PLUGIN_ID);
        // Nothing is copied and no preference is changed when the bundle is not installed.
        if (coreBundle == null) {
            return;
        }

        String version = coreBundle.getHeaders().get(Constants.BUNDLE_VERSION);
        IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();

        String lastCopiedEULAversion = store.getString(PREF_KEY_EULA_COPIED);
        if (!lastCopiedEULAversion.equals(version)) {
            try {
                File file = PluginUtils.getPluginFile(coreBundle, EULA_OD_HTML);
                // Returning without storing the version means the copy is tried again on the next
                // call.
                if (!file.exists()) {
                    Log.log(IStatus.INFO, "Unable to find EULA file to copy: " + EULA_OD_HTML, null,
                            CorePlugin.getPluginId());
                    return;
                }

                // The relative readme name is appended directly to the install URL's path string.
                URL installUrl = Platform.getInstallLocation().getURL();
                if (installUrl != null) {
                    File target = new File(new StringBuilder().append(installUrl.getPath())
                            .append(LicenseReadmeCopier.COPY_FILE_NAME_EULAOD)
                            .toString());
                    IO.copyFile(file, target);
                }

                // The version is stored even when the install location has no URL and nothing was
                // copied, so that case is not retried for this version.
                store.setValue(PREF_KEY_EULA_COPIED, version);

            } catch (IOException e) {
                Log.logErrorMessage(new StringBuilder("Failed to copy OD open source licence file (")
                        .append(e.getMessage()).append(")").toString(), CORE_PLUGIN_ID);
                return;
            }
        }

        // Checked independently of the EULA key, so a version whose EULA was already copied can
        // still copy the license here.
        String lastCopiedVersion = store.getString(PREF_KEY_LICENSE_COPIED);
        if (!lastCopiedVersion.equals(version)) {
            try {
                File file = PluginUtils.getPluginFile(coreBundle, LICENSE_PDF);
                if (!file.exists()) {
                    Log.log(IStatus.INFO, "Unable to find license file to copy: " + LICENSE_PDF, null,
                            CorePlugin.getPluginId());
                    return;
                }

                URL installUrl = Platform.getInstallLocation().getURL();
                if (installUrl != null) {
                    File target = new File(new StringBuilder().append(installUrl.getPath()).append(COPY_FILE_NAME).toString());
                    IO.copyFile(file, target);
                }

                // Stored only after a successful copy or a null install URL; an IOException leaves
                // the old value so the copy is retried.
                store.setValue(PREF_KEY_LICENSE_COPIED, version);
            } catch (IOException e) {
                Log.logErrorMessage(new StringBuilder("Failed to copy OD open source licence file (")
                        .append(e.getMessage()).append(")").toString(), CORE_PLUGIN_ID);
                return;
            }
        }
    }
}
