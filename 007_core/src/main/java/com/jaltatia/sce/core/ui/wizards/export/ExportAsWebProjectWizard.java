/*
 * Configures an export wizard for speech-nature projects on top of ExportAsWebWizard. init adds a
 * project selection page, and that page's Next step refreshes the project and then moves to the
 * inherited conversion page. The class also overrides the hooks for the project nature, the build
 * properties and the per-server exporter, and leaves both deploy hooks empty.
 */
package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.ApplicationServer;
import com.jaltatia.sce.core.IWorkspaceController;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

@SuppressWarnings({ "unchecked", "rawtypes", "restriction" })
public class ExportAsWebProjectWizard extends ExportAsWebWizard {
	
	@SuppressWarnings("unused")
	boolean didRetargetGrammars = false;
	
	@SuppressWarnings("unused")
	String origGrammarTarget;
	
	static {
		// Runs once at class initialization, before any instance is built, and sets static
		// preference keys that are not declared in this class. ExportSpeechProjectWizard assigns
		// the same three strings.
		DESTINATION_DIR_PREFERENCE_KEY =
            "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.destinationDirectory";

		IGNORE_DEPLOY_MODULE_WARNING_PREFERENCE_KEY =
            "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.ignoreModuleDeployWarningMsg";

		IGNORE_ERRORS_IN_PROJECT_KEY =
            "com.jaltatia.sce.core.ui.wizards.ExportProjectWizard.ignoreProjectErrors";
	}

    // Nothing in this class sets this flag, so unless it is changed elsewhere the build gets
    // "false".
    protected boolean excludeAudioFiles = false;
	
	public ExportAsWebProjectWizard() {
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
        // Set after the base properties, so this value replaces any exclude.audio.files entry they
        // added. String.valueOf turns the flag into "true" or "false".
        props.setProperty(IAntBuildProperties.PROP_EXCLUDE_AUDIO_FILES, String.valueOf(excludeAudioFiles));
    }

    protected void prepareDeploy(IProject project, IProgressMonitor pm) {
    	// For speech do nothing
    }
    
    protected void postDeploy(IProject project, IProgressMonitor pm) {
    	// For speech do nothing
    }
    
    protected ProjectExporter getProjectExporter(ApplicationServer appServer, IProject project, WebApp webApp, Properties projectProps, boolean deployModule) {
       ProjectExporter exporter = null;
	   // Only Tomcat7, WebSphere, WebLogic and JBossAS get an exporter, and Tomcat7 passes the
	   // version string "7". Any other server leaves exporter null, and null is returned.
	   switch (appServer) {
	   case Tomcat7:
		   exporter = new TomcatSpeechProjectExporter(project, webApp, projectProps, deployModule, "7");
		   break;
	   case WebSphere:
		   WebsphereSpeechProjectExporter sphereExporter = 
			   new WebsphereSpeechProjectExporter(project, webApp, projectProps, deployModule);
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
    
    protected class SpeechProjectSelectionPage extends 
    	ExportAsWebWizard.ProjectSelectionPage {
    	
    	protected SpeechProjectSelectionPage() {
    	}
    	
    	public IWizardPage getNextPage() {
            IWizardPage nextPage;
            try {
                // The project is refreshed each time Next is computed. If that fails, the page
                // shows the error, is marked incomplete and returns null, so the wizard cannot
                // advance.
                refreshProject();
            } catch (CoreException e) {
                setMessage("Error refreshing project.  " + e.getLocalizedMessage(), ERROR);
                setPageComplete(false);
                return null;
            }
            // A new ConversionPage is built on every call as an inner instance of this wizard. It
            // is never passed to addPage, so its previous page and wizard are set by hand.
            nextPage = (ExportAsWebProjectWizard.this).new ConversionPage();
            nextPage.setPreviousPage(this);
            nextPage.setWizard(getWizard());

            return nextPage;
        }
    }
}
