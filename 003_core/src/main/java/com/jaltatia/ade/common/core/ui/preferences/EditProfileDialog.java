/*
 * Shows a resizable dialog for editing one simulation profile, whose body is a tab folder filled
 * by plug-in contributions. When the dialog area is built, createControlArea collects every
 * profileTab element registered under the avSimulationProfile extension point and sorts them by
 * their optional order and title. It then creates each element's class as a
 * SimulationProfileEditTab, hands it the profile given to the constructor and lets it add its own
 * tab. The profile's name also goes into the window title. A tab that fails to load is logged and
 * skipped, and the rest still appear.
 */
package com.jaltatia.ade.common.core.ui.preferences;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class EditProfileDialog extends Dialog
{
    /**
     * Extension point read in createControlArea; if no such point is registered, the dialog shows
     * an empty tab folder.
     */
    public static final String EXTENSION_POINT_ID = "com.jaltatia.ade.common.core.avSimulationProfile";

    /**
     * Element tag of a profile tab contribution.
     */
    public static final String ELEM_TAG_PROFILE_TAB = "profileTab";

    /**
     * The name of java class to create profile tab.
     * Tab must extend {@link SimulationProfileEditTab}.
     */
    public static final String ATTRIB_CLASS = "class";

    /**
     * Title for the tab
     * 
     */
    protected static final String ATTRIB_TITLE = "title";

    /**
     * Optional order for the tab
     * 
     */
    protected static final String ATTRIB_ORDER = "order";
    
    /**
     * Profile under edit, set once in the constructor and passed to every contributed tab;
     * configureShell reads its name, so it must not be null when the dialog opens.
     */
    private SimulationProfile profile;

    /**
     * Constructs dialog with specified shell and profile.
     * @param parentShell The parent shell. 
     * @param profile The profile.
     */
    public EditProfileDialog(Shell parentShell, SimulationProfile profile)
    {
        super(parentShell);
        // Adds SWT.RESIZE to the default dialog style so the user can resize the window around the
        // tabs.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.profile = profile;
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        super.buttonPressed(buttonId);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        // For a profile named Default the title reads Simulation profile 'Default'.
        newShell.setText(new StringBuilder("Simulation profile '").append(profile.getName()).append("'").toString());
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The superclass returns a Composite with the standard dialog margins; FillLayout makes
        // its single child fill it.
        Composite composite = (Composite) super.createDialogArea(parent);
        initializeDialogUnits(composite);
        composite.setLayout(new FillLayout());

        createControlArea(composite);
        return composite;
    }

    private void createControlArea(Composite parent)
    {
        // A FormLayout on an intermediate composite keeps the tab folder inset by 10 pixels on
        // every side, using attachments at 0% plus 10 and 100% minus 10.
        Composite temp = new Composite(parent, SWT.NONE);
        FormLayout formLayout = new FormLayout();
        temp.setLayout(formLayout);
        TabFolder tabFolder = new TabFolder(temp, SWT.TOP);
        tabFolder.setLayout(new FillLayout());
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 10);
        formData.bottom = new FormAttachment(100, -10);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(100, -10);
        tabFolder.setLayoutData(formData);

        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint ep = reg.getExtensionPoint(EXTENSION_POINT_ID);
        if (ep == null)
        {
            return;
        }

        List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
        for (IExtension extension : ep.getExtensions()) 
        {
            for (IConfigurationElement elem : extension.getConfigurationElements())
            {
                // Only elements named profileTab are collected; other element kinds in the same
                // extension are ignored.
                if (elem.getName().equals(ELEM_TAG_PROFILE_TAB))
                {
                    elements.add(elem);
                }
            }
        }

        if (!elements.isEmpty())
        {
            // A single contribution needs no sorting.
            if (elements.size() > 1)
            {
                Collections.sort(elements, new Comparator<IConfigurationElement>()
                {
                    @Override
                    public int compare(IConfigurationElement elem1, IConfigurationElement elem2)
                    {
                        String tmp;
                        // A missing order attribute counts as 0; a present one must parse as an
                        // int, otherwise Integer.parseInt throws NumberFormatException out of the
                        // sort.
                        int order1 = Integer.parseInt((tmp = elem1.getAttribute(ATTRIB_ORDER)) != null ? tmp
                                : "0");
                        int order2 = Integer.parseInt((tmp = elem2.getAttribute(ATTRIB_ORDER)) != null ? tmp
                                : "0");
                        // Equal orders, including two tabs without an order, fall back to
                        // alphabetical title order, so the title attribute is read whenever orders
                        // tie.
                        if (order1 == order2)
                        {
                            return elem1.getAttribute(ATTRIB_TITLE).compareTo(elem2.getAttribute(ATTRIB_TITLE));
                        }
                        if (order1 == 0)
                            return 1; // zero means undefined - last position
                        if (order2 == 0)
                            return -1; // zero means undefined - last position

                        // Both orders are nonzero here, so tabs go in ascending order; for
                        // example, orders 2, none and 1 end up as 1, 2, none.
                        return (order1 - order2);
                    }
                });
            }

            for (IConfigurationElement element : elements)
            {
                try
                {
                    // createExecutableExtension instantiates the class attribute from the
                    // contributing plug-in, and the cast needs it to extend
                    // SimulationProfileEditTab; setProfile runs first so the tab's profile field
                    // is already set when it builds its controls.
                    SimulationProfileEditTab tab = (SimulationProfileEditTab)element.createExecutableExtension(ATTRIB_CLASS);
                    tab.setProfile(profile);
                    tab.createExtensionTabContents(tabFolder, element.getAttribute(ATTRIB_TITLE));
                }
                catch (CoreException e)
                {
                    // The failed tab is logged under the core plug-in id and left out, and the
                    // loop goes on with the next element.
                    Log.logException(e, CorePlugin.getPluginId());
                }
            }
        }
    }


    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 600 by 600 pixels; the user can still resize the window.
        return new Point(600, 600);
    }
}
