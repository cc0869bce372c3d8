package com.jaltatia.ade.common.core.ui.images;

import com.jaltatia.ade.common.utils.io.IO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * An image descriptor that takes it image from an input stream.  A copy of the data read from the input
 * stream is made and the image is created from the copy allowing the image to be refreshed if needed.
 */
public class InputStreamImageDescriptor extends ImageDescriptor
{
   /**
    * Holds an in-memory copy of the stream's bytes so the image can be decoded again after the
    * source stream is gone.
    */
   private InputStream inputStream;

   public InputStreamImageDescriptor(final InputStream in) throws IOException
   {
      // The whole stream is read eagerly in the constructor; read failures surface there as
      // IOException.
      byte[] data = IO.readStreamBytes(in);
      inputStream = new ByteArrayInputStream(data);
   }

   @Override
   public ImageData getImageData()
   {
      try
      {
         // Rewinds to the start so each call decodes the full image; a byte array stream's reset
         // always returns to the beginning.
         inputStream.reset();
      }
      catch (IOException e)
      {
         //Not getting much of an image.  This shouldn't happen.  It should
         //have worked the first time the image was cached.
      }

      return new ImageData(inputStream);
   }
}
