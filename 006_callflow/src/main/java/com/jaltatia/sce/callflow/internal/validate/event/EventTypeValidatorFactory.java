/*
 * Shared factory for event type validators; it creates each one through the class's no-argument
 * constructor.
 */
package com.jaltatia.sce.callflow.internal.validate.event;

import com.jaltatia.sce.callflow.internal.validate.IFlowObjectValidator;
import com.jaltatia.sce.callflow.internal.validate.ValidatorFactory;

public class EventTypeValidatorFactory extends ValidatorFactory 
{
	private static EventTypeValidatorFactory _instance = null;
	
	public static final EventTypeValidatorFactory
	getInstance() {
		// Created on the first call and reused after that.
		if (_instance == null) {
			_instance = new EventTypeValidatorFactory();
		}
		return _instance;
	}

	protected IFlowObjectValidator createNewValidator(Class validatorClass) throws Exception 
	{
		// Runs once per flow object, so each event type gets a fresh validator.
		return (IFlowObjectValidator)validatorClass.newInstance();
	}
}
