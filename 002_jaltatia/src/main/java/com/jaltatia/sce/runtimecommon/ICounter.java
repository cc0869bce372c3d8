package com.jaltatia.sce.runtimecommon;

/**
 * Provides a framework for all counter like elements in the toolkit.
 * 
 */
public interface ICounter {

	/**
	 * Adds one sample that feeds the average, minimum, maximum and standard deviation.
	 */
	public void update(final double value);
	
	public void clear();
	
	public double getAverage();
	
	public double getMax();
	
	public String getName();
	
	public double getStandardDeviation();
	
	public double getMin();
	
	public double getTotalSamples();
}
