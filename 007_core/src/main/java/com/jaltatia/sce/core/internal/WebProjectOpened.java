/*
 * Handles opened projects that ProjectUtils.isWebProject accepts. After the inherited handling it
 * refreshes all workspace modules through the module manager. Then, for each project, it appends
 * any ASR or TTS code its languages use that the shared supported lists lack. It writes back only
 * a list that changed. A failure in the module refresh is logged so the language step still runs.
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
 * Eclipse listener for opening of web projects.
 */

public class WebProjectOpened extends BaseProjectOpened
{

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldProcess(IProject project)
    {
        // True only for projects that ProjectUtils.isWebProject accepts.
        return ProjectUtils.isWebProject(project);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processOpenedProjects(IProject [] projects)
    {
        super.processOpenedProjects(projects);
        refreshWorkspaceModules(projects);
        updateLanguagePreferences(projects);
    }

    private void refreshWorkspaceModules(IProject[] projects)
    {
        try {
            // The projects argument is not read: the whole module set is refreshed, and any
            // exception is logged rather than thrown.
            CorePlugin.getDefault().getModuleManager().refreshModules();
        } catch (Exception e1) {
            Log.logException(e1, CorePlugin.getPluginId());
        }
    }

    private void updateLanguagePreferences(IProject[] projects)
    {
        for (IProject project : projects) {
            log.debug("Checking language preferences to make sure " + "TTS/ASR languages are set for project: "
                    + project.getName());

            boolean modASR = false;
            boolean modTTS = false;

            IProjectLanguage [] languages = CorePlugin.getDefault().getWorkspaceController().getProjectLanguages(project);
            // Copied into ArrayLists because lists from Arrays.asList have a fixed size; reading
            // them per project picks up codes written for the previous project.
            List<String> asrList = new ArrayList<String>(Arrays.asList(LanguageAndNaming.getSupportedASRLanguageCodes()));
            List<String> ttsList = new ArrayList<String>(Arrays.asList(LanguageAndNaming.getSupportedTTSLanguageCodes()));

            for (IProjectLanguage language : languages) {

                // Checking against the growing list means a code shared by several languages is
                // added once; e.g. TTS list [en-US] plus languages with TTS en-US and es-ES
                // becomes [en-US, es-ES], and only the TTS list is written.
                if (!asrList.contains(language.getASRLanguageCode())) {
                    log.info("Project \"" + project.getName()
                            + "\" requires adding ASR language code: " + language.getASRLanguageCode());
                    asrList.add(language.getASRLanguageCode());
                    modASR = true;
                }
                if (!ttsList.contains(language.getTTSLanguageCode())) {
                    log.info("Project \"" + project.getName()
                            + "\" requires adding TTS language code: " + language.getTTSLanguageCode());
                    ttsList.add(language.getTTSLanguageCode());
                    modTTS = true;
                }

            }

            if (modASR) {
                log.info("Updating ASR codes in project preferences.");
                LanguageAndNaming.setSupportedASRLanguageCodes(asrList.toArray(SCE.EMPTY_STRING_ARRAY), null);
            }
            if (modTTS) {
                log.info("Updating TTS codes in project preferences.");
                LanguageAndNaming.setSupportedTTSLanguageCodes(ttsList.toArray(SCE.EMPTY_STRING_ARRAY), null);
            }
        }
    }

}
