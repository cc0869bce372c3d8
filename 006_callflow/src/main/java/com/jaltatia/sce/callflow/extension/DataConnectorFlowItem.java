package com.jaltatia.sce.callflow.extension;

import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;

/**
 * 
 * The abstract implementation for the flow object used in concrete data connectors.
 * 
 */
public abstract class DataConnectorFlowItem extends FlowItem implements IDataConnectorExtension {
    /**
     * (non-Javadoc)
     * 
     * @see com.jaltatia.sce.callflow.extension.IDataConnectorExtension#getExtensionId()
     */
    public final String getExtensionId() {
        // The type id is stored as a property on the item. An empty value means the item was never
        // tied to an extension.
        String type = getProperty(IDataConnectorExtension.PROP_EXTENSION_TYPE_ID);
        // The check relies on getProperty returning an empty string, not null, when the property
        // is unset.
        if (type.length() == 0) {
            throw new IllegalStateException(
                    "Connector flow item does not have a type ID! " + toString());
        }
        return type;
    }

    /**
     * 
     * setting as final for now (for simpleUIs).  Concrete classes should call getExtensionId()
     */
    protected final String getTypeID() {
        // This method is final, so subclasses cannot return a type id that differs from the
        // extension id.
        return getExtensionId();
    }

}
