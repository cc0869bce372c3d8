package com.jaltatia.sce.callflowitem.ui.requests;

/**
 * Shared request type strings; edit policies compare against these values, so changing a string
 * breaks the matching.
 */
public interface ICallflowItemRequests {
    /**
     * Request type when a grammar slot variable is removed and the node figure has to be
     * refreshed to reflect the change in the grammar slots list.
     * */
    public final static String REFRESH_SLOTS = "grammar.refreshSlots";
     
    
    /** Request type **/
	public static final String DELETE_ITEM_NODE_LINK = "delete item-node link";
}
