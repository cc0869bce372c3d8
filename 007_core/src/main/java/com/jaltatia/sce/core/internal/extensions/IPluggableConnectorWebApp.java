package com.jaltatia.sce.core.internal.extensions;

import com.jaltatia.sce.core.internal.PluggableConnector;

import java.net.URL;

/**
 * Interface that represents a pluggable connector web application.  Implementations will
 * provide the information about the web application components to SCE Runtime.
 */
public interface IPluggableConnectorWebApp
{

    /**
     * Gets the pluggable connector.
     * @return Pluggable Connector to which this web app corresponds
     */
    public PluggableConnector getPluggableConnector();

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
