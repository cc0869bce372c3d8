package com.jaltatia.ade.common.core;

/**
 * Interface used to listen for ExecutionEvent objects
 */
public interface IExecutionListener {
	
	/**
	 * Check event.getState() first, because which fields are filled depends on the constructor
	 * used.
	 */
	void stateChanged(ExecutionEvent event);
	
}
