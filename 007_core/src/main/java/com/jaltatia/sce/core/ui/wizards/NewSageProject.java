/*
 * Sets up the resources of a new project from the wizard: it copies the stock icons out of the
 * plug-in, creates the main flow, writes a module descriptor XML file and registers the built-in
 * project variables. The descriptor's icon paths name two of the icons that copyIconFiles places
 * in the project's icons folder. getLanguage and getASRLanguage supply the descriptor's language
 * entry and return empty strings unless a subclass overrides them. Variable creation runs inside
 * one provider transaction, so a variables error rolls back everything added before it. The inner
 * creation page also rejects a name whose folder already exists at the chosen location.
 */
package com.jaltatia.sce.core.ui.wizards;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.internal.modules.ModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleLanguage;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;
import com.jaltatia.sce.runtime.RuntimeVersion;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Document;

/**
 * This class implements the specialized new project wizard.
 */
public class NewSageProject extends NewProject
{
    /**
     * Creates a new NewSageProject.
     */
    public NewSageProject()
    {
    }
    
    /**
     * Copy the static icon files to the project
     * 
     * @param project
     *            - The project that will contain the icon files
     * @param plugin
     *            - Our Plugin
     * @param monitor
     *            - Used for logging
     */
    public static void copyIconFiles(IProject project, AbstractUIPlugin plugin, IProgressMonitor monitor) 
    { 
        // These names are used twice: as paths under the bundle's icons/ folder and as file names
        // in the project's icons folder.
        final String[] iconFileNames = new String[]
        {
            "header.gif",
            "defaultmodulelg.gif",
            "defaultmodulesm.gif",
            "defaultapplicationlg.gif",
            "defaultapplicationsm.gif",
        };
        
        // All source URLs are resolved before any file is created, so this loop only looks up
        // bundle entries.
        URL[] srcFileUrls = new URL[iconFileNames.length];
        
        for(int i=0; i < iconFileNames.length; i++)
        {
            srcFileUrls[i] = PluginUtils.getPluginFileURL(plugin.getBundle(),"icons/" + iconFileNames[i]);
        }
        
        // The folder is not created here, so the file creation below depends on it already being
        // present.
        IFolder iconFolder = project.getFolder("icons");
        
        for(int i=0; i < srcFileUrls.length; i++)
        {
            IFile iconFile = iconFolder.getFile(iconFileNames[i]);
            // Each icon has its own try, so one failed copy is logged and the loop goes on to the
            // rest.
            try
            {
                // Passing true forces creation even if the workspace is out of sync with the file
                // system.
                iconFile.create(srcFileUrls[i].openStream(), true, monitor);
            }
            catch(Exception e)
            {
                Log.logException(e, CorePlugin.getPluginId());
            }
        }
    }
    
	public IFile createInitialFlow(IProject project) throws CoreException 
	{
		// The content comes from getMainFlowContent, which this class does not define.
		return Resources.createFile("flow/main" , project, getMainFlowContent(), "flow");		
	}
	
    /**
     * {@inheritDoc}
     */
	protected IFile createModuleFile(IProject project, String nature) throws Exception
    {
        // The new descriptor is filled from the options page and fixed values before it is
        // serialised.
        IModuleDescriptor module = new ModuleDescriptor();
        
        module.setDescription(optionsPage.getProjectDescription());
        module.setModuleId(project.getName());
        // The entry point is the project name plus "/Start", so a project named Billing gets
        // "Billing/Start".
        module.setModuleEntryPoint(project.getName() + "/" + "Start");
        module.setModuleCategory(optionsPage.getCategory());
        // Every new module starts at version 1.0.0, and the framework version is the running
        // runtime's.
        module.setModuleVersion("1.0.0");
        module.setModuleFrameworkVersion(RuntimeVersion.getVersion());
        module.setProviderName(optionsPage.getVendor());
        
        // These paths point at two of the files copyIconFiles copies into the project's icons
        // folder.
        module.setIconLargePath("icons/defaultapplicationlg.gif");
        module.setIconSmallPath("icons/defaultapplicationsm.gif");
        module.setNature(nature);
        
        // Get the new module language
        IModuleLanguage language = module.newModuleLanguage();
        // Both values are empty strings unless a subclass overrides getLanguage or getASRLanguage.
        language.setLanguageName(getLanguage());
        language.setLanguageRoot(getASRLanguage());
        module.addModuleLanguage(language);

        // Returns the DOM tree from the module data.
        Document dom = XML.getNewDocument();
        module.writeToXML(dom, null);
        XmlWriter writer = new XmlWriter();
        // The DOM is serialised to a stream, which becomes the contents of data/project.module.
        InputStream contents = writer.write(dom);
        IFile file = Resources.createFile(
            IO.getSimpleName("data/project.module"), 
            project,
            contents,
            "module"
        );
        
		return file;
    }
	
	protected void createProjectVariables(IProject project, IProgressMonitor monitor) throws VariablesException 
	{
		// The core plug-in id is passed to every provider call and tags the variables this method
		// creates.
		String pluginId = "com.jaltatia.sce.core";
		
        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");      
        IVariableResourceProvider variableProvider = provider.getAdapter(IVariableResourceProvider.class); 
        
        // Everything up to commit belongs to one transaction, so a VariablesException at any step
        // rolls back all the variables created before it.
        variableProvider.beginTransaction(project, pluginId);
        try
        {
    		String group = "session";
    		// The whole session group is first created with the locked, transparent policy.
    		variableProvider.createComplexVariable(project, group, SCERT.SESSION_FIELDS_SPEECH, pluginId, "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor);

            // For each listed name, the field that createComplexVariable just made, such as
            // "session:exitReason", is deleted and added again with the settable policy. The
            // delete has to come first because the field already exists.
            String[] settables = new String[] { "sessionlabel", "exitReason", "exitInfo1", "exitInfo2", "exitCustomerId", "exitPreferredPath", "exitTopic", "exitParentId"};
            // add settable (but transparent) fields
            for(String setting : settables)
            {   
            	String variableName = setting;
            	// remove the not settable (but transparent) field
            	variableProvider.deleteVariable(project, group + ":" + variableName, pluginId, monitor);
            	// add the settable (but transparent) field 
            	variableProvider.addVariableField(project, group, variableName, pluginId, "com.jaltatia.sce.core.session", "", VariableEditPolicy.LOCKED_TRANSPARENT_SETTABLE_VARIABLE, null, monitor);
            }
            
    		// The date and time groups keep the plain locked policy, with no settable fields.
    		group = "date";
            variableProvider.createComplexVariable(project, group, SCERT.DATE_FIELDS, pluginId, "com.jaltatia.sce.core.date", null, VariableEditPolicy.LOCKED_VARIABLE, null, monitor);

    		group = "time";
            variableProvider.createComplexVariable(project, group, SCERT.TIME_FIELDS, pluginId, "com.jaltatia.sce.core.time", null, VariableEditPolicy.LOCKED_VARIABLE, null, monitor);

    		String name = "redirectinfo";
            // This is the same call as the groups around it; the name variable only holds
            // "redirectinfo".
            variableProvider.createComplexVariable(project, name, SCERT.REDIRECT_FIELDS, pluginId, "com.jaltatia.sce.core.redirect", null, VariableEditPolicy.LOCKED_VARIABLE, null, monitor);

    		group = "shareduui";
            variableProvider.createComplexVariable(project, group, SCERT.SHAREDUUI_FIELDS, pluginId, "com.jaltatia.sce.core.shareduui", null, VariableEditPolicy.LOCKED_VARIABLE, null, monitor);

    		group = "ddLastException";
            variableProvider.createComplexVariable(project, group, SCE.FIELDS_LAST_EXCEPTION, pluginId, "com.jaltatia.sce.core.lastException", null, VariableEditPolicy.LOCKED_VARIABLE, null, monitor);

            // Commit runs only after every group and field above has been created.
            variableProvider.commit(project, monitor);
        }
        catch(VariablesException e)
        {
            variableProvider.rollback(project);
            throw e;
        }
	}
	
    /**
     * {@inheritDoc}
     */
    protected IStatus checkName(String name) 
    {
    	// The name must satisfy both checks, because the two flags are combined with a bitwise OR.
    	IStatus[] warnings = LanguageAndNaming.isValidProjectElementName(name, LanguageAndNaming.VALID_ASCII_URL_SEGMENT | LanguageAndNaming.VALID_JAVA_PACKAGE);
    	return LanguageAndNaming.getInvalidStatus(warnings, true);
    }

    /**
     * By default, use no language in the generated module.
     * 
     * @return the empty string.
     */
    protected String getLanguage()
    {
        return "";
    }
    
    /**
     * By default, use no ASR language in the generated module.
     * 
     * @return the empty string.
     */
    protected String getASRLanguage()
    {
        return "";
    }

    /**
     * The new application project page allows configuration of location, type, and other options.
     */
    public class NewProjectCreationPage extends WizardNewProjectCreationPage 
    {
        /**
         * Creates a new project page to be used in the new project wizard.
         * 
         * @param name
         *            The name of the page
         */
        public NewProjectCreationPage (String name) 
        {
            super(name); 
        }

        /** 
         * {@inheritDoc}
         */
        protected boolean validatePage()
        {
            // The base page's own checks run first, and any failure there ends validation.
            if (!super.validatePage())
            {
                return false;
            }
            
            IPath path = getLocationPath();
            String projectName = getProjectName();
            
            // With no location or name there is nothing to check, so the page stays invalid
            // without a message.
            if(path == null || projectName == null)
            {
                return false;
            }
            
            // For example, location /work and name Demo are checked as /work/Demo on disk.
            File f = path.append("/" + projectName).toFile();
            if(!f.exists())
            {
                // Clear errors
                this.setErrorMessage(null);
                this.setMessage(null);
                return true;
            }
            
            setErrorMessage("A project with that name already exists on the file system.  " +
                            "The existing project should be imported into the " +
                            "workspace instead.");
            
            return false;
        }
    }
}
