/*
 * Defines a fixed set of ten variable types. Each pairs a DD name with a DO name and a
 * ValidationType that lists which validation property ids apply and the parameter name each one
 * maps to. The constructor is private, so the constants are the only instances, and resolveType
 * turns a DD name back into one of them, which lets callers compare with ==. ValidationType keeps
 * its property ids in insertion order, so getParamKeys and getParamNames return parallel arrays,
 * and its static getDefaultValue supplies a default text per type and property id.
 */
package com.jaltatia.vp.admin.variables;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class VariableTypeMap {

	// All of the variable types
	public static final VariableTypeMap STRING = new VariableTypeMap("String", "String");
	public static final VariableTypeMap INTEGER = new VariableTypeMap("Integer", "Integer");
	/**
	 * Only Float and Date/Time have a DO name that differs from the DD name.
	 */
	public static final VariableTypeMap FLOAT = new VariableTypeMap("Float", "FloatingPoint");
	public static final VariableTypeMap DATE = new VariableTypeMap("Date", "Date");
	public static final VariableTypeMap TIME = new VariableTypeMap("Time", "Time");
	public static final VariableTypeMap DATETIME = new VariableTypeMap("Date/Time", "Datetime");
	public static final VariableTypeMap FILE = new VariableTypeMap("File", "File");
	public static final VariableTypeMap BOOLEAN = new VariableTypeMap("Boolean", "Boolean");
	public static final VariableTypeMap LIST = new VariableTypeMap("List", "List");
	public static final VariableTypeMap COMBO = new VariableTypeMap("Combo", "Combo");

	
	// Variable Property Names
	public static final String VALID_STRING_MIN_LENGTH_ID = "valid.minlen"; //$NON-NLS-1$
	public static final String VALID_STRING_MAX_LENGTH_ID = "valid.maxlen"; //$NON-NLS-1$
	public static final String VALID_NUMBER_MIN_ID = "valid.min"; //$NON-NLS-1$
	public static final String VALID_NUMBER_MAX_ID = "valid.max"; //$NON-NLS-1$
	public static final String VALID_FLOAT_PRECISION_ID = "valid.float"; //$NON-NLS-1$
	public static final String VALID_DATE_FORMAT_ID = "valid.date"; //$NON-NLS-1$
	public static final String VALID_TIME_FORMAT_ID = "valid.time"; //$NON-NLS-1$
	public static final String VALID_FILE_EXT_ID = "valid.file"; //$NON-NLS-1$
	public static final String VALID_BOOLEAN_ID = "valid.boolean"; //$NON-NLS-1$
	public static final String VALID_LIST_ID = "valid.list"; //$NON-NLS-1$
	/**
	 * Combo has its own property id, yet it maps to the same ListItems parameter and
	 * ListValidation type as List.
	 */
	public static final String VALID_COMBO_ID = "valid.COMBO"; //$NON-NLS-1$

	
	// Default values of variable properties
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd"; //$NON-NLS-1$
	public static final String DEFAULT_TIME_FORMAT = "hh:mm"; //$NON-NLS-1$

	
	private String ddName;
	private String doName;
	/**
	 * Set by the constructor from ddName; each of the ten constants matches one branch, so none of
	 * them is left null.
	 */
	private ValidationType validationType;

	private VariableTypeMap(String ddName, String doName) {
		this.ddName = ddName;
		this.doName = doName;
		

		// Setup the validation properties for this variable type
		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		if (ddName.equals("String")) {
			props.put(VALID_STRING_MIN_LENGTH_ID, "MinLength");
			props.put(VALID_STRING_MAX_LENGTH_ID, "MaxLength");
			validationType = new ValidationType("StringValidation", props);
		}
		if (ddName.equals("Integer")) {
			props.put(VALID_NUMBER_MIN_ID, "Min");
			props.put(VALID_NUMBER_MAX_ID, "Max");
			validationType = new ValidationType("IntegerMinMaxValidation", props);		
		}
		if (ddName.equals("Float")) {
			props.put(VALID_FLOAT_PRECISION_ID, "DigitsPrecision");
			props.put(VALID_NUMBER_MIN_ID, "Min");
			props.put(VALID_NUMBER_MAX_ID, "Max");
			validationType = new ValidationType("FloatMinMaxValidation", props);			
		}
		if (ddName.equals("Date")) {
			props.put(VALID_DATE_FORMAT_ID, "DateFormat");
			validationType = new ValidationType("DateValidation", props);
		}
		if (ddName.equals("Time")) {
			props.put(VALID_TIME_FORMAT_ID, "TimeFormat");	
			validationType = new ValidationType("TimeValidation", props);
		}
		if (ddName.equals("Date/Time")) {
			props.put(VALID_DATE_FORMAT_ID, "DateFormat");
			props.put(VALID_TIME_FORMAT_ID, "TimeFormat");	
			validationType = new ValidationType("DatetimeValidation", props);
		}
		if (ddName.equals("File")) {
			props.put(VALID_FILE_EXT_ID, "FilePagelet");
			validationType = new ValidationType("FileValidation", props);
		}
		// Boolean gets an empty map, so its param arrays are empty and VALID_BOOLEAN_ID is never
		// registered.
		if (ddName.equals("Boolean")) {				
			validationType = new ValidationType("BooleanValidation", props);
		}
		if (ddName.equals("List")) {
			props.put(VALID_LIST_ID, "ListItems");
			validationType = new ValidationType("ListValidation", props);
		}
		if (ddName.equals("Combo")) {
			props.put(VALID_COMBO_ID, "ListItems");
			validationType = new ValidationType("ListValidation", props);
		}
	}

	public String getDDName() {
		return ddName;
	}
	public String getDoName() {
		return doName;
	}
	/**
	 * Compares case-sensitively against the DD names. Any unmatched name falls back to STRING,
	 * including a DO name such as FloatingPoint. A null argument throws NullPointerException.
	 */
	public static VariableTypeMap resolveType(String ddname) {
		if (ddname.equals("String")) return STRING;
		if (ddname.equals("Integer")) return INTEGER;
		if (ddname.equals("Float")) return FLOAT;
		if (ddname.equals("Date")) return DATE;
		if (ddname.equals("Time")) return TIME;
		if (ddname.equals("Date/Time")) return DATETIME;
		if (ddname.equals("File")) return FILE;
		if (ddname.equals("Boolean")) return BOOLEAN;
		if (ddname.equals("List")) return LIST;
		if (ddname.equals("Combo")) return COMBO;		
		return STRING;
	}
	public ValidationType getValidationType() {
		return validationType;
	}

	/*
	 * This object represents a specific class of validation (like StringValidation etc..)
	 * and keeps track of the properties for this particular validation type.
	 */
	static public class ValidationType {
		private String name;
		private LinkedHashMap<String, String> props;
		private ValidationType(String name, LinkedHashMap<String, String> props) {
			this.name = name;
			this.props = props;
		}
		/**
		 * Returns null for an id not registered for this type, e.g. valid.min on StringValidation.
		 */
		public String getParamName(String paramId) {
			return props.get(paramId);
		}
		public String getTypeName() {
			return name;
		}
		public String[] getParamNames() {
			ArrayList<String> result = new ArrayList<String>();
			// Iterates keys in insertion order and looks each value up, so index i here matches
			// index i of getParamKeys.
			for (Object val : props.keySet()) {
				result.add(props.get(val));
			}
			return result.toArray(new String[]{});
		}
		public String[] getParamKeys() {
			ArrayList<String> result = new ArrayList<String>();
			for (Object key : props.keySet()) {
				result.add((String)key);
			}
			return result.toArray(new String[]{});
		}
		/**
		 * Chooses by type name, then by property id. Unset limits widen to the full range: an
		 * Integer max defaults to 2147483647. A Float min defaults to -Float.MAX_VALUE, the most
		 * negative finite float; Float.MIN_VALUE would be the smallest positive one.
		 */
		public static String getDefaultValue(ValidationType vt, String propId) {
			if (vt.getTypeName().equals("StringValidation")) {
				if (propId.equals(VALID_STRING_MIN_LENGTH_ID)) return "0";
				if (propId.equals(VALID_STRING_MAX_LENGTH_ID)) return String.valueOf(Integer.MAX_VALUE);
			}
			if (vt.getTypeName().equals("IntegerMinMaxValidation")) {
				if (propId.equals(VALID_NUMBER_MIN_ID)) return String.valueOf(Integer.MIN_VALUE);
				if (propId.equals(VALID_NUMBER_MAX_ID)) return String.valueOf(Integer.MAX_VALUE);
			}
			if (vt.getTypeName().equals("FloatMinMaxValidation")) {
				if (propId.equals(VALID_NUMBER_MIN_ID)) return String.valueOf(-Float.MAX_VALUE);
				if (propId.equals(VALID_NUMBER_MAX_ID)) return String.valueOf(Float.MAX_VALUE);
				if (propId.equals(VALID_FLOAT_PRECISION_ID)) return "2";
			}
			// The three date and time types share both format defaults, so a DateValidation asked
			// for the time format still gets hh:mm.
			if (vt.getTypeName().equals("DateValidation") || 
					vt.getTypeName().equals("TimeValidation") || 
					vt.getTypeName().equals("DatetimeValidation")) {
				if (propId.equals(VALID_DATE_FORMAT_ID)) return DEFAULT_DATE_FORMAT;
				if (propId.equals(VALID_TIME_FORMAT_ID)) return DEFAULT_TIME_FORMAT;
			}
			
			
			// Any other pair has an empty default, such as a file, boolean, list or combo
			// property.
			return "";
		}
	}
}
