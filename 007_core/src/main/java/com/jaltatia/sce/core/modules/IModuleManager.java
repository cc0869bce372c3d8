package com.jaltatia.sce.core.modules;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * <p>The interface of the module manager, which provides access to all registered module descriptors.</p>
 */

public interface IModuleManager {
    
    /**
     * Returns the iterator over all module descriptors.
     */
    public Iterator<IModuleDescriptor> iterator();
    
    /**
     * Gets all the registered module descriptors.
     */
    public Collection<IModuleDescriptor> getDescriptors();
    
    /**
     * Reloads the cached modules.
     */
    public void refreshModules() throws Exception;
    
    /**
     * Adds a module change listener.
     * @param listener the module change listener.
     */
    public void addModuleChangeListener(IModuleChangeListener listener);
    
    /**
     * Removes a module change listener.
     * @param listener the module change listener.
     */
    public void removeModuleChangeListener(IModuleChangeListener listener);
    
    /**
     * Returns the large module icon on moduleDescriptor
     * @param moduleDescriptor the module descriptor
     * @return the large icon
     */
    public ImageDescriptor getModuleIconLarge(IModuleDescriptor moduleDescriptor);
    
    /**
     * Returns the small module icon on moduleDescriptor
     * @param moduleDescriptor the module descriptor
     * @return the small icon
     */
    public ImageDescriptor getModuleIconSmall(IModuleDescriptor moduleDescriptor);

    /**
     * Returns the Module Descriptor.
     * 
     * @param moduleId The module ID we are looking for a descriptor.
     * @return The Module Descriptor.
     */
    public IModuleDescriptor getModuleDescriptor(String moduleId);
    
    /**
     * Remove a module with a given name from the Module Manager.
     * 
     * @param moduleName The name of the module to delete.
     */
    public void deleteModule(String moduleName);

    /**
     * Called with the module lists from before and after a change, so a listener can work out what
     * was added or removed.
     */
    public interface IModuleChangeListener {

        /**
         * <p>Informs listener about special modification of the module.</p>
         * 
         * @param oldModules old list of registered modules
         * @param newModules new list of registered modules
         */
        public void modulesChanged(List<IModuleDescriptor> oldModules, List<IModuleDescriptor> newModules);

    }
    
}
