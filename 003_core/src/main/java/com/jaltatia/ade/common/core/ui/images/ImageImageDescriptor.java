/*
 * Wraps an existing SWT Image as an ImageDescriptor so that it can serve as a base image; image
 * data, equality and hash code all come from the wrapped image.
 */
package com.jaltatia.ade.common.core.ui.images;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * An image descriptor for cases when you have an image, but not a descriptor.
 */
class ImageImageDescriptor extends ImageDescriptor
{
   private Image fImage;

   public ImageImageDescriptor(final Image image)
   {
      fImage = image;
   }

   @Override
   public ImageData getImageData()
   {
      return fImage.getImageData();
   }

   @Override
   public boolean equals(final Object o)
   {
      // Equal only for the same class wrapping equal images, which keeps equals consistent with
      // hashCode.
      if (o == null || !this.getClass().equals(o.getClass()) || !fImage.equals(((ImageImageDescriptor) o).fImage))
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   @Override
   public int hashCode()
   {
      return fImage.hashCode();
   }
}
