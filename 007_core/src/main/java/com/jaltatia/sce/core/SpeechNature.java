package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.internal.SCENature;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * SpeechNature defines a run-time environment nature.
 */
public class SpeechNature extends SCENature
{

    public static final String NATURE = "com.jaltatia.sce.core.speechnature";
    public static final String BUILDER = "com.jaltatia.sce.core.scegenerator";
    /**
     * BUILDERLIST is built from builders only once, when the class is initialised. Later changes
     * to the array are not reflected in the list.
     */
    public static final String[] builders = { BUILDER };
    public static ArrayList<String> BUILDERLIST = new ArrayList<String>(
            Arrays.asList(builders) );

    public SpeechNature()
    {
    }

    @Override
    public String getInstanceNatureID()
    {
        return NATURE;
    }

    /**
     * Adds the project nature. This references a project nature definded by the
     * Eclipse Framework.
     * @exception CoreException if this method fails. Reasons include:
     * <ul>
     * <li>The project is closed.</li>
     * </ul>
     * @see IProject
     */
    public void configure() throws CoreException
    {
		try {
			IProject project = getProject();

			// This registers NATURE and the scegenerator builder on the project together.
			addNatureToProject(project, NATURE, BUILDERLIST);
		}
		catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
    }

    /**
     * Removes the project nature from the project.
     * @exception CoreException if this method fails. Reasons include:
     * <ul>
     * <li>The project is closed</li>
     * </ul>
     * @see IProject
     */
    public void deconfigure() throws CoreException
    {
		try {
			IProject project = getProject();
	
			removeNatureFromProject(project, NATURE, BUILDERLIST);
		}
		catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
    }
}
