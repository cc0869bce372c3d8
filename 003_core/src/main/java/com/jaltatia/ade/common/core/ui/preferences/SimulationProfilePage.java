/*
 * Keeps a list of named simulation profiles in the plugin preference store and lets the user
 * select, create, edit, remove, import and export them. The list is stored as a "|"-separated
 * names string, and a second key holds the active name. init seeds a "Default" profile when no
 * active name is stored, then loads the active one into currentActive; createContents builds the
 * combo and buttons and fills the combo from the names string. The button handlers write the store
 * and replace currentActive at once, but removals are only queued in removeList and carried out in
 * performOk. performCancel writes back the names and active strings captured earlier, and each new
 * profile gets default values from every contributed "profileTab" extension.
 */
package com.jaltatia.ade.common.core.ui.preferences;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;
import com.jaltatia.ade.common.utils.xml.XML;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Preference page for managing simulation profiles.
 */
public class SimulationProfilePage extends PreferencePage implements IWorkbenchPreferencePage {
    
    /**
     * Shows the profile names; its text is the name that the Remove handler acts on.
     */
    private Combo activeProfile;
    private Button newProfile;
    private Button exportProfile;
    private Button importProfile;
    private Button removeProfile;
    private Button editProfile;
    /**
     * Profile that Edit and Export work on; it is replaced on every selection, New, Import and
     * Remove.
     */
    private SimulationProfile currentActive;
    /**
     * Active name read in init, written back to the store by performCancel.
     */
    private String saveLastActive;
    /**
     * Names string as it was when createContents ran, written back by performCancel.
     */
    private String saveProfiles;
    /**
     * Profiles taken out of the list whose remove() is deferred until performOk.
     */
    private ArrayList<SimulationProfile> removeList = new ArrayList<SimulationProfile>();
    
    /**
     * Create a new simulator profile.
     * @return the profile.
     */
    public static SimulationProfile createNewProfile(String name) {
        // Any failure in building or saving the profile lands in the outer catch, is logged, and
        // makes the method return null.
        try {
            Document doc = XML.getNewDocument();
            // A fresh document gets a root "simulationProfile" element before it is wrapped, so
            // the profile starts empty apart from that root.
            Element element = doc.createElement("simulationProfile");
            doc.appendChild(element);
            SimulationProfile profile = new SimulationProfile(doc, name);

            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint ep = registry.getExtensionPoint("com.jaltatia.ade.common.core.avSimulationProfile");

            // With no such extension point registered, the profile is saved with no tab defaults.
            if (ep != null) {
                List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
                for (IExtension extension : ep.getExtensions()) {
                    for (IConfigurationElement elem : extension.getConfigurationElements()) {
                        if (elem.getName().equals("profileTab"))
                            elements.add(elem);
                    }
                }

                if(!elements.isEmpty()){
                    for (IConfigurationElement elm: elements) {
                        SimulationProfileEditTab tab;
                        try {
                            // A CoreException for one tab is logged and the loop goes on to the
                            // next tab; a class that is not a SimulationProfileEditTab throws
                            // ClassCastException instead, which reaches the outer catch and yields
                            // null.
                            tab = (SimulationProfileEditTab) elm.createExecutableExtension("class");
                            tab.setProfileDefaults(profile);
                        } catch (CoreException e) {
                            Log.logException(e, CorePlugin.getPluginId());
                        }
                    }
                }
            }
            // Saved only after every tab has set its defaults, so the stored profile includes
            // them.
            profile.save();
            return profile;
        } catch (Exception e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
        return null;
    }

    
    
    /**
    * Create a new simulator profile from a file.
    * @return the profile.
    */
    private SimulationProfile createNewProfile(String name, String fileName) {
       // Parses the chosen file as the profile document and saves it under the given name; a
       // missing file or bad XML is logged and null is returned, which the Import handler checks.
       try {
          Document doc = XML.getDocument(new FileInputStream(fileName));
          SimulationProfile profile = new SimulationProfile(doc, name);
          profile.save();
          return profile;
      } catch (Exception e) {
          Log.logException(e, CorePlugin.getPluginId());
      }
      return null;
   }
    
    

    /**
     * Standard init method for the preference page.
     * @param workbench
     */
    public void init(IWorkbench workbench) {

        // The store must be set first, because every getPreferenceStore() call below reads from
        // it.
        setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());

        String name = getPreferenceStore().getString("com.jaltatia.ade.common.simulationprofiles.active");
        // An empty string means the active key was never set, so the page seeds a names list
        // holding only "Default" and creates and saves that profile.
        if (name.length() == 0) {
            name = "Default";
            getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.names", "Default");
            getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.active", name);
            currentActive = createNewProfile(name);
        }
        saveLastActive = name;
        // Reloads the active profile by name, which also replaces the instance that
        // createNewProfile returned just above.
        setActiveProfile(name);
    }
    
    /**
     * Set the active simulation profile.  
     * @param name
     */
    private void setActiveProfile(String name) {
        try {
            // Loads the saved profile of that name; if loading throws, the error is logged and
            // currentActive keeps its previous value.
            currentActive = new SimulationProfile(name);
        } catch (Exception e1) {
            Log.logException(e1, CorePlugin.getPluginId());
        }        
    }

    
    /**
     * Splits on "|", sorts without regard to case and joins again, e.g. "beta|Alpha|gamma" gives
     * "Alpha|beta|gamma". StringTokenizer skips empty tokens, so "|x" gives "x". Duplicates are
     * kept, and an input with no tokens returns null because result starts as null.
     */
    private String sortProfileNames(String names) {
        StringTokenizer tokenizer = new StringTokenizer(names, "|");
        ArrayList<String> list = new ArrayList<String>();
        while(tokenizer.hasMoreTokens() ) {
            String name = tokenizer.nextToken();
            list.add(name);
        }
        class ItemComparator implements Comparator<String>{
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        }
        Collections.sort(list, new ItemComparator());
        String result = null;
        boolean first = true;
        for ( String name : list ) {
            if (first) {
                result = name;
                first = false;
            }
            else {
                result += "|" + name;
            }
            
        }
        return result;
    }
    
        
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        // Attaches the context help ID to the page's parent.
        ContextHelpSystem.setHelp(parent, "com.jaltatia.sce.help.SimulationProfile");

        Composite composite = new Composite(parent, SWT.NONE);
        GridData data;

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);
        // Four equal columns: the label fills row one, the combo (3) and Edit (1) fill row two,
        // and New, Remove, Import and Export fill row three.
        composite.setLayout(new GridLayout(4, true));

        Label label = new Label(composite, SWT.NULL);
        label.setText("Profiles Available");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 4;
        data.grabExcessHorizontalSpace = true;
        label.setLayoutData(data);

        activeProfile = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 3;
        data.grabExcessHorizontalSpace = true;
        activeProfile.setLayoutData(data);
        // Choosing a name makes it active in the store at once, before OK; Remove is disabled for
        // "Default", so that profile cannot be removed from this page.
        activeProfile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String name = activeProfile.getText();
                setActiveProfile(name);
                getPreferenceStore().setValue ("com.jaltatia.ade.common.simulationprofiles.active", name);
                if (name.equals("Default")) {
                    removeProfile.setEnabled(false);
                }
                else {
                    removeProfile.setEnabled(true);                    
                }
            }
        });

        editProfile = new Button(composite, SWT.PUSH);
        editProfile.setText("Edit...");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        data.grabExcessHorizontalSpace = true;
        editProfile.setLayoutData(data);
        editProfile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The dialog edits currentActive itself; OK saves it, while any other result
                // reloads the profile by name so unsaved in-memory changes are dropped.
                EditProfileDialog dialog = new EditProfileDialog(CorePlugin.getStandardDisplay().getActiveShell(), currentActive);
                int result = dialog.open();
                if (result == EditProfileDialog.OK) {
                    currentActive.save();
                }
                else {
                    setActiveProfile( currentActive.getName());
                }
            }
        });
        
        newProfile = new Button(composite, SWT.PUSH);
        newProfile.setText("New...");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        data.grabExcessHorizontalSpace = true;
        newProfile.setLayoutData(data);
        // Final copy so the anonymous listener below can reach the parent's shell.
        final Composite finalParent = parent;
        newProfile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                InputDialog dialog = new InputDialog(finalParent.getShell(), "New Profile", "Enter the new profile name", "", new IInputValidator() {
                    public String isValid(String newText) {
                        
                        // Rejects an empty name and any exact, case-sensitive match in the stored
                        // names, so "default" is accepted while "Default" exists.
                        if (newText.length() == 0)
                            return "Name must not be empty";
                        String profilesStr = getPreferenceStore().getString("com.jaltatia.ade.common.simulationprofiles.names");
                        StringTokenizer tokenizer = new StringTokenizer(profilesStr, "|");
                        while(tokenizer.hasMoreTokens() ) {
                            String name = tokenizer.nextToken();
                            if (name.equals(newText)) 
                                return "Name already exists";
                        }
                        return null;
                    }
                    
                });
                int result = dialog.open();
                if (result == InputDialog.OK) {
                    String newName = dialog.getValue();
                    // The new profile is created with extension defaults and saved before its name
                    // is added to the list or the combo.
                    currentActive = createNewProfile(newName);
                    getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.active", newName);
                    activeProfile.add(newName);
                    activeProfile.setText(newName);
                    if (newName.equals("Default")) {
                        removeProfile.setEnabled(false);
                    }
                    else {
                        removeProfile.setEnabled(true);                    
                    }    
                    String names = getPreferenceStore().getString("com.jaltatia.ade.common.simulationprofiles.names");
                    // Appends then sorts, e.g. "Default|zeta" plus "Beta" is stored as
                    // "Beta|Default|zeta"; the combo only gets the name appended at its end.
                    names += "|" + newName;
                    getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.names", sortProfileNames(names));
                    
                    // Opens the editor on the new profile at once; cancelling it reloads the
                    // defaults saved by createNewProfile.
                    EditProfileDialog ed = new EditProfileDialog(CorePlugin.getStandardDisplay().getActiveShell(), currentActive);
                    result = ed.open();
                    if (result == EditProfileDialog.OK) {
                        currentActive.save();
                    }
                    else {
                        setActiveProfile( currentActive.getName());
                    }
                }
            }
        });

        removeProfile = new Button(composite, SWT.PUSH);
        removeProfile.setText("Remove");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        data.grabExcessHorizontalSpace = true;
        removeProfile.setLayoutData(data);
        removeProfile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The name to remove is whatever the combo shows, which is the active profile.
                String removeName = activeProfile.getText();
                try {
                    // Only queued here; the profile's stored data is removed in performOk.
                    removeList.add(new SimulationProfile(removeName));
                } catch (Exception e1) {
                    Log.logException(e1, CorePlugin.getPluginId());
                }
                String names = getPreferenceStore().getString("com.jaltatia.ade.common.simulationprofiles.names");
                StringTokenizer tokenizer = new StringTokenizer(names, "|");
                ArrayList<String> list = new ArrayList<String>();
                while(tokenizer.hasMoreTokens() ) {
                    String name = tokenizer.nextToken();
                    // Drops every token equal to the removed name and keeps the rest in stored
                    // order.
                    if (!name.equals(removeName)) {
                        list.add(name);
                    }
                }
                names = "";
                boolean first = true;
                activeProfile.removeAll();
                String newSel = null;
                // Rebuilds both the names string and the combo from the remaining names. newSel is
                // the first of them, e.g. removing "lab" from "Alpha|Default|lab" selects "Alpha".
                for ( String string : list ) {
                    if (first) {
                        names += string;
                        first = false;
                        newSel = string;
                    }
                    else {
                        names += "|" + string;
                    }
                    activeProfile.add(string);
                }
                getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.names", sortProfileNames(names));                
                activeProfile.setText(newSel);                
                // The first remaining name becomes both the loaded profile and the stored active
                // name, and Remove is enabled or disabled to match it.
                setActiveProfile(newSel);
                getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.active", newSel);
                if (newSel.equals("Default")) {
                    removeProfile.setEnabled(false);
                }
                else {
                    removeProfile.setEnabled(true);                    
                }                
            }
        });

        importProfile = new Button(composite, SWT.PUSH);
        importProfile.setText("Import...");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        data.grabExcessHorizontalSpace = true;
        importProfile.setLayoutData(data);
        importProfile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setText("Import Jaltatia Simulation Preferences");
                dialog.setFilterExtensions(new String[]{"*.xml"});
                String filePath = dialog.open();
                if (filePath != null) {
                    File file = new File(filePath);
                    // The file name without its extension becomes the profile name, e.g. "lab.xml"
                    // gives "lab". A file whose name is already listed is not imported.
                    String newName = file.getName();
                    // Only the last dot is cut, so "a.b.xml" gives "a.b".
                    int index = newName.lastIndexOf('.');
                    // Strip the extension, if there is one
                    if (index >= 0) {
                        newName = newName.substring(0, index);
                    }
                    StringTokenizer existing = new StringTokenizer(getPreferenceStore().getString("com.jaltatia.ade.common.simulationprofiles.names"), "|");
                    while (existing.hasMoreTokens()) {
                        if (existing.nextToken().equals(newName)) {
                            MessageDialog.openError(getShell(), "Import Jaltatia Simulation Preferences", "A profile named \"" + newName + "\" already exists.");
                            return;
                        }
                    }
                    // Null means the file could not be read or parsed, and nothing in the store or
                    // combo has changed yet.
                    SimulationProfile imported = createNewProfile(newName,filePath);
                    if (imported == null) {
                        MessageDialog.openError(getShell(), "Import Jaltatia Simulation Preferences", "The file could not be imported.");
                        return;
                    }
                    // The imported profile becomes active and its name is appended to the combo
                    // and merged into the sorted names string, as with New.
                    currentActive = imported;
                    getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.active", newName);
                    activeProfile.add(newName);
                    activeProfile.setText(newName);
                    
                    String names = getPreferenceStore().getString("com.jaltatia.ade.common.simulationprofiles.names");
                    names += "|" + newName;
                    getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.names", sortProfileNames(names));
                }
            }
        });

        exportProfile = new Button(composite, SWT.PUSH);
        exportProfile.setText("Export...");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        data.grabExcessHorizontalSpace = true;
        exportProfile.setLayoutData(data);
        exportProfile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Writes currentActive as it is in memory to the chosen path through
                // save(fileName); nothing happens if the dialog is cancelled.
                FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
                dialog.setText("Export Jaltatia Simulation Preferences");
                dialog.setFilterExtensions(new String[]{"*.xml"});
                String fileName = dialog.open();
                if (fileName != null) {
                    currentActive.save(fileName);
                }
            }
        });
        
        // Captured when the page is built, before any button can change the names.
        String profilesStr = getPreferenceStore().getString("com.jaltatia.ade.common.simulationprofiles.names");
        saveProfiles = profilesStr;
        // The combo is filled in stored order, which is sorted once any name has gone through
        // sortProfileNames.
        StringTokenizer tokenizer = new StringTokenizer(profilesStr, "|");
        while(tokenizer.hasMoreTokens() ) {
            String profile = tokenizer.nextToken();
            activeProfile.add(profile);
        }
        // Relies on init having set currentActive; the combo text and the Remove state follow its
        // name.
        activeProfile.setText(currentActive.getName());
        if (currentActive.getName().equals("Default")) {
            removeProfile.setEnabled(false);
        }
        else {
            removeProfile.setEnabled(true);                    
        }                
        
        return composite;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    protected void performApply() {
        // Adds nothing beyond the superclass behaviour.
        super.performApply();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performCancel()
     */
    public boolean performCancel() {
        // Puts back the active name from init and the names string from createContents, undoing
        // selections, additions and removals made in the list.
        getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.active", saveLastActive);
        getPreferenceStore().setValue("com.jaltatia.ade.common.simulationprofiles.names", saveProfiles);
       return super.performCancel();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        // Only the superclass behaviour runs; the profile list and active name are not reset.
        super.performDefaults();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    public boolean performOk() {
        // Carries out the queued removals, then clears the queue so a later OK does not remove the
        // same profiles again.
        for (SimulationProfile profile : removeList ) {
            profile.remove();
        }
        removeList.clear();
        return super.performOk();
    }

    
}
