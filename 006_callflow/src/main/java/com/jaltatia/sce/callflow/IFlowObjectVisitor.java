package com.jaltatia.sce.callflow;

/**
 * Visitor interface for flow objects.
 * 
 */
public interface IFlowObjectVisitor {
	/**
	 * Additional handling for the visited flow object.
	 * @param object
	 * @return <code>true</code> to continue visiting the object, <code>false</code> to halt.
	 */
	public boolean visit(IFlowObject object);
}
