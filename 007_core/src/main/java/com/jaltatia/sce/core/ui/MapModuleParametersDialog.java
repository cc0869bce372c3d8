package com.jaltatia.sce.core.ui;

import com.jaltatia.sce.core.CorePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The <code>MapModuleParametersDialog</code> class implements a Map Parameters Dialog that allows the user to Map inputs and output parameters
 * to existing modules. This dialog is intended to implement logic that vets that inputs and output work resembling or comparing one
 * inputs/output parameter to another.
 * 
 */

public class MapModuleParametersDialog extends Dialog {

	static final String DIALOG_TITLE = "Map New Module Definition";

	static final String INPUTS = "Inputs";
	static final String OUTPUTS = "Outputs";
	static final String EXISTING_PARAMETER = "Existing Parameter";
	static final String NEW_PARAMETER = "New Parameter";
	static final String	EMPTY = "";
	
	String changedModuleName;
	String affectedProjectName;
	String affectedNodeName;

	// sorted copies of the existing parameters
	TreeSet<String> existingInputParameters;
	/**
	 * Tree sets keep the existing parameters sorted by name, so the rows appear in that order.
	 */
	TreeSet<String> existingOutputParameters;
	Set<String> newInputParameters;
	Set<String> newOutputParameters;

	boolean mapEnabled = false;

	Font fontBold = null;

	// lists contain combo boxes to enable tracking 
	ArrayList<Combo> comboListInputs = new ArrayList<Combo>();
	ArrayList<Combo> comboListOutputs = new ArrayList<Combo>();

	/**
	 * Stays null unless OK is pressed while mapping is enabled; callers must allow for null.
	 */
	HashMap<String,String> Mapping;;

	/**
	 * The outputs' mapping, kept apart from the inputs' so that an input and an output of the
	 * same name each keep their own; null whenever Mapping is.
	 */
	HashMap<String,String> outputMapping;

	/**
	 * Class the represents the data appended to a combo box.
	 * 
	 */
	class ComboData {
		public String name;
		public boolean isInput;

		ComboData(String name, boolean isInput) {
			this.name = name;
			this.isInput = isInput;
		}
	}
	
	public MapModuleParametersDialog(Shell parentShell,
			String changedModuleName,
			String affectedProjectName,
			String affectedNodeName,
			Set<String> existingInputParameters,
			Set<String> newInputParameters,
			Set<String> existingOutputParameters,
			Set<String> newOutputParameters){
		
		super(parentShell);
		
		
		this.changedModuleName = changedModuleName;
		this.affectedProjectName = affectedProjectName;
		this.affectedNodeName = affectedNodeName;
		// sort the existing parameters into order
		this.existingInputParameters = new TreeSet<String>(existingInputParameters);
		this.existingOutputParameters = new TreeSet<String>(existingOutputParameters);
		this.newInputParameters = newInputParameters;
		this.newOutputParameters = newOutputParameters;

	}
	
	/**
	 * Closes the dialog and disposes its bold font.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	public boolean close() {
		// The font is created only in createDialogArea, so closing before the dialog area exists
		// would fail here.
		fontBold.dispose();
		return super.close();
	}

	/**
	 * Creates informative message text in the dialog area.
	 */
	private Label DialogMessage(Composite pageContainer, boolean mapEnabled) {
		// Info area
		Label label = new Label(pageContainer, SWT.NULL);
		String message = "A new module definition has been detected that requires an update to existing module instances in your flow\n\n" +
						"Definition changes to:\n\t" +
						"Module:" + changedModuleName +
						"\n" + "Affect:" + "\n\t" +
						"Project:" + affectedProjectName +
						"\n\t" +
						"Node:" + affectedNodeName;
		if( mapEnabled){
			message = message.concat("\n\nYou can choose to map " + affectedNodeName + "'s existing parameters to new parameters below. " +
										"Unmapped existing parameters will be deleted");
		}

		label.setText(message);

		// label top preceding Static Labels
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 9);
		formData.right = new FormAttachment(100, -10);
		formData.top = new FormAttachment(0, 10);
		label.setLayoutData(formData);

		return label;
	}
	/**
	 * Lays out the scroll area and creates the static Inputs/Outputs and Existing/New Parameter column labels.
	 */
	private void DialogStaticLabels(Label label, ScrolledComposite scroll, Composite paramsContainer) {
		FormData formData;
		
		// orient scroll area after label top
		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(label, 10);
		formData.bottom = new FormAttachment(100, 0);
		scroll.setLayoutData(formData);
		scroll.setExpandHorizontal(true);

		GridLayout layout = new GridLayout();
		layout.numColumns = 9;
		layout.verticalSpacing = 9;
		layout.horizontalSpacing = 11;
		layout.makeColumnsEqualWidth = true;
		paramsContainer.setLayout(layout);

		label = new Label(paramsContainer, SWT.NULL);
		label.setText(INPUTS);
		label.setFont(fontBold);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);

		label = new Label(paramsContainer, SWT.NULL);
		label.setText(EMPTY);
		label.setFont(fontBold);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.horizontalSpan = 1;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);

		label = new Label(paramsContainer, SWT.NULL);
		label.setText(OUTPUTS);
		label.setFont(fontBold);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);

		label = new Label(paramsContainer, SWT.NULL);
		label.setText(EXISTING_PARAMETER);
		label.setFont(fontBold);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);

		label = new Label(paramsContainer, SWT.NULL);
		label.setText(NEW_PARAMETER);
		label.setFont(fontBold);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);

		label = new Label(paramsContainer, SWT.NULL);
		label.setText(EXISTING_PARAMETER);
		label.setFont(fontBold);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);

		label = new Label(paramsContainer, SWT.NULL);
		label.setText(NEW_PARAMETER);
		label.setFont(fontBold);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Control createDialogArea(Composite parent) {
		// Top area
		Composite pageContainer = new Composite(parent, SWT.NULL);
		pageContainer.setLayout(new FormLayout());

		// -- bold font
		FontData[] fontData = pageContainer.getFont().getFontData();
		fontData[0].setStyle(SWT.BOLD);
		fontBold = new Font(pageContainer.getDisplay(), fontData);

		// iterators over the sorted existing parameters; null when there are none
		Iterator<String> existingInputParamsIterator = existingInputParameters.isEmpty() ? null : existingInputParameters.iterator();
		Iterator<String> existingOutputParamsIterator = existingOutputParameters.isEmpty() ? null : existingOutputParameters.iterator();

		// Mapping is offered only when a group has both existing parameters and new parameters to
		// map them to, in inputs or in outputs.
		mapEnabled = (	((existingInputParamsIterator != null) && !newInputParameters.isEmpty()) ||
						((existingOutputParamsIterator != null) && !newOutputParameters.isEmpty()));

		// The row count is the larger of the two existing sets; for example, 3 inputs and 1 output
		// give 3 rows, and the last 2 rows have an empty output side.
		int numParameters = (existingInputParameters.size() >= existingOutputParameters.size())?
				existingInputParameters.size() : existingOutputParameters.size();

		Label label = DialogMessage(pageContainer, mapEnabled);

		if( mapEnabled){
			ScrolledComposite scroll = new ScrolledComposite(pageContainer, SWT.V_SCROLL);
			Composite paramsContainer = new Composite(scroll, SWT.NULL);
			scroll.setContent(paramsContainer);

			// column titles and labels
			DialogStaticLabels(label,scroll,paramsContainer);

			// Each row fills the 9 grid columns: 2 for the input label, 2 for its combo, 1 gap,
			// then 2 and 2 for the output side.
			while( numParameters-- != 0) {
				// lay out one row: an input Static Label and Parameter (Combo box), then an output pair
				for( int index=0; index< 2; index++) {
					String name = null;
					Iterator<String> it = index ==0 ? existingInputParamsIterator : existingOutputParamsIterator;

					if((it!=null)&& (it.hasNext())){
						name = it.next();

						label = new Label(paramsContainer, SWT.NULL);
						label.setText(name);
						GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
						gridData.horizontalSpan = 2;
						gridData.grabExcessHorizontalSpace = true;
						label.setLayoutData(gridData);

						Combo combo = new Combo(paramsContainer, SWT.READ_ONLY | SWT.DROP_DOWN);
						(index == 0 ? comboListInputs : comboListOutputs).add(combo);
						for (String param : (index == 0 ? newInputParameters : newOutputParameters)) {
							combo.add(param);
						}
						// The trailing empty item lets a row be left unmapped; an empty text is
						// skipped in okPressed.
						combo.add(EMPTY);
						// getItemCount is one past the last index, so this selects nothing and the
						// combo starts blank.
						combo.select(combo.getItemCount());
						gridData = new GridData(GridData.FILL_HORIZONTAL);
						gridData.horizontalSpan = 2;
						gridData.grabExcessHorizontalSpace = true;
						combo.setLayoutData(gridData);

						// cache the combo name and input indicator
						ComboData cd = new ComboData(name, index == 0);
						combo.setData(cd);

						// insert a tab between inputs and Output Static Labels and Parameters (Combo boxes)
						if( index == 0) {
							addEmptySpans(paramsContainer, 1);
						}

						// warn when the same new parameter is mapped twice within a group
						combo.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								// new selection
								Combo combo = (Combo) e.widget;
								ComboData cd = (ComboData) combo.getData();

								// check to see if name has already been selected in corresponding group
								ArrayList<Combo> comboList = cd.isInput ? comboListInputs : comboListOutputs;
								for( Combo currentCombo : comboList ){
									// An empty combo never counts as a clash, so several rows can
									// be left unmapped at the same time.
									if (combo != currentCombo && (currentCombo.getText().length() > 0) &&
										(currentCombo.getText().compareTo(combo.getText()) == 0)) {

										IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
										// issue warning
										String msg = "parameter: " + combo.getText() + " is already mapped.";
										MessageDialogWithToggle.openWarning(getShell(),
												"Map Parameter",
												msg,
												"Do not show me this message again",
												false, // toggle state
												prefStore, //pref store
												"com.jaltatia.sce.core.ui.MapModuleParametersDialog.ignoreNameClashWarning"); // pref name
										// The duplicate choice is cleared, so the last new
										// parameter chosen never stays mapped twice.
										combo.deselectAll();
									}
								}
							};
						});
					}
					else {
						// empty space for a single Static Label and Parameter (Combo box)
						addEmptySpans(paramsContainer, 5 - index);
					}
				}
			}

			paramsContainer.layout();
			// changing layout must update the area;
			Point p = scroll.getSize();
			// The content is sized to the scroll width minus the scrollbar, with unlimited height,
			// so long lists scroll vertically instead of being cut off.
			paramsContainer.setSize(paramsContainer.computeSize(p.x - scroll.getVerticalBar().getSize().x, -1));
		}

		pageContainer.layout();

		this.getShell().setText(DIALOG_TITLE);

		return pageContainer;
	}

	private void addEmptySpans(Composite paramsContainer, int numSpans) {
		Label label = new Label(paramsContainer, SWT.NULL);
		label.setText(EMPTY);
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = numSpans;
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData(gridData);
	}


	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Returns the constructed hash map representing the inputs to be mapped.
	 * 
	 * @return The map representing the mapping created.
	 */
	public HashMap<String,String> getMapping() {
		return Mapping;
	}

	/**
	 * Returns the constructed hash map representing the outputs to be mapped.
	 * 
	 * @return The map representing the mapping created.
	 */
	public HashMap<String,String> getOutputMapping() {
		return outputMapping;
	}

	/**
	 * Creates the mapping for referenced inputs and outputs when the ok button is selected.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// extract mapping for input and outputs if enabled
		if( mapEnabled) {
			Mapping = new HashMap<String,String>();
			outputMapping = new HashMap<String,String>();
			// iterate through inputs and outputs for processing
			for( int index=0; index< 2; index++) {
				List<Combo> comboList = index == 0 ? comboListInputs : comboListOutputs;
				for( Combo combo : comboList ){
					// put the name parameter on the key and the combo text on the value
					if( combo.getText().length() > 0) {
						ComboData cd = (ComboData) combo.getData();
						// Keys are existing parameter names, inputs and outputs in maps of their own.
						(index == 0 ? Mapping : outputMapping).put(cd.name, combo.getText());
					}
				}
			}
		}
		super.okPressed();
	}
}
