package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.internal.SCENature;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;

/**
 * Definition of the WebNature provided by Service Creation Environment plug-in.
 */
public class WebNature extends SCENature
{

	/**
	 * Constant for the global ID of the web nature.
	 */
	public static final String NATURE 					= "com.jaltatia.sce.core.webnature";
	
	/**
	 * Constant for the global ID of the web generator builder.
	 */
	public static final String BUILDER         			= "com.jaltatia.sce.core.scewebgenerator";
	
	/**
	 * Constant for the global ID of the WST Validation Builder.
	 */
	public static final String WST_VALIDATION_BUILDER   =	"org.eclipse.wst.validation.validationbuilder";
	
	/**
	 * Array of builders defined for the Nature.  
	 */
	public static final String[] builders = new String[] 
	                                     {
											WST_VALIDATION_BUILDER,
											BUILDER
	                                     };
	
	/**
	 * Mutable copy of builders; adding to or removing from it leaves the builders array unchanged.
	 */
	public static ArrayList<String> BUILDERLIST = new ArrayList<String>(Arrays.asList(builders));
	
	@Override
	public String getInstanceNatureID() {
		return NATURE;
	}

	/**
	 * Adds the web nature to the project. Failures are logged.
	 */
	public void configure() throws CoreException {

		try {
			
			// adding nature to the project
			addNatureToProject(getProject(), WebNature.NATURE, null);

		} catch (CoreException e) {
			// Failures are only logged, so configure never propagates a CoreException despite its
			// throws clause.
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	/**
	 * Removes the web nature from the project. Failures are logged.
	 */
	public void deconfigure() throws CoreException {

		try {
			
			removeNatureFromProject(getProject(), WebNature.NATURE, null);

		} catch (CoreException e) {
			// Failures are only logged, so deconfigure never propagates a CoreException despite
			// its throws clause.
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
}
