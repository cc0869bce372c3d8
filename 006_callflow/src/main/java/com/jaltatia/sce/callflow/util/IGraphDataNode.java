package com.jaltatia.sce.callflow.util;

/**
 * A simple interface to represent the graph nodes
 *
 */
public interface IGraphDataNode {
	
	/** Returns the data stored in the node */
	public Object getData();
	
	/** Returns the key identifying this node, unique within the graph */
	public Object getKey();
	
	/**
	 * The nodes are tested for equals when found in sets and maps
	 */
	public boolean equals(Object obj);
	
}
