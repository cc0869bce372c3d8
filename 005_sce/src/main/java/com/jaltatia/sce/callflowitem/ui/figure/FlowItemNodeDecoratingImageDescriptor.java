/*
 * Adds breakpoint marks to the base class's decorated image for call-flow item nodes. drawTopLeft
 * first lets the base class draw its own top-left decoration. It then checks three flag bits in
 * the decoration types and draws one small breakpoint image for each bit that is set. The
 * constants use bits 0x10, 0x20 and 0x40, so they can be OR-combined with the flags the base class
 * reads.
 */
package com.jaltatia.sce.callflowitem.ui.figure;

import com.jaltatia.ade.common.core.ui.images.DecoratingImageDescriptor;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.osgi.framework.Bundle;

public class FlowItemNodeDecoratingImageDescriptor extends DecoratingImageDescriptor
{
    public final static int BREAKPOINT         = 0x0010;
    public final static int BREAKPOINTHIT      = 0x0020;
    public final static int BREAKPOINTDSIABLED = 0x0040;

/**
 * Creates a new image descriptor that draws a error/warning/breakpoint mark in the corner of the base image. 
 *
 * @param decoratedImageName the image to annotate.
 * @param decorationTypes ERROR, WARNING and BREAKPOINTXXX bitmask
 */    
    public FlowItemNodeDecoratingImageDescriptor(Bundle bundle,String decoratedImageName, int decorationTypes) {
        // Both constructors pass the same fixed trailing arguments to the base class, so change
        // them together.
        super(bundle,decoratedImageName, decorationTypes,10,0);
    }
    
    public FlowItemNodeDecoratingImageDescriptor(Bundle bundle,String decoratedImageName, int decorationTypes, ImageDescriptor decorated) {
        super(bundle,decoratedImageName, decorationTypes,decorated,10,0);
    }

   /**
    * Draw annotation mark in top left corner.
    */
    protected void drawTopLeft(int width, int height) {
         // The base decoration is drawn first, so any breakpoint image drawn below lands on top of
         // it.
         super.drawTopLeft(width, height);
         if((getDecorationTypes() & BREAKPOINT) != 0) {
             // The checks run in a fixed order and all draw at offset (16,0). If several bits are
             // set, for example BREAKPOINT|BREAKPOINTHIT, the image for the later check is drawn
             // last at that spot. Each image is loaded from the plugin on every call.
             ImageDescriptor decoration = Images.getImageDescriptor(
                     CallflowUiPlugin.getDefault(),"breakpointsm.gif");
             ImageData imgData = decoration.getImageData();
             drawImage(imgData, 16,0);
         }
         if((getDecorationTypes() & BREAKPOINTHIT) != 0) {
             ImageDescriptor decoration = Images.getImageDescriptor(
                     CallflowUiPlugin.getDefault(),"breakpointhitsm.gif");
             ImageData imgData = decoration.getImageData();
             drawImage(imgData, 16,0);
         }
         if((getDecorationTypes() & BREAKPOINTDSIABLED) != 0) {
             ImageDescriptor decoration = Images.getImageDescriptor(
                     CallflowUiPlugin.getDefault(),"breakpointdisabledsm.gif");
             ImageData imgData = decoration.getImageData();
             drawImage(imgData, 16,0);
         }
    }
}
