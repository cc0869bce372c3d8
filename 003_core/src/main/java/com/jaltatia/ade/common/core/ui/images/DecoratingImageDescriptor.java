package com.jaltatia.ade.common.core.ui.images;

import com.jaltatia.ade.common.core.CorePlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.osgi.framework.Bundle;

/**
 * Adds an error or warning overlay in the bottom-left corner, drawn over the base image.
 */
public class DecoratingImageDescriptor extends CachedCompositeImageDescriptor
{

	public static final int ERROR	= 0x01;
	public static final int WARNING = 0x02;

	/**
	 * Create a new image descriptor.
	 * @param bundle The bundle containing the image.
	 * @param imageId The image being cached.
	 * @param decorationMask a mask of {@link #ERROR} and {@link #WARNING}.
	 */
	public DecoratingImageDescriptor( final Bundle bundle, final String imageId, final int decorationMask)
	{
		super(bundle, imageId, decorationMask);
	}

	public DecoratingImageDescriptor(final Bundle bundle, final String imageId, final int decorationMask,
			int stretchX, int stretchY) 
	{
		super(bundle, imageId, decorationMask, stretchX, stretchY );
	}
	
	public DecoratingImageDescriptor(final Bundle bundle, final String imageId, final int decorationMask, ImageDescriptor imageDescriptor) 
	{
		super(bundle, imageId, decorationMask, imageDescriptor, 0, 0);
	}

	public DecoratingImageDescriptor(final Bundle bundle, final String imageId, final int decorationMask, ImageDescriptor imageDescriptor,
			final int stretchX, final int stretchY) 
	{
		super(bundle, imageId, decorationMask, imageDescriptor, stretchX, stretchY );
	}

	/**
	 * Create a new image descriptor from an existing image.
	 * @param bundle The bundle containing the image.
	 * @param decorationMask a mask of {@link #ERROR} and {@link #WARNING}
	 * @param image The image.
	 */
	public DecoratingImageDescriptor( final Bundle bundle, final int decorationMask, final Image image )
	{
		super( bundle, decorationMask, image );
	}

	@Override
	protected void drawBottomLeft( final int width, final int height)
	{
		super.drawBottomLeft(width, height);

		boolean drawError = (this.getDecorationTypes() & ERROR)   != 0;
		boolean drawWarn  = (this.getDecorationTypes() & WARNING) != 0;

		// Error takes precedence: when both bits are set, only the error icon is drawn.
		if ( drawError )
		{
			drawErrorBottomLeft();
		}
		else if ( drawWarn )
		{
			drawWarningBottomLeft();
		}
	}

	/**
	 * Draws the warning icon in the bottom left.
	 */
	public void drawWarningBottomLeft()
	{
		Point size = this.getSize();
		// Icons come from the core plugin bundle and are held in its shared registry, so these
		// images must not be disposed here.
		Image decoration = Images.getImage( CorePlugin.getDefault(), "warn.gif");
		ImageData data = decoration.getImageData();
		// Aligns the icon's bottom edge with the canvas bottom; on a 16-high canvas an 8-high icon
		// is drawn at y 8.
		drawImage( data, 0, size.y - data.height );
	}

	/**
	 * Draw the error icon in the bottom left corner.
	 */
	protected void drawErrorBottomLeft()
	{
		Point size = this.getSize();
		Image decoration =  Images.getImage( CorePlugin.getDefault(), "error.gif");
		ImageData data = decoration.getImageData();
		drawImage( data, 0, size.y - data.height );
	}

}
