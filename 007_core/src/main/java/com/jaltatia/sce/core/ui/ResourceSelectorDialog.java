/*
 * Shows a caller-supplied collection of resources in a checkbox table inside a title-area dialog
 * and, when OK is pressed, keeps the checked ones for getResults. Each row is labelled with the
 * resource's project-relative path and, where a workbench adapter supplies one, its icon. The
 * resources field holds the input until createDialogArea hands it to the viewer and clears it.
 * okPressed then refills it with the checked elements. If the dialog is cancelled after its area
 * was built, getResults therefore returns null.
 */
package com.jaltatia.sce.core.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Simple dialog to select one or more <code>IResource</code>s.
 */
public class ResourceSelectorDialog extends TitleAreaDialog
{
	
	/* resources offered for selection; after OK is pressed, the checked
		resources. */
   private Collection< IResource > resources;
   /**
    * Built in createDialogArea and read again by okPressed, so okPressed depends on the dialog
    * area having been created.
    */
   private CheckboxTableViewer tableViewer;
   /**
    * Each of the four labels may be null, and createDialogArea then uses its built-in default
    * text.
    */
   private final String shellTitle;
   private final String dlgTitle;
   private final String dlgMessage;
   private final String grpLabel;
   
   /**
    * Creates new ResourceSelectorDialog instance.
    * @param parentShell parent shell
    * @param resources resources to chose of
    */
   public ResourceSelectorDialog(Shell parentShell, Collection<IResource> resources)
   {
	   // Passing null for all four labels makes every title, message and group label fall back to
	   // the defaults in createDialogArea.
	   this(parentShell, resources, null, null, null, null);
   }
   
   /**
    * Creates new ResourceSelectorDialog instance with custom labels
    * @param parentShell parent shell
    * @param resources resources to chose of
    * @param shellTitle the shell title
    * @param dlgTitle the dialog title
    * @param dlgMessage the dialog message
    * @param grpLabel the list group label
    */
   public ResourceSelectorDialog(Shell parentShell, Collection<IResource> resources, 
		   String shellTitle, String dlgTitle, String dlgMessage, String grpLabel)
   {
      super(parentShell);
      this.resources = resources;
      this.shellTitle = shellTitle;
      this.dlgTitle = dlgTitle;
      this.dlgMessage = dlgMessage;
      this.grpLabel = grpLabel;
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
    */
   protected Control createDialogArea(Composite parent)
   {
      Composite composite = (Composite) super.createDialogArea(parent);
      
      Group controls = new Group(composite, SWT.NONE);
      controls.setLayout(new GridLayout());
  		
	  Table table = new Table(controls, SWT.CHECK | 
			  			SWT.BORDER | SWT.MULTI);

	  // Width and height hints come from the dialog's initial size, so the table asks for roughly
	  // the whole dialog's size.
	  GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
	  Point initialSize = getInitialSize();
	  gd.heightHint = initialSize.y;
	  gd.widthHint = initialSize.x;
	  table.setLayoutData(gd);
     
     tableViewer = new CheckboxTableViewer(table);
     tableViewer.setLabelProvider(new LabelProvider()
           {
              // Created only when the first image is requested, so no manager is allocated when no
              // element yields an image descriptor.
              private ResourceManager resourceManager;
              
              public String getText(Object element)
              {
                  // The cast requires every input element to be an IResource, or the viewer throws
                  // ClassCastException while labelling.
                  IResource elem = (IResource) element;
                  return elem.getProjectRelativePath().toString();
              }
             
              public Image getImage(Object element)
              {
                 IWorkbenchAdapter adapter = ((IAdaptable) element).getAdapter(IWorkbenchAdapter.class);
                 
                 if (adapter != null)
                 {
                    ImageDescriptor descriptor;
                    if ((descriptor = adapter.getImageDescriptor(element)) != null)
                    {
                       if (resourceManager == null)
                       {
                          // A LocalResourceManager over the JFace global registry tracks the
                          // images it creates, so they are freed when dispose() runs.
                          resourceManager = new LocalResourceManager(JFaceResources.getResources());
                       }
                       
                       return resourceManager.get(descriptor);
                    }
                 }
                 
                 return null;
              }
              
              public void dispose()
              {
                 if (resourceManager != null)
                 {
                    resourceManager.dispose();
                 }
                 
                 // Clearing the field means any later getImage call builds a fresh manager instead
                 // of using a disposed one.
                 resourceManager = null;
                 
                 super.dispose();
              }
           });
     tableViewer.setContentProvider(new IStructuredContentProvider()
           {
              public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
              {
              }
              
              public void dispose()
              {
              }
              
              public Object[] getElements(Object inputElement)
              {
                 // The input is the Collection given to setInput, so rows appear in that
                 // collection's iteration order.
                 return ((Collection)inputElement).toArray();
              }
           });
     
     controls.setText(grpLabel != null ? grpLabel : "Project Resources");
     setTitle(dlgTitle != null ? dlgTitle : "Select Resources");
     setMessage(dlgMessage != null ? dlgMessage : "Select project resources.");
     getShell().setText(shellTitle != null ? shellTitle : "Orchestration Designer");

     // Setting the input calls getElements above, which fills the table from the resources field.
     tableViewer.setInput(resources);
     
     // From here the field no longer holds the input; it is next assigned only in okPressed.
     resources = null;
     
     return composite;
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.dialogs.Dialog#okPressed()
    */
   protected void okPressed()
   {
      /* we know the selection array content a priori */
      Object[] sel = tableViewer.getCheckedElements();

      // With nothing checked the result is the immutable empty list, and the loop below adds
      // nothing, so no add is tried on it.
      if (sel.length != 0) {
    	  resources = new ArrayList< IResource>(sel.length);
      } else {
    	  resources = Collections.emptyList();
      }
      
      for (Object object : sel) {
         resources.add((IResource) object);
      }

      // The results are collected before super.okPressed closes the dialog, since the table's
      // widgets are disposed on close.
      super.okPressed();
   }

   /**
    * @return associated list of selected resources
    */
   public Collection<IResource> getResults()
   {
      // Before the dialog area is built, this returns the input collection; after OK, the checked
      // resources; after a cancel, null.
      return resources;
   }

}
