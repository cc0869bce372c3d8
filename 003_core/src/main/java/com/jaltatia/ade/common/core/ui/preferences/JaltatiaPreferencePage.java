/*
 * Adds a workbench preference page that shows a heading label and stores no values of its own.
 */
package com.jaltatia.ade.common.core.ui.preferences;

import com.jaltatia.ade.common.core.CorePlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JaltatiaPreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage
{

    @Override
    public void init (IWorkbench workbench)
    {
        // Binds the page to the core plug-in store, the same store that SimulationPreferencePage
        // uses.
        setPreferenceStore (CorePlugin.getDefault ().getPreferenceStore ());
    }

    @Override
    protected Control createContents(Composite parent)
    {
        final Composite composite = new Composite (parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);
        // A single-column grid, so the heading label, with FILL_HORIZONTAL, stretches across the
        // page width.
        composite.setLayout(new GridLayout(1,true));

        Label l = new Label(composite, SWT.NONE);
        l.setText("Jaltatia Application Preferences");

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        l.setLayoutData(data);

        return composite;
    }

}
