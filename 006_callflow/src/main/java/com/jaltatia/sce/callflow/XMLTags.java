/*
 * Collects the XML element and attribute names for serialized flows as string constants. Every
 * field is a compile-time constant, so its value is copied into each class that uses it, and a
 * changed spelling takes effect there only after that class is recompiled. Changing a value also
 * changes the documents written with it.
 */
package com.jaltatia.sce.callflow;

/**
 * This interface defines the tags used in the {@link IFlowItem#serializeToXML(Document)} methods.
 * For this reason these tags are call.flow internal use only and thus are not public API.
 * 
 */
public interface XMLTags {
	/**
	 * Element names. XML names are case sensitive, so "FlowItem" and "flowitem" would be two
	 * different tags.
	 */
	public static final String FLOW_ITEM              = "FlowItem";
	public static final String ITEM_PROPERTIES        = "ItemProperties";
	public static final String PROPERTY               = "Property";
	public static final String CHILD_ITEMS            = "ChildItems";
	public static final String APPLICATION_FLOW       = "ApplicationFlow";
	public static final String FLOW_GRAPH             = "FlowGraph";
	public static final String FLOW_NODE              = "FlowNode";	
	public static final String NODE_CONNECTION        = "NodeConnection";
	/**
	 * The two ends of a node connection are named by separate source and target elements.
	 */
	public static final String SOURCE_NODE            = "SourceNode";
	public static final String TARGET_NODE            = "TargetNode";
    /**
     * A bendpoint element takes its coordinates from the x and y attributes defined right below
     * it.
     */
    public static final String CONNECTION_BENDPOINT   = "Bendpoint";
    public static final String ATTR_BP_X_POS          = "x";
    public static final String ATTR_BP_Y_POS          = "y";
	
	public static final String PROJECT_EVENT_TYPES = "ProjectEventTypes";
	public static final String EVENT_TYPE = "EventType";	

	/**
	 * Attribute names are all lowercase, unlike the capitalized element names above.
	 */
	public static final String ATTR_CLASS          = "class";
	public static final String ATTR_PACKAGE        = "package";
	public static final String ATTR_NAME           = "name";
	public static final String ATTR_VALUE          = "value";
	public static final String ATTR_NEXT_OBJECT_ID = "nextObjectId";
	public static final String ATTR_ID             = "id";
	public static final String ATTR_VERSION        = "version";
}
