/*
 * Pairs an edit-policy name with a boolean flag. It also supplies preset arrays that fix the
 * appendable, deleteable, renameable, opaque and value-settable flags together for common kinds of
 * variable, and an empty array as the default.
 */
package com.jaltatia.ade.common.variables;

/**
 * Represents an edit policy.
 *
 */
public class VariableEditPolicy {
	
	/**
	 * These names are the keys Controller passes to getEditPolicyValue. A false flag blocks
	 * delete, adding a new field under an existing prefix, rename, or setting the value. The block
	 * is lifted when the controller's owner is non-empty and equals the variable's owner.
	 */
	public static final String EDIT_POLICY_DELETEABLE = "deleteable";
	public static final String EDIT_POLICY_APPENDABLE = "appendable";
	public static final String EDIT_POLICY_RENAMEABLE = "renameable";
	public static final String EDIT_POLICY_VALUESETTABLE = "valuesettable";
	
	/**
	 * Controller never checks opaque. The presets set it true for variables described as displayed
	 * identically and false for the transparent ones.
	 */
	public static final String EDIT_POLICY_OPAQUE = "opaque";
		
	// The property editable flags asks the property view editor to enable the editor windows
	// to edit properties.
	public static final String EDIT_POLICY_PROPERTY_EDITABLE = "propertyeditable";
	
	// Default variable policy
	public static final VariableEditPolicy[] EDITABLE_VARIABLE = new VariableEditPolicy[0];
	
	// displayed identically in the property view
	public static final VariableEditPolicy[] LOCKED_APPENDABLE_VARIABLE = 
		new VariableEditPolicy[] {
			new VariableEditPolicy(EDIT_POLICY_APPENDABLE, true),
			new VariableEditPolicy(EDIT_POLICY_DELETEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_RENAMEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_OPAQUE, true),
			new VariableEditPolicy(EDIT_POLICY_VALUESETTABLE, false)
	};
	
	// displayed transparent in the property view
	public static final VariableEditPolicy[] LOCKED_APPENDABLE_TRANSPARENT_VARIABLE = 
		new VariableEditPolicy[] {
			new VariableEditPolicy(EDIT_POLICY_APPENDABLE, true),
			new VariableEditPolicy(EDIT_POLICY_DELETEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_RENAMEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_OPAQUE, false),
			new VariableEditPolicy(EDIT_POLICY_VALUESETTABLE, false)
	};
	
	// displayed identically in the property view
	public static final VariableEditPolicy[] LOCKED_VARIABLE = 
		new VariableEditPolicy[] {
			new VariableEditPolicy(EDIT_POLICY_APPENDABLE, false),
			new VariableEditPolicy(EDIT_POLICY_DELETEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_RENAMEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_OPAQUE, true),
			new VariableEditPolicy(EDIT_POLICY_VALUESETTABLE, false)
	};
	
	// transparent in the property view
	public static final VariableEditPolicy[] TRANSPARENT_APPENDABLE_VARIABLE =
		new VariableEditPolicy[] {
			new VariableEditPolicy(EDIT_POLICY_APPENDABLE, true),
			new VariableEditPolicy(EDIT_POLICY_DELETEABLE, true),
			new VariableEditPolicy(EDIT_POLICY_RENAMEABLE, true),
			new VariableEditPolicy(EDIT_POLICY_OPAQUE, false),
			new VariableEditPolicy(EDIT_POLICY_VALUESETTABLE, true)
	};
	
	// transparent in the appendable view and a locked value
	public static final VariableEditPolicy[] LOCKED_TRANSPARENT_VARIABLE = 
		new VariableEditPolicy[] {
			new VariableEditPolicy(EDIT_POLICY_APPENDABLE, false),
			new VariableEditPolicy(EDIT_POLICY_DELETEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_RENAMEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_OPAQUE, false),
			new VariableEditPolicy(EDIT_POLICY_VALUESETTABLE, false)
	};
	
	// transparent in the appendable view and a settable value
	public static final VariableEditPolicy[] LOCKED_TRANSPARENT_SETTABLE_VARIABLE = 
		new VariableEditPolicy[] {
			new VariableEditPolicy(EDIT_POLICY_APPENDABLE, false),
			new VariableEditPolicy(EDIT_POLICY_DELETEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_RENAMEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_OPAQUE, false),
			new VariableEditPolicy(EDIT_POLICY_VALUESETTABLE, true)
	};
	
	// displayed identically in the property view
	public static final VariableEditPolicy[] LOCKED_SETTABLE_VARIABLE =
		new VariableEditPolicy[] {
			new VariableEditPolicy(EDIT_POLICY_APPENDABLE, false),
			new VariableEditPolicy(EDIT_POLICY_DELETEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_RENAMEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_OPAQUE, true),
			new VariableEditPolicy(EDIT_POLICY_VALUESETTABLE, true)
	};
	
	// displayed transparent in the property view
	public static final VariableEditPolicy[] LOCKED_TRANSPARENT_APPENDABLE_SETTABLE_VARIABLE = 
		new VariableEditPolicy[] {
			new VariableEditPolicy(EDIT_POLICY_APPENDABLE, true),
			new VariableEditPolicy(EDIT_POLICY_DELETEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_RENAMEABLE, false),
			new VariableEditPolicy(EDIT_POLICY_OPAQUE, false),
			new VariableEditPolicy(EDIT_POLICY_VALUESETTABLE, true)
	};
	
	/**
	 * Holds the name exactly as given; the constructor accepts any string, including null.
	 */
	private String policyName;
	/**
	 * Package-private, so classes in this package can read the flag directly without calling
	 * getValue.
	 */
	boolean value;
	
	/**
	 * Stores both arguments without any check. Every preset array above is built from such pairs,
	 * one per policy name.
	 */
	public VariableEditPolicy(String name, boolean val) {
		this.policyName = name;
		this.value = val;
	}
	
	/**
	 * Controller uses this name as the key when it copies policies onto a variable.
	 */
	public String getPolicyName() {
		return this.policyName;
	}
	
	/**
	 * The flag Controller writes back with setEditPolicyValue when it copies policies onto a
	 * variable.
	 */
	public boolean getValue() {
		return this.value;
	}
}
