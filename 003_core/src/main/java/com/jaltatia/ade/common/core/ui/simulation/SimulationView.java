/*
 * Lets the user pick a project and a simulation profile, run, debug, remote-debug or end the
 * project's application, and read the messages the run produces. The constructor loads one
 * Simulation per project nature from an extension point. createPartControl then builds an
 * Application tab, whose right side stacks each Simulation's panel, and a Messages tab. A run
 * clears the message state, readies Tomcat in a progress dialog and starts connector simulators
 * (both skipped for remote debug), then hands off to the matching Simulation. Events arrive
 * through stateChanged, which adds table rows and blinks the Messages tab icon until the user
 * looks.
 */
package com.jaltatia.ade.common.core.ui.simulation;

import com.jaltatia.ade.common.core.CORE;
import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.ISizeWarningListener;
import com.jaltatia.ade.common.core.ui.ProjectSelector;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.ui.preferences.EditProfileDialog;
import com.jaltatia.ade.common.core.ui.preferences.SimulationProfilePage;
import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;
import com.jaltatia.ade.common.core.utils.TomcatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;

public class SimulationView extends ViewPart implements ISizeWarningListener  {
	/**
	 * Preference key holding the name of the last selected simulation profile. loadProfiles reads
	 * and seeds it, the combo listener writes it, and the Edit menu and postProfileChanged read it
	 * back to build a SimulationProfile.
	 */
	public static final String LASTACTIVE = "jaltatia.com.ade.common.core.simulation.lastactive";
	/**
	 * Usage value handed to the ProjectSelector together with FilterType.USAGE, so the selector
	 * lists projects by this usage.
	 */
	public static final String SIMULATION_USAGE = "com.jaltatia.ade.common.simulation";
	private TabFolder tabFolder;
    private TabItem startTab;
    private TabItem messageTab;
    private StyledText messages;
	private Button editProfile;
	private Button runApplication;
	private Button endApplication;
	private Combo activeProfile;
	private ProjectSelector projectSelector;
	/**
	 * Project from the last selection event. It is compared by identity to skip a repeated
	 * right-side panel swap, and it is the target of the Run, Debug, Remote Debug and End actions.
	 */
	private IProject selProject = null;
	/**
	 * Keyed by nature id and filled once in the constructor. A later extension for the same nature
	 * replaces the earlier one, after an error is logged.
	 */
	private HashMap<String,Simulation> projectSimulators;
	/**
	 * Gets the same keys as projectSimulators once createStartTab has run. Each value is a child
	 * of rightSide and is shown by setting rightSideLayout.topControl. Several methods iterate
	 * these keys, so before the UI exists they find nothing to act on.
	 */
	private HashMap<String,Composite> projectSimulatorsContent;
	private StackLayout rightSideLayout;
	private Composite rightSide;
	private Button debugApplication;
	private Menu remoteDebugMenu;

	private static final String SIM_EXTENSION_POINT_ID="com.jaltatia.ade.common.core.avSimulation";
	private static final String ELEM_TAG_PROJECTSIMULATION="projectSimulation";
	private static final String ATTRIB_CLASS="class";
	private static final String ATTRIB_NATURE="nature";
	private static final String ATTRIB_ID		="id";
	
	/**
	 * Connector simulators for the current run. Null means not loaded yet: loadSimulatorExtensions
	 * fills it, and terminateApplication or applicationEnded set it back to null.
	 */
	private SimulatorExtension[] extensionSimulators;
	private static final String SIMEXT_EXTENSION_POINT_ID="com.jaltatia.ade.common.core.simulatorService";
	private static final String ELEM_TAG_SIMULATOR="simulator";
	/**
	 * True from initiateIncomingCall until terminateApplication or applicationEnded. While it is
	 * true, setEnabledRun and setEnabledDebug keep both buttons disabled even when asked to enable
	 * them.
	 */
	private boolean applicationActive =false;
	
	private static final String SIMMENUACTIONS_EXTENSION_POINT_ID = "com.jaltatia.ade.common.core.simulatorMenuActions";
	private static final String ELEM_TAG_ACTION = "action";
	
	 private Table msgtable;
	/**
	 * Column headers for the message table. WIDTHS gives the pixel width for the header at the
	 * same index, so the two arrays must keep the same length, five here.
	 */
	private final static String[] COLUMNS = { "Type", "From", "To", "Subject","Attachments"};
	private final static int[] WIDTHS = { 50, 50,50, 90,150 };
	/**
	 * Maps a message-table row index to its event. stateChanged inserts row n and key n together,
	 * and initiateIncomingCall clears both, so a table index always names its map key.
	 */
	private HashMap<Integer, ExecutionEvent> ExecutionEvents;
	private ExecutionEvent currentEvent;
	/**
	 * Index of the next table row to insert and the next map key. Reset to zero at the start of
	 * each run.
	 */
	private int eventsCount;
	private Browser browser;
	private static SimulationView instance = null;

	/**
	 * Returns the view most recently constructed, because the constructor stores itself here, or
	 * null before any view exists.
	 */
	public static SimulationView getInstance(){
		return instance;
	}
	/**
	 * The registry scan runs before any widget exists. Each Simulation gets a back reference
	 * through setView. One whose class fails to load is logged and skipped, so the other natures
	 * still register.
	 */
	public SimulationView() {
		instance = this;
		projectSimulators = new HashMap<String,Simulation>();
		projectSimulatorsContent = new HashMap<String,Composite>();
		ExecutionEvents = new HashMap<Integer, ExecutionEvent>();
		eventsCount =0;
		// load the project simulators registered for each nature
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry.getExtensionPoint(SIM_EXTENSION_POINT_ID);
		for(IExtension extension: ep.getExtensions()){
			for(IConfigurationElement  elem: extension.getConfigurationElements()){
				if(elem.getName().equals(ELEM_TAG_PROJECTSIMULATION)){
					try {
						Simulation sim = (Simulation) elem.createExecutableExtension(ATTRIB_CLASS);
						String nature = elem.getAttribute(ATTRIB_NATURE);
						sim.setView(this);
						Object o = projectSimulators.put(nature, sim);
						if(o!=null){
							Log.logErrorMessage("Multiple Simulators defined for nature ["+nature+"]", CorePlugin.getPluginId());
						}
					} catch (CoreException e) {
						Log.logErrorMessage("Unable to load simulator \""+elem.getAttribute(ATTRIB_CLASS)+
											"\".  See exception details.", CorePlugin.getPluginId());
					    Log.logException(e, CorePlugin.getPluginId());
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the combo from the pipe-separated names preference and selects the last active
	 * name. When no profile was ever active, "Default" is stored as both the active name and the
	 * whole name list, and that profile is created; a failure to create it is only logged.
	 */
	private void loadProfiles() {
		activeProfile.removeAll();
		IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
		String profilesStr = store.getString("com.jaltatia.ade.common.simulationprofiles.names");
		String activeProfileStr = store.getString(SimulationView.LASTACTIVE);
		if (activeProfileStr.length()==0) {
			activeProfileStr="Default";
			activeProfile.add(activeProfileStr);
			store.setValue(SimulationView.LASTACTIVE,activeProfileStr);
			profilesStr=activeProfileStr;
			store.setValue("com.jaltatia.ade.common.simulationprofiles.names",profilesStr);
			try {
				SimulationProfilePage.createNewProfile(activeProfileStr);
			} catch (Exception e) {
				Log.logException(e, CorePlugin.getPluginId());
			}
		}
	
		// StringTokenizer skips empty tokens, so "A||B" gives just A and B, and "Default|Fast"
		// gives two combo entries.
		StringTokenizer str = new StringTokenizer(profilesStr, "|");
		while (str.hasMoreTokens()) {
			String profile = str.nextToken();
			activeProfile.add(profile);
		}
		activeProfile.setText(activeProfileStr);
	}
	
	/**
	 * Callback from the ProjectSelector, registered in buildLeftSide together with a warning
	 * height of 20. It puts an error icon and tooltip on the Application tab, which sizeOkay
	 * removes again.
	 */
	public void sizeTooSmall(Control control) {
		startTab.setImage(Images.getImage(CorePlugin.getDefault(),"error.gif"));
		startTab.setToolTipText("Simulation View's height is too small, the " +
								"Available Projects cannot be seen!");
	}

	public void sizeOkay(Control control) {
		startTab.setImage(null);
		startTab.setToolTipText(null);
	}
	/**
	 * Lays out a five-column grid. The project selector spans all five columns. Below it come
	 * label (1), profile combo (3) and pencil button (1), then Run (2), spacer (1) and End (2),
	 * then Debug (2). Run and Debug start disabled and are enabled by the selection listener.
	 */
	private void buildLeftSide(Composite container) {
		
		container.setLayout(new GridLayout(5, false));
		Composite holder;
		GridData gridData;

		holder = new Composite(container, SWT.NONE);
		holder.setLayout(new FillLayout());
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 5;
		gridData.verticalSpan = 1;
		holder.setLayoutData(gridData);

		// new project selector
		projectSelector = new ProjectSelector(holder, null, "com.jaltatia.sce.help.AVB_view", ProjectSelector.FilterType.USAGE, SimulationView.SIMULATION_USAGE);
		projectSelector.setSizeWarningHeight(20);
		projectSelector.addSizeWarningListener(this);

		// Every selection re-enables the buttons (still subject to applicationActive) and tells
		// every Simulation about the project. The right-side panel swap below runs only when a
		// different project object is selected.
		projectSelector.addPostSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				try { 
					IProject project = projectSelector.getSelectedProject();
					if (project != null) {
						setEnabledRun(true);
						setEnabledDebug(true, project);
						for (Simulation sim:projectSimulators.values()) {
							sim.projectSelectionChanged(project);
						}
						// Identity comparison: reselecting the same project returns before the
						// panel swap.
						if (project == selProject) {
							return ;
						}
						selProject = project;
						// An inaccessible project keeps the previous panel, because hasNature is
						// only asked of accessible projects. When several registered natures
						// match, the last one in HashMap iteration order becomes the top control.
						if (project.isAccessible()) {
							Set<String> natureSet = projectSimulatorsContent.keySet();
							for (String nature:natureSet) {
								if (project.hasNature(nature)) {
									rightSideLayout.topControl = projectSimulatorsContent.get(nature);
								}
							}
							rightSide.layout();
						}
					} else {
						selProject = null;
						setEnabledRun(false);
						setEnabledDebug(false, null);
					}
				} catch (Exception e) {
					Log.logException(e,CorePlugin.getPluginId());
				}
			}
		});
	
		// label for the active profile combo
        Label label = new Label(container, SWT.RIGHT);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 1;
		label.setLayoutData(data);
		label.setText("Simulation Profile:");
		activeProfile = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY );
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		data.grabExcessHorizontalSpace = true;
		activeProfile.setLayoutData(data);
        // Needs the combo created just above, because loadProfiles fills it and selects the active
        // item.
        loadProfiles();
		// Reloading whenever the combo gains focus picks up profiles added or removed in the
		// preferences since the last load.
		activeProfile.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				loadProfiles();
			}
			public void focusLost(FocusEvent e) {
			}
		});
		// The chosen name is stored before the simulators are notified, because postProfileChanged
		// reads the profile name back from the store.
		activeProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
				store.setValue(SimulationView.LASTACTIVE, activeProfile.getText());
				postProfileChanged();
			}
		});
        // context menu on the profile combo to edit the active profile
		Menu menu = new Menu(activeProfile);
		activeProfile.setMenu(menu);
		MenuItem editMenuItem = new MenuItem(menu, SWT.NONE);
		editMenuItem.setText("Edit");
		editMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
					// Edits the profile named by the stored last-active preference. The combo
					// selection listener keeps that preference in step with the combo. The profile
					// is saved and broadcast only when the dialog closes with OK.
					SimulationProfile profile = new SimulationProfile(store.getString(SimulationView.LASTACTIVE));
					EditProfileDialog editDialog = new EditProfileDialog(CorePlugin.getStandardDisplay().getActiveShell(), profile);
					int result =editDialog.open();
					if (result==Window.OK) {
						profile.save();
						postProfileChanged();
					}
				} catch (Exception ex) {
					Log.logException(ex, CorePlugin.getPluginId());
				}
			}
		});
		// profile editing pencil button
		editProfile = new Button(container, SWT.PUSH);
		ContextHelpSystem.setHelp(editProfile,"com.jaltatia.sce.help.AVB_view");
		editProfile.setImage(Images.getImage(CorePlugin.getDefault(), "pencil.gif"));

        // Opens the simulation-profile preference page. Simulators are notified whichever way the
        // dialog closes, because the result of open() is not checked.
        editProfile.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(CorePlugin.getStandardDisplay().getActiveShell(), "com.jaltatia.ade.common.preferencepage.simprofile", null, null);
                dialog.open();
                postProfileChanged();
            }
        });
		
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 1;
		editProfile.setLayoutData(data);
		editProfile.setEnabled(true);
		
		// * row 2 *
		// run button spans 2 columns
		runApplication = new Button(container, SWT.PUSH);
		ContextHelpSystem.setHelp(runApplication,"com.jaltatia.sce.help.AVB_view");
		runApplication.setText("Run Application");
		runApplication.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selProject == null) {
					CORE.showMessage(IStatus.ERROR, "Error", "Please select the project to run.");
					return;
				}
				initiateIncomingCall(Simulation.RunType.RUN);
			}
		});
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		runApplication.setLayoutData(data);
		runApplication.setEnabled(false);

		// * row 3 *
		// spacer column 1
		label = new Label(container, SWT.NONE);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);
		data.horizontalSpan = 1;

		// end button spans 2 columns
		endApplication = new Button(container, SWT.PUSH);
		ContextHelpSystem.setHelp(endApplication,"com.jaltatia.sce.help.AVB_view");
		endApplication.setText("End Application");
		endApplication.setEnabled(false);
		endApplication.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				terminateApplication();
			}
		});
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		endApplication.setLayoutData(data);

		// * row 4 *
		debugApplication = new Button(container, SWT.PUSH);
		ContextHelpSystem.setHelp(debugApplication,"com.jaltatia.sce.help.AVB_view");
		debugApplication.setText("Debug Application");
		debugApplication.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selProject == null) {
					CORE.showMessage(IStatus.ERROR, "Error", "Please select the project to debug.");
					return;
				}
				initiateIncomingCall(Simulation.RunType.DEBUG);
			}
		});

		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		debugApplication.setLayoutData(data);
		debugApplication.setEnabled(false);

		// Built once. setEnabledDebug attaches this menu to the Debug button or removes it,
		// depending on canRemoteDebug of the selected project's Simulation. Its parent is the
		// combo, but it is shown from the Debug button.
		remoteDebugMenu = new Menu(activeProfile);
		debugApplication.setMenu(remoteDebugMenu);
		MenuItem remoteDebugEditMenuItem = new MenuItem(remoteDebugMenu, SWT.NONE);
		remoteDebugEditMenuItem.setText("Remote Debug");
		remoteDebugEditMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					if (selProject == null) {
						CORE.showMessage(IStatus.ERROR, "Error", "Please select the project to debug.");
						return;
					}
					initiateIncomingCall(Simulation.RunType.REMOTE_DEBUG);
				} catch (Exception ex) {
					Log.logException(ex, CorePlugin.getPluginId());
				}
			}
		});
		

	}
	
	/**
	 * Builds the profile named by the last-active preference and passes it to every Simulation. If
	 * building it throws, the error is logged and every simulator receives null instead.
	 */
	private void postProfileChanged() {
		Set<String> set = projectSimulators.keySet();
		IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
		SimulationProfile profile=null;
		try {
			profile = new SimulationProfile(store.getString(SimulationView.LASTACTIVE));
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
		}

		for (String key:set) {
			Simulation sim = projectSimulators.get(key);
			sim.profileChanged(profile);
		}
	}

	
	/**
	 * Splits the tab between the controls and a stack of per-nature panels. Each Simulation
	 * creates its panel here, so this needs the simulators loaded by the constructor, and it needs
	 * the projectSelector that buildLeftSide creates, which is read at the end.
	 */
	private void createStartTab(TabItem tabItem) {
		SashForm form = new SashForm(tabFolder, SWT.HORIZONTAL);
		form.setVisible(true);
		tabItem.setControl(form);  

		form.setLayout(new FillLayout());
		Composite containerA = new Composite(form, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 5;
		containerA.setLayoutData(data);

		buildLeftSide(containerA);

		// construct right side
		rightSide = new Composite(form,SWT.NONE);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 6;
		rightSide.setLayoutData(data); 
		rightSideLayout = new StackLayout();
		rightSide.setLayout(rightSideLayout);  

		// Weights are relative, so 60 and 40 give the controls three fifths of the width and the
		// panels two fifths.
		form.setWeights(new int[] {60, 40 });  

		// get the tab content of each project simulator
		Set<String> set = projectSimulators.keySet();
		for (String key:set) {
			Simulation sim = projectSimulators.get(key);
			Composite content = sim.createProjectSpecificContent(rightSide);
			projectSimulatorsContent.put(key, content);
		}
		// Simulators receive the current profile once their panels exist.
		postProfileChanged();
		// No panel is shown at first. If a project is already selected, the panel of a matching
		// nature is shown, and the last match wins.
		rightSideLayout.topControl = null;
		IProject project = projectSelector.getSelectedProject();
		if (project != null) {
			try {
				Set<String> natureSet = projectSimulatorsContent.keySet();
				for (String nature:natureSet) {
					if (project.hasNature(nature)) {
						rightSideLayout.topControl = projectSimulatorsContent.get(nature);
					}
				}
			} catch (CoreException e) {
				Log.logException(e, CorePlugin.getPluginId());
			}
		}
		rightSide.layout();
	}
	




	/**
	 * Same two-pane shape as the Application tab, but split evenly: the message table on the left
	 * and the detail text on the right.
	 */
	private void createMessageTab(TabItem tabItem) {
		SashForm form = new SashForm(tabFolder, SWT.HORIZONTAL);
	
		tabItem.setControl(form);  

		form.setLayout(new FillLayout());
		Composite leftSide = new Composite(form, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 5;
		leftSide.setLayoutData(data);

		buildMessageTabLeft(leftSide);

		// construct right side
		Composite rightSide = new Composite(form,SWT.NONE);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 6;
		rightSide.setLayoutData(data);
		buildMessageTabRight(rightSide);

		form.setWeights(new int[] { 50, 50 });  
	}
	
	private void buildMessageTabLeft(Composite container) {
		
		container.setLayout(new GridLayout(1, false));
		Composite leftGroup = new Composite(container, SWT.NONE);
		ContextHelpSystem.setHelp(leftGroup,"com.jaltatia.sce.help.MessagesTab");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = false;
		leftGroup.setLayout(gridLayout);
		
		
		
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		leftGroup.setLayoutData(data);

		this.msgtable = new Table(leftGroup, SWT.SINGLE | SWT.READ_ONLY
				| SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		ContextHelpSystem.setHelp(msgtable,"com.jaltatia.sce.help.MessagesTab");
		GridData gdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdata.horizontalSpan = 1;
		gdata.heightHint = 200;
		msgtable.setLayoutData(gdata);
		msgtable.setLinesVisible(true);
		msgtable.setHeaderVisible(true);

		for (int i = 0; i < COLUMNS.length; i++) {
			TableColumn column = new TableColumn(msgtable, SWT.LEFT);
			column.setText(COLUMNS[i]);
			column.setWidth(WIDTHS[i]);
		}

		// The table allows a single selection, and the selected row index is the ExecutionEvents
		// key. If the index is not found, currentEvent keeps its previous value and that event is
		// shown.
		msgtable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				/* An Item was selected. */
				TableItem[] selection = msgtable.getSelection();
				for (int i = 0; i < selection.length; i++) {
					TableItem item = selection[i];
					if (item != null) {
						int ind = msgtable.indexOf(item);
						if (ind >= 0) {
							currentEvent = ExecutionEvents
									.get(ind);
						}
					
						// Cleared first, because displayMessageDetails only appends text.
						messages.setText("");
						if (currentEvent != null) {
							displayMessageDetails(currentEvent.getMsgType(),
									currentEvent.getMsgTo(), currentEvent
											.getMsgFrom(), currentEvent
											.getMsgSubject(), currentEvent
											.getMsgBody(), currentEvent
											.getAttachments(), currentEvent
											.getBCC(), currentEvent.getCC());
						}
						
					}
				}
			}
		});
	}
	
	private void buildMessageTabRight(Composite container) {
		container.setLayout(new GridLayout(1,false));
        Composite rightGroup = new Composite(container, SWT.NONE);
        ContextHelpSystem.setHelp(rightGroup, "com.jaltatia.sce.help.MessagesTab");
		GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.makeColumnsEqualWidth = false;
        rightGroup.setLayout(gridLayout);
		
		GridData data = new GridData(GridData.FILL_BOTH); 
        data.grabExcessHorizontalSpace = true;
        rightGroup.setLayoutData(data);
        
        // Read-only, wrapping detail pane that displayMessageDetails fills and then shades light
        // gray line by line.
        messages = new StyledText(rightGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY );
        messages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));                                                                                        

        data = new GridData(GridData.FILL_BOTH); 
        messages.setLayoutData(data);
        
	}

	/**
	 * Builds the two tabs in order. msgtable, used at the end, exists only after createMessageTab
	 * has run. The Messages tab starts with the empty icon, which stopAnimation also restores.
	 */
	private void configureUI() {
    	startTab = new TabItem(tabFolder,SWT.NONE);
    	createStartTab(startTab);
    	startTab.setText("Application");
		
		messageTab = new TabItem(tabFolder,SWT.NONE);
		createMessageTab(messageTab);
		messageTab.setText("Messages");
		messageTab.setImage(Images.getImage(CorePlugin.getDefault(),"empty.gif"));

		// Showing the Messages tab or hovering over its table counts as seeing the new messages,
		// so either one stops the blinking icon.
		messageTab.getControl().addListener(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				stopAnimation();
			}
    	});
		
		msgtable.addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				stopAnimation();
			}
    	});
	}
	
	/**
	 * Each contributed action element must create an Action, which is appended to the view's
	 * drop-down menu. One that fails to load is logged and skipped.
	 */
	private void loadSimulatorMenuActions() {
		IActionBars actionBars = getViewSite().getActionBars();
		IMenuManager dropDownMenu = actionBars.getMenuManager();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry.getExtensionPoint(SIMMENUACTIONS_EXTENSION_POINT_ID);
		for(IExtension extension: ep.getExtensions()){
			for(IConfigurationElement  elem: extension.getConfigurationElements()){
				if(elem.getName().equals(ELEM_TAG_ACTION)){
					try {
						Action act = (Action) elem.createExecutableExtension(ATTRIB_CLASS);
						dropDownMenu.add(act);
					} catch (CoreException e) {
						Log.logErrorMessage("Unable to load simulator menu Action \""+elem.getAttribute(ATTRIB_CLASS)+
											"\".  See exception details.", CorePlugin.getPluginId());
					    Log.logException(e, CorePlugin.getPluginId());
					}
				}
			}
		}
	}

	/**
	 * The tabs are built before the contributed menu actions are loaded. getViewSite is usable
	 * here because the workbench initialises the part before it calls createPartControl.
	 */
	public void createPartControl(Composite parent) {
		tabFolder = new TabFolder(parent, SWT.BOTTOM);
		ContextHelpSystem.setHelp(tabFolder,"com.jaltatia.sce.help.AVB_view");
		configureUI();
		loadSimulatorMenuActions();
	}


	
	/**
	 * Progress-dialog job that makes sure Tomcat is up for the project. When preference
	 * "avb.autorestarttomcat" equals "1", it always restarts Tomcat, pauses 3 seconds, then waits
	 * for readiness. Otherwise it starts Tomcat only when tomcatReady reports false. Every
	 * exception is logged, and done() in finally always ends the task.
	 */
	class TomcatLaunch implements IRunnableWithProgress {
		String projectName;
		TomcatLaunch (String projectName){
			this.projectName=projectName;
		}
		public void run(IProgressMonitor monitor) {
			try {
				monitor.beginTask("Starting simulation", 10);
				IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
				String autorestartTomcat = store.getString("avb.autorestarttomcat");
				
				if (autorestartTomcat.equals("1")){
					try {
						monitor.setTaskName("Restarting Tomcat");
						new TomcatLauncher(TomcatLauncher.RESTART);
						// short pause before waiting for Tomcat to become ready
						try {
							Thread.sleep(3000);
						} catch (Exception ex) {}
						TomcatUtil.waitForTomcatReady(projectName,monitor);
						monitor.worked(1);
					} catch (Exception e) {
						Log.logException(e, CorePlugin.getPluginId());
					}
				} else {
					monitor.setTaskName("Checking for Tomcat");
					if (! TomcatUtil.tomcatReady()){
						monitor.worked(1);
						monitor.setTaskName("Starting Tomcat");
						new TomcatLauncher(TomcatLauncher.START);
						TomcatUtil.waitForTomcatReady(projectName,monitor);
						monitor.worked(1);
					} else {
						monitor.worked(1);
					}
				}
				// Cancellation is checked only here, after the Tomcat step has returned.
				if (monitor.isCanceled()) {
					monitor.done();
					return;
				}
				monitor.worked(1);
			} catch (Exception e) {
				Log.logException(e, CorePlugin.getPluginId());
			} finally {
				monitor.done();
			}
		}
		
		
	}
 
	
	/**
	 * Runs TomcatLaunch forked and cancelable inside a modal progress dialog, which holds this
	 * call until the job ends. It returns false only when the dialog run itself throws, such as an
	 * InterruptedException. Errors inside TomcatLaunch are caught and logged there, so they still
	 * give true.
	 */
	private boolean fireupTomcat(String projectName){
		boolean result=false;
		try {
			IRunnableWithProgress operation; 
			operation = new TomcatLaunch(projectName);
			new ProgressMonitorDialog(CorePlugin.getStandardDisplay().getActiveShell()).run(true, true,operation);
			result = true;
		} catch (Exception e) {
		    Log.logException(e, CorePlugin.getPluginId());
			result = false;
		}
		return result;
	}

	/**
	 * Blanks the browser of the email preview view when both the view and its browser exist. The
	 * browser is also kept in the browser field.
	 */
	private void clearEmailPreview(){
		EmailPreviewView emailpreviewview = EmailPreviewView.getInstance();
    	if(emailpreviewview != null){
    		browser =  emailpreviewview.getBrowser();
    		if(browser != null){
    			browser.setText("");
    			browser.setFocus();
    		}
    	}
	}
	/**
	 * Shared entry for Run, Debug and Remote Debug, and callers check selProject for null first.
	 * It stops the blinking icon, disables both buttons, and clears the table, detail text, event
	 * map, row counter and email preview, so new rows start at index 0. Then it enables End, marks
	 * the application active and starts the run.
	 */
	private void initiateIncomingCall(Simulation.RunType runType) {
		stopAnimation();
		setEnabledRun(false);
		setEnabledDebug(false, selProject);
		eventsCount =0;
		messages.setText("");
		msgtable.removeAll();
		clearEmailPreview();
		ExecutionEvents.clear();
		endApplication.setEnabled(true);
		this.applicationActive = true;   
		runApplication(selProject, runType);
	}
	
	/**
	 * After loadSimulatorExtensions the array is non-null, though it may be empty. The latch
	 * counts every simulator the extensions report: extensions with 2 and 1 give a count of 3. The
	 * wait ends when the count reaches zero or after 3 seconds, whichever comes first, and which
	 * one ended it is not checked.
	 */
	private void startConnectorSimulators(IProject project, SimulationProfile profile) {
		loadSimulatorExtensions(project);
		try {
			int size=0;
			if (extensionSimulators != null) {
				for (SimulatorExtension sim:extensionSimulators) {
					size+=sim.getSimulatorCount();
				}
			}
			CountDownLatch latch = new CountDownLatch(size);
			// Clears the current thread's interrupt flag, so a pending interrupt does not make
			// await throw at once.
			Thread.interrupted();
			for (int i = 0; i < extensionSimulators.length; i++) {
				extensionSimulators[i].startSimulator(latch, profile);
			}
			latch.await(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}

	private void stopConnectorSimulators() {
		if (extensionSimulators != null) {
			for (int i = 0; i < extensionSimulators.length; i++) {
				extensionSimulators[i].stopSimulator();
			}
		}
	}

	/**
	 * Public entry that does not touch the buttons or applicationActive; initiateIncomingCall sets
	 * those. It cleans up every Simulation, readies Tomcat, builds the profile from the combo,
	 * starts the connector simulators, then initiates each Simulation whose nature the project
	 * has. Remote debug skips both the Tomcat and the connector steps.
	 */
	public void runApplication(IProject project, Simulation.RunType runType) {
		for (Simulation sim:projectSimulators.values()) {
			sim.cleanupFromApplicationRun();
		}
		if (runType != Simulation.RunType.REMOTE_DEBUG){
			fireupTomcat(project.getName());
		}
		SimulationProfile profile =null;
		try {
			// The combo text, not the stored preference, chooses the profile. If the profile
			// cannot be built, the run stops here, after the Tomcat step, and no simulator is
			// started.
			profile = new SimulationProfile(activeProfile.getText());
		} catch (Exception e) {

			CORE.showMessage(IStatus.ERROR, "Selected Profile is invalid");
			activeProfile.setFocus();
			return;
		}
		// connector simulators are started before the application is initiated, except for remote debug
		if (runType != Simulation.RunType.REMOTE_DEBUG) { startConnectorSimulators(project, profile);}

		// A project with several registered natures initiates each matching Simulation. An
		// exception from one is logged, and the rest still run.
		Set<String> natureSet = projectSimulatorsContent.keySet();
		for (String nature:natureSet) {
			try { 
				if (project.hasNature(nature)) { 
					Simulation sim = projectSimulators.get(nature);
					sim.initiateApplication(tabFolder, profile, project, runType);
				}
			} catch (Exception e) {
				Log.logException(e, CorePlugin.getPluginId());
			}
		}
	}

	/**
	 * Enabling asks the Simulation of each nature the project has. canDebug sets the button, and
	 * canRemoteDebug decides whether the Remote Debug menu is attached, with the last match
	 * winning. A project with no registered nature leaves the button as it was.
	 */
	private void setEnabledDebug(boolean enabled, IProject project) {
		if (!enabled) {
			debugApplication.setEnabled(false);
		} else if (project != null && applicationActive == false) {
			try {
				Set<String> natureSet = projectSimulatorsContent.keySet();
				for (String nature:natureSet) {
					if (project.hasNature(nature)) {
						Simulation sim = projectSimulators.get(nature);
						debugApplication.setEnabled(sim.canDebug());
						if(sim.canRemoteDebug()){
							debugApplication.setMenu(remoteDebugMenu);
						} else {
							debugApplication.setMenu(null);
						}
						
					}
				}
			} catch (CoreException e) {
				Log.logException(e, CorePlugin.getPluginId());
			}
		} else {
			// no project or application still active, shut down debug button
			debugApplication.setEnabled(false);
		}
	}

	private void setEnabledRun(boolean enabled) {
		if (!enabled) {
			runApplication.setEnabled(false);
		} else if (applicationActive == false) {
			runApplication.setEnabled(enabled);
		} else {
			// application still active, shut down run button
			runApplication.setEnabled(false);
		}
	}


	/**
	 * End handler, also called by dispose, when the widgets may already be disposed; that is why
	 * the disposal checks are here. The flag is cleared before setEnabledRun and setEnabledDebug,
	 * so they really enable the buttons.
	 */
	private void terminateApplication() {
		applicationActive = false;
		if (runApplication != null && !runApplication.isDisposed()) {
			setEnabledRun(true);
			setEnabledDebug(true, selProject);
		}
		if (endApplication != null && !endApplication.isDisposed()) {
			endApplication.setEnabled(false);
		}	
		stopAnimation();
		terminateApplication(selProject);
	}

	/**
	 * Tells each Simulation that matches the project's natures to terminate. It then stops every
	 * connector simulator, even for a null project, and nulls the array so the next run reloads
	 * extensions for its own project.
	 */
	public void terminateApplication(IProject project) {
		if (project != null) {
    	Set<String> natureSet = projectSimulatorsContent.keySet();
    	for (String nature:natureSet) {
			try {
				if (project.hasNature(nature)) { 
	    			Simulation sim = projectSimulators.get(nature);
	    			sim.terminateApplication();
	    		}
			} catch (Exception e) {
				Log.logException(e, CorePlugin.getPluginId());
			}
		}
		}
		// stop the connector simulators last
		for (int i=0, size=(extensionSimulators != null? extensionSimulators.length:0); i < size; i++) {
			extensionSimulators[i].stopSimulator();
		}
		extensionSimulators =null;
	}
	
	/**
	 * Called when the application finishes by itself. Buttons are reset, and only connector
	 * simulators are stopped. The cached extension array is cleared so the next run reloads it.
	 */
	public void applicationEnded() {
		applicationActive = false;
		if (runApplication != null && !runApplication.isDisposed()) {
			setEnabledRun(true);
			setEnabledDebug(true, selProject);
		}
		if (endApplication != null && !endApplication.isDisposed()) {
			endApplication.setEnabled(false);
		}
		// Unlike terminateApplication, the Simulations are not told to terminate, and the blinking
		// icon keeps going until the user views the messages.
		stopConnectorSimulators();
		extensionSimulators = null;
	}

	
	

	public void setFocus() {
		// Focus goes to the Run button whenever the workbench activates this view.
		runApplication.setFocus();
	}



	public void dispose() {
		// super.dispose runs first, so terminateApplication relies on its disposal checks for the
		// buttons and on stopAnimation's check of messageTab.
		super.dispose();
		terminateApplication();
	}

	/**
	 * The result is cached until terminateApplication or applicationEnded sets the array back to
	 * null. A later run with a different project reuses the simulators chosen for the first
	 * project until then.
	 */
	private void loadSimulatorExtensions(IProject project) {
		// A simulator service is loaded when any of its nature children names a nature of the
		// project. A CoreException from hasNature counts as no match for that child. Afterwards
		// the array is non-null, and empty if nothing matched.
		if (this.extensionSimulators == null) {
			// collect the simulator services registered for the project's natures
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint ep = registry.getExtensionPoint(SIMEXT_EXTENSION_POINT_ID);
			List<Object> elements = new ArrayList<Object>();
			for(IExtension extension: ep.getExtensions()){
				for(IConfigurationElement  elem: extension.getConfigurationElements()){
					if(elem.getName().equals(ELEM_TAG_SIMULATOR)){
						boolean add=false;
						for(IConfigurationElement child:elem.getChildren()){
							String natureId = child.getAttribute(ATTRIB_ID);
							try {
								if (project.hasNature(natureId)) {
									add=true;
								}
							} catch (CoreException e) {
							}
						}
						if (add) {
							try {
								elements.add(elem.createExecutableExtension(ATTRIB_CLASS));
							} catch (CoreException e) {
								Log.logErrorMessage("Unable to load simulator \""+elem.getAttribute(ATTRIB_CLASS)+
										"\".  See exception details.", CorePlugin.getPluginId());
								Log.logException(e, CorePlugin.getPluginId());
							}
						}
					}
				}
			}
			// toArray stores each created object in a SimulatorExtension array, so every
			// contributed class must be of that type.
			this.extensionSimulators = elements.toArray(new SimulatorExtension[0]);
		}
	}

	/**
	 * Non-null while the Messages tab icon is blinking. stateChanged starts the thread, and
	 * stopAnimation interrupts it and clears this field.
	 */
	private Thread animationThread = null;
	/**
	 * Alternates the Messages tab icon between two images once a second. Each change runs on the
	 * UI thread through syncExec and is skipped once the tab is disposed. The loop ends only when
	 * the thread is interrupted, which stopAnimation does.
	 */
	private void startAnimation() {
		if (animationThread!=null) {
			return;
		}
		animationThread = new Thread(new Runnable() {
			public void run() {
				try {
					boolean toggle=true;
					while (true) {
						if (toggle) {
							CorePlugin.getStandardDisplay().syncExec(new Runnable() {
								public void run() {
									if (! messageTab.isDisposed()) {
										messageTab.setImage(Images.getImage(CorePlugin.getDefault(),"large.gif"));
									}
								}
							});
							toggle=false;
						} else {
							CorePlugin.getStandardDisplay().syncExec(new Runnable() {
								public void run() {
									if (! messageTab.isDisposed()) {
										messageTab.setImage(Images.getImage(CorePlugin.getDefault(),"small.gif"));
									}
								}
							});
							toggle=true;
						}
		
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
				}
			}	
		});
		animationThread.start();
	}
	
	/**
	 * Works whether or not a thread is running: it interrupts any running thread, forgets it and
	 * restores the empty icon. syncExec runs the reset on the UI thread and waits for it to
	 * finish.
	 */
	private void stopAnimation() {
		if (animationThread!=null) {
			animationThread.interrupt();
		}
		animationThread=null;
		CorePlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				if (! messageTab.isDisposed()) {
					messageTab.setImage(Images.getImage(CorePlugin.getDefault(),"empty.gif"));
				}
			}
		});
	}
	
	
    /**
     * Each event becomes table row n and map key n, where n is eventsCount, and then replaces the
     * detail pane; the third event of a run gets row and key 2. The icon starts blinking only if
     * it is not already blinking.
     */
    public void stateChanged(ExecutionEvent evt){
    	if(animationThread == null){
    		startAnimation();
    	}
    	loadInputs(evt,eventsCount);
    	ExecutionEvents.put(eventsCount,evt);
    	messages.setText("");
    	displayMessageDetails(evt.getMsgType(), evt.getMsgTo(), evt.getMsgFrom(), evt.getMsgSubject(), evt.getMsgBody(),evt.getAttachments(),evt.getBCC(),evt.getCC());
		eventsCount++;  
    }
    
    private void loadInputs(ExecutionEvent evt, int count) {
    	
		// Inserting at index count keeps the table in arrival order, matching the map key used for
		// the same event.
		TableItem item = new TableItem(msgtable, SWT.NULL, count);

		// Column 0 shows an icon for "email" or "sms" and the raw type text otherwise. A null
		// field leaves its cell empty.
		if (evt.getMsgType() != null) {
			if (evt.getMsgType().equals("email")) {
				item.setImage(0, Images.getImage(CorePlugin
						.getDefault(), "email.png"));
			} else if (evt.getMsgType().equals("sms")) {
				item.setImage(0, Images.getImage(CorePlugin
						.getDefault(), "SMS.png"));
			} else {
				item.setText(0, evt.getMsgType());
			}
		}
		
		if (evt.getMsgFrom() != null) {
			item.setText(1, evt.getMsgFrom());
		}
		if (evt.getMsgTo() != null) {
			item.setText(2, evt.getMsgTo());
		}

		if (evt.getMsgSubject() != null) {
			item.setText(3, evt.getMsgSubject());
		}
		// Attachments are shown in the list's toString form.
		if (evt.getAttachments() != null) {
			    item.setText(4, evt.getAttachments().toString());
		}

	}
    
    /**
     * The third parameter is used as the range length, not as an end offset. Callers pass the
     * length of the label to bold, such as 6 for "Type: ". setStyleRange overwrites any style
     * already on those characters.
     */
    public void setFontBold(final StyledText control,
			final int start, final int end) {
		final StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = end;
		styleRange.fontStyle = SWT.BOLD;

		// Set StyleRange
		control.setStyleRange(styleRange);
	}
  
 
	
	/**
	 * Appends a header and one line per non-null field, bolding only each label: the char count is
	 * taken before the append and used as the start. If the text holds 100 characters, "To: x"
	 * bolds offsets 100 to 103. Cc and Bcc are also skipped when empty, and the body follows after
	 * a blank line.
	 */
	private void displayMessageDetails(String type,String to, String from, String subject , String body, List<String> attachments,String bcc, String cc){
		int countstart=0;
		countstart=messages.getCharCount(); 
		messages.append("MESSAGE DETAILS:\n\n");
		// 16 is the length of "MESSAGE DETAILS:", so the two newlines after it stay unbolded.
		setFontBold(messages, countstart, 16);

	
		if(type != null){
			countstart=messages.getCharCount();
			messages.append("Type: "+type+"\n");
			setFontBold(messages, countstart,6);
		}
		if(from != null){
			countstart=messages.getCharCount();
			messages.append("From: "+from +"\n");
			setFontBold(messages,countstart, 6);
		}
		if(to != null){
		  	countstart=messages.getCharCount();
		  	messages.append("To: "+to+"\n");
		  	setFontBold(messages, countstart, 4);
		}
		if(cc != null && !cc.isEmpty()){
		  	countstart=messages.getCharCount();
		  	messages.append("Cc: "+cc+"\n");
		  	setFontBold(messages, countstart, 4);
		}
		if(bcc != null && !bcc.isEmpty()){
		  	countstart=messages.getCharCount();
		  	messages.append("Bcc: "+bcc+"\n");
		  	setFontBold(messages, countstart, 5);
		}
		if(subject != null){
			countstart=messages.getCharCount();
			messages.append("Subject: " +subject+"\n");
			setFontBold(messages, countstart, 9);
		}
		if(attachments != null){
			countstart=messages.getCharCount();
			messages.append("Attachments: "+attachments +"\n");
			setFontBold(messages, countstart, 13);
		}
		if(body != null){
			messages.append("\n" + body);
		}
		
		Color lightgray = PlatformUI.getWorkbench().getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		int lineafter = messages.getLineCount();
		messages.setLineBackground(0, lineafter, lightgray);
		
		
	  	// For email, the preview view found by part name is closed and then opened again by id.
	  	// The body is then loaded into its browser, converted to HTML first when isHTMLContentType
	  	// says it is not HTML.
	  	if ("email".equals(type)){
	  		String emailPreviewId = "com.jaltatia.ade.common.views.EmailPreviewView";
	    	IWorkbenchWindow workbenchWindow = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
	    	IViewReference[] references = workbenchWindow.getActivePage().getViewReferences();
	    	IViewReference emailreference = null;
	    	for(IViewReference reference:references){
	    		// When several references carry this part name, the last one found is the one
	    		// hidden.
	    		if(reference.getPartName().equals("Email Preview")){
	    			emailreference = reference;
	    		}
	    	}
			   try {
				   if(emailreference != null){
		    		workbenchWindow.getActivePage().hideView(emailreference);
				   }
		    	workbenchWindow.getActivePage().showView(emailPreviewId);
		       } catch (Exception ex) {
		        	ex.printStackTrace();
		       }
		       if(body != null){
	    	  	EmailPreviewView emailpreviewview = EmailPreviewView.getInstance();
	    	  	// Null checks cover a missing view or browser. The browser is kept in the browser
	    	  	// field, as clearEmailPreview also does.
	    	  	if(emailpreviewview != null){
	    		 	browser =  emailpreviewview.getBrowser();
	    			if(browser != null){
	    				String browserText=body;
	    				if (!EmailPreviewView.isHTMLContentType(browserText)) {
		    		  		 browserText = EmailPreviewView.stringToHTMLString(browserText);
	    				}
	    				browser.setText(browserText);
	    				browser.setFocus();
	    			}
	    		}
		  	}
	}
  	
  }
  
}
