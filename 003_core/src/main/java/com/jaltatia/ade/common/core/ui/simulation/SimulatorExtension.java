/*
 * Contract for a simulator that starts with a latch and a profile, stops on request and reports a
 * count.
 */
package com.jaltatia.ade.common.core.ui.simulation;

import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;

import java.util.concurrent.CountDownLatch;

/**
 * Defines the Simulator Extension interface
 */
public interface SimulatorExtension {
	
	public void startSimulator(CountDownLatch simulatorLatch, SimulationProfile simulationProfile);
	public void stopSimulator();
	
	public int getSimulatorCount();

}
