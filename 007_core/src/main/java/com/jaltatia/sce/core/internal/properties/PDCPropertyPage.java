/*
 * Builds a project property page that lists pluggable connectors in a checkbox table filtered by
 * category, with a configuration panel below for the selected connector. createContents collects
 * the visible connectors that support the project's nature and sorts them by display name. It
 * fills the category combo, restores the last category from the plugin preference store, and
 * snapshots which connectors are enabled and which are not. Each checkbox toggle goes through the
 * connector's config UI and config veto, then updates the connector state and the
 * checked/unchecked maps. performOk validates, rewrites the "pluggableconnectors" property store,
 * configures or unconfigures the toggled connectors, and queues project change events from the
 * snapshot difference.
 */
package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaResourceType;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.jaltatia.sce.core.PluggableConnectorConfigItem;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.jaltatia.sce.core.ui.properties.PDCConfigUI;
import com.jaltatia.sce.core.utils.IPropertyStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Implements the property page for the Pluggable Connector preferences.
 *
 */
public class PDCPropertyPage extends PropertyPage {
	/**
	 * Records when a connector plugin reverts or blocks a user's checkbox change, or refuses the
	 * OK action.
	 */
	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(PDCPropertyPage.class);
	
	/**
	 * The viewer showing the connectors.
	 */
	private CheckboxTableViewer viewer;
	
	/**
	 * The category filter combo.
	 */
	private Combo category;
	
	/**
	 * Column index 0 is the checkbox/image column and index 1 the name; PDCLabelProvider switches
	 * on these same indices.
	 */
	private static final String[] COLUMNS = { "Enabled", "Name" };
	
	/**
	 * Pixel widths paired with COLUMNS by position; createContents indexes this array by
	 * COLUMNS.length, so both arrays must keep the same length.
	 */
	private static final int[] WIDTHS = { 80, 500 };
	
	/**
	 * All connectors shown for the project.
	 */
	private List<PluggableConnector> allInputs;
	
	/**
	 * Connectors of the selected category.
	 */
	private List<PluggableConnector> selectedInputs;
	
	/**
	 * Connectors the user unchecked during this page session, keyed by getKey(); checkStateChanged
	 * removes a key from checked when adding it here, so a key sits in at most one of the two
	 * maps.
	 */
	private HashMap<String, PluggableConnector> unchecked = new HashMap<String, PluggableConnector>();
	
	/**
	 * Connectors the user checked during this session, keyed by getKey(); it reflects only the
	 * last toggle of each connector.
	 */
	private HashMap<String, PluggableConnector> checked = new HashMap<String, PluggableConnector>();
	
	/**
	 * Configuration UI handlers for PDCs.
	 */
	private Map<PluggableConnector, PDCConfigUI> configUIMap;
	
	// save off pre-existing state
	private Object[] saveChecked;
	
	/**
	 * Snapshot of every listed connector whose state was not ENABLED when the contents were built,
	 * MISSING ones included; performOk compares it by reference with the enabled set at OK time.
	 */
	private Object[] saveUnchecked;
	
	/**
	 * Constructor for PDCPropertyPage
	 */
	public PDCPropertyPage() {
		// allInputs is filled once in createContents; selectedInputs is cleared and refilled in
		// place and is the list the content provider hands to the viewer.
		allInputs = new ArrayList<PluggableConnector>();
		selectedInputs = new ArrayList<PluggableConnector>();
		// With no Default or Apply button, changes are committed only through performOk.
		noDefaultAndApplyButton();
	}
	
	/**
	 * Gets the project for this property page.
	 * 
	 * @return the project.
	 */
	private IProject getProject() {
		// Resolves the project from the element the page was opened on; it is used to load
		// connectors, for the canDisable veto, for configuring connectors and in change events.
		return getElement().getAdapter(IProject.class);
	}
	
	/**
	 * The Content Provider.
	 */
	class PDCContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		
		public void dispose() {
		}
		
		public Object[] getElements(Object parent) {
			// Ignores the viewer's input object and returns the current filtered list, so after
			// loadSelectedInputs refills it, setInput makes the table show the new contents.
			return selectedInputs.toArray();
		}
	}
	
	/**
	 * The Label Provider for the connector checkbox viewer
	 */
	class PDCLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			PluggableConnector input = (PluggableConnector) obj;
			if (index == 0) {
				// The first column shows only the connector image beside the checkbox, so it has
				// no text.
				return "";
			} else if (index == 1) {
				return input.getDisplayName();
			}
			// Reached only for a column index beyond the two in COLUMNS.
			return "Invalid Column";
		}
		
		public Image getColumnImage(Object obj, int index) {
			PluggableConnector input = (PluggableConnector) obj;
			if (index == 0) {
				// The image comes from the connector's descriptor for the checkbox column; other
				// columns have no image.
				return input.getImageDescriptor().createImage();
			}
			return null;
		}
		
	}
	
	/**
	 * Refills selectedInputs for a category and redraws the table. A connector matches when its
	 * category equals the choice or is "All", and choosing "All" matches every connector. Check
	 * states are rebuilt from each connector's own state, not from the widget. This works because
	 * checkStateChanged writes every toggle to the connector, so toggles made under another
	 * category survive a filter change.
	 */
	private void loadSelectedInputs(String categoryStr) {
		selectedInputs.clear();
		for (PluggableConnector pdc : allInputs) {
			if (pdc.getCategory().equals(categoryStr) || pdc.getCategory().equals("All") || categoryStr.equals("All")) {
				selectedInputs.add(pdc);
			}
		}
		
		viewer.setInput(selectedInputs);
		// Clearing first drops checks from rows that are no longer enabled; the next call then
		// checks only the ENABLED connectors, and MISSING ones are grayed.
		viewer.setAllChecked(false);
		viewer.setCheckedElements(getEnabled(selectedInputs));
		viewer.setGrayedElements(getMissing(selectedInputs));
	}
	
	/**
	 * Fills the category combo box with the unique categories of all connectors.
	 */
	private void addUniqueCategories() {
		// The map serves as a set, so each category appears once; "All" is added even when no
		// connector uses it. Example: categories "B", "A", "B" give items "A", "All", "B", because
		// the sort is case-sensitive natural String order.
		HashMap<String, String> catNames = new HashMap<String, String>();
		catNames.put("All", "All");
		for (PluggableConnector pdc : allInputs) {
			catNames.put(pdc.getCategory(), pdc.getCategory());
		}
		
		String[] names = catNames.keySet().toArray(new String[0]);
		Arrays.sort(names);
		category.setItems(names);
	}
	
	/**
	 * Gets the Control that comprises the contents of the property page.
	 * 
	 * @param parent
	 *            The composite to use as a parent.
	 * @return The control.
	 */
	protected Control createContents(Composite parent) {
		ContextHelpSystem.setHelp(parent, "com.jaltatia.sce.help.PluggableConnectorsTab");
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		
		Group group = new Group(container, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		((GridData) group.getLayoutData()).heightHint = 250;
		// Five grid columns: the label takes one, the combo three, and the table spans all five.
		group.setLayout(new GridLayout(5, false));
		group.setText("Available Connectors");
		
		Label catLabel = new Label(group, SWT.NULL);
		ContextHelpSystem.setHelp(catLabel, "com.jaltatia.sce.help.PluggableConnectorsTab");
		catLabel.setText("Category:");
		GridData gdata = new GridData(SWT.FILL, SWT.FILL, false, false);
		gdata.horizontalSpan = 1;
		catLabel.setLayoutData(gdata);
		
		category = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN);
		category.select(0);
		ContextHelpSystem.setHelp(category, "com.jaltatia.sce.help.PluggableConnectorsTab");
		category.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				dowork();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				dowork();
			}
			
			private void dowork() {
				
				// Reloads the table for the chosen category and stores the choice in the
				// plugin-wide preference store, not per project, so the next opening of the page
				// restores it.
				String categoryStr = category.getText();
				loadSelectedInputs(categoryStr);
				IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
				store.setValue("com.jaltatia.sce.core.pdc.last.categoryselected", categoryStr);
			}
		});
		gdata = new GridData(SWT.FILL, SWT.FILL, false, false);
		gdata.horizontalSpan = 3;
		category.setLayoutData(gdata);
		
		// SWT.CHECK provides the checkboxes that CheckboxTableViewer drives; SWT.SINGLE matches
		// the selection listener, which reads only the first selected element.
		Table table = new Table(group, SWT.CHECK | SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		gdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdata.horizontalSpan = 5;
		gdata.verticalSpan = 10;
		table.setLayoutData(gdata);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		for (int n = 0; n < PDCPropertyPage.COLUMNS.length; n++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(PDCPropertyPage.COLUMNS[n]);
			column.setWidth(PDCPropertyPage.WIDTHS[n]);
		}
		viewer = new CheckboxTableViewer(table);
		viewer.setContentProvider(new PDCContentProvider());
		viewer.setLabelProvider(new PDCLabelProvider());
		viewer.setColumnProperties(COLUMNS);
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				PluggableConnector input = (PluggableConnector) event.getElement();
				PDCConfigUI configUI = configUIMap.get(input);
				// The config UI is asked first and can veto either direction; canDisable is asked
				// only on uncheck. A veto puts the checkbox back and returns before the maps or
				// connector state change.
				if (configUI != null && !configUI.checkStateChanged(event.getChecked())) {
					LOGGER.info("PDC plugin override user action: enable PDC=" + event.getChecked() + ".  PDC id: " + input.getConnectorId());
					viewer.setChecked(input, !event.getChecked());
					return;
				}
				
				if (!event.getChecked()) {
					PluggableConnectorConfig pdcConfig = input.getConfig();
					if (pdcConfig != null && !pdcConfig.canDisable(getProject(), getShell())) {
						LOGGER.info("PDC plugin prevented connector from being disabled.  PDC id: " + input.getConnectorId());
						viewer.setChecked(input, true);
						return;
					}
				}
				
				// The state is set at once so getEnabled, the filter reload and performOk all see
				// the user's choice.
				if (event.getChecked()) {
					unchecked.remove(input.getKey());
					checked.put(input.getKey(), input);
					input.setState(PluggableConnector.PluginState.ENABLED);
				} else {
					unchecked.put(input.getKey(), input);
					checked.remove(input.getKey());
					input.setState(PluggableConnector.PluginState.DISABLED);
				}
				// Selecting the toggled row fires the selection listener, which shows its
				// configuration panel, or clears the panel area when the row was unchecked.
				viewer.setSelection(new StructuredSelection(input), true);
			}
		});

		// Only visible connectors that support the project's nature are listed; hidden ones are
		// kept separately in performOk.
		HashMap<String, PluggableConnector> pdcs = PluggableConnector.getPluggableExtensionsForProject(getProject());
		Set<String> keys = pdcs.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			PluggableConnector d = pdcs.get(key);
			if (d.isVisible() && d.supportsProjectsNature(getProject()))
				allInputs.add(d);
		}
		
		// Sorts by display name, ignoring case, which fixes the row order within every category.
		Collections.sort(allInputs, new Comparator<PluggableConnector>() {
			public int compare(PluggableConnector p1, PluggableConnector p2) {
				return p1.getDisplayName().compareToIgnoreCase(p2.getDisplayName());
			}
		});
		
		// Must run after allInputs is filled, because the categories are derived from it.
		addUniqueCategories();
		
		IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
		String categoryStr = store.getString("com.jaltatia.sce.core.pdc.last.categoryselected");
		
		// if this value was missing work around it
		if (categoryStr.length() == 0) {
			categoryStr = "All";
		}
		// Shows the restored category and loads the table for it.
		category.setText(categoryStr);
		loadSelectedInputs(categoryStr);
		// The snapshots cover allInputs whatever the current filter, and they are taken before any
		// user toggle.
		saveChecked = getEnabled(allInputs);
		saveUnchecked = getDisabled(allInputs);

		// Composite for configuration parts.
		final Composite pdcConfigParent = new Composite(container, SWT.NONE);
		pdcConfigParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// StackLayout displays only topControl, so the configuration groups are stacked here and
		// the selection listener picks which one is visible.
		final StackLayout stackLayout = new StackLayout();
		pdcConfigParent.setLayout(stackLayout);
		
		configUIMap = new HashMap<PluggableConnector, PDCConfigUI>();
		// Iterates every connector for the project, hidden or unsupported ones included. One whose
		// createConfigUI returns null or throws CoreException gets no panel and no map entry, so
		// configUIMap lookups for it return null and callers skip it.
		for(PluggableConnector pdc : pdcs.values()) {
			try {
				PDCConfigUI ui = pdc.createConfigUI();
				if (ui != null) {
					Group cfgGroup = new Group(pdcConfigParent, SWT.SHADOW_ETCHED_IN);
					cfgGroup.setText(pdc.getDisplayName() + " Configuration");
					cfgGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
					cfgGroup.setLayout(new GridLayout());
					ui.createContents(getElement(), cfgGroup);
					configUIMap.put(pdc, ui);
				}
			} catch (CoreException e) {
			}
		}
		
		// Add a listener so that if the user selects one of the checked PDCs in the list,
		// its UI parts are put into view.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Control control = null;
				IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
				if (!selection.isEmpty()) {
					PluggableConnector pdc = (PluggableConnector)selection.getFirstElement();
					// Only a checked connector shows its panel; an unchecked row or an empty
					// selection leaves control null, which blanks the area.
					if (viewer.getChecked(pdc)) {
						PDCConfigUI configUI = configUIMap.get(pdc);
						if (configUI != null)
							control = configUI.getControl();
					}
				}
				stackLayout.topControl = control;
				// Relayout is needed for the new topControl to take effect.
				pdcConfigParent.layout();
			}
		});

		return container;
	}
	
	/**
	 * Gets the connectors that are currently enabled.
	 * 
	 * @return The enabled connectors
	 */
	private Object[] getEnabled(List<PluggableConnector> inputs) {
		ArrayList<PluggableConnector> enabled = new ArrayList<PluggableConnector>();
		for (PluggableConnector data : inputs) {
			if (data.getState() == PluggableConnector.PluginState.ENABLED) {
				enabled.add(data);
			}
		}
		return enabled.toArray();
	}
	
	/**
	 * Gets the connectors that are currently not enabled.
	 * 
	 * @return The connectors that are not enabled
	 */
	private Object[] getDisabled(List<PluggableConnector> inputs) {
		ArrayList<PluggableConnector> disabled = new ArrayList<PluggableConnector>();
		for (PluggableConnector data : inputs) {
			// Any state other than ENABLED counts, so MISSING connectors appear here as well as in
			// getMissing.
			if (data.getState() != PluggableConnector.PluginState.ENABLED) {
				disabled.add(data);
			}
		}
		return disabled.toArray();
	}
	
	/**
	 * Gets the connectors that are missing.
	 * 
	 * @return The missing connectors
	 */
	private Object[] getMissing(List<PluggableConnector> inputs) {
		ArrayList<PluggableConnector> missing = new ArrayList<PluggableConnector>();
		for (PluggableConnector data : inputs) {
			if (data.getState() == PluggableConnector.PluginState.MISSING) {
				missing.add(data);
			}
		}
		return missing.toArray();
	}
	
	/**
	 * Called when OK button is clicked (commit button).
	 * 
	 * @return true if it succeeds, false if it fails.
	 */
	public boolean performOk() {
		// If any of our configuration UIs does not allow for completion, do not save anything and return false.
		for (Iterator iterator = allInputs.iterator(); iterator.hasNext();) {
			PluggableConnector pdc = (PluggableConnector) iterator.next();
			PDCConfigUI configUI = configUIMap.get(pdc);
			// Every listed connector is asked before anything is written, so one refusal returns
			// false with the store unchanged.
			if (configUI != null && !configUI.canFinish(viewer.getChecked(pdc))) {
				LOGGER.info("PDC plugin is not allowing property page to perform OK actions.  PDC id: " + pdc.getConnectorId());
				return false;
			}
		}
		
		IPropertyStore propStore = getElement().getAdapter(IPropertyStore.class);
		
		IProjectChangeEventQueue eventQueue = getElement().getAdapter(IProjectChangeEventQueue.class);
		
		// The whole section is removed and then rewritten from the enabled connectors only, so
		// disabled ones drop out of the store.
		propStore.removePropertyStore("pluggableconnectors");
		Object[] allCheckedObjs = getEnabled(allInputs);
		for (Object obj : allCheckedObjs) {
			PluggableConnector data = (PluggableConnector) obj;
			data.writeToStore(propStore);
		}
		
		HashMap<String, PluggableConnector> pdcs = PluggableConnector.getPluggableExtensionsForProject(getProject());
		Set<String> keys = pdcs.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			PluggableConnector d = pdcs.get(key);
			// Hidden connectors are not in the table, so their enabled entries are rewritten here
			// to survive the removal of the section above.
			if (!d.isVisible() && d.getState() == PluggableConnector.PluginState.ENABLED)
				d.writeToStore(propStore);
		}
		// now call each UI with performOk in case they want to do anything now the property store has been updated.
		for (Iterator iterator = allInputs.iterator(); iterator.hasNext();) {
			PluggableConnector pdc = (PluggableConnector) iterator.next();
			PDCConfigUI ui = configUIMap.get(pdc);
			// Config UIs are notified only after the store is rewritten, each with its current
			// checkbox state.
			if (ui != null)
				ui.performOk(viewer.getChecked(pdc));
		}
		
		try {
			// Tomcat is stopped at most once: only if it was ready at this point, and just before
			// the first configure or unconfigure call. It is not restarted here.
			boolean tomcatRunning = false;
			if (TomcatUtil.tomcatReady()) {
				tomcatRunning = true;
			}
			Collection<PluggableConnector> connectors = PluggableConnector.getRegisteredConnectors();
			for (PluggableConnector connector : connectors) {
				PluggableConnectorConfig config = connector.getConfig();
				// Connectors with no config or no config items are skipped entirely.
				Collection<PluggableConnectorConfigItem> items = config == null ? null : config.getConfigItems();
				if (null != items) {
					String key = connector.getKey();
					// The session maps decide which connectors are unconfigured or configured, and
					// each config item of the connector is processed in turn.
					if (unchecked.get(key) != null) {
						PluggableConnector d = pdcs.get(key);
						if (d.getState() != PluggableConnector.PluginState.DISABLED) {
							for (PluggableConnectorConfigItem item : items) {
								if (tomcatRunning) {
									TomcatUtil.stop(new NullProgressMonitor());
									tomcatRunning = false;
								}
								config.unConfigureConnectorForProject(getProject(), item);
							}
						}
					}
					if (checked.get(key) != null) {
						PluggableConnector d = pdcs.get(key);
						if (d.getState() != PluggableConnector.PluginState.ENABLED) {
							for (PluggableConnectorConfigItem item : items) {
								if (tomcatRunning) {
									TomcatUtil.stop(new NullProgressMonitor());
									tomcatRunning = false;
								}
								config.configureConnectorForProject(getProject(), item);
							}
						}
					}
				}
			}

			// connectors that were enabled before and are not anymore
			for (int i = 0; i < saveChecked.length; i++) {
				// Compares by reference with the enabled set at OK time. Example: connector A was
				// enabled at open and is now unchecked, so it is not found and a RESOURCE_DELETED
				// event is queued for it.
				boolean found = false;
				for (int x = 0; x < allCheckedObjs.length; x++) {
					if (saveChecked[i] == allCheckedObjs[x]) {
						found = true;
					}
				}
				if (!found) {
					PluggableConnector data = (PluggableConnector) saveChecked[i];
					// The resource type goes in the argument after the change type, which the
					// RESOURCE_NEW_OR_COPIED event below leaves null, and vice versa.
					ProjectChangeEvent event = new ProjectChangeEvent(
							ProjectChangeEvent.ChangeType.RESOURCE_DELETED, null,
							(new JaltatiaResourceType(
									getProject(), data.getConnectorId(),
									"com.jaltatia.sce.dataConnectors")));
					eventQueue.addChangeEvent(event);
				}
			}
			// connectors that were not enabled before and are now
			for (int i = 0; i < saveUnchecked.length; i++) {
				// Example: connector B was disabled at open and is now checked, so it is found
				// among the enabled objects and a RESOURCE_NEW_OR_COPIED event is queued.
				boolean found = false;
				for (int x = 0; x < allCheckedObjs.length; x++) {
					if (saveUnchecked[i] == allCheckedObjs[x]) {
						found = true;
					}
				}
				if (found) {
					PluggableConnector data = (PluggableConnector) saveUnchecked[i];
					ProjectChangeEvent event = new ProjectChangeEvent(
							ProjectChangeEvent.ChangeType.RESOURCE_NEW_OR_COPIED,
							new JaltatiaResourceType(getProject(), data
									.getConnectorId(),
									"com.jaltatia.sce.dataConnectors"), null);
					eventQueue.addChangeEvent(event);
				}
			}
		} catch (Exception e) {
			// Any exception from the Tomcat, configuration or event steps is logged, the store
			// writes already made remain, and the page still returns true.
			Log.logException(e, CorePlugin.getPluginId());
		}
		return true;
	}
}
