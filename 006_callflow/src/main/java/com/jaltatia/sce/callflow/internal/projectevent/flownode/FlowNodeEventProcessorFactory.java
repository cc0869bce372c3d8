/*
 * Builds event processor objects from a class name by reflection, using a public constructor
 * matching the given parameter types, or the no-argument one when none are given.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flownode;

import com.jaltatia.sce.callflow.internal.projectevent.EventProcessorFactory;

import java.lang.reflect.Constructor;

/**
 * A factory class for instantiation of flow node event processor objects.
 */
public class FlowNodeEventProcessorFactory extends EventProcessorFactory
{
    @Override
    protected Object newObject(String className, Class[] paramClasses, Object[] params)
    {
        try
        {
            Class<?> c = Class.forName(className);
            if (paramClasses != null)
            {
                Constructor constructor = c.getConstructor(paramClasses);
                return constructor.newInstance(params);
            }
            else
            {
                return c.newInstance();
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    protected Object newObject(String className)
    {
        // Passing null parameter types selects the no-argument constructor path.
        return newObject(className, null, null);
    }
}
