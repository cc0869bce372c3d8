/*
 * Keeps a cache of each project's variables as read from the variables file, and applies every
 * create, rename, copy, delete and attribute change through a controller made over that cache.
 * Each change becomes a project change event queued on the project's state. getState reloads the
 * cache when the file's modification stamp has moved, except while a transaction is open. changed
 * either saves at once or leaves the save to commit, and save writes the whole set as XML, records
 * the new stamp and then posts the queued events. Reads rebuild a sorted name-to-info map on every
 * call, grouping field names into complex variable infos.
 */
package com.jaltatia.sce.core.variables;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.ProjectChangeEvent.ChangeType;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.utils.IXMLSerializable;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.ade.common.variables.IProjectVariables;
import com.jaltatia.ade.common.variables.IVariable;
import com.jaltatia.ade.common.variables.IVariableController;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.ade.common.variables.internal.ObjectFactory;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.SCE;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;

/**
 * The project variables provider ("com.jaltatia.sce.variables"). A project's variables live in
 * flow/project.variables and are held by the project variables library. A change is written back
 * at once, or at commit when a transaction was begun, and is then posted as project change
 * events, for variables and for variable fields ("com.jaltatia.sce.variable.field").
 */
public class VariableResourceProvider implements IVariableResourceProvider
{
	private static final String RESOURCE_ID = "com.jaltatia.sce.variables"; //$NON-NLS-1$

	private static final String FIELD_RESOURCE_ID = "com.jaltatia.sce.variable.field"; //$NON-NLS-1$

	/**
	 * Orders by variable name, then by field name, ignoring case first.
	 */
	private static final Comparator<IVariable> NAME_ORDER = new Comparator<IVariable>() {
		public int compare(IVariable v1, IVariable v2) {
			// The variable part is compared before the full name, so entries that share a variable
			// part stay together and the full name only orders the fields among them.
			int result = compareNames(VariableName.getVarName(v1.getName()), VariableName.getVarName(v2.getName()));
			return result != 0 ? result : compareNames(v1.getName(), v2.getName());
		}
	};

	/**
	 * The variables of one project as last read or written, with the events of the changes not
	 * yet committed.
	 */
	private static class ProjectState {
		/**
		 * Changed in place by every controller made by controller(); the infos built from it read
		 * it directly.
		 */
		IProjectVariables variables;
		/**
		 * Modification stamp of the file at the last read or save; getState compares it with the
		 * file's current stamp to notice edits made outside this provider.
		 */
		long stamp;
		/**
		 * Set by beginTransaction and cleared by commit; while it is true, changes are not saved
		 * and outside edits are not reloaded.
		 */
		boolean transaction;
		/**
		 * Cleared only after a successful save; a failed read or save, or a rollback, drops the
		 * state and its events with it, so they are never posted.
		 */
		List<ProjectChangeEvent> events = new ArrayList<ProjectChangeEvent>();
	}

	private final ObjectFactory factory = new ObjectFactory();

	/**
	 * Reached only through synchronized methods. An entry is removed on rollback or on a read or
	 * save failure, so the next call reads the file again.
	 */
	private final Map<IProject, ProjectState> states = new HashMap<IProject, ProjectState>();

	public String getResourceId() {
		return RESOURCE_ID;
	}

	public synchronized Collection<String> getSortedResourceNames(IProject project) {
		// A fresh list from a freshly built map. A complex variable appears once, under its
		// variable name, and its fields are not listed on their own. A read failure is logged and
		// gives an empty list.
		return new ArrayList<String>(getInfos(project).keySet());
	}

	public synchronized Collection<IJaltatiaResource> getSortedResources(IProject project) {
		return new ArrayList<IJaltatiaResource>(getInfos(project).values());
	}

	public boolean isResource(IJaltatiaResource resource) {
		return resource.getAdapter(IVariableInfo.class) != null;
	}

	public Object getAdapter(Class adapter) {
		if (adapter.equals(IVariableResourceProvider.class) || adapter.equals(IJaltatiaResourceProvider.class)) {
			return this;
		}
		return null;
	}

	public synchronized ISimpleVariableInfo createSimpleVariable(IProject project, String name, String owner,
			String type, String value, VariableEditPolicy[] policies, String factoryID, IProgressMonitor monitor)
			throws VariablesException {
		// A name with a colon would be read back by buildInfos as a field of a complex variable,
		// so it is refused here.
		if (VariableName.isComplexVarName(name)) {
			throw new VariablesException("\"" + name + "\" is not a simple variable name.");
		}
		ProjectState state = getState(project);
		controller(state, owner).addVariable(name, type, value, policies, factoryID);
		// Looked up after the add so that the event carries the variable as now stored. The cast
		// holds because a name without a colon builds a SimpleVariableInfo.
		IVariableInfo info = getInfo(project, state, name);
		changed(project, state, new ProjectChangeEvent(ChangeType.RESOURCE_NEW_OR_COPIED, info, null), monitor);
		return (ISimpleVariableInfo) info;
	}

	public synchronized IComplexVariableInfo createComplexVariable(IProject project, String name, String[] fields,
			String owner, String type, String[] values, VariableEditPolicy[] policies, String factoryID,
			IProgressMonitor monitor) throws VariablesException {
		// Each field is stored as its own variable named through VariableName, and all of them get
		// the one type. For example, fields {"ani", "dnis"} of "caller" become two stored
		// variables.
		String[] names = new String[fields.length];
		String[] types = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			names[i] = new VariableName(name, fields[i]).toString();
			types[i] = type;
		}
		ProjectState state = getState(project);
		controller(state, owner).addVariables(names, types, values, policies, factoryID);
		IVariableInfo info = getInfo(project, state, name);
		changed(project, state, new ProjectChangeEvent(ChangeType.RESOURCE_NEW_OR_COPIED, info, null), monitor);
		return (IComplexVariableInfo) info;
	}

	/**
	 * A field added to a variable that does not exist yet creates the variable, and is posted as a
	 * new variable rather than a new field.
	 */
	public synchronized IComplexVariableInfo addVariableField(IProject project, String varName, String fieldName,
			String owner, String type, String value, VariableEditPolicy[] policies, String factoryID,
			IProgressMonitor monitor) throws VariablesException {
		ProjectState state = getState(project);
		// Checked before the add, because afterwards the variable exists in either case.
		boolean exists = getInfo(project, state, varName) != null;
		controller(state, owner).addVariable(new VariableName(varName, fieldName).toString(), type, value, policies,
				factoryID);
		IComplexVariableInfo info = (IComplexVariableInfo) getInfo(project, state, varName);
		// For an existing variable only the new field is reported; otherwise the whole new complex
		// variable is reported.
		IJaltatiaResource added = exists ? info.getFieldAsVariable(fieldName) : info;
		changed(project, state, new ProjectChangeEvent(ChangeType.RESOURCE_NEW_OR_COPIED, added, null), monitor);
		return info;
	}

	/**
	 * A name with a colon renames one field and is posted as a field rename; the variable is
	 * returned either way.
	 */
	public synchronized IVariableInfo renameVariable(IProject project, String oldName, String newName, String owner,
			IProgressMonitor monitor) throws VariablesException {
		ProjectState state = getState(project);
		// Looked up before the controller renames the variable, while oldName still resolves.
		IVariableInfo before = getInfo(project, state, oldName);
		controller(state, owner).renameVariable(oldName, newName);
		IVariableInfo after = getInfo(project, state, newName);
		IJaltatiaResource removed = before;
		IJaltatiaResource added = after;
		// For a field name, getInfo returns the complex variable on both sides. The event is
		// narrowed to the two fields: renaming "c:a" to "c:b" posts field "c:b" as added and "c:a"
		// as removed, while complex variable "c" is returned.
		if (VariableName.isComplexVarName(oldName)) {
			removed = ((IComplexVariableInfo) before).getFieldAsVariable(VariableName.getFieldName(oldName));
			added = ((IComplexVariableInfo) after).getFieldAsVariable(VariableName.getFieldName(newName));
		}
		changed(project, state, new ProjectChangeEvent(ChangeType.RESOURCE_RENAMED, added, removed), monitor);
		return after;
	}

	public synchronized IVariableInfo copyVariable(IProject project, String oldName, String newName, String owner,
			IProgressMonitor monitor) throws VariablesException {
		ProjectState state = getState(project);
		controller(state, owner).copyVariable(oldName, newName);
		IVariableInfo info = getInfo(project, state, newName);
		changed(project, state, new ProjectChangeEvent(ChangeType.RESOURCE_NEW_OR_COPIED, info, null), monitor);
		return info;
	}

	public synchronized void deleteVariable(IProject project, String name, String owner, IProgressMonitor monitor)
			throws VariablesException {
		ProjectState state = getState(project);
		// Looked up before the delete. For a field, the event carries only the removed field and
		// not its complex variable.
		IVariableInfo before = getInfo(project, state, name);
		controller(state, owner).deleteVariable(name);
		IJaltatiaResource removed = before;
		if (VariableName.isComplexVarName(name)) {
			removed = ((IComplexVariableInfo) before).getFieldAsVariable(VariableName.getFieldName(name));
		}
		changed(project, state, new ProjectChangeEvent(ChangeType.RESOURCE_DELETED, null, removed), monitor);
	}

	public synchronized void setVariableValue(IProject project, String name, String value, String owner,
			IProgressMonitor monitor) throws VariablesException {
		ProjectState state = getState(project);
		controller(state, owner).setVariableValue(name, value);
		// Posts an attribute change whether or not the value differed.
		attributeChanged(project, state, name, monitor);
	}

	public synchronized boolean setVariableProperty(IProject project, String name, String propertyName,
			String propertyValue, String owner, IProgressMonitor monitor) throws VariablesException {
		ProjectState state = getState(project);
		// Only a property change the controller reports is queued and saved, so an unchanged value
		// leaves the file untouched.
		boolean changed = controller(state, owner).setVariableProperty(name, propertyName, propertyValue);
		if (changed) {
			attributeChanged(project, state, name, monitor);
		}
		return changed;
	}

	public synchronized boolean changeVariableType(IProject project, String name, String newType, String owner,
			String factoryID, VariableEditPolicy[] policies, IProgressMonitor monitor) throws VariablesException {
		ProjectState state = getState(project);
		boolean changed = controller(state, owner).changeVariableType(name, newType, factoryID, policies);
		attributeChanged(project, state, name, monitor);
		return changed;
	}

	public synchronized void beginTransaction(IProject project, String owner) throws VariablesException {
		// getState runs first, so the transaction starts from the file as it is now; from then on,
		// outside edits are not reloaded until commit.
		getState(project).transaction = true;
	}

	public synchronized void commit(IProject project, IProgressMonitor monitor) throws VariablesException {
		// Uses states.get rather than getState, so a commit for a project without a state does
		// nothing and reads no file. The flag is cleared before saving, so the next change after a
		// failed save saves at once.
		ProjectState state = states.get(project);
		if (state != null && state.transaction) {
			state.transaction = false;
			save(project, state, monitor);
		}
	}

	/**
	 * Drops the changes not yet committed; the variables are read again from the file on next use.
	 */
	public synchronized void rollback(IProject project) {
		// Queued events go with the state and are never posted.
		states.remove(project);
	}

	/**
	 * Hands the events of committed changes to the project change listeners.
	 */
	protected void postEvents(Collection<ProjectChangeEvent> events) {
		// Called only by save, after the file was written.
		CorePlugin.getDefault().getWorkspaceController().postProjectChangedEvents(events);
	}

	private static int compareNames(String n1, String n2) {
		// Makes the order total: compareToIgnoreCase("Abc", "abc") is 0, and compareTo then puts
		// "Abc" first, since 'A' (65) precedes 'a' (97).
		int result = n1.compareToIgnoreCase(n2);
		return result != 0 ? result : n1.compareTo(n2);
	}

	private IVariableController controller(ProjectState state, String owner) {
		// A new controller over the cached variables for each call. buildInfos passes a null owner
		// just to list the variables.
		return factory.newController(state.variables, owner);
	}

	/**
	 * The variables are read again when the file changed outside this provider, except while a
	 * transaction is open.
	 */
	private ProjectState getState(IProject project) throws VariablesException {
		ProjectState state = states.get(project);
		IFile file = project.getFile(SCE.PROJECT_VARIABLES);
		// Example: the stamp was 5 at the last read, an outside edit makes it 6, and the cache is
		// rebuilt from the file. During a transaction the cache is kept as it is, so uncommitted
		// changes survive.
		if (state == null || (!state.transaction && state.stamp != file.getModificationStamp())) {
			state = new ProjectState();
			state.variables = factory.newProjectVariables();
			// Taken even when the file does not exist, so that creating the file later moves the
			// stamp and triggers a reload.
			state.stamp = file.getModificationStamp();
			if (file.exists()) {
				try {
					InputStream in = file.getContents(true);
					try {
						Document doc = XML.getDocument(in);
						serializable(state.variables).readFromXML(doc.getDocumentElement());
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Also drops the earlier cached state, so the next call tries the read again
					// instead of using stale variables.
					states.remove(project);
					throw new VariablesException("Unable to read the project variables from " + file.getFullPath(), e);
				}
			}
			states.put(project, state);
		}
		return state;
	}

	private void changed(IProject project, ProjectState state, ProjectChangeEvent event, IProgressMonitor monitor)
			throws VariablesException {
		// Queued first, so the non-empty check in save passes and this event is posted with this
		// save. Inside a transaction, events accumulate until commit.
		state.events.add(event);
		if (!state.transaction) {
			save(project, state, monitor);
		}
	}

	private void attributeChanged(IProject project, ProjectState state, String name, IProgressMonitor monitor)
			throws VariablesException {
		// Looked up after the change, so the event carries the updated variable.
		IVariableInfo info = getInfo(project, state, name);
		changed(project, state, new ProjectChangeEvent(ChangeType.RESOURCE_ATTR_CHANGED, info, null), monitor);
	}

	private void save(IProject project, ProjectState state, IProgressMonitor monitor) throws VariablesException {
		// With nothing queued nothing is written; for example, committing a transaction that made
		// no changes leaves the file and its stamp alone.
		if (state.events.isEmpty()) {
			return;
		}
		IFile file = project.getFile(SCE.PROJECT_VARIABLES);
		try {
			Document doc = XML.getNewDocument();
			serializable(state.variables).writeToXML(doc, null);
			InputStream stream = new XmlWriter().write(doc);
			// force and keepHistory are both true, so the write goes ahead even when the workspace
			// is out of sync with the file system, and local history keeps the previous contents.
			if (file.exists()) {
				file.setContents(stream, true, true, monitor);
			} else {
				Resources.createFile(file, stream, monitor);
			}
			stream.close();
		} catch (Exception e) {
			// The events queued so far are discarded with the state, and the next access reads the
			// file again.
			states.remove(project);
			throw new VariablesException("Unable to save the project variables to " + file.getFullPath(), e);
		}
		// Recorded after this provider's own write, so the next getState does not treat this save
		// as an outside change and reload.
		state.stamp = file.getModificationStamp();
		// Copied and cleared before posting, so that events queued by a listener that changes
		// variables during posting are kept for their own save.
		List<ProjectChangeEvent> events = new ArrayList<ProjectChangeEvent>(state.events);
		state.events.clear();
		postEvents(events);
	}

	private static IXMLSerializable serializable(IProjectVariables variables) {
		return variables.getAdapter(IXMLSerializable.class);
	}

	private IVariableInfo getInfo(IProject project, ProjectState state, String name) {
		// Looked up by the variable part, so a field name yields the complex variable that holds
		// it.
		return buildInfos(project, state).get(VariableName.getVarName(name));
	}

	private Map<String, IVariableInfo> getInfos(IProject project) {
		try {
			return buildInfos(project, getState(project));
		} catch (VariablesException e) {
			Log.log(e, CorePlugin.getPluginId());
			return Collections.emptyMap();
		}
	}

	/**
	 * Groups the stored variables by variable name, in name order; the stored names with a colon
	 * become the fields of a complex variable.
	 */
	private Map<String, IVariableInfo> buildInfos(IProject project, ProjectState state) {
		// Sorted first so that the map keeps NAME_ORDER, and so that fields are added to each
		// complex variable in name order.
		List<IVariable> vars = new ArrayList<IVariable>(controller(state, null).getVariables());
		Collections.sort(vars, NAME_ORDER);
		Map<String, IVariableInfo> infos = new LinkedHashMap<String, IVariableInfo>();
		for (IVariable var : vars) {
			SimpleVariableInfo info = new SimpleVariableInfo(project, var);
			if (!VariableName.isComplexVarName(var.getName())) {
				infos.put(var.getName(), info);
				continue;
			}
			String varName = VariableName.getVarName(var.getName());
			IVariableInfo complex = infos.get(varName);
			// When a plain variable was put under the same name, the complex variable replaces it
			// in the map.
			if (!(complex instanceof ComplexVariableInfo)) {
				complex = new ComplexVariableInfo(project, varName);
				infos.put(varName, complex);
			}
			((ComplexVariableInfo) complex).fields.add(info);
		}
		return infos;
	}

	/**
	 * A simple variable or a field ("var:field") of a complex variable, over the stored variable.
	 */
	private static class SimpleVariableInfo implements ISimpleVariableInfo {
		private final IProject project;
		private final IVariable variable;

		SimpleVariableInfo(IProject project, IVariable variable) {
			this.project = project;
			this.variable = variable;
		}

		public IProject getProject() {
			return project;
		}

		public String getName() {
			return variable.getName();
		}

		public String getId() {
			// Fields report the field id, so listeners can tell a field event from a variable
			// event.
			return VariableName.isComplexVarName(getName()) ? FIELD_RESOURCE_ID : RESOURCE_ID;
		}

		public boolean isSimple() {
			return true;
		}

		public boolean isComplex() {
			return false;
		}

		public boolean getEditPolicyValue(String editPolicyName) {
			return variable.getEditPolicyValue(editPolicyName);
		}

		/**
		 * The owner, type, default value and factory id are the stored variable's own; any other
		 * property is an added one, empty when not set.
		 */
		public String getProperty(String propertyName) {
			if (PROPERTY_ID_DEFAULT_VALUE.equals(propertyName)) {
				return variable.getValue();
			} else if (PROPERTY_ID_VARIABLE_TYPE.equals(propertyName)) {
				return variable.getType();
			} else if (PROPERTY_ID_VARIABLE_OWNER.equals(propertyName)) {
				return variable.getOwner();
			} else if (PROPERTY_ID_VARIABLE_FACTORY_ID.equals(propertyName)) {
				return variable.getFactoryID();
			}
			// Added properties come from the stored variable; the four fixed ids above never reach
			// it.
			return variable.getProperty(propertyName);
		}

		public String getVariableTypeFromExtensionPoint() {
			return variable.getType();
		}

		public Collection<String> getPropertyNames() {
			return new ArrayList<String>(variable.getPropertyNames());
		}

		public Collection<String> getEditPolicyNames() {
			return new ArrayList<String>(variable.getEditPolicyNames());
		}

		public Object getAdapter(Class adapter) {
			// Answers for any class or interface this info implements, which is how isResource
			// recognises variable infos.
			return adapter.isInstance(this) ? this : null;
		}

		public String toString() {
			return getName();
		}
	}

	/**
	 * A complex variable; it has at least one field.
	 */
	private static class ComplexVariableInfo implements IComplexVariableInfo {
		private final IProject project;
		private final String name;
		final List<SimpleVariableInfo> fields = new ArrayList<SimpleVariableInfo>();

		ComplexVariableInfo(IProject project, String name) {
			this.project = project;
			this.name = name;
		}

		public IProject getProject() {
			return project;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return RESOURCE_ID;
		}

		public boolean isSimple() {
			return false;
		}

		public boolean isComplex() {
			return true;
		}

		/**
		 * An edit policy holds for the variable only when it holds for every field.
		 */
		public boolean getEditPolicyValue(String editPolicyName) {
			// Returns false as soon as one field denies the policy.
			for (SimpleVariableInfo field : fields) {
				if (!field.getEditPolicyValue(editPolicyName)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * The properties of a complex variable are those of its first field.
		 */
		public String getProperty(String propertyName) {
			// Safe because buildInfos creates a complex variable only when adding its first field;
			// the first field is the earliest in NAME_ORDER.
			return fields.get(0).getProperty(propertyName);
		}

		public String getVariableTypeFromExtensionPoint() {
			return fields.get(0).getVariableTypeFromExtensionPoint();
		}

		public String[] getFieldNames() {
			String[] names = new String[fields.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = VariableName.getFieldName(fields.get(i).getName());
			}
			return names;
		}

		public IVariableInfo getFieldAsVariable(String fieldName) {
			for (SimpleVariableInfo field : fields) {
				// Exact, case-sensitive match on the field part; null when there is none, which
				// renameVariable and deleteVariable then pass on as the event's resource.
				if (VariableName.getFieldName(field.getName()).equals(fieldName)) {
					return field;
				}
			}
			return null;
		}

		public Object getAdapter(Class adapter) {
			return adapter.isInstance(this) ? this : null;
		}

		public String toString() {
			return getName();
		}
	}
}
