/*
 * Creates objects by name: resolveName turns the item into a class name, then that class is loaded
 * and built with its no-argument constructor.
 */
package com.jaltatia.sce.runtime.internal;

public abstract class ClassFinder extends ItemFinder
{
    public ClassFinder(String appLanguage)
    {
        super(appLanguage);
    }

    public Object getInstance(String item)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        item = resolveName(item);

        Class cls = Class.forName(item);

        // create an instance of that class
        return cls.newInstance();
    }
}
