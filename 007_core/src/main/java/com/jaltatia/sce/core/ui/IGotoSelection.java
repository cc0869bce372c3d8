package com.jaltatia.sce.core.ui;

import org.eclipse.jface.viewers.ISelection;

/**
 * 
 * provide an API for goto a selection
 */
public interface IGotoSelection {
	
     /**
      * Moves the view to show the given selection.
      */
     void gotoSelection(ISelection sel);

}
