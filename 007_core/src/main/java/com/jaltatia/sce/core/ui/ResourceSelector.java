/*
 * Wraps an SWT table with a single stretching column that lists workspace resources by name with
 * their workbench icons. Each row stores its IResource as item data, so selection listeners and
 * getSelectedResource can recover the resource from a row. setResources replaces the whole list
 * each time it is called.
 */
package com.jaltatia.sce.core.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ResourceSelector {

    //The resource table
    Table resources;

    //Label provider
    WorkbenchLabelProvider labelProvider;

    /**
     * Constructor
     * @param composite
     * @param style
     * @param width
     * @param height
     */
    public ResourceSelector(Composite composite, int style, int width, int height) {
        labelProvider = new WorkbenchLabelProvider();

        resources = new Table(composite, style);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = width;
        gridData.heightHint = height;
        resources.setLayoutData(gridData);

        resources.setLinesVisible(true);

        //Columns
        TableLayout tableLayout = new TableLayout();
        // One column with weight 1 takes the table's full width.
        tableLayout.addColumnData(new ColumnWeightData(1));
        resources.setLayout(tableLayout);
    }

    /**
     * setResources 
     * @param iResources
     */
    public void setResources(IResource [] iResources) {
        // Removes the previous rows first, so a null or empty array leaves the table empty.
        resources.removeAll();

        if(iResources != null) {
            for(int i = 0; i < iResources.length; i++) {
                // Rows are added in the array's order, so table indexes match array positions.
                TableItem tableItem = new TableItem(resources, 0);
                tableItem.setText(iResources[i].getName());
                //set the pointer to the actual resource
                tableItem.setData(iResources[i]);
                //Set the Icon
                tableItem.setImage(labelProvider.getImage(iResources[i]));
            }
        }
    }

    /**
     * addSelectionListener 
     * @param listener
     */
    public void addSelectionListener(SelectionListener listener) {
        resources.addSelectionListener(listener);
    }

    /** 
     * removeSelectionListener 
     * @param listener
     */
    public void removeSelectionListener(SelectionListener listener) {
        resources.removeSelectionListener (listener);
    }

    /**
     * getSelectedResource
     */
    public IResource getSelectedResource() {
        try {
            // Returns -1 when no row is selected, which maps to null.
            int index = resources.getSelectionIndex();

            //return null
            if(index == -1) {
                return null;
            }
            return (IResource)resources.getItem(index).getData();
        } catch(SWTException swtEx) {
            // SWT throws SWTException when the table has already been disposed; null is returned
            // then too.
            return null;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Disposing the provider releases the images it created for the table rows.
        this.labelProvider.dispose();
        super.finalize();
    }
}
