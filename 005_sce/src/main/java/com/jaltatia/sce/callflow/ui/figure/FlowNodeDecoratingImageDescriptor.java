package com.jaltatia.sce.callflow.ui.figure;

import com.jaltatia.ade.common.core.ui.images.DecoratingImageDescriptor;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * Decorates the icon of Flow Elements.
 *
 */
public class FlowNodeDecoratingImageDescriptor extends DecoratingImageDescriptor {

    /**
     * Horizontal offset for the cached icon, so it sits beside the symbolic icon with a one-pixel
     * overlap.
     */
    private static final int SYMBOLIC_DECORATOR_WIDTH = 5;
    
    /**
     * Inserts the cached node icon over the normal image
     */
    public static final int CACHED_NODE = 0x04;
    
    /**
     * Inserts the symbolic icon over the normal image
     */
    public static final int REFERENCED_NODE = 0x08;

    /**
     * Constructs a new image decorating image descriptor for the
     * given image id. The given decoration types determine, which
     * if any decorations for nodes are to be added to the image
     *
     * @param imageId The id of the image as found the plugin who will provide
     *                the image
     * @param decorationTypes The types of decorations to use on the target
     *                        image
     */
    public FlowNodeDecoratingImageDescriptor(String imageId, int decorationTypes) {
        super(CallflowUiPlugin.getDefault().getBundle(), imageId, decorationTypes);
    }

    /**
     * Constructs a new image decorating image descriptor for the
     * given image id. The given decoration types determine, which
     * if any decorations for nodes are to be added to the image
     *
     * @param imageId The id of the image as found the plugin who will provide
     *                the image
     * @param decorationTypes The types of decorations to use on the target
     *                        image
     * @param imageDescriptor The descriptor of the image to decorate
     */
    public FlowNodeDecoratingImageDescriptor(String imageId, int decorationTypes, ImageDescriptor imageDescriptor) {
        super(CallflowUiPlugin.getDefault().getBundle(), imageId, decorationTypes, imageDescriptor);
    }

    /** {@inheritDoc} */
    protected void drawTopLeft(int width, int height) {
        // Both flags may be set together; the symbolic icon is drawn at the origin and the cached
        // icon is drawn after it, to its right.
        if ((getDecorationTypes() & REFERENCED_NODE) != 0) {
            CallflowUiPlugin p = CallflowUiPlugin.getDefault();
            ImageDescriptor decoration = Images.getImageDescriptor(p, "decorators/symbolic.gif");
            ImageData data = decoration.getImageData();
            this.drawImage(data, 0, 0);
        }
        
        if ((getDecorationTypes() & CACHED_NODE) != 0) {
            CallflowUiPlugin p = CallflowUiPlugin.getDefault();
            ImageDescriptor decoration = Images.getImageDescriptor(p, "decorators/cachednode.gif");
            ImageData data = decoration.getImageData();
            // Drawn at x = 4, so the two icons overlap by one column.
            this.drawImage(data, SYMBOLIC_DECORATOR_WIDTH-1, 0);
        }
    }
}
