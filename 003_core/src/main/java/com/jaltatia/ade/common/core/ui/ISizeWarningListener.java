package com.jaltatia.ade.common.core.ui;

import org.eclipse.swt.widgets.Control;

/**
 * Listener for handling when a composites contents are too small
 *
 */
public interface ISizeWarningListener {

    /**
     * Called when a Composites contents are too small.
     * @param comp - the composite who's contents are too small
     */
    void sizeTooSmall(Control comp);
    
    /**
     * Called when a Composites contents are of ample size.
     * @param comp - the Composite who's contents are of ample size
     */
    void sizeOkay(Control comp);
    
}
