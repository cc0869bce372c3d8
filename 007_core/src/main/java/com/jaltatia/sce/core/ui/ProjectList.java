/*
 * Shows a given set of projects as a checkable table inside a group labelled "Projects",
 * optionally with Select All and Deselect All buttons, and reports which projects are checked. A
 * plain TableViewer fills the table from the projects array, and a CheckboxTableViewer is then
 * wrapped around that same table to drive and read the check boxes. Every project starts checked.
 * The workbench label provider supplies the project icons and is disposed when the object is
 * finalized.
 */
package com.jaltatia.sce.core.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Helper class for projects selection.
 */
public class ProjectList {

    /**
     * Fills the table. Its items carry the IProject objects as data, which the checkbox viewer
     * later reads back.
     */
    private TableViewer viewer;
    private IProject[] projects;
    /**
     * Shared by every row's icon lookup. It lives as long as this object and is released in
     * finalize.
     */
    private WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();
    private CheckboxTableViewer cviewer;
	
    /**
     * Always returns the projects array given to the constructor, whatever input the viewer was
     * given.
     */
    class ViewContentProvider implements IStructuredContentProvider {
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }
        public void dispose() {
        }
        public Object[] getElements(Object parent) {
            return projects;
        }
    }
	
    class ViewLabelProvider extends LabelProvider {

        @Override
        public String getText(Object obj) {
            // Every element is expected to be an IProject, since the content provider only hands
            // out the projects array.
            IProject project = (IProject) obj;
            return project.getName();
        }

        @Override
        public Image getImage(Object obj) {
            if (obj != null) {
                IProject project = (IProject) obj;
                return labelProvider.getImage(project);
            }
            return null;
        }
    }

    /** 
     * Creates the project list with all projects checked.
     */
    public ProjectList(Composite parent, IProject[] projects, boolean includeSelectAll){
    	
        Group group = new Group(parent, SWT.SHADOW_NONE);
        group.setText("Projects");
        // With the buttons, the table takes column one and spans three rows, and the two buttons
        // stack in column two.
        group.setLayout(new GridLayout(includeSelectAll ? 2 : 1, false));
		
        this.projects = projects;
        viewer = new TableViewer(group, SWT.CHECK | SWT.MULTI | SWT.V_SCROLL | SWT.FULL_SELECTION);
        viewer.setContentProvider(new ViewContentProvider());
        viewer.setLabelProvider(new ViewLabelProvider());
        viewer.setInput(projects);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.verticalSpan = 3;
        viewer.getControl().setLayoutData(gd);

        if (includeSelectAll) {
            //select all button click listener
            Button b = new Button(group, SWT.PUSH);
            b.setText("Select All");
            gd = new GridData();
            gd.widthHint = 75;
            b.setLayoutData(gd);
            b.addSelectionListener(new SelectionAdapter(){
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // cviewer is assigned at the end of the constructor, and clicks arrive only
                    // after the constructor has returned, so it is set by then.
                    cviewer.setAllChecked(true);
                }
            });

            //deselect all button click listener
            b = new Button(group, SWT.PUSH);
            b.setText("Deselect All");
            gd = new GridData();
            gd.widthHint = 75;
            b.setLayoutData(gd);
            b.addSelectionListener(new SelectionAdapter(){
                @Override
                public void widgetSelected(SelectionEvent e) {
                    cviewer.setAllChecked(false);
                }
            });
        }
        
        // Wraps the table already filled by viewer rather than creating a new one, so both viewers
        // share the same rows and elements.
        cviewer = new CheckboxTableViewer(viewer.getTable());
        // Has to run after the table is filled, or there would be nothing to check.
        cviewer.setAllChecked(true);
    }

    /**
     * Returns array of selected projects.
     */
    public IProject[] getSelectedProjects() {
        // Returns the data of each checked row, which is the IProject placed there by the content
        // provider.
        Object[] checked = cviewer.getCheckedElements();
        if(checked.length > 0){
            IProject sel[] = new IProject[checked.length];

            for(int i=0; i<checked.length; i++){
                sel[i] = (IProject) checked[i];
            }
            return sel;
        }
        
        // When nothing is checked the result is null, not an empty array, so callers must test for
        // null.
        return null;
    }
    
    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        labelProvider.dispose();
        super.finalize();
    }
}
