/*
 * Copies a chosen set of variables from a source project into a target project, and for each
 * variable picks one of four paths: a basic copy, a deep copy, handing off to a plug-in helper, or
 * skipping it. The path is looked up in extension-point entries keyed by the variable's type,
 * owner and factory. These entries are loaded lazily into static state that all instances share,
 * together with a set of reserved names. A controller serves one copy run: the constructor
 * snapshots the source resources and the target's names, and doCopy resolves each reference, gives
 * it a name unique in the target, and gathers per-variable statuses. Each rename is recorded so
 * callers can learn the final name of every copied variable.
 */
package com.jaltatia.sce.core.variables;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.SCE;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VariableCopyController {
	
	/**
	 * Extension point read by loadExtensions. Its elements named ELEM_COPY_HELPER become
	 * ExtensionData entries, and elements named ELEM_RESERVED_NAMES feed reservedNames.
	 */
	private static final String EP_NAME = "com.jaltatia.sce.core.variableCopyMgr"; //$NON-NLS-1$
	private static final String ELEM_COPY_HELPER = "variableCopyMgr"; //$NON-NLS-1$
	private static final String ELEM_RESERVED_NAMES = "reservedVariableName"; //$NON-NLS-1$
	
	private static final String ATTR_OWNER = "owner"; //$NON-NLS-1$
	private static final String ATTR_TYPE = "type"; //$NON-NLS-1$
	private static final String ATTR_FACTORY = "factory"; //$NON-NLS-1$
	/**
	 * The four action attributes are parsed with CopyAction.valueOf, so their values must spell a
	 * constant name exactly, such as "deepCopy".
	 */
	private static final String ATTR_ACTION_DIFF = "actionDiffProject"; //$NON-NLS-1$
	private static final String ATTR_ACTION_SAME = "actionSameProject"; //$NON-NLS-1$
	private static final String ATTR_ACTION_PASTE = "actionPasteOperation"; //$NON-NLS-1$
	private static final String ATTR_HELPER_CLASS = "helperClass"; //$NON-NLS-1$
	private static final String ATTR_ACTION_HELPER = "actionHelperClass"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	
	/**
	 * Joins type, owner and factory with '|', in that order, so type "t", owner "o" and factory
	 * "f" give the key "t|o|f". The same order is used when loading and when looking up.
	 */
	private static final String MAP_KEY_FORMAT = "%s|%s|%s"; //$NON-NLS-1$
	private static final String COPY_SUFFIX = "Copy"; //$NON-NLS-1$
	
	/**
	 * Null means not loaded yet. It is filled together with reservedNames in a single
	 * loadExtensions pass on the first lookup.
	 */
	private static Map<String, ExtensionData> extensionDataMap = null;
	private static Set<String> reservedNames;
	
	static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(VariableCopyController.class);

	/**
	 * The constant names double as configuration values. basic copies only names and default
	 * values, deepCopy also copies owner, type, edit policies, factory and properties, helperClass
	 * hands off to a plug-in class, and ignore skips the variable.
	 */
	enum CopyAction {
		basic,
		deepCopy,
		helperClass,
		ignore
	}

	/**
	 * Actions configured by one extension element. Any attribute the element leaves out keeps the
	 * default set in the field initializers below.
	 */
	static class ExtensionData {
		
		/**
		 * Shared fallback used when no extension matches. It has no configuration element, so
		 * calling newCopyHelper on it throws IllegalStateException.
		 */
		static final ExtensionData DEFAULT = new ExtensionData();
		
		CopyAction actionDiffProject = CopyAction.basic;
		CopyAction actionSameProject = CopyAction.basic;
		CopyAction actionPasteOperation = CopyAction.ignore;
		CopyAction actionHelperClass = CopyAction.ignore;
		
		private final IConfigurationElement cfgElem;
		
		/**
		 * Default values for a non-configured variable, for consistency
		 */
		private ExtensionData() {
			cfgElem = null;
		}
		
		/**
		 * An unknown attribute value makes Enum.valueOf throw IllegalArgumentException, which
		 * propagates out of loadExtensions to whichever lookup started the load.
		 */
		ExtensionData(IConfigurationElement cfgElem){
			this.cfgElem = cfgElem;
			String actDiff = cfgElem.getAttribute(ATTR_ACTION_DIFF);
			String actSame = cfgElem.getAttribute(ATTR_ACTION_SAME);
			String actPaste = cfgElem.getAttribute(ATTR_ACTION_PASTE);
			String actHelp = cfgElem.getAttribute(ATTR_ACTION_HELPER);
			if (actSame != null) 
				actionSameProject = CopyAction.valueOf(actSame);
			if (actDiff != null)
				actionDiffProject = CopyAction.valueOf(actDiff);
			if (actPaste != null)
				actionPasteOperation = CopyAction.valueOf(actPaste);
			if (actHelp != null)
				actionHelperClass = CopyAction.valueOf(actHelp);
		}
		
		/**
		 * Builds a new helper instance on every call from the helperClass attribute. On failure it
		 * logs and rethrows, and doCopy turns the exception's status into an entry of its result.
		 */
		IVariableCopyHelper newCopyHelper() throws CoreException {
			if (cfgElem == null)
				throw new IllegalStateException("No configuration element!"); //$NON-NLS-1$
			
			try {
				return (IVariableCopyHelper)cfgElem.createExecutableExtension(ATTR_HELPER_CLASS);
			} catch (CoreException e) {
				String pluginId = cfgElem.getDeclaringExtension().getExtensionPointUniqueIdentifier();
				String msg = "Error creating variable copy helper.  Plugin [" //$NON-NLS-1$
					+ pluginId + "].  Class name: " + cfgElem.getAttribute(ATTR_HELPER_CLASS); //$NON-NLS-1$
				LOGGER.error(msg, e);
				Log.log(IStatus.ERROR, msg, e, pluginId);
				throw e;
			}
		}
	}
	
	/**
	 * Pairs each policy name with the variable's value for that policy, in the order the
	 * collection iterates. It returns null rather than an empty array when there are none, and
	 * that null is passed straight on to the target provider.
	 */
	private static VariableEditPolicy[] getEditPolicies(IVariableInfo sourceVar) {
		if (!(sourceVar instanceof ISimpleVariableInfo)) 
			throw new IllegalArgumentException("Source variable must be a simple variable (or field) to get edit policies.");
		
		Collection<String> policyNames = ((ISimpleVariableInfo)sourceVar).getEditPolicyNames();
		if (policyNames.isEmpty())
			return null;
		
		VariableEditPolicy[] policies = new VariableEditPolicy[policyNames.size()];
		int i=0;
		for (String p : policyNames) {
			policies[i++] = new VariableEditPolicy(p, sourceVar.getEditPolicyValue(p));
		}
		
		return policies;
	}
	
	/**
	 * Gets a property from a variable by requesting the property by key.  If the variable is a simple
	 * variable, its property is returned.
	 * 
	 * If the variable is complex, the value for the specified property is retreieved from the
	 * first field within the complex variable that contains that property with a non-null
	 * value.  Otherwise, null is returned if no field containst the property.
	 * 
	 * @param variable	variable to get property from
	 * @param propertyId	property name
	 * @return property value or null
	 */
	static String getVariableProperty(IVariableInfo variable, String propertyId) {
		// A simple variable returns its own property as is, even when null or empty. Only the
		// field search below skips empty values.
		if (variable.isSimple()) 
			return variable.getProperty(propertyId);
		
		IComplexVariableInfo cplx = (IComplexVariableInfo)variable;
		
		// Fields are checked in getFieldNames order. For example, if field a has owner "" and
		// field b has owner "x", the result is "x".
		for (String f : cplx.getFieldNames()) {
			IVariableInfo field = cplx.getFieldAsVariable(f);
			if (field != null) {
				String property = field.getProperty(propertyId);
				if (property != null && property.length() != 0)
					return property;
			}
		}
		return null;
	}
	
	private static String getMapKey(String type, String owner, String factory) {
		String key = String.format(MAP_KEY_FORMAT, 
			type != null ? type : SCE.EMPTY_STRING,
			owner != null ? owner : SCE.EMPTY_STRING,
			factory != null ? factory : SCE.EMPTY_STRING);
		return key;	
	}
	
	/**
	 * Must run at most once, because it throws if the map already exists. Both getExtensionData
	 * and isReservedVariableName trigger it. When two elements share a key, the one read later
	 * replaces the earlier entry in the map.
	 */
	private static void loadExtensions() {
		if (extensionDataMap != null)
			throw new IllegalStateException("Registry map has already been initialized");
		
		extensionDataMap = new HashMap<String, VariableCopyController.ExtensionData>();
		reservedNames = new TreeSet<String>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		
		IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);
		
		for (IExtension ext : ep.getExtensions()) {
			for (IConfigurationElement elem : ext.getConfigurationElements()) {
				if (elem.getName().equals(ELEM_COPY_HELPER)) {
					String owner = elem.getAttribute(ATTR_OWNER);
					String type = elem.getAttribute(ATTR_TYPE);
					String factory = elem.getAttribute(ATTR_FACTORY);
					
					extensionDataMap.put(getMapKey(type, owner, factory), new ExtensionData(elem));
				}
				else if (elem.getName().equals(ELEM_RESERVED_NAMES)) {
					reservedNames.add(elem.getAttribute(ATTR_NAME));
				}
			}
		}
	}
	
	/**
	 * Returns null when no element matches the exact key. Callers then fall back to
	 * ExtensionData.DEFAULT or report an error.
	 */
	static ExtensionData getExtensionData(String type, String owner, String factory) {
		if (extensionDataMap == null) 
			loadExtensions();
		
		return extensionDataMap.get(getMapKey(type, owner, factory));
	}

	/**
	 * Both static collections are created in the same loadExtensions call, so the null check here
	 * is equivalent to the one on extensionDataMap.
	 */
	public static boolean isReservedVariableName(String name) {
		if (reservedNames == null)
			loadExtensions();
		return reservedNames.contains(name);
	}
	
	/**
	 * The references requested for copying. The constructor rejects an empty collection.
	 */
	private final Collection<ResourceReference> 	varReferences;
	private final IProject								source;
	private final IProject								target;
	private final IVariableResourceProvider				targetProvider;
	/**
	 * Snapshot of the source project's resources, searched by name in getSourceVariable.
	 */
	private Collection<IJaltatiaResource> 			sourceVars;
	/**
	 * Names already taken in the target. It grows as getUniqueVariableName hands out names, so two
	 * copies in the same run cannot get the same name.
	 */
	private Collection<String>							targetNames;
	/**
	 * Created lazily by renamedVariable. It maps a source name to a copy name only when the two
	 * differ.
	 */
	private Map<String, String>							renamedVariables;
	
	/**
	 * Both listings are read once here. Any target variable created by other code after
	 * construction is not seen when checking for name collisions.
	 */
	public VariableCopyController(IProject source, IVariableResourceProvider sourceProvider, IProject target, 
			IVariableResourceProvider targetProvider, Collection<ResourceReference> varReferences) {
		if (varReferences.isEmpty())
			throw new IllegalArgumentException("One or more variables must be defined in order to copy."); //$NON-NLS-1$
		
		this.source = source;
		this.target = target;
		this.targetProvider = targetProvider;
		this.varReferences = varReferences;
		this.sourceVars = sourceProvider.getSortedResources(source);
		this.targetNames = new TreeSet<String>(targetProvider.getSortedResourceNames(target));
	}

	
	/**
	 * Copies every reference in order and returns a MultiStatus whose severity is the highest
	 * among its children. Failures are recorded per variable, and the loop carries on with the
	 * rest.
	 */
	public IStatus doCopy(IProgressMonitor monitor) {
		if (monitor == null)
			throw new IllegalArgumentException("Progress monitor cannot be null. (You can use NullProgressMonitor instead of null)");
		
		String msg = new StringBuilder("Copying ").append(varReferences.size()).append(" variables from project \"") //$NON-NLS-1$ //$NON-NLS-2$
			.append(source.getName()).append("\" --> \"") //$NON-NLS-1$
			.append(target.getName()).append("\"").toString(); //$NON-NLS-1$
		LOGGER.debug(msg);
		
		// One unit of work per reference. The finally block below advances it once for each
		// reference that gets past the type check.
		monitor.beginTask(msg, varReferences.size());
			
		MultiStatus status = new MultiStatus(CorePlugin.getPluginId(), IStatus.OK, msg, null);
		
		for (ResourceReference varRef : varReferences) {
			// A reference of any other type is skipped before the try block, so it adds no status
			// and does not advance the monitor.
			if (!varRef.getType().equals("com.jaltatia.sce.variables")) { //$NON-NLS-1$
				LOGGER.warn("Invalid resource reference for variable copy controller!:  " + varRef);
				continue;			// skip invalid type
			}
			
			try {
					
				// Search local src project for matching name
				
				IVariableInfo sourceVar = getSourceVariable(varRef.getName());
				
				// A missing source variable becomes a WARNING status instead of an exception, and
				// the loop moves on.
				if (sourceVar == null) {
					msg = "Unable to find variable information for \"" + varRef.getName() + "\".  Unable to copy.";
					LOGGER.warn(msg);
					status.add(new Status(IStatus.WARNING, CorePlugin.getPluginId(), msg));
					continue;
				}
				// For a complex variable, each of these comes from the first field that holds a
				// non-empty value for it.
				String owner = getVariableProperty(sourceVar, "owner"); //$NON-NLS-1$
				String factory = getVariableProperty(sourceVar, "factoryid"); //$NON-NLS-1$
				String type = getVariableProperty(sourceVar, "variabletype"); //$NON-NLS-1$
				
				LOGGER.debug(new StringBuilder("Copying variable \"").append(varRef.getName()).append("\". ") //$NON-NLS-1$ //$NON-NLS-2$
					.append("owner: [").append(owner).append("], ").append("type: [").append(type).append("], ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.append("factory: [").append(factory).append("].").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				
				
				// Determine whether to do a basic copy, deep copy, or pass off to copy helper, based on
				// configuration and values
				
				CopyAction action = getCopyAction(varRef, owner, factory, type, source.equals(target));
				
				LOGGER.debug(new StringBuilder("Variable copy action: ").append(action).toString()); //$NON-NLS-1$
				
				if (action == CopyAction.ignore) {
					status.add(new Status(IStatus.INFO, CorePlugin.getPluginId(), 
						new StringBuilder("Variable \"").append(varRef.getName()) //$NON-NLS-1$
							.append("\" was ignored in the copy process as configured.").toString())); //$NON-NLS-1$
					continue;		//skip this one but continue with the rest
				}
				
				// The unique name is reserved in targetNames before the copy runs, so it stays
				// taken even if the copy then fails.
				String copyName = getUniqueVariableName(sourceVar.getName());
				
				LOGGER.debug(new StringBuilder("Variable \"").append(sourceVar.getName()) //$NON-NLS-1$
					.append("\" will be copied as \"").append(copyName).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				
				// The switch has no ignore case because ignore was handled above.
				switch (action) {
				case basic:
					status.add(doBasicCopy(sourceVar, copyName, monitor));
					break;
				case deepCopy:
					status.add(doDeepCopy(sourceVar, copyName, monitor));
					break;
				case helperClass:
					// A CoreException thrown while creating the helper is added as that variable's
					// status, and the loop goes on to the next reference.
					try {
						IVariableCopyHelper helper = getCopyHelper(owner, factory, type);
						CopyAction helperAction = getHelperCopyAction(owner, factory, type);
						
						LOGGER.debug("Helper copy action: " + helperAction);
						
						status.add(delegateToHelper(helper, helperAction, sourceVar, copyName, monitor));
					} catch (CoreException e) {
						status.add(e.getStatus());
					}
				}
			} finally {
				monitor.worked(1);
			}
		}
		
		return status;
	}

	/**
	 * Runs the framework copy that the helper action asks for, then calls the helper. The action
	 * helperClass, or any value other than basic, deepCopy or ignore, throws
	 * IllegalStateException.
	 */
	private IStatus delegateToHelper(IVariableCopyHelper helper, CopyAction helperAction,
			IVariableInfo sourceVar, String copyName, IProgressMonitor monitor) {
		

		IStatus fwkStatus = null; 
		
		// Perform any special handling necessary prior to calling the copy helper
		
		switch (helperAction) {
		case basic:
			LOGGER.debug("Making basic copy before calling the helper.");
			fwkStatus = doBasicCopy(sourceVar, copyName, monitor);
			break;
		case deepCopy:
			LOGGER.debug("Making deep copy before calling the helper.");
			fwkStatus = doDeepCopy(sourceVar, copyName, monitor);
			break;
		case ignore:
			LOGGER.debug("Helper copy action ignore; assuming helper is making the variable copy.");
			break;
		default:
			throw new IllegalStateException("Unsupported helper copy action: " + helperAction);
		}
		
		// it's possible that the variable was renamed due to duplication, so we
		// determine the variable name to pass
		
		String newName = getRenamedVariables().get(sourceVar.getName());
		if (newName == null) 
			newName = sourceVar.getName();
		
		LOGGER.debug("Calling helper to copy variable: " + sourceVar.getName());
		IVariableCopyHelper.CopyStatus copyStatus = helper.copyVariable(source, target, sourceVar, newName, targetProvider);
		
		// The helper's reported name replaces any entry recorded by the framework copy above.
		renamedVariable(sourceVar.getName(), copyStatus.getCopyName());
		
		IStatus status = copyStatus.getStatus();
		LOGGER.debug(new StringBuilder("Helper copy complete.  Variable copied as \"") //$NON-NLS-1$
			.append(copyStatus.getCopyName()).append("\"; Status: ") //$NON-NLS-1$
			.append(status.getSeverity()).append(" - ") //$NON-NLS-1$
			.append(status.getMessage()).toString()); 
		
		// When the framework also copied, both statuses are returned together, so a failure in
		// either one is visible.
		if (fwkStatus != null) {
			MultiStatus mstatus = new MultiStatus(CorePlugin.getPluginId(), IStatus.OK, "Helper varaible copy", null);
			mstatus.add(fwkStatus);
			mstatus.add(status);
			status = mstatus;
		}
		
		return status;
	}

	/**
	 * Copies names, default values, owner, type, edit policies, factory and all non-empty
	 * properties. The first VariablesException returns an ERROR status, and in that case no rename
	 * is recorded.
	 */
	private IStatus doDeepCopy(IVariableInfo sourceVar, String copyName, IProgressMonitor monitor) {
		if (!sourceVar.isSimple()) {
			IComplexVariableInfo cplxVar = (IComplexVariableInfo)sourceVar;
			String[] fieldNames = cplxVar.getFieldNames();
			for (int i=0; i<fieldNames.length; i++) {
				String fieldName = fieldNames[i];
				IVariableInfo field = cplxVar.getFieldAsVariable(fieldName);
				
				if (field == null) {
					String msg = new StringBuilder("Unable to get field \"").append(fieldName) //$NON-NLS-1$
						.append("\" from variable \"").append(sourceVar.getName()) //$NON-NLS-1$
						.append("\".  Copy of the complex could be incomplete.").toString(); //$NON-NLS-1$
					LOGGER.warn(msg);
					Log.logWarningMessage(msg, CorePlugin.getPluginId());
					continue;
				}
				VariableEditPolicy[] policies = getEditPolicies(field);
				String owner = field.getProperty("owner"); //$NON-NLS-1$
				String type = field.getProperty("variabletype"); //$NON-NLS-1$
				String value = field.getProperty("defaultvalue"); //$NON-NLS-1$
				String factoryID = field.getProperty("factoryid"); //$NON-NLS-1$
				
				try {
					// Field index 0 creates the complex variable with just that one field. Every
					// later field is added to it one at a time.
					if (i==0) {
						targetProvider.createComplexVariable(target, copyName, new String[]{fieldName}, 
								owner, type, new String[]{value}, policies, factoryID, monitor);
					} else {
						targetProvider.addVariableField(target, copyName, fieldName, owner, type, value, policies, factoryID, monitor);
					}
					// Properties are set only after the field exists, because restoring a field
					// resets them, as the note in copyVariableProperties explains.
					copyVariableProperties(field, copyName, fieldName, owner, monitor);
					
					LOGGER.debug(new StringBuilder("Deep copy of complex variable field \"") //$NON-NLS-1$
						.append(fieldName).append("\" complete.").toString()); //$NON-NLS-1$
					
				} catch (VariablesException e) {
					LOGGER.error("Error copying variable", e); 
					return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 
						new StringBuilder("Error copying variable: ").append(sourceVar.getName()).toString(), e); //$NON-NLS-1$
				}
			}
			LOGGER.debug("Deep copy of complex variable complete.");
		} else {
			try {
				String owner =sourceVar.getProperty("owner"); //$NON-NLS-1$
				targetProvider.createSimpleVariable(target, copyName, owner, 
					sourceVar.getProperty("variabletype"), //$NON-NLS-1$
					sourceVar.getProperty("defaultvalue"), //$NON-NLS-1$
					getEditPolicies(sourceVar),
					sourceVar.getProperty("factoryid"), //$NON-NLS-1$
					monitor);
				copyVariableProperties(sourceVar, copyName, null, owner, monitor);
				
				LOGGER.debug("Deep copy of simple variable complete.");
				
			} catch (VariablesException e) {
				LOGGER.error("Error copying variable", e);
				return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 
					new StringBuilder("Error copying variable: ").append(sourceVar.getName()).toString(), e); //$NON-NLS-1$
			}
		}
		
		// Reached only on success, so the map records only copies that completed.
		renamedVariable(sourceVar.getName(), copyName);
		
		return new Status(IStatus.OK, CorePlugin.getPluginId(), 
			new StringBuilder("Variable \"").append(sourceVar.getName()).append("\" copied successfully.").toString()); //$NON-NLS-1$
	}

	/**
	 * Creates the variable with names and default values only, passing null for owner, type, edit
	 * policies and factory. A complex variable is created in one call with all of its fields.
	 */
	private IStatus doBasicCopy(IVariableInfo sourceVar, String copyName, IProgressMonitor monitor) {
		
		if (!sourceVar.isSimple()) {
			IComplexVariableInfo cplxVar = (IComplexVariableInfo)sourceVar;
			String[] fieldNames = cplxVar.getFieldNames();
			String[] values = new String[fieldNames.length];
			for (int i=0; i<values.length; i++) {
				IVariableInfo field = cplxVar.getFieldAsVariable(fieldNames[i]);
				// A field that cannot be resolved still gets a slot, filled with SCE.EMPTY_STRING,
				// so the values array stays aligned with fieldNames.
				String value = SCE.EMPTY_STRING;
				if (field != null) {
					value = field.getProperty("defaultvalue"); //$NON-NLS-1$
				} else {
					LOGGER.error(new StringBuilder("Field \"").append(fieldNames[i]) //$NON-NLS-1$
						.append("\" could not be resolved to a field object; no default value avaialble.") //$NON-NLS-1$
						.toString());
				}
				values[i] = value;
			}
			try {
				targetProvider.createComplexVariable(target, copyName, fieldNames, 
					null, null, values, null, null, monitor);
			} catch (VariablesException e) {
				LOGGER.error("Error copying variable", e); 
				return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 
					new StringBuilder("Error copying variable: ").append(sourceVar.getName()).toString(), e);
			}
		} else {
			try {
				targetProvider.createSimpleVariable(target, copyName, null, null, 
					sourceVar.getProperty("defaultvalue"), null, null, monitor); //$NON-NLS-1$
			} catch (VariablesException e) {
				LOGGER.error("Error copying variable", e); 
				return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 
					new StringBuilder("Error copying variable: ").append(sourceVar.getName()).toString(), e); 
			}
		}
		
		renamedVariable(sourceVar.getName(), copyName);
		
		return new Status(IStatus.OK, CorePlugin.getPluginId(), 
			new StringBuilder("Variable \"").append(sourceVar.getName()).append("\" copied successfully.").toString()); //$NON-NLS-1$
	}

	/**
	 * Writes each non-empty property of a simple variable or field onto the target. For a simple
	 * variable fieldName is null, and VariableName builds the address from the variable and field
	 * names.
	 */
	private void copyVariableProperties(IVariableInfo sourceVar, String varName, String fieldName, String owner,
		IProgressMonitor monitor) throws VariablesException {
		if (!(sourceVar instanceof ISimpleVariableInfo)) 
			throw new IllegalArgumentException("Source variable must be a simple variable (or field) to get edit policies.");
		
		Collection<String> propNames = ((ISimpleVariableInfo)sourceVar).getPropertyNames();
		if (propNames.isEmpty())
			return;

		// We have to transfer the properties afterward because otherwise they get reset during
		// simple avriable or field restore operations.
		
		for (String p : propNames) {
			String prop = sourceVar.getProperty(p);
			if (prop != null && prop.length() != 0) {
				VariableName vn = new VariableName(varName, fieldName);
				targetProvider.setVariableProperty(target, vn.toString(), p, prop, owner, monitor);
			}
		}
	}

	/**
	 * This method makes sure that the specified name doesn't collide with an 
	 * existing variable or variable field name within the context of the target.
	 * 
	 * If the specified name collides with an existing name, it will add a suffix
	 * of "Copy" or "CopyX" (where X is a number)
	 * 
	 * If the name does not collide, the original name is returned.
	 * 
	 * @param initialName
	 * @return
	 */
	private String getUniqueVariableName(String initialName) {
		// The name is reserved even on the first try, so a later source variable with the same
		// name in this run gets the "Copy" suffix.
		if (!targetNames.contains(initialName)) {
			targetNames.add(initialName);
			return initialName;
		}
		
		String test = new StringBuilder(initialName).append(COPY_SUFFIX).toString();
		
		// The counter starts at 1 but is pre-incremented, so the numbered suffixes begin at 2. For
		// example, with "x" and "xCopy" taken, the result is "xCopy2", and with "xCopy2" also
		// taken it is "xCopy3". Names from the target listing read in the constructor are
		// checked, together with names handed out earlier in the same doCopy run.
		int count = 1;
		while (targetNames.contains(test)) {
			test = new StringBuilder(initialName).append(COPY_SUFFIX).append(String.valueOf(++count)).toString();
		}
		targetNames.add(test);
		return test;
	}

	/**
	 * Picks the action for the same-project or different-project case. With no match, the defaults
	 * give basic in both cases.
	 */
	CopyAction getCopyAction(ResourceReference varRef,
			String owner, String factory, String type, boolean isSameProject) {
		
		ExtensionData extensionData = getExtensionData(type, owner, factory);
		
		if (extensionData == null) {
			LOGGER.debug("No extension found for varaible -- using default.");
			extensionData = ExtensionData.DEFAULT;
		}
		
		return isSameProject ? extensionData.actionSameProject : extensionData.actionDiffProject;
	}
	
	/**
	 * Returns the action to run before the helper. It defaults to ignore, meaning the helper alone
	 * makes the copy.
	 */
	private CopyAction getHelperCopyAction(String owner, String factory, String type) {
		ExtensionData extensionData = getExtensionData(type, owner, factory);
		
		if (extensionData == null) {
			LOGGER.debug("No extension found for varaible -- using default.");
			extensionData = ExtensionData.DEFAULT;
		}
		
		return extensionData.actionHelperClass;
	}
	
	/**
	 * With no matching entry it reports a CoreException rather than falling back to DEFAULT,
	 * because DEFAULT cannot create a helper.
	 */
	private IVariableCopyHelper getCopyHelper(String owner, String factory, String type) throws CoreException {
		ExtensionData extensionData = getExtensionData(type, owner, factory);
		
		if (extensionData == null) {
			LOGGER.error("No extension found for varaible; Unable to create copy helper.");
			throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(),
				"Variable copy helper action is defined for variable but could not get an instance of " + 
					"the helper class."));
		}
		
		return extensionData.newCopyHelper();
	}
	
	/**
	 * Linear search using case-sensitive equality, and the first match wins. A null result from
	 * getAdapter is treated by doCopy the same as a missing variable.
	 */
	private IVariableInfo getSourceVariable(String varName) {
		for (IJaltatiaResource r : sourceVars) {
			if (r.getName().equals(varName))
				return r.getAdapter(IVariableInfo.class);
		}
		return null;
	}
	
	/**
	 * Identical names are not recorded, but an entry left from an earlier call with a different
	 * name stays in the map.
	 */
	private void renamedVariable(String origName, String newName) {
		if (origName.equals(newName))
			return;
		
		// Add it if it collides
		if (renamedVariables == null) 
			renamedVariables = new HashMap<String, String>();
		
		renamedVariables.put(origName, newName);
	}
	
	/**
	 * Returns the live internal map once it exists, so later copies show up in it. Before any
	 * rename it returns an immutable empty map.
	 */
	public Map<String, String> getRenamedVariables() {
		if (renamedVariables == null)
			return Collections.emptyMap();
		return renamedVariables;
	}

}
