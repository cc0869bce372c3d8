/*
 * Registers the callflow plugin's default preference values in its preference store; the framework
 * uses these defaults whenever no explicit value has been stored for a key.
 */
package com.jaltatia.sce.callflow.internal;

import com.jaltatia.sce.callflow.CallflowPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class CallflowPreferenceInitializer extends AbstractPreferenceInitializer
{

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences()
    {
        IPreferenceStore prefStore = CallflowPlugin.getDefault().getPreferenceStore();
        prefStore.setDefault("com.jaltatia.sce.callflow.numBackups", 2);
        // The L suffix selects the long overload of setDefault, so this key must be read back as a
        // long.
        prefStore.setDefault("com.jaltatia.sce.callflow.rootDisconnectCacheMaxStale", 15000L);
        // The default is stored as the enum constant's name string, not as the enum value.
        prefStore.setDefault("validateOnStartup", CallflowPlugin.StartupValidation.Always.toString());

        prefStore.setDefault("com.jaltatia.sce.callflow.enableFlowBackup", true);
    }

}
