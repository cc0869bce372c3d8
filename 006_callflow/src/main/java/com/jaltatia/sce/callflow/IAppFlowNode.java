package com.jaltatia.sce.callflow;

/**
 *
 * This interface captures the static properties of an application flow node.
 * <p>
 * Clients are not expected to implement this interface.
 * </p>
 * <p>
 * Once instantiated, clients change the properties of this object using
 * the <code>setProperty</code> method on <code>FlowObject</code>.
 * </p>
 * 
 */
public interface IAppFlowNode extends IFlowObject {

	/* Property Identifies for App Flow Nodes */
	/** Property identifier for comment string assigned to the node */
    public static final String PROP_COMMENTS = "Comments"; //$NON-NLS-0$
	/** Property identifier for the desired path to return to client */
    public static final String PROP_PREFERRED_PATH = "preferredPath"; //$NON-NLS-0$

	/** Property identifier for secure fetch property */
    public static final String PROP_SECURE_FETCH = "secureFetch"; //$NON-NLS-0$

	/** Property identifier for graphic property */
    public static final String PROP_GRAPHIC = "graphic"; //$NON-NLS-0$
	/** Property identifier for Graphic's style attribute */
    public static final String PROP_GRAPHIC_STYLE = "graphicstyle"; //$NON-NLS-0$
	
	/** Property identifier for Title Message's value attribute */
    public static final String PROP__TITLE_MSG = "titlemessage"; //$NON-NLS-0$
	/** Property identifier for Title Message's style attribute */
    public static final String PROP__TITLE_MSG_STYLE = "titlemessagestyle"; //$NON-NLS-0$
	
	/** Property identifier for show web content property */
    public static final String PROP_SHOW_WEB_CONTENT = "showwebcontent"; //$NON-NLS-0$
	


    /**
     * Return the navigation property for this app flow node (is it navigable
     * from this node?).
     * <p>
     * Perhaps this should be put in the set/getProperties() bag, but for the
     * time being it is handled differently.
     * </p>
     * @return a boolean which is <code>true</code> if this node is navigable,
     *    <code>false</code> otherwise
     */
    public boolean isNavigable();
	
    /**
     * Returns the details for this flow node.
     * 
     * @return a <code>IRootFlowItem</code> object.  This will never be 
     *    <code>null</code>.
     */
    
    public IRootFlowItem getNodeDetails();
	
    /**
     * Sets the root flow item of this AppFlowNode.
     * 
     * @param a <code>IRootFlowItem</code> object with the explicit
     *    configuration for this flow node.  Must not be <code>null</code>.
     */
    public void setNodeDetails(IRootFlowItem flowItem);
    
	/**
	 * Returns the flow object given a matching identifier; the flow object was
	 *  created as a child from this flow node.
	 *
	 * @param id an integer specifying the unique identifier of the flow object.
	 * @return an instance of <code>IFlowItem</code> if a flow object with matching identifier
	 *    is found a child item, otherwise the reference returned is <i>null</i>.
	 */
	public IFlowItem findFlowItem(int id);

    
}
