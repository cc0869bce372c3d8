package com.jaltatia.sce.callflow.extension;

import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * The implementation for the flow item used in simple data connectors.
 * <p>
 * Since simple connectors all have the same {@link ResourceReference} properties,
 * the getResourceReference and updatePostPasteReferences methods have been implemented
 * in this class.  If a connector needs a different implementation,
 * then it can extend from the {@link DataConnectorFlowItem} class and implement the
 * getResouceReference and updatePostPasteReferences methods appropriately.
 * 
 * 
 */
public class SimpleDataExtensionFlowItem extends FlowItem implements IDataConnectorExtension {

    /**
     * Same rule as in DataConnectorFlowItem: an unset type id is an illegal state, not an empty
     * result.
     */
    @Override
    public final String getExtensionId() {
        String type = getProperty(IDataConnectorExtension.PROP_EXTENSION_TYPE_ID);
        if (type.length() == 0) {
            throw new IllegalStateException(
                    "Connector flow item does not have a type ID! " + toString());
        }
        return type;
    }

    @Override
    public ResourceReference getResourceReference() {
        String name = getProperty(FlowItem.PROP_NAME);
        // An empty Name means there is no resource. Null is returned so that callers add no
        // reference.
        if (name.length() != 0) {
            // simple extensions only refer to a resource via the name property
            return new ResourceReference(name, getExtensionId());
        }
        // null means there is no reference to a resource.
        return null;
    }

    
    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
        // With no paste operation, the Name is left as it is.
        if (pasteOperation != null) {
            ResourceReference reference = getResourceReference();
            // for simple connectors, we need to check based on the old name property
            if (reference != null) {
                // The reference is built from the Name before pasting. The operation maps it to
                // the resource name used at the target, which may differ, for example when the
                // paste created a copy of the resource.
                String newResourceId = pasteOperation.getResourceName(reference);
                setProperty(FlowItem.PROP_NAME, newResourceId);
            }
        }
    }
}
