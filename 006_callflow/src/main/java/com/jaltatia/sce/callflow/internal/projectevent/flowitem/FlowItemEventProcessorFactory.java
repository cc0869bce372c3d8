package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.extension.DataConnectorExtension;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionEventProcessor;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem;
import com.jaltatia.sce.callflow.internal.projectevent.EventProcessorFactory;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class FlowItemEventProcessorFactory extends EventProcessorFactory
{
	/**
	 * Creates a new object instance giving the {@code className} of the object to be created.<br>
	 * This method must NOT throw exception: it is assumed that newObject() must return null
	 * in case of error in object creation<br>
	 * @param className the class name of the object to create, cannot be null.
	 *                  When {@code paramClasses} is null the class MUST have an empty constructor
	 * @param paramClasses an array containing the class type of the paramValues
	 * @param params Array of generic objects that will be the constructor's arguments for the new object to create
	 * @return the new object
	 */
	protected Object newObject(String className, Class[] paramClasses, Object[] params)
	{
		try
		{
			// A class that cannot be loaded, has no matching public constructor or throws while
			// being built ends in the catch below, so the caller only ever sees null.
			Class clazz = Class.forName(className);
			if (paramClasses != null)
			{
				// getConstructor finds only public constructors whose parameter types exactly
				// match paramClasses; params must line up with it in count and order.
				Constructor<?> constructor = clazz.getConstructor(paramClasses);
				return constructor.newInstance(params);
			}

			// With no parameter classes, the class needs an accessible no-argument constructor,
			// and any params passed are ignored.
			return clazz.newInstance();
		}
		catch(Exception e)
		{
			// Every failure is swallowed without logging, so a misspelled class name and a
			// constructor that throws look the same to the caller.
			return null;
		}
	}

	@Override
	protected Object newObject(String className)
	{
		return newObject(className, null, null);
	}

    public Object newObject(IFlowObject flowObject, Object[] params) 
    {
    	// Simple data extension items always get a fresh processor and skip the factory's own
    	// lookup.
    	if (flowObject instanceof SimpleDataExtensionFlowItem)
    	{
    		return new SimpleDataExtensionEventProcessor();
    	}
    	else if (flowObject instanceof DataConnectorFlowItem)
    	{
    	    // Retrieve the data connector extension object of this item
    		DataConnectorExtension ext = DataConnectorExtension.getDataConnectorExtension(((DataConnectorFlowItem)flowObject).getExtensionId());
    		// An unknown extension id leaves the connector item with no processor at all; the base
    		// lookup is not tried.
    		if (ext == null)
    		{
    			Log.log(IStatus.ERROR, "Error getting extension object for connector item: " + flowObject, null, CallflowPlugin.getPluginId());
    			return null;
    		}
    		try
			{
    			// Create the event processor for this item
				return ext.createProjectEventProcessor();
			}
			catch (CoreException e)
			{
    			// The failure is logged under the contributing plugin, and control falls through
    			// to the base factory lookup below.
    			Log.log(IStatus.ERROR, "Error creating event processor for extension: " + flowObject, e, ext.getContributorName());
			}
    	}
    	
        // Reached for every other flow object type and for a connector whose extension failed to
        // create its processor.
        return super.newObject(flowObject, params);
    }
}
