/*
 * Tree items expose property-change support and decide which child classes they accept.
 */
package com.jaltatia.sce.core.ui.gef;

import java.beans.PropertyChangeSupport;

public interface IGraphicalTreeItem {
	PropertyChangeSupport getPropertyChangeSupport();
	boolean canAcceptChildType(Class c);
}
