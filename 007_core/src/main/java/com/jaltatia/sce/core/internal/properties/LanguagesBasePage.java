/*
 * Backs a project property page for adding, removing and editing a project's languages. Subclasses
 * queue workspace operations with addRequest while the page is open. When OK is pressed, performOk
 * runs those operations in order inside one non-cancelable progress dialog. It then compares
 * initialLanguages with languageData to decide whether to rewrite the project's language list, and
 * finally writes the starting language into the web.xml context parameter. The two nested
 * operations create or delete a language's folder trees under the language root, data/ and
 * WEB-INF/src/, holding back project change events until the work ends.
 */
package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.ParamValue;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.internal.WorkspaceController;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Abstract: the concrete page builds the controls and must fill initialLanguages, languageData and
 * startingLanguage before performOk runs, since performOk reads all three without null checks.
 */
public abstract class LanguagesBasePage extends PropertyPage {

	/**
	 * Fetched from the plugin once at construction; performOk uses it to write the project's
	 * language list.
	 */
	protected IWorkspaceController workspaceCtrlr;
	/**
	 * Filled lazily by getProject from the page element's IProject adapter.
	 */
	protected IProject project = null;
	/**
	 * Edited languages keyed by logical name; performOk treats an initial language whose name is
	 * absent here as removed.
	 */
	protected Map<String, IProjectLanguage> languageData;
	/**
	 * Languages as they stood when the page opened, the baseline that performOk compares
	 * languageData against.
	 */
	protected IProjectLanguage[] initialLanguages;
	/**
	 * Starting-language selector; performOk leaves web.xml untouched when its text is empty.
	 */
	protected Combo startingLanguage;
	
	/**
	 * Operations waiting for OK, kept in the order they were added; it stays null until the first
	 * addRequest, so null means nothing was queued.
	 */
	private List<WorkspaceModifyOperation> requestQueue;
	
	public LanguagesBasePage() {
		
		// Without Defaults and Apply, changes reach the workspace only through performOk.
		noDefaultAndApplyButton();
		
		workspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
	}
	
	/**
	 * Nothing runs here; the operation waits until performOk, so cancelling the dialog discards
	 * every queued change.
	 */
	protected void addRequest(WorkspaceModifyOperation operation) {
		
		if (requestQueue == null) {
			requestQueue = new LinkedList<WorkspaceModifyOperation>();
		}
		
		requestQueue.add(operation);
	}
	
	/**
	 * If the adapter returns null, project stays null and the next call asks the element again; a
	 * non-null result is cached for good.
	 */
	protected IProject getProject() {
		
		if (project == null) {
		
			project = getElement().getAdapter(IProject.class);
		}
		
		return project;
	}
	
	/**
	 * Looks up the sage.startlanguage context parameter in the WebApp adapted from the page
	 * element and returns its value, or logs a warning and returns null when the parameter or its
	 * value is missing.
	 */
	protected String getStartingLanguage() {
		
		WebApp web = getElement().getAdapter(WebApp.class);
		
		ContextParam param = web.getContextParam("sage.startlanguage");
		
		if (param != null) {
			
			ParamValue value = param.getParamValue();
			
			if (value != null) {
			
				return value.getValue();
			}
		}
		
		// Reached when the parameter is absent or has no value; callers must be ready for the null
		// returned below.
		Log.log(IStatus.WARNING,
				
				"Unable to get starting lanugage property for project \"" + getProject().getName() + "\".  " +
				"Check web.xml for the context parameter named: " + "sage.startlanguage",
				
				null,
				CorePlugin.getPluginId());
				
		return null;
	}
	
	@Override
	public boolean performOk() {
		
		// One dialog is opened before the loop so that every queued operation and the later file
		// updates share a single progress window that cannot be cancelled.
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
		progressMonitorDialog.setCancelable(false);
		progressMonitorDialog.open();
		
		if (requestQueue != null) {
			
			for (WorkspaceModifyOperation operation : requestQueue) {
				
				try {
					// fork=true runs the operation off the UI thread, and run returns only when it
					// has finished, so operations never overlap; a failure is printed and the loop
					// goes on to the next operation.
					progressMonitorDialog.run(true, false, operation);
					
				} catch (InvocationTargetException e) {
					
					e.printStackTrace();
					
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
			}
		}
		
		// Set when any initial language was removed or changed, which means the language list must
		// be rewritten.
		boolean updateLanguageInfo = false;
		
		// Change events go to the queue adapted from the page element, not straight to the
		// controller.
		IProjectChangeEventQueue eventQueue = getElement().getAdapter(IProjectChangeEventQueue.class);
		
		// Only languages present at open time are checked; a language added since then is written
		// to the list by its own queued NewProjectLanguageWorkspaceOperation.
		for (IProjectLanguage origLang : initialLanguages) {
			
			// Example: initial en-us with no en-us key in languageData sets the flag but queues no
			// event; an entry that differs from the original queues an overwrite event as well.
			IProjectLanguage updatedLang = languageData.get(origLang.getLogicalName());
			
			if (updatedLang == null) {
				
				updateLanguageInfo = true;
				
			} else if (!origLang.equals(updatedLang)) {
				
				updateLanguageInfo = true;
				
				// The event carries the updated language first and the original second.
				eventQueue.addChangeEvent(
						new ProjectChangeEvent(
								ProjectChangeEvent.ChangeType.RESOURCE_OVERWRITTEN,
								updatedLang,
								origLang));
			}
		}
		
		if (updateLanguageInfo)	{
			
			try	{
				
				// Rewrites the whole list from languageData's values, using the cached project
				// field rather than getProject.
				workspaceCtrlr.updateProjectLanguages(project,
													languageData.values(),
													null);

			}	catch (Exception e)	{
				
				// On failure the error dialog is shown, the progress dialog closed and the
				// exception logged; returning false keeps the property dialog open.
				MessageDialog.openError(
						getShell(),
						"Error",
						"An error occurred updating the project languages file.  Check the error log for more details.");
				progressMonitorDialog.close();

				Log.logException(e, CorePlugin.getPluginId());
				return false;
			}
		}
		
		// This runs only after the language list was written or found unchanged, because the
		// failure branch above returns early.
		String startLang = startingLanguage.getText();
		
		if (startLang.length() != 0) {
		
			WebApp webApp = getElement().getAdapter(WebApp.class);
			
			try {
				
				// Writes the selected value into the same sage.startlanguage parameter that
				// getStartingLanguage reads.
				webApp.updateParam("sage.startlanguage", startLang, null);
				
			} catch (Exception e)	{
				
				// Same failure handling as the language-list update: error dialog, close progress,
				// log, return false.
				MessageDialog.openError(
						getShell(),
						"Error",
						"An error occurred updating the project web.xml file.  Check the error log for more details.");
				progressMonitorDialog.close();

				Log.logException(e, CorePlugin.getPluginId());
				return false;
			}
		}
		
		// Success path: closing the progress dialog and returning true lets the property dialog
		// close.
		progressMonitorDialog.close();
		
		return true;
	}

	/**
	 * Creates a new language by building its folder trees and seeding them from the base
	 * language's files, then appends it to the project's language list.
	 */
	protected static class NewProjectLanguageWorkspaceOperation extends WorkspaceModifyOperation {
		
		private IProject project;
		private IProjectLanguage newLanguage;
		private IProjectLanguage baseLanguage;
		
		public NewProjectLanguageWorkspaceOperation(IProject project,
													IProjectLanguage newLanguage,
													IProjectLanguage baseLanguage) {
			
			this.project		= project;
			this.newLanguage	= newLanguage;
			this.baseLanguage	= baseLanguage;
		}
		
		@Override
		protected void execute(IProgressMonitor monitor)
				throws CoreException, InvocationTargetException,
				InterruptedException {
			
			
			// Cast to the concrete controller because turning change events off and posting them
			// are used only here.
			final WorkspaceController workspaceCtrlr = (WorkspaceController)CorePlugin.getDefault().getWorkspaceController();
			
			try {
				
				// Loaded only for speech projects; filterStdPhrase can be true only under that
				// same condition, and it is the only thing that reads the bundle.
				ILocalizationBundle locBundle = null;
				
				if (ProjectUtils.isSpeechProject(project)) {
					
					locBundle = baseLanguage.getLocalizationBundle();
				}
				
				// Events stay off while many folders are created and copied, so listeners are not
				// hit once per resource; the finally block turns them back on and posts one
				// combined event.
				workspaceCtrlr.setProjectChangeEventsEnabled(false);
				
				// Used below to filter out the standard phrase files when the base language
				// has standard phrases installed and the new language either has none
				// installed or uses a different localization language.
				boolean filterStdPhrase = false;
				
				// Example: a base with standard phrases and localization code "en" filters when
				// the new language uses "es" or has no standard phrases; both installed with equal
				// codes gives false.
				if (ProjectUtils.isSpeechProject(project) 					&&
					baseLanguage.isStandardPhrasesInstalled() 				&& (
					!newLanguage.isStandardPhrasesInstalled() 				||
					!baseLanguage.getLocalizationLanguageCode().equals(
						newLanguage.getLocalizationLanguageCode()))) {
					
					filterStdPhrase = true;
				}
				
				// 
				// Create the logical language folder.
				// 
				
				IFolder dest;
				IFolder source;
				
				// Every project type gets the language root; data projects get nothing further
				// under it apart from sms and email.
				Resources.createProjectFolder(project, newLanguage.getLogicalName());
				
				if (!ProjectUtils.isDataProject(project)) {
					
	                // Copy over the prompts folder, set for localization of language to match base language...
					dest = Resources.createProjectFolder(project, newLanguage.getLogicalName() + '/' + "prompts");
					// Pattern used throughout: the destination folder is always created, and
					// contents are copied only when the base language's folder exists.
					source = project.getFolder(baseLanguage.getLogicalName() + '/' + "prompts");
	                if (source.exists()) {
	                	Resources.copyDirContents(source, dest, monitor);
	                }
	    
	                // Web projects get textsets; other project types get grammars, phrases,
	                // phrasesets and media.
	                if (ProjectUtils.isWebProject(project)) {
	                    
		    			// Copy over the textsets folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, newLanguage.getLogicalName() + '/' + "textsets");
	                    source = project.getFolder(baseLanguage.getLogicalName() + '/' + "textsets");
	                    if (source.exists()) {
	                    	Resources.copyDirContents(source, dest, monitor);
	                    }
	                    
	                } else {
	                    
	                    // Copy over the grammars folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, newLanguage.getLogicalName() + '/' + "grammars");
	                    source = project.getFolder(baseLanguage.getLogicalName() + '/' + "grammars");
	                    if (source.exists()) {
	                    	Resources.copyDirContents(source, dest, monitor);
	                    }
	    
	                    // Copy over the phrases folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, newLanguage.getLogicalName() + '/' + "phrases");
	                    source = project.getFolder(baseLanguage.getLogicalName() + '/' + "phrases");
	                    if (source.exists()) {
	                    	Resources.copyDirContents(source, dest, monitor);
	                    }
	    
	                    // Copy over the phrase sets folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, newLanguage.getLogicalName() + '/' + "phrasesets");
	                    source = project.getFolder(baseLanguage.getLogicalName() + '/' + "phrasesets");
	                    
	    				// For speech projects the phrasesets copy happens without the exists check
	    				// used for the other project types.
	    				if (ProjectUtils.isSpeechProject(project)) {
	    					
	    					if (filterStdPhrase) {
	    						
	    						final Set<String> stdPhrasesetNames = new LinkedHashSet<String>(locBundle.getPhrasesetFileNames()); 
	    						
	    						// Skip the standard phrase set files.
	    						Resources.copyDirContents(source, dest, monitor, new Resources.IResourceFilter() {
	    							
	    							@Override
	    							public boolean accept(IResource resource) {
	    								
	    								// Drops any file whose name appears in the bundle's
	    								// phraseset list, so the new language keeps only the
	    								// project's own phrase sets.
	    								return !stdPhrasesetNames.contains(resource.getName());
	    							}
	    						});
	    						
	    					} else {
	    						
	    						// Standard phrases need no filtering here, so the whole phrasesets
	    						// folder is copied.
	    						Resources.copyDirContents(source, dest, monitor);	
	    					}
	    					
	    				} else if (source.exists()) {
	    					
	    					Resources.copyDirContents(source, dest, monitor);
	    				}
	    				
	                    // Copy over the media folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, newLanguage.getLogicalName() + '/' + "media");
	                    source = project.getFolder(baseLanguage.getLogicalName() + '/' + "media");
	                    if (source.exists()) {
	                    	Resources.copyDirContents(source, dest, monitor);
	                    }
	                }
				}
                
                // Create the data folder for the new language...
				Resources.createProjectFolder(project, "data/" + newLanguage.getLogicalName());
				
				if (!ProjectUtils.isDataProject(project)) {
					
                    // Create the grammars folder...
                    dest = Resources.createProjectFolder(project, "data/" + newLanguage.getLogicalName() + '/' + "grammars");
                    
                    // Copy over the phrases folder, set for localization of language to match base language...
                    dest = Resources.createProjectFolder(project, "data/" + newLanguage.getLogicalName() + '/' + "phrases");
                    source = project.getFolder("data/" + baseLanguage.getLogicalName() + '/' + "phrases");
                    // Uses the same filter flag as the phrasesets copy, this time matching against
                    // the bundle's audio file names.
                    if (filterStdPhrase) {
                    	
    	               	final Set<String> stdAudioNames = new LinkedHashSet<String>(locBundle.getAudioFileNames()); 
                		
                		// Skip the standard phrase audio files.
                		Resources.copyDirContents(source, dest, monitor, new Resources.IResourceFilter() {
                			
                			@Override
                			public boolean accept(IResource resource) {
                				
                				// A name in the bundle's audio list is skipped, for example a
                				// standard phrase recording; any other file is copied.
                				return !stdAudioNames.contains(resource.getName());
                			}
                		});
                		
                	} else if (source.exists()) {
                		
                		Resources.copyDirContents(source, dest, monitor);
                	}
                	
                    // Copy over the media folder, set for localization of language to match base language...
                    dest = Resources.createProjectFolder(project, "data/" + newLanguage.getLogicalName() + '/' + "media");
                    source = project.getFolder("data/" + baseLanguage.getLogicalName() + '/' + "media");
                    if (source.exists()) {
                    	
                    	Resources.copyDirContents(source, dest, monitor);
                    }
				}
	
                // Create the WEB-INF src folders for the new language...
				Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName());
	
				if (!ProjectUtils.isDataProject(project)) {
					
	                // Empty source subfolders are created here; their contents are copied further
	                // down.
	                Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "prompts");
	                
	                if (ProjectUtils.isWebProject(project)) {
	                	
	                   	Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "textsets");
	                    
	                } else {
	                    
	                    Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "phrases");
	                    Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "phrasesets");
	                    Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "media");
	                }
				}
				
	            // copy sms files, both in the source folder and the data folder
				
				IFolder checkFolder;
	
	            // Whether sms content exists is decided only by the base language's
	            // WEB-INF/src/sms folder; both the root-level and WEB-INF/src sms folders are then
	            // copied.
	            checkFolder = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "sms");
				
				if (checkFolder.exists()) {
					
					//Copy over data file
					dest = Resources.createProjectFolder(project, "data/" + newLanguage.getLogicalName() + '/' + "sms");
					dest = Resources.createProjectFolder(project, newLanguage.getLogicalName() + '/' + "sms");
					source = project.getFolder(baseLanguage.getLogicalName() + '/' + "sms");
					Resources.copyDirContents(source, dest, monitor);
					
					//Copy over WEB-INF folder
					Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "sms");
					dest = Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "sms");
					source = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "sms");
					Resources.copyDirContents(source, dest, monitor);
					
				}
			
				// copy email files, both in the source folder and the data folder
	
	            checkFolder = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "email");
				
				// Email handling follows the sms steps: existence is checked under WEB-INF/src,
				// the data/email folder is created empty, and the root and WEB-INF/src email
				// folders are copied.
				if (checkFolder.exists()) {
					
					//Copy over data file
					dest = Resources.createProjectFolder(project, "data/" + newLanguage.getLogicalName() + '/' + "email");
					
					dest = Resources.createProjectFolder(project, newLanguage.getLogicalName() + '/' + "email");
					source = project.getFolder(baseLanguage.getLogicalName() + '/' + "email");
					Resources.copyDirContents(source, dest, monitor);
					
					//Copy over WEB-INF folder
					Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "email");
					dest = Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "email");
					source = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "email");
					Resources.copyDirContents(source, dest, monitor);
	            }
				
				// Second pass over the WEB-INF/src subfolders created above, now copying the base
				// language's contents into them.
				if (!ProjectUtils.isDataProject(project)) {
					
			    	// Copy over the WEB-INF src language folders of the base language.
	            	dest = Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "prompts");
	            	source = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "prompts");
	            	if (source.exists()) {
	            		Resources.copyDirContents(source, dest, monitor);
	            	}
	
	                if (ProjectUtils.isWebProject(project)) {
	                 			                    
		    			// Copy over the textsets folder, set for localization of language to match base language...
	                	dest = Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "textsets");
	    				source = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "textsets");
	    				if (source.exists()) {
	    					Resources.copyDirContents(source, dest, monitor);
	    				}
	                    
	                } else {
	                
		                        
	                    // Copy over the grammars folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "grammars");
	                    source = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "grammars");
	    				if (source.exists()) {
	    					Resources.copyDirContents(source, dest, monitor);
	    				}
	                            
	                    // Copy over the phrases folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "phrases");
	                    source = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "phrases");
	                    if (source.exists()) {
	                    	Resources.copyDirContents(source, dest, monitor);
	                    }
	                                
	                    // Copy over the phrase sets folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "phrasesets");
	                    source = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "phrasesets");
	                    if (source.exists()) {
	                    	Resources.copyDirContents(source, dest, monitor);
	                    }
	    
	                    // Copy over the media folder, set for localization of language to match base language...
	                    dest = Resources.createProjectFolder(project, "WEB-INF/src/" + newLanguage.getLogicalName() + '/' + "media");
	                    source = project.getFolder("WEB-INF/src/" + baseLanguage.getLogicalName() + '/' + "media");
	                    if (source.exists()) {
	                    	Resources.copyDirContents(source, dest, monitor);
	                    }
	                    
	                }
				}
	            
				// Reads the current list only after all folders are in place, so the new language
				// is registered last.
				IProjectLanguage[] languages = workspaceCtrlr.getProjectLanguages(project);
				
				for (IProjectLanguage language : languages) {
					
					if (language.equals(newLanguage)) {
						
						// The new language must not already be part of the project.
						Assert.isTrue(false);
					}
				}
				
				// Capacity is one more than the current count; existing languages keep their order
				// and the new one goes at the end.
				List<IProjectLanguage> langList = new ArrayList<IProjectLanguage>(languages.length + 1);
				
				int i = 0;
				
				while (i < languages.length) {
					
					langList.add(languages[i++]);
				}
				
				langList.add(newLanguage);
				
				// Persists the extended list, passing the progress monitor through.
				workspaceCtrlr.updateProjectLanguages(project, langList, monitor);
				
			} catch (Exception ex) {
				
				// Failures are logged and swallowed, so the progress dialog's run in performOk
				// sees the operation as successful.
				Log.logException(ex, CorePlugin.getPluginId());
				
			} finally {
				
				// Runs even after a logged failure: events are turned back on, then one
				// new-or-copied event is posted naming the new language and the base it came from.
				workspaceCtrlr.setProjectChangeEventsEnabled(true);
			 	workspaceCtrlr.postProjectChangedEvents(
			 			new ProjectChangeEvent[] {
			 				new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_NEW_OR_COPIED, newLanguage, baseLanguage)});
			 }
		}
	}

	/**
	 * Removes a language: first from the project's language list, then its folders under the root,
	 * data/ and WEB-INF/src/, each step reporting failure on its own.
	 */
	protected static class DeleteProjectLanguageWorkspaceOperation extends WorkspaceModifyOperation {
		
		private IProject project;
		private IProjectLanguage language;
		
		public DeleteProjectLanguageWorkspaceOperation(IProject project, IProjectLanguage language) {
			
			this.project  = project;
			this.language = language;
		}
		
		@Override
		protected void execute(IProgressMonitor monitor)
				throws CoreException, InvocationTargetException,
				InterruptedException {
			
			final WorkspaceController workspaceCtrlr = (WorkspaceController)CorePlugin.getDefault().getWorkspaceController();
			// Name captured up front for the three folder paths below.
			final String languageName = language.getLogicalName();
			
			try {
				
				workspaceCtrlr.setProjectChangeEventsEnabled(false);
				
				try {
					
					// Delete the language itself !!
					IProjectLanguage[] langs = workspaceCtrlr.getProjectLanguages(project);
					
					// Builds every language except the one equal to the deleted language, keeping
					// the original order.
					List<IProjectLanguage> langList = new ArrayList<IProjectLanguage>(langs.length - 1);
					
					for (IProjectLanguage language : langs) {
						
						if (!this.language.equals(language)) {
							
							langList.add(language);
						}
					}
					
					// The list is written before any folder is deleted; if this fails, the return
					// below leaves every folder in place and posts no delete event.
					workspaceCtrlr.updateProjectLanguages(project, langList, monitor);
	
				} catch (Exception e) {
					
					Log.logException(e,
							"Delete Language",
							"Error updating project language file.  Aborting language delete.  Check the error log for more information.",
							CorePlugin.getPluginId());
					
					// The outer finally still runs, so change events are turned back on.
					return;
				}
				
				// Each of the three folder deletions has its own try, so a failure is logged and
				// the remaining deletions still run.
				try {
					
					// Delete language folders (i.e., /en-us/etc)
					IFolder folder = project.getFolder(languageName);
					// If delete fails then an exception will be thrown...
					folder.delete(true, monitor);
					
				} catch (Exception e) {
					
					Log.logException(e,
							"Delete Language",
							"Error deleting language meta files.  Check the error log for more information.",
							CorePlugin.getPluginId());
				}
				
				try {
					
					// Delete language folders (i.e., /data/en-us/etc)
					IFolder folder = project.getFolder("data" + File.separator + languageName);
					// If delete fails then an exception will be thrown...
					folder.delete(true, monitor);
					
				} catch (Exception e) {
					
					Log.logException(e,
							"Delete Language",
							"Error deleting language data files.  Check the error log for more information.",
							CorePlugin.getPluginId());
				}
				
				try {
					
					// Delete language folders (i.e., /WEB-INF/src/en-us/etc)
					IFolder folder = project.getFolder("WEB-INF/src" + File.separator + languageName);
					// If delete fails then an exception will be thrown...
					folder.delete(true, monitor);
					
				} catch (Exception e) {
					
					Log.logException(e,
							"Delete Language",
							"Error deleting language Java files.  Check the error log for more information.",
							CorePlugin.getPluginId());
				}
				
				// Posted only after the list update succeeded, with null for the new resource and
				// the removed language as the old one; folder deletions that failed do not stop
				// it.
				workspaceCtrlr.postProjectChangedEvents(
						new ProjectChangeEvent[] {
							new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_DELETED, null, language)});
		 		
			} finally {
			
				// Restores change events on every path, including the early return after a failed
				// list update.
				workspaceCtrlr.setProjectChangeEventsEnabled(true);
			}
		}
	}
}
