package com.jaltatia.sce.callflow.ui;

/**
 * Implemented by flow items that may refuse breakpoints.
 */
public interface IFlowBreakPoint {

	/** Returns whether the flow item should support breakpoints or not
	 * 
	 * @return <code>true</code> if the flow item supports breakpoints,
	 * 		    else <code>false</code>
	 */
	public boolean supportsBreakPoints();
}
