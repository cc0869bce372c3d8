/*
 * A workbench preference page that edits a list of name/value parameters, kept in the core
 * plugin's preference store as one string with each pair written as name|value;. init binds the
 * store. createContents loads the saved pairs into the variables list and builds a table over it,
 * with name and value fields and add and delete buttons. performOk writes the list back. The
 * table's row index equals the list index, which the selection and delete handlers rely on; each
 * edit changes the list first and then refreshes the viewer.
 */
package com.jaltatia.vp.admin.variables.simulation;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;

import java.util.ArrayList;

import org.eclipse.jface.preference.PreferencePage;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PlatformSettingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Joined with params to form the single store key that both load and save use.
	 */
	private static final String PREFERENCESTORE_TAG_REFIX = "platform.setttings."; //$NON-NLS-1$
	private static final String NAME_VALUE_SEPARATOR = "|";
	private static final String PARAMETER_SEPARATOR = ";";
	
	private Button addVariable, deleteVariable;
	private Text variableName, variableValue;
	private TableViewer variableViewer;
	/**
	 * Backing list for the table. MyContentProvider hands it over in order and no sorter is set,
	 * so row i is variables.get(i).
	 */
	private ArrayList<Param> variables = new ArrayList<Param>();
			
	private static final String COLUMNS[] = new String [] { "Name", "Value" }; //$NON-NLS-1$
	/**
	 * Column widths in pixels, matched by index to COLUMNS.
	 */
	private static final int WIDTHS[] = new int [] {200, 300 };

	@Override
	public void init(IWorkbench workbench) {
		// Must run before createContents, whose loadParamInfo reads this store.
		setPreferenceStore( CorePlugin.getDefault().getPreferenceStore() );
	}

	@Override
	protected Control createContents(Composite parent) {
		// Loaded before the viewer gets the list as input and before the delete button's initial
		// state is set below.
		loadParamInfo();
		Group group = new Group(parent, SWT.NONE);
		group.setText("Configurable Parameters");
		// Five equal columns: each label takes one cell and its text field four, while the blank
		// label and the two buttons fill three cells of the last row.
		GridLayout gl = new GridLayout(5, true);
		group.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 10;
		gd.verticalSpan = 10;
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData(gd);
		
		Composite tableComp = new Composite(group, SWT.NONE);
		tableComp.setLayout(new FormLayout());
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 5;
		gd.verticalSpan = 5;
		gd.grabExcessHorizontalSpace = true;
		tableComp.setLayoutData(gd);

		Table table = new Table(tableComp, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);				
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		for (int i = 0; i < COLUMNS.length; i++) {
			TableColumn column = new TableColumn( table, SWT.LEFT );
			column.setText( COLUMNS[ i ] );
			column.setWidth( WIDTHS[ i ] );
		}
		variableViewer = new TableViewer(table);
		variableViewer.setContentProvider(new MyContentProvider());
		variableViewer.setLabelProvider(new MyLabelProvider());
		variableViewer.setColumnProperties(COLUMNS);
		variableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Relies on row index matching list index; -1 means nothing is selected.
				int index = variableViewer.getTable().getSelectionIndex();
				if(index != -1) {
					Param param = variables.get(index);
					variableName.setText(param.getName());
					variableValue.setText(param.getValue());
					deleteVariable.setEnabled(true);
				} else {
					deleteVariable.setEnabled(false);
				}
			}
		});
		
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// Preferred height; with top and bottom attached, the table otherwise fills its composite.
		fd.height = 200;
		
		table.setLayoutData(fd);
		variableViewer.setInput(variables);

		Label label = new Label(group, SWT.NONE);
		label.setText("Param Name:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = SWT.RIGHT;
		gd.grabExcessHorizontalSpace = true;
		label.setLayoutData(gd);
		
		variableName = new Text(group, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		gd.grabExcessHorizontalSpace = true;
		variableName.setLayoutData(gd);
		variableName.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				checkAddOkay(addVariable,variableName,variableValue);
			}
		});

		label = new Label(group, SWT.NONE);
		label.setText("Param Value:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = SWT.RIGHT;
		gd.grabExcessHorizontalSpace = true;
		label.setLayoutData(gd);
		
		variableValue = new Text(group, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		gd.grabExcessHorizontalSpace = true;
		variableValue.setLayoutData(gd);
		variableValue.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				checkAddOkay(addVariable,variableName,variableValue);
			}
		});

		label = new Label(group, SWT.NONE);
		label.setText("");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		label.setLayoutData(gd);

		addVariable = new Button(group, SWT.PUSH);
		addVariable.setText("Add Variable");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		addVariable.setLayoutData(gd);
		addVariable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkAddOkay(addVariable,variableName,variableValue);
				// Adds a new pair, or replaces the value if the name exists; refresh then redraws
				// the table from the list.
				updateVariable(new Param(variableName.getText(),variableValue.getText()));
				variableViewer.refresh();

			}
		});
		// Starts disabled until typing in either field lets checkAddOkay enable it.
		addVariable.setEnabled(false);
		
		deleteVariable = new Button(group, SWT.PUSH);
		deleteVariable.setText("Delete Selected");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		deleteVariable.setLayoutData(gd);
		deleteVariable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				int index = variableViewer.getTable().getSelectionIndex();
				if (index != -1) {
					variables.remove(index);
					variableViewer.refresh();
					addVariable.setEnabled(true);
					if(variables.size() == 0) {
						deleteVariable.setEnabled(false);
					}
					// Selects the row above the deleted one: deleting row 2 selects row 1, while
					// deleting row 0 selects the new first row.
					if (--index < 0){
						index = 0 ;}
					variableViewer.getTable().setSelection(index);
				}
			}
		});
		// Delete starts enabled only when saved pairs were loaded.
		if (variables.size() > 0){
			deleteVariable.setEnabled(true);
		}
		else
		{
			deleteVariable.setEnabled(false);
		}
		
		return group;
	}

	/**
	 * A saved value like "a|1;b|2;" splits into ["a|1","b|2"], because split drops the trailing
	 * empty entry. An entry without "|" is loaded with an empty value, as the runtime reads it.
	 */
	private void loadParamInfo() {
		try{
			String value = this.getPreferenceStore().getString(PREFERENCESTORE_TAG_REFIX+ "params" ); //$NON-NLS-1$

			variables.clear();

			if ( (value.length() > 0) ) {
				String[] params = value.split(PARAMETER_SEPARATOR);
				for(String param:params){
					// split takes a regular expression in which | means alternation, hence the
					// backslash. An entry a|1|x loads as name a and value 1, and the rest is
					// dropped.
					String[] nameValue = param.split("\\" + NAME_VALUE_SEPARATOR);
					variables.add(new Param(nameValue[0], nameValue.length > 1 ? nameValue[1] : ""));
				}
			} 
		} catch (Exception e){
			// On any failure the error is logged and the page keeps whatever pairs were added
			// before it.
			Log.logException(e, "com.jaltatia.vp.admin.variables"); //$NON-NLS-1$
		}	
	}

	/**
	 * Matches names exactly, and the first match is updated in place, so adding through this
	 * method keeps names unique.
	 */
	private void updateVariable(Param newParam){
		boolean exists = false;
		for(Param param:variables){
			if(newParam.getName().equals(param.getName())){
				exists = true;
				param.setValue(newParam.getValue());
				break;
			}
		}
		if(!exists){
			variables.add(newParam);
		}
	}
	
	@Override
	public boolean performOk() {
		// Saved before super.performOk, so the store holds the new string when the base class
		// finishes.
		saveParamInfo();
		return super.performOk();
	}

	private void saveParamInfo(){
		String params = "";
		for(Param param:variables){
			// Each pair gets a trailing separator: pairs (a,1) and (b,2) become a|1;b|2;, the form
			// loadParamInfo reads back.
			String nameValue = param.getName()+NAME_VALUE_SEPARATOR+param.getValue();
			params = params+nameValue+PARAMETER_SEPARATOR;
		}		
		getPreferenceStore().setValue(PREFERENCESTORE_TAG_REFIX+ "params", params ); //$NON-NLS-1$
	}
	
	/**
	 * The add button is enabled only when both fields are non-empty and contain neither "|" nor ";". An existing name relabels it
	 * "Update Variable".
	 */
	private void checkAddOkay(Button addButton, Text name, Text value) {
		boolean nameOkay = true;
		boolean valueOkay = true;
		String nameText = name.getText();
		addButton.setText("Add Variable");
		// Either separator inside a name or value would split it wrongly on reload, so both are
		// refused.
		if (nameText.length() == 0 || nameText.contains(NAME_VALUE_SEPARATOR) || nameText.contains(PARAMETER_SEPARATOR)) nameOkay = false;
		else {
			// Check if this variable exists
			for (Param var : variables) {
				if (var.getName().equals(nameText)) {
					// A matching name stays valid; it only changes the button label.
					nameOkay = true;
					addButton.setText("Update Variable");
					break;
				}
			}
		}
		String valueText = value.getText();
		if (valueText.length() == 0 || valueText.contains(NAME_VALUE_SEPARATOR) || valueText.contains(PARAMETER_SEPARATOR)) valueOkay = false;
		if (nameOkay && valueOkay) {
			addButton.setEnabled(true);
		}
		else {
			addButton.setEnabled(false);
		}
	}

    class MyContentProvider implements IStructuredContentProvider {
        public void inputChanged( Viewer v, Object oldInput, Object newInput ) {
        }
        public void dispose() {
        }
        public Object[] getElements( Object parent ) {
    		// Ignores the parent input and reads the field directly, so refresh picks up each
    		// change to the list.
    		return variables.toArray();
        }
    }

    class MyLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText( Object obj, int index ) {
			Param param = (Param)obj;
			// Index 0 is the Name column and 1 the Value column, following COLUMNS.
			if(index == 0) {
				return param.getName();
			} else if(index == 1) {
				return param.getValue();
			} else {
				return "Invalid Column";
			}
		}
		public Image getColumnImage( Object obj, int index ) {
			return null;
		}
    }
}
