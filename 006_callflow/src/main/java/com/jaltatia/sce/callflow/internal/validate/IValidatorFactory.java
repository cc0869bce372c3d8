/*
 * Builds the validator for a given flow object, or null.
 */
package com.jaltatia.sce.callflow.internal.validate;

import com.jaltatia.sce.callflow.IFlowObject;

public interface IValidatorFactory 
{
	public IFlowObjectValidator getValidator(IFlowObject flowObject);
}
