package com.jaltatia.sce.callflow.util;

import com.jaltatia.ade.common.core.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Creates a representation of a directed graph. Represents the nodes and links as objects.</p>
 * 
 */
public class Graph {
	
	/**
	 * A factory to allow for generation of the graph nodes and links
	 */
	public interface GraphItemFactory {
		
		/**
		 * Generate a new graph data node
		 * @param key the key to store the node at for get() access
		 * @param data the value to store
		 * @return The newly created graph node (to add to the graph)
		 */
		public IGraphDataNode newGraphNode(Object key, Object data);
		
		/**
		 * Generate a new graph link
		 * @param start the start node
		 * @param end the end node
		 * @return The newly created graph link (to add to the graph)
		 */
		public IGraphLink newGraphLink(IGraphDataNode start, IGraphDataNode end);
		
	}
	
	private static class DefaultGraphNode implements IGraphDataNode {
		private Object key,data;
		
		public DefaultGraphNode(Object key, Object data) {
			this.key = key;
			this.data = data;
		}
		
		public Object getData() { return this.data; }
		public Object getKey() { return this.key; }
		/**
		 * Relies on a non-null key; printing uses this through the link's toString.
		 */
		public String toString() { return getKey().toString(); }
		
		/**
		 * Nodes are equal when their keys are equal, whatever data they hold. This lets a node
		 * built separately with the same key match links in the link queries.
		 */
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			IGraphDataNode node = (IGraphDataNode) obj;
			return (this.getKey().equals(node.getKey()));
		}
		
	}
	
	private static class DefaultGraphLink implements IGraphLink {
		private IGraphDataNode startNode = null,endNode = null;
		
		public DefaultGraphLink(IGraphDataNode startNode, IGraphDataNode endNode) {
			this.startNode = startNode;
			this.endNode = endNode;
		}
		
		public IGraphDataNode getEndNode() { return this.endNode; }
		public IGraphDataNode getStartNode() { return this.startNode; }
		public String toString() { return (getStartNode() + " -> " + getEndNode()); }
		
		/**
		 * Null ends are skipped; a self-link matches its node through the first test.
		 */
		public boolean contains(IGraphDataNode node) {
			Object start = getStartNode();
			Object end   = getEndNode();
			
			if ((start != null) && (node.equals(start)))
				return true;
			if ((end != null) && (node.equals(end)))
				return true;
			return false;
		}
		
	}
	
	private static class DefaultGraphItemFactory implements GraphItemFactory {
		public IGraphDataNode newGraphNode(Object key, Object data) { return new DefaultGraphNode(key,data); }
		public IGraphLink newGraphLink(IGraphDataNode start, IGraphDataNode end) { return new DefaultGraphLink(start,end); }
	}
	
	private HashMap<Object,IGraphDataNode> graphNodes = new HashMap<Object, IGraphDataNode>();
	private List<IGraphLink> graphLinks = new ArrayList<IGraphLink>();
	private GraphItemFactory factory;
	
	/** Builds an instance of the Graph with the default factory */
	public Graph() {
		// A null factory makes the other constructor fall back to the default node and link
		// classes.
		this(null);
	}
	
	/** Builds an instance of the Graph using the provided factory */
	public Graph(GraphItemFactory factory) {
		// if the factory is null, use the default factory
		if (factory == null)
			factory = new DefaultGraphItemFactory();
		
		this.factory = factory;
	}
	
	/**
	 * Adds objects to the graph as nodes
	 * @param key Key (unique identifier)
	 * @param data Object to store in the node (usually not null)
	 * @return The graph data node that was added
	 */
	public IGraphDataNode add(Object key, Object data) {
		IGraphDataNode node = createGraphNode(key,data);
		// The map key comes from the created node rather than from the argument, so a factory that
		// changes the key decides where the node is stored. A repeated key replaces the earlier
		// node.
		graphNodes.put(node.getKey(), node);
		return node;
	}
	
	/** Creates and returns the new graph node using the factory */
	protected IGraphDataNode createGraphNode(Object key, Object data) {
		// Subclasses may override this to build nodes without a factory; add() stores whatever
		// this returns.
		return factory.newGraphNode(key,data);
	}
	
	/**
	 * Remove a given graph node
	 * @param key The key to the object to remove
	 * @return The Graph data node that was removed, or null if not found
	 */
	public IGraphDataNode remove(Object key) {
		// Only the node map changes here; links that start or end at this node stay in the link
		// list and are still returned by the link queries.
		return graphNodes.remove(key);
	}
	
	/**
	 * Change the key for a graph node
	 * @param oldKey Original key in the graph
	 * @param newKey The replacement key
	 * @return The previous graph node at that newKey, or null if no graph node is at that position
	 * @throws IllegalArgumentException if no graph node is at the oldKey position
	 * @throws UnsupportedOperationException if the graph node is not a DefaultGraphNode, since only that class supports key changing
	 */
	public IGraphDataNode rekeyGraphNode(Object oldKey, Object newKey) {
		// The node is taken out under its old key before its key changes, so the map never holds
		// it under a key other than its own.
		IGraphDataNode gn = remove(oldKey);
		if (gn == null)
			throw new IllegalArgumentException("No graph node at key " + oldKey);
		// The labelled block lets the key change skip the restore-and-throw steps; only a
		// DefaultGraphNode reaches the put under the new key.
		rekey:{
		if (gn instanceof DefaultGraphNode) {
			((DefaultGraphNode) gn).key = newKey;
			break rekey;
			}
		// put the node back so a failed rekey leaves the graph unchanged
		graphNodes.put(oldKey, gn);
		throw new UnsupportedOperationException("Graph node class doesn't support changing the key");
		}
		// If another node already sits at newKey, it is replaced and returned, and any links to it
		// stay in the link list.
		return graphNodes.put(newKey, gn);
	}
	
	/**
	 * Test for the existence of a specific key in the graph
	 * @param key The key to test for
	 * @return true if the graph contains the key, false otherwise
	 */
	public boolean contains(Object key) {
		return graphNodes.containsKey(key);
	}
	
	/**
	 * Get a specific graph node from the graph
	 * @param key The key of the graph node to get
	 * @return the graph node
	 */
	public IGraphDataNode get(Object key) {
		return graphNodes.get(key);
	}
	
	/** Returns an iterator for iterating over the graph nodes */
	public Iterator<IGraphDataNode> graphNodeIterator() {
		// The iterator is over the live values view, so adding nodes while iterating is not
		// supported.
		return graphNodes.values().iterator();
	}
	
	/** The number of graph nodes in the graph (Signifies the number of
	 *  different and independent elements in the graph)  */
	public int getNumGraphNodes() {
		return graphNodes.size();
	}
	
	/**
	 * Add a link between two existing nodes
	 * @param keyStart key of the start node
	 * @param keyEnd key of the end node
	 * @return The newly created graph link
	 * @throws IllegalStateException if the keys specified are not valid
	 */
	public IGraphLink addLink(Object keyStart, Object keyEnd) {
		IGraphDataNode start = get(keyStart);
		IGraphDataNode end   = get(keyEnd);
		
		// Both keys must already be present. No node is created here, so nodes must be added
		// before their links.
		if ((start == null) || (end == null))
			throw new IllegalStateException("A link must reference existing nodes");
			
		IGraphLink link = createGraphLink(start,end);
		// The same pair can be linked more than once; each call appends a new link object.
		graphLinks.add(link);
		return link;		
	}
	
	/** Create a graph link using the factory */
	protected IGraphLink createGraphLink(IGraphDataNode start, IGraphDataNode end) {
		// Both addLink overloads that create links go through here. The link that is passed in is
		// stored as given.
		return factory.newGraphLink(start,end);
	}
	
	/**
	 * Adds the instance of the link into the model
	 * @param link The link to add
	 * @return the link
	 * @throws IllegalStateException if the addLink function is not passed a valid link
	 */
	public IGraphLink addLink(IGraphLink link) throws IllegalStateException {
		// A link built outside this graph is accepted only if both of its end nodes have keys that
		// are present in the graph.
		if ((link.getStartNode() == null) || (link.getEndNode() == null))
			throw new IllegalStateException("A link must reference existing nodes");
		
		// The check is by key alone, so a link whose node object differs from the stored one but
		// shares its key is still accepted.
		if ((get(link.getStartNode().getKey()) == null) || (get(link.getEndNode().getKey()) == null))
			throw new IllegalStateException("The nodes referenced by the link must exist in this graph");
		
		graphLinks.add(link);		
		return link;
	}
	
	/**
	 * Search for all of the links between the two specified nodes
	 * @param start The starting node
	 * @param end The ending node
	 * @return The list of links found
	 */
	public Collection<IGraphLink> getLinks(IGraphDataNode start, IGraphDataNode end) {
		Collection<IGraphLink> links = null;
		
		Collection<IGraphLink> linksFrom = getLinksFrom(start);
		for (IGraphLink link : linksFrom) {
			// The search keeps only start-node matches and then filters them on the end node, so
			// the whole link list is walked once.
			if (link.getEndNode().equals(end)) {
				if (links == null)
					links = new ArrayList<IGraphLink>(5);
				links.add(link);
			}
		}
		// An empty result is an immutable shared list, so callers must not add to what is
		// returned.
		if (links == null)
			links = Collections.emptyList();
		
		return links;				
	}
	
	/**
	 * Search for the link between the two specified nodes. If more than one, throws IllegalStateException
	 * @param start The starting node
	 * @param end The ending node
	 * @return The link found, or null if not found
	 * @throws IllegalStateException Thrown if there is more than one link between these nodes
	 */
	public IGraphLink getLink(IGraphDataNode start, IGraphDataNode end) throws IllegalStateException {
		Collection c = getLinks(start,end);
		int size = c.size();
		// One match returns that link and none returns null. Two or more throw, because parallel
		// links between the same pair are allowed.
		if (size == 1)
			return (IGraphLink) c.iterator().next();
		else if (size == 0)
			return null;
		else {
			throw new IllegalStateException("Multiple links between the graph nodes were found.  Use getLinks(start,end)");
		}
	}
	
	/**
	 * Remove the specified graph link from the graph
	 * @param link the link to remove
	 * @return true if the link was in the graph and has been removed
	 */
	public boolean removeLink(IGraphLink link) {
		// Removal uses the link's equals, which for the default link is identity, so only the same
		// instance is removed.
		return graphLinks.remove(link);
	}
	
	/** Returns an iterator for iterating over the graph links */
	public Iterator<IGraphLink> graphLinkIterator() {
		return graphLinks.iterator();
	}
	
	/** The number of graph links in the graph (Signifies the number of
	 *  different links in the graph)  */
	public int getNumGraphLinks() {
		return graphLinks.size();
	}
	
	/**
	 * Get the links from the specified node (wrapper to simplify use in specific tests).
	 * @param node the node to get the links from
	 * @return a collection of links such that the link.getStartNode() equals the node input
	 */
	public Collection<IGraphLink> getLinksFrom(IGraphDataNode node) {
		List<IGraphLink> list = null;
		// The links are returned in the order they were added. A list is only allocated once the
		// first match is found.
		for (Iterator<IGraphLink> it = graphLinkIterator(); it.hasNext(); ) {
			IGraphLink link = it.next();
			if (link.getStartNode().equals(node)) {
				if (list == null)
					list = new ArrayList<IGraphLink>();
				list.add(link);
			}
		}
		if (list == null)
			list = Collections.emptyList();
		return list;		
	}
	
	/**
	 * Get the links to the specified node (wrapper to simplify use in specific tests).
	 * @param node the node to get the links to
	 * @return a collection of links such that the link.getEndNode() equals the node input
	 */	
	public Collection<IGraphLink> getLinksTo(IGraphDataNode node) {
		List<IGraphLink> list = null;
		for (Iterator<IGraphLink> it = graphLinkIterator(); it.hasNext(); ) {
			IGraphLink link = it.next();
			if (link.getEndNode().equals(node)) {
				if (list == null)
					list = new ArrayList<IGraphLink>();
				list.add(link);
			}
		}
		if (list == null)
			list = Collections.emptyList();
		return list;		
	}
	
	/**
	 * Get all links that start or end at the specified node.
	 * @param node the node to get the links for
	 * @return a collection of links such that link.contains(node) is true
	 */	
	public Collection<IGraphLink> getLinks(IGraphDataNode node) {
		List<IGraphLink> list = null;
		for (Iterator<IGraphLink> it = graphLinkIterator(); it.hasNext(); ) {
			IGraphLink link = it.next();
			// A link that loops back to this node is included once, because contains is a single
			// test per link.
			if (link.contains(node)) {
				if (list == null)
					list = new ArrayList<IGraphLink>();
				list.add(link);
			}
		}
		if (list == null)
			list = Collections.emptyList();
		return list;		
	}

	/**
	 * Logs every graph node with the keys of the nodes it links from and to, at debug level.
	 * @param g The graph to print
	 */
	public static void printGraph(Graph g) {
		// Each node's key is followed by the end keys of its outgoing links and the start keys of
		// its incoming links. Node order follows the HashMap, so it is not fixed.
		for (Iterator<IGraphDataNode> it = g.graphNodeIterator(); it.hasNext(); ) {
			IGraphDataNode node = it.next();
			StringBuffer sb = new StringBuffer("GraphNode: ");
			sb.append(node.getKey());
			sb.append("\n  Links from: {");
			for (Iterator it2 = g.getLinksFrom(node).iterator(); it2.hasNext(); ) {
				IGraphLink link = (IGraphLink) it2.next();
				sb.append(link.getEndNode().getKey());
				sb.append(' ');
			}
			sb.append("}\n  Links to: {");
			for (Iterator it2 = g.getLinksTo(node).iterator(); it2.hasNext(); ) {
				IGraphLink link = (IGraphLink) it2.next();
				sb.append(link.getStartNode().getKey());
				sb.append(' ');
			}
			sb.append("}");

			Log.getStaticLogger(Graph.class).debug(sb.toString());
		}
	}
	
	
	/**
	 * Logs every graph node's key and data at debug level.
	 * @param g The graph to print
	 */
	public static void printGraphNodes(Graph g) {
		for (Iterator<IGraphDataNode> it = g.graphNodeIterator(); it.hasNext(); ) {
			IGraphDataNode node = it.next();
			
			Log.getStaticLogger(Graph.class).debug("GraphNode: " + node.getKey() + " = " + node.getData());
		}
	}
	
	
	/**
	 * Logs every graph link at debug level.
	 * @param g The graph to print
	 */
	public static void printGraphLinks(Graph g) {
		for (Iterator<IGraphLink> it = g.graphLinkIterator(); it.hasNext(); ) {
			IGraphLink link = it.next();
			
			Log.getStaticLogger(Graph.class).debug("GraphLink: " + link.getStartNode() + " -> " + link.getEndNode());
		}
	}
}
