package com.jaltatia.sce.core.ui;

import java.lang.reflect.InvocationTargetException;

/**
 * Implemented by the AbstractScePlugin to look up classes and create
 * instances via the plugin's class loader.
 */

public interface DelegatingPluginClassLoader {

    /**
     * Resolves a class by name through the plugin's own class loader rather than the caller's.
     */
    Class lookupClass(String name) throws ClassNotFoundException;

    /**
     * Creates an instance by picking the constructor whose parameter types match parms and passing
     * it args.
     */
    Object newInstance(String name, Class parms[], Object args[]) throws InvocationTargetException, NoSuchMethodException,
            ClassNotFoundException, IllegalAccessException, InstantiationException;

}
