/*
 * Eclipse project nature that, when configured or deconfigured on a project, registers or removes
 * the message flow builder held in BUILDERLIST through the SCENature helper methods.
 */
package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.internal.SCENature;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;

/**
  * Message Flow nature class
  * 
  */
public class MessageFlowNature extends SCENature {
	/** Message Flow Nature Id */
	public static final String NATURE = 
	    "com.jaltatia.sce.core.messageflownature";
	
	/** Message Flow Builder Id */
	public static final String BUILDER = 
		"com.jaltatia.sce.core.scemsggenerator";
	
	/**
	 * Copied into BUILDERLIST through a new ArrayList, so later changes to the list do not alter
	 * this array.
	 */
	public static final String[] builders =
	        new String[] { BUILDER };
	
	/**	Message Flow Builder list */
	public static ArrayList<String> BUILDERLIST = new ArrayList<String>(Arrays.asList(builders));
	
    /**
     * {@inheritDoc}
     */
    @Override
    public String getInstanceNatureID() {
        return NATURE;
    }
	
    /**
     * {@inheritDoc}
     */
    public void configure() throws CoreException {
        try {
            // A CoreException from this call is logged under the plugin id and not rethrown, so a
            // failure to add the builder does not reach the caller; deconfigure handles removal
            // the same way.
            addNatureToProject(getProject(), NATURE, BUILDERLIST);
        } catch (CoreException e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void deconfigure() throws CoreException {
        try {
            removeNatureFromProject(getProject(),
                                    NATURE,
                                    BUILDERLIST);
        } catch (CoreException e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }
}
