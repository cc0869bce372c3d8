/*
 * Extends the shared general property page with VXML compatibility, a DTMF prompt-variable toggle
 * and, for speech projects only, an HTML-mode toggle. The base class calls
 * createProjectGroupContents and then initControlContents, and its initialization writes into
 * projectName, version and runtimePlatform, so this override must create those inherited widgets
 * or initialization fails with a null reference. On OK the base settings are saved first; this
 * class then stores the DTMF flag, writes VXML and HTML-mode values to web.xml, and installs or
 * removes the DTMF audio only when the flag actually changed.
 */
package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.RuntimePlatform;
import com.jaltatia.sce.core.VXMLVersion;
import com.jaltatia.sce.core.utils.IPropertyStore;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider;

/**
 * Handles the general properties for the SCE Core Plugin.
 * 
 */
public class GeneralPropertyPage 
extends BaseGeneralPropertyPage
{
	// Location of the zip file containing the DTMF recordings
	private static final String DTMF_RECORDING_ZIP = "data/dtmfRecordings.zip";
	
	/**
	 * When saving, its selection index is used directly as an index into VXMLVersion.values().
	 */
	private Combo vxmlVersion;
	
	private Button enableDTMFPromptVars;
	
	/**
	 * Stays null unless the project is treated as a speech project; initControlContents and
	 * performOk skip HTML mode whenever it is null.
	 */
	private Button allowHTMLMode = null;

	/**
	 * Populates the project group UI components.
	 * 
	 * @param projectGroup
	 *            The {@link Group} presented to the user and contains the
	 *            project UI components.
	 * 
	 */
	@Override
	protected void createProjectGroupContents(final Group projectGroup)
	{
		projectGroup.setLayout( new GridLayout(2,false) );
		
		Label label = new Label(projectGroup, SWT.NONE);
		label.setText("Name:");
		GridData gd = new GridData();
		gd.widthHint = 100;
		label.setLayoutData( gd );
		
		// Read-only because the base page fills it from the project name and never saves it back.
		projectName = new Text( projectGroup, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY );
		
		ContextHelpSystem.setHelp(projectName,
				"com.jaltatia.sce.help.GeneralTab");
		
		projectName.setLayoutData( new GridData(GridData.FILL_HORIZONTAL ) );
		
		label = new Label(projectGroup, SWT.NONE);
		label.setText("Version:");

		
		version = new Text( projectGroup, SWT.BORDER | SWT.SINGLE );
		
		ContextHelpSystem.setHelp(version,
				"com.jaltatia.sce.help.GeneralTab");
		
		version.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
		version.setToolTipText("Version string in the form of \"xx.xx.xx\".");
		
		new Label(projectGroup, SWT.NONE).setText( "Runtime Platform:" );

		
		runtimePlatform = new Combo( projectGroup, SWT.DROP_DOWN | SWT.READ_ONLY );
		
		ContextHelpSystem.setHelp(runtimePlatform,
				"com.jaltatia.sce.help.GeneralTab");
		
		// Speech is the default; only a project that reports the message-flow nature switches it,
		// and a CoreException from hasNature leaves the speech default. The chosen nature decides
		// the platform list and whether the HTML-mode box is built.
		String projectNature = "com.jaltatia.sce.core.speechnature";
		try
		{
			if ( getProject().hasNature( "com.jaltatia.sce.core.messageflownature" ) )
			{
				projectNature = "com.jaltatia.sce.core.messageflownature"; 
			}
		} catch (CoreException e)
		{
			//We'll just default with project nature being speech.
		}
		
		// The base performOk maps the selection index straight into RuntimePlatform.values(), so
		// the position of each item matters.
		runtimePlatform.setItems( RuntimePlatform.getDisplayStrings( projectNature ) );
		runtimePlatform.setToolTipText("Sets the runtime to operate for the selected platform.  Simulation should use \"Desktop\".");
		// Width hint 100 with -1 (SWT.DEFAULT) for the height, so the combo keeps a fixed width
		// instead of filling the row.
		runtimePlatform.setLayoutData( new GridData( 100, -1 ) );
		
		
		new Label( projectGroup, SWT.NONE).setText( "VXML Compatibility:" );

		vxmlVersion = new Combo( projectGroup, SWT.DROP_DOWN | SWT.READ_ONLY );
		ContextHelpSystem.setHelp(vxmlVersion,
				"com.jaltatia.sce.help.GeneralTab");
		vxmlVersion.setToolTipText("Sets the VXML compatibility. Default is 2.1; 3.0 is required for IVVR; 2.0 is required for older platforms.");
		vxmlVersion.setItems( VXMLVersion.getDisplayStrings() );
		vxmlVersion.setLayoutData( new GridData( 100, -1 ) );
		
		enableDTMFPromptVars = new Button( projectGroup, SWT.CHECK );
		// Spans both columns of the two-column layout so the checkbox sits on a row of its own.
		enableDTMFPromptVars.setLayoutData( new GridData( -1, -1, false, false, 2, 1 ) );
		enableDTMFPromptVars.setText( "Enable DTMF tone variables in prompts." );
		enableDTMFPromptVars.setToolTipText( "Enabling this will add DTMF recordings to the project and allow them" +
				" to be played in project prompts using DTMF Tone variables." );
		
		if (projectNature.equalsIgnoreCase("com.jaltatia.sce.core.speechnature"))
		{
			allowHTMLMode = new Button( projectGroup, SWT.CHECK );
			allowHTMLMode.setLayoutData( new GridData( -1, -1, false, false, 2, 1 ) );
			allowHTMLMode.setText( "Allow HTML Mode." );
			allowHTMLMode.setToolTipText("Enabling this will allow the" +
					" application to execute in HTML Mode.  Warning enabling" +
					" this could expose the applcaiotn to cross site scripting attacks.");
			allowHTMLMode.addSelectionListener( new SelectionAdapter(){
	
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// Only checking the box needs confirmation; unchecking is accepted at once.
					if ( allowHTMLMode.getSelection() )
					{
						IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
						
						// MessageDialogWithToggle stores ALWAYS under this key when the user
						// answers Yes with "Do not ask me this again" ticked, so later checks skip
						// the warning.
						if ( !prefStore.getString( "project.properties.speech.project.allow.htmlmode" ).equals( MessageDialogWithToggle.ALWAYS ))
						{
							final String msg = "Warning, enabling HTML mode for a speech application can " +
									"expose your application to cross site scripting attacks.  Are you sure " +
									"you want to enable this?";
							final Shell shell = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell();
							MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion( shell, 
									"Question",
									msg, 
									"Do not ask me this again.", 
									false, 
									prefStore, 
									"project.properties.speech.project.allow.htmlmode" );
							
							// Any answer other than Yes, including closing the dialog, undoes the
							// check.
							if ( dlg.getReturnCode() != IDialogConstants.YES_ID )
							{
								allowHTMLMode.setSelection( false );
							}
						}
					}
				}
			} );
		}
	}

	/**
	 * Initializes the widget values with the information from the project.
	 */
	@Override
	protected void initControlContents()
	{
		// Base fields are filled first, then the subclass widgets.
		super.initControlContents();
		
		final IPropertyStore propStore = getElement().getAdapter( IPropertyStore.class );
		// parseBoolean yields false for a missing or non-"true" value, so the box starts unchecked
		// by default.
		enableDTMFPromptVars.setSelection( Boolean.parseBoolean( propStore.getProperty( "sage.general.project.dtmfVarsEnabled" ) ) );
		vxmlVersion.setText( VXMLVersion.fromWebXmlString( 
				getWebXmlValue( "runtime-VXML-Compatibility" ) ).getDisplayString() );
		
		if ( allowHTMLMode != null )
		{
			// getWebXmlValue logs a warning and returns null when the parameter is absent, which
			// parses to false.
			allowHTMLMode.setSelection( Boolean.parseBoolean( getWebXmlValue( "allow-html-mode" ) ) );
		}
	}
	
	/**
	 * Performs the specific 'OK' logic for general properties page.
	 * Checks if the DTMF setting has changed and updates the
	 * project if so.
	 */
	@Override
	public boolean performOk() 
	{
		// If the base save fails updating runtime-Platform, nothing here is saved; the version
		// property was already stored by the base before that point.
		if ( !super.performOk() )
		{
			return false;
		}
		
		final IPropertyStore propStore = getElement().getAdapter( IPropertyStore.class );
		
		// The old flag must be read before it is overwritten below, otherwise the change test at
		// the end could never see a difference.
		final boolean oldDtmfInstall = Boolean.parseBoolean( propStore.getProperty( "sage.general.project.dtmfVarsEnabled" ) );
		final boolean installDTMF = enableDTMFPromptVars.getSelection();
		propStore.setProperty( "sage.general.project.dtmfVarsEnabled", String.valueOf( installDTMF ) );
		
		WebApp webApp = getElement().getAdapter( WebApp.class );
		
		//Attempt to update web.xml; error if it is unsuccessful.
		try
		{
			// A failure here returns false after the new DTMF flag is already stored, and the
			// audio update is then skipped.
			webApp.updateParam( "runtime-VXML-Compatibility", VXMLVersion.values()[vxmlVersion.getSelectionIndex()].getWebXmlValue(), null );
			
			if ( allowHTMLMode != null )
			{
				webApp.updateParam( "allow-html-mode", Boolean.toString( allowHTMLMode.getSelection() ), null ); 
			}
		}
		catch ( Exception e )
		{
			MessageDialog.openError( getShell(), "Error", "An error occurred updating the project web.xml file."
					+ "  Check the error log for more details." );
			Log.logException( e, CorePlugin.getPluginId() );
			return false;
		}
		
		// Importing or deleting only on a real change keeps repeated OKs from re-copying or
		// removing the recordings. For example, old false and new true installs; old true and new
		// true does nothing.
		if ( oldDtmfInstall != installDTMF )
		{
			updateDTMFAudioInProject( installDTMF );
		}
		
		return true;
	}

	/**
	 * If the install argument is true, the DTMF prompt audio is installed into the project.
	 * If install is false, the data/dtmf folder is deleted from the project.
	 * 
	 * @param install A <code>boolean</code> indicating whether the DTMF recordings should be
	 * installed into the project or not.  If true, it is installed.  If false, it is uninstalled.
	 */
	private void updateDTMFAudioInProject(final boolean install)
	{
		// Wrapping the work in a WorkspaceModifyOperation runs the import or delete as one
		// workspace modification.
		final WorkspaceModifyOperation op = new WorkspaceModifyOperation(){

			/* (non-Javadoc)
			 * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
			 */
			@Override
			protected void execute(IProgressMonitor monitor)
				throws CoreException, InvocationTargetException,
					InterruptedException
			{
				final IProject project = getProject();
				final Logger log = Logger.getLogger(GeneralPropertyPage.class);
				// The same folder is the import target on install and the deletion target on
				// uninstall.
				final IFolder dtmfFolder = project.getFolder( "data/dtmf" );
				
				if (install)
				{
					log.debug("Installing DTMF recordings into project: " + project.getName() );
					//Now retrieve the zip file.
					ZipFile zipFile = null;
					try
					{
						// The zip is resolved from the core plugin bundle; an IOException here is
						// rethrown as InvocationTargetException, which reaches the catch around
						// op.run.
						zipFile = new ZipFile( PluginUtils.getPluginFile( CorePlugin.getDefault().getBundle(), DTMF_RECORDING_ZIP ));
						ZipFileStructureProvider provider = new ZipFileStructureProvider( zipFile );
						
						//Overwrite files without asking
						IOverwriteQuery overwrite = new IOverwriteQuery() {

							public String queryOverwrite(String pathString)
							{
								log.debug("Overwriting: " + pathString);
								return IOverwriteQuery.YES;
							} 
						};
						
						ImportOperation io = new ImportOperation( dtmfFolder.getFullPath(), provider.getRoot(), provider, overwrite );
						// Entries are placed directly under data/dtmf rather than recreating the
						// zip's container path, and existing files are replaced without prompting.
						io.setCreateContainerStructure(false);
						io.setOverwriteResources( true );
						io.run(monitor);
						log.debug("Successfully installed DTMF audio files.");
					}
					catch (IOException e)
					{
						log.error("Error installing DTMF audio files", e);
						throw new InvocationTargetException( e );
					}
					finally
					{
						// The zip is closed on both success and failure; a close error is only
						// logged so it cannot replace the import result.
						if ( zipFile != null )
						{
							try
							{
								zipFile.close();
							}
							catch ( IOException e )
							{
								log.warn("Error closing zip file", e );
							}
						}
					}
				}
				else
				{
					log.debug("Uninstalling DTMF recordings from project: " + project.getName() );
					// A missing folder is reported as a warning instead of failing; delete with
					// force true also removes resources out of sync with the file system.
					if ( dtmfFolder.exists() )
					{
						dtmfFolder.delete( true, monitor );
						log.debug("Deleted data/dtmf from the project");
					}
					else
					{
						log.warn("data/dtmf did not exist in project: " + project.getName() );
					}
				}
			}
		};
		
	
		// Errors from the operation are logged as a warning only, so performOk still returns true
		// even if the audio change is incomplete.
		try
		{
			//The user is not given the option to suspend/interrupt installation,
			//so a NullProgressMonitor is used.
			op.run(new NullProgressMonitor());
		}
		catch ( Exception e)
		{
			Log.log( IStatus.WARNING, "Installing/Uninstalling the DTMF audio files" +
					" generated an error.  Operation may be incomplete.", e, CorePlugin.getPluginId() );
		}
	}
}
