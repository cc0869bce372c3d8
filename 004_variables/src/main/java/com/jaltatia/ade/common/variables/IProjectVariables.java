/*
 * Marker for a project's variable store, returned by controller adaptation.
 */
package com.jaltatia.ade.common.variables;

import org.eclipse.core.runtime.IAdaptable;

public interface IProjectVariables extends IAdaptable {

}
