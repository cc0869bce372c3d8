package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.ParamValue;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ui.LanguageSelectionDialog;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.util.Collection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * This class subscribes to project changes by registering as a {@link IProjectChangeListener}.
 */
class ProjectContextUpdater implements IProjectChangeListener {

  private static final String PROJECT_FILE = ".project";

  /**
   * Represents a {@link IProjectChangeListener} that handles {@link ProjectChangeEvent.ChangeType#RESOURCE_NEW_OR_COPIED}
   * and {@link ProjectChangeEvent.ChangeType#RESOURCE_DELETED} events to react to certain resource changes by adjusting the web.xml
   * configuration for the project.
   *
   * @param events the project change events which need to be processed.
   */
  public void projectChanged(final ProjectChangeEvent[] events) {
    for (int i = 0; i < events.length; i++) {
      IJaltatiaResource added = events[i].getAdded();
      IJaltatiaResource removed = events[i].getRemoved();

      switch (events[i].getChange()) {
        case RESOURCE_NEW_OR_COPIED:
          // Only the ".project" file marks a whole project arriving; every other new resource
          // falls through and is ignored.
          if (added.getName().equals(PROJECT_FILE))
            processProjectNewOrCopied(added.getProject());
          break;

        case RESOURCE_DELETED:
          IJaltatiaResourceType rt = removed.getAdapter(IJaltatiaResourceType.class);
          // The id must match the one returned by ProjectLanguage.getId and
          // ProjectLanguageResourceProvider.getResourceId, or deleted languages are never noticed.
          if (rt != null && rt.getId().equals("com.jaltatia.sce.languages")) { // project language has been deleted
            IProjectLanguage language = removed.getAdapter(IProjectLanguage.class);
            processProjectLanguageDeleted(language);
          }
          break;
      }
    }
  }

  private void processProjectNewOrCopied(IProject project) {

    // Only projects with a WEB-INF folder are treated as web projects; others are left untouched.
    IFolder folder = project.getFolder("WEB-INF");
    if (folder.exists())
    {
      TomcatProject tomcatPrj = TomcatProject.create(project);
      try {
        // Any failure while updating the Tomcat context is swallowed, so a bad project never
        // breaks event delivery.
        tomcatPrj.updateContext();
      }
      catch (Exception e) {
        // ignored
      }
    }
  }

  private void processProjectLanguageDeleted(final IProjectLanguage projectLanguage) {
    // The web.xml update runs in a workspace job rather than inside the change callback.
    WorkspaceJob job = new WorkspaceJob("Update project web.xml") {
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        try {
          IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();
          IProject project = projectLanguage.getProject();

          WebApp webApp = controller.getProjectWebApp(project);
          ContextParam param = webApp.getContextParam("sage.startlanguage");
          ParamValue langName = param.getParamValue();

          // If the start language of the app is the language that was removed, need to update the web.xml
          // with another language
          final String newStartLang[] = new String[1];
          // Nothing changes unless the deleted language was the configured start language.
          if (projectLanguage.getLogicalName().equals(langName.getValue())) {

            // if there is just one language left for the app, set that to the new start language.
            Collection languages = controller.getProjectLanguageNames(project);
            // With more than one language left, the user picks the new one; with exactly one, it
            // is chosen without asking.
            if (languages.size() > 1) {

              final Display d = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay();

              // syncExec blocks this job until the dialog closes, so newStartLang[0] is filled
              // before it is read below; the one-element array lets the Runnable write the result.
              d.syncExec(new Runnable() {
                public void run() {
                  String label = "The starting language for this project has been deleted.\nPlease select the new starting language for this project.";
                  String title = "Select Language";
                  LanguageSelectionDialog dlg = new LanguageSelectionDialog(d.getActiveShell(), project, title, label, false, false);

                  dlg.open();

                  newStartLang[0] = dlg.getSelectedLanguage();
                }
              });

            }
            else // one language left
            {
              // If no languages remain, next() throws; the catch below logs it and returns an
              // error status.
              newStartLang[0] = (String) languages.iterator().next();
            }

            // If the dialog was closed without a selection, the first remaining language is used.
            if (newStartLang[0] == null)
              newStartLang[0] = (String) languages.iterator().next();
            langName.setValue(newStartLang[0]);

            controller.updateProjectWebApp(project, webApp, null);
          }

          return Status.OK_STATUS;
        }
        catch (Exception ex) {
          Log.logErrorMessage("Error updating web.xml, application start language parameter may be invalid.", CorePlugin.getPluginId());
          return new Status(IStatus.ERROR, CorePlugin.getPluginId(), "Error updating web.xml after project language was removed.", ex);
        }
      }
    };

    // run after a delay
    job.schedule(2000);
  }
}
