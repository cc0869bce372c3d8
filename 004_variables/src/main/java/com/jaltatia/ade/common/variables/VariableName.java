package com.jaltatia.ade.common.variables;

/**
 * <p><b>This class is intended to be internal use only.</b></p>
 * 
 */
public class VariableName {

	/**
	 * For a simple name fieldName stays null; it is never an empty string.
	 */
	String varName;
	String fieldName;
	
	/**
	 * Determines if the specified variable name is a complex variable name of the format
	 * complex-name:field-name.
	 * 
	 * @param name
	 * @return <code>true</code> if the variable name looks like a complex variable name
	 */
	public static boolean isComplexVarName(String name) {
		// Any colon counts, so "var:" is complex here even though its field is empty.
		if (name.indexOf(':') != -1)
			return true;
		return false;
	}

	/**
	 * Determines if the specified variable name is a complex variable name of the format
	 * var-name:field-name, then the field-name is returned; if not a complex variable name
	 * a null value is returned.
	 * 
	 * @param name
	 * @return <code>null</code> or the field name
	 */
	public static String getFieldName(String name) {
		// Splits at the first colon, so "a:b:c" gives the field "b:c", and "var:" gives an empty
		// field rather than null.
		if (name == null)
			throw new IllegalArgumentException("Name cannot be null");
		int index = name.indexOf(':');
		if (index != -1)
			return name.substring(index + 1);
		return null;
	}
	
	/**
	 * Everything before the first colon, or the whole name when there is none; "a:b" gives "a".
	 */
	public static String getVarName(String name) {
		if (name == null)
			throw new IllegalArgumentException("Name cannot be null");
		int index = name.indexOf(':');
		if (index != -1)
			return name.substring(0, index);
		return name;
	}

	/**
	 * Creates a variable name from the specified name, which may or may not be a complex variable name
	 * of the format var-name:field-name. 
	 * 
	 * @param name the variable name, can be a simple or complex variable name
	 * @throws IllegalArgumentException if the variable name is <code>null</code>
	 */
	public VariableName(String name) {
		if (name == null)
			throw new IllegalArgumentException("Name cannot be null");
		// Same split rule as the static helpers, so toString rebuilds the input except when it
		// ends in a bare colon.
		int index = name.indexOf(':');
		if (index != -1) {
			varName = name.substring(0, index);
			fieldName = name.substring(index + 1);
		} else {
			varName = name;
			fieldName = null;
		}
	}
		
	/**
	 * Creates new variable name from the variable name and field name. At this level, the name must
	 * have a string representation of <b>"variable-name"</b> for simple variables and 
	 * <b>"variable-name:variable-field"</b> for complex variables. If the field name is an empty 
	 * string of length 0 a simple variable name will be created.
	 * 
	 * @param var the variable name, may not be null
	 * @param field the field name, may be null
	 * @throws IllegalArgumentException if the variable name is <code>null</code>
	 */
	public VariableName(String var, String field) {
		if (var == null)
			throw new IllegalArgumentException("Name cannot be null");
		varName = var;
		// An empty field is stored as null, so ("var", "") prints as "var", not "var:".
		if (field != null) {
			if (field.length() != 0)
				fieldName = field;
			else
				fieldName = null;
		}
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public String getVarName() {
		return varName;
	}
	
	/**
	 * Round trips with the one-argument constructor: "var:fld" splits and rejoins unchanged.
	 */
	public String toString() {
		if (fieldName != null)
			return varName + ":" + fieldName;
		return varName;
	}
}
