package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.ProjectChangeEvent;

/**
 * Allows the notification of project changes to listeners.
 *
 */
public interface IProjectChangeEventQueue
{
    /**
     * Add a project change event for a specific project.
     * 
     * @param event The {@link ProjectChangeEvent} that has occurred on a project.
     */
    public void addChangeEvent( final ProjectChangeEvent event );

}
