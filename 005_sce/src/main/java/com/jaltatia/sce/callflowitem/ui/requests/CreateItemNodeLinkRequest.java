package com.jaltatia.sce.callflowitem.ui.requests;

import org.eclipse.gef.Request;

/**
 * GEF request whose result is the name of a form the user created, to be linked to the item node.
 */
public class CreateItemNodeLinkRequest extends Request
{
    /** Request type **/
    public static final String CREATE_ITEM_NODE_LINK = "create item-node link";
    
    private String linkedFormName;

    /**
     * Always the same type string, so edit policies can match this request by
     * CREATE_ITEM_NODE_LINK.
     */
    public Object getType()
    {
        return CREATE_ITEM_NODE_LINK;
    }
    
    /**
     * Gets the name of the form that was created by the user. This form should be linked to the object.
     * <p>
     * NOTE: the returned value may be null, indicating that user canceled the form creation.
     * @return name of the linked form.
     */
    public String getLinkedFormName()
    {
        return linkedFormName;
    }

    /**
     * Sets the name of the form that was created by the user.
     * @param linkedFormName
     */
    public void setLinkedFormName(String linkedFormName)
    {
        this.linkedFormName = linkedFormName;
    }
    
}
