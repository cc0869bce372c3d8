package com.jaltatia.ade.common.core.ui.simulation;

import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Class for Simulation Extension
 */ 
public abstract class Simulation {

	/** This is used to identify the different calls that can be made into
	 *  the initiateApplication code.
	 */
	public enum RunType {
		RUN, 
		DEBUG, 
		REMOTE_DEBUG
	}

	/**
	 * Set through setView; applicationEnded fails if it was never called.
	 */
	private SimulationView view;

	/**
	 * Run type picks plain run, debug or remote debug; only types the subclass reports support for
	 * should be requested.
	 */
	public abstract void initiateApplication(TabFolder tabFolder,
			SimulationProfile simulationProfile, IProject selectedProject, RunType runType);

	public abstract void terminateApplication();

	public abstract void projectSelectionChanged(IProject selectedProject);

	public abstract Composite createProjectSpecificContent(Composite composite);

	public abstract void profileChanged(SimulationProfile simulationProfile);
	
	public abstract void cleanupFromApplicationRun();

	public void setView(SimulationView view) {
		this.view = view;
	}

	public void applicationEnded() {
		view.applicationEnded();
	}

	/** Subclasses can return true if they can support this runtype. */
	public boolean canDebug() {
		return false;
	}

	public boolean canRemoteDebug() {
		return false;
	}

}
