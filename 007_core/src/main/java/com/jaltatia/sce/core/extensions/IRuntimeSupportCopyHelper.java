package com.jaltatia.sce.core.extensions;

import java.io.File;

/**
 * Used by DD runtime support contributors to override the default copy behavior
 * of their contributed files
 *
 */
public interface IRuntimeSupportCopyHelper {

	/**
	 * Translates the source file name to the name the file should be called in the new project.
	 * For instance the method could specify that 'IVRUSMConfig.deploy' should be called 
	 * 'IVRUSMConfig.properties' in the new project.
	 * 
	 * @param sourceFilename the name of the source file.
	 * @return the name that should be applied to the file copied to the new project.
	 */
	 public String getExportedFileName(File sourceFilename);
}
