/*
 * Validator bound to one flow object, which getFlowObject returns.
 */
package com.jaltatia.sce.callflow.internal.validate;

import com.jaltatia.sce.callflow.ICallflowValidator;
import com.jaltatia.sce.callflow.IFlowObject;

public interface IFlowObjectValidator extends ICallflowValidator 
{
	public IFlowObject getFlowObject();
}
