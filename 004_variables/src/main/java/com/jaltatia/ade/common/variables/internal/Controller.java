/*
 * Carries out variable operations on one ProjectVariables store on behalf of one owner. A name is
 * split at its first ':' into a prefix and an optional field: "var:field" means one stored entry,
 * and a bare "var" means every stored entry with that prefix. Each changing method follows the
 * same order. It validates the new name against Java field-name rules, checks existence and
 * collisions, and checks the edit policy of every affected entry before it changes anything. A
 * false policy flag is overridden when this controller's non-empty owner equals the variable's
 * owner.
 */
package com.jaltatia.ade.common.variables.internal;

import com.jaltatia.ade.common.variables.IProjectVariables;
import com.jaltatia.ade.common.variables.IVariable;
import com.jaltatia.ade.common.variables.IVariableController;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.ade.common.variables.VariablesException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

/**
 * Package-private; ObjectFactory.newController creates it after casting the given store to
 * ProjectVariables.
 */
class Controller implements IVariableController {

	/**
	 * The constructor hands this store the controller's own VariableFactory, so both use one
	 * factory instance.
	 */
	private ProjectVariables projectVariables;
	private VariableFactory variableFactory;
	
	/**
	 * <b>owner</b> examples could be a package name, plug-in ID and contrib jar name. The owner name
	 * is a way distinguishing between variables either added through a contribution or 
	 * directly. Meant as enhanced metadata for a variable object and a cue for UI operations
	 * dealing with variables.
	 */
	private String owner;
	/**
	 * Splits at the first ':' only, e.g. "a:b:c" gives prefix "a" and field "b:c". A null name
	 * throws IllegalArgumentException.
	 */
	public static VariableName getVariableName(String name)
	{
		return new VariableName(name);
	}
	
	/**
	 * A null or empty owner is accepted; ownersMatch then never overrides a policy flag.
	 */
	Controller(ProjectVariables projectVariables, String owner) {
		this.projectVariables = projectVariables;
		this.variableFactory = new VariableFactory();
		projectVariables.setVariableFactory(this.variableFactory);
		setOwner(owner);
	}
	
	public Collection<IVariable> getVariables() {
		return getProjectVariables().getVariables();
	}
	
	/**
	 * Copies each entry's full stored name in iteration order into an array sized from the
	 * collection. A complex variable therefore yields one "var:field" string per field, and an
	 * empty store gives an empty array.
	 */
	public String[] getVariableNames() {
		Collection vars = getVariables();
		String [] names = new String[vars.size()];
		int i = 0;
		
		for (Iterator iter = vars.iterator(); iter.hasNext();) {
			IVariable variable = (IVariable) iter.next();
			names[i++] = variable.getName();
		}
		return names;
	}
	
	/**
	 * Only IProjectVariables is answered; any other class gives null, and a null argument throws
	 * NullPointerException from equals.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IProjectVariables.class))
			return getProjectVariables();
		return null;
	}

	/**
	 * A bare name returns every entry with that prefix, "var:field" returns at most that one
	 * entry, and no match returns an empty list.
	 */
	public Collection<IVariable> getVariable(String varName) {
		return getVariable(getVariableName(varName));
	}
	
	/**
	 * Checks run in this order: null, name syntax, existence, then whether existing entries with
	 * the same prefix allow a new field. For example, adding "point" when "point:x" is stored
	 * fails as already existing. Adding "point:z" passes the existence check but fails if point:x
	 * has appendable false and a different owner.
	 */
	public IVariable addVariable(String name, String type, String value, VariableEditPolicy[] policies, String factoryID) throws VariablesException {
		if (name == null) {
			throw new VariablesException("Variable name cannot be null");
		}
		validateVariableName(name);
		
		VariableName varName = getVariableName(name);
		if (variableExists(varName)) {
			throw new VariablesException("Variable \"" + name + "\" already exists in the project.");
		}
		
		if (!canAppendField(varName)) {
			throw new VariablesException("Variable \"" + varName.getVarName() + "\" does not support additional fields.");			
		}
		
		Variable newVar = variableFactory.newVariable(varName.toString(), getOwner(), type, value, policies, factoryID);
		this.getProjectVariables().addVariable(newVar);
		return newVar;
	}

	/**
	 * The first loop checks every name before any is added, so a bad name at any index leaves the
	 * store unchanged. Null type or value arrays give null type or value to every entry.
	 */
	public Collection<IVariable> addVariables(String[] name, String[] type, String[] value, VariableEditPolicy[] policies, String factoryID) throws VariablesException {
		if (name == null) {
			throw new VariablesException("Variable name cannot be null");
		}
		if (type != null && type.length != name.length) {
			throw new VariablesException("Type array size must match size of name array");
		}
		if (value != null && value.length != name.length) {
			throw new VariablesException("Values array size must match size of name array");
		}

		for (int i = 0; i < name.length; i++) {
			validateVariableName(name[i]);
			
			VariableName varName = getVariableName(name[i]);
			if (variableExists(varName)) {
				throw new VariablesException("Variable \"" + varName + "\" already exists in the project.");
			}
			
			if (!canAppendField(varName)) {
				throw new VariablesException("Variable \"" + varName.getVarName() + "\" does not support additional fields.");			
			}
		}
		
		// The second pass creates and stores the entries, giving every one the same policies and
		// factory ID.
		Collection<IVariable> c = new ArrayList<IVariable>(name.length);
		for (int i = 0; i < name.length; i++) {
			VariableName varName = getVariableName(name[i]);
			String ptype = type != null ? type[i] : null;
			String pvalue = value != null ? value[i] : null;
			Variable newVar = variableFactory.newVariable(varName.toString(), getOwner(), ptype, pvalue, policies, factoryID);
			this.getProjectVariables().addVariable(newVar);
			c.add(newVar);
		}
		return c;
	}
	
	/**
	 * Only the new name is validated. Shapes are dispatched as follows: "a" to "b" renames every
	 * entry under a, e.g. a:x and a:y become b:x and b:y. "a:x" to "b:x" renames only that entry.
	 * "a:x" to "a:y" goes to renameVariableField. Mixing a simple and a complex name throws.
	 */
	public Collection<IVariable> renameVariable(String old, String newName) throws VariablesException {
		validateVariableName(newName);
		VariableName oldVar = getVariableName(old);
		VariableName newVar = getVariableName(newName);
		if ((oldVar.getFieldName() == null) && (newVar.getFieldName() == null)) {
			return renameVariable(oldVar, newVar);
		}
		if ((oldVar.getFieldName() != null && newVar.getFieldName() != null) ) {
			if (oldVar.getFieldName().equals(newVar.getFieldName())) {
				return renameVariable(oldVar, newVar);
			} else {
				return renameVariableField(oldVar, newVar);
			}
		}
		throw new VariablesException("Cannot rename variables if the types are different (complex vs. simple)");
	}

	/**
	 * Passing null policies to the overload means each copy keeps the policies of the entry it was
	 * cloned from.
	 */
	public Collection<IVariable> copyVariable(String variable, String copyName) throws VariablesException {
		validateVariableName(copyName);
		return copyVariable(variable, copyName, null);
	}
	
	/**
	 * Both names must be simple, and the comparison with the original name is exact and
	 * case-sensitive. Copying "a" with entries a:x and a:y to "c" adds c:x and c:y, owned by this
	 * controller.
	 */
	public Collection<IVariable> copyVariable(String variable, String copyName, VariableEditPolicy[] editPolicies) throws VariablesException {
		validateVariableName(copyName);
		if (variable.equals(copyName)) {
			throw new VariablesException("The name of the copy must be different from the variable being copied.");
		}
		VariableName var = getVariableName(variable);
		VariableName copy = getVariableName(copyName);
		if ((var.getFieldName() == null) && (copy.getFieldName() == null)) {
			if (variableExists(copy)) {
				throw new VariablesException("Variable \"" + copyName + "\" already exists in the project.");
			}
			Collection orig = getVariable(var);
			if (orig.isEmpty()) {
				throw new VariablesException("Variable \"" + variable + "\" does not exist in the project.");			
			}
			Collection<IVariable> newCopy = new ArrayList<IVariable>(orig.size());
			for (Iterator iter = orig.iterator(); iter.hasNext();) {
				// Need to copy
				Variable v = (Variable) iter.next();
				// The clone, not v, is renamed and added, so v stays in the store under its old
				// name.
				Variable c = (Variable) v.clone();
				// Keeps v's field part: "a:x" copied to "c" becomes "c:x", while a simple "a"
				// becomes "c".
				c.setName(new VariableName(copyName, VariableName.getFieldName(v.getName())).toString());
				c.setOwner(getOwner());
				
				// Overwrite the edit policies if some were supplied
				if (editPolicies != null) {
					// Clearing first makes the given array replace the old policies. An empty
					// array therefore leaves the copy with no explicit policies.
					if (c.getEditPolicies() != null) {
						c.getEditPolicies().clear();
					}
					for (int i = 0; i < editPolicies.length; i++) {
						c.setEditPolicyValue(editPolicies[i].getPolicyName(), editPolicies[i].getValue());
					}					
				}
				
				this.getProjectVariables().addVariable(c);
				newCopy.add(c);
			}
			return newCopy;
		}
		throw new VariablesException("Can only copy variables--cannot copy complex variable fields.");
	}
	
	/**
	 * The presence of a ':' decides: a bare name deletes every entry with that prefix, while
	 * "var:field" deletes that single entry.
	 */
	public void deleteVariable(String varName) throws VariablesException {
		VariableName var = getVariableName(varName);
		if (VariableName.getFieldName(varName) == null) {
			deleteVariable(var);
		} else {
			deleteVariableField(var);
		}
	}

	/**
	 * Looks up the single entry stored under the full name. The change is refused when
	 * valuesettable is false and the owners differ.
	 */
	public void setVariableValue(String variableName, String newValue) throws VariablesException {
		VariableName varName = getVariableName(variableName);
		Variable variable = getUniqueVariable(varName);
		if (variable == null) {
			throw new VariablesException("Variable \"" + varName + "\" does not exist in the project.");			
		}
		
		if (!variable.getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_VALUESETTABLE) && !ownersMatch(variable)) {
			throw new VariablesException("Variable \"" + varName + "\" does not support setting the value.");
		}
		
		variable.setValue(newValue);
	}

	/**
	 * Removes only the named field entry; other fields with the same prefix stay in the store.
	 */
	private void deleteVariableField(VariableName varName) throws VariablesException {
		Variable variable = getUniqueVariable(varName);
		if (variable == null) {
			throw new VariablesException("Variable \"" + varName + "\" does not exist in the project.");			
		}
		
		if (!variable.getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_DELETEABLE) && !ownersMatch(variable)) {
			throw new VariablesException("Variable \"" + varName + "\" does not support delete.");
		}
		
		this.getProjectVariables().deleteVariable(variable);
	}
	
	/**
	 * Every entry is checked before any is deleted, so one protected field blocks the whole delete
	 * and nothing is removed.
	 */
	private void deleteVariable(VariableName varName) throws VariablesException {
		Collection varCollection = getVariable(varName);
		if (varCollection.isEmpty()) {
			throw new VariablesException("Variable \"" + varName + "\" does not exist in the project.");			
		}
		for (Iterator it = varCollection.iterator(); it.hasNext();) {
			Variable variable = (Variable) it.next();
			if (!variable.getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_DELETEABLE) && !ownersMatch(variable)) {
				throw new VariablesException("One or more fields of variable \"" + varName.getVarName() + "\" does not support delete.");
			}
		}
		ProjectVariables projVars = this.getProjectVariables();
		for (Iterator iter = varCollection.iterator(); iter.hasNext();) {
			Variable variable = (Variable) iter.next();
			projVars.deleteVariable(variable);
		}
	}

	private String getOwner() {
		return owner;
	}

	void setOwner(String owner) {
		this.owner = owner;
	}
	
	private ProjectVariables getProjectVariables() {
		return projectVariables;
	}

	/**
	 * Only the field part may change here, so "a:x" to "b:y" is refused. The old full name must
	 * exist, and the new full name must not.
	 */
	private Collection<IVariable> renameVariableField(VariableName oldVar, VariableName newVar) throws VariablesException
	{
		if (!oldVar.getVarName().equals(newVar.getVarName())) {
			throw new VariablesException("Cannot rename both variable name and field name. Old=[" + oldVar + "] New=[" + newVar + "].");
		}
			
		Variable variable = getUniqueVariable(oldVar);
		if (variable == null) {
			throw new VariablesException("Variable \"" + oldVar + "\" does not exist in the project.");			
		}
		
		// Check if the new variable already exists
		if (getUniqueVariable(newVar) != null) {
			throw new VariablesException("A variable named \"" + newVar + "\" already exists in the project.");			
		}
		
		if (!variable.getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_RENAMEABLE) && !ownersMatch(variable)) {
			throw new VariablesException("Variable \"" + oldVar + "\" does not support rename.");
		}

		ArrayList<IVariable> list = new ArrayList<IVariable>(1);
		list.add(doRenameVariable(newVar, variable));
		return list;
	}

	/**
	 * Handles simple renames and complex renames that keep the field. The existence, collision and
	 * renameable checks cover every entry before any entry is renamed.
	 */
	private Collection<IVariable> renameVariable(VariableName oldVar, VariableName newVar) throws VariablesException
	{
		Collection varCollection = getVariable(oldVar);
		if (varCollection.isEmpty()) {
			throw new VariablesException("Variable \"" + oldVar + "\" does not exist in the project.");			
		}
		
		// Check if the new variable already exists
		if (!getVariable(newVar).isEmpty()) {
			throw new VariablesException("A variable named \"" + newVar + "\" already exists in the project.");			
		}
		
		for (Iterator iter = varCollection.iterator(); iter.hasNext();) {
			Variable var = (Variable) iter.next();
			if (!var.getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_RENAMEABLE) && !ownersMatch(var)) {
				throw new VariablesException("Variable \"" + oldVar + "\" does not support rename.");
			}
		}
		
		List<IVariable> newVarCollection = new ArrayList<IVariable>(varCollection.size());
		for (Iterator iter = varCollection.iterator(); iter.hasNext();) {
			Variable var = (Variable) iter.next();
			newVarCollection.add(doRenameVariable(newVar, var));
		}
		return newVarCollection;
	}
	
	/**
	 * If the entry's prefix already equals the new prefix, only the field is replaced (a:x to
	 * a:y). Otherwise the prefix is replaced and the entry's own field kept (a:x renamed to b
	 * gives b:x). The old entry and the renamed clone then go to the store's renameVariable.
	 */
	private Variable doRenameVariable(VariableName newVarName, Variable variable) {
		VariableName name = new VariableName(variable.getName());
		VariableName newName;
		// check if prefix is changing (new variable name), otherwise
		// the field name is changing
		if (name.getVarName().equals(newVarName.getVarName())) {
			newName = new VariableName(name.getVarName(), newVarName.getFieldName());
		} else {
			newName = new VariableName(newVarName.getVarName(), name.getFieldName());
		}
		
		Variable copy = (Variable) variable.clone();
		copy.setName(newName.toString());
		this.getProjectVariables().renameVariable(variable, copy);
		return copy;
	}
	
	/**
	 * True when no existing entry with the same prefix blocks appending. A new prefix has no
	 * entries, so it is always allowed.
	 */
	private boolean canAppendField(VariableName varName) {
		Collection tmp = this.getVariable(getVariableName(varName.getVarName()));
		for (Iterator iter = tmp.iterator(); iter.hasNext(); ) {
			Variable var = (Variable) iter.next();
			if (!var.getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_APPENDABLE) && !ownersMatch(var)) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * A bare name triggers a linear, case-sensitive scan comparing each stored entry's prefix. A
	 * name with a field triggers one full-name lookup. The result is never null: with no match it
	 * is the immutable empty list.
	 */
	private Collection<IVariable> getVariable(VariableName varName) {
		Collection<IVariable> varCollection = null;
		if (varName.getFieldName() == null) {
			Collection tmp = this.getProjectVariables().getVariables();
			for (Iterator iter = tmp.iterator(); iter.hasNext(); ) {
				Variable var = (Variable) iter.next();
				if (varName.getVarName().equals(VariableName.getVarName(var.getName()))) {
					if (varCollection == null)
						varCollection = new ArrayList<IVariable>();
					varCollection.add(var);
				}
			}
		} else {
			Variable var = getUniqueVariable(varName);
			if (var != null) {
				varCollection = new ArrayList<IVariable>(1);
				varCollection.add(var);
			}
		}
		if (varCollection == null)
			varCollection = Collections.emptyList();
		return varCollection;
	}
	
	private Variable getUniqueVariable(VariableName varName) {
		return (Variable)this.getProjectVariables().getVariable(varName.toString());
	}
	
	/**
	 * The first pass is case-insensitive. A stored name equal to the full name or to its bare
	 * prefix counts as taken, e.g. adding "Point:x" when "point" is stored. The second pass,
	 * through getVariable, catches fields stored under a bare prefix, e.g. adding "point" when
	 * "point:x" is stored.
	 */
	private boolean variableExists(VariableName varName) {
		Collection vars = this.getProjectVariables().getVariables();
		for (Iterator it = vars.iterator(); it.hasNext();) {
			Variable v = (Variable) it.next();
			if ((v.getName().equalsIgnoreCase(varName.toString())) || (v.getName().equalsIgnoreCase(varName.getVarName()))) {
				return true;
			}
		}
		
		if (!getVariable(varName).isEmpty())
			return true;
		return false;
	}

	/**
	 * A null or empty controller owner never matches, so such a controller is bound by the policy
	 * flags alone.
	 */
	private boolean ownersMatch(Variable var) {
		if (var == null) {
			throw new IllegalArgumentException("Variable cannot be null");
		}
		if (getOwner() == null || getOwner().length() == 0) {
			return false;
		}
		return getOwner().equals(var.getOwner());
	}
	
	/**
	 * Validates the prefix and, when present, the field as Java field names at source and
	 * compliance level 1.4. Only severities above WARNING throw. For example, "a:b:c" fails
	 * because its field part "b:c" is not an identifier. A null name throws
	 * IllegalArgumentException from VariableName.
	 */
	private void validateVariableName(String name) throws VariablesException {
		String sourceLevel = JavaCore.VERSION_1_4;
		String complianceLevel = JavaCore.VERSION_1_4;
		
		VariableName varName = getVariableName(name);
		IStatus status = JavaConventions.validateFieldName(varName.getVarName(), sourceLevel, complianceLevel);
		if (status.getSeverity() > IStatus.WARNING) {
			throw new VariablesException("Invalid variable name: " + status.getMessage());
		}
		if (varName.getFieldName() != null) {
			status = JavaConventions.validateFieldName(varName.getFieldName(), sourceLevel, complianceLevel);
			if (status.getSeverity() > IStatus.WARNING) {
				throw new VariablesException("Invalid field name: " + status.getMessage());
			}				
		}
	}

	/**
	 * Requires the propertyeditable policy or a matching owner. A non-empty value is set and
	 * always reports true. A null or empty value removes the property and returns what
	 * removeProperty reports.
	 */
	public boolean setVariableProperty(final String variableName,
			final String propertyId, final String value)
			throws VariablesException {

		VariableName varName = getVariableName(variableName);
		Variable variable = getUniqueVariable(varName);
		if (variable == null) {
			throw new VariablesException("Variable \"" + varName +
					"\" does not exist in the project.");			
		}
					
		if (!variable.getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_PROPERTY_EDITABLE) && !ownersMatch(variable)) {
			throw new VariablesException("Variable \"" + varName +
						"\" does not support editing the properties.");
		}
		if (value != null && value.length() > 0)
		{
			variable.setProperty(propertyId, value);
			return true;
		}
		else 
		{
			return variable.removeProperty(propertyId);
		}

	}

	/**
	 * @see com.jaltatia.ade.common.variables.IVariableController
	 */
	public boolean changeVariableType(final String variableName, final String newType, final String factoryID, final VariableEditPolicy[] editPolicies)
			throws VariablesException {
		// Applies to every entry under a bare prefix, or to the one named field entry. The
		// propertyeditable policy governs permission for every entry before any is changed.
		VariableName varName = getVariableName(variableName);
		Collection varCollection = getVariable(varName);
		if (varCollection.isEmpty()) {
			throw new VariablesException("Variable \"" + variableName + "\" does not exist in the project.");			
		}

		for (Iterator it = varCollection.iterator(); it.hasNext();) {
			Variable variable = (Variable) it.next();
			if (!variable.getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_PROPERTY_EDITABLE) && !ownersMatch(variable)) {
				throw new VariablesException("Variable \"" + variableName + "\" does not support changing the type.");
			}
		}

		for (Iterator iter = varCollection.iterator(); iter.hasNext();) {
			Variable variable = (Variable) iter.next();
			
			// Type and factory ID are set even when null.
			variable.setType(newType);
			variable.setFactoryID(factoryID);
			// Clearing comes before the supplied policies are applied. So an empty-string type
			// clears all policies, and any given policies are then the only ones set, while a null
			// type keeps the existing ones.
			if ((newType != null) && (newType.length() == 0))
				variable.getEditPolicies().clear();
			// Each supplied policy overwrites the flag of the same name on this entry.
			if (editPolicies != null) {
				for (VariableEditPolicy policy: editPolicies) {
					variable.setEditPolicyValue(policy.getPolicyName(), policy.getValue());
				}
			}
				

			//always set the default value
			variable.setProperty("DefaltValue", variable.getValue());
		
		}
		

		// Returns true whenever it returns; every failure is reported as an exception.
		return true;
	}
}
