/*
 * Registers default-layer preference values for the last chosen language, ASR and TTS settings,
 * the language lists, the default locale bundle, timestamps and two simulator flags. setDefault
 * only changes defaults, so values a user has stored still win.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.ILocalizationBundleManager;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes the preference store's default values.
 * 
 */
public class CorePreferenceInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {

        IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
        store.setDefault("jaltatia.com.sce.core.lastlanguage",
                "english");
        store.setDefault("jaltatia.com.sce.core.lastasr",
                "en-us");
        store.setDefault("jaltatia.com.sce.core.lasttts",
                "en-us");

        //There should be a list of default values
        store.setDefault("com.jaltatia.sce.core.languages.asr",
                "en-us");
        store.setDefault("com.jaltatia.sce.core.languages.tts",
                "en-us");
        store.setDefault("com.jaltatia.sce.core.languages.tts",
                "en-us");
        
        // Looks up the en-us bundle among the installed localization bundles to seed the
        // last-locale defaults.
        initDefaultLocalizationBundlePrefs(store, "en-us");

        store.setDefault("com.jaltatia.sce.core.enabletimestamp", true);
        
        store.setDefault("com.jaltatia.sce.general.added.vox.simulator", false);
        store.setDefault("com.jaltatia.sce.general.added.vrusm.simulator", false);

    }

    private void initDefaultLocalizationBundlePrefs(IPreferenceStore store, String bundleId) {
        ILocalizationBundleManager lbm = CorePlugin.getDefault().getLocalizationBundleManager();
        List<ILocalizationBundle> list = lbm.getLocalizationBundleList();
        
        // The first bundle whose id matches sets both the locale and its version and then returns,
        // so any later bundle with the same id is ignored.
        for (ILocalizationBundle bundle: list) {
            if (bundle.getBundleId().equals(bundleId)) {
                store.setDefault("jaltatia.com.sce.core.lastlocale", bundle.getBundleId());
                store.setDefault("jaltatia.com.sce.core.lastlocaleversion", bundle.getVersion());
                return;
            }
        }
        
        // Reached when the list is empty or holds no matching id. The two last-locale keys then
        // get no default, and only a warning is logged.
        Log.log(IStatus.WARNING, "No localization bundles have been installed in the workspace--unable to initialize default value.  This should be resolved by the New Project Wizard.", null, CorePlugin.getPluginId());
    }
}
