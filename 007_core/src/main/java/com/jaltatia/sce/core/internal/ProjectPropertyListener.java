/*
 * Reacts to project change events by keeping each project's module descriptor aligned with the
 * project itself. When a resource of the languages type is added or copied, a language entry is
 * added to the descriptor, and when one is deleted, its entry is removed. When the .speechplugin,
 * .messageflowplugin, .dataplugin or .webplugin file has its content changed or is overwritten,
 * six general project properties are copied from the property store into the descriptor. Every
 * path reads the descriptor through the plugin's workspace controller, edits it in memory and
 * saves it with updateModuleDescriptor only when something changed. All other change kinds are
 * ignored.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleLanguage;
import com.jaltatia.sce.core.utils.IPropertyStore;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

class ProjectPropertyListener implements IProjectChangeListener {

    /* (non-Javadoc)
     * @see com.jaltatia.ade.common.core.IProjectChangeListener#projectChanged(com.jaltatia.ade.common.core.ProjectChangeEvent[])
     */
    public void projectChanged(ProjectChangeEvent[] events) {
        if (events.length > 0) {
            for (int i = 0; i < events.length; i++) {
                // Each change kind reads only one of these: the added resource for additions and
                // content changes, the removed resource for deletions.
                IJaltatiaResource added = events[i].getAdded();
                IJaltatiaResource removed = events[i].getRemoved();

                switch (events[i].getChange()) {
                    case RESOURCE_NEW_OR_COPIED: {
                        IJaltatiaResourceType type = added.getAdapter(IJaltatiaResourceType.class);
                        // The type id marks language resources; other new resources reach the
                        // break with no effect.
                        if (type != null && type.getId().equals("com.jaltatia.sce.languages")) {
                            IProjectLanguage projectLanguage = added.getAdapter(IProjectLanguage.class);
                            // A language-typed resource that cannot adapt to IProjectLanguage
                            // throws out of projectChanged, so events after it in the array are
                            // not handled.
                            if (projectLanguage == null) {
                                throw new IllegalStateException("Event does not contain a project language resource!  added: "
                                        + added);
                            }
                            processLanguageAdded(projectLanguage);
                        }
                    }
                        break;
                    case RESOURCE_OVERWRITTEN:
                    case RESOURCE_CONTENTCHANGED: {
                        // If project proeprties within the control of the module descriptor, (e.g. description, etc)
                        // are changed, then we need to keep in sync with the module.  These properties
                        // are cached in the .???plugin file to make management of the workspace easier
                        IFile file = added.getAdapter(IFile.class);
                        // Only these four exact file names trigger a sync; a null IFile adapter is
                        // skipped.
                        if (file != null
                                && (file.getName().equals(".speechplugin") || file.getName().equals(".messageflowplugin")
                                        || file.getName().equals(".dataplugin") || file.getName().equals(".webplugin"))) {
                            // Any failure while reading the property store or saving the
                            // descriptor is logged here, so the remaining events are still
                            // processed.
                            try {
                                IProject project = added.getProject();
                                IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();
                                IPropertyStore propStore = controller.getProjectPropertyStore(project);
                                syncProjectModuleDescriptor(project, propStore);
                            } catch (Exception e) {
                                Log.logException(e, CorePlugin.getPluginId());
                                Log.logErrorMessage(
                                        "Caught exception updating project module decriptor on project "
                                                + added.getProject().getName(), CorePlugin.getPluginId());
                            }
                        }
                    }
                        break;

                    case RESOURCE_DELETED: {
                        IJaltatiaResourceType type = removed.getAdapter(IJaltatiaResourceType.class);
                        // Deletions mirror additions but read the removed resource, since the
                        // added one is not used for this change kind.
                        if (type != null && type.getId().equals("com.jaltatia.sce.languages")) {
                            IProjectLanguage projectLanguage = removed.getAdapter(IProjectLanguage.class);
                            if (projectLanguage == null) {
                                throw new IllegalStateException("Event does not contain a project language resource!  removed: "
                                        + removed);
                            }
                            processLanguageRemoved(projectLanguage);
                        }
                    }
                        break;

                    default:
                        // This is just another change we are not interested in!
                        // Ignore!
                        break;
                }

            }
        }
    }

    /**
     * Each of six descriptor fields is compared with its property-store key and overwritten when
     * they differ, with equals called on the descriptor's value. For example, description "Old"
     * against property "New" plus a changed version both set update, yet the descriptor is written
     * only once. Exceptions propagate to projectChanged, which logs them.
     */
    private void syncProjectModuleDescriptor(IProject project, IPropertyStore propStore) throws Exception {
        IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();
        IModuleDescriptor module = controller.getProjectModuleDescriptor(project);

        boolean update = false;

        // @formatter:off
        if (!module.getDescription().equals(propStore.getProperty("sage.general.project.description"))) {
            module.setDescription(propStore.getProperty("sage.general.project.description"));
            update = true;
        }

        if (!module.getIconLargePath().equals(propStore.getProperty("sage.general.project.iconlg"))) {
            module.setIconLargePath(propStore.getProperty("sage.general.project.iconlg"));
            update = true;
        }
        
        if (!module.getIconSmallPath().equals(propStore.getProperty("sage.general.project.iconsm"))) {
            module.setIconSmallPath(propStore.getProperty("sage.general.project.iconsm"));
            update = true;
        }
        
        if (!module.getProviderName().equals(propStore.getProperty("sage.general.project.vendor"))) {
            module.setProviderName(propStore.getProperty("sage.general.project.vendor"));
            update = true;
        }
        
        if (!module.getModuleCategory().equals(propStore.getProperty("sage.general.project.category"))) {
            module.setModuleCategory(propStore.getProperty("sage.general.project.category"));
            update = true;
        }
        
        if (!module.getModuleVersion().equals(propStore.getProperty("sage.general.project.version"))) {
            module.setModuleVersion(propStore.getProperty("sage.general.project.version"));
            update = true;
        }
       // @formatter:on
        if (update) {
            // The descriptor is saved only when at least one field was copied, so a plugin file
            // change that alters none of the six properties causes no write.
            controller.updateModuleDescriptor(project, module, null);
        }
            
        
    }
    
    /**
     * Adds one language entry named by the language's logical name, with its localization language
     * code as root, then saves the descriptor.
     */
    private void processLanguageAdded(IProjectLanguage projectLanguage) {
        try {
            IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();
            IModuleDescriptor module = controller.getProjectModuleDescriptor(projectLanguage.getProject());
            for (Iterator iterator = module.getLanguages().iterator(); iterator.hasNext();) {
                IModuleLanguage ml = (IModuleLanguage) iterator.next();
                // A descriptor that already lists this logical name is left unchanged: the
                // exception is caught below and only logged, so no duplicate entry is written.
                if (ml.getLanguageName().equals(projectLanguage.getLogicalName())) {
                    throw new IllegalStateException("Module descriptor already contains language "
                            + projectLanguage.getLogicalName());
                }
            }
            IModuleLanguage ml = module.newModuleLanguage();
            ml.setLanguageName(projectLanguage.getLogicalName());
            ml.setLanguageRoot(projectLanguage.getLocalizationLanguageCode());
            module.addModuleLanguage(ml);
            // The save happens only after the new entry is in the in-memory descriptor, and a
            // failure here is logged rather than thrown.
            controller.updateModuleDescriptor(projectLanguage.getProject(), module, null);
        } catch (Exception e) {
            Log.logException(e, "Error", "Caught exception updating project module decriptor on project "
                    + projectLanguage.getProject().getName(), CorePlugin.getPluginId());
        }
    }

    /**
     * Removes the first entry whose name equals the language's logical name and saves only if one
     * was found; a language missing from the descriptor causes no write.
     */
    private void processLanguageRemoved(IProjectLanguage projectLanguage) {
        try {
            IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();
            IModuleDescriptor module = controller.getProjectModuleDescriptor(projectLanguage.getProject());
            boolean update = false;
            for (Iterator iterator = module.getLanguages().iterator(); iterator.hasNext();) {
                IModuleLanguage ml = (IModuleLanguage) iterator.next();
                if (ml.getLanguageName().equals(projectLanguage.getLogicalName())) {
                    module.removeModuleLanguage(ml);
                    update = true;
                    // Leaving the loop right after the removal means the iterator is not advanced
                    // after the language list changed, and at most one matching entry is removed.
                    break;
                }
            }
            if (update) {
                controller.updateModuleDescriptor(projectLanguage.getProject(), module, null);
            }
        } catch (Exception e) {
            // Errors are logged with the project name and not rethrown, so projectChanged
            // continues with the next event.
            Log.logException(e, "Error", "Caught exception updating project module decriptor on project "
                    + projectLanguage.getProject().getName(), CorePlugin.getPluginId());
        }
    }
}
