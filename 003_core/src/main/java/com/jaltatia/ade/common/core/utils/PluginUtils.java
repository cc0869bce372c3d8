package com.jaltatia.ade.common.core.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class PluginUtils
{
   /**
    * Returns a <code>File</code> object for the file with the given
    * relative location(interpreted to be relative to the plug-in's
    * installation location).
    *
    * @param filename the relative name of the local file
    * @return the local file
    * @exception java.io.IOException if the file URL could not be resolved
    */
    public static File getPluginFile(Bundle bundle, String filename) throws IOException
    {
      // find returns null when the file is not in the bundle
      URL url = FileLocator.find(bundle, new Path(filename), null);
      if (url == null)
        throw new FileNotFoundException(filename);
      // toFileURL turns a bundle URL into a file: URL, which can extract the entry to disk, so
      // that a real path is available.
      url = FileLocator.toFileURL(url);
      return new File(url.getPath());
   }

   public static URL getPluginFileURL(Bundle bundle, String filename)
   {
	   // This returns null when the file is not found, and the URL may not be a file: URL.
	   return FileLocator.find(bundle, new Path(filename), null);
   }


}
