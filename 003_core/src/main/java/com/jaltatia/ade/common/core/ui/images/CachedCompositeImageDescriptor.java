package com.jaltatia.ade.common.core.ui.images;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.osgi.framework.Bundle;

/**
 * Provides a means to composite images together in order to build more complex images.  Subclasses
 * of this class should implement one or more of the <tt>drawXXX</tt> methods.  When implementing these
 * methods <tt>drawImage(...)</tt> can be used to actually draw the base image.
 */
public class CachedCompositeImageDescriptor extends CompositeImageDescriptor
{
   private final Bundle bundle;
   private final String imagePath;
   private final ImageDescriptor baseImageDescriptor;

   private ImageData imageData;

   private final int decorationMask;
   
   private  int stretchX = 0;
   private  int stretchY = 0;

   private boolean isCached;
   
   /**
    * Extra bit added to the cache lookup classifier when stretching, so stretched and unstretched
    * images of the same path get different registry keys.
    */
   private final static int STRETCHCANVAS = 1 << 15; 
   
   public CachedCompositeImageDescriptor(final Bundle bundle, final String imagePath, final int decorationMask)
   {
      this(bundle, imagePath, decorationMask, null, 0, 0);
   }
   
   public CachedCompositeImageDescriptor(
         final Bundle bundle, 
         final String imagePath,
         final int decorationMask, 
         int stretchX,
         int stretchY )
   {
      this(bundle, imagePath, decorationMask, null, stretchX, stretchY);
   }

   public CachedCompositeImageDescriptor(final Bundle bundle, final String imageID, int decorationMask, final ImageDescriptor imageDescriptor,
             int stretchX,
             int stretchY )
   {
      this.bundle = bundle;
      this.imagePath = imageID;
      this.decorationMask = decorationMask;
      this.baseImageDescriptor = imageDescriptor;
      this.stretchX = stretchX;
      this.stretchY = stretchY;
      
      // The stretch flag only affects the cache lookup key, not the stored decoration mask.
      if ((stretchX != 0) || (stretchY != 0))
      {
         // This changes only the local parameter; the field stays unstretched, so
         // getDecorationTypes() and the decoration checks never see the stretch bit.
         decorationMask |= STRETCHCANVAS;
      }
      
      this.imageData = null;
      // Looked up once here; when true, drawing is skipped and createImage returns the registry
      // copy instead of compositing again.
      this.isCached = Images.isImageCached(bundle, imagePath, decorationMask);
   }

   /**
    * An image image descriptor is something of a special beast.  It is used for images that are
    * directly controlled by some program.
    *
    * @param bundle The bundle that the image will be tied to.
    * @param decorationMask the decoration flags for the image.
    * @param image The image from which to make the image descriptor.
    */
   public CachedCompositeImageDescriptor(final Bundle bundle, final int decorationMask, final Image image)
   {
      // The image's hash code becomes the cache name, so two images with equal hash codes share
      // one registry entry.
      this(bundle, String.valueOf(image.hashCode()), decorationMask, new ImageImageDescriptor(image),0,0);
   }
   
   public CachedCompositeImageDescriptor(final Bundle bundle, final int decorationMask, final Image image,
         int stretchX,
         int stretchY)
   {
      this(bundle, String.valueOf(image.hashCode()), decorationMask, new ImageImageDescriptor(image),stretchX, stretchY);
   }
   
   public int getDecorationTypes()
   {
      return decorationMask;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
    */
   @Override
   protected final void drawCompositeImage(final int width, final int height)
   {
      // A cached descriptor draws nothing; the image comes from the registry in createImage
      // instead.
      if (!isCached)
      {
         // Order matters: the background must come first so each corner and centre decoration is
         // painted on top of it.
         drawBackground(width, height);
         drawTopLeft(width, height);
         drawTopRight(width, height);
         drawCenter(width, height);
         drawBottomLeft(width, height);
         drawBottomRight(width, height);
      }
   }

   /**
    * Override this method to draw images (or do other decoration) in the bottom right corner of the image.
    *
    * @param width of the parent image.
    * @param height of the parent image.
    */
   protected void drawBottomRight(final int width, final int height)
   {
      //Do nothing.  This method is meant to be overridden
   }

   /**
    * Override this method to draw images (or do other decoration) in the bottom left corner of the image.
    *
    * @param width of the parent image.
    * @param height of the parent image.
    */
   protected void drawBottomLeft(final int width, final int height)
   {
      //Do nothing.  This method is meant to be overriden
   }

   /**
    * Override this method to draw images (or do other decoration) in the center of the image.
    *
    * @param width of the parent image.
    * @param height of the parent image.
    */
   protected void drawCenter(final int width, final int height)
   {
      //Do nothing.  This method is meant to be overriden
   }

   /**
    * Override this method to draw images (or do other decoration) in the Top right corner of the image.
    *
    * @param width of the parent image.
    * @param height of the parent image.
    */
   protected void drawTopRight(final int width, final int height)
   {
      //Do nothing.  This method is meant to be overriden
   }

   /**
    * Override this method to draw images (or do other decoration) in the Top left corner of the image.
    *
    * @param width of the parent image.
    * @param height of the parent image.
    */
   protected void drawTopLeft(final int width, final int height)
   {
      //Do nothing.  This method is meant to be overriden
   }

   /**
    * Draws the background image into the main canvas.
    *
    * @param width of the main canvas.
    * @param height of the main canvas.
    */
   private final void drawBackground(final int width, final int height)
   {
      // Image data is loaded once and reused by both getSize and drawing.
      if (imageData == null)
      {
         ImageDescriptor imageDescriptor = getBaseImageDescriptor();
         imageData = imageDescriptor.getImageData();

         if (imageData == null)
         {
            // Falls back to the JFace default image data so drawing never receives null.
            imageData = DEFAULT_IMAGE_DATA;
         }
      }
      
      drawImage(imageData, 0, 0);
   }

   private ImageDescriptor getBaseImageDescriptor()
   {
      // Without an explicit descriptor, the base image is loaded by path with classifier 0, i.e.
      // undecorated.
      return baseImageDescriptor != null ? baseImageDescriptor : Images.getImageDescriptor(bundle, imagePath, 0);
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
    */
   @Override
   protected Point getSize()
   {
      Point size;

      if (imageData == null)
      {
         ImageDescriptor imageDescriptor = getBaseImageDescriptor();
         imageData = imageDescriptor.getImageData();
      }

      if (imageData != null)
      {
         // Stretching widens the canvas beyond the base image; with stretchX 4 a 16x16 image gives
         // a 20x16 canvas, base drawn at the top left.
         size = new Point(imageData.width + stretchX, imageData.height + stretchY );
      }
      else
      {
         // At a minimum give a 1x1 background to draw on.
         size = new Point(1, 1);
      }

      return size;
   }

   /**
    * Reduces or eliminates the runtime of {@link org.eclipse.jface.resource.CompositeImageDescriptor#createImage(boolean)}
    * by posting the image to the image registry.
    *
    * @see org.eclipse.jface.resource.CompositeImageDescriptor#createImage(boolean)
    */
   @Override
   public final Image createImage(final boolean returnMissingImageOnError, final Device device)
   {
      Image image = null;

      // getDecorationTypes() returns the mask without the stretch bit, so the stretch bit is added
      // here to match the key that isCached was computed with.
      final int cacheMask = ((stretchX != 0) || (stretchY != 0))
            ? (getDecorationTypes() | STRETCHCANVAS) : getDecorationTypes();
      if (isCached)
      {
         image = Images.getImage(bundle, imagePath, cacheMask);
      }
      else
      {
         image = super.createImage(returnMissingImageOnError, device);
         // cacheImage ignores an entry that already exists, logging it instead of replacing it.
         Images.cacheImage(bundle, imagePath, cacheMask, image);
         isCached = true;
      }

      return image;
   }
}
