/*
 * Packages runtime support libraries into a ZIP for the application server the user picks, along
 * with optional pluggable connector libraries and web apps and the runtime configuration
 * application. init adds only the settings page, getNextPage builds the library and web app
 * selection page for the chosen server, and performFinish runs a runnable in the wizard's
 * container. That runnable collects the support items, fills build properties, has
 * RTSupportScriptGenerator build an Ant project, writes it to a temporary file and runs the named
 * targets through AntRunner. For JBoss the generator also writes a module.xml to a temporary file
 * kept in the static moduleFile, which the runnable's finally block deletes once Ant has run. The
 * chosen destination directory is saved to the plug-in preferences after every finish.
 */
package com.jaltatia.sce.core.ui.wizards;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.core.ApplicationServer;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.jaltatia.sce.core.PluggableConnectorConfigItem;
import com.jaltatia.sce.core.extensions.IRuntimeSupportCopyHelper;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.jaltatia.sce.core.internal.extensions.IPluggableConnectorWebApp;
import com.jaltatia.sce.core.internal.extensions.IRuntimeSupportItem;
import com.jaltatia.sce.core.internal.extensions.RuntimeSupportItem;
import com.jaltatia.sce.core.ui.wizards.export.BuildScriptGenerator;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Element;

/**
 * A wizard for exporting runtime support libraries.  
 */
public class ExportRuntimeSupportWizard extends Wizard implements
		IExportWizard {

	/** The key of the preference for the last selected destination directory. */
	private static final String PREFKEY_LAST_DEST_DIR = 
		"exportRTSWizard.destDir";

	/** The hint (in pixels) for wrapping the UI labels. */
	private static final int LABEL_WIDTH_HINT = 500;
	
	/** Temporary file for the jboss module.xml file. */	
	private static File moduleFile = null;

	/**
	 * The page for the basic export settings (application server type,
	 * runtime configuration and destination directory).
	 */
	private ExportRuntimeSupportPage exportPage;
	
	/** 
	 * The page used for selecting Pluggable Connector libraries and WebApps 
	 * for inclusion in the runtime support packages.
	 */
	private RuntimeSupportSelectionPage selectionPage;
	
	/**
	 * Gets the pluggable connector config items from the given collection of 
	 * pluggable connectors.
	 * Returns only items have a destination that is TOMCAT_COMMON_LIB or
	 * TOMCAT_COMMON_CLASSES.
	 * 
	 * @param pdcs the collection of pluggable connectors.
	 * @return the corresponding runtime support config items.  The collection
	 * gets filled by instances of the class PluggableConnectorConfigItem.  
	 */
	private static Collection<PluggableConnectorConfigItem>
	getPluggableConnectorConfigItems(Collection<PluggableConnector> pdcs)
	{
		// Stays null until the first matching item is found, so no list is allocated when nothing
		// matches.
		Collection<PluggableConnectorConfigItem> items = null;
		
		// A connector with no config, or whose config has no items, adds nothing and is skipped.
		for (PluggableConnector connector : pdcs) {
			
			final PluggableConnectorConfig config = connector.getConfig();
			
			if (config == null) {
				continue;
			}
			
			final Collection<PluggableConnectorConfigItem> configItems = 
				config.getConfigItems();
			
			if (configItems == null) {
				continue;
			}
				
			for (PluggableConnectorConfigItem cfgItem : configItems) {
				
				// Only the two common-library destinations are kept. For example, a connector with
				// one TOMCAT_COMMON_LIB jar and one item for another destination adds just the
				// jar. Items from all connectors are appended in order, and duplicates are not
				// removed.
				switch (cfgItem.getDest()) {
					
				case TOMCAT_COMMON_LIB :
				case TOMCAT_COMMON_CLASSES :
					if (items == null) {
						items = new LinkedList<PluggableConnectorConfigItem>();
					}
					items.add(cfgItem);
					break;
					
				default:
					// Ignore other destinations
				}
			}
			
		}
		
		// Callers get an immutable empty list here, so code that removes from the result has to
		// check isEmpty first, as removeOverlappingRuntimeSupportItems does.
		if (items == null) {
			return Collections.emptyList();
		} 
		else {
			return items;
		}

	}
	
	/**
	 * Returns a collection of the pluggable connectors that contribute
	 * content for the entire runtime support files.
	 * @return the list of pluggable connectors 
	 */
	private static Collection<PluggableConnector>
	getContributingPluggableConnectors() 
	{
		// Starts from every registered connector, visible or not. The library table later narrows
		// the result to visible connectors through getVisiblePDCs.
		Collection<PluggableConnectorConfigItem> items = 
			getPluggableConnectorConfigItems(
					PluggableConnector.getRegisteredConnectors());
		
		// Remove any items that explicitly reference items in the Runtime Support
		// (which are accounted for seperately).
		items = removeOverlappingRuntimeSupportItems(items);
		
		// Also covers the case where every config item was already shipped as a base runtime
		// support item, so no connector remains to offer.
		if (items.isEmpty()) {
			return Collections.emptyList();
		}
		
		// Filter down to just the PDC ids
		final Set<String> pdcIds = new HashSet<String>();
		
		// The set holds each connector once even when it has several items. For example, connector
		// A with two jars and B with one jar give two ids.
		for (final PluggableConnectorConfigItem i : items) {
			pdcIds.add(i.getConnectorId());
		}
		
		// Get the list of actual PDC instances.
		final Collection<PluggableConnector> pdcs = 
			new ArrayList<PluggableConnector>(pdcIds.size());
		
		// Connectors are looked up again by id, so the list order follows the HashSet's iteration
		// and not registration order.
		for (final String id : pdcIds) {
			pdcs.add(PluggableConnector.getRegisteredConnector(id));
		}
		
		return pdcs;
	}
	
	/**
	 * Removes any pluggable connector config items from the given collection 
	 * that correspond to runtime support items that explicitly refer to them.
	 * 
	 * @param items the collection of connector config items.
	 * @return the given collection with any overlapping items removed.
	 */
	private static Collection<PluggableConnectorConfigItem>
	removeOverlappingRuntimeSupportItems(
			Collection<PluggableConnectorConfigItem> items) {
		
		// Returns the input unchanged, which also avoids calling iterator removal on the immutable
		// empty list getPluggableConnectorConfigItems can return.
		if (items.isEmpty()) {
			// No items (so no overlap)
			return items;
		}
		
		// These are the base support items. Any connector item that points at the same resource
		// URL is already packaged through them.
		final Collection<IRuntimeSupportItem> rtsItems = 
			RuntimeSupportItem.getSupportItems();
		
		Iterator<PluggableConnectorConfigItem> it = items.iterator();
		
		// The label lets the inner loop skip to the next config item after its first match, so
		// it.remove() runs at most once per element. A second call on the same element would throw
		// IllegalStateException.
		l1:
		while(it.hasNext()) {
			
			final PluggableConnectorConfigItem item = it.next();
			final URL url = item.getResourceURL();
			
			for (IRuntimeSupportItem i : rtsItems) {
				
				// The match uses URL.equals against each base item. Removal happens in place, so
				// the caller's collection is changed as well as returned.
				if (url.equals(i.getUrl())) {
					// same URL
					it.remove();
					continue l1;
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Returns a list of Pluggable Connectors that have been registered,
	 * but are not visible to users.  Items in this list are assumed to be 
	 * install only pluggable connectors (aka Library PDCs)
	 *   
	 * @return the list of PDCs that are not visible to the user but
	 * are still installed in the system.
	 */
	private static Collection<PluggableConnector>
	getAutomaticallyEnabledPDCs()
	{
		// Kept mutable because addPluggableConnectors appends the user's checked connectors to
		// this same list.
		final Collection<PluggableConnector> auto = 
			new LinkedList<PluggableConnector>();
		
		for (final PluggableConnector pdc : 
			PluggableConnector.getRegisteredConnectors()) {
			
			// Only hidden connectors that are enabled qualify. The library table shows only
			// visible connectors, so a checked connector can never also come from this list.
			if (!pdc.isVisible() &&
				pdc.getState().equals(PluggableConnector.PluginState.ENABLED)) {
				auto.add(pdc);
			}
		}
		
		return auto;
	}
	
	/**
	 * Filters down the given collection of PDCs to only those that are visible
	 * to the user.
	 * 
	 * @param pdcs a list of connectors
	 * @return a new collection that contains the input items minus any
	 * invisible elements.
	 */
	private static Collection<PluggableConnector>
	getVisiblePDCs(Collection<PluggableConnector> pdcs)
	{
		// An empty input is handed back as is, without copying.
		if (pdcs.isEmpty()) {
			return pdcs;
		}
		
		// Filters a copy, so the caller's collection keeps its invisible connectors.
		final Collection<PluggableConnector> visible = 
			new ArrayList<PluggableConnector>(pdcs);
		
		Iterator<PluggableConnector> it = visible.iterator();
		
		while (it.hasNext()) {
			
			final PluggableConnector pdc = it.next();
			if (!pdc.isVisible()) {
				it.remove();
			}
		}
		
		return visible;
	}


	/**
	 * Only the settings page is registered here. The selection page depends on the chosen server,
	 * so getNextPage creates it.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Export Application Runtime Support Files");
		
		exportPage = new ExportRuntimeSupportPage(); 
		addPage(exportPage);
		
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) 
	{
		// Moving on from the settings page with a server chosen always leads to the selection
		// page.
		if (page == exportPage) {
			
			final ApplicationServer appServ = 
				exportPage.getSelectedApplicationServer();
			
			if (appServ != null) {
				
				// The page is rebuilt whenever the server changes, because its web app list is
				// filtered by server type when its controls are created.
				if (selectionPage == null 
						|| selectionPage.appServer != appServ) {
					selectionPage = 
						new RuntimeSupportSelectionPage(appServ);
					
					// The page is never registered through addPage, so its wizard and previous
					// page are set here to make Back and Finish work.
					selectionPage.setPreviousPage(page);
					selectionPage.setWizard(this);
				}
				
				return selectionPage;
			}
		}
		
		// With no server chosen, this falls back to the pages added through addPage, of which
		// exportPage is the only one.
		return super.getNextPage(page);
	}

	public boolean performFinish() 
	{
		// The container has to show a progress monitor before run is called with this runnable.
		setNeedsProgressMonitor(true);
		final IRunnableWithProgress runnable = createExportRunnable();
		
	    try {
			// fork=false runs the export on the UI thread, and cancelable=true lets the user
			// cancel. Cancelling surfaces as the InterruptedException that is ignored below.
			getContainer().run(false, true, runnable);
		}
	    catch (InvocationTargetException e) {
			// Failures from script writing or from Ant arrive wrapped in InvocationTargetException
			// and are only logged. The wizard still closes.
			Log.logException(e, "Error", 
					"Error generating runtime support files.", 
					CorePlugin.getPluginId());
		} 
	    catch (InterruptedException ignore) {
			// cancelled
		} 
	    
	    // Persist the users selected destination value.
		final String dest = exportPage.textDestDir.getText();
		// The destination is stored whether the export succeeded, failed or was cancelled.
		// createControl reads it back the next time the wizard opens.
		CorePlugin.getDefault().getPreferenceStore().setValue(
				PREFKEY_LAST_DEST_DIR, dest);
		
		// Always true, so the wizard closes after every finish attempt.
		return true;
	}

	/**
	 * Sets only the properties that do not depend on the server. getBuildScriptGenerator adds the
	 * server-specific directory and file names to the same Properties object.
	 */
	private Properties getBuildProperties(final ApplicationServer appServer) {
		
		final String copyRTConfig = 
			String.valueOf(exportPage.buttonInclRTConfig.getSelection());
		final String destDir = exportPage.textDestDir.getText();
		final Properties props = new Properties();
		// For example, a destination of "/out" gives a temporary directory of "/out/temp.folder",
		// which the cleanup target deletes after packaging.
		props.put(RTSupportScriptGenerator.BUILDPROP_DESTINATION_DIR, destDir);
		props.put(RTSupportScriptGenerator.BUILDPROP_TEMPORARY_DIR, 
				destDir + "/temp.folder");
		// The checkbox state is stored as "true" or "false". generateBuildScript reads it back
		// with Boolean.parseBoolean.
		props.put(RTSupportScriptGenerator.BUILDPROP_COPY_RTCONFIG, 
				copyRTConfig);
		
		return props;
	}

	/**
	 * Creates and returns the runnable object that performs the runtime
	 * support copying and zip-file packaging.
	 * @return a non-null runnable object.
	 */
	private IRunnableWithProgress createExportRunnable() {
		
		return new IRunnableWithProgress() {
			
			public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException
			{
				// Five units are reserved: one is marked here, one after the script is written and
				// one is handed to Ant's sub-monitor. done() closes the task at the end.
				monitor.beginTask("Exporting runtime support files.", 5);
				monitor.worked(1);
				
				// Base support items come first, then connector libraries, then external
				// resources. This whole collection is what the copy.files target copies.
				final Collection<IRuntimeSupportItem> zipItems = 
					RuntimeSupportItem.getSupportItems();
				
				addPluggableConnectors(zipItems);
				addExternalResources(zipItems);
				
				// Stays empty when the user finished without visiting the selection page.
				Collection<IPluggableConnectorWebApp> webApps = Collections.emptyList();
				if (selectionPage != null) {
					webApps = selectionPage.getSelectedWebApps();
				}
				
				final ApplicationServer appServer = 
					exportPage.getSelectedApplicationServer();

				final Properties buildProperties = 
					getBuildProperties(appServer);
				
				// This also fills in the server-specific build properties before the generator is
				// constructed.
				final BuildScriptGenerator generator = 
					getBuildScriptGenerator(appServer, buildProperties, 
						zipItems, webApps);
				
				// Must run before getBuildScript is read. For JBoss it also creates the temporary
				// module.xml that the finally block removes.
				generator.generateBuildScript();
				
				File buildScript = null;
				
				try {
					
					try {
						
						// The first cancellation check comes before any file is written. The
						// InterruptedException goes up to performFinish, which ignores it.
						if (monitor.isCanceled()) {
							throw 
							new InterruptedException("Operation cancelled");
						}
						
						buildScript = File.createTempFile("tmpbuildscript", "xml");
						final XmlWriter writer = new XmlWriter();
						// XmlWriter serializes the generated Ant project document into the
						// temporary build file that AntRunner loads.
						writer.write(generator.getBuildScript(), buildScript);
					} catch (IOException e) {
						throw new InvocationTargetException(e, 
								"Error generating build script");
					}
					
					// Counts the second progress unit, for the build script being written.
					monitor.worked(1);
					
					// AntRunner runs the temporary script with a fixed message property and a
					// console logger class given by name.
					final AntRunner antRunner = new AntRunner();
					antRunner.setBuildFileLocation(buildScript.getAbsolutePath());
					antRunner.setArguments("-Dmessage=Building");
					antRunner.addBuildLogger("com.jaltatia.sce.core.utils.ant.AntConsoleLogger");
					
					try {
						// Targets run in this order. create.warfile is left out because
						// create.zipfile calls it through antcall for WebLogic. copy.runtimeconfig
						// only acts when its property was set.
						antRunner.setExecutionTargets(new String[] {
								RTSupportScriptGenerator.TARGET_CREATE_TEMP_DIRS,
								RTSupportScriptGenerator.TARGET_COPY_FILES,
								RTSupportScriptGenerator.TARGET_CREATE_ZIPFILE,
								RTSupportScriptGenerator.TARGET_COPY_RTCONFIG, 
								RTSupportScriptGenerator.TARGET_COPY_WEBAPPS,
								RTSupportScriptGenerator.TARGET_CLEANUP });
						
						// A second cancellation check comes just before Ant starts, after the
						// script file has been written.
						if (monitor.isCanceled()) {
							throw 
							new InterruptedException("Operation cancelled");
						}
						
						// Ant's progress is shown as one unit of the main task, with the main
						// label in front of each subtask name.
						final IProgressMonitor antMonitor = new SubProgressMonitor(monitor, 1, 
								SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
							
						antRunner.run(antMonitor);
						
					} 
					catch (CoreException e) {
						// A failed Ant run is wrapped so that performFinish logs it together with
						// script-writing errors.
						throw new InvocationTargetException(e, 
								"Error running build script");
					}
					
				} finally {
					//Remove the JBoss module.xml temp file from the tmp dir.
					if (moduleFile != null) {
						// Runs after success, failure or cancellation. The static field is cleared
						// so a later export in the same session starts without a stale file.
						moduleFile.delete();
						moduleFile = null;
					}
				}
				
				monitor.done();
			}

			// External resource items are added after the connector items.
			private void addExternalResources(Collection<IRuntimeSupportItem> zipItems) 
			{
				zipItems.addAll(RuntimeSupportItem.getExternalResourceItems());
			}

			// Collects the hidden but enabled connectors plus those the user checked, then turns
			// their common-library config items into support items.
			private void addPluggableConnectors(
					Collection<IRuntimeSupportItem> zipItems) 
			{
				// Get the list of PDCs whose content should be added to
				// the zip-file.
				Collection<PluggableConnector> pdcs = 
					getAutomaticallyEnabledPDCs();

				// The library viewer only exists once the selection page's controls have been
				// created.
				if (selectionPage != null && 
						selectionPage.libraryTableViewer != null)  {
					// Add any that are selected
					final Object[] selected = 
						selectionPage.libraryTableViewer.getCheckedElements();
					
					int i = 0;
					while (i < selected.length) {
						pdcs.add((PluggableConnector) selected[i++]);
					}
				}
				
				// Get the list of connector config items.
				final Collection<PluggableConnectorConfigItem> configItems = 
					getPluggableConnectorConfigItems(pdcs);
				
				// The wrapper maps each item's destination to a support item type and renames the
				// jar on copy, through its copy helper.
				for (PluggableConnectorConfigItem cfgItem : configItems) {
					zipItems.add(new PDCRuntimeSupportItem(cfgItem));
				}
				
			}

			private BuildScriptGenerator
			getBuildScriptGenerator(final ApplicationServer appServer, 
					final Properties buildProperties, 
					final Collection<IRuntimeSupportItem> zipItems,
					final Collection<IPluggableConnectorWebApp> webApps) 
			{
				// Sets the lib and classes folders inside the ZIP, the runtime config file name
				// and the ZIP name for each server. Only WebLogic also gets a WAR file name.
				switch(appServer) {
				// The three Tomcat cases differ only in the ZIP file name.
				case Tomcat8:
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_LIB_DIR,
						"lib");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_CLASSES_DIR, 
						"lib");
				
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_RTCFG_NAME,
						"runtimeconfig.war");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_ZIPFILE_NAME,
						"runtimeSupportTomcat8.zip");
					break;
				case Tomcat6:
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_LIB_DIR,
						"lib");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_CLASSES_DIR,
						"lib");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_RTCFG_NAME,
						"runtimeconfig.war");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_ZIPFILE_NAME,
						"runtimeSupportTomcat6.zip");
					break;
				case Tomcat7:
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_LIB_DIR,
						"lib");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_CLASSES_DIR,
						"lib");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_RTCFG_NAME,
						"runtimeconfig.war");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_ZIPFILE_NAME,
						"runtimeSupportTomcat7.zip");
					break;
				// WebSphere places libraries under lib/ext and ships the runtime configuration as
				// an EAR instead of a WAR.
				case WebSphere:
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_LIB_DIR,
						"lib/ext");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_CLASSES_DIR,
						"lib/ext");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_RTCFG_NAME,
						"runtimeconfig.ear");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_ZIPFILE_NAME,
						"runtimeSupportWebSphere.zip");
					break;
				// For WebLogic, lib is also used under WEB-INF to build warlib.dir, so these
				// libraries end up in a separate WAR.
				case WebLogic:
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_LIB_DIR,
						"lib");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_CLASSES_DIR,
						"lib");
					buildProperties.setProperty(
						RTSupportScriptGenerator.BUILDPROP_RTCFG_NAME,
						"runtimeconfig.war");
					buildProperties.setProperty(
							RTSupportScriptGenerator.BUILDPROP_ZIPFILE_NAME,
							"runtimeSupportWebLogic.zip");
					buildProperties.setProperty(
							RTSupportScriptGenerator.BUILDPROP_WARFILE_NAME, 
							"runtimeSupportWebLogic.war");
					break;
				// JBoss places every jar in a module directory. generateBuildScript writes the
				// module.xml into that same directory.
				case JBossAS:
					buildProperties.setProperty(
							RTSupportScriptGenerator.BUILDPROP_LIB_DIR,
							"modules/com/jaltatia/od/main");
						buildProperties.setProperty(
							RTSupportScriptGenerator.BUILDPROP_CLASSES_DIR,
							"modules/com/jaltatia/od/main");
						buildProperties.setProperty(
							RTSupportScriptGenerator.BUILDPROP_RTCFG_NAME,
							"runtimeconfig.war");
					buildProperties.setProperty(
							RTSupportScriptGenerator.BUILDPROP_ZIPFILE_NAME, 
							"runtimeSupportJBoss7.zip");
				}
				
				// No project is passed, so the generator works only from these properties and
				// collections.
				return new RTSupportScriptGenerator(null, appServer,
						buildProperties, zipItems, webApps);
			}
		};
	}
	
	/**
	 * The wizard page for basic settings such as the application server 
	 * type and the control over whether the Runtime Configuration web app
	 * should be included in the output.
	 *
	 */
	private class ExportRuntimeSupportPage extends WizardPage {

		/** A combo used for selecting the Application Server type. */
		private Combo comboAppServer;
		
		/** Includes the runtime configuration web application. */
		private Button buttonInclRTConfig;
		
		/** The text field used for entering the destination directory. */
		private Text textDestDir;


		/**
		 * Page name "pg1", a fixed title, and no image.
		 */
		public ExportRuntimeSupportPage() {
			super("pg1", "Export Runtime Support", null);
		}
		
		/**
		 * A three-column grid: the two groups span every column, and the destination row uses one
		 * column each for its label, text field and Browse button.
		 */
		public void createControl(Composite parent) 
		{
			getShell().setText("Export Runtime Support");
			setDescription("Produce a ZIP file that contains required " +
					"libraries for the Orchestration Designer runtime.");
			
			final Composite control = new Composite(parent, SWT.NONE);
			// Three columns are needed so the destination row can place label, field and button
			// side by side.
			control.setLayout(new GridLayout(3, false));
			
			ContextHelpSystem.setHelp(control, 
				"com.jaltatia.sce.help.ExportRTSupport");
			
			// Runtime Support Files info.
			Group group = new Group(control, SWT.NONE);
			group.setText("Runtime Support");
			group.setLayoutData(new GridData(
					SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
			group.setLayout(new GridLayout(2, false));

			Label label = new Label(group, SWT.WRAP);
			label.setText("The runtime support ZIP file contains required JAR " +
					"and other configuration files required by the Orchestration " +
					"Designer runtime and associated data connectors.  The runtime " +
					"support files must be installed on each application server that " +
					"will host Orchestration Designer applications.\n" +
					"The runtime support files only need to be installed once " +
					"per application server and after a Orchestration Designer version " +
					"update.\n" +
					"Consult the Orchestration Designer developers guide for runtime " +
					"support installation instructions.");
			
			GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1);
			gd.widthHint = LABEL_WIDTH_HINT;
			label.setLayoutData(gd);
			
			// An empty label spanning both columns acts as a vertical spacer before the server
			// row.
			label = new Label(group, SWT.NONE);
			gd = new GridData();
			gd.horizontalSpan = 2;
			label.setLayoutData(gd);
			
			label = new Label(group, SWT.NONE);
			label.setText("Application Server");
			
			comboAppServer = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
			// getSelectedApplicationServer maps the selected index straight into
			// ApplicationServer.values(), so these display strings must follow the enum's order.
			comboAppServer.setItems(ApplicationServer.getDisplayStrings());
			comboAppServer.setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			// Runtime Configuration Web App
			group = new Group(control, SWT.NONE);
			group.setText("Runtime Configuration");
			group.setLayoutData(new GridData(
					SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
			group.setLayout(new GridLayout());
			
			label = new Label(group, SWT.WRAP);
			label.setText("The Runtime Configuration application is a web-" +
					"based application that must be installed on each " +
					"application server that will host Orchestration Designer " +
					"applications. \nThis web-based application (after " +
					"it has been installed on the application server), " +
					"is used for configuring various settings such as the " +
					"license server URL, proxy settings, etc. that Orchestration " +
					"Designer applications will use at runtime.\n" +
					"Consult the Orchestration Designer developers guide for runtime " +
					"configuration installation and configuration instructions.");
			gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1);
			gd.widthHint = LABEL_WIDTH_HINT;
			label.setLayoutData(gd);

			// An empty label placed ahead of the checkbox inside the one-column group.
			label = new Label(group, SWT.NONE);
			buttonInclRTConfig = new Button(group, SWT.CHECK);
			buttonInclRTConfig.setText(
					"Export Orchestration Designer runtime configuration " +
					"application.");
			buttonInclRTConfig.setToolTipText(
					"The runtime configuration application (runtimeconfig) " +
					"is a web application that must be installed and " +
					"configured on the target application server.");
			// Checked by default, so the runtime configuration app is exported unless the user
			// opts out.
			buttonInclRTConfig.setSelection(true);
			
			// Destination...
			label = new Label(control, SWT.NONE);
			label.setText("Destination Directory");
			
			textDestDir = new Text(control, SWT.SINGLE | SWT.BORDER);
			textDestDir.setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			IPreferenceStore store = 
				CorePlugin.getDefault().getPreferenceStore();
			// A destination never saved before comes back as the store's default string. An empty
			// value keeps the page incomplete.
			final String destDir = store.getString(PREFKEY_LAST_DEST_DIR);
			textDestDir.setText(destDir);
			
			final Button browse = new Button(control, SWT.PUSH);
			browse.setText("Browse");
			browse.setLayoutData(new GridData(75, SWT.DEFAULT));
			browse.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					
					final DirectoryDialog dlg = 
						new DirectoryDialog(getShell());
					dlg.setMessage(
						   "Select the destination directory for the " +
						   "runtime support files.");
					dlg.setText("Select destination directory");
					// The dialog starts at the directory loaded from preferences, not at whatever
					// is currently typed in the field.
					dlg.setFilterPath(destDir);
					
					final String dir = dlg.open();
					if (dir != null) {
						textDestDir.setText(dir);
						// Setting the text already fires the modify listener, so the page is
						// validated twice here. Both calls show messages.
						checkPageComplete(true);
					}
				}
			});

			// Any edit to the server combo or the destination field re-validates and shows
			// warnings.
			ModifyListener modListener = new ModifyListener() {
				
				public void modifyText(ModifyEvent e) {
					checkPageComplete(true);
				}
			};
			comboAppServer.addModifyListener(modListener);
			textDestDir.addModifyListener(modListener);
			
			// The first check is silent, so the page opens incomplete but without a warning
			// message.
			checkPageComplete(false);
			
			setControl(control);
		}
		
		/**
		 * Gets the currently selected Application Server.
		 * May return <code>null</code> if no application server has been
		 * selected.
		 * @return the selected application server. 
		 */
		ApplicationServer getSelectedApplicationServer() {
			// An index of -1 means nothing is selected yet. Any other index selects the enum
			// constant at that position.
			final int ix = comboAppServer.getSelectionIndex();
			if (ix == -1) {
				return null;
			}
			else {
				return ApplicationServer.values()[ix];
			}
		}
		
		/**
		 * Marks the page incomplete first, so every early return leaves Finish and Next disabled.
		 */
		protected void checkPageComplete(boolean showMsg) 
		{
			setPageComplete(false);
			
			// Check destination directory
			final String dest = textDestDir.getText();
			
			// Checks run in order: empty destination, missing or non-directory destination, then
			// no server. Only the first failure is reported; for example, an empty field with no
			// server shows only the destination warning.
			if (dest.length() == 0) {
				if (showMsg) {
					setMessage("A destination directory must be selected", 
							WARNING);
				}
				return;
			}
			
			// The path is checked on the file system as typed. Relative paths resolve against the
			// process working directory.
			final File dir = new File(dest);
			if (!dir.exists() || !dir.isDirectory()) {
				if (showMsg) {
					setMessage("The destination does not exist or " +
							"is not a valid directory.", WARNING);
				}
				return;
			}
			
			// Check Application server type
			int ix = comboAppServer.getSelectionIndex();
			if (ix == -1) {
				if (showMsg) {
					setMessage("An application server type must be selected", 
							WARNING);
				}
				return;
			}
			
			// Clears the last warning once all three checks pass.
			setMessage(null);
			setPageComplete(true);
		}
	}
	
	/**
	 * An IRuntimeSupportItem for Pluggable Connector specific items.
	 *
	 */
	private static class PDCRuntimeSupportItem implements IRuntimeSupportItem,
		IRuntimeSupportCopyHelper {
		
		/**
		 * The connector config item whose resource, destination and jar version this wrapper
		 * exposes.
		 */
		private final PluggableConnectorConfigItem pccitem; 
		
		PDCRuntimeSupportItem(PluggableConnectorConfigItem pccitem) 
		{
			this.pccitem = pccitem;
		}


		public URL getUrl() 
		{
			return pccitem.getResourceURL();
		}

		/**
		 * getPluggableConnectorConfigItems only lets the two destinations handled here through, so
		 * the exception branch is never reached along the wizard's own path.
		 */
		public Type getType() 
		{
			switch(pccitem.getDest()) {
			case TOMCAT_COMMON_LIB :
				// Common-lib jars become WARLIB items, which generateBuildScript places in
				// WEB-INF/lib for WebLogic and in the lib folder for other servers.
				return Type.WARLIB;
			case TOMCAT_COMMON_CLASSES :
				return Type.CLASSES;
			default:
				throw new IllegalArgumentException("Invalid destination: " + 
					pccitem.getDest() + ".  Only Pluggable Connectors who add " +
					"content to the runtime support can be included.");
			}
		}

		/**
		 * Returning itself makes generateBuildScript copy these items under the name from
		 * getExportedFileName instead of the source file name.
		 */
		public IRuntimeSupportCopyHelper getRuntimeSupportCopyHelper() {
			return this;
		}

		/**
		 * Appends the version number (if available) to the 
		 * string version of the incoming file name.
		 */
		public String getExportedFileName(File file) {
			// The file argument is not used; the name comes from the config item. For example,
			// parts "foo" and "jar" with version "2.1" give "foo-2.1.jar", and an empty version
			// gives the plain resource name.
			final String version = pccitem.getJarVersion();
			if (version.length() != 0) {
				return String.format("%s-%s.%s", pccitem.getResourceNameNoExtension(), 
						version, pccitem.getResourceNameExtension());
			}
			else {
				return pccitem.getResourceName();
			}
		}
		
	}
	
	/**
	 * This build script generator manages the process of 
	 * copying configured instances and other files into a single folder,
	 * and packaging those files in a ZIP file.
	 */
	private static final class RTSupportScriptGenerator 
			extends BuildScriptGenerator
	{
		
		//
		// BuildProperties
		//
		
		static final String BUILDPROP_DESTINATION_DIR = "destinationDirectory";
		/**
		 * Property keys shared with getBuildProperties and getBuildScriptGenerator, which fill
		 * them, and generateBuildScript, which reads them.
		 */
		static final String BUILDPROP_TEMPORARY_DIR = "temporaryDirectory";
		static final String BUILDPROP_ZIPFILE_NAME = "zipfileName";
		static final String BUILDPROP_WARFILE_NAME = "warfileName";
		static final String BUILDPROP_COPY_RTCONFIG = "copyRuntimeConfig";
		static final String BUILDPROP_LIB_DIR = "zipLibDir";
		static final String BUILDPROP_CLASSES_DIR = "zipClassesDir";
		static final String BUILDPROP_RTCFG_NAME = "runtimeConfigName";
		
		//
		// Targets
		//
		
		static final String TARGET_CREATE_TEMP_DIRS = "create.temp.directories";
		/**
		 * Target names used both when building the Ant project and in the runnable's execution
		 * list, so both places must use these constants.
		 */
		static final String TARGET_COPY_FILES = "copy.files";
		static final String TARGET_CREATE_ZIPFILE = "create.zipfile";
		static final String TARGET_CREATE_WARFILE = "create.warfile";
		/**
		 * This string is also the Ant property that the depends target sets and that this target's
		 * "if" attribute tests.
		 */
		static final String TARGET_COPY_RTCONFIG = "copy.runtimeconfig";
		static final String TARGET_COPY_WEBAPPS = "copy.webApps";
		static final String TARGET_CLEANUP = "cleanup";

		/**
		 * Support items to copy, as passed in. getFilteredItems removes entries from this same
		 * collection.
		 */
		private final Collection<IRuntimeSupportItem> zipItems;
		private final Collection<IPluggableConnectorWebApp> webApps;
		/**
		 * Drives the OSGi filtering, WebLogic's WAR handling, JBoss's module.xml and which web app
		 * archives are copied.
		 */
		private final ApplicationServer appServer;

		/**
		 * Constructs this build script generator.
		 * 
		 * @param fProject the base project.
		 * @param appServer the target application server.
		 * @param props the build script properties.
		 * @param zipItems the basic Runtime Support files
		 * content in the build.
		 * @param webApps the pluggable connector web apps
		 * content in the build.
		 */
		public RTSupportScriptGenerator(final IProject fProject, 
				final ApplicationServer appServer, 
				final Properties props,
				final Collection<IRuntimeSupportItem> zipItems,
				final Collection<IPluggableConnectorWebApp> webApps) 
		{
			// The base class keeps the project and the properties that getBuildProperty reads.
			super(fProject, props);
			
			this.appServer = appServer;
			this.zipItems = zipItems;
			this.webApps = webApps;
		}

		/**
		 * Returns null because this script has no meta directory.
		 */
		public final String getMetaDir() 
		{
			// This script has no meta directory
			return null;
		}
		
		/**
		 * Protected API for accessing the list of items that are
		 * to be packaged into the zip-file.
		 * @return the list of zip items.
		 */
		protected Collection<IRuntimeSupportItem> 	
			getZipItems() 
		{
			return zipItems;
		}
		
		/**
		 * Filters out unnecessary JARs for certain app servers.
		 * 
		 * @param items the list of items to filter.
		 * @return the filtered list
		 */
		private Collection<IRuntimeSupportItem> 
		getFilteredItems(Collection<IRuntimeSupportItem> items) 
		{
			// Changes the given collection in place, dropping any item whose URL file path
			// contains "osgi" in any letter case. For example, ".../org.osgi.core.jar" is removed
			// for Tomcat7 and kept for WebSphere.
			for (Iterator<IRuntimeSupportItem> it = items.iterator(); it.hasNext(); ) {
				final String name = it.next().getUrl().getFile().toLowerCase();
				
				switch(appServer) {
				// JBoss and WebLogic fall through into the Tomcat cases, so every server except
				// WebSphere gets the same OSGi removal.
				case JBossAS:
				case WebLogic:
					// JBoss AS, and WebLogic do not need the OSGi framework library.
				case Tomcat6:
				case Tomcat7:
				case Tomcat8:
					// Tomcat, doesn't need the OSGi framework library.
					if (name.indexOf("osgi") > -1) {
						it.remove();
					}
					break;
				// WebSphere keeps every item.
				case WebSphere:
					// Nothing to remove 
				}
			}
			
			return items;
		}
		
		
		/**
		 * Returns the list of web apps that are to be exported.
		 * @return the list of web apps.
		 */
		public Collection<IPluggableConnectorWebApp> 
			getWebApps() 
		{
			return webApps;
		}

		/**
		 * Builds one Ant project whose "depends" target defines all properties. The temp-dir,
		 * copy, zip and cleanup targets depend on it, so properties are already set when
		 * copy.runtimeconfig and copy.webApps run later in the same execution.
		 */
		@Override
		public void generateBuildScript() 
		{
			final String destinationDir = 
				getBuildProperty(BUILDPROP_DESTINATION_DIR);
			
			final String tempDir = 
				getBuildProperty(BUILDPROP_TEMPORARY_DIR);
			
			final String zipfileName = 
				getBuildProperty(BUILDPROP_ZIPFILE_NAME);
			
			final String warfileName = 
				getBuildProperty(BUILDPROP_WARFILE_NAME);
			
			// Anything other than "true" in any letter case, including a missing property, turns
			// the runtime config copy off.
			final boolean copyRtconfig = 
				Boolean.parseBoolean(getBuildProperty(BUILDPROP_COPY_RTCONFIG));
			
			Element target;
			
			// Project properties...
			
			Element projectElement = createProjectElement("project", TARGET_CREATE_ZIPFILE, ".");
			
			// This target holds only property definitions, so each other target inherits them
			// through its "depends" attribute.
			target = (Element) projectElement.appendChild(createTargetElement("depends"));
			target.appendChild(createProperty("dest.dir", destinationDir));
			target.appendChild(createProperty("temp.dir", tempDir));
			// For example, a temp dir of "/out/temp.folder" gives WebLogic a warlib.dir of
			// "/out/temp.folder/WEB-INF/lib". Only WebLogic gets that folder.
			if (appServer == ApplicationServer.WebLogic) {
				target.appendChild(createProperty("warlib.dir", "${temp.dir}/WEB-INF/" + getBuildProperty(BUILDPROP_LIB_DIR)));
			}
			// For example, with temporaryDirectory "/out/temp.folder" and JBoss, lib.dir becomes
			// "/out/temp.folder/modules/com/jaltatia/od/main".
			target.appendChild(createProperty("lib.dir", "${temp.dir}/" + getBuildProperty(BUILDPROP_LIB_DIR)));
			target.appendChild(createProperty("classes.dir", "${temp.dir}/" + getBuildProperty(BUILDPROP_CLASSES_DIR)));
			target.appendChild(createProperty("zipfile.name", zipfileName));
			target.appendChild(createProperty("warfile.name", warfileName));
			// Leaving these properties out is enough to skip the copy, because the copy target's
			// "if" only tests whether copy.runtimeconfig is defined.
			if (copyRtconfig) {
				target.appendChild(createProperty("copy.runtimeconfig", "true"));
				target.appendChild(createProperty("runtimeconfig.webapp.name", 
						"/" + getBuildProperty(BUILDPROP_RTCFG_NAME)));
			}
			
			// Create temp directories...
			
			target = (Element) projectElement.appendChild(createTargetElement(TARGET_CREATE_TEMP_DIRS));
			target.setAttribute("depends", "depends");
			// For Tomcat, classes.dir and lib.dir are the same folder, and Ant's mkdir does
			// nothing when a directory already exists.
			target.appendChild(createMkDirElement("${temp.dir}"));
			target.appendChild(createMkDirElement("${classes.dir}"));
			target.appendChild(createMkDirElement("${lib.dir}"));
				
			// Copy files...
			
			target = (Element) projectElement.appendChild(createTargetElement(TARGET_COPY_FILES));
			target.setAttribute("depends", "depends");
			
			// OSGi libraries are removed before the copy elements are built, so they are neither
			// copied nor listed in module.xml.
			final Collection<IRuntimeSupportItem> zipItems = 
				getFilteredItems(getZipItems());
			
			// String buffer for the module.xml file
			StringBuffer moduleFileRefs = new StringBuffer();
			// Holds the jar names already handled, so module.xml gets one resource entry per name.
			ArrayList<String> fileList = new ArrayList<String>();
			
			for (IRuntimeSupportItem supportItem : zipItems) {
				
				final String toDir;
				
				// For example, a WARLIB item goes to warlib.dir for WebLogic, which ends up in the
				// WAR and outside the ZIP, and to lib.dir for every other server.
				switch (supportItem.getType()) {
				
				case LIB :
					toDir = "${lib.dir}";
					break;
					
				case CLASSES :
					toDir = "${classes.dir}";
					break;
					
				case WARLIB :
					if (appServer == ApplicationServer.WebLogic) {
						toDir = "${warlib.dir}";
					} else {
						toDir = "${lib.dir}";
					}
					break;
					
				default:
					throw new IllegalStateException
					("Unexpected SupportItem.Type value: " + supportItem.getType());
				}
				
				URL url = supportItem.getUrl();
				try {
					// Plug-in URLs are turned into file URLs so Ant can copy them from disk. On
					// failure the method returns before the zip, runtime config, web app and
					// cleanup targets are added.
					url = FileLocator.toFileURL(url);
				}
				catch (IOException e) {
					Log.log(IStatus.ERROR, "Error resolving runtime support " +
							"file in from plugin. " +  url.toExternalForm(), e, CorePlugin.getPluginId());
					return;
				}

				final File file = new File(url.getPath());
				
				final String filePath = file.getAbsolutePath();
				
				// Only jar files are listed in module.xml. Other files are still copied below.
				if (IO.checkExt(file.getName(), "jar")) {
					if (!fileList.contains(file.getName())) {
						String fileName = file.getName();
						
						if (supportItem.getRuntimeSupportCopyHelper() != null) {
							// Connector items report their versioned name here, so module.xml
							// names the file exactly as the copy step writes it.
							fileName = supportItem.getRuntimeSupportCopyHelper().getExportedFileName(file);
						}
						fileList.add(fileName);
						
						// For JBoss, jaxrpc and xalan are neither copied nor listed; module.xml depends on the server's modules instead.
						if (appServer == ApplicationServer.JBossAS &&
							(fileName.indexOf("jaxrpc") > -1 || fileName.indexOf("xalan") > -1)) {
							continue;
						}
						// For example, "foo-2.1.jar" produces the line <resource-root
						// path="foo-2.1.jar"/>.
						moduleFileRefs.append("\n<resource-root path=\"" + fileName + "\"/>");
					}
				}
				
				// keep the last-modified date of the file being copied		
				if (supportItem.getRuntimeSupportCopyHelper() == null) {
					// Without a copy helper the file keeps its own name in the target folder.
					Element copy = (Element) target.appendChild(createCopyElement(toDir, filePath));
					
					copy.setAttribute("preservelastmodified", "true");
				}
				else {
					// A helper means a renamed copy, so "tofile" names the full destination path
					// instead of a folder.
					Element copy = (Element) target.appendChild(createElement("copy"));
					final String newName = 
						supportItem.getRuntimeSupportCopyHelper().getExportedFileName(file);
					
					copy.setAttribute("file", filePath);
					copy.setAttribute("tofile", toDir  +  "/"  +  newName);
					copy.setAttribute("preservelastmodified", "true");
				}
			}
			
			if (appServer == ApplicationServer.JBossAS) {
				try {
					// Stored in the static field so the runnable can delete the file after Ant's
					// copy.files target has read it. The file must exist until then.
					moduleFile = File.createTempFile("jboss", "module");
					
					StringBuffer sb = new StringBuffer();
					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					// The module name and the dependency modules below are written as-is. The
					// dependencies stand in for the jaxrpc and xalan jars that were left out
					// above.
					sb.append("\n<module xmlns=\"urn:jboss:module:1.1\" name=\"com.jaltatia.od\">");
					sb.append("\n<resources>");
					sb.append(moduleFileRefs);
					sb.append("\n</resources>");
					sb.append("\n<dependencies>");
					sb.append("\n<module name=\"javax.api\"/>");
					sb.append("\n<module name=\"javax.servlet.api\"/>");					
					sb.append("\n<module name=\"sun.jdk\"/>");
					sb.append("\n<module name=\"javax.xml.rpc.api\"/>");
					sb.append("\n<module name=\"org.apache.xalan\"/>");
					sb.append("\n</dependencies>");
					sb.append("\n</module>");	
					
					IO.createFile(moduleFile, IO.createContentStream(sb));
					
					Element copy = (Element) target.appendChild(createElement("copy"));
					//Add the module.xml where the rest of the JBoss runtime configuration jars are.
					copy.setAttribute("file", moduleFile.getAbsolutePath());
					copy.setAttribute("tofile", "${lib.dir}/module.xml");


				} catch (IOException e) {
					// On failure the error is only logged and the script is built without the
					// module.xml copy.
					Log.log(IStatus.ERROR, "Error creating module.xml file for JBoss deployment.", e, CorePlugin.getPluginId());
				}
			}
			
			// Create zip-file...
			
			target = (Element) projectElement.appendChild(createTargetElement(TARGET_CREATE_ZIPFILE));
			target.setAttribute("depends", "depends");
			
			// The whole temp folder is zipped into the destination under the per-server ZIP name.
			Element zip = (Element) target.appendChild(createElement("zip"));
			zip.setAttribute("destfile", "${dest.dir}/${zipfile.name}");
			zip.setAttribute("basedir", "${temp.dir}");
			
			// Keeps the WEB-INF/lib jars, which go into the WebLogic WAR, out of the ZIP.
			if (appServer == ApplicationServer.WebLogic) {
				// Need to exclude WebLogic deployables from generic ZIP.
				zip.setAttribute("excludes", "**/WEB-INF/**");
			}
			
			// create war... (WebLogic only)
			
			if (appServer == ApplicationServer.WebLogic) {
				
				final Element warTarget = (Element) projectElement.appendChild(createTargetElement(TARGET_CREATE_WARFILE));
				
				Element manifest = (Element) warTarget.appendChild(createElement("manifest"));
				manifest.setAttribute("file", "${temp.dir}/MANIFEST.MF");
				Element attrElement = (Element) manifest.appendChild(createElement("attribute"));
				attrElement.setAttribute("name", "Extension-Name");
				attrElement.setAttribute("value", "ODCommonRuntime");
				attrElement = (Element) manifest.appendChild(createElement("attribute"));
				attrElement.setAttribute("name", "Specification-Version");
				// The extension's specification and implementation versions both come from the
				// runtime common version.
				attrElement.setAttribute("value", RuntimeCommonVersion.getVersion());
				attrElement = (Element) manifest.appendChild(createElement("attribute"));
				attrElement.setAttribute("name", "Implementation-Version");
				attrElement.setAttribute("value", RuntimeCommonVersion.getVersion());
				
				Element war = (Element) warTarget.appendChild(createElement("war"));
				war.setAttribute("destfile", "${dest.dir}/${warfile.name}");
				war.setAttribute("manifest", "${temp.dir}/MANIFEST.MF");
				war.setAttribute("needxmlfile", "false");
				
				Element fileset = (Element) war.appendChild(createElement("fileset"));
				fileset.setAttribute("dir",  "${temp.dir}");
				Element include = (Element) fileset.appendChild(createElement("include"));
				include.setAttribute("name", "WEB-INF/lib/*");
				
				// The zip-file target calls the war-file target.
				Element antCall = (Element) target.appendChild(createElement("antcall"));
				// antcall passes the current properties on by default, so create.warfile needs no
				// "depends" attribute and runs right after the zip within the same target.
				antCall.setAttribute("target", TARGET_CREATE_WARFILE);
			}
			

			// Runtime config web app...
			
			final String rtConfig;
			try {
				// Resolves the plug-in's data folder on disk. JBoss and WebLogic use their own
				// server subfolders, which hold their variant of the runtime config archive.
				File pluginFile = PluginUtils.getPluginFile(
					CorePlugin.getDefault().getBundle(), "data/");
				
				if (appServer == ApplicationServer.JBossAS) {
					pluginFile = PluginUtils.getPluginFile(
							CorePlugin.getDefault().getBundle(), "data/server/jboss-as/");
				}
				
				if (appServer == ApplicationServer.WebLogic) {
					pluginFile = PluginUtils.getPluginFile(
							CorePlugin.getDefault().getBundle(), "data/server/weblogic/");
				}
				
				// getAbsolutePath has no trailing slash, which is why the web app name property
				// starts with "/". For example, ".../data" plus "/runtimeconfig.war" gives the
				// source file.
				rtConfig = pluginFile.getAbsolutePath();
			}
			catch (IOException e) {
				// An unresolvable runtime config location aborts script generation with an
				// unchecked exception.
				throw new IllegalStateException(
					"Error resolving runtime config web application", e);
			}
			
			target = (Element) projectElement.appendChild(createTargetElement(TARGET_COPY_RTCONFIG));
			// The target runs only when the depends target defined copy.runtimeconfig.
			target.setAttribute("if", TARGET_COPY_RTCONFIG);
			target.appendChild(createCopyElement("${dest.dir}", rtConfig + "${runtimeconfig.webapp.name}"));

			// Webapps...
			
			target = (Element) projectElement.appendChild(createTargetElement(TARGET_COPY_WEBAPPS));
			
			// Each checked web app is copied straight into the destination folder, outside the
			// ZIP.
			for(IPluggableConnectorWebApp webApp : getWebApps()) {
				
				URL url = (appServer == ApplicationServer.WebSphere) ?
						webApp.getEarUrl() : webApp.getWarUrl();
				
				// Names containing "jboss" are copied only for JBoss, and JBoss copies only those.
				// For example, "foo-jboss.war" is kept for JBoss and skipped for Tomcat.
				if (appServer == ApplicationServer.JBossAS) {
					//For JBoss, only allow the pluggable connectors with jboss names, otherwise skip it.
					if (webApp.getWarName().indexOf("jboss") == -1) {
						continue;
					}
				}
				else {
					//For the remaining app servers, do not allow pluggable connectors with jboss names. Skip over it if that is the case.
					if (webApp.getWarName().indexOf("jboss") > -1) {
						continue;
					}
				}
				
				try {
					url = FileLocator.toFileURL(url);
				}
				catch (IOException e) {
					Log.log(IStatus.ERROR, "Error resolving web application file " +
							"from plugin. " +  url.toExternalForm(), e, CorePlugin.getPluginId());
					// Stops generating on the first unresolvable web app, before the cleanup
					// target is added.
					return;
				}
				
				final File file = new File(url.getPath());
				
				final String filePath = file.getAbsolutePath();
				
				target.appendChild(createCopyElement("${dest.dir}", filePath));
			}
			
			// Clean up...
			
			target = (Element) projectElement.appendChild(createTargetElement(TARGET_CLEANUP));
			// Deletes the whole temp folder. It runs last in the execution list, after both the
			// zip and the WAR were built from it.
			target.setAttribute("depends", "depends");
			Element delete = (Element) target.appendChild(createElement("delete"));
			delete.setAttribute("dir", "${temp.dir}");
		}
	}
	
	/**
	 * The wizard page used for selecting pluggable connector libraries to
	 * include in the runtime support.
	 *
	 */
	private class RuntimeSupportSelectionPage extends WizardPage {

		/** The table viewer for the list of selectable libraries. */
		private CheckboxTableViewer libraryTableViewer;
		
		/** The table viewer for the list of selectable web apps. */
		private CheckboxTableViewer webappTableViewer;
		
		/**
		 * getNextPage compares this against the newly chosen server to decide whether to rebuild
		 * the page, and the web app filters use it.
		 */
		private final ApplicationServer appServer;

		protected RuntimeSupportSelectionPage(ApplicationServer appServer) 
		{
			// Page name "pg2", a fixed title, and no image.
			super("pg2", "Library Selection", null);
			this.appServer = appServer;
		}

		public void createControl(Composite parent) 
		{
			getShell().setText("Export Runtime Support");
			setDescription("Select libraries and web applications to " +
					"include in the runtime support packages.");
			
			final Composite control = new Composite(parent, SWT.NONE);
			control.setLayout(new GridLayout());
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			ContextHelpSystem.setHelp(control, 
				"com.jaltatia.sce.help.ExportRTSupport");
			
			// Connector Libraries
			
			Group group = new Group(control, SWT.NONE);
			group.setText("Pluggable Connector Common Libraries");
			group.setLayout(new GridLayout());
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			Label label = new Label(group, SWT.WRAP);
			label.setText(
					"Select the connectors whose common libraries should " +
					"be added to the runtime support ZIP file.\n" +
					"Pluggable Connector common libraries are typically only " +
					"necessary if the target application server is hosting Orchestration " +
					"Designer applications that utilize these connectors.");
			GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
			gd.widthHint = LABEL_WIDTH_HINT;
			label.setLayoutData(gd);
			
			// An empty label acts as a spacer between the description and the table.
			label = new Label(group, SWT.NONE);
			
			libraryTableViewer = 
				CheckboxTableViewer.newCheckList(group, SWT.BORDER);
			
			Table table = libraryTableViewer.getTable();
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Must run after the viewer exists, because it sets the providers and the input on
			// libraryTableViewer.
			configureLibraryViewer();
			
			// Webapps
			
			group = new Group(control, SWT.NONE);
			group.setText("Pluggable Connector Web Applications");
			group.setLayout(new GridLayout());
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			label = new Label(group, SWT.WRAP);
			label.setText(
					"Select additional web applications to be exported.\n" +
					"These web applications are typically only necessary if " +
					"the target application server is hosting Orchestration " +
					"Designer applications that utilize Pluggable Connectors that rely on these web applications.");
			gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
			gd.widthHint = LABEL_WIDTH_HINT;
			label.setLayoutData(gd);
			
			label = new Label(group, SWT.NONE);
			
			webappTableViewer = 
				CheckboxTableViewer.newCheckList(group, SWT.BORDER);
			
			table = webappTableViewer.getTable();
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Builds the web app list for this page's server once. A different server produces a
			// new page rather than reusing this list.
			configureWebAppViewer();

			setControl(control);
		}

		/**
		 * Utility method for configuring the library viewer.
		 * 
		 */
		private void configureLibraryViewer() {
			// The viewer input is the collection of contributing connectors. getElements shows
			// only the visible ones, because hidden connectors are added automatically on export.
			libraryTableViewer.setContentProvider(
					new IStructuredContentProvider() {
			
				public void inputChanged(Viewer viewer, 
						Object oldInput, Object newInput) {
					// Nothing to do
				}
				
				public void dispose() {
					// Nothing to do
				}
				
				@SuppressWarnings("unchecked")
				public Object[] getElements(Object inputElement) {
					Collection c = 
						getVisiblePDCs((Collection<PluggableConnector>) inputElement);
					return c.toArray();
				}
			});

			libraryTableViewer.setLabelProvider(
					new LabelProvider() {
						
				public Image getImage(Object element) {
					// A new Image is created from the connector's descriptor each time the viewer
					// asks for it.
					return 
					((PluggableConnector) element).getImageDescriptor().createImage();
				}

				public String getText(Object element) {
					return ((PluggableConnector) element).getDisplayName();
				}
			});
			
			// Connectors that have common-library items not already covered by base support items.
			final Collection<PluggableConnector> pdcs =
				getContributingPluggableConnectors();
			
			libraryTableViewer.setInput(pdcs);
		}
		
		/**
		 * Utility method for configuring the web app viewer.
		 * 
		 */
		private void configureWebAppViewer() {
			webappTableViewer.setContentProvider(
					new IStructuredContentProvider() {
			
				public void inputChanged(Viewer viewer, 
						Object oldInput, Object newInput) {
					// Nothing to do
				}
				
				public void dispose() {
					// Nothing to do
				}
				
				@SuppressWarnings("unchecked")
				public Object[] getElements(Object inputElement) {
					final Collection<IPluggableConnectorWebApp> webApps =
						(Collection<IPluggableConnectorWebApp>) inputElement;

					return webApps.toArray();
				}
			});

			webappTableViewer.setLabelProvider(
					new LabelProvider() {
						@Override
						public String getText(Object element) {
							
							IPluggableConnectorWebApp webApp = 
								(IPluggableConnectorWebApp) element;
							
							PluggableConnector pdc = 
								webApp.getPluggableConnector();
							
							// WebSphere shows the EAR name and other servers the WAR name, without
							// any leading path. For example, "apps/foo.war" for connector "Foo" is
							// shown as "Foo (foo.war)".
							String webappName = appServer.equals(ApplicationServer.WebSphere) ?
									webApp.getEarName() : webApp.getWarName();
							
							final int index = webappName.lastIndexOf('/');
							if (index >= 0) {
								webappName = webappName.substring(index + 1);
							}
							
							return pdc.getDisplayName() + " (" + webappName + ")";
						}
						
						@Override
						public Image getImage(Object element) {
							return ((IPluggableConnectorWebApp) element)
								.getPluggableConnector()
								.getImageDescriptor()
								.createImage();
						}
			});
			
			final Collection<IPluggableConnectorWebApp> webAppItems =
				PluggableConnector.getPluggableConnectorWebApps();
			
			// WebSphere exports EARs, so web apps without an EAR are dropped from the list.
			if (appServer.equals(ApplicationServer.WebSphere)) {
				//Remove any webapp items that have no EAR for WebSphere.
					Iterator<IPluggableConnectorWebApp> it = 
							webAppItems.iterator();
					while (it.hasNext()) {
						IPluggableConnectorWebApp rt = it.next();
							if (rt.getEarName() == null) {
								it.remove();
							}
					}
			}
			
			// Servers whose web apps are marked by the server's reference name inside the WAR
			// name.
			final ApplicationServer[] filters = {ApplicationServer.JBossAS, ApplicationServer.WebLogic};
			
			// Filter out non-compatible app servers from the web apps list.
			boolean matchedFilter = false;
			for (ApplicationServer filter : filters) {
				// For JBoss or WebLogic, only WARs whose name contains that server's reference
				// name remain. The break stops after the first match.
				if (appServer.equals(filter)) {
					final Iterator<IPluggableConnectorWebApp> it = 
						webAppItems.iterator();
					while (it.hasNext()) {
						IPluggableConnectorWebApp rt = it.next();
							if (rt.getWarName().indexOf(filter.getRefName()) == -1) {
								it.remove();
							}
					}
					matchedFilter = true;
					break;
				}
			}

			// For every other server, WARs naming either JBoss or WebLogic are removed, leaving
			// only server-neutral web apps.
			if (!matchedFilter) {
				for (ApplicationServer filter : filters) {
					final Iterator<IPluggableConnectorWebApp> it = 
						webAppItems.iterator();
					while (it.hasNext()) {
						IPluggableConnectorWebApp rt = it.next();
							if (rt.getWarName().indexOf(filter.getRefName()) > -1) {
								it.remove();
							}
					}
				}
			}
			
			// The filtered collection becomes the viewer input, and its elements become the
			// checkable rows.
			webappTableViewer.setInput(webAppItems);
		}

		Collection<IPluggableConnectorWebApp> 
		getSelectedWebApps() 
		{
			// The viewer is null until createControl has run, so the export then includes no web
			// apps.
			if (webappTableViewer == null) {
				return Collections.emptyList();
			}
			
			final Object[] checkedElements = 
				webappTableViewer.getCheckedElements();
		
			// An empty checked set returns the shared empty list rather than a new collection.
			if (checkedElements.length == 0) {
				return Collections.emptyList();
			}
			
			Collection<IPluggableConnectorWebApp> webApps =
				new ArrayList<IPluggableConnectorWebApp>(checkedElements.length);
			
			int i = 0;
			while (i < checkedElements.length) {
				// Copies the checked elements in the order the viewer returns them.
				webApps.add((IPluggableConnectorWebApp) checkedElements[i++]);
			}
			
			return webApps;
		}
	}
}
