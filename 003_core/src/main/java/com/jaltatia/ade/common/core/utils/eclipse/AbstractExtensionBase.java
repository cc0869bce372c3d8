package com.jaltatia.ade.common.core.utils.eclipse;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Base for objects built from one plugin.xml extension element; it keeps the element and reads its
 * attributes and contributor.
 */
public abstract class AbstractExtensionBase
{

    /**
     * The configuration document representing the extension within the XML. Eclipse populates
     * this object from an XML document describing the contributed extensions specified in the
     * plugin.xml for the extension.
     */
    private final IConfigurationElement element;

    /**
     * Protected constructor is sufficient since this class cannot be instantiated except by
     * extending it.
     * 
     * @param element The XML element describing the contributed extension from
     *            the XML declaration of the extension in plugin.xml
     */
    protected AbstractExtensionBase(IConfigurationElement element)
    {
        this.element = element;
    }

    /**
     * @return the raw XML element for the extension
     */
    protected IConfigurationElement getConfigurationElement()
    {
        return element;
    }

    /**
     * @return the id string for the plugin making the contribution
     */
    public String getContributorName()
    {
        // The contributor name is used as the bundle symbolic name for the lookup in getBundle.
        return getConfigurationElement().getDeclaringExtension().getContributor().getName();
    }

    /**
     * @return the bundle for the plugin contributing the extension, or null if that plugin
     *         cannot be found
     */
    public Bundle getBundle()
    {
        return Platform.getBundle(getContributorName());
    }

    /**
     * Passes through to the configuration element, so it returns null when the attribute is
     * absent.
     */
    protected String getAttribute(String name)
    {
        return getConfigurationElement().getAttribute(name);
    }
}
