/*
 * Base wizard for creating Tomcat-backed projects. canFinish and getNextPage check the main
 * creation page for a configured Tomcat home, a valid project name and a location. The protected
 * helpers turn a Java project into a Tomcat project, set up the runtime jars, write logging and
 * compiler preference files and web.xml context parameters, and fill the project property store
 * from the options page. OptionsPage collects vendor, category and description, seeded from and
 * saved back to a preference store that subclasses supply. The property store is fetched once for
 * project and cached, so project must be set before any property helper runs.
 */
package com.jaltatia.sce.core.ui.wizards;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.Description;
import com.jaltatia.ade.common.j2ee.webapp.ParamName;
import com.jaltatia.ade.common.j2ee.webapp.ParamValue;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectFileGenerator;
import com.jaltatia.sce.core.IProjectUpgrade;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.jaltatia.sce.core.PluggableConnectorConfigItem;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.internal.generators.ProjectCompilerSettingPreferenceGenerator;
import com.jaltatia.sce.core.internal.generators.RuntimeLoggingPropertyFileGenerator;
import com.jaltatia.sce.core.utils.IPropertyStore;
import com.jaltatia.sce.runtime.RuntimeVersion;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The super class for wizards that create a new Tomcat based project.
 */
public class NewProject extends BasicNewResourceWizard  implements IExecutableExtension 
{
    /**
     * Checked by canFinish and getNextPage for the name, location and error message.
     */
    protected WizardNewProjectCreationPage mainPage;
    protected NewJavaProjectWizardPage javaPage;
    protected OptionsPage optionsPage;
    protected IJavaProject javaProject;
    protected IFile initFile;
    /**
     * Set by setInitializationData from the extension declaration that creates this wizard.
     */
    protected IConfigurationElement config;
    /**
     * Target of setProjectProperties and the property store helpers; it must be assigned before
     * getPropertyStore is first called.
     */
    protected IProject project;
    /**
     * Filled lazily by getWorkspaceController and reused after that.
     */
    private IWorkspaceController wkspaceCtrlr = null;
    
    /**
     * Cached by getPropertyStore on first use and shared by setProjectProperties and
     * updateProjectPropertyStore.
     */
    IPropertyStore propStore = null;

    /**
     * Configure the project so that scert.jar is placed in the project's WEB-INF and
     * scertcommon.jar in Tomcat's common lib directory.
     */
    protected void copyRuntimeAndCommonToProject(TomcatProject project, IJavaProject javaProject, 
    		IProgressMonitor monitor) {
    	
		// Create the configuration for the connectors (runtime/common) for the new project.  
    	PluggableConnectorConfig config = new PluggableConnectorConfig() {
    		// Describes two jars, both loaded from this plugin's bundle with their version read
    		// through a getVersion method. scert.jar goes into the project's WEB-INF, and
    		// scertcommon.jar goes into Tomcat's common lib.
    		@Override
    		public Collection<PluggableConnectorConfigItem> getConfigItems() {
    			ArrayList<PluggableConnectorConfigItem> items = new ArrayList<PluggableConnectorConfigItem>();

    			items.add(new PluggableConnectorConfigItem("lib", RuntimeVersion.class.getName(),
    	                "getVersion", "scert.jar", 
    	                "Orchestration Designer Runtime", 
    	                ItemDestination.PROJECT_WEBINF, true, CorePlugin.getDefault().getBundle()));

    			items.add(new PluggableConnectorConfigItem("lib", RuntimeCommonVersion.class.getName(),
    	                "getVersion", "scertcommon.jar", 
    	                "Orchestration Designer Runtime Common", 
    	                ItemDestination.TOMCAT_COMMON_LIB, true, CorePlugin.getDefault().getBundle()));
    			
    			return items;
    		}
    	};

    	// Apply the configuration to the single project.
    	IProject[] projects = new IProject[1];
    	// The connector check takes an array of projects, so the single Tomcat project is wrapped
    	// in a one-element array.
    	projects[0] = project.getProject();
		
    	// Any failure in applying the jar configuration is logged and swallowed, so project
    	// creation carries on without the jars.
    	try {
    		config.checkConnectorConfigurationForProjects(projects, monitor);
    	}
    	catch (Exception e) {
    		Log.logException(e, CorePlugin.getPluginId());
    	}
    }
    
    /**
     * @param page the current page
     * @return the next page, or null while the main page shows an error.
     */
    public IWizardPage getNextPage(IWizardPage page) {
        // Blocks moving past the main page while it shows a non-empty error message, such as one
        // set by canFinish.
        if (page == mainPage && mainPage.getErrorMessage() != null && 
                mainPage.getErrorMessage().length() != 0) {
           return null;
        }
        return super.getNextPage(page);
    }
    
    /**
     * Create a new tomcat project for the java project.
     * @param javaProject the java project
     * @return the new tomcat project or null if the new tomcat project cannot be created
     */
    protected TomcatProject createTomcatProject(IJavaProject javaProject) {
		// The order matters: properties are saved before the WEB-INF folders and classpath entries
		// are built, and the default source entries are cleared before classes and WEB-INF/src are
		// set as the output and source folders.
		try {
			TomcatProject tomcatPrj = TomcatProject.create(javaProject);
			// The context path is the project name with a leading slash, so project "Demo" is
			// served at "/Demo".
			tomcatPrj.setWebPath("/" + javaProject.getProject().getName());
			tomcatPrj.setUpdateXml(true);
			tomcatPrj.setRootDir("/");
			tomcatPrj.saveProperties();
			tomcatPrj.addProjectToSourcePathPref();
			tomcatPrj.createWEBINFFolder();
			tomcatPrj.createWEBINFSrcFolder();
			tomcatPrj.addTomcatJarToProjectClasspath();
			tomcatPrj.clearDefaultSourceEntries();
			tomcatPrj.setClassesAsOutputFolder();
			tomcatPrj.setWEBINFSrcAsSourceFolder();
			tomcatPrj.updateContext();

			return tomcatPrj;
		}
		catch (Exception e) {
			// Any failure in the setup sequence is logged and yields null, which callers must
			// check. Steps that already ran are not undone.
			Log.logException(e, CorePlugin.getPluginId());
			return null;
		}
    }
    
    /**
     * Writes the runtime logging property file through its generator. A CoreException is logged
     * and not rethrown.
     */
    protected static void createLog4jPropertyFile(final IProject project,
            final IProgressMonitor monitor) {
        try {
            final IProjectFileGenerator gen = new RuntimeLoggingPropertyFileGenerator(
                    project);
            gen.generate(monitor);
        } catch (CoreException e) {
            Log.logException(e, CorePlugin.getPluginId());
        }

    }
    
    /**
     * Options page that subclasses complete by supplying a preference store and, if wanted, extra
     * controls in createProjectGroup.
     */
    protected abstract class OptionsPage extends WizardPage {
        
        protected Text vendor;
        
        protected Text category;
        
        protected Text description;
        
        protected OptionsPage(String pageName, String title, ImageDescriptor titleImage)
        {
            super(pageName, title,titleImage);
            
        }

        /**
         * The default store is null, but initControlContents and updateDefaultPreferences call
         * methods on it, so a subclass must return a real store.
         */
        protected IPreferenceStore getPreferenceStore() {
            return null;
        }

        /**
         * Groups are added in order: project controls first, then meta information, then the
         * description box filling the rest. The fields are filled only after every text widget
         * exists.
         */
        public void createControl(Composite parent){
            Composite pageContents = new Composite(parent, SWT.NONE);
            pageContents.setLayout(new GridLayout());
            createProjectGroup(pageContents);
            GridData gd;
            Group metaInfoGroup = new Group(pageContents, SWT.NONE);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            metaInfoGroup.setLayoutData(gd);
            metaInfoGroup.setText("Meta Information");
            Group descriptionGroup = new Group(pageContents, SWT.NONE);
            gd = new GridData(GridData.FILL_BOTH);
            gd.grabExcessVerticalSpace = true;
            gd.grabExcessHorizontalSpace = true;
            descriptionGroup.setText("Description");
            descriptionGroup.setLayoutData(gd);
            createMetaInfoGroupContents(metaInfoGroup);
            createDescriptionGroupContents(descriptionGroup);
            initControlContents();
            setControl(pageContents);
            // No input is validated, so the page is complete as soon as it is built.
            setPageComplete(true);
        }
        
        /**
         * Empty hook where subclasses add controls above the meta information group.
         */
        protected void createProjectGroup(Composite parent) {
            
        }

        private void createDescriptionGroupContents(Group descriptionGroup) {
            descriptionGroup.setLayout(new GridLayout());
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            description = new Text(descriptionGroup, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
            ContextHelpSystem.setHelp(description, "com.jaltatia.sce.help.SpeechProjectWizard");
            description.setLayoutData(gd);
        }

        private void createMetaInfoGroupContents(Group providerGroup) {
            providerGroup.setLayout(new GridLayout(2,false));
            Label label = new Label(providerGroup, SWT.NONE);
            label.setText("Vendor:");
            GridData gd = new GridData();
            gd.widthHint = 100;
            label.setLayoutData(gd);
            vendor =  new Text( providerGroup, SWT.BORDER | SWT.SINGLE); 
            ContextHelpSystem.setHelp(vendor, "com.jaltatia.sce.help.SpeechProjectWizard");
            vendor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            label = new Label(providerGroup, SWT.NONE);
            label.setText("Category:");
            category =  new Text( providerGroup, SWT.BORDER | SWT.SINGLE); 
            ContextHelpSystem.setHelp(category, "com.jaltatia.sce.help.SpeechProjectWizard");
            category.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        /**
         * These getters read widgets built by createControl, so they only work once the page has
         * been shown.
         */
        public String getVendor() {
            return vendor.getText();
        }
        
        public String getCategory() {
            return category.getText();
        }
        
        public String getProjectDescription() {
            return description.getText();
        }
        
        /**
         * Saves the current vendor and category as defaults, which initControlContents uses to
         * seed the next wizard run.
         */
        public void updateDefaultPreferences() {
            IPreferenceStore store = getPreferenceStore();
            store.setValue("com.jaltatia.sce.core.projectvendor", vendor.getText());
            store.setValue("com.jaltatia.sce.core.projectcategory", category.getText());
        }

        protected void initControlContents() {
            IPreferenceStore store = getPreferenceStore();
            vendor.setText(store.getString("com.jaltatia.sce.core.projectvendor"));
            category.setText(store.getString("com.jaltatia.sce.core.projectcategory"));
        }
        
        
    }

	/**
	 * Checks run in order, and the first failure returns false: Tomcat home configured, name
	 * present, name valid both as an ASCII URL segment and as a Java type name, and location set.
	 * Only the Tomcat, invalid-name and missing-location cases set an error message on the main
	 * page.
	 */
	public boolean canFinish(){
        // An empty Tomcat directory means Tomcat is not configured. The error stays on the main
        // page, so getNextPage also refuses to leave it.
        String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();
        if (tomcatDirPath.length() < 1) {
            mainPage.setErrorMessage("Tomcat is not configured.  Select Window/Preferences/Tomcat \n"
                    + "and configure the Tomcat version and Tomcat home");
            return false;
        }

        String name = mainPage.getProjectName();
        if (name == null) {
            return false;
        }
        if (name.length() == 0) {
            return false;
        }
        // Both validity flags are combined with a bitwise OR and checked together, and the first
        // invalid status found supplies the message shown to the user.
        IStatus[] results = LanguageAndNaming.isValidProjectElementName(name, LanguageAndNaming.VALID_ASCII_URL_SEGMENT | LanguageAndNaming.VALID_JAVA_TYPE);
        IStatus result = LanguageAndNaming.getInvalidStatus(results, true);
        if (result != null) {
            mainPage.setErrorMessage("Invalid project name.  " + result.getMessage());
            return false;
        }
        IPath location = mainPage.getLocationPath();
        if ( location != null &&!location.isEmpty()) {
            // With a location set, the result still depends on any error the main page itself is
            // showing.
            if (mainPage.getErrorMessage() != null && mainPage.getErrorMessage().length() != 0) {
                return false;
            }
            else{
                return true;
            }
        }
        else{
        	 mainPage.setErrorMessage("Set project location");
        	 return false;
        }
	}
	
	/**
	 * The base implementation creates nothing and returns false, so the wizard stays open.
	 */
	public boolean performFinish(){
		return false;
	}
	
	 /**
	  * Only the configuration element is kept; the property name and data are ignored.
	  */
	 public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
	        this.config = config;
	    }
	 
	 /**
	  * Returns a new empty string in this base class.
	  */
	 public String getMainFlowContent()
	 {
		 return new String();
	 }
	 

	/**
	 * Generates the project's compiler setting preferences.
	 */
	protected static void createPrefsFile(final IProject project, final IProgressMonitor monitor) {
		// Writes the project's compiler settings preferences through their generator. A
		// CoreException is logged, not rethrown.
		try {
			final IProjectFileGenerator gen = new ProjectCompilerSettingPreferenceGenerator(project);
			gen.generate(monitor);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
    /**
     * Create a context parameter.
     * @param webApp the web application object
     * @param name the name
     * @param value the value
     * @param description the description
     */
    protected void createParam(WebApp webApp, String name, String value, String description) throws Exception {
		// Every part of the parameter is created through the webApp's own factory before being
		// linked together and appended. Any failure propagates to the caller.
		ContextParam cp = webApp.newObject(ContextParam.class);
		ParamName paramName = webApp.newObject(ParamName.class);
		ParamValue paramValue = webApp.newObject(ParamValue.class);
		Description paramDescription = webApp.newObject(Description.class);
		paramName.setValue(name);
		paramValue.setValue(value);
		paramDescription.setValue(description);
		cp.setParamName(paramName);
		cp.setParamValue(paramValue);
		cp.setDescription(paramDescription);
		webApp.addContextParam(cp);
    }

    /**
     * The controller is fetched from the plugin once and then reused on later calls.
     */
    protected IWorkspaceController getWorkspaceController() {
        if (wkspaceCtrlr == null) {
            wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
        }
        return wkspaceCtrlr;
    }

    /**
     * Reads the options page text fields, so that page must have been created first. The remaining
     * values are fixed or read from the runtime, Tomcat and IDE version sources.
     */
    protected void setProjectProperties() throws Exception {
        IPropertyStore propStore = getPropertyStore();

        propStore.setProperty("sage.general.project.description", optionsPage.getProjectDescription());
        propStore.setProperty("sage.general.project.category",optionsPage.getCategory());
        propStore.setProperty("sage.general.project.vendor",optionsPage.getVendor());
        // Each new project starts at version 1.0.0.
        propStore.setProperty("sage.general.project.version", "1.0.0");
        propStore.setProperty("sage.runtime.scert.version",RuntimeVersion.getVersion());
        propStore.setProperty("sage.runtimecommon.scert.version",RuntimeCommonVersion.getVersion());
        propStore.setProperty("sage.runtime.tomcat.version",TomcatLauncherPlugin.getDefault().getTomcatVersion());
        propStore.setProperty("sage.general.project.logpropertiesupdated","3.0.17x2");
        propStore.setProperty("sage.general.ide.version",Integer.toString(IProjectUpgrade.PROJECT_IDE_VERSION_CURRENT));
        propStore.setProperty("sage.general.project.name", project.getName());
        propStore.setProperty("sage.general.project.iconsm","icons/defaultapplicationsm.gif");
        propStore.setProperty("sage.general.project.iconlg","icons/defaultapplicationlg.gif");
    }

    /**
     * The store is looked up for the current project only on the first call, and later calls
     * return it even if project has changed since.
     */
    protected IPropertyStore getPropertyStore() throws Exception {
        if (propStore == null) {
            IWorkspaceController wkspaceCtrlr = getWorkspaceController();
            propStore = wkspaceCtrlr.getProjectPropertyStore(project);
        }
        return propStore;
    }
    /**
     * Writes the cached store back through the workspace controller. Changes made by
     * setProjectProperties persist only after this call.
     */
    protected void updateProjectPropertyStore() throws Exception {
        IPropertyStore propStore = getPropertyStore();
        getWorkspaceController().updateProjectPropertyStore(project,propStore,null);
    }

}
