package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.IResourceTypeReference;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorUIExtension;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ui.gef.EditorPartSelectionAction;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.osgi.framework.Bundle;

/**
 * An action to launch a new resource wizard.
 */
public class LaunchNewResourceWizardAction extends EditorPartSelectionAction {
    /** Action's id. */
    public static final String ID = "Callflow.action.launchNewWizard";

    /** The prompts plugin id. */
    private static final String PROMPT_BUNDLE_ID = "com.jaltatia.sce.prompts.ui";
    /** New prompt wizard identifier. */
    private static final String PROMPT_NEW_WIZ_ID = PROMPT_BUNDLE_ID
            + ".internal.newprompt";

    /** The grammar plugin id. */
    private static final String GRAMMAR_BUNDLE_ID = "com.jaltatia.sce.grammars.ui";
    /** New grammar wizard identifier. */
    private static final String GRAMMAR_NEW_WIZ_ID = GRAMMAR_BUNDLE_ID
            + ".internal.newgrammar";
    /**
     * Used to get information on the new wizard being launched - use this
     * information to display menu items, etc).
     * 
     * @throws CoreException
     *             will be thrown upon an error.
     */
    private static String[] getNewWizardInfo(String wizId) throws CoreException {
        // Looks up the wizard registered under the given id in the workbench's new-wizard
        // registry; a missing id is reported as a CoreException rather than a null result.
        IWizardRegistry registry = CallflowUiPlugin.getDefault().getWorkbench()
                .getNewWizardRegistry();
        IWizardDescriptor descriptor = registry.findWizard(wizId);
        if (descriptor == null) {
            throw new CoreException(new Status(
                IStatus.ERROR, CallflowUiPlugin.getPluginId(),
                "Unable to find new wizard from id: " + wizId));
        }

        // Obtain the configuration element of the wizard.
        IConfigurationElement elem = descriptor
                .getAdapter(IConfigurationElement.class);
        if (elem == null) {
            throw new CoreException(
                new Status(
                    IStatus.ERROR,
                    CallflowUiPlugin.getPluginId(),
                    "Unable to get new wizard information from wizard id: "
                        + wizId));
        }
    
        // Element 0 is the wizard's display name and element 1 its icon path; either may be null
        // if the extension does not declare the attribute.
        String[] data = new String[2];
        data[0] = elem.getAttribute("name");
        data[1] = elem.getAttribute("icon");
        return data;
    }

    /** Time (in ms) to allow the cleanup job to wait before running. */
    private static final long CLEANUP_JOB_DELAY = 30000;
    
    /**
     * Throws an exception upon a null or empty parameter.
     *
     * @param str to check for null.
     * @param msg upon a null parameter.
     * @throws IllegalArgumentException will be thrown upon null param.
     */
    static void checkParam(String str, String msg) {
        // Both null and the empty string are rejected, although the message only mentions null.
        if (str != null && str.length() != 0) {
            return;
        }
        throw new IllegalArgumentException(msg + " cannot be null");
    }

    /** Logger for writing information to the log file. */
    static final Logger LOGGER = Logger
        .getLogger(LaunchNewResourceWizardAction.class);

    private String newWizardId;

    private String resourceId;

    /**
     * Create an instance of this class.
     * 
     * @param part
     *            to create for.
     */
    public LaunchNewResourceWizardAction(IWorkbenchPart part) {
        // Lazy enablement is turned off so the enabled state set in handleSelectionChanged is
        // applied at once instead of being recomputed through calculateEnabled later.
        super(part);
        setId(ID);
        setLazyEnablementCalculation(false);
    }

    /**
     * Updates the action's UI after the selection in the workbench is changed.
     * This method is overridden from <code>SelectionAction</code>.
     */
    protected void handleSelectionChanged() {
    	// The previous ids are kept so that reselecting an item of the same resource type can
    	// reuse the cached wizard id without rescanning extensions or rebuilding the label and
    	// icon.
    	String oldResourceId = resourceId;
    	String oldWizardId = newWizardId;
    	
    	// The action starts disabled with cleared ids on every selection change; it is re-enabled
    	// only when a wizard is found for the new selection.
    	setEnabled(false);
    	newWizardId = null;
    	resourceId = null;
    	
        EditPart editPart = getSelectedEditPart();
        if (editPart != null) {
            IResourceTypeReference ref = editPart
                    .getAdapter(IResourceTypeReference.class);
            if (ref != null) {
            	resourceId = ref.getResourceTypeId();
            	// Same resource type as last time, so the text and image set earlier still apply;
            	// only the wizard id needs restoring.
            	if (oldResourceId != null && resourceId != null && oldResourceId.equals(resourceId)) {
            		// Just reset cached values
                	newWizardId = oldWizardId;
                	setEnabled(true);
            	} else if (resourceId != null && updateActionUI()) {
                	setEnabled(true);
                }
            }   
        }
    
        // The superclass is called last so that it sees the enabled state and ids already settled
        // above.
        super.handleSelectionChanged();
    }

    /**
     * Updates specific things about this action's UI based on the selected edit
     * part and it's corresponding resource type.  Uses values from 
     * {@link #getSelectedEditPart()}
     * 
     * @return true if the action's UI information was successfully determined
     */
    private boolean updateActionUI() {
    	if (resourceId == null) {
    		return false;
    	}
    	
    	Bundle bundle = null;
    	String bkupImage = null;
    	
    	// Prompts and grammars are built-in resource types with fixed bundles and wizard ids; any
    	// other type is resolved through the data connector UI extensions.
    	if (resourceId.equals("com.jaltatia.sce.prompts")) {
    		bundle = Platform.getBundle(PROMPT_BUNDLE_ID);
    		newWizardId = PROMPT_NEW_WIZ_ID;
    		
    	} else if (resourceId.equals("com.jaltatia.sce.grammars")) {
    		bundle = Platform.getBundle(GRAMMAR_BUNDLE_ID);
    		newWizardId = GRAMMAR_NEW_WIZ_ID;
    	
    	} else {
    		// The first extension whose id matches the resource type wins; if none matches,
    		// newWizardId stays null and the action remains disabled.
    		Iterator iter = SimpleDataConnectorUIExtension.loadExtensions().iterator();
    		SimpleDataConnectorUIExtension ext;
    		while (iter.hasNext()) {
    			ext = (SimpleDataConnectorUIExtension) iter.next();
    			
    			if (ext.getId().equals(resourceId)) {
    				newWizardId = ext.getNewWizardId();
    				bundle = ext.getBundle();
    				// The palette icon is used only as a fallback when the wizard itself declares
    				// no icon.
    				bkupImage = ext.getPaletteItemIcon();
    				break;
    			}
    			
    		}
    	}
		
    	if (newWizardId == null) {
    		return false;
    	}
    	
    	String[] wizData = null;
    	try {
    		wizData = getNewWizardInfo(newWizardId);
    		// A wizard without a name cannot build the menu text, so it is treated as a failure
    		// and the action stays disabled.
    		if (wizData[0] == null) {
    			LOGGER.error("Error getting image information for New Wizard");
    			return false;
    		}
    	} catch (CoreException e) {
    		LOGGER.error("Error getting wizard information for New Wizard", e);
    		return false;
    		
    	}
    	

    	// get the name of this object from the wizards name
    	String name = wizData[0];
		String img = wizData[1];
		// The label becomes, for example, "Create New Prompt\tCtrl+Shift+N" when the wizard is
		// named "Prompt"; the text after the tab is shown as the accelerator.
		setText("Create New " + name + "\tCtrl+Shift+N");
    	
    	// An image path can only be resolved against a bundle, so without one the action keeps
    	// whatever image it had before.
    	if (bundle != null) {
    		img = img != null ? img : bkupImage;
    		// if the bundle doesn't have an image then it is not set
    		if (img != null) {
    			setImageDescriptor(Images.getImageDescriptor(bundle, img));
    			setHoverImageDescriptor(getImageDescriptor());
    		}
    	
    	}
    	
    	return true;
    	
    }
    
    /**
     * Detect whether or not this action should be enabled or not. This method
     * is overridden from <code>SelectionAction</code>.
     * 
     * @return True if the action should be enabled, false otherwise.
     */
    protected boolean calculateEnabled() {
        // Enablement is decided entirely in handleSelectionChanged; this only reports that result.
        return isEnabled();
    }

    /**
     * Runs this action.
     */
    public void run() {
        LOGGER.debug("Launch Wizard action running"
                     + " -- looking up wizard: " + newWizardId);

        IWizardRegistry registry = CallflowUiPlugin.getDefault().getWorkbench()
                .getNewWizardRegistry();
        // The wizard id captured at the last selection change is used, so run relies on the
        // selection not having changed since then.
        IWizardDescriptor descriptor = registry.findWizard(newWizardId);
        if (descriptor == null) {
            LOGGER.warn("Unable to locate new file wizard: " + newWizardId);
            return;
        }

        // Create the wizard to launch.
        IWorkbenchWizard wizard = null;
        try {
            wizard = descriptor.createWizard();
        } catch (CoreException e) {
            String msg = "Error creating new file wizard: " + newWizardId;
            LOGGER.error(msg, e);
            Log.log(IStatus.ERROR, msg, e, CallflowUiPlugin.getPluginId());
            return;
        }

        // Wrap the new wizard in a hook for listening to project changes.
        HookWizardDialog dialog = new HookWizardDialog(getWorkbenchPart()
                .getSite().getShell(), wizard, getActiveProject(),
                getSelectedEditPart(), resourceId);

        // Open the new wizard. Any operations performed are blocking.
        int returnCode = dialog.open();
        // open() blocks until the dialog closes, so by this point the wizard has either finished
        // or been cancelled.
        LOGGER.debug("New wizard has completed with code: " + returnCode
                + ". (" + ((returnCode == Dialog.OK) ? "OK)" : "not OK)"));
    }

    /**
     * Returns the selected editpart.
     * 
     * @return The selected editpart or null if multiple edit parts are
     *         selected.
     */
    protected EditPart getSelectedEditPart() {
        ISelection selection = getSelection();
        if (selection != null && selection instanceof IStructuredSelection) {
            List selections = ((IStructuredSelection) selection).toList();
            // Only a single selected edit part counts; multiple or non-edit-part selections give
            // null.
            if (selections.size() == 1 && selections.get(0) instanceof EditPart) {
                return (EditPart) selections.get(0);
            }
        }
        return null;
    }

    /**
     * Overrides the wizard dialog 'finish' method to listen for project changes
     * (e.g., a new file added, file renamed, etc). We listen for new resources
     * of the launched wizard - we use the name assigned in the wizard to set
     * the edit part.
     */
    static class HookWizardDialog extends WizardDialog implements
            IProjectChangeListener {

        /**
         * Resource type for this editpart.
         */
        final String resourceId;

        /** Project for which new resources shall be handled. */
        private final IProject project;

        /** The editpart being modified. */
        final EditPart editPart;

        /** The UI thread for the editor. */
        private final Display display;

        /** Flag to indicate if this dialog is listening for changes. */
        boolean listening = false;

        /** Cleanup job to remove project change listener resource. */
        private Job cleanupJob;
        
        /**
         * Create a new instance of this class.
         * 
         * @param parentShell
         *            the parent shell
         * @param newWizard
         *            the new wizard to wrap
         * @param project
         *            the active project
         */
        public HookWizardDialog(Shell parentShell, IWizard newWizard,
                IProject project, EditPart editPart, String resourceId) {
            super(parentShell, newWizard);
            this.project = project;
            this.editPart = editPart;
            this.display = parentShell.getDisplay();
            this.resourceId = resourceId;
        }

        /**
         * Overridden so we can listen for workspace changes (adding/deleting/
         * renaming files, projects, folders).
         */
        protected void finishPressed() {
            // Add listener
            LOGGER.debug("Launch wizard action starting to listen for " +
            		 "new resource events.");
            // The listener is registered only when Finish is pressed, so cancelling the wizard
            // never leaves a listener behind. It must be added before super.finishPressed() so the
            // resource created during finishing is not missed.
            CorePlugin.getDefault().getWorkspaceController()
                    .addProjectChangeListener(this);
            listening = true;

            // Schedule cleanup job anyway, just in case we don't hear
            // back from the project change listener.
            scheduleCleanupJob();

            super.finishPressed();
        }
        
        /**
         * This method is invoked when a project change occurs.
         * <p>
         * We listen for new files only.
         * 
         * @param event
         *            the project change event
         */
        public void projectChanged(ProjectChangeEvent[] event) {
            for (ProjectChangeEvent e : event) {
                // Events from other projects are ignored; only a new or copied resource of this
                // action's resource type is used.
                if (project.equals(ProjectChangeEvent.getProject(e))) {
                	/*
					 * New as well as copied/pasted resources change the flow
					 * item name property, so both are handled here.
					 */
                    if (e.getChange() == ProjectChangeEvent.ChangeType.RESOURCE_NEW_OR_COPIED) {
                    	ProjectChangeEventEx ev = new ProjectChangeEventEx(e);
                        if (ev.isResourceType(true, resourceId)) {
                            LOGGER.debug("Launch wizard action stopped " +
                            			 "listening for new resource events.");
                            // The finally block makes sure the flow item name is still set even if
                            // removing the listener or cancelling the job throws.
                            try {
                                CorePlugin.getDefault()
                                        .getWorkspaceController()
                                        .removeProjectChangeListener(this);
                                listening = false;

                                // Cancel the cleanup job so it doesn't
                                // process after we've detected the new
                                // resource.
                                if (cleanupJob != null) {
                                    cleanupJob.cancel();
                                    cleanupJob = null;
                                } else {
                                    LOGGER.warn("Sanity failure...  "
                                                + "HookWizardDialog.projectChanged() - the cleanup job does not exist; "
                                                + "this case should not be hit");
                                }
                            } finally {
                                setFlowItemReference(ev.getResourceName(true));
                            }
                            // Only the first matching resource in a batch is applied.
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Sets the new name on the call flow item.
         * 
         * @param name
         *            the name of the new resource
         */
        private void setFlowItemReference(final String name) {
            LOGGER.debug("Found new resource event!  " +
            			 "Resource type: " + resourceId + ". " +
                         "New item name: " + name);

            // Project change events may arrive on a non-UI thread, so the model update is posted
            // to the editor's display thread.
            display.asyncExec(new Runnable() {
                public void run() {
                LOGGER.debug("Setting name property on flow item: " + 
                			editPart.getModel());
                Command cmd = new SetPropertyCommand((IFlowItem) editPart
                        .getModel(), "Name", name);
                cmd.execute();
                }
            });
        }

        /** Time to wait after the 'Finish' button is pressed before running
         * the cleanup job - this job will turn off the project change listener
         * that was suppoesd to pick up the new resource name (name of the new
         * resource that was launched from the call flow editor). 
         *
         */
        private void scheduleCleanupJob() {
            // Fire a job to remove the project change listener
            // after it's been added (in case we don't hear back from
            // the resource that was launched).
            cleanupJob = new Job("Remove project change listener") {
                // The listening flag keeps the job from removing the listener a second time after
                // projectChanged has already done so.
                protected IStatus run(IProgressMonitor monitor) {
                    // Remove project listener
                    if (listening) {
                        listening = false;
                        
                        // We did not hear back about the new resource,
                        // or we missed the notification.
                        LOGGER.info("After " + CLEANUP_JOB_DELAY + 
                        		"ms, a new resource event has not been " + 
                        		"detected...  " + 
                        		"Giving up waiting for one; or we missed " + 
                        		"notification.");
                        String msg = 
                        		"The callflow editor did not detect a project "
                                + "change event containing information (the name) "
                                + "of the new resource that was launched by "
                                + "the call flow editor.  Resource type: "
                                + resourceId;
                        
                        Log.log(IStatus.INFO, 
                        		msg, 
                                null, 
                                CallflowUiPlugin.getPluginId());
                        
                        CorePlugin.getDefault().getWorkspaceController()
                                .removeProjectChangeListener(HookWizardDialog.this);
                    }
                    return Status.OK_STATUS;
                }
            };
            // The job runs 30000 ms (30 seconds) after Finish is pressed unless projectChanged
            // cancels it first.
            cleanupJob.schedule(CLEANUP_JOB_DELAY);
        }
    }
}
