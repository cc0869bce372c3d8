/*
 * Declares named string properties that can be read and set, along with adding and removing
 * java.beans change listeners.
 */
package com.jaltatia.ade.common.core.utils;

import java.beans.PropertyChangeListener;

public interface IPropertyProvider
{
	 public void addPropertyChangeListener(PropertyChangeListener listener);
	 public void  removePropertyChangeListener(PropertyChangeListener listener);
	 
	 public String getProperty(String name);
	 public void setProperty(String name, String value);

}
