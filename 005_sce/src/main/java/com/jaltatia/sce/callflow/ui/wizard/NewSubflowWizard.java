/*
 * Wizard that creates a new call flow file. The nested page collects a project and a name and
 * rechecks them on every edit. On finish, the wizard creates an empty file, leases a flow on it,
 * sets its Package property, serializes it, releases the lease and opens the file in an editor.
 * The workbench calls init before the pages are built, so the stored selection is already there
 * when the page builds its project selector. All of the file work runs as one workspace operation
 * inside the wizard container.
 */
package com.jaltatia.sce.callflow.ui.wizard;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.ProjectSelector;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

/** 
 * Wizard to create new subflow in the call flow editor.
 */
public class NewSubflowWizard
  extends
    Wizard
  implements
    INewWizard
{
  
/*--Instance variables----------------------------------------------------*/  
  
  /**
   * The workbench selection passed into init, used to preselect the project.
   */
  private IStructuredSelection initSelection;  
  
  /** Page for entering details for a new subflow. */
  private NewSubflowWizardPage newSubflowPage;  
  
  /** The workbench instance. */
  private IWorkbench workbench;
  
/*--Public methods--------------------------------------------------------*/  

  /**
   * Create a new subflow wizard.
   */
  public NewSubflowWizard()
  {    
    setWindowTitle("New Call Flow");
  }

  /**
   * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    this.workbench= workbench;
    // Kept so the page can preselect a project when createControl runs, which happens after init.
    this.initSelection= selection;
  }
  
  /**
   * @see org.eclipse.jface.wizard.Wizard#addPages()
   */
  public void addPages()
  {
    super.addPages();
    // The page is a non-static inner class, so it reads the outer wizard's initial selection and
    // the finish step reads its fields directly.
    newSubflowPage= new NewSubflowWizardPage();
    addPage(newSubflowPage);
  }
  
  /**
   * The original initial selection passed to this wizard.
   * @return The original initial selection
   */  
  private IStructuredSelection getInitialSelection()
  {
    return initSelection;
  }

  /**
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  public boolean performFinish()
  {
    // WorkspaceModifyOperation runs execute as a single workspace operation, so resource change
    // events from creating, writing and possibly deleting the file are batched.
    IRunnableWithProgress runnable= new WorkspaceModifyOperation()
    {
      /**
       * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
       */
      protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException
      {
        // Recomputed from the current page fields. It is null when no project is selected or the
        // name is empty.
        IFile file= newSubflowPage.getNewSubflowFile();
        if (file == null)
        {
          throw new CoreException(new Status(IStatus.ERROR, CallflowUiPlugin.getPluginId(), 0, "New subflow file return null.", null));
        }
        // Checked again here because the page only validates when the selection or text changes,
        // so its result can be stale by the time Finish is pressed.
        if(file.exists())
        {
          throw new CoreException(
            new Status(
              IStatus.ERROR, 
              CallflowUiPlugin.getPluginId(),
              0,
              new StringBuilder ("File \"").append(file.getName()).append("\" already exists.").toString(), 
              null));
        }
        ICallflowController controller= CallflowPlugin.getDefault().getCallflowController();
        IApplicationFlow flow= null;
        try
        {
          // Read before anything is written; this simple name becomes the suffix of the Package
          // property set below.
          String flowName= Resources.getSimpleName(file);          
          
          // save file first
          Resources.createFile(file, SCE.EMPTY_STRING, monitor);
          
          // create empty flow with a package name
          flow= controller.leaseApplicationFlow(file);
          // For example, a simple name of "billing" gives the package "flow.subflow.billing".
          flow.setProperty("Package", new StringBuilder("flow.subflow.").append(flowName).toString());           

          // save flow
          controller.serializeApplicationFlow(flow, file, monitor);
        }
        catch (Exception e)
        {  
          // delete file if exception
          if(file.exists())
          {
            // Removes the empty file created above, so a failed lease or serialization leaves no
            // half-made file behind. The exists check covers the case where createFile itself
            // failed.
            file.delete(true, monitor);
          }
          
          // The original exception is kept as the status cause so the log shows the real failure.
          throw new CoreException(new Status(IStatus.ERROR, CallflowUiPlugin.getPluginId(), 0, "Error creating new subflow.", e));
        }
        finally
        {
          if(flow != null)
          {
            // Runs on success and on failure, so each successful lease is released exactly once,
            // before the editor opens.
            controller.releaseApplicationFlow(flow, file);
          }
        }
        final IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        IWorkbenchPage page= workbenchWindow.getActivePage();
        // If there is no active page, the file is still created but no editor is opened.
        if(page != null)
        {
          IDE.openEditor(page, file);
        }        
      }
    };
    
    // execute runnable
    try
    {      
      // fork=false runs the operation on the UI thread, and cancelable=false gives no cancel
      // button. A CoreException thrown in execute arrives here wrapped in an
      // InvocationTargetException.
      getContainer().run(false, false, runnable);
    }
    catch (InvocationTargetException e)
    {
      // Failures are only written to the log; no error dialog is shown.
      Log.log(e, CallflowUiPlugin.getPluginId());
    }
    catch (InterruptedException e)
    {
      Log.log(e, CallflowUiPlugin.getPluginId());
    }
    
    // Returns true even when the operation failed, so the wizard always closes after Finish.
    return true;
  }



/*-----------------------------------------------------------------------*/
/** Nested classes. */
/*-----------------------------------------------------------------------*/
  
  /**
   * Wizard page to get details of a new subflow.
   */
  private class NewSubflowWizardPage
    extends
      WizardPage
  {
    
    /** Project selector. */
    private ProjectSelector projectSelector;
    
    /** Text containing new subflow name. */
    private Text subflowName;
    
    /**
     * Creates a new page.
     */
    NewSubflowWizardPage()
    {
      // The page name, the title and the banner image loaded from the UI plugin.
      super(
        "newSubCallflow", 
        "Create a new call flow",
        Images.getImageDescriptor(CallflowUiPlugin.getDefault(), "newflowwizbanfile.gif"));
      setDescription("Create a new call flow.");
    }

    /**
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {      
      Composite composite= new Composite(parent, NONE);
      // Two columns: the project selector spans both, then the "Name:" label and the text field
      // share a row.
      GridLayout layout= new GridLayout(2, false);
      composite.setLayout(layout);
      setControl(composite);
      
      // create selector that filter only for "flow" files
      Composite composite1= new Composite(composite, NONE);
      FillLayout l1= new FillLayout();
      composite1.setLayout(l1);
      GridData gridData= new GridData(GridData.FILL_BOTH);      
      gridData.horizontalSpan= 2; //spans both columns
      gridData.verticalSpan= 1;      
      composite1.setLayoutData(gridData);
      // The selector is given the initial workbench selection so a project can be preselected. It
      // is filtered by the resource type string passed last.
      projectSelector= new ProjectSelector(composite1, getInitialSelection(), "com.jaltatia.sce.help.SubflowWizard", ProjectSelector.FilterType.RESOURCE, "com.jaltatia.sce.callflow.flow");
      
      // create new file details
      new Label(composite, NONE).setText("Name:");      
      subflowName= new Text(composite, SWT.SINGLE | SWT.BORDER);
      GridData gridData2= new GridData(SWT.FILL, SWT.CENTER, true, false);
      subflowName.setLayoutData(gridData2);
      
      // add listeners to handle changes
      projectSelector.addPostSelectionChangedListener(new ISelectionChangedListener()
        {         
          public void selectionChanged(SelectionChangedEvent event)
          {
            // Any change of project selection revalidates the page.
            checkComplete();
          }
        });
      subflowName.addModifyListener(new ModifyListener()
      {
        public void modifyText(ModifyEvent e)
        {
          // Every keystroke in the name field revalidates the page.
          checkComplete();        
        }});
      
      // The first result is overridden below. The message is cleared and Finish stays disabled
      // until the user changes the project or the name.
      checkComplete();
      setMessage(null);
      setPageComplete(false);
    }    
    
    /**
     * Check the setting on the page is valid and generate appropriate messages.
     */
    private void checkComplete()
    {
      // assume there will be a failure
      setPageComplete(false);
      
      // validate the project 
      IProject project= projectSelector.getSelectedProject();
      // The checks run in order and the first failure wins: project, empty name, a dot, naming
      // rules, then an existing file.
      if (project == null)
      {
        setMessage("Select a project.", WARNING);
        return;
      }       
      
      // validate file name
      final String name= subflowName.getText();
      if (name.length() == 0)
      {
        setMessage("New call flow name cannot be empty.", WARNING);
        return;
      }
      // The name is a base name, and the controller decides the file extension. For example,
      // "main.flow" is rejected with this warning.
      if (name.indexOf('.') != -1)
      {
        setMessage("File name name cannot contain '.'.", WARNING);
        return;
      }
      
      // naming checks applied to the new file name
      final int FILE_NAME_CHECK_MASK= LanguageAndNaming.VALID_ASCII_URL_SEGMENT | LanguageAndNaming.VALID_JAVA_PACKAGE | LanguageAndNaming.VALID_NOT_EMPTY;
      
      // The mask asks for a name that is a valid ASCII URL segment, a valid Java package and not
      // empty, matching its later use in "flow.subflow.<name>".
      IStatus[] result= LanguageAndNaming.isValidProjectElementName(name, FILE_NAME_CHECK_MASK);
      IStatus errorResult= LanguageAndNaming.getInvalidStatus(result, true);
      // A non-null status means at least one masked check failed, and its message is shown with
      // ERROR severity.
      if (errorResult != null)
      {
        setMessage(errorResult.getMessage(), ERROR);
        return;
      }
      
      // check if new file name already clashes with an existing file
      IFile newFile= getNewSubflowFile();
      // An existing file is reported as an ERROR rather than a WARNING, so the page stays
      // incomplete.
      if (newFile.exists())
      {
        setMessage(new StringBuilder("A call flow named \"").append(name).append("\" already exists.").toString(), ERROR);
        return;
      }
      
      // Page successfully completed
      setMessage("Create a new call flow.");
      // This is the only path that marks the page complete.
      setPageComplete(true);
    }
    
    /**
     * Get the new subflow file based on the current details on the page.
     * @return New subflow file.
     */
    private IFile getNewSubflowFile()
    {      
      IProject project= projectSelector.getSelectedProject();
      String name= subflowName.getText();
      // Returns null when either input is missing, and performFinish turns that null into a
      // CoreException.
      if (project != null && name.length() != 0)
      {
        // The controller maps the project and base name to the flow file's location within the
        // project.
        return CallflowPlugin.getDefault().getCallflowController().getProjectFlowFile(project, name);
      }
      return null;      
    }
  }
}
