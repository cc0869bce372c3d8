package com.jaltatia.sce.runtimecommon.config;

import org.w3c.dom.Document;

/**
 * This interface needs to be implemented
 * by a class that wishes to serialize
 * and de-serialize its own data.
 */
public interface IConfigExtensionSerialize {

    /**
     * The extension's own data will be serialised into the document.  The
     * configurationName refers to the name used by a ApplicationConfigurationImpl,
     * and further referenced by a Configuration. The document has a specific
     * structure that must be adhered to.
     *
     * @param configurationName - Used by ApplicationConfigurationImpl
     * @param document - The XML document.
     */
    void toXML(String configurationName, Document document);

    /**
     * The extension must de-serialise the data, from the document, that it
     * created in the toXML method.  The configurationName refers to the name
     * used by a ApplicationConfigurationImpl, and further referenced by a
     * Configuration. The document has a specific structure that must be
     * adhered to.
     *
     * @param configurationName - Used by ApplicationConfigurationImpl
     * @param document - The XML document.
     */
    void fromXML(String configurationName, Document document);
}
