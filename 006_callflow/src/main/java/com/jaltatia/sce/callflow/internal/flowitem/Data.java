/*
 * Keeps a call flow's local variables in a single LocalVariables child item, with at most one Next
 * child besides. It reads each variable back as an IVariableInfo. Remove and rename requests
 * become project change events, with "(L)" appended to each variable name. Copy writes the
 * referenced local variables into a RootResources clipboard element, and paste reads them back. On
 * paste, a variable whose kind clashes with an existing one of the same name is renamed, and
 * missing fields are merged into existing complex variables. The nested LocalVariable class serves
 * both as the lookup result and as the event payload.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.internal.projectevent.FlowItemChangeEventProcessor;
import com.jaltatia.sce.core.RenameReferenceOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Data managment flow object.
 * Manages local variables.
 * 
 */
public class Data extends RootFlowItem {

	/**
	 * Tag name for node holding root resources data
	 */
	private static final String ROOT_RESOURCES_TAG = "RootResources";

	/**
	 * Tag name for node holding a simple variable
	 */
	private static final String SIMPLE_VARIABLE_TAG = "SimpleVariable";

	/**
	 * Tag name for node holding a complex variable
	 */
	private static final String COMPLEX_VARIABLE_TAG = "ComplexVariable";

	/**
	 * Tag name for node holding a complex variable field
	 */
	private static final String COMPLEX_VARIABLEFILED_TAG = "Field";

	/**
	 * Name attribute
	 */
	private static final String NAME_ATTRIBUTE = "Name";

	/**
	 * Value attribute
	 */
	private static final String VALUE_ATTRIBUTE = "Value";

	/**
	 * A list of allowed children.
	 */
	static final Class[] CHILD_TYPES = new Class[] { Assignment.class,
			Datetime.class, PrepareAAI.class, ReplaceAAIData.class,
			IfCondition.class, ElseIfCondition.class, ElseCondition.class,
			SwitchItem.class, TryBlock.class, Next.class, Trace.class,
			Report.class, ReportAlarm.class, LabelItem.class,
			ItemSeparator.class, DataConnectorFlowItem.class,
			SimpleDataExtensionFlowItem.class, VarCollIterator.class, LocalVariables.class, SetWebError.class,
			CTICallInfo.class, CTIDial.class, CTIBlindCall.class, CTIConsultationCall.class, CTIHold.class,
			CTIRetrieve.class, CTITransfer.class, CTIConference.class, CTIConferenceParty.class,
			CTIRemoveConferenceParty.class, CTIDisconnect.class, SetVDU.class, GetVDU.class, Alarm.class,
			TransferCall.class, InvokeWorkflow.class };

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Class[] getSupportedChildTypes() {
		// ElseCondition returns this same array, so editing CHILD_TYPES changes the children
		// allowed in both items.
		return CHILD_TYPES;
	}

	@Override
	public boolean acceptChild(Class childClass) {
		// Next and LocalVariables are limited to one child each; count[0] is the number of
		// existing children of the single type asked for. For these two types only the count
		// decides, and super.acceptChild is not consulted.
		if (childClass.equals(Next.class)) {
			int[] count = childCountByType(new Class[] {Next.class}, false);
			if (count[0] == 0) {
				return true;
			}
			return false;
		}
		if (childClass.equals(LocalVariables.class)) {
			int[] count = childCountByType(new Class[] {LocalVariables.class}, false);
			if (count[0] == 0) {
				return true;
			}
			return false;
		}
		return super.acceptChild(childClass);
	}
	
	/**
	 * Names come from the "Name" property of each direct child of the LocalVariables item, in
	 * child order. Without that item the result is an empty array, not null.
	 */
	public String[] getLocalVariables() {
		LocalVariables localVariables = getLocalVariablesItem(); 
		if (localVariables != null) {
			ArrayList<String> names = new ArrayList<String>();
			for (IFlowItem item: localVariables.getChildren()) {
				names.add(item.getProperty("Name"));
			}
			return names.toArray(new String[0]);
		}
		return new String[0];
	}
 
	/**
	 * Does a linear search by name. A SimpleVariable child becomes a simple LocalVariable carrying
	 * its "value" property. Any other matching child is treated as complex, and each of its own
	 * children becomes a simple field entry. Returns null when there is no LocalVariables item or
	 * no name matches.
	 */
	public IVariableInfo getVariable(String varName) {
		LocalVariables localVariables = getLocalVariablesItem();
		if (localVariables != null) {
			for (IFlowItem item: localVariables.getChildren()) {
				if (item.getProperty("Name").equals(varName)) {
					if (item instanceof SimpleVariable) {
						String value = ((SimpleVariable)item).getProperty("value");
						return new LocalVariable(varName, value, true);
					}
					else {
						// fieldNames keeps the child order while the map serves lookups; a
						// duplicated field name appears twice in the array, but the map keeps only
						// the last one.
						ArrayList<String> fieldNames = new ArrayList<String>();
						HashMap<String, IVariableInfo> fields = new HashMap<String, IVariableInfo>();
						for (IFlowItem field: item.getChildren()) {
							String fieldName = field.getProperty("Name");
							String fieldValue = field.getProperty("value");
							fieldNames.add(fieldName);
							IVariableInfo fieldInfo = new LocalVariable(fieldName, fieldValue, true);
							fields.put(fieldName, fieldInfo);
						}
						return new LocalVariable(varName, fieldNames.toArray(new String[0]), fields, false);
					}
				}
			}
			
		}
		return null;
	}
	
	/**
	 * acceptChild allows a single LocalVariables child, so the first one found is the only one.
	 */
	private LocalVariables getLocalVariablesItem() {
		LocalVariables localVariable = null;
		for (IFlowItem item : getChildren()) {
			if (item instanceof LocalVariables) {
				localVariable = (LocalVariables) item;
				return localVariable;
			}
		}
		return null;
	}
	
	public void removeVariable(String varName) {
		// The "(L)" suffix marks the name as local before it becomes an event payload, so removing
		// "x" fires a delete for "x(L)".
		varName = varName + "(L)";
		processVariableChangeEvent(null, varName);
	}
	
	public void removeVariableField(String varName, String fieldName) {
		varName = varName + "(L)";
		VariableName variableName = new VariableName(varName, fieldName);
		processVariableChangeEvent(null, variableName.toString());
	}
	
	public void renameVariable(String newVarName, String oldVarName) {
		// Both names get the suffix. The argument order (new, then old) matches
		// processVariableChangeEvent.
		newVarName = newVarName + "(L)";
		oldVarName = oldVarName + "(L)";
		processVariableChangeEvent(newVarName, oldVarName);
	}
	
	public void renameVariableField(String newVarName, String newFieldName, String oldVarName, String oldFieldName) {
		newVarName = newVarName + "(L)";
		oldVarName = oldVarName + "(L)";
		VariableName newVariableName = new VariableName(newVarName, newFieldName);
		VariableName oldVariableName = new VariableName(oldVarName, oldFieldName);
		processVariableChangeEvent(newVariableName.toString(), oldVariableName.toString());
	}

	/**
	 * Fires a delete event (when newName is null) or a rename event for a local variable.
	 * 
	 * @param newName
	 * @param oldName
	 */
	private void processVariableChangeEvent(String newName, String oldName) {
		// The cast requires this item to belong to an ApplicationFlow; any other flow type throws
		// ClassCastException.
		IFile flowFile = ((ApplicationFlow)getFlow()).getFile();
		FlowItemChangeEventProcessor processor = new FlowItemChangeEventProcessor(flowFile, this);
		Collection<ProjectChangeEventEx> events = new ArrayList<ProjectChangeEventEx>(1);
		// A null newName selects a delete event. Whether the payload is a field depends on oldName
		// having a non-empty field part once parsed by VariableName.
		if (newName == null) {
			VariableName oldVariableName = new VariableName(oldName);
			boolean isField = oldVariableName.getFieldName() != null && oldVariableName.getFieldName().length() > 0;
			ProjectChangeEvent event = 
				new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_DELETED, null, new LocalVariable(oldName, isField));
			events.add(new ProjectChangeEventEx(event));
		}
		else {
			// For a rename, only the new name decides whether both payloads are flagged as fields.
			VariableName variableName = new VariableName(newName);
			ProjectChangeEvent event = null;
			if (variableName.getFieldName() != null && variableName.getFieldName().length() > 0) {
				event = new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_RENAMED, new LocalVariable(newName, true), new LocalVariable(oldName, true));
			}
			else {
				event = new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_RENAMED, new LocalVariable(newName, false), new LocalVariable(oldName, false));
			}
			events.add(new ProjectChangeEventEx(event));
		}
		// The single-event collection is handed to a processor built for this flow's file and this
		// item.
		processor.processResourceChangeEvent(events);
	}
	
	/**
	 * @param operation
	 * @param oldName
	 * @param newName
	 */
	private void changeName(RenameReferenceOperation operation, String oldName, String newName) {
		// Takes the first reference whose name equals oldName and reports it to the operation as
		// renamed to newName plus "(L)". A CoreException from the operation is caught and ignored,
		// so the paste goes on.
		Set<ResourceReference> references = operation.getResourceReferences();
		ResourceReference targeRef = null;
		for (ResourceReference reference: references) {
			if (reference.getName().equals(oldName)) {
				targeRef = reference;
				break;
			}
		}
		try {
			operation.renamedResource(targeRef, newName + "(L)");
		} catch (CoreException e) {
		}		
	}
	
	/**
	 * The counter is appended to the growing name, not to origName. Tracing "x" with "x1" already
	 * taken: first "x1", then "x12", and "x12" is returned if free. Needs an existing
	 * LocalVariables item.
	 */
	private String getNewVariableName(String origName) {
		int count = 1;
		String newName = origName;
		LocalVariables localVariables = getLocalVariablesItem();
		do {
			newName = newName + count++;
		} while (localVariables.variableExists(newName));
		return newName;
	}
	
	/**
	 * @see com.jaltatia.sce.callflow.internal.flowitem.RootFlowItem#pasteRootResources(org.w3c.dom.Element, com.jaltatia.sce.core.RenameReferenceOperation)
	 */
	@Override
	public void pasteRootResources(Element clipData, RenameReferenceOperation operation) {
		NodeList nodes = clipData.getElementsByTagName(ROOT_RESOURCES_TAG);
		// Without a RootResources element there is nothing to paste; only the first such element
		// is used.
		if (nodes.getLength() == 0) {
			return;
		}
		Element rootResources = (Element)nodes.item(0);
		// Per-change events are turned off during the bulk insert; one "ChildAdded" structure
		// change is fired after events are turned back on.
		setEnabledFirePropertyChangeEvents(false);
		LocalVariables localVariables = getLocalVariablesItem();
		// Creates the container first so pasted variables have a parent, and so getNewVariableName
		// can check names against it.
		if (localVariables == null) {
			localVariables = new LocalVariables();
			localVariables.setProperty("Name", "LocalVariables");
			addChild(localVariables);
		}
		for (Iterator<Node> iterator = new NodeListIterator(rootResources.getChildNodes()).iterator(); iterator.hasNext();) {			
			Node node = iterator.next();
			Element variableElem = (Element)node;
			String elementName = variableElem.getNodeName();
			String variableName = variableElem.getAttribute(NAME_ATTRIBUTE);
			// Looked up once per pasted element; the result is null when no local variable has
			// that name.
			IVariableInfo varInfo = getVariable (variableName);
			if (elementName.equals(SIMPLE_VARIABLE_TAG)) {
				String variableValue = variableElem.getAttribute(VALUE_ATTRIBUTE);
				// A simple variable is added when its name is unused or when the existing variable
				// of that name is complex. A same-named simple variable already present is kept
				// unchanged.
				if (!localVariables.variableExists(variableName) || varInfo.isComplex()) {
					SimpleVariable variable = new SimpleVariable();
					variable.setProperty("value", variableValue);
					// Kind clash: pasting simple "x" over a complex "x" creates "x1" and reports
					// the rename through changeName.
					if (varInfo != null && varInfo.isComplex()) {
						String newName = getNewVariableName(variableName);
						variable.setName(newName);
						changeName(operation, variableName, newName);
					}
					else {
						variable.setName(variableName);
					}
					localVariables.addChild(variable);
				}
			}
			if (elementName.equals(COMPLEX_VARIABLE_TAG)) {
				// Mirrors the simple case. The new complex variable is added to the container
				// before its Field elements are turned into ComplexVariableField children.
				if (!localVariables.variableExists(variableName) || varInfo.isSimple()) {
					ComplexVariable variable = new ComplexVariable();
					if (varInfo != null && varInfo.isSimple()) {
						String newName = getNewVariableName(variableName);
						variable.setName(newName);
						changeName(operation, variableName, newName);
					}
					else {
						variable.setName(variableName);
					}
					variable.setCopy(true);
					localVariables.addChild(variable);
					for (Iterator<Node> iterator2 = new NodeListIterator(variableElem.getChildNodes()).iterator(); iterator2.hasNext();) {			
						Node fieldNode = iterator2.next();
						Element fieldElem = (Element)fieldNode;
						ComplexVariableField field = new ComplexVariableField();
						field.setName(fieldElem.getAttribute(NAME_ATTRIBUTE));
						field.setProperty("value", fieldElem.getAttribute(VALUE_ATTRIBUTE));
						variable.addChild(field);
					}
				}
				else {
					// Same name and both complex: only fields not already listed by the existing
					// variable are appended. Existing fields keep their values.
					IComplexVariableInfo complexVarInfo = (IComplexVariableInfo)varInfo;
					IFlowItem variableItem = localVariables.getVariableItem(variableName);
					for (Iterator<Node> iterator2 = new NodeListIterator(variableElem.getChildNodes()).iterator(); iterator2.hasNext();) {			
						Node fieldNode = iterator2.next();
						Element fieldElem = (Element)fieldNode;
						String fieldName = fieldElem.getAttribute(NAME_ATTRIBUTE);
						boolean isFieldExists = false;
						for (String name: complexVarInfo.getFieldNames()) {
							if (name.equals(fieldName)) {
								isFieldExists = true;
								break;
							}
						}
						if (!isFieldExists) {
							ComplexVariableField field = new ComplexVariableField();
							field.setName(fieldName);
							field.setProperty("value", fieldElem.getAttribute(VALUE_ATTRIBUTE));
							variableItem.addChild(field);
						}
					}
				}
			}
		}
		setEnabledFirePropertyChangeEvents(true);
		fireStructureChange("ChildAdded", this);
	}

	/**
	 * @see com.jaltatia.sce.callflow.internal.flowitem.RootFlowItem#copyRootResources(java.util.Set, org.w3c.dom.Document, org.w3c.dom.Element)
	 */
	@Override
	public void copyRootResources(Set<ResourceReference> references, Document dom, Element clipData) {
		// Only references of type "localvariableid" are written, and all others are skipped.
		// RootResources is appended even when no reference matched.
		Element rootResources = dom.createElement(ROOT_RESOURCES_TAG);
		for (ResourceReference ref: references) {
			if (ref.getType().equals("localvariableid")) {
				// Local variable
				IVariableInfo variable = getVariable(ref.getName());
				Element variableElem = null;
				// Complex variables write one Field element per field name, in getFieldNames
				// order. Each value comes from the field's "defaultvalue" property.
				if (variable.isSimple() == false) {
					// IsComplex
					variableElem = dom.createElement(COMPLEX_VARIABLE_TAG);
					variableElem.setAttribute(NAME_ATTRIBUTE, variable.getName());
					IComplexVariableInfo complexVar = (IComplexVariableInfo)variable;
					for (String fieldName: complexVar.getFieldNames()) {
						Element fieldElement = dom.createElement(COMPLEX_VARIABLEFILED_TAG);
						IVariableInfo field = complexVar.getFieldAsVariable(fieldName);
						fieldElement.setAttribute(NAME_ATTRIBUTE, field.getName());
						fieldElement.setAttribute(VALUE_ATTRIBUTE, field.getProperty("defaultvalue"));
					    variableElem.appendChild(fieldElement);
					}
				} 
				else {
					variableElem = dom.createElement(SIMPLE_VARIABLE_TAG);
					variableElem.setAttribute(NAME_ATTRIBUTE, variable.getName());
					// For a simple variable, "defaultvalue" returns the value read from its
					// "value" property in getVariable.
					variableElem.setAttribute(VALUE_ATTRIBUTE, variable.getProperty("defaultvalue"));
				}
				rootResources.appendChild(variableElem);
			}
		}
		clipData.appendChild(rootResources);
	}
	
	/**
	 * The three constructors build the three uses: a simple variable with a value, a complex
	 * variable with its fields, and an event payload carrying only a name and a field flag. A
	 * payload has isSimple false, so it reports complex and has null field names.
	 */
	private static class LocalVariable implements IComplexVariableInfo {

		private String name;
		private String value;
		private boolean isSimple;
		private String[] fieldNames;
		private HashMap<String, IVariableInfo> fields = new HashMap<String, IVariableInfo>();
		private boolean isField;
		
		public LocalVariable(String name, String value, boolean isSimple) {
			super();
			this.name = name;
			this.value = value;
			this.isSimple = isSimple;
		}

		public LocalVariable(String name, String[] fieldNames, HashMap<String, IVariableInfo> fields, boolean isSimple) {
			super();
			this.name = name;
			this.fieldNames = fieldNames;
			this.isSimple = isSimple;
			this.fields = fields;
		}
		
		public LocalVariable(String name, boolean isField) {
			super();
			this.name = name;
			this.isField = isField;
		}
		
		@Override
		public Object getAdapter(Class adapter) {
			// Adapts only to IJaltatiaResourceType, answering with itself; any other adapter gives
			// null.
			if (adapter.equals(IJaltatiaResourceType.class)) {
				return this;
			}
			return null;
		}

		public String getId() {
			// Event payloads flagged as fields get the field type id; all other instances get the
			// variables type id.
			if (isField) {
				return "com.jaltatia.sce.variable.field";
			}
			return "com.jaltatia.sce.variables";
		}

		@Override
		public boolean getEditPolicyValue(String key) {
			return false;
		}

		@Override
		public String getProperty(String key) {
			// Only "defaultvalue" is answered. It is null for complex and payload instances, which
			// never set value.
			if (key.equals("defaultvalue")) {
				return value;
			}
			return null;
		}

		public String getVariableTypeFromExtensionPoint() {
			return null;
		}

		@Override
		public boolean isComplex() {
			return !isSimple;
		}

		@Override
		public boolean isSimple() {
			return isSimple;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public IProject getProject() {
			return null;
		}

		@Override
		public IVariableInfo getFieldAsVariable(String field) {
			// The map starts empty and is replaced by the caller's map in the complex constructor,
			// so unknown fields give null rather than an exception.
			return fields.get(field);
		}

		@Override
		public String[] getFieldNames() {
			return fieldNames;
		}

	}
}
