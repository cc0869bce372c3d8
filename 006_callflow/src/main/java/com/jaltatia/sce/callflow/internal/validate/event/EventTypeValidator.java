/*
 * Marks an event type as invalid when its Name property is empty, using the validity marker type
 * rather than the warning one.
 */
package com.jaltatia.sce.callflow.internal.validate.event;

import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

class EventTypeValidator extends AbstractFlowObjectValidator
{
	/**
	 * The factory's newInstance call needs this public no-argument constructor.
	 */
	public EventTypeValidator() 
	{
	}

	public void validate() 
	{
		IEventType eventType = ((IEventType)getFlowObject());
		
		if (eventType.getProperty("Name").length() == 0)
		{
			String locationInfo = eventType.getProperty("Name");
			String description = "The event type has not been named.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", locationInfo, description, getFlowObject());
		}
	}
}
