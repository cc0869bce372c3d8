package com.jaltatia.sce.core.internal.extensions;

import com.jaltatia.sce.core.internal.Channel;

import java.net.URL;

/**
 * Interface that represents a pluggable channel web application.  Implementations will
 * provide the information about the web application components to SCE Runtime.
 */

public interface IPluggableChannelWebApp
{

    /**
     * Gets the pluggable channel.
     * @return Pluggable Channel to which this web app corresponds
     */
    public Channel getPluggableChannel();

    /**
     * Gets the war file name.
     * @return war file name
     */
    public String getWarName();

    /**
     * Gets the war file URL. If non-null will be generally be used to determine
     * location of files to be incorporated into ear file.
     * @return war file URL
     */
    public URL getWarUrl();

    /**
     * Gets the ear file name
     * @return ear file name
     */
    public String getEarName();

    /**
     * Gets the ear file URL
     * @return ear file URL
     */
    public URL getEarUrl();
}
