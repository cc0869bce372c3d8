/*
 * Chooses a factory by the flow object's interface and builds validators by class name: the
 * object's simple class name plus "Validator", looked up in the package of the factory subclass.
 * Subclasses only decide how to instantiate the class found.
 */
package com.jaltatia.sce.callflow.internal.validate;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.validate.event.EventTypeValidatorFactory;
import com.jaltatia.sce.callflow.internal.validate.flowitem.FlowItemValidatorFactory;
import com.jaltatia.sce.callflow.internal.validate.flownode.FlowNodeValidatorFactory;

public abstract class ValidatorFactory implements IValidatorFactory 
{

	public static IValidatorFactory getValidatorFactory(IFlowObject flowObject) 
	{
		IValidatorFactory factory = null;
		
		// The checks run in this order, so an object of more than one kind gets the first match;
		// any other object gets null.
		if (flowObject instanceof IFlowItem)
		{
			factory = FlowItemValidatorFactory.getInstance();
		}
		else if (flowObject instanceof IAppFlowNode)
		{
			factory = FlowNodeValidatorFactory.getInstance();
		}
		else if (flowObject instanceof IEventType)
		{
			factory = EventTypeValidatorFactory.getInstance();
		}
		
		return factory;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.validate.IValidatorFactory#getValidator(com.jaltatia.sce.callflow.IFlowObject)
	 */
	public IFlowObjectValidator getValidator(IFlowObject flowObject) 
	{
		IFlowObjectValidator validator = null;
		
		try
		{
			// Any failure, such as no class of that name or a failed instantiation, leaves the
			// result null.
			Class itemClass = Class.forName(getValidatorClassName(flowObject));
			validator = createNewValidator(itemClass);
		}
		catch (Exception e)
		{
		}
	
		return validator;
	}
	
	protected abstract IFlowObjectValidator createNewValidator(Class validatorClass) throws Exception;
	
	protected String getValidatorClassName(IFlowObject flowObject)
	{
		String itemType;
		
		itemType = flowObject.getClass().getName(); 
		itemType = itemType.substring(itemType.lastIndexOf('.') + 1);
		
		// Example: an object of class x.y.Foo, with a factory subclass in package p, gives
		// "p.FooValidator".
		StringBuffer sb = new StringBuffer(this.getClass().getPackage().getName());
		sb.append('.');
		sb.append(itemType);
		sb.append("Validator");
		
		return sb.toString();
	}	
}
