package com.jaltatia.ade.common.j2ee.ui.webapp;

import com.jaltatia.ade.common.j2ee.webapp.ContextParam;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Hides the named context parameters from a WebAppEditor (they are edited elsewhere).
 */
public class ContextParamFilter {

	private final Set<String> hiddenNames;

	public ContextParamFilter(String[] hiddenNames) {
		// Duplicate names collapse in the set; a null array throws here.
		this.hiddenNames = new HashSet<String>(Arrays.asList(hiddenNames));
	}

	/**
	 * @return true if the editor shows the parameter
	 */
	public boolean accept(ContextParam param) {
		// A parameter with no name element is always shown; matching is case-sensitive.
		return param.getParamName() == null || !hiddenNames.contains(param.getParamName().getValue());
	}

	public boolean accept(String name) {
		return !hiddenNames.contains(name);
	}
}
