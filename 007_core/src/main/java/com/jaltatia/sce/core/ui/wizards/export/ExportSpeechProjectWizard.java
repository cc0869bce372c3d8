/*
 * Drives the export of a speech-nature project through three linked pages: project selection,
 * platform options and deployment options, where each page builds the next one in getNextPage. The
 * platform page loads SSML, ASR grammar format, DTMF mode and grammar caching from the project's
 * web.xml context parameters into its controls, and writes them back when the user moves on. The
 * deployment page copies the module, tracing and audio-exclusion choices into wizard fields, and
 * setBuildProperties then passes the audio flag to the build. getProjectExporter picks the
 * exporter class for the chosen application server.
 */
package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.ApplicationServer;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

@SuppressWarnings({ "unchecked", "rawtypes", "restriction" })
public class ExportSpeechProjectWizard extends ExportProjectWizard {
	
	@SuppressWarnings("unused")
	boolean didRetargetGrammars = false;
	
	@SuppressWarnings("unused")
	String origGrammarTarget;
	
	static {
		// Runs once at class initialization and sets static preference keys that are not declared
		// here, using the same strings as ExportAsWebProjectWizard.
		DESTINATION_DIR_PREFERENCE_KEY =
            "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.destinationDirectory";

		IGNORE_DEPLOY_MODULE_WARNING_PREFERENCE_KEY =
            "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.ignoreModuleDeployWarningMsg";

		IGNORE_ERRORS_IN_PROJECT_KEY =
            "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.ignoreProjectErrors";
	}

    // Stays false until the deployment page's updateSettings copies the checkbox into it.
    // setBuildProperties reads it.
    protected boolean excludeAudioFiles = false;
	
	public ExportSpeechProjectWizard() {
		super();
		setContextSensitiveHelpID("com.jaltatia.sce.help.ExportProject");
	}
	
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		projectSelectionPage = new SpeechProjectSelectionPage();
		addPage(projectSelectionPage);
		setWindowTitle("Export Orchestration Designer Project");
	}
	
    protected String[] getProjectNature() {
        return IWorkspaceController.SPEECH_NATURE;
    }

    protected void setBuildProperties(Properties props) {
        super.setBuildProperties(props);
        // Written after the base properties, so it replaces any earlier exclude.audio.files value
        // with "true" or "false".
        props.setProperty(IAntBuildProperties.PROP_EXCLUDE_AUDIO_FILES, String.valueOf(excludeAudioFiles));
    }

    protected void prepareDeploy(IProject project, IProgressMonitor pm) {
    	// No Speech specific prep deploy is needed
    }
    
    protected void postDeploy(IProject project, IProgressMonitor pm) {
    	// No Speech specific post deploy needed
    }
    
    protected ProjectExporter getProjectExporter(ApplicationServer appServer, IProject project, WebApp webApp, Properties projectProps, boolean deployModule) {
       ProjectExporter exporter = null;
	   // Tomcat6 and Tomcat7 both get version "7", and Tomcat8 gets "8". Any server not listed
	   // leaves exporter null, which is returned.
	   switch (appServer) {
	   case Tomcat6:
	   case Tomcat7:
		   exporter = new TomcatSpeechProjectExporter(project, webApp, projectProps, deployModule, "7");
		   break;
	   case Tomcat8:
		   exporter = new TomcatSpeechProjectExporter(project, webApp, projectProps, deployModule, "8");
		   break;
	   case WebSphere:
		   WebsphereSpeechProjectExporter sphereExporter = 
			   new WebsphereSpeechProjectExporter(project, webApp, projectProps, deployModule);
		   // The multi-project list is passed only when a packaging page exists; otherwise the
		   // WebSphere exporter is built without it.
		   if(packagingPage != null) {
			   IProject[] multiProjects = packagingPage.getMultiProjects();
			   sphereExporter.setMultiProjects(multiProjects);
		   }
		   exporter = sphereExporter;
		   break;  
	   case WebLogic:
		   exporter = new WeblogicSpeechProjectExporter(project, webApp, projectProps, deployModule);
		   break;
	   case JBossAS:
		   exporter = new JbossAsSpeechProjectExporter(project, webApp, projectProps, deployModule);
		   break;
	   }
	   return exporter;
   }
    
    protected class SpeechProjectSelectionPage extends ExportProjectWizard.ProjectSelectionPage {
    	protected SpeechProjectSelectionPage() {
    	}
    	
    	public IWizardPage getNextPage() {
            IWizardPage nextPage;
            try {
                // The refresh is retried each time Next is computed. On failure the error is
                // shown, the page is marked incomplete and null keeps the wizard from advancing.
                refreshProject();
            } catch (CoreException e) {
                setMessage("Error refreshing project.  " + e.getLocalizedMessage(), ERROR);
                setPageComplete(false);
                return null;
            }
            // A new platform options page is created on every call. Because it is not added with
            // addPage, its previous page and wizard are linked here.
            nextPage = new SpeechPlatformOptionsPage();
            nextPage.setPreviousPage(this);
            nextPage.setWizard(getWizard());

            return nextPage;
        }
    }
    
    protected class SpeechPlatformOptionsPage extends ExportProjectWizard.PlatformOptionsPage {
    	
    	/**
    	 * Offers the ASR type names, and its text is saved to runtime-ASR.
    	 */
    	private Combo grammarTargetCombo;
    	
    	/**
    	 * Offers SCE.GRAMMAR_CACHE_VALUES, and its text is saved to grammar-caching.
    	 */
    	private Combo grammarCachingCombo;
    	
    	/**
    	 * Its selection is saved to runtime-SSML as "true" or "false".
    	 */
    	private Button enableSSMLGen;
    	
    	/**
    	 * Shows DTMF display strings, not enum names; updateSettings maps the text back to a
    	 * DTMFMode.
    	 */
    	private Combo dtmfTargetCombo;
    	
    	protected SpeechPlatformOptionsPage() {
    		// allow all the base page to do its thing
    	}
    	
    	/**
    	 * Lays the speech options out in a two-column group, with a label on the left and its
    	 * control on the right.
    	 */
    	private void createSpeechControls(Composite parent) {
    		Group speechOptions = new Group(parent, SWT.NONE);
    		speechOptions.setText("Speech");
    		GridData groupLData = new GridData(GridData.FILL_HORIZONTAL);
    		speechOptions.setLayoutData(groupLData);
    		speechOptions.setLayout(new GridLayout(2, false)); 
    		
    		// grammar target
    		Label grammarTargetLabel = new Label(speechOptions, SWT.NONE);
    		grammarTargetLabel.setText("Grammar compatability:");
    		grammarTargetCombo = new Combo(speechOptions, SWT.DROP_DOWN | SWT.READ_ONLY);
    		ContextHelpSystem.setHelp(grammarTargetCombo, "com.jaltatia.sce.help.ExportProject");
    		// the names of the known ASR types
    		Set<String> enumSet = SCERT.ASR_TYPES_MAP.keySet();
    		// add the names to the drop down, skipping Nuance 8.5
    		for (String key : enumSet) {
    			// The comparison ignores case, so any casing of that one name is left out. The
    			// remaining names appear in the key set's iteration order.
    			if (!key.equalsIgnoreCase("Nuance 8.5")) {
    				grammarTargetCombo.add(key);
    			}
    		}
    		GridData data = new GridData();
    		data.widthHint = COMBO_WIDTH;
    		grammarTargetCombo.setLayoutData(data);		
    		
    		// grammar caching
    		Label grammarCachingLabel = new Label(speechOptions, SWT.NONE);
    		grammarCachingLabel.setText("Grammar caching:");
    		grammarCachingCombo = new Combo(speechOptions, SWT.DROP_DOWN | SWT.READ_ONLY);
    		ContextHelpSystem.setHelp(grammarCachingCombo, "com.jaltatia.sce.help.ExportProject");
    		// The index is advanced inside the add call instead of the loop header, so each value
    		// is added once, in array order.
    		for (int i = 0; i < SCE.GRAMMAR_CACHE_VALUES.length;) {
    			grammarCachingCombo.add(SCE.GRAMMAR_CACHE_VALUES[i++]);
    		}
    		data = new GridData();
    		data.widthHint = COMBO_WIDTH;
    		grammarCachingCombo.setLayoutData(data);
    		
    		// dtmf mode handling
    		Label dtmfTargetLabel = new Label(speechOptions, SWT.NONE);
    		dtmfTargetLabel.setText("DTMF Compatibility:");
    		dtmfTargetCombo = new Combo(speechOptions, SWT.DROP_DOWN | SWT.READ_ONLY);
    		ContextHelpSystem.setHelp(dtmfTargetCombo,  "com.jaltatia.sce.help.ExportProject");
    		dtmfTargetCombo.setToolTipText(SCE.HOVER_DTMF_MODE);
    		data = new GridData();
    		data.widthHint = COMBO_WIDTH;
    		dtmfTargetCombo.setLayoutData(data);

    		// add the display values to the combo list
			Iterator it = SCE.DISPLAYVALUEFOR_DTMFMODE.values().iterator();
			// Adds the display strings in the map's value order. These same strings are the keys
			// that DTMFMODE_FORDISPLAYVALUE uses when saving.
			while (it.hasNext()) {
				String next = (String) it.next();
				dtmfTargetCombo.add(next);
			}
						
			// SSML generation option
			enableSSMLGen = new Button(speechOptions, SWT.CHECK);
			ContextHelpSystem.setHelp(enableSSMLGen, "com.jaltatia.sce.help.ExportProject");
			enableSSMLGen.setText("Enable Speech Synthesis Markup Language (SSML) generation in project prompts.");
			data = new GridData();
			// Spans both grid columns, so the checkbox sits on a row of its own.
			data.horizontalSpan = 2;
			enableSSMLGen.setLayoutData(data);
			
    		// Must come last, because it sets the selection or text of all four controls created
    		// above.
    		initializeSpeechSettings();
    	}
    	
    	/**
    	 * Each value starts as null (SSML as false) and is replaced only when its context
    	 * parameter exists, so a missing parameter shows an empty combo. A null web app throws
    	 * IllegalStateException and stops the page from being built.
    	 */
    	private void initializeSpeechSettings() {
    		String cacheGrammars = null;
    		String grammarFmt = null;
    		String dtmfFmt = null;
    		boolean enableSSML = false;
    		// load any speech specific runtime settings
    		WebApp webApp = getProjectWebApp();
    		if (webApp == null) {
    			logger.error("Unable to get web.xml for project");
    			throw new IllegalStateException("No web.xml for project");
    		}
    		
    		ContextParam cp = webApp.getContextParam("runtime-SSML");
    		if (cp != null) {
    			// Boolean.valueOf gives true only for "true" in any case; any other text, such as
    			// "yes", gives false.
    			enableSSML = Boolean.valueOf(cp.getParamValue().getValue());
    		}
    		cp = webApp.getContextParam("runtime-ASR");
    		if (cp != null) {
    			grammarFmt = cp.getParamValue().getValue();
    		}
    		cp = webApp.getContextParam("runtime-DTMF-Native");
    		if (cp != null) {
    			dtmfFmt = cp.getParamValue().getValue();
    			// web.xml holds the DTMFMode constant name. valueOf turns it into the enum, and
    			// the map gives the text shown in the combo. A name that matches no constant makes
    			// valueOf throw IllegalArgumentException.
    			dtmfFmt = SCE.DISPLAYVALUEFOR_DTMFMODE.get(PlatformSettings.DTMFMode.valueOf(dtmfFmt));
    		}
    		cp = webApp.getContextParam("grammar-caching");
    		if (cp != null) {
    			cacheGrammars = cp.getParamValue().getValue();
    		}

    		// show the loaded settings in the controls
    		enableSSMLGen.setSelection(enableSSML);
    		grammarCachingCombo.setText(cacheGrammars != null?cacheGrammars: "");
    		grammarTargetCombo.setText(grammarFmt != null?grammarFmt: "");
    		dtmfTargetCombo.setText(dtmfFmt != null?dtmfFmt: "");	
    	}

    	@Override
    	public void createControl(Composite parent) {
    		Composite control = new Composite(parent, SWT.NONE);
    		control.setLayout(new GridLayout());
    		// Platform controls are built first, and the speech group goes below them in the
    		// single-column layout.
    		createPlatformControls(control);
    		createSpeechControls(control);
    		setControl(control);
    		testTooManyProjectJars();
    	}
    	
    	protected void updateSettings() {
    		super.updateSettings();
    		
    		// update any speech specific settings
    		WebApp webApp = getProjectWebApp();
    		// Writes back to web.xml. An empty DTMF combo (web.xml had no DTMF param) names no
    		// mode, so no DTMF param is written and the runtime keeps its default.
    		setContextParamValue(webApp, "runtime-SSML", Boolean.toString(enableSSMLGen.getSelection()), logger);
    		// This reverses the load mapping: the shown text maps back to its DTMFMode, and
    		// toString of that mode is written.
    		PlatformSettings.DTMFMode dtmfMode = SCE.DTMFMODE_FORDISPLAYVALUE.get(dtmfTargetCombo.getText());
    		if (dtmfMode != null) {
    			setContextParamValue(webApp, "runtime-DTMF-Native", dtmfMode.toString(), logger);
    		}
    		// Grammar format and caching are passed as shown, so an empty combo passes an empty
    		// string instead of being skipped the way DTMF is.
    		setContextParamValue(webApp, "runtime-ASR", grammarTargetCombo.getText(), logger);
    		setContextParamValue(webApp, "grammar-caching", grammarCachingCombo.getText(), logger);
    	}
    	
    	public IWizardPage getNextPage() {
    		// Settings are written to web.xml before the next page is built, so each press of Next
    		// saves the current choices.
    		updateSettings();
            IWizardPage nextPage;
            nextPage = new SpeechDeploymentOptionsPage();
            nextPage.setPreviousPage(this);
            nextPage.setWizard(getWizard());

            return nextPage;
        }
    	
    }
    
	// Adds an audio-exclusion checkbox. It keeps the module deployment, tracing and audio choices
	// in wizard fields so that they outlive this page, which is rebuilt on each Next.
	protected class SpeechDeploymentOptionsPage extends ExportProjectWizard.DeploymentOptionsPage {
		
		private Button excludeAudio;
		
		protected SpeechDeploymentOptionsPage() {
			// allow base page to do basics
		}
		
		public void createControl(Composite parent) {
			Composite myControl = new Composite(parent, SWT.NONE);
			myControl.setLayout(new GridLayout());
			createBuildingActions(myControl);
			createPackagingOptions(myControl);
			createModuleOptions(parent, myControl);
			createTracingOptions(myControl);
			// Runs after the create calls, so the controls it sets already exist.
			initializeControls();
			setControl(myControl);
		}
		
		protected void initializeControls() {
			super.initializeControls();
			// Restores these checkboxes from the wizard fields, so a rebuilt page shows the
			// earlier module and tracing choices.
			resetTracing.setSelection(ExportSpeechProjectWizard.this.resetTracing);
            deployModules.setSelection(ExportSpeechProjectWizard.this.deployModule);
		}
		
		protected void updateSettings() {
			super.updateSettings();
			
			// update any speech specific settings
            ExportSpeechProjectWizard.this.deployModule = deployModules.getSelection();
            ExportSpeechProjectWizard.this.resetTracing = resetTracing.getSelection();
            ExportSpeechProjectWizard.this.excludeAudioFiles = excludeAudio.getSelection();
    	}
		
		protected Composite createPackagingOptions(Composite myControl) {
			// The base method returns the right-hand column, and both extra checkboxes are added
			// to it below the base options.
			Composite rightColumn = super.createPackagingOptions(myControl);
			Button excludeLanguages = new Button(rightColumn, SWT.CHECK);
			ContextHelpSystem.setHelp(excludeLanguages, ExportSpeechProjectWizard.this.contextSensitiveHelpID);
			excludeLanguages.setText("Exclude languages");
			excludeLanguages.setToolTipText("Options for excluding languages in the packaged application.");
			// The language button is handed over here, and no field keeps a reference to it.
			configureExcludeLanguages(excludeLanguages);
			// Kept in a field because updateSettings reads its selection.
			excludeAudio = new Button(rightColumn, SWT.CHECK);
			excludeAudio.setText("Exclude phrase audio files.");
			excludeAudio.setToolTipText("Excludes the audio files for phrases from the packaged application.");
			return rightColumn;
		}
	}
}
