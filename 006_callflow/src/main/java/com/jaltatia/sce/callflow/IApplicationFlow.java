package com.jaltatia.sce.callflow;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;

/**
 *
 * This interface captures the static properties of an application flow.
 * <p>
 * Clients are not expected to implement this interface.
 * </p>
 * <p>
 * Once instantiated, clients change the properties of this object using
 * the <code>setProperty</code> method on <code>FlowObject</code>.
 * </p>
 * 
 */
public interface IApplicationFlow extends IFlowObject {

    /** Property identifier for the flow's package */
    public static final String PROP_PACKAGE = "Package"; //$NON-NLS-0$

	/**
	 * Create a new <code>AppFlowNode</code> instance and add it to the list of AppFlowNode types
	 * for this application flow object.
	 *
	 * @param node the flow node to be added to the application flow.
	 * @return an instance of <code>AppFlowNode</code> or null, if any error occurs
	 */
	public IAppFlowNode addNode(IAppFlowNode node);

	/**
	 * Return a specified flow node.
	 *
	 * @param index of the flow node to retrieve.
	 * @return the node indicated by <code>index</code>.
	 */
	public IAppFlowNode getNode(int index);

	/**
	 * Delete a specified flow node.
	 *
	 * @param node the node to delete.
	 * @return boolean return true if the node was deleted, false otherwise
	 * (ie node was not part of the collection of nodes in the callflow)
	 */
	public boolean deleteNode(IAppFlowNode node);

	/**
	 * Get the child nodes of this application flow as against the connections.
	 *
     * @return the a <code>Collection</code> of <code>IAppFlowNode</code> instances
     *   or empty collection if none exist..
	 */
	public Collection<IAppFlowNode> getNodes();

	/**
	 * Get a count of the nodes defined in this call flow.
	 *
	 * @return the number of nodes defined in this call flow.
	 */
	public int getNodeCount();

	/**
	 * Create a new connection between the specific source and target node.
	 *
	 * @param source the source node
	 * @param target the target node
	 * @param handlerProperties properties related to the link.
	 * @return an instance of <code>IConnection</code>
	 */
	public IConnection createFlowNodeLink(IAppFlowNode source, IAppFlowNode target, Map<String, String> handlerProperties);
	
	/**
	 * Removes the specified connection from the call flow.
	 *
	 * @param connection the connection to be removed 
	 */
	public boolean removeFlowNodeLink(IConnection connection);

    /**
     * Return a collection of connections that target the specified node.
     *
     * @param node the app tree flow node target of all the returned connections.
     * @return a <code>Collection</code> object that contains the connections
     *          to the parameter flow node.
     */
     public Collection<IConnection> getConnectionsToNode(IAppFlowNode node);

    /**
     * Return a collection of connections emanating from the specified node.
     *
     * @param node the app tree flow node initial source of all the returned connections.
     * @return a <code>Collection</code> object that contains the connections
     *          from the parameter flow node.
     */
     public Collection<IConnection> getConnectionsFromNode(IAppFlowNode node);

	/**
	 * Return a connection reference given a source.
	 *
	 * @param source object reference
	 * @return <code>IConnection</code> if one exists, otherwise null
	 */
	public IConnection getConnectionFromSource(IFlowObjectReference source);

	/**
	 * Finds a node based on the specified name.
	 * 
	 * @param nodeName a <code>String</code> representing the name (<code>IFlowObject.PROP_NAME</code>)
	 *   of the application flow node to find.
	 * @return a <code>IAppFlowNode</code> object or <code>null</code> if no node 
	 *   could be found that matches the supplied name.
	 */
	public IAppFlowNode findFlowNodeByName(String nodeName);
	
	
	/**
	 * Searches for and returns the IFlowObject that has the specified
	 * id, if any.
	 * 
	 * @param id an integer value assumed to match the <i>id</i> of an
	 *   IFlowObject that is a member of this IApplicationFlow.
	 * @return an IFlowObject or <i>null</i> if none exists that matches
	 *   the given value.
	 */
	public IFlowObject findFlowObject(int id);

	/**
	 * Return the list of global event types defined in this flow.
	 *
	 * @return a collection of objects that implement <code>IEventType</code>
	 */
	public Collection<IEventType> getEventTypes();

	/**
	 * Get an event type by name.  If none is found by the (case-sensitive)
	 * name, then a default behavior is exhibited --- null is returned.
	 * 
	 * @return the event type or <i>null</i> if none could be found that
	 *    matches the provided (case-sensitive) name.
	 */
	public IEventType getEventType(String name);
	
	/**
	 * Add the event type to the global list of global event types.
	 *
	 * @param eventType the object the implements the IEventType to be added.
	 */
	public void addEventType(IEventType eventType);

	/**
	 * Delete the event type specified from the global list of events.
	 *
	 * @param eventType the object the implements the IEventType to be removed.
	 * @return true if the even type was removed, otherwise false (not in the
	 * global list event type list; and not removed).
	 */
	public boolean deleteEventType(IEventType eventType);
	
	/**
	 * Visits all <code>IFlowObject</code> objects that belong to a given callflow (flowObject) 
	 * by invoking the supplied flowObjectVisitor's <code>visit</code> method (that is
	 * IFlowObjectVisitor.visit) once per flow object.
	 * 
	 * <pre>
	 *    e.g. 
	 *      IApplicationFlow appFlow = this.provideSampleCallFlow(false);
	 *      appFlow.visitAllFlowObjects(
	 *          new IFlowObjectVisitor()
	 *          {
	 *              public void visit(IFlowObject fo)
	 *              {
	 *                  if ( fo instanceof IAppFlowNode )
	 *                  {
	 *                      numNodes++;
	 *                  }
	 *                  else if ( fo instanceof IFlowItem )
	 *                  {
	 *                  	numFlowItems++;
	 *                  }
	 *                  else if ( fo instanceof IRootFlowItem )
	 *                  {
	 *                  	numRootFlowItems++;
	 *              
	 *                  }
	 *                  else {
	 *                  	junk++;
	 *                  }
	 *              }
	 *          }
	 *      );
	 *      System.out.println("#nodes=" + numNodes);
	 *      System.out.println("#flowitems=" + numFlowItems);
	 *      System.out.println("#rootflowitems=" + numRootFlowItems);
	 *      System.out.println("#junk=" + junk);
	 * </pre>
	 * @param flowObjectVisitor an object implmenting <code>IFlowObjectVisitor</code>.
	 */
	public void visitAllFlowObjects(IFlowObjectVisitor flowObjectVisitor);


	/**
     * Return all nodes that have symbolic references to the specified node.
     * This will not return multiple instances of the same node (e.g., it gets the project tree nodes 
     * which reference this project tree node, but it will not count them each
     * time they are encountered.
     *
     * @param node the node that <b>may be</b> referenced by other nodes in the application flow.
     * @return a collection of app flow elements which reference this node (0 length array is return if none)
     * @see getReferenceCount(IAppFlowNode)
     */
     public Collection<IAppFlowNode> getSymbolicNodes(IAppFlowNode node);

	/**
     * Return a count of all the nodes that contain symbolic references to the specified node.
     * This will not return multiple instances of the same node (e.g., it gets the project tree nodes 
     * which reference this project tree node, but it will not count them each
     * time they are encountered.
     *
     * @param node the node that <b>may be</b> referenced by other nodes in the application flow.
     * @return an integer count of the number of times this is referenced.
     */
     public int getReferenceCount(IAppFlowNode node);
     
     
     /**
      * Called when an AppFlowModel is being pasted into this model  
      * 
      * @return <code>true</code> if the new IAppFlowNode is acceptable into the model, and <code>false</code> if it is not
      */
     public boolean acceptNewNode(IAppFlowNode newNode);
     
     /**
      * Paste objects from the Source file (copied/cut file), to the Target file(target or current file)
      * 
      * @param sourceFile
      * @param targetFile
      * @param operationType copy, or cut?
      * @param overwriteGlobals true if duplicating objects should be renamed?
      * @param xml contains the concrete type, e.g., FlowNodes, global elements to be pasted
      */
     public IPasteResults pasteObjects(IFile sourceFile, IFile targetFile, Element xml, CallflowConstants.CopyMode operationType, boolean overwriteGlobals, IProgressMonitor monitor);
     
     /**
      * Get the list of globel resources that will be pasted by the given paste operation, the returned list is to find is there 
      * any name conflicts with the target
      * @param pasteSelectedNodes
      * @return global resource list, should not be null
      */
     public Set<ResourceReference> getResourceReferences(PasteOperation pasteSelectedNodes);

	
	/** 
	 * Interface to store the Paste Results  
	 */
   public static interface IPasteResults {
	   /** returns the connections added during the operation */
	   public List<IConnection> getAddedConnections();
	   /** returns the event listener objects added duing the operation */
	   public List<IEventType> getAddedEvents();
	   /** returns the flow nodes added during the operations */
	   public List<IAppFlowNode> getAddedNodes();
	/** Returns a Map of IAppFlowNode - Old Name, New Name */
       public Map<IAppFlowNode, String> getRenamedNodes();
	   /** returns problems arising from the operation */
	   public List<IStatus> getProblems();
	   /**
	    * This returns the operation that produced these results.
	    */
	   public PasteOperation getPasteOperation();
   }
}
