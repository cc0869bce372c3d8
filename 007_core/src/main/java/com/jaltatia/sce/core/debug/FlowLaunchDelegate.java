package com.jaltatia.sce.core.debug;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * This class is a delegate for SCE launches.
 *
 */
public class FlowLaunchDelegate extends LaunchConfigurationDelegate {
	
	/**
	 * Required override launch().
	 * 
	 * @param configuration The launch configuration.
	 * @param mode The mode of the launch.
	 * @param launch The ILaunch object.
	 * @param monitor The IProgressMonitor object.
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
				 ILaunch launch, IProgressMonitor monitor)
		 	throws CoreException {
		// Every launch, whatever its mode, gets the same shared DebugListener instance as its
		// debug target.
		launch.addDebugTarget(DebugListener.getInstance());
	}
}
