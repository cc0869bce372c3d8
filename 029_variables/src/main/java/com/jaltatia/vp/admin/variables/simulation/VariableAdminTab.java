/*
 * Builds the simulation-profile tab where users keep a list of name/value variables, and stores
 * that list in the profile section that the simulator service later sends to clients. The list
 * field is the only model: the table viewer shows it row for row, the buttons and text fields edit
 * it, and each change is written back through saveParamInfo. Import walks the variable resources
 * of a chosen project and then, recursively, of the module projects it depends on, merging each
 * variable by name. loadParamInfo must run before the widgets are built so the table opens with
 * the stored rows.
 */
package com.jaltatia.vp.admin.variables.simulation;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.preferences.SimulationProfileEditTab;
import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleRef;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Relies on the inherited profile field for both loading and saving.
 */
public class VariableAdminTab extends SimulationProfileEditTab implements IProfileConstants {

    private Button addVariable;
    private Button deleteVariable;
    private Button importVariables;
    private Text variableName;
    private Text variableValue;
    private TableViewer variableViewer;
    /**
     * Row i of the table is always element i of this list, because the content provider returns it
     * in order and no sorter is set; selection indices below are used directly as list indices.
     */
    private ArrayList<Param> variables = new ArrayList<Param>();
    /** Projects whose module dependencies were already followed during the current import. */
    private Set<IProject> visitedProjects = new HashSet<IProject>();

    /**
     * Parallel to WIDTHS: column i gets header COLUMNS[i] and width WIDTHS[i] in pixels.
     */
    private static final String[] COLUMNS = { "Name", "Value" };
    private static final int[] WIDTHS = { 400, 600 };

    @Override
    public void createExtensionTabContents(TabFolder tabFolder, String title) {

        // Fills the list before setInput so the first display shows the stored variables.
        loadParamInfo();

        TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
        tabItem.setText(title);

        Composite container = new Composite(tabFolder, SWT.NULL);
        tabItem.setControl(container);
        container.setLayout(new GridLayout(10, true));
        Group paramGroup = new Group(container, SWT.NONE);
        ContextHelpSystem.setHelp(paramGroup, "com.jaltatia.sce.help.VarImport");
        paramGroup.setText("Configurable Variables");
        // Five equal columns per row: a label of span 1 and a text field of span 4, or the spacer,
        // two buttons of span 1 and the import button of span 2.
        paramGroup.setLayout(new GridLayout(5, true));
        GridData paramGroupData = new GridData(GridData.FILL_HORIZONTAL);
        paramGroupData.horizontalSpan = 10;
        paramGroupData.verticalSpan = 10;
        paramGroupData.grabExcessHorizontalSpace = true;
        paramGroup.setLayoutData(paramGroupData);

        Composite tableContainer = new Composite(paramGroup, SWT.NONE);
        tableContainer.setLayout(new FormLayout());
        GridData tablecontainerdata = new GridData(GridData.FILL_HORIZONTAL);
        tablecontainerdata.horizontalSpan = 5;
        tablecontainerdata.verticalSpan = 5;
        tablecontainerdata.grabExcessHorizontalSpace = true;
        tableContainer.setLayoutData(tablecontainerdata);

        Table table = new Table(tableContainer, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        for (int i = 0; i < COLUMNS.length; i++) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(COLUMNS[i]);
            column.setWidth(WIDTHS[i]);
        }

        variableViewer = new TableViewer(table);
        variableViewer.setContentProvider(new MyContentProvider());
        variableViewer.setLabelProvider(new MyLabelProvider());
        variableViewer.setColumnProperties(COLUMNS);
        variableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The table index maps straight into the list, so selecting a row copies its name
                // and value into the edit fields.
                int x = variableViewer.getTable().getSelectionIndex();
                if (x != -1) {
                    Param param = variables.get(x);
                    variableName.setText(param.getName());
                    variableValue.setText(param.getValue());
                    deleteVariable.setEnabled(true);
                } else {
                    deleteVariable.setEnabled(false);
                }
            }
        });

        FormData formData = new FormData();
        formData.top = new FormAttachment(0);
        formData.bottom = new FormAttachment(100);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.height = 200;
        table.setLayoutData(formData);

        // The content provider ignores this argument and always reads the variables field.
        variableViewer.setInput(variables);

        Label nameLabel = new Label(paramGroup, SWT.NONE);
        nameLabel.setText("Param Name:");
        GridData nameLabelData = new GridData(GridData.FILL_HORIZONTAL);
        nameLabelData.horizontalSpan = 1;
        nameLabelData.horizontalAlignment = GridData.END;
        nameLabelData.grabExcessHorizontalSpace = true;
        nameLabel.setLayoutData(nameLabelData);

        variableName = new Text(paramGroup, SWT.BORDER);
        GridData variableNameData = new GridData(GridData.FILL_HORIZONTAL);
        variableNameData.horizontalSpan = 4;
        variableNameData.grabExcessHorizontalSpace = true;
        variableName.setLayoutData(variableNameData);
        // Each keystroke in either field re-checks whether the add button may be enabled and what
        // it is labelled.
        variableName.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                checkAddOkay(addVariable, variableName, variableValue);
            }
        });

        Label valLabel = new Label(paramGroup, SWT.NONE);
        valLabel.setText("Param Value:");
        GridData valLabelData = new GridData(GridData.FILL_HORIZONTAL);
        valLabelData.horizontalSpan = 1;
        valLabelData.horizontalAlignment = GridData.END;
        valLabelData.grabExcessHorizontalSpace = true;
        valLabel.setLayoutData(valLabelData);

        variableValue = new Text(paramGroup, SWT.BORDER);
        GridData variableValueData = new GridData(GridData.FILL_HORIZONTAL);
        variableValueData.horizontalSpan = 4;
        variableValueData.grabExcessHorizontalSpace = true;
        variableValue.setLayoutData(variableValueData);
        variableValue.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                checkAddOkay(addVariable, variableName, variableValue);
            }
        });

        // Empty spacer that takes the first grid cell so the buttons line up under the text
        // fields.
        Label noLabel = new Label(paramGroup, SWT.NONE);
        noLabel.setText("");
        GridData noLabelData = new GridData(GridData.FILL_HORIZONTAL);
        noLabelData.horizontalSpan = 1;
        noLabelData.grabExcessHorizontalSpace = true;
        noLabel.setLayoutData(noLabelData);

        addVariable = new Button(paramGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(addVariable, "com.jaltatia.sce.help.VarImport");
        addVariable.setText("Add Variable");
        GridData addVariableData = new GridData(GridData.FILL_HORIZONTAL);
        addVariableData.horizontalSpan = 1;
        addVariableData.grabExcessHorizontalSpace = true;
        addVariable.setLayoutData(addVariableData);
        addVariable.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // updateVariable overwrites the value when the name already exists; with ("a","1")
                // stored, adding ("a","2") changes that row instead of adding a second "a".
                checkAddOkay(addVariable, variableName, variableValue);
                updateVariable(new Param(variableName.getText(), variableValue.getText()));
                variableViewer.refresh();
                saveParamInfo();
            }
        });
        // Stays disabled until checkAddOkay sees both fields non-empty.
        addVariable.setEnabled(false);

        deleteVariable = new Button(paramGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(deleteVariable, "com.jaltatia.sce.help.VarImport");
        deleteVariable.setText("Delete Selected");
        GridData deleteVariableData = new GridData(GridData.FILL_HORIZONTAL);
        deleteVariableData.horizontalSpan = 1;
        deleteVariableData.grabExcessHorizontalSpace = true;
        deleteVariable.setLayoutData(deleteVariableData);
        deleteVariable.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // -1 means no row is selected, and then nothing is removed.
                int x = variableViewer.getTable().getSelectionIndex();
                if (x != -1) {
                    variables.remove(x);
                    variableViewer.refresh();
                    saveParamInfo();
                    addVariable.setEnabled(true);
                    if (variables.size() == 0) {
                        deleteVariable.setEnabled(false);
                    }
                    // Selects the row above the removed one, or row 0 when the first was removed;
                    // removing row 2 of 3 selects row 1.
                    x--;
                    if (x < 0) {
                        x = 0;
                    }
                    // Table.setSelection sends no selection event, so the listener above does not
                    // run and the edit fields keep their earlier text.
                    variableViewer.getTable().setSelection(x);
                }
            }
        });

        // The delete button's first state follows whether any stored variables were loaded.
        if (variables.size() > 0) {
            deleteVariable.setEnabled(true);
        } else {
            deleteVariable.setEnabled(false);
        }

        importVariables = new Button(paramGroup, SWT.PUSH);
        ContextHelpSystem.setHelp(importVariables, "com.jaltatia.sce.help.VarImport");
        importVariables.setText("Import Variables...");
        GridData importVariablesData = new GridData(GridData.FILL_HORIZONTAL);
        importVariablesData.horizontalSpan = 2;
        importVariablesData.grabExcessHorizontalSpace = true;
        importVariables.setLayoutData(importVariablesData);
        importVariables.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog may close without a chosen project; populateVarList then does
                // nothing.
                ProjectDialog dialog = new ProjectDialog(paramGroup.getShell());
                dialog.open();
                IProject project = dialog.selectedProject();
                // Each import starts with an empty visited set, so modules skipped in an earlier
                // import are read again.
                visitedProjects.clear();
                populateVarList(project, dialog.isModule());
            }
        });
    }

    /**
     * Adds every resource whose variabletype is one of the two admin types: a simple one gives one
     * entry, a complex one gives one entry per field. When isModule is true each name is prefixed
     * with the project name, so variable "rate" in module project "mod" becomes "mod.rate".
     */
    private void populateVarList(IProject project, boolean isModule) {
        if (project != null) {
            IJaltatiaResourceProvider varProvider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
            Collection<IJaltatiaResource> resourceCollection = varProvider.getSortedResources(project);
            for (IJaltatiaResource resource : resourceCollection) {
                IVariableInfo variableInfo = (IVariableInfo) resource;

                String variableType = variableInfo.getProperty("variabletype");
                if (variableType.equals("com.jaltatia.vp.adminVar")
                        || variableType.equals("com.jaltatia.vp.adminComplexVar")) {
                    if (variableInfo.isSimple()) {
                        // Property key spelled as the resources store it; the value becomes the
                        // entry's value.
                        String value = variableInfo.getProperty("DefaltValue");
                        String name = variableInfo.getName();
                        if (isModule) {
                            name = project.getName() + "." + variableInfo.getName();
                        }
                        // Merging by name means a second import updates values instead of adding
                        // duplicate rows.
                        updateVariable(new Param(name, value));
                    } else {
                        IComplexVariableInfo complexVariableInfo = (IComplexVariableInfo) resource;
                        for (String fieldName : complexVariableInfo.getFieldNames()) {
                            IVariableInfo fieldInfo = complexVariableInfo.getFieldAsVariable(fieldName);
                            String value = fieldInfo.getProperty("DefaltValue");
                            String name = fieldInfo.getName();
                            if (isModule) {
                                name = project.getName() + "." + fieldInfo.getName();
                            }
                            updateVariable(new Param(name, value));
                        }
                    }
                }
            }

            // load the variables of the module projects this project depends on
            try {
                // Any failure while walking dependencies is logged; entries added before it stay
                // in the list and are still saved below.
                populateModularVars(project);
            } catch (Exception e) {
                Log.logException(e, "Load modular variables", "Error loading modular configured variables; make sure "
                        + "the module project(" + project + ") exists in your workspace.", "com.jaltatia.vp.admin.variables");
            }
            // Because this method is called again for each module, the refresh and save run once
            // per project visited, the outermost last.
            variableViewer.refresh();
            saveParamInfo();
        }
    }

    /**
     * Returns a fresh array of the list on every refresh, so the viewer shows whatever the list
     * holds at that moment.
     */
    class MyContentProvider implements IStructuredContentProvider {

        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public Object[] getElements(Object parent) {
            return variables.toArray();
        }
    }

    /**
     * Column 0 shows the name and column 1 the value, matching COLUMNS.
     */
    class MyLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public String getColumnText(Object obj, int index) {
            Param appVariable = (Param) obj;
            if (index == 0)
                return appVariable.getName();
            else if (index == 1) {
                return appVariable.getValue();
            } else
                return "Invalid Column";
        }

        @Override
        public Image getColumnImage(Object obj, int index) {
            return null;
        }
    }

    /**
     * Recurses through module dependencies that exist and carry one of the three natures; each
     * module's own dependencies are followed too, and a project already visited is skipped.
     */
    private void populateModularVars(IProject project) throws Exception {
        // Marked before its dependencies are walked, so a cycle such as A depends on B and B on A
        // stops when B meets A again.
        visitedProjects.add(project);
        IModuleDescriptor moduleDescriptor = CorePlugin.getDefault().getWorkspaceController()
                .getProjectModuleDescriptor(project);
        Collection<IModuleRef> moduleRefs = moduleDescriptor.getModuleDependancies();
        for (IModuleRef moduleRef : moduleRefs) {
            String moduleName = moduleRef.getModuleName();
            IProject moduleProject = CorePlugin.getWorkspace().getRoot().getProject(moduleName);
            // Only dependencies that are unvisited, exist in the workspace and carry one of the
            // three natures are imported, each with module-prefixed names.
            if (!visitedProjects.contains(moduleProject) && moduleProject.exists()
                    && (moduleProject.hasNature("com.jaltatia.sce.core.speechnature")
                            || moduleProject.hasNature("com.jaltatia.sce.core.messageflownature") || moduleProject
                                .hasNature("com.jaltatia.sce.core.datanature"))) {
                    populateVarList(moduleProject, true);
            }
        }
    }

    /**
     * Case-sensitive, exact match on name: the first entry with that name gets the new value and
     * stays where it is in the list; with no match the entry is appended at the end.
     */
    private void updateVariable(Param checkVariable) {
        boolean matched = false;
        Iterator<Param> iterator = variables.iterator();
        while (iterator.hasNext()) {
            Param param = iterator.next();
            if (checkVariable.getName().equals(param.getName())) {
                matched = true;
                param.setValue(checkVariable.getValue());
                break;
            }
        }
        if (matched == false) {
            variables.add(checkVariable);
        }
    }

    /**
     * The button is enabled only when both fields are non-empty; whitespace counts as text. A name
     * already in the list relabels it "Update Variable", telling the user that adding will
     * overwrite that entry.
     */
    private void checkAddOkay(Button addButton, Text nameText, Text valueText) {
        boolean hasName = true;
        boolean hasValue = true;

        String nameTextInput = nameText.getText();
        // The label is reset on every check so it reverts once the name no longer matches an
        // entry.
        addButton.setText("Add Variable");
        if (nameTextInput.length() == 0) {
            hasName = false;
        } else {
            Iterator<Param> iterator = variables.iterator();
            while (iterator.hasNext()) {
                Param param = iterator.next();
                if (param.getName().equals(nameTextInput)) {
                    addButton.setText("Update Variable");
                    break;
                }
            }
        }

        String valueTextInput = valueText.getText();
        if (valueTextInput.length() == 0) {
            hasValue = false;
        }

        if (hasName && hasValue) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }
    }

    /**
     * Replaces the list with the "variable" elements of the profile section, in document order.
     * The list is cleared only after the section has been read, so a failure there leaves the old
     * list in place and is just logged.
     */
    public void loadParamInfo() {
        try {
            Element paramElement = profile.getSection("com.jaltatia.vp.admin.variables", "adminvariableinfo");
            NodeList nodeList = paramElement.getElementsByTagName("variable");
            variables.clear();
            if (nodeList.getLength() != 0) {
                for (int j = 0; j < nodeList.getLength(); j++) {
                    Element variableElement = (Element) nodeList.item(j);
                    String name = variableElement.getAttribute(Param.NAME);
                    String value = variableElement.getAttribute(Param.VALUE);
                    variables.add(new Param(name, value));
                }
            }
        } catch (Exception ex) {
            Log.logException(ex, "com.jaltatia.vp.admin.variables");
        }

    }

    /**
     * Writes every entry, in list order, as a "variable" element under the section returned by
     * getNewSection.
     */
    public void saveParamInfo() {
        Element adminSectionElement = profile.getNewSection("com.jaltatia.vp.admin.variables", "adminvariableinfo");
        Iterator<Param> iterator = variables.iterator();
        while (iterator.hasNext()) {
            Param param = iterator.next();
            param.serializeToProfile(adminSectionElement, profile, "variable");
        }
        // Null until the tab's widgets are built, so this check lets the method run before
        // createExtensionTabContents.
        if (deleteVariable != null) {
            if (variables.size() > 0) {
                deleteVariable.setEnabled(true);
            } else {
                deleteVariable.setEnabled(false);
            }
        }
    }

    /**
     * Writes no defaults, so a new profile begins with an empty variable list.
     */
    @Override
    public void setProfileDefaults(SimulationProfile profile) {
    }
}
