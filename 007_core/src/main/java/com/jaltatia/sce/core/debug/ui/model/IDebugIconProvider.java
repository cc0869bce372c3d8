package com.jaltatia.sce.core.debug.ui.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

/**
 * Provides icons used for the various views under debugging  
 * 
 */
public interface IDebugIconProvider {
    /**
     * 0 - Key/Var Name 
     * @return image for the variable, null if it is not provide by this provider
     */
    public Image getImage(String name, boolean isSettable, IProject project);
}
