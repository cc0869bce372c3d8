package com.jaltatia.sce.core;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * ILocalizationBundleManager defines all functions for managing localization bundles
 * @see com.jaltatia.sce.core.ILocalizationBundle
 */

public interface ILocalizationBundleManager {
	
	/**
	 * Returns all installed localization bundles 
	 * @return List of installed localization bundles
	 */
	List<ILocalizationBundle> getLocalizationBundleList();
	
	/**
	 * Returns operation to install new localization bundle
	 * @param localisationBundlePath - zip file path of localization bundle 
	 * @param override - should bundle versions override if version already exist
	 * @return WorkspaceModifyOperation of install task
	 */
	WorkspaceModifyOperation getInstallLocalizationBundleOperation(File localisationBundlePath, boolean override);
	
	/**
	 * Returns operation to uninstall localization bundle
	 * @param localizationBundle - ILocalizationBundle object of installed bundle
	 * @return WorkspaceModifyOperation of uninstall task
	 */
	WorkspaceModifyOperation getUninstallLocalizationBundleOperation(ILocalizationBundle localizationBundle);
	
	/**
	 * Checks is localization logic installed for this project and localization bundle
	 * @param project - SCE flow project
	 * @param locBundle - localization bundle
	 * @return true if localization logic installed, false otherwise  
	 */
	boolean isLocalizationLogicInstalled(IProject project, ILocalizationBundle locBundle);
	
	/**
	 * Returns localization logic file for this project
	 * @param project - SCE flow project
	 * @param fileName - name of localization logic jsp file
	 * @return IFile of localization logic
	 */
	IFile getLocalizationLogicFile(IProject project, String fileName); 
	
	/**
	 * Returns localization logic file version for this project
	 * @param project - SCE flow project
	 * @param fileName - name of localization logic jsp file
	 * @return version of localization logic or empty string if not installed 
	 * @throws IOException
	 */
	String getLocalizationLogicVersion(IProject project, String fileName) throws IOException;
	
	/**
	 * Returns operation to install standard phrase resources for this language
	 * @param project - SCE flow project
	 * @param language - SCE project language
	 * @param shell - active shell
	 * @return WorkspaceModifyOperation of standard phrases install task
	 */
	WorkspaceModifyOperation getStandardPhraseInstallOperation(IProject project, IProjectLanguage language, Shell shell);     
	
	/**
	 * Returns operation to uninstall standard phrase resources for this language
	 * @param project - SCE flow project
	 * @param language - SCE project language
	 * @return WorkspaceModifyOperation of standard phrases uninstall task
	 */
	WorkspaceModifyOperation getStandardPhraseUninstallOperation(IProject project, IProjectLanguage language);
	
	/**
	 * Returns operation to install localization logic for this project and localization bundle
	 * @param project - SCE flow project
	 * @param locBundle - localization bundle
	 * @return WorkspaceModifyOperation of install task
	 */
	WorkspaceModifyOperation getLocalizationLogicInstallOperation(IProject project, ILocalizationBundle locBundle); 
	
	/**
	 * Returns operation to uninstall localization logic for this project and localization bundle
	 * @param project - SCE flow project
	 * @param locBundle - localization bundle
	 * @return WorkspaceModifyOperation of uninstall task
	 */
	WorkspaceModifyOperation getLocalizationLogicUninstallOperation(IProject project, ILocalizationBundle locBundle);
	
	/**
	 * Updates references in SCE project to installed localization bundles for every language that was installed 
	 * @param projects - array of SCE flow project that need to be update
	 * @param shell - active shell
	 * @return IStatus for project versions update
	 */
	IStatus updateProjectLocalizationBundleRefs(IProject[] projects, Shell shell);
}
