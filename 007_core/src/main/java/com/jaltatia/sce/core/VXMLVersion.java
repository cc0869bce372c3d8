package com.jaltatia.sce.core;

/**
 * The declaration order sets the order of getDisplayStrings(), and therefore the order shown in
 * any list built from it.
 */
public enum VXMLVersion {

	VXML_2_1_IVVR() {
		
		@Override
		public String getDisplayString() {
			return "2.1 + IVVR";
		}
		
		@Override
		public String getWebXmlValue() {
			return "2.1 + IVVR";
		}
	},
	
	VXML_2_1() {
		
		@Override
		public String getDisplayString() {
			return "2.1";
		}
		
		@Override
		public String getWebXmlValue() {
			return "2.1";
		}
	},
	
	VXML_2_0() {
		
		@Override
		public String getDisplayString() {
			return "2.0";
		}
		
		@Override
		public String getWebXmlValue() {
			return "2.0";
		}
	};
	
	
	/**
	 * This is the label shown to the user. For every constant here it is the same as the web.xml
	 * value.
	 */
	public abstract String getDisplayString();
	
	
	/** The string to use to represent this version in the webjet web.xml file */
	public abstract String getWebXmlValue();
		
	
	/** The default value to use if none is set in the configuration file */
	private static final VXMLVersion DEFAULT = VXML_2_1;
	
	
	/** Return an array of Strings with this class' display string for each of the enum values */
	public static String[] getDisplayStrings() {
		VXMLVersion[] versions = values();
		
		int size = versions.length;
		String[] displayStrings = new String[size];
		for (int i = 0; i < size; i++) {
			displayStrings[i] = versions[i].getDisplayString();
		}
		return displayStrings;
	}
	
	
	/** Return an enum value by examining the specified string */
	public static VXMLVersion fromWebXmlString(String webXmlString) {
		if (webXmlString == null) {
			// Both a null value and an unrecognised value fall back to VXML_2_1. Matching is exact
			// and case-sensitive, so "2.1 + ivvr" maps to the default.
			return DEFAULT;
		}
		if (webXmlString.equals(VXML_2_1.getWebXmlValue())) {
			return VXML_2_1;
		}
		else if (webXmlString.equals(VXML_2_1_IVVR.getWebXmlValue())) {
			return VXML_2_1_IVVR;
		}
		else if (webXmlString.equals(VXML_2_0.getWebXmlValue())) {
			return VXML_2_0;
		}
		else {
			// Unknown value, fall back to the default
			return DEFAULT;
		}
		
	}
}
