package com.jaltatia.sce.callflow.util;

/**
 * A simple interface to represent the links between graph nodes
 *
 */
public interface IGraphLink {
	/** Returns the end node of the link */
	public IGraphDataNode getEndNode();
	/** Returns the start node of the link */
	public IGraphDataNode getStartNode();
	/** Tests whether the specified node is linked by this link. This method should return true for both the start and
	 *  end nodes. */
	public boolean contains(IGraphDataNode node);
	
	/** this should not be overridden by the implementing class! */
	public boolean equals(Object obj);
	

}
