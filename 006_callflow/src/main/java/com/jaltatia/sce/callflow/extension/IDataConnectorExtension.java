package com.jaltatia.sce.callflow.extension;

/**
 * Implemented by flow items that belong to a data connector extension. The extension id ties the
 * item back to its contribution.
 */
public interface IDataConnectorExtension {
    /**
     * Property ID that corresponds to the {@link DataConnectorExtension#ATTR_ID} attribute
     */
    public static final String PROP_EXTENSION_TYPE_ID = "ext.type.id";

    
    /**
     * The ID that corresponds to the data connector extension.
     * This can be used to look up instances of classes such as {@link DataConnectorExtension}
     */
    public abstract String getExtensionId();
}
