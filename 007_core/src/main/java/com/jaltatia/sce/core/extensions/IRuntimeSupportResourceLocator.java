package com.jaltatia.sce.core.extensions;

import java.io.File;
import java.util.Map;

/**
 * Used by DD runtime support contributors to specify which filesystem resources
 * they want to contribute to a new project.
 *
 */
public interface IRuntimeSupportResourceLocator {

	/**
	 * Get a map of the resources that should be copied when the New DD Dialog Project Wizard is run.
	 * 
	 * @return a map (may be empty, <b>NOT</b> null) of <key> File, <value> String pairs.
	 * Using a map allows the contributor to rename files during the copy operation.
	 */
	public Map<File, String> getResourceMap();
}
