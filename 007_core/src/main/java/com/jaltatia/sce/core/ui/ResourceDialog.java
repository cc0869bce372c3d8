/*
 * Shows a selection dialog listing the files directly inside one folder, filtered by an optional
 * extension list and an optional list of excluded file names, and remembers the file the user
 * clicks. The filters must be set before the dialog opens, because the list is built once in
 * createDialogArea through setResources, setSelectedResources and initializeTable, which hand the
 * surviving files to a ResourceSelector. OK stays disabled until a row is selected, and the
 * table's selection listener records the resource, shows its name and enables OK. The caller reads
 * the choice afterwards with getSelectedResource.
 */
package com.jaltatia.sce.core.ui;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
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
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ResourceDialog extends SelectionDialog {

    //The Folder Selected
    IFolder iFolder;

    //Allowed extensions
    String [] fileExtensions;

    //Excluded Files
    String [] fileExclusions;

    //The resource valid in folder selected
    IResource [] iValidResources;

    //resource component
    ResourceSelector resourceSelector;

    //Label component to put file name
    Label fileName;

    //selected resource
    IResource selectedResource;

    //Label provider 
    WorkbenchLabelProvider labelProvider;

    /**
     * Constructor
     * @param parentShell
     * @param iFolder
     */
    public ResourceDialog(Shell parentShell, IFolder iFolder) {
        super(parentShell);
        this.iFolder = iFolder;
        this.fileExtensions = null;
        this.iValidResources = null;
        this.selectedResource = null;

        labelProvider = new WorkbenchLabelProvider();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#setTitle(java.lang.String)
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * setFileExtenions
     * @param fileExtensions
     */
    public void setFileExtensions(String [] fileExtensions) {
        // Copies the given array, so later changes by the caller do not affect the filter. A null
        // argument throws.
        this.fileExtensions = new String [fileExtensions.length];
        for(int i = 0; i < fileExtensions.length; i++) {
            this.fileExtensions[i] = fileExtensions[i];
        }
    }
    /**
     * setFileExclusions 
     * @param fileExclusions
     */
    public void setFileExclusions(String [] fileExclusions) {
        // Copied the same way as the extensions. Names are matched whole and case-insensitively,
        // for example "Main.flow" excludes "main.flow".
        this.fileExclusions = new String [fileExclusions.length];
        for(int i = 0; i < fileExclusions.length; i++) {
            this.fileExclusions[i] = fileExclusions[i];
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.dialogs.SelectionDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {        
        Composite composite = (Composite)super.createDialogArea(parent);

        Label label = null;
        GridData gridData = null;
        //Resource component table with items
        resourceSelector = new ResourceSelector(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE, 200, 150);
        resourceSelector.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {

                TableItem tableItem = (TableItem)event.item;
                // The row data is the IResource that ResourceSelector.setResources stored on each
                // TableItem.
                selectedResource = (IResource)tableItem.getData();                    
                fileName.setText(selectedResource.getName());
                getOkButton().setEnabled(true);
            }
        });

        label = new Label(composite, SWT.NONE);
        label.setText("File name:");
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gridData);

        fileName = new Label(composite, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = 200;
        fileName.setLayoutData(gridData);

        // Runs inside createDialogArea, which the dialog builds before its button bar, so the OK
        // button may not exist yet here.
        setResources();

        return composite;
    }

    /**
     * setResouces 
     */
    private void setResources() {
        iValidResources = null;

        IResource [] iResources = null;
        try {
            // Only direct members of the folder are listed; subfolders are not searched. If this
            // fails, the stack trace is printed and the table is left empty.
            iResources = iFolder.members();
        } catch (CoreException e) {
            e.printStackTrace();
        }

        if(iResources != null) {
            setSelectedResources(iResources);
            initializeTable();
        }
    }

    /**
     * setSelectedResources 
     * @param iResources
     */
    private void setSelectedResources(IResource [] iResources) {

        // If no member passes both filters, this stays null and the selector just clears its
        // table.
        iValidResources = null;

        ArrayList<IResource> arrayValidResources = new ArrayList<IResource>();
        int size = iResources.length;

        for(int i = 0; i < size; i++) {
            // A file is kept only if it matches an allowed extension and is not on the exclusion
            // list.
            if((isValidResource(iResources[i])) && !isExcludedResource(iResources[i])){
                arrayValidResources.add(iResources[i]);
            }
        }

        if(!arrayValidResources.isEmpty()) {
            iValidResources = new IResource[arrayValidResources.size()];
            int size1 = arrayValidResources.size();
            for(int j = 0; j < size1; j++) {
                iValidResources[j] = arrayValidResources.get(j);
            }

            arrayValidResources.clear();
            return;
        }
    }   

    /**
     * isValidResource 
     * @param iResource
     * @return boolean
     */
    private boolean isValidResource(IResource iResource) {
        // Folders and other non-file members are never listed.
        if(iResource instanceof IFile) {
            if(fileExtensions != null) {
                IFile iFile = (IFile) iResource;
                for(int i = 0; i < fileExtensions.length; i++) {
                    // getFileExtension has no leading dot and is null for names without one, so
                    // list entries such as "xml" match "a.XML" and extensionless files never
                    // match.
                    if(iFile.getFileExtension() != null && iFile.getFileExtension().equalsIgnoreCase(fileExtensions[i])) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * isExcludedResource 
     * @param iResource
     * @return boolean
     */
    private boolean isExcludedResource(IResource iResource) {
        if(iResource instanceof IFile) {
            if(fileExclusions != null) {
                IFile iFile = (IFile) iResource;
                for(int i = 0; i < fileExclusions.length; i++) {
                    if(iFile.getName().equalsIgnoreCase(fileExclusions[i])) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }
    /**
     * initializeTable 
     */
    private void initializeTable() {
        resourceSelector.setResources(iValidResources);
        fileName.setText("");
        // The null check covers the first build, when createDialogArea runs before the buttons
        // exist. createButtonsForButtonBar disables OK in that case.
        if(getOkButton() != null) {
            getOkButton().setEnabled(false);
        }
    }

    /**
     * createButtonsForButtonBar 
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getOkButton().setEnabled(false);
    }

    /** 
     * getSelectedResource 
     * @return IResource
     */
    public IResource getSelectedResource() {
        // Holds the last row clicked. It is not cleared when the dialog is cancelled, so callers
        // should check the dialog's return code.
        return selectedResource;
    }
}
