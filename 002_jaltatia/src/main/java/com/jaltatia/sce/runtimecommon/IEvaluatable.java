package com.jaltatia.sce.runtimecommon;

/**
 * The prototype for classes that support evaluation.
 * <p>
 * The interface provides implementations with an evaluate method that enables
 * the generated code to invoke the expression.
 */
public interface IEvaluatable extends IDebugging {

	/**
	 * The session gives the expression access to variables and to error reporting.
	 */
	public void evaluate(IRuntimeSession session);
}
