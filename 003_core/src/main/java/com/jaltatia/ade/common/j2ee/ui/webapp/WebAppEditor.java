/*
 * Shows the WebApp's context parameters in an SWT table and edits them through a small dialog,
 * changing the WebApp directly. Each table row keeps its ContextParam as item data, so the Edit,
 * Remove and double-click handlers act on the model object and not on the row text. Add and Edit
 * both go through editParam, which opens ParamDialog, rejects a duplicate or hidden name, writes
 * through webApp.updateParam and then rebuilds the table with refresh. createContents must run
 * before any handler or refresh, because it creates the table they use.
 */
package com.jaltatia.ade.common.j2ee.ui.webapp;

import com.jaltatia.ade.common.core.utils.xml.XNodeObject;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Editor of the context parameters of a web.xml: a table of name, value and description with Add,
 * Edit and Remove. Changes go to the WebApp at once; the caller writes the WebApp out.
 */
public class WebAppEditor {

	private final WebApp webApp;
	/**
	 * May be null; then every parameter is listed and every name is accepted.
	 */
	private final ContextParamFilter filter;
	/**
	 * Created only in createContents; refresh and editParam fail if they run before it.
	 */
	private Table table;

	public WebAppEditor(WebApp webApp) {
		this(webApp, null);
	}

	public WebAppEditor(WebApp webApp, ContextParamFilter filter) {
		if (webApp == null) {
			throw new IllegalArgumentException("No web application descriptor to edit.");
		}
		this.webApp = webApp;
		this.filter = filter;
	}

	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Context parameters (web.xml):");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Single selection, so the handlers only ever need getSelection()[0].
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		table.setLayoutData(data);
		String[] titles = { "Name", "Value", "Description" };
		int[] widths = { 180, 160, 260 };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		createButton(buttons, "Add...").addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				editParam(null);
			}
		});
		createButton(buttons, "Edit...").addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Edit with no row selected does nothing.
				if (table.getSelectionCount() > 0) {
					editParam((ContextParam) table.getSelection()[0].getData());
				}
			}
		});
		createButton(buttons, "Remove").addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (table.getSelectionCount() > 0) {
					// Removes the model object kept as item data and rebuilds the table from the
					// WebApp. Hidden parameters get no row, so they can't be removed here.
					webApp.removeContextParam((ContextParam) table.getSelection()[0].getData());
					refresh();
				}
			}
		});
		// DefaultSelection fires on a double-click or Enter on a row; e.item is that row and its
		// data is the ContextParam.
		table.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				editParam((ContextParam) e.item.getData());
			}
		});

		refresh();
		return composite;
	}

	private static Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	private void refresh() {
		// The table is rebuilt from scratch each time, so rows follow the WebApp's order and any
		// selection is lost.
		table.removeAll();
		for (ContextParam param : webApp.getContextParams()) {
			// A parameter the filter rejects gets no row at all.
			if (filter != null && !filter.accept(param)) {
				continue;
			}
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { value(param.getParamName()), value(param.getParamValue()),
					value(param.getDescription()) });
			item.setData(param);
		}
	}

	private static String value(XNodeObject node) {
		// A missing node or a missing value both give "", so table cells and dialog fields never
		// receive null, which SWT's setText rejects.
		String value = (node != null) ? node.getValue() : null;
		return (value != null) ? value : "";
	}

	/**
	 * Opens the parameter dialog for a new (param null) or an existing parameter.
	 */
	private void editParam(ContextParam param) {
		ParamDialog dialog = new ParamDialog(table.getShell(), param);
		if (dialog.open() != Dialog.OK) {
			return;
		}
		// okPressed has already trimmed this and made sure it is not empty.
		String name = dialog.values[0];
		// Clash check only for a new parameter or a rename. Editing "a" and keeping the name "a"
		// skips it. Renaming "a" to "b" while "b" exists shows the error and leaves the WebApp as
		// it was.
		if ((param == null || !name.equals(value(param.getParamName()))) && webApp.getContextParam(name) != null) {
			MessageDialog.openError(table.getShell(), "Context Parameter", "A parameter named \"" + name + "\" already exists.");
			return;
		}
		// Also blocks adding or renaming to a hidden name. A hidden name that already exists hits
		// the clash message above first.
		if (filter != null && !filter.accept(name)) {
			MessageDialog.openError(table.getShell(), "Context Parameter", "The parameter \"" + name + "\" is set on another page.");
			return;
		}
		// A rename drops the old element and updateParam then adds a new parameter under the new
		// name. The old description carries over only because the dialog was pre-filled with it.
		if (param != null && !name.equals(value(param.getParamName()))) {
			webApp.removeContextParam(param);
		}
		// An empty description becomes null, which updateParam reads as "leave unchanged". If a
		// parameter's description is "x" and the field is cleared, the description stays "x".
		webApp.updateParam(name, dialog.values[1], dialog.values[2].length() > 0 ? dialog.values[2] : null);
		refresh();
	}

	/**
	 * @return true; the parameters are already in the WebApp
	 */
	public boolean onOk() {
		// There is nothing to commit at this point.
		return true;
	}

	/** Name, value and description of one parameter. */
	private static class ParamDialog extends Dialog {

		/**
		 * Index 0 is the name, 1 the value, 2 the description. They stay null for a new parameter
		 * until okPressed fills them, and editParam reads them after OK.
		 */
		private final String[] values = new String[3];
		private final List<Text> fields = new ArrayList<Text>();

		ParamDialog(Shell shell, ContextParam param) {
			super(shell);
			if (param != null) {
				values[0] = value(param.getParamName());
				values[1] = value(param.getParamValue());
				values[2] = value(param.getDescription());
			}
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Context Parameter");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			((GridLayout) area.getLayout()).numColumns = 2;
			String[] labels = { "Name:", "Value:", "Description:" };
			for (int i = 0; i < labels.length; i++) {
				new Label(area, SWT.NONE).setText(labels[i]);
				Text text = new Text(area, SWT.BORDER);
				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				data.widthHint = 300;
				text.setLayoutData(data);
				text.setText(values[i] != null ? values[i] : "");
				fields.add(text);
			}
			return area;
		}

		@Override
		protected void okPressed() {
			for (int i = 0; i < values.length; i++) {
				// Copied here because the Text widgets are disposed once the dialog closes, and
				// editParam reads values only after that.
				values[i] = fields.get(i).getText().trim();
			}
			// Returning without super.okPressed keeps the dialog open so the name can be entered.
			if (values[0].length() == 0) {
				MessageDialog.openError(getShell(), "Context Parameter", "Enter a parameter name.");
				return;
			}
			super.okPressed();
		}
	}
}
