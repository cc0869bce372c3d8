package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.IBaseWorkspaceController;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.utils.IPropertyStore;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Class to interface with the installed workspace plugin architecture.
 */
public interface IWorkspaceController extends IBaseWorkspaceController
{

    // Extension point contributors

    /**
     * Represents the GrammarType extension point
     */
    public static final String GRAMMAR_PROVIDER_ID = "com.jaltatia.sce.grammars";

    /**
     * Represents the PhraseType extension point
     */
    public static final String PHRASE_PROVIDER_ID = "com.jaltatia.sce.phrases";

    /**
     * Represents the PhraseSetType extension point
     */
    public static final String PHRASESET_PROVIDER_ID = "com.jaltatia.sce.phrasesets";

    /**
     * Represents the PromptType extension point
     */
    public static final String PROMPT_PROVIDER_ID = "com.jaltatia.sce.prompts";

    /**
     * Represents the Media extension point
     */
    public static final String MEDIA_PROVIDER_ID = "com.jaltatia.sce.media";

    /**
     * Represents the SMIL extension point
     */
    public static final String SMIL_PROVIDER_ID = "com.jaltatia.sce.smil";

    /**
     * Represents the Email extension point
     */
    public static final String EMAIL_PROVIDER_ID = "com.jaltatia.sce.email";

    /**
     * Represents the SMS extension point
     */
    public static final String SMS_PROVIDER_ID = "com.jaltatia.sce.sms";
    
    /**
     * Represents the TextSet extension point
     */
    public static final String TEXTSET_PROVIDER_ID = "com.jaltatia.sce.textsets";
    
    /**
     * Represents the TextSetText extension point
     */
    public static final String TEXTSET_TEXT_PROVIDER_ID = "com.jaltatia.sce.textsets.textsetText";

    /**
     * Represents the AudioPrompt extension point
     */
    public static final String AUDIOPROMPT_PROVIDER_ID = "com.jaltatia.sce.audioprompts";

    /**
     * Represents the variable extension point
     */
    public static final String VARIABLE_PROVIDER_ID = "com.jaltatia.sce.variables";

    /**
     * Represents the Silent variable extension point
     */
    public static final String SILENT_VARIABLE_PROVIDER_ID = "com.jaltatia.sce.silentvariables";

    /**
     * Represents the REST WS extension point
     */
    public static final String REST_PROVIDER_ID = "com.jaltatia.sce.restws.avResourceType";

    /**
     * Represents the WebService extension point
     */
    public static final String WS_PROVIDER_ID = "com.jaltatia.sce.webserviceoperations";

    /**
     * Represents the WebService2 extension point
     */
    public static final String WS2_PROVIDER_ID = "com.jaltatia.sce.ws2.avResourceType";

    /**
     * Represents the DB extension point
     */
    public static final String DB_PROVIDER_ID = "com.jaltatia.sce.databaseoperations";

    /**
     * Represents the Script extension point
     */
    public static final String SCRIPT_PROVIDER_ID = "com.jaltatia.sce.scripts";

    /**
     * Represents the project language
     */
    public static final String RESOURCE_ID_PROJECT_LANGUAGES = "com.jaltatia.sce.languages";

    /**
     * Represents the pluggable data connector
     */
    public static final String RESOURCE_ID_PDC = "com.jaltatia.sce.dataConnectors";

    /**
     * Represents the pluggable media channel
     */
    public static final String RESOURCE_ID_PMC = "com.jaltatia.sce.messageChannels";

    /**
     * Represents the variable field 
     */
    public static final String VARIABLE_FIELD_RESOURCE_ID = "com.jaltatia.sce.variable.field";

    /**
     * All SCE natures
     */
    public static final String[] ALL_NATURES =
    { "com.jaltatia.sce.core.speechnature", "com.jaltatia.sce.core.callcontrolnature",
            "com.jaltatia.sce.core.messageflownature", "com.jaltatia.sce.core.datanature", "com.jaltatia.sce.core.webnature" };

    /**
     * All SCE natures that are supported by projects with flows.
     */
    public static final String[] FLOW_NATURES =
    { "com.jaltatia.sce.core.speechnature", "com.jaltatia.sce.core.messageflownature", "com.jaltatia.sce.core.datanature",
            "com.jaltatia.sce.core.webnature" };
    
    /**
     * Speech - ASR/TTS nature
     */
    public static final String[] SPEECH_NATURE = 
    { "com.jaltatia.sce.core.speechnature" };
    
    /**
	 * Call control  nature
	 */
    public static final String[] CALLCONTROL_NATURE = 
    { "com.jaltatia.sce.core.callcontrolnature" };
    
    /**
	 * Messaging - Media nature
	 */
    public static final String[] MESSAGEFLOW_NATURE = 
    { "com.jaltatia.sce.core.messageflownature" };
    
    /**
	 * Data  nature
	 */
    public static final String[] DATA_NATURE = 
    { "com.jaltatia.sce.core.datanature" };
    
    /**
     * Web   nature
     */
    public static final String[] WEB_NATURE = 
    { "com.jaltatia.sce.core.webnature" };
    
    // project language
	/**
	 * Returns language names for project
	 * @param project - SCE flow project
	 * @return - Collection of names of project languages
	 */
	Collection<String> getProjectLanguageNames(IProject project);

	/**
	 * Get project languages
	 * @param project - SCE flow project
	 * @return array of project languages
	 */
	IProjectLanguage[] getProjectLanguages(IProject project);

	/**
	 * Get project language for passed language name
	 * @param project - SCE flow project
	 * @param language - name of language
	 * @return language wrapped in ProjectLanguage object
	 */
	IProjectLanguage getProjectLanguage(IProject project, String language);

    // project languages
	
	/**
	 * Update project language resources to selected value
	 * @param project - SCE flow project
	 * @param projectLanguages - project languages
	 * @param monitor - progress monitor object for visualize job progress
	 * @throws Exception
	 */
    void updateProjectLanguages(IProject project, Collection<IProjectLanguage> projectLanguages,
            IProgressMonitor monitor) throws Exception;

    // flow descriptor
    
    /**
     * Returns Module descriptor object for passed project
     * @param project - SCE flow project
     * @return module descriptor object
     * @throws Exception
     */
    IModuleDescriptor getProjectModuleDescriptor(IProject project) throws Exception;
    
    /**
     * Update module descriptor object for passed project
     * @param project - SCE flow project
     * @param moduleDescriptor - module descriptor object
     * @param monitor - progress monitor object for visualize job progress
     * @throws Exception
     */
    void updateModuleDescriptor(IProject project, IModuleDescriptor moduleDescriptor, IProgressMonitor monitor)
            throws Exception;

    /**
     * Post Execution State Change event
     * @param event - execution event object
     */
    void postExecutionStateChangedEvent(ExecutionEvent event);
    
    // project properties
    
    /**
     * Returns properties file object for passed project
     * @param project - SCE flow project
     * @return - project properties file
     * @throws Exception
     */
    IPropertyStore getProjectPropertyStore(IProject project) throws Exception;
    
    /**
     * Update project properties file for SCE project
     * @param project - SCE flow project
     * @param propertyStore - object of project properties file
     * @param monitor - progress monitor object for visualize job progress
     * @throws Exception
     */
    void updateProjectPropertyStore(IProject project, IPropertyStore propertyStore, IProgressMonitor monitor)
            throws Exception;
            
    /**
     * Generates project resources required to run the project.
     * @param project - SCE flow project
     * @param monitor - progress monitor object for visualize job progress
     */
    void generateProjectResources(IProject project, IProgressMonitor monitor);
    
    /**
     * Returns web.xml descriptor object for SCE project
     * @param project - SCE flow project
     * @return webapp - web.xml descriptor object
     * @throws Exception
     */
    WebApp getProjectWebApp(IProject project) throws Exception;
    
    /**
     * Update web.xml descriptor object for SCE project
     * @param project - SCE flow project
     * @param webApp - web.xml descriptor object
     * @param monitor - progress monitor object for visualize job progress
     * @throws Exception
     */
    void updateProjectWebApp(IProject project, WebApp webApp, IProgressMonitor monitor)
            throws Exception;
            
    /**
     * Run paste operation for specific resource type
     * @param operation - object that specify the paste operation to run
     * @param monitor - progress monitor object for visualize job progress
     * @return result status for paste operation
     * @throws CoreException
     */
    IStatus runPasteOperation(PasteOperation operation, IProgressMonitor monitor) throws CoreException;
    
    
    /**
     * Get IDE configuration file
     * @return - ApplicationConfigurationImpl IDE configuration object
     */
    public ApplicationConfigurationImpl getConfig();

    /**
     * Returns the project version upgrade manager.
     * @return project version upgrade manager
     */
    public IProjectVersionUpgradeMgr getProjectVersionUpgradeMgr();
    
    /**
     * Returns true or false for property specified by passed string key.
     */
    public boolean isFeatureEnabled(String key);
    
}
