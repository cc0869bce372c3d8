package com.jaltatia.ade.common.core.ui.images;

import com.jaltatia.ade.common.core.CorePlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * Provides methods for finding and caching images for use in SWT.
 */
public class Images
{
   /**
    * Registry keys have the form symbolicName.imgName.classifier, e.g. "my.bundle.warn.gif.0".
    */
   private static final String IMG_ID_DELIM = ".";
   private static final String ICON_RESOURCE_PATH = "icons/";
   private static final String ROOT_RESOURCE_PATH = "/";

   static Logger logger = Logger.getLogger(Images.class);
   
   /**
    * Gets a cached image specified by <tt>imgName</tt>.  In most cases this method alone will be sufficient
    * for resolving most images.  The name of an image should uniquely identify an image.  If two images
    * collide (have the same name) then the second image will erase and replace the first.
    *
    * @param uiPlugin The plugin with the image...
    * @param imgName to get.
    * @return an image or <tt>null</tt> if it was not found.
    */
   public static Image getImage(final AbstractUIPlugin uiPlugin, final String imgName)
   {
      Bundle bundle = uiPlugin.getBundle();
      return getImage( bundle, imgName );
   }

   /**
    * Gets a cached image specified by <tt>imgName</tt>.  In most cases this method alone will be sufficient
    * for resolving most images.  The name of an image should uniquely identify an image.  If two images
    * collide (have the same name) then the second image will erase and replace the first.
    *
    * @param bundle The bundle containing the image.
    * @param imgName The name of the image in the bundle
    * @return an image or <tt>null</tt> if it was not found.
    */
   public static Image getImage(final Bundle bundle, final String imgName)
   {
      return getImage(bundle, imgName, 0);
   }

   /**
    * Gets a cached image specified by <tt>imgName</tt>.  In most cases this method alone will be sufficient
    * for resolving most images.  The name of an image should uniquely identify an image.  If two images
    * collide (have the same name) then the second image will erase and replace the first.  When two
    * images have the same name you can use the classifier to be more specific, but the image you retrieve
    * is not guaranteed to the image you want.
    *
    * @param bundle The bundle to assign the image to.  Will be used in resolving the image id.
    * @param imgName The name of the image that this image describes.
    * @param classifier in case there are two images with the same name.  This value must be unique.
    * @return an image or <tt>null</tt> if it was not found.
    */
   public static Image getImage(final Bundle bundle, final String imgName, final int classifier)
   {
      final ImageRegistry imageRegistry = CorePlugin.getDefault().getImageRegistry();
      final String imageID = getImageId(bundle, imgName, classifier);

      // Lookup first in the shared registry; on a miss the descriptor is registered and the
      // registry builds and owns the image.
      Image image = imageRegistry.get(imageID);
      if (image == null)
      {
         final ImageDescriptor im = getImageDescriptor(bundle, imgName, classifier);
         // Registering under an ID that already holds only a descriptor is what turns it into an
         // image on the following get.
         imageRegistry.put(imageID, im);
         image = imageRegistry.get(imageID);
         logger.debug("Created new image: " + imageID);
      }

      return image;
   }

   /**
    * Gets a cached image specified by <tt>imgName</tt>.  In most cases this method alone will be sufficient
    * for resolving most images.  The name of an image should uniquely identify an image.  If two images
    * collide (have the same name) then the second image will erase and replace the first.
    *
    * @param uiPlugin The plugin with the image...
    * @param imgName to get.
    *
    * @return an image descriptor or <tt>null</tt> if it could not be found.
    */
   public static ImageDescriptor getImageDescriptor(final AbstractUIPlugin uiPlugin, final String imgName)
   {
      Bundle bundle = uiPlugin.getBundle();
      return getImageDescriptor( bundle, imgName );
   }

   /**
    * Gets a cached image descriptor specified by <tt>imgName</tt>.  In most cases this method
    * alone will be sufficient for resolving most images.  The name of an image should uniquely identify
    * an image.  If two images collide (have the same name) then the second image will erase and replace
    * the first.
    *
    * @param bundle The bundle containing the image.
    * @param imgName The name of the image can be a relative path.
    *
    * @return an image descriptor or <tt>null</tt> if it could not be found.
    */
   public static ImageDescriptor getImageDescriptor(final Bundle bundle, final String imgName)
   {
      return getImageDescriptor(bundle, imgName, 0);
   }

   /**
    * Gets a cached image descriptor specified by <tt>imgName</tt>.  In most cases this method
    * alone will be sufficient for resolving most images.  The name of an image should uniquely identify
    * an image.  If two images collide (have the same name) then the second image will erase and replace
    * the first.  When two  images have the same name you can use the classifier to be more specific,
    * but the image you retrieve is not guaranteed to the image you want.
    *
    * @param bundle The bundle that the image will be fetched from.
    * @param imgPath The image name, which may be a relative path.
    * @param classifier in case there are two images with the same name.
    *
    * @return an image descriptor or <tt>null</tt> if it could not be found.
    */
   public static ImageDescriptor getImageDescriptor(final Bundle bundle, final String imgPath, final int classifier)
   {
      final ImageRegistry imageRegistry = CorePlugin.getDefault().getImageRegistry();

      // A null bundle means the core plugin's own bundle, both here and in getImageId, so the keys
      // stay consistent.
      Bundle targetBundle = (bundle != null) ? bundle : CorePlugin.getDefault().getBundle();
      
      final String imageID = getImageId(targetBundle, imgPath, classifier);
      ImageDescriptor imageDescriptor = imageRegistry.getDescriptor(imageID);
      if (imageDescriptor == null)
      {
         URL url;
         try
         {
            url = resolveImageURL(targetBundle, imgPath);
         }
         catch (MalformedURLException e)
         {
            logger.warn("Invalid URL for image: " + imageID, e);
            // A null URL is passed on, so a bad path yields the JFace missing-image descriptor
            // rather than an exception.
            url = null;
         }

         imageDescriptor = ImageDescriptor.createFromURL(url);

         // The descriptor is cached by ID, so later getImage calls with the same key reuse it.
         imageRegistry.put(imageID, imageDescriptor);
         logger.debug("Created new image descriptor: " + imageID);
      }

      return imageDescriptor;
   }

   private static URL resolveImageURL(Bundle bundle, String imgPath) throws MalformedURLException
   {
      URL url = null;
      // Paths already starting with "icons/" are taken relative to the bundle root; anything else
      // gets "icons/" prepended, e.g. "warn.gif" becomes "icons/warn.gif".
      if (imgPath != null && imgPath.startsWith(ICON_RESOURCE_PATH) )
      {
         url = new URL(bundle.getEntry(ROOT_RESOURCE_PATH), imgPath);
      }
      else
      {
         url = new URL(bundle.getEntry(ROOT_RESOURCE_PATH), ICON_RESOURCE_PATH + imgPath);
      }
      return url;
   }

   /**
    * Creates the image id from the <tt>imgName</tt>.
    *
    * @param bundle The bundle containing the image.
    * @param imgName The name of the image.
    *
    * @return a id unique to the image.
    */
   private static String getImageId(final Bundle bundle, final String imgName, final int classifier)
   {
      Bundle targetBundle = (bundle != null) ? bundle : CorePlugin.getDefault().getBundle();
            
      return targetBundle.getSymbolicName() + IMG_ID_DELIM + imgName
            + IMG_ID_DELIM + String.valueOf(classifier);
   }

   /**
    * Checks if the image is cached.
    *
    * @param bundle The bundle the image belongs to.
    * @param imgName the image name.
    * @param classifier for disambiguating images with the same name.
    *
    * @return <tt>true</tt> if the image is cached and <tt>false</tt> otherwise.
    */
   static boolean isImageCached(final Bundle bundle, final String imgName, final int classifier)
   {
      final ImageRegistry imageRegistry = CorePlugin.getDefault().getImageRegistry();
      final String imgId = getImageId(bundle, imgName, classifier);

      // Only a created image counts as cached; a key holding just a descriptor returns false here,
      // since get() builds the image on demand.
      if( (imageRegistry != null) && (imageRegistry.get(imgId) != null))
         return true;
      else
         return false;
   }

   /**
    * Caches an image descriptor with the specified name and bundle.
    *
    * @param bundle The bundle the image belongs to.
    * @param imgName the image name.
    * @param classifier for disambiguating images with the same name.
    * @param imgDesc The image descriptor that will be cached.  should not be <tt>null</tt>.
    */
   static void cacheImageDescriptor(final Bundle bundle, final String imgName,
         final int classifier, final ImageDescriptor imgDesc)
   {
      final String imageId = getImageId(bundle, imgName, classifier);

      // Callers must not register the same key twice; duplicates throw rather than overwrite.
      if(isImageCached(bundle, imgName, classifier))
         throw new IllegalArgumentException("Image has already been cached: " + imageId );

      CorePlugin.getDefault().getImageRegistry().put(imageId, imgDesc);
   }

   /**
    * Caches an image with the specified name and bundle.
    *
    * @param bundle The bundle the image belongs to.
    * @param imgName the image name.
    * @param classifier for disambiguating images with the same name.
    * @param image The image that will be cached.
    */
   static void cacheImage(final Bundle bundle, final String imgName, final int classifier, final Image image)
   {
      final String imageId = getImageId(bundle, imgName, classifier);

      // Unlike the descriptor variant, a duplicate is logged with a stack trace and ignored,
      // keeping the first image.
      if(isImageCached(bundle, imgName, classifier))
      {
         logger.info("Attempted to cache image that already exists in the image cache.  Image name: " + imgName
               ,new RuntimeException("No error:  Exception to capture stack trace for image handling."));
         return;
      }

      logger.debug("Creating and caching image: " + imageId);
      CorePlugin.getDefault().getImageRegistry().put(imageId, image);
   }
}
