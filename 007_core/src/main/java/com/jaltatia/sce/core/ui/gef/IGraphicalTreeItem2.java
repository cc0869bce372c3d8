/*
 * Adds an acceptance test for a child object, beside the inherited per-class test.
 */
package com.jaltatia.sce.core.ui.gef;

public interface IGraphicalTreeItem2 extends IGraphicalTreeItem {
	public boolean canAcceptChild(Object o);
}
