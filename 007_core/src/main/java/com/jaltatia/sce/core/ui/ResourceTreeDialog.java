package com.jaltatia.sce.core.ui;

import com.jaltatia.sce.core.CorePlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.internal.ide.misc.ContainerContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;

/**
 * A file selection dialog that browses folders.
 * 
 * File Exclusions allow callers to specify filenames which they do not want
 * displayed to the user in the dialog.  Such files will not be listed in
 * the list of selected files.  
 * 
 * File Exclusion lookups are made based on the names provided matching the 
 * entire filename in case insensitive manner in order to exclude.
 * 
 * For example:
 * <code>String[] exclude = { "packageSet.xml", "builderSettings.properties" };</code>
 * 
 *
 */
public class ResourceTreeDialog extends SelectionDialog
{
	DrillDownComposite folderDrillDown;
	TreeViewer folderViewer;
   /**
    * When null, the folder tree shows the whole workspace root instead of one project.
    */
   IProject iProject;
   /**
    * Only stored; nothing in this class reads it.
    */
   IProjectNature iProjectNature;
   /**
    * Null means every file is shown; otherwise the file extension must match one entry, ignoring
    * case.
    */
   String[] fileExtensions;
   /**
    * Null means nothing is excluded; otherwise whole-name matches, ignoring case, are hidden.
    */
   String[] fileExclusions;
   /**
    * Null when nothing is selected or nothing passes the filters; passed as is to the
    * ResourceSelector.
    */
   IResource[] iValidResources;
   
   ResourceSelector resourceSelector;

   Label fileName;
   
   /**
    * Set only when the user picks a file in the list; stays set after the folder changes, though
    * OK is disabled by then.
    */
   IResource selectedResource;
   
   WorkbenchLabelProvider labelProvider;
   
   //==========================================================================
/**
 * The contents of this dialog are initialized to the children 
 * of the Eclipse workspace.
 */
   public ResourceTreeDialog(Shell parentShell)
   {
      this(parentShell, null, null);
   }
   
   //==========================================================================
/**
 * The contents of this dialog are initialized to the children of the 
 * Eclipse workspace; the nature is only stored.
 */
   public ResourceTreeDialog(Shell parentShell, IProjectNature iProjectNature)
   {
      this(parentShell, iProjectNature, null);
   }
   
   //==========================================================================
/**
 * The contents of this dialog are initialized to the children of the specified 
 * project.
 */
   public ResourceTreeDialog(Shell parentShell, IProject iProject)
   {
      this(parentShell, null, iProject);
   }
   
   //==========================================================================
   private ResourceTreeDialog(Shell parentShell, IProjectNature iProjectNature, IProject iProject)
   {
      super(parentShell);

      this.iProjectNature = iProjectNature;
      this.iProject = iProject;
      
      fileExtensions = null;
      
      iValidResources = null;
      selectedResource = null;
      
      labelProvider = new WorkbenchLabelProvider();
   }

   //==========================================================================
   /**
    * {@inheritDoc}
    */
   @Override
   public void setTitle(String title) {
   	super.setTitle(title);
   }
   
   //==========================================================================
   public void setFileExtensions(String[] fileExtensions)
   {
      // The array is copied, so changing the caller's array later does not change the filter; a
      // null argument throws NullPointerException.
      this.fileExtensions = new String[fileExtensions.length];
      for (int i = 0; i < fileExtensions.length; i++)
      {
         this.fileExtensions[i] = fileExtensions[i];
      }
   }

  //==========================================================================
  /**
   * Specify a list of files to excluded from the list of available selected files.  
   * @param fileExclusions
   */
   public void setFileExclusions(String[] fileExclusions)
   {
      // The array is copied here as well; a null argument throws NullPointerException.
      this.fileExclusions = new String[fileExclusions.length];
      for (int i = 0; i < fileExclusions.length; i++)
      {
         this.fileExclusions[i] = fileExclusions[i];
      }
   }
   
   //==========================================================================
   /* (non-Javadoc)
    * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
    */
   protected Control createDialogArea(Composite parent)
   {
      Composite composite = (Composite)super.createDialogArea(parent);
      
      Label label = null;
      GridData gridData = null;
      
      // ...select a folder...........................
      label = new Label(composite, SWT.NONE);
      label.setText("Select a folder:");
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      label.setLayoutData(gridData);
      
      // ...folder drill down.........................
      folderDrillDown = new DrillDownComposite(composite, SWT.BORDER | SWT.SINGLE);
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.widthHint = 200;
      gridData.heightHint = 150;
      folderDrillDown.setLayoutData(gridData);

      // ...create a folder viewer....................
      folderViewer = new TreeViewer(folderDrillDown, SWT.NONE);
      folderViewer.setContentProvider(new ContainerContentProvider());
      folderViewer.setLabelProvider(new WorkbenchLabelProvider());
      if (iProject != null)
         folderViewer.setInput(iProject);
      else
         folderViewer.setInput(CorePlugin.getWorkspace().getRoot());
      folderDrillDown.setChildTree(folderViewer);
      folderViewer.addSelectionChangedListener(
     		 new ISelectionChangedListener() {

				/* (non-Javadoc)
				 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
				 */
				public void selectionChanged(SelectionChangedEvent event) {
					// Forwards to the private method, which rebuilds the file list for the newly
					// selected containers.
					ResourceTreeDialog.this.selectionChanged(event);
				}
         
      });    
      
      // ...select a file................
      label = new Label(composite, SWT.NONE);
      label.setText("Select a file:");
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      label.setLayoutData(gridData);
      
      // ...resource selector........................
      resourceSelector = new ResourceSelector(composite, SWT.BORDER | SWT.SINGLE, 200, 150);
      resourceSelector.addSelectionListener(
            new SelectionAdapter()
            {

				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				@Override
				public void widgetSelected(SelectionEvent e)
               {
  				  // The item's data is taken to be an IResource set by ResourceSelector; picking
  				  // one enables OK.
  				  TableItem tableItem = (TableItem)e.item;
  				  selectedResource = (IResource)tableItem.getData();
  				  fileName.setText(selectedResource.getName());
  				  getOkButton().setEnabled(true);
               }});

      // ...file name.................................
      label = new Label(composite, SWT.NONE);
      label.setText("File name:");
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      label.setLayoutData(gridData);
      // Created after the resource selector, but it is only read inside the listener, which runs
      // after the dialog area is built.
      fileName = new Label(composite, SWT.BORDER);
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.widthHint = 200;
      fileName.setLayoutData(gridData);
      
      return composite;
   }
   
   //==========================================================================
   /**
    * Updates the filtered list of files that are to be displayed 
    * based on the selected folder(s) or project(s).  Only files with the 
    * specified extensions are displayed.
    * 
    * @param event the ISelectionChangedEvent object which includes the 
    *        StructuredSelection containing the selected folder(s) or project(s).
    */
   private void selectionChanged(SelectionChangedEvent event)
   {
     // Clearing the tree selection empties the file list and disables OK.
     if (event.getSelection().isEmpty())
     {
        iValidResources = null;
        initializeTable();
        return;
     }
     
     if (event.getSelection() instanceof IStructuredSelection)
      {
         iValidResources = null;
         IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
         IResource[] iResources;
         // Each project or folder in a multi-selection replaces the list again, so only the last
         // container that has members ends up shown.
         for (Iterator iterator = structuredSelection.iterator(); iterator.hasNext();)
         {
            Object object = iterator.next();
            iResources = null;
            
            if (object instanceof IProject)
            {
               IProject iProject = (IProject) object;
               try
               {
                  iResources = iProject.members();
               }
               catch (CoreException ex)
               {
                  // On failure iResources stays null and that container is skipped without
                  // changing the table.
                  ex.printStackTrace();
               }
            }
            else if (object instanceof IFolder)
            {
               IFolder iFolder = (IFolder) object;
               try
               {
                  iResources = iFolder.members();
               }
               catch (CoreException ex)
               {
                  ex.printStackTrace();
               }
            }

            // Other resource types, such as files, are skipped, so the table keeps its earlier
            // contents for them.
            if (iResources != null)
            {
               setSelectedResources(iResources);
               initializeTable();
            }
         }
      }
   }
   
   //==========================================================================
   /**
    * Builds the filtered array of files that are to be displayed from the array 
    * of resources contained in the selected folder, excluding files which do not have 
    * one of the specified extensions or whose name is excluded.
    *  
    * @param iResources the array of all files contained in the selected folder 
    *                   or project.
    */
   private void setSelectedResources(IResource[] iResources)
   {
      iValidResources = null;
      ArrayList<IResource> arrayValidResources = new ArrayList<IResource>();
      // Only direct members are checked; files in subfolders do not appear.
      int size = iResources.length;
      for (int i = 0; i < size; i++)
      {
         if (isValidResource(iResources[i]) && !isExcludedResource(iResources[i]))
         {
        	 arrayValidResources.add(iResources[i]);
         }
      }

      if (!arrayValidResources.isEmpty())
      {
    	  // Left null when the list is empty, so an empty folder gives the selector null, not a
    	  // zero-length array.
    	  iValidResources = new IResource[arrayValidResources.size()];
    	  for (int j = 0, size1 = arrayValidResources.size(); j < size1; j++) {
    		  iValidResources[j] = arrayValidResources.get(j);
    	  }
      	  arrayValidResources.clear();
      }
   }   
   
   //==========================================================================
   /**
    * Returns whether or not the specified file has one of the valid extensions.  
    *  
    * @param iResource the specified file to be tested.
    * @return whether or not the specified file has a valid file extension.
    */
   private boolean isValidResource(IResource iResource)
   {
      if (iResource instanceof IFile)
      {
         if (fileExtensions != null)
         {
            IFile iFile = (IFile) iResource;
            for (int i = 0; i < fileExtensions.length; i++)
            {
                // Files without an extension never match a non-null extension list; for example
                // "a" is rejected while "a.XML" matches "xml".
                if (iFile.getFileExtension() != null
                      && iFile.getFileExtension().equalsIgnoreCase(fileExtensions[i]))
                   return true;
            }
            return false;
         }
         return true;
      }
      // Folders and projects are never valid, so only files are listed.
      return false;
   }

   //==========================================================================
   /**
    * Returns whether or not the specified file's name is in the exclusion list.  
    *  
    * @param iResource the specified file to be tested.
    * @return whether or not the specified file is excluded by name.
    */
   private boolean isExcludedResource(IResource iResource)
   {
      if (iResource instanceof IFile)
      {
         if (fileExclusions != null)
         {
            IFile iFile = (IFile) iResource;
            for (int i = 0; i < fileExclusions.length; i++)
            {
                // Compares the full name including the extension, ignoring case; "PackageSet.XML"
                // matches "packageSet.xml".
                if (iFile.getName().equalsIgnoreCase(fileExclusions[i]))
                   return true;
            }
            return false;
         }
         return false;
      }
      return false;
   }
   
   //==========================================================================
   private void initializeTable()
   {
      // Any refresh clears the chosen file name and disables OK until a new file is picked.
      resourceSelector.setResources(iValidResources);
      fileName.setText("");
      getOkButton().setEnabled(false);
   }
   
   //==========================================================================
   /* (non-Javadoc)
    * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
    */
   protected void createButtonsForButtonBar(Composite parent)
   {
      super.createButtonsForButtonBar(parent);
      // OK stays disabled until a file is selected in the resource selector.
      getOkButton().setEnabled(false);
   }
   
   //==========================================================================
   public IResource getSelectedResource()
   {
      return selectedResource;
   }
}
