/*
 * Upgrades a project's callflow data, web.xml, module descriptor and project variables to newer
 * formats when a project is moved to a given version. upgradingProject is the entry point: it
 * skips projects without the speech nature, sets the shared logger, and then runs the private step
 * whose version constant equals toVersion. Several steps lease each flow file's IApplicationFlow
 * from the callflow controller, walk it with an IFlowObjectVisitor, save it, and release the lease
 * in a finally block. Other steps rewrite web.xml, the module descriptor or the variables, and the
 * connector step edits the flow file XML directly. Every step reports through IStatus values,
 * which appendStatus folds into one result.
 */
package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.j2ee.webapp.Servlet;
import com.jaltatia.ade.common.j2ee.webapp.ServletMapping;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.ade.common.utils.xml.ElementListIterator;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.ICallflowValidator;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.Menu;
import com.jaltatia.sce.callflow.internal.appflow.Module;
import com.jaltatia.sce.callflow.internal.flowitem.BranchCondition;
import com.jaltatia.sce.callflow.internal.flowitem.Catch;
import com.jaltatia.sce.callflow.internal.flowitem.IfCondition;
import com.jaltatia.sce.callflow.internal.flowitem.Next;
import com.jaltatia.sce.callflow.internal.flowitem.Throw;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectUpgrade;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleRef;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The only instance state is log, which upgradingProject assigns before any step method runs. The
 * version constants compared in upgradingProject are not declared here, so they come through
 * IProjectUpgrade.
 */
public class CallflowProjectUpdater implements IProjectUpgrade {

	/**
	 * Property on Throw and Catch items that holds an event type's flow object id as a decimal
	 * string. convertEventReferences replaces it with the event.name property.
	 */
	private static final String THROW_CATCH_OLD_EVENT_ID_PROP = "eventTypeID"; //$NON-NLS-1$
	/**
	 * Property on flow nodes that is cleared by cleanupFlowNodeItemProperties.
	 */
	private static final String OLD_NODE_DETAIL_ID_PROP = "NodeDetailItemId"; //$NON-NLS-1$
	/**
	 * Property on root flow items that is cleared by cleanupFlowNodeItemProperties.
	 */
	private static final String OLD_ITEM_NODE_ID_PROP = "FlowNodeObjectID"; //$NON-NLS-1$
	/**
	 * Public marker property names that the updateCallflow_VERSION_10_19_06 step removes from
	 * every flow object.
	 */
	public static final String OLD_PROP_HAS_WARNINGS = "HasWarnings"; //$NON-NLS-1$
	public static final String OLD_PROP_HAS_ERRORS = "HasErrors"; //$NON-NLS-1$
	/**
	 * Maps an old flow item class attribute to its replacement value. It stays null until
	 * loadConnectorConversionMaps fills it, and convertConnectorItem reads it without a null
	 * check, so the load must come first.
	 */
	private static Map<String, String> CONNECTOR_CONVERT_CLASS_MAP = null;
	/**
	 * The old class names of the web service and database operation items, paired with the ids
	 * that convertConnectorItem writes into their ext.type.id property in place of the mapped
	 * class.
	 */
	private static final String OLD_WSOP_FLOWITEM = "com.jaltatia.sce.callflow.internal.flowitem.WebServiceOperation"; //$NON-NLS-1$
	private static final String NEW_WSOP_PDCID = "com.jaltatia.sce.webserviceoperations"; //$NON-NLS-1$
	private static final String OLD_DBOP_FLOWITEM = "com.jaltatia.sce.callflow.internal.flowitem.DatabaseOperation"; //$NON-NLS-1$
	private static final String NEW_DBOP_PDCID = "com.jaltatia.sce.databaseoperations"; //$NON-NLS-1$
	
	/**
	 * Assigned in upgradingProject on every call; all step methods and helpers log through it.
	 */
	private Logger log;

	/**
	 * Fills the static map on the first call; later calls see a non-null map and do nothing. The
	 * database and web service operation entries both map to the same generic extension class, so
	 * convertConnectorItem tells them apart by their old class name.
	 */
	private static void loadConnectorConversionMaps() {
		
		if(CONNECTOR_CONVERT_CLASS_MAP == null) {
			
			// The map receives 19 entries, which fit under the resize threshold of a map created
			// with capacity 20.
			CONNECTOR_CONVERT_CLASS_MAP = new HashMap<String, String>(20);
			
			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.DatabaseOperation", //$NON-NLS-1$
					"com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem"); //$NON-NLS-1$
			
			// This value and the CTI and IC values below are ids rather than class names.
			// convertConnectorItem writes the mapped value both as the new class attribute and as
			// the ext.type.id property.
			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.DatabaseTransaction", //$NON-NLS-1$
					"com.jaltatia.sce.dbtransaction"); //$NON-NLS-1$
			
			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.WebServiceOperation", //$NON-NLS-1$
					"com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem"); //$NON-NLS-1$
			
			// CTI map
			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTICallInfo", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.callInfo"); //$NON-NLS-1$
			
			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIDial", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.dial"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIConference", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.conference"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIConferenceParty", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.addConferenceParty"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIRemoveConferenceParty", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.removeConferenceParty"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIConsultationCall", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.consultationCall"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIBlindCall", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.blindCall"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTITransfer", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.transfer"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIDisconnect", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.disconnect"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIHold", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.hold"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.CTIRetrieve", //$NON-NLS-1$
					"com.jaltatia.sce.cti.ui.retrieve"); //$NON-NLS-1$
			
			// IC map
			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.Alarm", //$NON-NLS-1$
					"com.jaltatia.sce.ic.ui.alarm"); //$NON-NLS-1$
			
			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.InvokeWorkflow", //$NON-NLS-1$
					"com.jaltatia.sce.ic.ui.invokeWorkflow"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.TransferCall", //$NON-NLS-1$
					"com.jaltatia.sce.ic.ui.transferCall"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.GetVDU", //$NON-NLS-1$
					"com.jaltatia.sce.ic.ui.getVDU"); //$NON-NLS-1$

			CONNECTOR_CONVERT_CLASS_MAP.put(
					"com.jaltatia.sce.callflow.internal.flowitem.SetVDU", //$NON-NLS-1$
					"com.jaltatia.sce.ic.ui.setVDU"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Runs the upgrade step for toVersion and returns the merged status. If the project lacks the
	 * speech nature, it returns OK_STATUS without touching anything. The checks are separate ifs
	 * rather than an else chain, and appendStatus merges the result of each matched step into the
	 * running status.
	 */
	public IStatus upgradingProject(IProject project, int toVersion, IProgressMonitor monitor) throws CoreException
	{
		IStatus status = Status.OK_STATUS;
		
		// This return happens before log is assigned, so no step runs with an unset logger.
		if(!project.hasNature("com.jaltatia.sce.core.speechnature")) //$NON-NLS-1$
			return status;
		
		// Every step method and visitor helper dereferences log, so it must be set before the
		// dispatch below.
		log = Logger.getLogger(getClass());
		
		if (toVersion == VERSION_04_20_06)
			status = appendStatus(status, updateCallflow_VERSION_04_20_06(project, monitor));
		
		if (toVersion == VERSION_06_05_06)
			status = appendStatus(status, updateCallflow_VERSION_06_05_06(project, monitor));
		
		if (toVersion == VERSION_08_14_06) {
			
			status = appendStatus(status, updateCallflow_VERSION_08_14_06(project, monitor));		
		}
		
		if (toVersion == VERSION_10_19_06) {
			
			status = appendStatus(status, updateCallflow_VERSION_10_19_06(project, monitor));
		}
		
		if (toVersion == VERSION_05_23_07) {
			
			status = appendStatus(status, updateCallflow_VERSION_05_23_07(project, monitor));
		}
		
		if (toVersion == VERSION_05_25_07) {
			
			status = appendStatus(status, updateCallflow_VERSION_05_25_07(project, monitor));
		}

		if (toVersion == VERSION_03_27_08) {
			
			status = appendStatus(status, updateCallflow_VERSION_03_27_08(project, monitor));
		}
		
		if (toVersion == VERSION_04_07_08_1) {
			
			// The conversion map is loaded only on this path because convertConnectorItem, which
			// reads the map, is reached only through this step.
			loadConnectorConversionMaps();
			status = appendStatus(status, updateCallflow_VERSION_04_07_08(project, monitor));
		}		
		
		if (toVersion == VERSION_11_11_08) {
			
			status = appendStatus(status, updateCallflow_VERSION_11_11_08(project, monitor));
		}
		if (toVersion == VERSION_08_20_09) {
			
			status = appendStatus(status, updateCallflow_VERSION_08_20_09(project, monitor));
		}
		
		if (toVersion == VERSION_11_23_10) {
			
			status = appendStatus(status, updateCallflow_VERSION_11_23_10(project, monitor));
		}
		
		return status;
	}
	
	
	
	/**
	 * Makes a backup copy of each flow file through makeFlowFileCopy, which requires the
	 * controller to be a CallflowController because of the cast. A failed copy adds an INFO child
	 * and the loop moves on to the next file. A project with no flow files returns a WARNING.
	 */
	private IStatus updateCallflow_VERSION_11_11_08(IProject project, IProgressMonitor monitor) throws CoreException {

		monitor.subTask("Making backup copies of flow files for project: " + project.getName()); //$NON-NLS-1$
		
		ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
		Collection<IFile> flowFiles = ctrl.getProjectFlowFiles(project);
		
		if(flowFiles.isEmpty()) {
		
			log.warn("No callflow files found in project: " + project.getName()); //$NON-NLS-1$
			return new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), "No callflow files found in project: " + project.getName()); //$NON-NLS-1$
		}
		
		List<IStatus> status = new LinkedList<IStatus>();
		// Each file gets an integer share of 100 units; for example, 3 files give 33 each, so the
		// monitor reaches 99. The isEmpty check above keeps the divisor from being zero.
		int workamount = 100/flowFiles.size();
		
		for(IFile file : flowFiles) {
		
			try {
				
				// Create backup file copy
				((CallflowController) ctrl).makeFlowFileCopy(file, monitor);
				log.debug("Made file copy for flow file: " + file.getName()); //$NON-NLS-1$
			}
			catch(CoreException e) {
			
				status.add(new Status(IStatus.INFO, 
						CallflowPlugin.getPluginId(), 
						"Error creating backup of flow file: " + file.getName(), //$NON-NLS-1$
						e));
			}
			
			monitor.worked(workamount);
		}
		
		// OK_STATUS is returned only when every copy succeeded.
		if(status.isEmpty())
			return Status.OK_STATUS;
		
		// The MultiStatus is created with OK as its code, but its severity is raised to that of
		// the INFO children added to it.
		return new MultiStatus(CallflowPlugin.getPluginId(), 
							IStatus.OK, 
							status.toArray(new IStatus[0]), 
							"Encountered problems creating flow file backup copies.", 
							null);
	}
	
	
	
	/**
	 * Rewrites the class attribute of connector flow items directly in each flow file's XML,
	 * without leasing an IApplicationFlow. Missing and empty files are skipped; a file that fails
	 * to read or parse adds an ERROR child. A file is written back only when at least one item
	 * changed, and that write adds either an OK child with the file's change count or an ERROR
	 * child.
	 */
	private IStatus updateCallflow_VERSION_04_07_08(IProject project, IProgressMonitor monitor) throws CoreException {

		monitor.subTask("Updating call flow references to connectors for project: " + project.getName()); //$NON-NLS-1$
		List<IStatus> status = new LinkedList<IStatus>();
		
		ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
		Collection<IFile> flowFiles = ctrl.getProjectFlowFiles(project);
		
		if(flowFiles.isEmpty()) {
			
			log.warn("No callflow files found in project: " + project.getName()); //$NON-NLS-1$
			return new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), "No callflow files found in project: " + project.getName()); //$NON-NLS-1$
		}
		
		// The same integer split as in the backup step; for example, 4 files give 25 units each.
		// The isEmpty check above rules out a zero divisor.
		int workAmount = 100/flowFiles.size();
		int count;
		int totalChanges = 0;
		
		for(IFile file : flowFiles) {
			
			log.debug("Reading flow file: " + file.getName()); //$NON-NLS-1$
			
			if(!file.exists()) {
				
				log.debug("File doesn't exist"); //$NON-NLS-1$
				continue;
			}
			
			// Read file contents
			Document doc;
			
			try {
			
				InputStream stream = file.getContents();
				
				// A stream reporting zero available bytes is treated as an empty file, and no
				// parse is attempted.
				if (stream.available() == 0) {
					
					log.debug("File is empty."); //$NON-NLS-1$
					continue;
				}
				
				doc = XML.getDocument(stream);
				stream.close();
				stream = null;
			}
			catch(Exception e) {
				
				log.error("Error updating flow file: " + file.getName(), e); //$NON-NLS-1$
				status.add(new Status(IStatus.ERROR, 
						CallflowPlugin.getPluginId(), 
						"Error updating connector references on call flow file.", //$NON-NLS-1$
						e));
				continue;
			}

			// Each file's share of the parent monitor is split into one tick per FlowItem element.
			IProgressMonitor sub = new SubProgressMonitor(monitor, workAmount);			
			// getElementsByTagName matches FlowItem elements at any depth, so nested items are
			// converted as well.
			NodeList nodeList = doc.getElementsByTagName("FlowItem"); //$NON-NLS-1$			
			sub.beginTask("Converting flow items", nodeList.getLength()); //$NON-NLS-1$
			
			// The count is reset for each file so that the save decision and the per-file message
			// reflect only this file.
			count = 0;
			
			for(Element flowItem : new ElementListIterator(nodeList)) {
			
				if (convertConnectorItem(doc, flowItem))
					++count;
				
				sub.worked(1);
			}
			
			sub.done();
			totalChanges += count;
			
			log.debug("Converted " + count + " connector items in flow file: " + file.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Files with no converted items are not written, so no content change or history entry
			// is produced for them.
			if (count != 0) {

				// Save document changes to the file
				XmlWriter writer = new XmlWriter();
				
				try {
					
					InputStream stream = writer.write(doc);
					// force true writes even when the resource is out of sync with the file
					// system, and keepHistory true keeps the previous contents in local history.
					file.setContents(stream, true, true, monitor);
					stream.close();
					stream = null;
					
					String msg = "Successfully updated callflow file: " + file.getName()  //$NON-NLS-1$
							+ ".  Number of changes made: " + count; //$NON-NLS-1$
					
					log.info(msg);	
					status.add(new Status(IStatus.OK, CallflowPlugin.getPluginId(), msg));
				}
				catch (Exception e) {

					log.error("Error saving changes to callflow file " + file.getName(), e); //$NON-NLS-1$
					status.add(new Status(IStatus.ERROR, 
							CallflowPlugin.getPluginId(), 
							"Error saving contents to flow file " + file.getName(), //$NON-NLS-1$
							e));
				}
			}
		}
		
		// A file with changes always adds a child status, whether OK or ERROR, so a non-zero total
		// always reaches the MultiStatus below.
		if(totalChanges == 0 && status.isEmpty())
			return Status.OK_STATUS;
		
		String msg = "Callflow connector reference update.  Total number of changes made: " //$NON-NLS-1$ 
			+ totalChanges;
		
		log.info(msg);
		
		IStatus[] array = status.toArray(new IStatus[0]);		
		MultiStatus s = new MultiStatus(CallflowPlugin.getPluginId(),
				IStatus.OK,
				array,
				msg,
				null);
		
		return s;
	}
	
	/**
	 * Returns false and leaves the element untouched when its class is not in the conversion map.
	 * Otherwise it sets the new class and appends a Property element named ext.type.id to the
	 * first ItemProperties child. It then returns true whether or not such a child exists. For
	 * example, a DatabaseOperation item becomes SimpleDataExtensionFlowItem with ext.type.id
	 * com.jaltatia.sce.databaseoperations, while a CTIHold item gets com.jaltatia.sce.cti.ui.hold
	 * for both the class and the ext.type.id.
	 */
	private boolean convertConnectorItem(Document parentDoc, Element flowItem) {
		
		String type = flowItem.getAttribute("class"); //$NON-NLS-1$
		String newType = CONNECTOR_CONVERT_CLASS_MAP.get(type);
		if(newType == null)
			return false;
		
		log.debug("Updating flow item (" //$NON-NLS-1$
				+ flowItem.getAttribute("id") + //$NON-NLS-1$
				") connector " //$NON-NLS-1$
				+ type + "-->" + newType); //$NON-NLS-1$
		
		flowItem.setAttribute("class", newType); //$NON-NLS-1$
		
		for(Node n : new NodeListIterator(flowItem.getChildNodes())) {
			
			// Text and comment nodes between the child elements are skipped.
			if(n.getNodeType() != Node.ELEMENT_NODE)
				continue;
		
			Element child = (Element)n;
			
			if(!child.getNodeName().equals("ItemProperties")) //$NON-NLS-1$
				continue;
			
			// If we get here, we are guaranteed to be converting a connector; 
			// construct new property for the WSOP and DBOP
			Element property = (Element)child.appendChild(parentDoc.createElement("Property")); //$NON-NLS-1$
			property.setAttribute("name", "ext.type.id"); //$NON-NLS-1$ //$NON-NLS-2$
			// This default value holds for every mapped class except the two operation items,
			// whose value is replaced just below.
			property.setAttribute("value", newType); //$NON-NLS-1$ //$NON-NLS-2$

			if (type.equals(OLD_DBOP_FLOWITEM))
				property.setAttribute("value", NEW_DBOP_PDCID); //$NON-NLS-1$
			else if (type.equals(OLD_WSOP_FLOWITEM))
				property.setAttribute("value", NEW_WSOP_PDCID); //$NON-NLS-1$
			
			// Stops after the first ItemProperties element, so the property is added once even if
			// more such children exist.
			break;
		}
		
		return true;
	}

	/**
	 * Replaces each BranchCondition in the flow file named main with an IfCondition at the same
	 * position. The IfCondition carries the same operand and operator properties, plus a child
	 * Next item that takes the old name and is relinked to the branch's target node. Other flow
	 * files are not examined. If removing an item takes out an object with a different id, the
	 * step throws before anything is serialized, and the finally block releases the lease either
	 * way. After saving, the callflow validator runs on the converted flow.
	 */
	private IStatus updateCallflow_VERSION_03_27_08(IProject project, IProgressMonitor monitor) throws CoreException {
		
		monitor.subTask("Updating web.xml for project: " + project.getName()); //$NON-NLS-1$
		
		log.debug("(Callflow updates: 3/31/2008) Converting BranchConditions to If+Next."  //$NON-NLS-1$
				+ "  Project: " + project.getName()); //$NON-NLS-1$
		
		// Remove BranchCondition items; replace with If + Next items
		
		ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
		IFile flowFile = ctrl.getProjectFlowFile(project, "main"); //$NON-NLS-1$
		IApplicationFlow flow = null;

		try {
			// A lease failure is rethrown as a CoreException. flow stays null in that case, so the
			// finally block below would not try to release it.
			flow = ctrl.leaseApplicationFlow(flowFile);
		}
		catch(Exception e) {
		
			throw new CoreException(new Status(IStatus.ERROR,
					CallflowPlugin.getPluginId(),
					"Error creating application flow", //$NON-NLS-1$
					e));
		}

		try {
			
			// Scan thru the flow objects on the callflow and collect any BranchConditions
			
			final List<BranchCondition> branches = new LinkedList<BranchCondition>();
			// The conditions are collected first and converted afterwards, so the flow tree is not
			// changed while the visitor is still walking it.
			flow.visitAllFlowObjects(new IFlowObjectVisitor() {
			
				public boolean visit(IFlowObject flowObject) {
				
					if(flowObject instanceof BranchCondition)
						branches.add((BranchCondition)flowObject);
					
					return true;
				}
			});
			
			if(branches.isEmpty()) {
				
				monitor.worked(100);
				log.debug("No BranchConditions to convert."); //$NON-NLS-1$
				return Status.OK_STATUS;
			}
			
			log.debug("Found " + branches.size() + " BranchConditions to convert."); //$NON-NLS-1$ //$NON-NLS-2$
			// With 4 conditions each conversion reports 25 units; with more than 100 conditions
			// the share becomes 0.
			int worksize = 100/branches.size();
			List<IStatus> status = new LinkedList<IStatus>();
			
			for(BranchCondition bc : branches) {
				
				// Convert to If + Next
				IAppFlowNode node = bc.getRoot().getFlowNode();
				IAppFlowNode targetNode = (IAppFlowNode)bc.getReferenceObject();
				IFlowItem parent = bc.getParent();
				IConnection connection = flow.getConnectionFromSource(bc);
				String name = bc.getName();
				String varAId 		= bc.getProperty("LeftOperandID"); //$NON-NLS-1$
				String varAFieldId 	= bc.getProperty("LeftOperandFieldID"); //$NON-NLS-1$
				String operator 	= bc.getProperty("Operator"); //$NON-NLS-1$
				String opVarId 		= bc.getProperty("RightVarOperandID"); //$NON-NLS-1$
				String opVarFieldId = bc.getProperty("RightVarOperandFieldID"); //$NON-NLS-1$
				String opConst		= bc.getProperty("RightConstOperand"); //$NON-NLS-1$
				
				// get index of branchcondition item in parent
				int childIndex = parent.getIndexOfChild(bc); 
				
				// Delete connection and branch condition
				if(connection != null) {
				
					log.debug("Deleting connection. " + connection); //$NON-NLS-1$
					// A failed connection removal is recorded as an ERROR child, but the
					// conversion of this condition continues.
					if(!flow.removeFlowNodeLink(connection)) {
					
						log.error("Error removing connection."); //$NON-NLS-1$
						status.add(new Status(IStatus.ERROR, 
								CallflowPlugin.getPluginId(),
								"Error removing connection " + connection)); //$NON-NLS-1$
					}
				}
				else {
				
					log.debug("No connection exists from BranchCondition item"); //$NON-NLS-1$
				}
				
				// Delete flow item
				log.debug("Deleting branch condition item from parent. " + bc); //$NON-NLS-1$
				IFlowItem tmp = parent.removeChild(childIndex);
				// Comparing flow object ids confirms that the index still pointed at this
				// condition. A mismatch aborts the whole step, because the parent has already lost
				// a different item.
				if(tmp.getFlowObjectId() != bc.getFlowObjectId()) {
					
					// Wrong item removed; abort
					log.error("Error removing branch condition -- removed: " + tmp); //$NON-NLS-1$
					throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Error removing branch condition; aborting.")); //$NON-NLS-1$
				}
				
				// Create If/Next items
				IfCondition ifItem = new IfCondition();
				ifItem.setProperty("LeftOperandID", varAId); //$NON-NLS-1$
				ifItem.setProperty("LeftOperandFieldID", varAFieldId); //$NON-NLS-1$
				ifItem.setProperty("Operator", operator); //$NON-NLS-1$
				ifItem.setProperty("RightVarOperandID", opVarId); //$NON-NLS-1$
				ifItem.setProperty("RightVarOperandFieldID", opVarFieldId); //$NON-NLS-1$
				ifItem.setProperty("RightConstOperand", opConst); //$NON-NLS-1$
				// The IfCondition takes the freed slot, so the siblings after it keep their
				// relative order.
				parent.addChild(childIndex, ifItem);
				
				Next next = new Next();
				next.setProperty("Name", name); //$NON-NLS-1$
				ifItem.addChild(next);
				log.debug("Created If + Next items."); //$NON-NLS-1$
				
				// Set connection between Next item and target node
				if(targetNode != null) {
				HashMap<String, String> props = new HashMap<String, String>();
				props.put("Connection.SourceObjectID", Integer.toString(next.getFlowObjectId())); //$NON-NLS-1$
				props.put("Connection.TargetObjectID", Integer.toString(targetNode.getFlowObjectId())); //$NON-NLS-1$
				// The link runs between flow nodes, from the node owning the condition's root to
				// the target. The properties record the Next item as the source object.
				connection = flow.createFlowNodeLink(node, targetNode, props);
				log.debug("Created connection from Next item to target flow node. " + connection); //$NON-NLS-1$
				
				// Set target node as reference object on Next item
				next.setReferenceObject(targetNode);
				}
				
				log.debug("Successfully converted branch condition."); //$NON-NLS-1$
				monitor.worked(worksize);
			}
			
			// A save failure becomes a CoreException; the outer finally block still releases the
			// lease.
			try {
				
				// Serialize any changes.
				ctrl.serializeApplicationFlow(flow, flowFile, monitor);
			}
			catch(Exception e) {
				
				// Critical error; the callflow may be left in a bad state, so abort here
				throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Error saving call flow changes!", e)); //$NON-NLS-1$
			}

			// Validate the converted callflow
			ICallflowValidator validator = ctrl.getCallflowValidator(flow, flowFile);
			// Validation runs after the save, and its outcome is not added to the status this
			// method returns.
			validator.validate();
			
			// Only connection-removal errors populate the list, so a clean conversion returns
			// OK_STATUS.
			if(status.isEmpty())
				return Status.OK_STATUS;
			
			IStatus[] stats = status.toArray(new IStatus[0]);
			return new MultiStatus(CallflowPlugin.getPluginId(), IStatus.OK, stats, "Branch condition changes.", null); //$NON-NLS-1$
		}
		finally {
		
			// The flow is released on every exit path, including the early return when there are
			// no conditions and the CoreException throws.
			if (flow != null)
				ctrl.releaseApplicationFlow(flow, flowFile);
		}
	}
	
	/**
	 * Regenerate the project web.xml file.
	 * <p>
	 * Deletes the existing servlet and servlet-mapping definitions whose ids start
	 * with the SAGE-callflow prefix and commits the updated web.xml to the workspace.
	 * The callflow controller is then used to regenerate the servlet definitions
	 * for each callflow in the project.
	 */
	@SuppressWarnings("deprecation")
	private IStatus updateCallflow_VERSION_05_25_07(IProject project, IProgressMonitor monitor) throws CoreException {
		
		monitor.subTask("Updating web.xml for project: " + project.getName()); //$NON-NLS-1$
		
		log.debug("(Callflow updates: 5/25/2007) Regenerating web.xml servlet/servlet-mapping definitions for multiple callflows."  //$NON-NLS-1$
			+ "  Project: " + project.getName()); //$NON-NLS-1$
		
		IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
		WebApp webApp;
		
		try {
			
			webApp = ctrl.getProjectWebApp(project);
		}
		catch(Exception e) {
		
			throw new CoreException(new Status(IStatus.ERROR, 
					CallflowPlugin.getPluginId(),
					IStatus.OK, 
					"Error loading web.xml for project: " + project.getName(), //$NON-NLS-1$
					e));
		}
		
		int servletModCount = 0;
		int mappingModCount = 0;
		// Both arrays are read before any removal, and the loops below iterate over them while
		// entries are removed from webApp.
		Servlet[] servletArray = webApp.getServlets();
		ServletMapping[] mappingArray = webApp.getServletMappings();
		
		// avoid div 0
		int totalItems = servletArray.length + mappingArray.length;
		// With 3 servlets and 2 mappings, each entry reports 100/5 = 20 units.
		int work = totalItems == 0 ? 0 : 100/totalItems;
		
		for(int i=0; i<servletArray.length; i++) {
		
			Servlet servlet = servletArray[i];
			
			// Only servlets whose id starts with SAGE-callflow are removed; all others are kept,
			// though each still reports progress.
			if(servlet.getAttribute("id").startsWith("SAGE-callflow")) { //$NON-NLS-1$ //$NON-NLS-2$
				
				webApp.removeServlet(servlet);
				servletModCount++;
			}
			
			monitor.worked(work);
		}
		
		for(int i=0; i<mappingArray.length; i++) {
			
			ServletMapping mapping = mappingArray[i];
			
			if(mapping.getAttribute("id").startsWith("SAGE-callflow")) { //$NON-NLS-1$ //$NON-NLS-2$
				
				webApp.removeServletMapping(mapping);
				mappingModCount++;
			}
			
			monitor.worked(work);
		}
		
		log.debug("Updated web xml--removed " + servletModCount + " servlet definitions and " //$NON-NLS-1$ //$NON-NLS-2$
				+ mappingModCount + " mapping definitions."); //$NON-NLS-1$
		
		try {
			
			// The stripped web.xml is saved before regeneration, and a save failure aborts the
			// step before any flow is processed.
			ctrl.updateProjectWebApp(project, webApp, monitor);
		}
		catch(Exception e) {
		
			throw new CoreException(new Status(IStatus.ERROR, 
					CallflowPlugin.getPluginId(),
					IStatus.OK, 
					"Error saving web.xml for project: " + project.getName(), //$NON-NLS-1$
					e));
		}

		// Regenerate web.xml mapping definitions for the callflows
		ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
		Collection<IFile> flowFiles = ctrlr.getProjectFlowFiles(project);
		
		for(IFile flowFile : flowFiles) {
			
			try {
				
				// Each flow file is loaded into a fresh application flow rather than leased. The
				// first failure throws, and the remaining flow files are not regenerated.
				ctrlr.updateProjectWebApp(project, ctrlr.createApplicationFlow(flowFile), monitor);
				log.debug("Project \"" +  project.getName() + "\" web.xml successfully regenerated."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch(Exception e) {			
				
				log.warn("Error regenerating project \"" +  project.getName() + "\" web.xml file!", e); //$NON-NLS-1$ //$NON-NLS-2$
				throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), IStatus.OK, "Error regenerating project web.xml file.", e)); //$NON-NLS-1$
			}
		}
		
		return Status.OK_STATUS;
	}
	
	
	/**
	 * Update the project module descriptor metadata to include callflow references.
	 * <p>
	 * The update adds the "callflow-references" element on the metadata section for
	 * each module dependancy in the project/module descriptor.
	 */
	@SuppressWarnings("deprecation")
	private IStatus updateCallflow_VERSION_05_23_07(IProject project, IProgressMonitor monitor) throws CoreException {
		
		monitor.subTask("Initialzing project.module with callflow metadata.  Project: " + project.getName()); //$NON-NLS-1$
		
		log.debug("(Callflow updates: 5/23/2007) Updating project.module; adding metadata for tracking callflow references to the module descriptor."  //$NON-NLS-1$
			+ "  Project: " + project.getName()); //$NON-NLS-1$
		
		IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
		IModuleDescriptor descriptor;
		
		try {
			
			// Failing to read the descriptor aborts the step with a CoreException, and nothing is
			// changed.
			descriptor = ctrl.getProjectModuleDescriptor(project);
			monitor.worked(25);
		}
		catch(Exception e) {
		
			log.error("Error getting project module descriptor.  Project " + project.getName(), e); //$NON-NLS-1$
			throw new CoreException(new Status(IStatus.ERROR, 
					CallflowPlugin.getPluginId(),
					IStatus.OK, 
					"Error getting project.module file for project " + project.getName(), //$NON-NLS-1$
					e));
		}
		
		Collection<IModuleRef> dependancies = descriptor.getModuleDependancies();
		// With no dependencies the descriptor is not rewritten, and only the first 25 progress
		// units are reported.
		if(dependancies.isEmpty())
			return Status.OK_STATUS;
		
		for(IModuleRef ref : dependancies) {
			
			log.debug("Setting callflow metadata on module reference: " + ref.getModuleName());  //$NON-NLS-1$
			// Every dependency gets the same value, main, under the callflow-references key.
			ref.setMetadata("callflow-references", "main"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// The progress totals 25 for the read, 50 for the updates and 25 for the save, which makes
		// 100.
		monitor.worked(50);
		
		try {
			
			ctrl.updateModuleDescriptor(project, descriptor, monitor);
			monitor.worked(25);
		}
		catch(Exception e) {
		
			log.error("Error saving updated module descriptor.  Project " + project.getName(), e); //$NON-NLS-1$
			throw new CoreException(new Status(IStatus.ERROR, 
					CallflowPlugin.getPluginId(),
					IStatus.OK, 
					"Error saving updated project.module file for project " + project.getName(), //$NON-NLS-1$
					e));
		}

		return Status.OK_STATUS;
	}
	
	
	/**
	 * Remove the old error/warning marker properties from the callflow items.
	 */	
	private IStatus updateCallflow_VERSION_10_19_06(IProject project, IProgressMonitor monitor) throws CoreException {
		
		monitor.subTask("Clearing callflow warning/error markers"); //$NON-NLS-1$
		IStatus status = Status.OK_STATUS;
		
		ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
		Collection<IFile> flowFiles = ctrlr.getProjectFlowFiles(project);
		
		for(IFile flowFile : flowFiles) {
			
			IApplicationFlow flow = null;
			
			try {
				// The first lease failure aborts the whole step, including any flow files not yet
				// processed.
				flow = ctrlr.leaseApplicationFlow(flowFile);
			}
			catch(Exception e) {
			
				throw new CoreException(new Status(IStatus.ERROR,
						CallflowPlugin.getPluginId(),
						IStatus.OK,
						"Error leasing application flow for project " + project.getName(), //$NON-NLS-1$
						e));
			}
			
			try {
			
				monitor.worked(10);
				// One-element arrays let the anonymous visitor update these values, since a local
				// variable captured by an inner class must be final.
				final boolean[] isDirty = new boolean[1];
				final int[] itemsModified = new int[1];
				
				flow.visitAllFlowObjects(new IFlowObjectVisitor() {
					
					public boolean visit(IFlowObject flowObject) {
					
						// An object carrying both markers counts twice in itemsModified. The
						// length check relies on getProperty returning an empty string rather than
						// null for an unset property.
						if(flowObject.getProperty(OLD_PROP_HAS_ERRORS).length() != 0) {
						
							// Passing null removes the property rather than storing an empty
							// value.
							flowObject.setProperty(OLD_PROP_HAS_ERRORS, null);
							isDirty[0] = true;
							++itemsModified[0];
						}
						
						if(flowObject.getProperty(OLD_PROP_HAS_WARNINGS).length() != 0) {
							
							flowObject.setProperty(OLD_PROP_HAS_WARNINGS, null);
							isDirty[0] = true;
							++itemsModified[0];
						}								
						
						return true;
					}				
				});
				
				monitor.worked(80);
				
				log.debug("Callflow update [10/19/2006] modified " + itemsModified[0] + " objects in the callflow."); //$NON-NLS-1$ //$NON-NLS-2$
				// Only a flow that changed is saved; the outcome of saveModifiedFlow is merged
				// into the step's status.
				if(isDirty[0])
					status = appendStatus(status, saveModifiedFlow(ctrlr, flow, flowFile, monitor));
			}
			finally {
			
				if (flow != null)
					ctrlr.releaseApplicationFlow(flow, flowFile);
			}
		}
		
		return status;
	}
	

	/**
	 * Regenerate the project web.xml from each callflow.
	 */
	@SuppressWarnings("deprecation")
	private IStatus updateCallflow_VERSION_08_14_06(IProject project, IProgressMonitor monitor) throws CoreException {
		
		monitor.subTask("Regenerating project web.xml"); //$NON-NLS-1$
		
		log.debug("Updating project \"" + project.getName() //$NON-NLS-1$
			+ "\" with callflow updates: 8/14/2006");  //$NON-NLS-1$
		
		ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
		Collection<IFile> flowFiles = ctrlr.getProjectFlowFiles(project);
		
		for(IFile flowFile : flowFiles) {
			
			try {
				
				// The web.xml definitions are regenerated from a freshly created application flow
				// for each flow file.
				ctrlr.updateProjectWebApp(project, ctrlr.createApplicationFlow(flowFile), monitor);
				log.debug("Project \"" +  project.getName() + "\" web.xml successfully regenerated."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch(Exception e) {			
				
				log.warn("Error regenerating project \"" +  project.getName() + "\" web.xml file!", e); //$NON-NLS-1$ //$NON-NLS-2$
				// A failure returns an ERROR status instead of throwing. The remaining flow files
				// are then skipped, and upgradingProject merges the error like any other result.
				return new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), IStatus.OK, "Error regenerating project web.xml file.", e); //$NON-NLS-1$
			}
		}
		
		return Status.OK_STATUS;
	}
	

	/**
	 * For each flow file, matches every IImplicitVariable item to the project variable with the
	 * same name, ignoring case, and reconciles the two. A missing variable is created for Menu
	 * items. A complex variable of the same type gains the callflow fields it lacks. Type clashes,
	 * incompatible field sets and simple-variable conflicts become ERROR or WARNING children of
	 * one shared MultiStatus. The method returns OK_STATUS when no child was added.
	 */
	@SuppressWarnings("deprecation")
	private IStatus updateCallflow_VERSION_06_05_06(IProject project, IProgressMonitor monitor) throws CoreException {
		
		monitor.subTask("Adding variable fields for grammar slots"); //$NON-NLS-1$
		
		log.debug("Updating project \"" + project.getName() //$NON-NLS-1$
			+ "\" with callflow updates: 6/7/2006") ; //$NON-NLS-1$
		
		// Scan through all callflows in the project; for each implicit variable item, create
		// the missing menu variable or add the missing fields to the project variable
		
		final MultiStatus status = new MultiStatus(CallflowPlugin.getPluginId(), 
				IStatus.OK, 
				"Updating callflow project variable status.", null); //$NON-NLS-1$

		ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
		Collection<IFile> flowFiles = ctrlr.getProjectFlowFiles(project);
		
		for(final IFile flowFile : flowFiles) {
			
			IApplicationFlow flow = null;
			
			try {
				flow = ctrlr.leaseApplicationFlow(flowFile);
			}
			catch(Exception e) {
			
				throw new CoreException(new Status(IStatus.ERROR,
						CallflowPlugin.getPluginId(),
						IStatus.OK,
						"Error leasing application flow for project " + project.getName(), //$NON-NLS-1$
						e));
			}
			
			try {
			
				monitor.worked(1);
				// The provider lookup and variable list are repeated for each flow file, so each
				// file's map is built from a new query.
				IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables"); //$NON-NLS-1$
				final IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
				Collection<IJaltatiaResource> resources = provider.getSortedResources(project);
				monitor.worked(1);
				
				final Map<String, IVariableInfo> varMap = new HashMap<String, IVariableInfo>(resources.size());
				for(IJaltatiaResource jaltatiaResource : resources) {
				
					IVariableInfo info = jaltatiaResource.getAdapter(IVariableInfo.class);
					// Keys are lowercased. If two variables differ only in case, the later one in
					// the sorted list replaces the earlier one.
					varMap.put(info.getName().toLowerCase(), info);
				}
				
				flow.visitAllFlowObjects(new IFlowObjectVisitor() {
				
					public boolean visit(IFlowObject flowObject) {
					
						if(flowObject instanceof IImplicitVariable) {
							
							// Get fields and variable type
							IImplicitVariable implicitVariable = (IImplicitVariable)flowObject;
							String varName = flowObject.getProperty("Name"); //$NON-NLS-1$
							String[] fields = implicitVariable.getFields();
							String implicitVarType = implicitVariable.getVariableType();

							log.debug("Callflow item \"" + varName  //$NON-NLS-1$
									+ "\" is an implicit variable (type: " //$NON-NLS-1$ 
									+ implicitVarType + ").  Checking if updates are required to project variables."); //$NON-NLS-1$ 

							// The lookup lowercases the item's Name property, which must be
							// non-null here.
							IVariableInfo info = varMap.get(varName.toLowerCase());
							
							if(info == null) {
								
								createImplicitVariable(flowObject, varName, implicitVarType, fields);
							}
							else if(info.isComplex()) {
							
								// Compare variable types
								String vartype = info.getProperty("variabletype"); //$NON-NLS-1$
								// A missing type, or a type that differs from the item's type,
								// records an ERROR and leaves this variable untouched. The visitor
								// still goes on to the other objects.
								if(vartype == null || !vartype.equals(implicitVarType)) {
									
									String err = "Incompatible variable types for project variable \"" + varName +"\"" //$NON-NLS-1$ //$NON-NLS-2$
										+ " and callflow implicit variable!" //$NON-NLS-1$ 
										+ "\nVariable type: " + vartype + ".  Callflow type: " + implicitVarType  //$NON-NLS-1$ //$NON-NLS-2$
										+ "\nTo correct, rename the variable or callflow item that created the variable, save the callflow and re-open " //$NON-NLS-1$ 
										+ "\nthe callflow editor, which will re-create the variable item."; //$NON-NLS-1$ 
									
									log.error(err);
									status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, err, null));
									return true;
								}
								
								String owner = info.getProperty("owner"); //$NON-NLS-1$
								// A foreign owner only produces a log warning; the field update is
								// still attempted.
								if(owner == null || !owner.equals("com.jaltatia.sce.callflow")) //$NON-NLS-1$
									log.warn("Callflow does not own the variable " + varName + ".  Will attempt to add fields, but it may fail!"); //$NON-NLS-1$ //$NON-NLS-2$
								
								String[] fieldNames = ((IComplexVariableInfo)info).getFieldNames();
								
								// Check if either callflow utilizes fields that the variable does not contain, or the variable contains fields that the callflow does not utilize
								
								// deviation of 1 allows one variable field that the callflow item does not use
								if(!appearCompatable(fields, fieldNames, 1)) {
									
									String err = "The variable \"" + varName  //$NON-NLS-1$
										+ "\" does not appear to be compatible with the callflow item (type: " //$NON-NLS-1$ 
										+ implicitVarType + ")\nCallflow fields: " //$NON-NLS-1$ 
										+ arrayToString(fields) + "\nVariable Fields: " //$NON-NLS-1$ 
										+ arrayToString(fieldNames) + "\nManual resolution is required.  Either rename the variable" //$NON-NLS-1$ 
										+ " or rename the callflow item so the names do not conflict."; //$NON-NLS-1$ 
									
									log.warn(err);
									status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, err, null));
									return true;
								}
								
								// Get any callflow fields that are new; null if there is nothing to add
								String[] toAdd;
								
								try {
									toAdd = getFieldsToAdd(fields, fieldNames);
								}
								catch(IllegalStateException e) {
									
									String err = "The variable \"" + varName  //$NON-NLS-1$
									+ "\" does not appear to be compatible with the callflow item (type: " //$NON-NLS-1$ 
									+ implicitVarType + ")\nCallflow fields: " //$NON-NLS-1$ 
									+ arrayToString(fields) + "\nVariable Fields: " //$NON-NLS-1$ 
									+ arrayToString(fieldNames) + "\nManual resolution is required.  Either rename the variable" //$NON-NLS-1$ 
									+ " or rename the callflow item so the names do not conflict."; //$NON-NLS-1$ 
										
									log.error(err, e);
									status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, err, e));
									return true;
								}
								catch(IllegalArgumentException e) {
									
									String err = "The variable \"" + varName  //$NON-NLS-1$
									+ "\" appears to have an incorrect number of variable fields for the callflow item type (type: " //$NON-NLS-1$ 
									+ implicitVarType + ")\nCallflow fields: " //$NON-NLS-1$ 
									+ arrayToString(fields) + "\nVariable Fields: " //$NON-NLS-1$ 
									+ arrayToString(fieldNames) + "\nManual resolution is required to correct the fields on the variable."; //$NON-NLS-1$ 

									log.warn(err, e);
									status.add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), 0, err, e));
									return true;
								}
								
								// A null result means the variable has exactly as many fields as
								// the item, so an OK child records that nothing was added.
								if(toAdd == null) {
									
									String msg = "No fields to add to variable " + varName; //$NON-NLS-1$
									status.add(new Status(IStatus.OK, CallflowPlugin.getPluginId(), 0, msg, null));
									log.info(msg);
									return true;
								}
								
								addFieldsToVariable(toAdd, varName, implicitVarType);								
							}
							else {
							
								// A simple variable conflicts only when the item reports fields.
								// Items whose getFields is null match a simple variable without
								// any status.
								if(fields != null) {
								
									String err = "Variable " + varName + " is a simple variable and is conflicting with a variable that the callflow needs to define!" //$NON-NLS-1$ //$NON-NLS-2$
										+ " Manual resolution for this is required--either rename the variable or the callflow item." //$NON-NLS-1$
										+ " Errors will persist until this is resolved!"; //$NON-NLS-1$
									
									log.error(err);
									status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, err, null));
								}
							}
						}
						
						return true;
					}
					
					
					// Formats a field list for the messages; for example, {a, b} becomes "[a, b]".
					private String arrayToString(String[] s) {
						
						StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
						
						for(int i = 0; i<s.length; i++) {
						
							if(i != 0)
								sb.append(", "); //$NON-NLS-1$
							
							sb.append(s[i]);
						}
						
						return sb.append(']').toString();
					}
					
					// Adds each field in its own addVariableField call. A failure adds an ERROR
					// child and moves on to the next field, so part of the list may be added.
					private void addFieldsToVariable(String[] toAdd, String varName, String varType) {
						
						for(String addField : toAdd) {
							
							log.debug("Adding field \"" + addField + "\" to variable: " + varName); //$NON-NLS-1$ //$NON-NLS-2$
							
							try {
							
								varProvider.addVariableField(project, varName, addField, 
											"com.jaltatia.sce.callflow", varType, //$NON-NLS-1$
											null, CallflowPlugin.LOCKED_SETTABLE_VARIABLE, null, monitor);
								
								status.add(new Status(IStatus.OK, 
										CallflowPlugin.getPluginId(), 
										0, 
										"Successfully added field \"" + addField + "\" to variable: " + varName, null)); //$NON-NLS-1$ //$NON-NLS-2$
								
								monitor.worked(1);
							}
							catch(VariablesException e) {
							
								String err = "Error adding field \"" + addField + "\" to variable: " + varName; //$NON-NLS-1$ //$NON-NLS-2$
								
								log.error(err, e);
								status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, err, e));
							}
						}
					}
					
					
					// Creates a complex variable with the item's fields only when the item is a
					// Menu. For any other implicit variable item, it records an INFO child and
					// creates nothing.
					private void createImplicitVariable(IFlowObject flowObject, String varName, String varType, String[] fields) {
						
						if(flowObject instanceof Menu) {
						
							// No variable exists for the menu item, so create one.
							try {
							
								log.debug("Creating new variable for the callflow menu item: " + varName); //$NON-NLS-1$
								
								varProvider.createComplexVariable(project, varName, fields, 
										"com.jaltatia.sce.callflow", varType, //$NON-NLS-1$
										null, CallflowPlugin.LOCKED_SETTABLE_VARIABLE, null, monitor);
								
								status.add(new Status(IStatus.OK, CallflowPlugin.getPluginId(), 0, "Added variable for menu: " + varName, null)); //$NON-NLS-1$
								monitor.worked(1);
							}
							catch(VariablesException e) {
							
								log.error("Error creating menu variable: " + varName, e);   //$NON-NLS-1$
								status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, "Error creating variable for menu: " + varName, e)); //$NON-NLS-1$
							}
						}
						else {
							
							// Variables are only created here for menu items
							
							log.warn("No variable defined for implicit variable item: " + flowObject + ".  NO VARIABLE WILL BE CREATED!"); //$NON-NLS-1$ //$NON-NLS-2$
							status.add(new Status(IStatus.INFO, CallflowPlugin.getPluginId(), 0, "No project variable was found for callflow item " //$NON-NLS-1$
									+ flowObject + ". This is not expected and may or may not be a problem.", null)); //$NON-NLS-1$
						}
					}
					
					
					/**
					 * Called if the callflow fields does not match the variable fields.
					 * @param allFields All fields required by callflow variable
					 * @param existingFields fields currently on variable
					 * @param deviation number of fields that are allowed in the variable that do not appear in the set of callflow fields.
					 * @return true if the most of the fields appear to be compatible, false if it appears callflow and variable are very different.
					 */
					private boolean appearCompatable(String[] allFields, String[] existingFields, int deviation) {
						
						// For example, with callflow fields {a, b, c} and a deviation of 1,
						// variable fields {a, b, x} give notFound 1 and sameCount 2, so the result
						// is true. Variable fields {x, y} reach notFound 2 and return false. An
						// empty variable field list returns false because sameCount stays 0.
						Set<String> fieldSet = CallflowPlugin.toSet(allFields);
						int sameCount = 0;
						int notFound = 0;
						
						for(String existing : existingFields) {
						
							if(!fieldSet.contains(existing)) {
							
								if(++notFound > deviation)
									return false;
							}
							else {
								
								++sameCount;
							}
						}
						
						if(sameCount == 0) {
						
							// no fields are the same...
							return false;
						}
						
						return true;
					}
					
					// Returns the callflow fields that have no case-insensitive match among the
					// existing fields, or null when the two counts are equal. The missing count
					// must equal the difference in array lengths.
					private String[] getFieldsToAdd(String[] allFields, String[] existingFields) {
						
						// A negative difference means the variable has more fields than the item
						// needs, so an IllegalArgumentException is thrown.
						int toAdd = allFields.length - existingFields.length;
						if(toAdd < 0) {
							
							throw new IllegalArgumentException("Variable contains invalid number of fields!"); //$NON-NLS-1$ 
						}
					
						if(toAdd == 0) {
						
							return null;
						}
						
						int index = 0;
						String[] add = new String[toAdd];
						
						outerloop:
						for(String f : allFields) {
							
							for(String e : existingFields) {
							
								if(f.equalsIgnoreCase(e))
									continue outerloop;
							}
					
							// No match
							if(index == toAdd)
								throw new IllegalStateException("Fields on the variable appear incompatible; too many fields to add."); //$NON-NLS-1$
							
							add[index++] = f;
						}
						
						// For example, all {a, a, b} with existing {a} gives toAdd 2, but only b
						// is unmatched. index then ends at 1, and this check throws.
						if(toAdd != index)
							throw new IllegalStateException("Sanity check: Error finding fields to add"); //$NON-NLS-1$
						
						return add;
					}
				});
				
				monitor.worked(1);
			}
			finally {
			
				if (flow != null)
					ctrlr.releaseApplicationFlow(flow, flowFile);
			}
		}
		
		// A MultiStatus with no children means no implicit variable needed attention.
		return status.getChildren().length == 0 ? Status.OK_STATUS : status;
	}
	
	
	/**
	 * Merges a step's status into the running result. When previous is the shared OK_STATUS
	 * instance, compared by identity, the step's status replaces it. When previous is already a
	 * MultiStatus, the step's status is added into it in place. In any other case, a new
	 * MultiStatus is created to hold the step's status.
	 */
	private IStatus appendStatus(IStatus previous, IStatus upgradeStatus) {
		
		if(previous == Status.OK_STATUS)
			return upgradeStatus;
		
		MultiStatus status;
		
		if(previous instanceof MultiStatus) {
			
			status = (MultiStatus)previous;
		}
		else {
			
			status = new MultiStatus(CallflowPlugin.getPluginId(),
					IStatus.OK,
					"Project callflow updates", //$NON-NLS-1$
					null);
		}
		
		status.add(upgradeStatus);
		return status;
	}
	
	/**
	 * For each flow file, rewrites Throw and Catch event references from ids to names and clears
	 * the old node and root cross-reference properties. The flow is saved through saveModifiedFlow
	 * only when something changed.
	 */
	@SuppressWarnings("deprecation")
	private IStatus updateCallflow_VERSION_04_20_06  (IProject project, IProgressMonitor monitor) throws CoreException {
		
		monitor.subTask("Updating event type references"); //$NON-NLS-1$
		IStatus status = Status.OK_STATUS;
		
		log.debug("Updating project \"" + project.getName() //$NON-NLS-1$
			+ "\" with callflow updates: 4/20/2006");  //$NON-NLS-1$
		
		ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
		Collection<IFile> flowFiles = ctrlr.getProjectFlowFiles(project);
		
		for(IFile flowFile : flowFiles) {
			
			IApplicationFlow flow = null;
			
			try {
				flow = ctrlr.leaseApplicationFlow(flowFile);
			}
			catch(Exception e) {
			
				throw new CoreException(new Status(IStatus.ERROR,
						CallflowPlugin.getPluginId(),
						IStatus.OK,
						"Error leasing application flow for project " + project.getName(), //$NON-NLS-1$
						e));
			}
			
			try {
			
				monitor.worked(10);
				
				// save event type id / name mapping
				Collection<IEventType> eventTypes = flow.getEventTypes();			
				// The id-to-name map is built before visiting, so every Throw and Catch item is
				// resolved against the flow's event types as they were at the start.
				final Map<Integer, String> eventMap = new HashMap<Integer, String>(eventTypes.size());
				
				for(IEventType type : eventTypes) {
					
					eventMap.put(type.getFlowObjectId(), type.getProperty("Name")); //$NON-NLS-1$
				}
				
				monitor.worked(10);
				
				// Update the callflow items and save if need be
	
				final boolean[] isDirty = new boolean[1];
				final int[] itemsModified = new int[1];
				
				flow.visitAllFlowObjects(new IFlowObjectVisitor() {
				
					public boolean visit(IFlowObject flowObject) {
					
						// update event type references
						if(convertEventReferences(flowObject, eventMap)){
							
							++itemsModified[0];
							isDirty[0] = true;
						}
						
						// remove node / root item references
						if(cleanupFlowNodeItemProperties(flowObject)) {
							
							++itemsModified[0];
							isDirty[0] = true;
						}
						
						return true;
					}
				});
				
				monitor.worked(70);
				
				log.debug("Callflow update [4/20/2006] modified " + itemsModified[0] + " objects in the callflow."); //$NON-NLS-1$ //$NON-NLS-2$
				// The save happens before the finally block releases the lease, because
				// saveModifiedFlow checks for an exclusive lease on this file.
				if(isDirty[0])
					status = appendStatus(status, saveModifiedFlow(ctrlr, flow, flowFile, monitor));
	
				monitor.worked(10);
			}
			finally {
			
				if (flow != null)
					ctrlr.releaseApplicationFlow(flow, flowFile);
			}
		}
		
		return status;
	}
	
	/**
	 * Serializes the flow only when the controller reports an exclusive lease on the file,
	 * returning OK_STATUS on success or throwing a CoreException on failure. Without an exclusive
	 * lease it saves nothing, shows an information dialog asking the user to save the open
	 * callflow, and returns a WARNING. The in-memory changes remain in the leased flow in that
	 * case.
	 */
	private IStatus saveModifiedFlow(ICallflowController ctrlr, IApplicationFlow flow, IFile flowFile, IProgressMonitor monitor) throws CoreException {
		
		if(ctrlr.hasExclusiveApplicationFlowLease(flowFile)) {
			
			try {
				
				log.debug("Updating callflow after project update changes."); //$NON-NLS-1$
				ctrlr.serializeApplicationFlow(flow, flowFile, monitor);
				return Status.OK_STATUS;
			}
			catch(Exception e) {
			
				throw new CoreException(new Status(IStatus.ERROR,
						CallflowPlugin.getPluginId(),
						IStatus.OK,
						"Error saving application flow " + flowFile.getName(), //$NON-NLS-1$
						e));
			}
		}
		
		log.warn("Do not have exclusive lease on the callflow.  Cannot save changes made by project update!"); //$NON-NLS-1$
		
		// The dialog is parented to the active shell of the standard display and blocks until the
		// user dismisses it.
		MessageDialog.openInformation(com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().getActiveShell(),
				"Information", //$NON-NLS-1$
				"Orchestration Designer has updated your project callflow \"" //$NON-NLS-1$
				+ flowFile.getName() + "\", however it could not be saved because it appears to be open." //$NON-NLS-1$
				+ "\nPlease save the callflow to ensure that the updates are stored."); //$NON-NLS-1$
		
		return new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), IStatus.OK, 
				"Could not obtain an exclusive lease on the callflow, so unable to save changes. " //$NON-NLS-1$
				+ "If the callflow is not saved, then it could be put into an unstable state.", //$NON-NLS-1$
				null);
	}
	
	/**
	 * Clears the NodeDetailItemId property on flow nodes and the FlowNodeObjectID
	 * property on root items, if found.
	 * <p>
	 * This does not do reference validation!
	 */
	private boolean cleanupFlowNodeItemProperties(IFlowObject flowObject) {
		
		if(flowObject instanceof IAppFlowNode) {
			
			if(flowObject.getProperty(OLD_NODE_DETAIL_ID_PROP).length() != 0) {
				
				log.debug("Clearing root item id reference on node " + flowObject); //$NON-NLS-1$
				// The property is set to an empty string rather than removed, so a later check
				// through the length test sees it as unset.
				flowObject.setProperty(OLD_NODE_DETAIL_ID_PROP, ""); //$NON-NLS-1$
				return true;
			}
		}
		else if(flowObject instanceof IRootFlowItem) {
		
			if(flowObject.getProperty(OLD_ITEM_NODE_ID_PROP).length() != 0) {
				
				log.debug("Clearing flow node id reference on root item " + flowObject); //$NON-NLS-1$
				flowObject.setProperty(OLD_ITEM_NODE_ID_PROP, ""); //$NON-NLS-1$
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Replace the eventTypeID property on Throw/Catch items with the
	 * event.name property holding the matching event type name.
	 */
	private boolean convertEventReferences(IFlowObject flowObject, Map<Integer, String> eventMap) {
		
		if(flowObject instanceof Throw || flowObject instanceof Catch) {
			
			// The length test below relies on getProperty returning an empty string, not null, for
			// an unset property.
			String eventId = flowObject.getProperty(THROW_CATCH_OLD_EVENT_ID_PROP);
			
			if(eventId.length() == 0) {
				
				log.warn("Event ID was not set.. skipping item " + flowObject); //$NON-NLS-1$
				return false;
			}
			
			// A value that is not a decimal integer makes parseInt throw NumberFormatException,
			// which propagates out of the visitor.
			int id = Integer.parseInt(eventId);
			// The int is boxed to an Integer to match the map keys, which come from
			// getFlowObjectId.
			String eventName = eventMap.get(id);
			
			// An unknown id leaves the old property in place, and the item is not counted as
			// modified.
			if(eventName == null) {
			
				log.error("Event type was null for ID " + eventId); //$NON-NLS-1$
				return false;
			}
			
			log.debug("Replacing event ID " + eventId + " with name " + eventName + " on item " + flowObject);  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			// The name is written before the id property is removed, so the item is never left
			// without either reference.
			flowObject.setProperty("event.name", eventName); //$NON-NLS-1$
			flowObject.setProperty(THROW_CATCH_OLD_EVENT_ID_PROP, null); // remove property
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds noinputcount and nomatchcount fields to every complex variable whose variabletype is
	 * the callflow field or menu type and whose owner is the callflow plugin. A variable that
	 * already has either field is skipped. The first pass only filters, recording WARNING or INFO
	 * children. The second pass adds the fields inside one variable-provider transaction, which is
	 * committed at the end or rolled back on any exception.
	 */
	private IStatus updateCallflow_VERSION_08_20_09  (IProject project, IProgressMonitor monitor) throws CoreException {
		
		final String NEW_FIELDS[] = { "noinputcount", "nomatchcount" }; //$NON-NLS-1$ //$NON-NLS-2$
		monitor.subTask("Adding noinputcount/nomatchcount variable fields."); //$NON-NLS-1$
		
		log.debug("Adding noinputcount/nomatchcount fields to project: " + project.getName()); //$NON-NLS-1$
		
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables"); //$NON-NLS-1$
		
		IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
		
		if (varProvider == null) {
			log.error("Unable to get variable resource provider"); //$NON-NLS-1$
		
			// Without the variable provider the step cannot run, so it throws instead of returning
			// a status.
			throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Unable to get variable resource provider.")); //$NON-NLS-1$
		}
		
		Collection<IJaltatiaResource> vars = varProvider.getSortedResources(project);
		List<IStatus> statusList = new LinkedList<IStatus>();
		List<IVariableInfo> varsToUpdate = new LinkedList<IVariableInfo>();
		// The first pass reports up to 50 units; for example, 10 variables give 5 each, and no
		// variables give 0 to avoid dividing by zero.
		int workAmt = vars.isEmpty() ? 0 : 50/vars.size();
		
		// First pass; populate variable list
		for (IJaltatiaResource var : vars) {
			
			monitor.worked(workAmt);
			
			// get variable type
			IVariableInfo varInfo = var.getAdapter(IVariableInfo.class);
			String type = varInfo.getProperty("variabletype"); //$NON-NLS-1$
			
			// Variables of any other type are skipped without adding a status.
			if (type == null || 
					(!type.equals("com.jaltatia.sce.callflow.field") &&  //$NON-NLS-1$
					!type.equals("com.jaltatia.sce.callflow.menu")) )  //$NON-NLS-1$
				continue;
			
			log.debug("Varible \"" + var.getName() + "\"; type \"" + type + "\".  Adding nomatchcount/noinputcount"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			// Don't add to variables owned by other plugins
			String owner = varInfo.getProperty("owner"); //$NON-NLS-1$
			if (owner == null  || !owner.equals("com.jaltatia.sce.callflow")) { //$NON-NLS-1$

				String msg = "Variable \"" + var.getName() //$NON-NLS-1$
					+ "\" is a type that should be owned by the callflow, but the owner property (unexpected) is \"" //$NON-NLS-1$
					+ owner + "\". Skipping it.  The variable will not have the nomatchcount/noinputcount fields."; //$NON-NLS-1$
				
				log.warn(msg);
				statusList.add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(),msg));
				continue;
			}
			
			// The variable is a simple variable--callflow uses complex variables, something is wrong.
			if (!varInfo.isComplex()) {
				
				// Log warning/error status
				String msg = "Variable \"" + var.getName() + "\" is a simple variable.  Callflow expects it to be a " //$NON-NLS-1$ //$NON-NLS-2$
					+ "complex variable and this likely means" //$NON-NLS-1$
					+ "there is something out of sync between the callflow and the project variables.  " //$NON-NLS-1$
					+ "This variable will not have nomatchcount/noinputcount fields."; //$NON-NLS-1$
				
				log.warn(msg);
				statusList.add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), msg));
				continue;
			}
			
			// If we get here, the variable is a complex variable
			boolean skipVar = false;
			IComplexVariableInfo cplx = (IComplexVariableInfo)varInfo;
			
			// verify existing variable does not have fields to be added
			for(String f : NEW_FIELDS) {
					
				// Having either field is enough to skip the variable, so neither field is added to
				// it.
				if(cplx.getFieldAsVariable(f) != null) {
					
					// log info status
					String msg = "Variable \"" + var.getName() + "\" in project \"" //$NON-NLS-1$ //$NON-NLS-2$
						+ project.getName() + "\" already has field \"" + f + "\".  Will not add nomatchcount/noinputcount fields."; //$NON-NLS-1$ //$NON-NLS-2$
					
					log.info(msg);
					statusList.add(new Status(IStatus.INFO, CallflowPlugin.getPluginId(), msg));
					skipVar=true;
					break;
				}
			}
			
			if(!skipVar)
				varsToUpdate.add(varInfo);
		}
		
		// No variables need updating; return any collected statuses
		if (varsToUpdate.isEmpty()) {

			String msg = "Project \"" + project.getName() + "\" contained no variables that needed noinputcount/nomatchcount fields added."; //$NON-NLS-1$ //$NON-NLS-2$
			log.info(msg);
	
			if(statusList.isEmpty())
				return Status.OK_STATUS;
			
			return new MultiStatus(CallflowPlugin.getPluginId(), Status.OK, statusList.toArray(new IStatus[statusList.size()]), msg, null);
		}
		
		// 2nd pass; add the fields to the complex variables (transactionally)
		
		try {
			
			// varsToUpdate is non-empty here, so the division is well defined; for example, 3
			// variables give 16 units each.
			workAmt = 50/varsToUpdate.size();
			// Every addVariableField call below joins this transaction, and commit or rollback
			// ends it.
			varProvider.beginTransaction(project, "com.jaltatia.sce.callflow"); //$NON-NLS-1$
			
			for (IVariableInfo var : varsToUpdate) {
				
				// add noinputcount/nomatchcount fields to the variable
				String type = var.getProperty("variabletype"); //$NON-NLS-1$
			
				for(String fieldName : NEW_FIELDS)
					varProvider.addVariableField(project, var.getName(), fieldName, "com.jaltatia.sce.callflow", type, null, CallflowPlugin.LOCKED_SETTABLE_VARIABLE, null, monitor); //$NON-NLS-1$ //$NON-NLS-2$

				statusList.add(new Status(IStatus.OK, CallflowPlugin.getPluginId(), "Successfully added nomatchcount/noinputcount fields on variable \"" + var.getName() + "\". Project: " + project.getName())); //$NON-NLS-1$ //$NON-NLS-2$
		
				monitor.worked(workAmt);
			}
		
			varProvider.commit(project, monitor);
		}
		catch (Exception e) {
			log.error("Error adding nomatchcount/noinputcount fields.", e); //$NON-NLS-1$
			statusList.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Error adding nomatchcount/noinputcount fields to variables in project: " + project.getName(), e)); //$NON-NLS-1$
			// The rollback follows the ERROR child, which records the exception for the caller.
			varProvider.rollback(project);
		}		

		if (statusList.isEmpty())
			return Status.OK_STATUS;
		
		log.debug("Finished updating project to version: 254"); //$NON-NLS-1$
		
		return new MultiStatus(CallflowPlugin.getPluginId(), Status.OK, statusList.toArray(new IStatus[statusList.size()]), 
				"Status: Adding \"noinputcount\" and \"nomatchcount\" fields to various callflow variables.", null); //$NON-NLS-1$
	}
	
	
	/**
	 * For each flow file, sets every Module item whose call type is Unknown to Subdialog. Modules
	 * with any other call type are left unchanged. Only a changed flow is saved through
	 * saveModifiedFlow, and the lease is released in the finally block.
	 */
	private IStatus updateCallflow_VERSION_11_23_10(IProject project, IProgressMonitor monitor) throws CoreException {
		
		monitor.subTask("Updating callflow for Sub dialog / local call"); //$NON-NLS-1$
		IStatus status = Status.OK_STATUS;
		
		ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
		Collection<IFile> flowFiles = ctrlr.getProjectFlowFiles(project);
		
		for(IFile flowFile : flowFiles) {
			
			IApplicationFlow flow = null;
			
			try {
				// A lease failure aborts the step, and the flow files after this one are not
				// processed.
				flow = ctrlr.leaseApplicationFlow(flowFile);
			}
			catch(Exception e) {
			
				throw new CoreException(new Status(IStatus.ERROR,
						CallflowPlugin.getPluginId(),
						IStatus.OK,
						"Error leasing application flow for project " + project.getName(), //$NON-NLS-1$
						e));
			}
			
			try {
			
				monitor.worked(10);
				
				final boolean[] isDirty = new boolean[1];
				final int[] itemsModified = new int[1];
				
				flow.visitAllFlowObjects(new IFlowObjectVisitor() {
				
					public boolean visit(IFlowObject flowObject) {
					
						if (flowObject instanceof Module) {
							
							Module module = (Module) flowObject;
							Module.CallType callType = module.getCallType();
							
							// previous callflows are migrated to call type of Subdialog
							if (callType == Module.CallType.Unknown) {
								
								module.setCallType(Module.CallType.Subdialog);
								isDirty[0] = true;
								++itemsModified[0];
							}
						}
						
				
						return true;
					}
				});
				
				monitor.worked(80);
				
				log.debug("Callflow update [11/23/2010] modified " + itemsModified[0] + " objects in the callflow."); //$NON-NLS-1$ //$NON-NLS-2$
				// The changed flow must be saved before the lease is released in the finally
				// block; otherwise the new call types would be lost.
				if(isDirty[0])
					status = appendStatus(status, saveModifiedFlow(ctrlr, flow, flowFile, monitor));
			}
			finally {
			
				if (flow != null)
					ctrlr.releaseApplicationFlow(flow, flowFile);
			}
		}
		
		return status;
	}
}
