package com.jaltatia.sce.core.internal;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The SpeechPerspective class is used to implement the layout of the Speech
 * perspective.
 */
public class SpeechPerspective implements IPerspectiveFactory
{
    /**
     * Creates the initial layout for a page; the default layout is left unchanged.
     */
    public void createInitialLayout(IPageLayout layout) 
    {
    }
}
