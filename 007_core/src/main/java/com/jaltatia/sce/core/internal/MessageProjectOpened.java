/*
 * Handles opened message flow projects: it runs the base handling, asks the module manager to
 * refresh its modules, and then adds each project's ASR and TTS language codes to the stored
 * supported-code preferences. Both follow-up steps run after the base processing, in that order,
 * over the same project array. The supported-code lists are read and rewritten through
 * LanguageAndNaming, which keeps them as comma-separated values in the plugin preference store.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.SCE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Extends {@link BaseProjectOpened} to provide added functionality specific to opening
 * Message Flow projects.
 */
public class MessageProjectOpened extends BaseProjectOpened {

    @Override
    protected boolean shouldProcess(IProject project) {
        return ProjectUtils.isMessageFlowProject(project);
    }

    @Override
    protected void processOpenedProjects(IProject[] projects) {
        super.processOpenedProjects(projects);
        refreshWorkspaceModules(projects);
        updateLanguagePreferences(projects);
    }
    
    /**
     * The projects argument is not used, since the refresh covers the whole module manager. Any
     * exception is logged instead of thrown, so the language update in processOpenedProjects still
     * runs after a failed refresh.
     */
    private void refreshWorkspaceModules(final IProject[] projects) {
        try {
            CorePlugin.getDefault().getModuleManager().refreshModules();
        } catch (Exception e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }
    
    /**
     * Iterates through list of projects and adds required ASR and TTS language 
     * codes to the preferences when they are missing.
     * @param projects list of projects to check.
     */
    private void updateLanguagePreferences(final IProject[] projects) {
        for (IProject project : projects) {
            log.debug("Checking language preferences to make sure TTS/ASR languages are set for project: " + 
                project.getName());
            boolean modASR = false;
            boolean modTTS = false;
            IProjectLanguage[] projLanguages = CorePlugin.getDefault().getWorkspaceController().
                getProjectLanguages(project);
            // The supported codes are read again for each project, so codes written for an earlier
            // project in this loop are already in the list. The copy into an ArrayList is needed
            // because Arrays.asList returns a fixed-size list that rejects add.
            List<String> asrCodes = new ArrayList<String>(Arrays.asList(
                    LanguageAndNaming.getSupportedASRLanguageCodes()));
            List<String> ttsCodes = new ArrayList<String>(Arrays.asList(
                    LanguageAndNaming.getSupportedTTSLanguageCodes()));
            for (IProjectLanguage projLang : projLanguages) {
                // contains compares with equals, so a code that differs only in case counts as
                // missing. A missing code joins the list at once, so a second project language
                // with the same code does not add it again.
                if (!asrCodes.contains(projLang.getASRLanguageCode())) {
                    log.info("Project \"" + project.getName() + "\" requires adding ASR language code: " + 
                            projLang.getASRLanguageCode());
                    asrCodes.add(projLang.getASRLanguageCode());
                    modASR = true;
                }
                if (!ttsCodes.contains(projLang.getTTSLanguageCode())) {
                    log.info("Project \"" + project.getName() + "\" requires adding TTS language code: " + 
                            projLang.getTTSLanguageCode());
                    ttsCodes.add(projLang.getTTSLanguageCode());
                    modTTS = true;
                }
            }
            // The preference is written only when something was added. For example, stored
            // "en_US,fr_FR" with project languages en_US and de_DE becomes "en_US,fr_FR,de_DE".
            // Passing null makes the setter use the plugin's own preference store.
            if (modASR) {
                log.info("Updating ASR codes in project preferences.");
                LanguageAndNaming.setSupportedASRLanguageCodes(asrCodes.toArray(SCE.EMPTY_STRING_ARRAY), null);
            }
            if (modTTS) {
                log.info("Updating TTS codes in project preferences.");
                LanguageAndNaming.setSupportedTTSLanguageCodes(ttsCodes.toArray(SCE.EMPTY_STRING_ARRAY), null);
            }
        }
    }
}
