package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.utils.IXMLSerializable;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.EmptyIterator;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.FlowItemFactoryProvider;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IBendpoint;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.AbstractFlowObject;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.event.EventType;
import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.LinkableFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.RootFlowItem;
import com.jaltatia.sce.callflow.internal.projectevent.ProjectChangeEventProcessor;
import com.jaltatia.sce.callflow.util.Graph;
import com.jaltatia.sce.callflow.util.IGraphDataNode;
import com.jaltatia.sce.callflow.util.IGraphLink;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class to represent the entire Application flow.
 * This includes a set of flow nodes and a a set of connection between the flow nodes.
 * This is rendered as a graph of type flowGraph.
 * <p> 
 */
public class ApplicationFlow extends AbstractFlowObject implements IApplicationFlow {
    private static final String TEMP_VARINFO_RESOURCE_NAME = "CFInternalVarInfo: ";

    /**
     * the Logger for this ApplicationFlow.
     */
    private static final Logger LOGGER = Logger.getLogger(ApplicationFlow.class);

    /**
     * The property name <code>FlowDetails</code>.
     * This is used to indicate that some property of the application flow changed.
     */
    public static final String PROP_FLOW_DETAILS = "FlowDetails";
    /**
     * The property name <code>Child</code>.
     * This is used to indicate that a flow node has been added to or removed from the application flow.
     */
    public static final String PROP_CHILD = "Child";
    /**
     * The property name <code>Link</code>.
     * This is used to indicate that a connection between two flow nodes has been created or deleted.
     * The target of the event is the connection that has been modified. 
     */
    public static final String PROP_LINK = "Link";
    /**
     * The property name <code>Variable</code>.
     * This is used to indicate that a variable has been changed.
     */
    public static final String PROP_VARIABLE ="Variable";
    /**
     * The property name <code>EventType</code>.
     * This is used to indicate that an event type has been added to or deleted from the application flow.
     */
    public static final String PROP_EVENT_TYPE = "EventType";

    /**
     * The application flow copy mode associated with the clipboard contents.
     */
    static final String INTERNAL_PROP_COPYMODE = "copy.mode";
    /**
     * Whether or not the source of the application flow copy was the same file.
     * This property is boolean as a string value. 
     */
    static final String INTERNAL_PROP_COPYSAMEFILE = "copy.sameFile";
    
    /**
     * Whether or not the source of the application flow copy was the same project.
     * This property is boolean as a string value. 
     */
    static final String INTERNAL_PROP_COPYSAMEPROJECT = "copy.sameProject";

    private int nextObjectId = 0;

    private Graph flowGraph;

    private List<IEventType> eventTypeList;
    
    /**
     * IFile object that corresponds to the IApplicationFlow.
     */
    private IFile file = null;
    
    /**
     * Project which is the source for store the copied ApplicationFlow.
     */
    private IProject pasteSource = null;
    
    /**
     * Project which is the target of the pasting of the copied ApplicationFlow.
     */
    private IProject pasteTarget = null;
    
    private Map<IAppFlowNode, Set<IFlowObjectReference>> nodeReferenceMap;

    /**
     * A property change listener that listens for any changes to the properties of elements contained
     * in the flow graph.  If a property change occurs, then a structure change event is fired for the 
     * entire flow.
     */
    private PropertyChangeListener flowElementChangeListener = new PropertyChangeListener() {										
        public void propertyChange(PropertyChangeEvent evt) {
            fireStructureChange(PROP_FLOW_DETAILS, evt.getSource());
        }
    };
    /**
     * Constructor for the application flow
     * @param file the file of the application flow 
     */ 
    public ApplicationFlow(IFile file) {
        flowGraph = new Graph();
        eventTypeList = new LinkedList<IEventType>();
        nodeReferenceMap = new HashMap<IAppFlowNode, Set<IFlowObjectReference>>();
        this.file = file;
        setProperty("Package", "flow");
    }
    
    /**
     * Gets the project which corresponds to this ApplicationFlow.
     * @return IProject the project for this ApplicationFlow
     */
    public IProject getProject() {
    	return file.getProject();
    }

    /**
     * Gets the source project for paste (copy) operation.
     * @return IProject source project for pasting
     */
    public IProject getPasteSourceProject() {
        return pasteSource;
    }
    
    /**
     * Gets the target project for paste (paste) operation.
     * @return IProject target project for pasting
     */
    public IProject getPasteTargetProject() {
        return pasteTarget;
    }
    
    /**
     * Gets the IFile object that corresponds to this ApplicationFlow.
     * @return IFile the object on which this callflow exists
     */
    public IFile getFile() {
    	return file;
    }
    
    /**
     * This is the ID that is associated with an application flow object.
     * Applicaton Flow object has no finalized ID. It always returns 0.
     * @return 0 always
     */
    public int getFlowObjectId() {
        return 0;
    }

    /**
     * Called to get the next availible ID Number.
     * @return an int corresponding to the next availible ID number.
     */
    public final synchronized int getNextObjectId() {
        // The counter is pre-incremented, so the first ID handed out is 1. This leaves 0 free, and
        // 0 is the ID of the flow itself.
        return ++nextObjectId;
    }

    /**
     * Method to get the flow associated with this application flow
     * @return an ApplicationFlow associated with this application flow.
     */
    public IApplicationFlow getFlow() {
        return this;
    }

    /**
     * Add an AppFlowNode to this Application Flow.
     * @see IApplicationFlow#addNode(IAppFlowNode)
     */
    public IAppFlowNode addNode(IAppFlowNode node) {
        ((FlowNode) node).setApplicationFlow(this);
        // An ID of -1 marks a new node that has no ID yet. Nodes read from XML keep their stored
        // IDs.
        if( node.getFlowObjectId() == -1 ) {
            FlowNode fnode = (FlowNode)node;
            fnode.setFlowObjectId(getNextObjectId());
        }
        // The graph is keyed by flow object ID. A node reusing an existing ID may replace the old
        // entry, depending on Graph.
        flowGraph.add(new Integer(node.getFlowObjectId()), node);
        fireStructureChange(PROP_CHILD, node);
        node.addPropertyChangeListener(flowElementChangeListener);
        return node;
    }
    
    /**
     * Method to get a flow node from its unique ID.
     * @param nodeId The ID of the node to be retrieved.   
     * @return IAppFlowNode the appliction flow node with the given ID.
     */
    public IAppFlowNode getNode(int nodeId) {
        IGraphDataNode graphDataNode = flowGraph.get(new Integer(nodeId));
        return (IAppFlowNode)( graphDataNode != null  ? graphDataNode.getData() : null );
    }
    
    /**
     * Deletes the provided Node from the current Applcation Flow.
     * @param  node the node to delete
     * @return <code>true</code> if the node was found in the application flow graph and was deleted.
     */
    public boolean deleteNode(IAppFlowNode node) {
        // Listener and reference cleanup happen only if the node was actually in the graph.
        if( flowGraph.remove(new Integer(node.getFlowObjectId())) != null ) {
            fireStructureChange(PROP_CHILD, node);
            node.removePropertyChangeListener(flowElementChangeListener);
            nodeReferenceMap.remove(node);
            ((FlowNode) node).setApplicationFlow(null);
            return true;
        }

        return false;
    }

    /**
     * Get a collection of all available nodes in the current ApplicationFlow.
     * @return a Collection of objects which corresponds to all availible Nodes in the ApplicationFlow.
     */
    public Collection<IAppFlowNode> getNodes() {
        Collection<IAppFlowNode> c = null;

        int size = getNodeCount();
        if (size > 0) {
            c = new ArrayList<IAppFlowNode>(size);
            for(Iterator it = flowGraph.graphNodeIterator() ; it.hasNext(); ) {
                c.add((IAppFlowNode)((IGraphDataNode)it.next()).getData());
            }
            
        } else {
            c = Collections.emptyList();
        }
        
        return c;
    }
    
    /**
     * Gets the count of availible nodes in the application flow. 
     * @return an int corresponding to the number of availble nodes.
     */
    public int getNodeCount() {
        return flowGraph.getNumGraphNodes();
    }
    
    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflow.IApplicationFlow#createFlowNodeLink(com.jaltatia.sce.callflow.IAppFlowNode, com.jaltatia.sce.callflow.IAppFlowNode, java.util.Map)
     */
    public IConnection createFlowNodeLink(IAppFlowNode from, IAppFlowNode to, Map<String,String> properties) { 
        IGraphDataNode source = flowGraph.get(new Integer(from.getFlowObjectId()));
        IGraphDataNode target = flowGraph.get(new Integer(to.getFlowObjectId()));
        FlowNodeConnection link = new FlowNodeConnection(source, target);
        link.setFlowObjectId(getNextObjectId());
        
        for (Map.Entry<String, String> element : properties.entrySet()) {
            link.setProperty( element.getKey(), element.getValue());
        }

        return addGraphLink(link);
    }   

    /**
     * High level method to add a link in the application flow between nodes in the ApplicationFlow graph.
     * This method should be used in general to add linksLink to the ApplicationFlow.
     * @param link a IConnection object representing the link to be added in the ApplicationFlow
     * @return an IConnection corresponding to the IConnection Added in the FlowGraph. 
     */
    private IConnection addGraphLink(IConnection link) {
        // addLink may return null, for instance if the link is rejected. In that case no events
        // fire and the end nodes are not notified.
        link = (FlowNodeConnection) flowGraph.addLink( (IGraphLink) link );
        if( link != null ) {
            fireStructureChange(PROP_LINK, link);
            ((FlowNode) link.getSource()).sourceLinkCreated(link);
            ((FlowNode) link.getTarget()).targetLinkCreated(link);
            link.addPropertyChangeListener(flowElementChangeListener);
        }
        return link;
    }
    
    /**
     * Delete a connection between two FlowObjects. 
     * @see IApplicationFlow#removeFlowNodeLink(com.jaltatia.sce.callflow.IConnection)
     */
    public boolean removeFlowNodeLink(IConnection link) {
        FlowNode from = (FlowNode)link.getSource();
        FlowNode to = (FlowNode)link.getTarget();
        // The end nodes are read before removal so that they can be notified afterwards.
        if( flowGraph.removeLink((IGraphLink)link)) {
            fireStructureChange(PROP_LINK, link);
            from.sourceLinkDeleted(link);
            to.targetLinkDeleted(link);
            link.removePropertyChangeListener(flowElementChangeListener);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the flow connections pointing to a particular target node
     * @param target a node in the application flow
     * @return a collection containing the connections that have the given target
     * if there are no links pointing to the target, an empty collection is returned
     */
    public Collection<IConnection> getConnectionsToNode(IAppFlowNode target) {
        Collection<IGraphLink> links = null;
        IGraphDataNode to = flowGraph.get(new Integer(target.getFlowObjectId()));
        if( to != null) {
            links = flowGraph.getLinksTo(to);
        } 
        return buildConnectionCollection(links);
    }
    
    /**
     * Returns the flow connections starting at a particular source node
     * @param source a node in the application flow
     * @return a collection containing the connections that have the given source
     * if there are no links starting at the source, an empty collection is returned
     */
    public Collection<IConnection> getConnectionsFromNode(IAppFlowNode source) {
        Collection<IGraphLink> links = null;
        IGraphDataNode from = flowGraph.get(new Integer(source.getFlowObjectId()));
        if( from != null ) {
            links = flowGraph.getLinksFrom(from);
        }
        return buildConnectionCollection(links);
    }
    
    protected Collection<IConnection> buildConnectionCollection(Collection <? extends IGraphLink> graphLinks)
    {
        if ( graphLinks != null && graphLinks.size()!=0) {
            List<IConnection> l = new ArrayList<IConnection>();
            for( Iterator it = graphLinks.iterator() ; it.hasNext() ; ) {
                l.add((FlowNodeConnection)it.next());
            }
            return l;
        } else {
            return Collections.emptyList();
        }
    }
    
    /*
     * @see IApplicationFlow#getConnectionFromSource(IFlowObjectReference)
     */
    public IConnection getConnectionFromSource(IFlowObjectReference reference) {
        // The match is made on the connection ID properties, not on graph ends. Every link must
        // have both properties, or equals throws NullPointerException.
        String srcId = Integer.toString(reference.getFlowObjectId());
        String trgId = Integer.toString(reference.getReferenceObjectId());
        
        IConnection link;
        for( Iterator<IGraphLink> it = flowGraph.graphLinkIterator() ; it.hasNext() ;) {
            link = (IConnection)it.next();
            if (link.getProperty("Connection.SourceObjectID").equals(srcId)  &&
                link.getProperty("Connection.TargetObjectID").equals(trgId)) {
                return link;
            }            
        }
        return null;
    }
    
    //
    // Define a separate serialization object for each
    // version that we must export to or import from.
    //
    
    /**
     * Returns the <code>IXMLSerializable</code> that reads the given flow version,
     * or <code>null</code> if the version is not supported.
     */
    private IXMLSerializable getFlowReader(String versionStr)
    {
    	// Versions 1.2, 3.1 and 5.0 can be read. Writing always uses 5.0.
    	if (versionStr.equals("1.2")) {
    		return new FlowSerialization_1_2();
    	}
    	if (versionStr.equals("3.1")) {
            return new FlowSerialization_3_1();
        }
        if (versionStr.equals("5.0")) {
            return new FlowSerialization_5_0();
        }

        return null;
    }

    private IXMLSerializable getFlowWriter()
    {
        return new FlowSerialization_5_0();
    }

    public void readFromXML(Node node) throws XMLSerializationException
    {
        String version = ((Element) node).getAttribute("version");
        IXMLSerializable reader = getFlowReader(version);
        if(reader == null) {
            throw new XMLSerializationException("Unsupported flow version: " + version);
        }
        reader.readFromXML(node);
    }

    public void writeToXML(Document dom, Element parent) throws XMLSerializationException {
        getFlowWriter().writeToXML(dom, parent);
    }  
    
    /**
     * Iterate the collection of nodes to find one with the given name and return it.
     * @param nodeName a String given the name of the node to be found
     */
    public IAppFlowNode findFlowNodeByName(String nodeName) {
        IAppFlowNode flowNode = null;
        if (nodeName != null && nodeName.length() != 0) {
            for (IAppFlowNode node : getNodes()) {
                // Every node must have a Name property, or this throws NullPointerException.
                if (node.getProperty("Name").equals(nodeName)) {
                    flowNode = node;
                    break;
                }
            }
        }
        return flowNode;
    }
    
    /**
     * @see IApplicationFlow#findFlowObject(int)
     */
    public IFlowObject findFlowObject(int flowObjectId) {

        IFlowObject flowObject = null;

        // Try to find the object as a root node
        flowObject = getNode(flowObjectId);
        if (flowObject != null) {
            return flowObject;
        }

        // Try to find an event type
        flowObject = getEventType(flowObjectId);
        if (flowObject != null) {
            return flowObject;
        }

        int globalId = flowObjectId;
        
        // If we couldn't find the object as a root node or event type, then
        // try to find it as a child of one of the root nodes
        for (IAppFlowNode node : getNodes()) {
            flowObject = node.findFlowItem(globalId);
            if (flowObject != null) {
                return flowObject;
            }
        }
                
        // Finally try the connections from and to each node
        for (IAppFlowNode node : getNodes()) {
            for (IConnection connection : getConnectionsFromNode(node)) {
                if (((IFlowObject)connection).getFlowObjectId() == globalId) {
                    return connection;
                }
            }
            for (IConnection connection : getConnectionsToNode(node)) {
                if (((IFlowObject)connection).getFlowObjectId() == globalId) {
                    return connection;
                }
            }
        }
        
        throw new IllegalStateException("Unable to find object in application flow with ID: " + flowObjectId + ".\n" +
                                        "This is probably an indication of a problem in the application flow file.");
    }

    /**
     * See {@link IApplicationFlow#getEventTypes()}.
     */
    public Collection<IEventType> getEventTypes() {
        return eventTypeList;
    }
    
    /**
     * Retrieve an EventType from the eventTypeList, given its flow object ID.
     * @param eventTypeId the flow object ID of the event type.
     * @return IEventType the event type, or <code>null</code> if none has the ID.
     */
    private IEventType getEventType( int eventTypeId ) {
        IEventType e;
        for( Iterator iterator = eventTypeList.iterator() ; iterator.hasNext() ; ) {
        	e = (IEventType)iterator.next();
            if( e.getFlowObjectId() == eventTypeId) {
                return e;
            }
        }
        return null;
    }

    /**
     * See {@link IApplicationFlow#addEventType(IEventType)}.
     */
    public void addEventType(IEventType eventType) {
        EventType event = (EventType)eventType;
        // Event types also share the flow-wide ID counter.
        if(eventType.getFlowObjectId() == -1 ) {
            event.setFlowObjectId(getNextObjectId());
        }
        event.addPreNotify();
        eventTypeList.add(eventType);
        event.setApplicationFlow(this);
        fireStructureChange(PROP_EVENT_TYPE, eventType);
        eventType.addPropertyChangeListener(flowElementChangeListener);
        event.addPostNotify();
    }
    
    /**
     * See {@link IApplicationFlow#deleteEventType(IEventType)}.
     * 
     * @param eventType the event type for delete
     */
    public boolean deleteEventType(IEventType eventType) {
        EventType event = (EventType) eventType;
        // The pre-notify hook runs even when the event type is not in the list, but the
        // post-notify hook runs only after a successful removal.
        event.removePreNotify();
        boolean removed = eventTypeList.remove(eventType);
        if(removed) {
            fireStructureChange(PROP_EVENT_TYPE, event);
            event.removePropertyChangeListener(flowElementChangeListener);
            event.removePostNotify();
        }
        return removed;
    }
    
    /**
     * See {@link IApplicationFlow#getEventType(java.lang.String)}.
     */
    public IEventType getEventType(String name) {
        for (IEventType eventType : getEventTypes()) {
            if (eventType.getProperty("Name").equals(name)) {
                return eventType;
            }
        }
        return null;
    }

    public void visitAllFlowObjects(final IFlowObjectVisitor visitor)
    {
        IFlowItem rootItem; 
        for (IAppFlowNode node : getNodes()) {
            if (!visitor.visit(node)) {
                return;
            }
            
            //
            // Child items are no longer passed to the visitor once its visit()
            // method has returned false.
            //
            rootItem = node.getNodeDetails();
            if (rootItem != null) {
                rootItem.visitChildren(new IFlowItem.IFlowItemVisitor() {
                    boolean keepVisiting = true;
                    public void visit(IFlowItem flowItem) {
                        // Once the visitor returns false, the remaining children of this node are
                        // skipped. Later nodes and event types are still visited, because the flag
                        // is per node.
                        if (keepVisiting) {
                            keepVisiting = visitor.visit(flowItem);
                        }
                    }
                });
            }
        }
        for (IEventType eventType : getEventTypes()) {
            if (!visitor.visit(eventType)) {
                return;
            }
        }
    }
    
    /**
     * See {@link IApplicationFlow#establishObjectLinks()}.
     */
    public void establishObjectLinks()
    {
        // The order is nodes, then links, then event types. Links resolve ends that nodes have
        // established.
        super.establishObjectLinks();
        
        for( Iterator<IGraphDataNode> it = flowGraph.graphNodeIterator() ; it.hasNext() ; ) {
            AbstractFlowObject flowNode = (AbstractFlowObject)it.next().getData();
            flowNode.establishObjectLinks();
        }
        
        for ( Iterator<IGraphLink> it = flowGraph.graphLinkIterator() ; it.hasNext() ; ) {
            AbstractFlowObject link = (AbstractFlowObject)it.next();
            link.establishObjectLinks();
        }
        for (Iterator it = eventTypeList.iterator() ; it.hasNext() ; ) {
            AbstractFlowObject eventType = (AbstractFlowObject)it.next();
            eventType.establishObjectLinks();
        }
    }


    /**
     * A class to represent the connection between a from and a to node in the Application Flow.
     * It maintains a set of properties, Map properties.
     * <p> 
     * This data type is the data associated with an edge in the graph representing the Application Flow elements.
     * </p>
     */

    private class FlowNodeConnection extends AbstractFlowObject implements IConnection, IGraphLink {

        /**
         * The from node of the Connection.
         */
        private IGraphDataNode sourceNode;

        /**
         * The to Node of the Connection.
         */
        private IGraphDataNode targetNode;
        
        private List<IBendpoint> bendpoints = null;

        /**
         * Constructor for the FlowNodeConnection. The start and end nodes are both set to null.
         */
        FlowNodeConnection()
        {
            sourceNode = null;
            targetNode = null;
        }

        /**
         * Constructor for the FlowNodeConnnection.
         * @param source a IGraphDataNode representing the from Node of the FlowNodeConnection
         * @param target a IGraphDataNode representing the to Node of the FlowNodeConnection
         */
        FlowNodeConnection( IGraphDataNode source, IGraphDataNode target )
        {
            sourceNode = source;
            targetNode = target;
        }

        public boolean equals(Object obj)
        {
            if (obj instanceof FlowNodeConnection) {
                FlowNodeConnection that = (FlowNodeConnection)obj;
                // Two connections are equal when they have the same end nodes and the same source
                // and target ID properties. Otherwise the comparison falls back to the superclass.
                // Because hashCode is not overridden here, equal connections may hash differently.
                if (getSource() != null && getSource().equals(that.getSource()) &&
                    getTarget() != null && getTarget().equals(that.getTarget()) &&
                    getProperty("Connection.SourceObjectID").equals(that.getProperty("Connection.SourceObjectID")) &&
                    getProperty("Connection.TargetObjectID").equals(that.getProperty("Connection.TargetObjectID"))) {
                    return true;
                }
            }
            return super.equals(obj);
        }

        /**
         * Gets the application flow object corresponding to this application flow connection.
         * @return an IApplicationFlow object.
         */
        public IApplicationFlow getFlow() {
            return ApplicationFlow.this;
        }

        /**
         * See {@link IConnection#getSource()}.
         */
        public IFlowObject getSource() {
        	return (IAppFlowNode)sourceNode.getData();
        }

        /**
         * See {@link IConnection#getTarget()}.
         */
        public IFlowObject getTarget() {
            return (IAppFlowNode)targetNode.getData();
        }

        /**
         * See {@link IGraphLink#getEndNode()}.
         */
        public IGraphDataNode getEndNode() {
            return targetNode;
        }
        
        /**
         * See {@link IGraphLink#getStartNode()}.
         */
        public IGraphDataNode getStartNode() {
            return sourceNode;
        }
        
        /**
         * See {@link IGraphLink#contains(com.jaltatia.sce.callflow.util.IGraphDataNode)}.
         */
        public boolean contains( IGraphDataNode node ) {
            Object start = getStartNode();
            Object end = getEndNode();
            if(start != null && node.equals(start)) {
                return true;
            } else if (end != null && node.equals(end)) {
                return true;
            }
            return false;
        }

        /**
         * See {@link IXMLSerializable#readFromXML(Node)}.
         */
        public void readFromXML(Node node) throws XMLSerializationException
        {
            if (!node.getNodeName().equals("NodeConnection")) {
                throw new XMLSerializationException("Element must be a \"NodeConnection\" XML definition");
            }
            String connectionID = ((Element)node).getAttribute("id");
            setFlowObjectId(Integer.parseInt(connectionID));
            int sourceNodeId = 0;
            int targetNodeId = 0;
            NodeListIterator iterator = new NodeListIterator(node.getChildNodes());
            while (iterator.hasNext()) {
                Object nextNode = iterator.next();
                if (!(nextNode instanceof Element)) {
                    continue;
                }
                Element child = (Element)nextNode;
                String name = child.getNodeName();
                if (name.equals("SourceNode")) {
                    sourceNodeId = Integer.parseInt(child.getAttribute("id"));
                } else if (name.equals("TargetNode")) {
                    targetNodeId = Integer.parseInt(child.getAttribute("id"));
                } else if (name.equals("Property")) {
                    setProperty(child.getAttribute("name"), child.getAttribute("value"));
                } else if (name.equals("Bendpoint")) {
                    // An index of -1 appends the bendpoint, which keeps file order.
                    insertBendpoint(-1, Integer.parseInt(child.getAttribute("x")), Integer.parseInt(child.getAttribute("y")));
                }
            }
            // An id of 0 means the SourceNode or TargetNode element was missing. Both ends must be
            // present and must already exist in flowGraph, so nodes have to be read before
            // connections.
            if(sourceNodeId != 0 && targetNodeId != 0) {
                sourceNode = flowGraph.get(new Integer(sourceNodeId));
                targetNode = flowGraph.get(new Integer(targetNodeId));
                if (sourceNode == null || targetNode == null) {
                    throw new XMLSerializationException("Element does not contain a properly serialized NodeConnection.  Source and target nodes could not be obtained from the flow document");
                }
            } else {
                throw new XMLSerializationException("Element does not contain a properly serialized NodeConnection.  Source and target nodes could not be identified");
            }
        }

        /**
         * See {@link IXMLSerializable#writeToXML(Document, Element)}.
         */
        public void writeToXML(Document dom, Element parent) throws XMLSerializationException
        {
            Element connection = (Element)parent.appendChild(dom.createElement("NodeConnection"));
            // Connections always carry their own version 1.2, independent of the flow version.
            connection.setAttribute("version", "1.2");
            connection.setAttribute("id", Integer.toString(getFlowObjectId()));

            Element n = (Element)connection.appendChild(dom.createElement("SourceNode"));
            n.setAttribute("id", String.valueOf(getSource().getFlowObjectId()));
            
            n = (Element)connection.appendChild(dom.createElement("TargetNode"));
            n.setAttribute("id", String.valueOf(getTarget().getFlowObjectId()));

            for( Iterator it = properties.entrySet().iterator() ; it.hasNext() ; ) {
                Map.Entry entry = (Map.Entry)it.next();
                Element prop = (Element)connection.appendChild(dom.createElement("Property"));
                prop.setAttribute("name", (String)entry.getKey());
                prop.setAttribute("value",(String)entry.getValue());
            }
            
            // Serialize bendpoints.
            for( Iterator it = bendpointIterator() ; it.hasNext() ; ) {
                IBendpoint bendpt = (IBendpoint)it.next();
                Element bp = (Element)connection.appendChild(dom.createElement("Bendpoint"));
                bp.setAttribute("x",Integer.toString(bendpt.getXPosition()));
                bp.setAttribute("y",Integer.toString(bendpt.getYPosition()));
            }
        }
        
        /**
         * See {@link IConnection#bendpointIterator()}.
         */
        public Iterator<IBendpoint> bendpointIterator()
        {
            Iterator<IBendpoint> ib = EmptyIterator.emptyIterator();
            if (bendpoints != null) {
                ib = bendpoints.iterator();
            }
            return ib;
        }
        
        /**
         * See {@link IConnection#getBendpoint(int)}.
         */
        public IBendpoint getBendpoint(int index)
        {
            // A negative index is not checked and will throw from List.get.
            if (bendpoints != null && index < bendpoints.size()) {
                return bendpoints.get(index);
            } else {
                return null;
            } 
        }
        
        /**
         * See {@link IConnection#insertBendpoint(int, int, int)}.
         */
        public void insertBendpoint(int index, int xPos, int yPos)
        {
            if(bendpoints == null) {
                bendpoints = new ArrayList<IBendpoint>(5);
            }
            Bendpoint bp = new Bendpoint(xPos, yPos);
            if (index == -1) {
                bendpoints.add(bp);
            } else {
                bendpoints.add(index, bp);
            }
            fireStructureChange("Bendpoint", bp);
        }
        
        /**
         * See {@link IConnection#removeBendpoint(int)}.
         */
        public void removeBendpoint(int index)
        {
            // Removing a bendpoint from a connection that never had one fails this assertion.
            Assert.isNotNull(bendpoints);
            IBendpoint bp = bendpoints.get(index);
            bendpoints.remove(index);
            fireStructureChange("Bendpoint", bp);
        }
        
        /**
         * See {@link IConnection#updateBendpoint(int, int, int)}.
         */
        public void updateBendpoint(int index, int xPos, int yPos)
        {
            IBendpoint bp = new Bendpoint(xPos, yPos);
            if (bendpoints == null) {
                bendpoints = new ArrayList<IBendpoint>(5);
            }
            // An index past the end is passed to add. List.add accepts only an index equal to the
            // size, so a larger index throws IndexOutOfBoundsException.
            if (index >= bendpoints.size()) {
                bendpoints.add(index, bp);
            } else {
                bendpoints.set(index, bp);
            }
            fireStructureChange("Bendpoint", bp);
        }

        public String toString()
        {
            StringBuilder sb = new StringBuilder("Connection: ");
            sb.append(getSource());
            sb.append("--->");
            sb.append(getTarget());
            return sb.toString();
        }

        public void removeAllBendpoints()
        {
            // The list is dropped rather than kept empty, so the iterator and getBendpoint return
            // the empty case. No event is fired when the list was already null.
            if (bendpoints != null) {
                bendpoints.clear();
                bendpoints = null;
                fireStructureChange("Bendpoint", null);
            }
        }
    }

    private static class Bendpoint implements IBendpoint {
        private int x, y;
        public Bendpoint(int x, int y)
        {
            this.x = x;
            this.y = y; 
        }
        public int getXPosition()
        {
            return x;
        }
        public int getYPosition()
        {
            return y;
        }
    }

    //
    // Here begin the class declarations for the different
    // serialization schemes we need to support
    //
    
    private class FlowSerialization_1_2 implements IXMLSerializable
    {
        public void readFromXML(Node node) throws XMLSerializationException
        {
            if (!node.getNodeName().equals("ApplicationFlow")) {
                throw new XMLSerializationException("Element must be a \"ApplicationFlow\" XML definition");
            }
            String version = ((Element)node).getAttribute("version");
            if(!version.equals("1.2")) {
                throw new XMLSerializationException("Unsupported version " + version);
            }
            
            LOGGER.debug("Reading application flow version 1.2");
                      
            String pkg = ((Element)node).getAttribute("package");
            if (pkg.length() != 0) {
                setProperty("Package", pkg);
            }
            List<RootFlowItem> rootFlowItems = null;
            // A missing or empty nextObjectId attribute throws NumberFormatException.
            nextObjectId = Integer.parseInt(((Element)node).getAttribute("nextObjectId"));
            
            Element graph = null;
            Element eventTypes = null;
            for (Iterator iterator = new NodeListIterator(node.getChildNodes()).iterator() ; iterator.hasNext() ; ) {
                Node n = (Node)iterator.next();
                if (n.getNodeName().equals("FlowGraph")) {
                    graph = (Element)n;
                } else if (n.getNodeName().equals("ProjectEventTypes")) {
                    eventTypes = (Element)n;
                }
            }
            if (graph == null) {
                throw new XMLSerializationException("Element does not contain a FlowGraph element");
            }
            
            NodeList childNodeList = graph.getChildNodes();
            RootFlowItem details;
            CallflowPlugin plugin = CallflowPlugin.getDefault();
            
            for (Iterator childIterator = new NodeListIterator(childNodeList).iterator() ; childIterator.hasNext() ; ) {
                Node nextNode = (Node) childIterator.next();
                if (!(nextNode instanceof Element)) {
                    continue;
                }
                Element element = (Element) nextNode;
                if (element.getNodeName().equals("FlowNode")) {
                    String className = element.getAttribute("class");
                    IAppFlowNode flowNode;
                    try {
                        flowNode = (IAppFlowNode) plugin.newInstance(className, null, null);
                    } catch (Exception e) {
                        throw new XMLSerializationException("Error creating flow node.  Class type \"" + className + "\"", e);
                    }
                    flowNode.readFromXML(element);
                    addNode(flowNode);
                } else if (element.getNodeName().equals("FlowItem")) {
                    // Version 1.2 stores node details as separate FlowItem elements. They are
                    // linked only after every node and link has been read.
                    if(rootFlowItems == null) {
                        rootFlowItems = new ArrayList<RootFlowItem>(flowGraph.getNumGraphNodes());
                    }                   
                    try {
                        details = (RootFlowItem)FlowItemFactoryProvider.getInstance().newFlowItem(element);
                    } catch (Exception e) {
                        throw new XMLSerializationException(e);
                    }
                    details.setApplicationFlow(ApplicationFlow.this);
                    details.readFromXML(element);
                    rootFlowItems.add(details);
                            
                } else if(element.getNodeName().equals("NodeConnection")) {
                    FlowNodeConnection link = new FlowNodeConnection();
                    link.readFromXML(element);
                    addGraphLink(link);
                }
            }
            
            if(eventTypes != null) {
                // Event types may only be read into an empty flow, so reading twice would fail
                // here.
                Assert.isTrue(eventTypeList.isEmpty());
                
                //
                // Has not yet been read from XML.  Go ahead and build up the data structure.
                //
                NodeList etList = eventTypes.getChildNodes();
                IEventType eventType;
                for (Iterator eventNodeIterator = new NodeListIterator(etList).iterator() ; eventNodeIterator.hasNext() ; ) {
                    Node next = (Node) eventNodeIterator.next();
                    if (!(next instanceof Element)) {
                        continue;
                    }
                    Element e = (Element) next;
                    String className = e.getAttribute("class");
                    try {
                        eventType = (IEventType)Class.forName(className).newInstance();
                    } catch (Exception ex) {
                        throw new XMLSerializationException(ex);
                    }
                    ((EventType)eventType).setApplicationFlow(ApplicationFlow.this);
                    eventType.readFromXML(e);
                    addEventType(eventType);
                }
            }
            
            for (Iterator<IGraphDataNode> it = flowGraph.graphNodeIterator() ; it.hasNext() ;) {
                AbstractFlowObject flowNode = (AbstractFlowObject)it.next().getData();
                flowNode.establishObjectLinks();
            }

            for (Iterator<IGraphLink> it = flowGraph.graphLinkIterator() ;it.hasNext() ;) {
                AbstractFlowObject link = (AbstractFlowObject)it.next();
                link.establishObjectLinks();
            }
            if (rootFlowItems != null) {
                for (RootFlowItem flowitem : rootFlowItems) {
                    flowitem.establishObjectLinks();
                }
            }
            for (Iterator it = eventTypeList.iterator() ; it.hasNext() ; ) {
                AbstractFlowObject eventType = (AbstractFlowObject)it.next();
                eventType.establishObjectLinks();
            }
            
            if (rootFlowItems != null) {
                rootFlowItems.clear();
                rootFlowItems = null;
            }
        }

        public void writeToXML(Document dom, Element parent) throws XMLSerializationException
        {
            LOGGER.debug("Writing application flow version 1.2");
            Element appFlow = dom.createElement("ApplicationFlow");
            Node appendTo = (parent != null) ? parent : dom; 
            appendTo.appendChild(appFlow);
            appFlow.setAttribute("nextObjectId",String.valueOf(nextObjectId));
            appFlow.setAttribute("version","1.2");
            appFlow.setAttribute("package",getProperty("Package"));
            Element graph = (Element)appFlow.appendChild(dom.createElement("FlowGraph"));
            Element eventTypes = (Element)appFlow.appendChild(dom.createElement("ProjectEventTypes"));
            
            List<IAppFlowNode> flowNodes = new ArrayList<IAppFlowNode>();
            for (Iterator it = flowGraph.graphNodeIterator(); it.hasNext();) {
                IGraphDataNode element = (IGraphDataNode)it.next();
                IAppFlowNode node = (IAppFlowNode)element.getData();
                node.writeToXML(dom, graph);
                flowNodes.add(node);
            }
            // Node details are written after all nodes, matching the reader, which reads them
            // separately.
            for (IAppFlowNode node : flowNodes) {
                if (node.getNodeDetails() != null)
                    node.getNodeDetails().writeToXML(dom, graph);
            }
            for (Iterator<IGraphLink> it = flowGraph.graphLinkIterator(); it.hasNext();) {
                IGraphLink element =  it.next();
                IConnection link = (IConnection) element;
                link.writeToXML(dom, graph);
            }
            for (Iterator<IEventType> it = eventTypeList.iterator() ; it.hasNext() ;) {
                IEventType et = it.next();
                et.writeToXML(dom, eventTypes);
            }
        }
    }

    /**
     * This is the serialization plugin for flow version 3.1
     */
    private class FlowSerialization_3_1 implements IXMLSerializable
    {
        protected String getVersionString() 
        {
            return "3.1";
        }

        public void writeToXML(Document dom, Element parent)  throws XMLSerializationException
        {
            LOGGER.debug("Writing application flow version " + getVersionString());
            Element appFlow = dom.createElement("ApplicationFlow");
            Node appendTo = (parent != null) ? parent : dom; 
            appendTo.appendChild(appFlow);
            appFlow.setAttribute("nextObjectId",String.valueOf(nextObjectId));
            appFlow.setAttribute("version",getVersionString());
            appFlow.setAttribute("package",getProperty("Package"));
            Element graph = (Element)appFlow.appendChild(dom.createElement("FlowGraph"));
            Element eventTypes = (Element)appFlow.appendChild(dom.createElement("ProjectEventTypes"));
            
            for (Iterator it = flowGraph.graphNodeIterator(); it.hasNext();) {
                IGraphDataNode element = (IGraphDataNode)it.next();
                IAppFlowNode node = (IAppFlowNode)element.getData();
                node.writeToXML(dom, graph);
            }

            
            for (Iterator<IGraphLink> it = flowGraph.graphLinkIterator(); it.hasNext();) {
                IGraphLink element = it.next();
                IConnection link = (IConnection) element;
                link.writeToXML(dom, graph);
            }
            
            for (Iterator<IEventType> it = eventTypeList.iterator(); it.hasNext();) {
                IEventType et=it.next();
                et.writeToXML(dom,eventTypes);
            }
        }
    
        public void readFromXML(Node node) throws XMLSerializationException
        {
            // Ensure the top-level node of the DOM is an ApplicationFlow definition
            if (!node.getNodeName().equals("ApplicationFlow")) {
                throw new XMLSerializationException("Element must be a \"ApplicationFlow\" XML definition");
            }

            // Ensure the top-level node is of the appropriate version
            String version = ((Element)node).getAttribute("version");
            if (!version.equals(getVersionString())) {
                throw new XMLSerializationException("Unsupported version " + version);
            }
            
            LOGGER.debug("Reading application flow version: " + getVersionString());
            String pkg = ((Element)node).getAttribute("package");
            if (pkg.length() != 0) {
                setProperty("Package", pkg);
            }
            nextObjectId = Integer.parseInt(((Element)node).getAttribute("nextObjectId"));
            
            Element graph = null;
            Element eventTypes = null;
            for (Iterator iterator = new NodeListIterator(node.getChildNodes()).iterator() ; iterator.hasNext() ; ) {
                Node n = (Node)iterator.next();
                if (n.getNodeName().equals("FlowGraph")) {
                    graph = (Element)n;
                } else if (n.getNodeName().equals("ProjectEventTypes")) {
                    eventTypes = (Element)n;
                }
            }
            if (graph == null) {
                throw new XMLSerializationException("Element does not contain a FlowGraph element");
            }
            
            NodeList childNodeList = graph.getChildNodes();
            IAppFlowNode flowNode;
            FlowNodeConnection link;
            CallflowPlugin plugin = CallflowPlugin.getDefault();
            
            for (Iterator childIterator = new NodeListIterator(childNodeList).iterator(); childIterator.hasNext();) {
                Node nextNode = (Node) childIterator.next();
                if (!(nextNode instanceof Element)) {
                    continue;
                }
                Element element = (Element) nextNode;
                if (element.getNodeName().equals("FlowNode")) {
                    String className = element.getAttribute("class");
                    try {
                        flowNode = (IAppFlowNode) plugin.newInstance(className, null, null);
                    } catch (Exception e) {
                        throw new XMLSerializationException("Error creating flow node.  Class type \"" + className + "\"", e);
                    }
                    flowNode.readFromXML(element);
                    addNode(flowNode);
                } else if(element.getNodeName().equals("NodeConnection")) {
                    link = new FlowNodeConnection();
                    link.readFromXML(element);
                    addGraphLink(link);
                }
            }

            if(eventTypes != null) {
                Assert.isTrue(eventTypeList.isEmpty());
                
                //
                // Has not yet been read from XML.  Go ahead and build up the data structure.
                //
                NodeList etList = eventTypes.getChildNodes();
                IEventType eventType;
                for (Iterator eventNodeIterator = new NodeListIterator(etList).iterator() ; eventNodeIterator.hasNext() ; ) {
                    Node next = (Node) eventNodeIterator.next();
                    if (!(next instanceof Element)) {
                        continue;
                    }
                    Element e = (Element) next;
                    String className = e.getAttribute("class");
                    try {
                        eventType = (IEventType)Class.forName(className).newInstance();
                    } catch (Exception ex) {
                        throw new XMLSerializationException(ex);
                    }
                    ((EventType)eventType).setApplicationFlow(ApplicationFlow.this);
                    eventType.readFromXML(e);
                    addEventType(eventType);
                }
            }
            
            // Unlike 1.2, the 3.1 and 5.0 formats establish all links in one call once reading is
            // done.
            establishObjectLinks();
        }
    }

    /**
     * This class will return the version of the flow readers that should be used.  This
     * version must be the version that is the output format of the ApplcationFlow editor.  If you
     * add a new version here, you must create a new reader as well.
     */
    private class FlowSerialization_5_0 extends FlowSerialization_3_1 
    {
        /**
         * Version 5.0 uses the 3.1 layout with only the version string changed.
         */
        protected String getVersionString() 
        {
            return "5.0";
        }
    }

    /**
     * Pastes the flow objects contained in the clipboard element into this application flow.
     * The pasted objects are first read into a temporary flow, where their object IDs are
     * reassigned, dependent resources are copied (for deep copies between projects) and
     * variable naming conflicts are resolved, before they are added to this flow.
     *  
     * @param source the source of the copy operation.
     * @param target the taget of the copy operation.
     * @param docElem the element to paste
     * @param copyMode the mode for the copy operation (cut/copy)
     * @param deepCopy whether dependent resources are copied between projects
     * @param progressMonitor the progress monitor for the paste operation
     */
    public IApplicationFlow.IPasteResults pasteObjects(IFile source, IFile target, Element docElem, CallflowConstants.CopyMode copyMode, boolean deepCopy, IProgressMonitor progressMonitor)
    {
        PasteResult results = new PasteResult();
        
        // Cut and paste within one file never reaches variable conflict resolution; the assertion
        // below enforces this.
        boolean sameFile = (source.equals(target));        
        boolean sameProject = source.getProject().equals(target.getProject());
        LOGGER.debug("Pasting objects.  mode=[" + copyMode + "], same project=[" + sameProject + "] same file=[" + sameFile + "]");
        
        //
        // First lets make sure that we're not trying to copy data between
        // different project types.
        //
        if (!sameProject && !ProjectUtils.isProjectSameType(source.getProject(), target.getProject())) {
            LOGGER.warn("Cannot copy/paste this object across different project types.");
            IStatus problem = new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Cannot copy/paste this object across different project types.");
            results.addProblem(problem);
            return results; // <-- return abnormally!
        }
        
        int nextId = nextObjectId;
        if (!sameFile) {
            // Slot 0 holds the count of elements with an id, slot 1 the smallest id and slot 2 the
            // largest id. Slot 1 starts at Integer.MAX_VALUE so that the first id found replaces
            // it through Math.min. With no ids at all, slot 1 stays at MAX_VALUE and slot 2 stays
            // at 0.
            int[] pasteInfo = new int[3];
            pasteInfo[1] = Integer.MAX_VALUE;
            int[] pasteData = pasteInfo;
            getPasteDataInfo(docElem, pasteData);
            
            LOGGER.debug("Clipboard data contains:\n" +
                         "\t# items to be reassigned identifiers:  " + pasteData[0] + "\n" +
                         "\tsmallest ID:                           " + pasteData[1] + "\n" +
                         "\tlargest ID:                            " + pasteData[2] + "\n" +
                         "\tdelta:                                 " + (pasteData[2]-pasteData[1]) + "\n" +
                         "\tnext object ID in target callflow:     " + nextId);


            
            // Three cases decide the starting ID of the pasted objects. If every clipboard ID is
            // below nextId, fresh IDs cannot collide. If nextId plus the item count stays below
            // the smallest clipboard ID, the new IDs fit below the copied range. Otherwise
            // numbering restarts at the largest clipboard ID. Example: nextId 40, clipboard IDs
            // 30..90 with 12 items gives 52, which is not below 30, so nextId becomes 90 and the
            // first new ID is 91.
            if ( nextId > pasteData[2] ) {
                LOGGER.debug("Paste into callflow should succeed because callflow object IDs exceed the largest ID of the copied data");
            } else if ( (nextId+pasteData[0]) < pasteData[1] ) {
                LOGGER.debug("Paste into callflow should succeed because callflow object IDs are in a range less than the IDs of the copied data.");
            } else {
                LOGGER.warn("Paste into callflow *MAY* fail because there are potential conflicts with the IDs of copied data " +
                            "and the IDs of callflow objects.");
                LOGGER.warn("The target callflow will start using larger flow object ids to prevent conflicts.  New starting ID value: " + pasteData[2]);
                // Offset the starting ID to the largest ID of the copied data.
                nextId = pasteData[2]; 
            }
        }
        
        //
        // This is the "incoming" callflow to paste into the existing 
        // callflow for the target file.  Its ID numbering starts at the
        // offset computed above so that object IDs stay unique.
        //
        ApplicationFlow tempFlow = new ApplicationFlow(getFile());
        // The temporary flow takes its IDs from the computed offset. reassignObjectIDs then draws
        // from this counter, and the counter is copied back into this flow before the objects are
        // merged.
        tempFlow.nextObjectId = nextId;
        tempFlow.setProperty(ApplicationFlow.INTERNAL_PROP_COPYMODE, copyMode.toString());
        tempFlow.setProperty(ApplicationFlow.INTERNAL_PROP_COPYSAMEFILE, String.valueOf(sameFile));
        tempFlow.setProperty(ApplicationFlow.INTERNAL_PROP_COPYSAMEPROJECT, String.valueOf(sameProject));
        
        //
        // Now, build up the "incoming" flow from the XML DOM.  Problems with
        // the copied data are recorded in the paste results.
        //
        tempFlow.readFromPastedContents(docElem,results.problems);
        PasteOperation pasteOperation = null;
        
        //
        // For a deep copy between projects, the resources the pasted objects
        // depend on are copied by running a paste operation in the workspace.
        //
        if( !sameProject && deepCopy) {
            IProject sourceProject = source.getProject();
            IProject targetProject = target.getProject();
            pasteOperation = tempFlow.createPasteOperation(sourceProject, targetProject);
        }
        
        if (pasteOperation != null ) {
            try {
                IWorkspaceController wc = CorePlugin.getDefault().getWorkspaceController();
                IStatus status = wc.runPasteOperation(pasteOperation, progressMonitor);
                
                // A cancel returns before anything is merged, leaving this flow unchanged.
                if(status.getSeverity() == IStatus.CANCEL) {
                    LOGGER.info("User cancelled paste operation", status.getException() );
                    return results; //  <--- RETURN ABNORMALLY HERE!
                } else if (status.getSeverity() >= IStatus.WARNING) {
                    results.addProblem(status);
                }
            } catch (CoreException e) {
                results.addProblem(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, "Error running paste operation", e));
            }
        }

        // If the deep copy found no dependent resources, an empty operation is still created.
        // resolvePasteFailuresAndConflicts and updatePostPasteReferences then receive a non-null
        // PasteOperation.
        if (!sameProject && deepCopy && pasteOperation == null) {
            IProject sourceProject = source.getProject();
            IProject targetProject = target.getProject();
            pasteOperation = tempFlow.createPasteOperationIgnoreRescRef( sourceProject, targetProject);
        }

        results.setPasteOperation(pasteOperation);
        
        //
        // Resolve the variable conflicts with resource names that could arise
        // when pasting into the callflow.
        //
        if ( sameProject && ! copyMode.equals(CallflowConstants.CopyMode.COPY)){
            //
            // A cut/paste within the same callflow should never get here.
            //
            Assert.isTrue(!sameFile, "Sanity failure.. Should not get to this point for cut/paste in the same callflow!");

        } else {
            //
            // Try to resolve variable naming conflicts for the paste operation
            //
            tempFlow.resolvePasteFailuresAndConflicts(this,results);
        }
        
        //
        // Now iterate over every object in the incoming flow and give them
        // an opportunity to update references to resources, since they have
        // now been copied to their new locations.
        //
        tempFlow.updatePostPasteReferences(pasteOperation);
        // Copying the counter back keeps later IDs in this flow above every ID just handed out to
        // pasted objects.
        nextObjectId = tempFlow.nextObjectId;

        addAllObjects(tempFlow, results);

        return results;
    }
    
    /**
     * See {@link IApplicationFlow#getResourceReferences(PasteOperation)}.
     */
    public Set<ResourceReference> getResourceReferences(PasteOperation pasteOperation) {
        // This records the paste source and target projects before the references are gathered.
        pasteSource = pasteOperation.getSourceProject();
        pasteTarget = pasteOperation.getTargetProject();
        return getResourceReferences();
    }
    
    /**
     * See {@link IApplicationFlow#getResourceReferences()}.
     */
    public Set<ResourceReference> getResourceReferences() {
        // A LinkedHashSet drops duplicate references across nodes and keeps node order.
        Set<ResourceReference> resources = new LinkedHashSet<ResourceReference>();
        for (IAppFlowNode node : getNodes()) {
            Set<ResourceReference> refs = node.getResourceReferences();
            if (refs != null) {
                resources.addAll(refs);
            }
        }
        return resources;
    }
    
    /**
     * See {@link IApplicationFlow#updatePostPasteReferences(PasteOperation)}.
     */
    public void updatePostPasteReferences(final PasteOperation pasteOperation)
    {
        visitAllFlowObjects(new IFlowObjectVisitor() {
            public boolean visit(IFlowObject flowObject) {
                flowObject.updatePostPasteReferences(pasteOperation);
                return true;
            }
        });
    }

    /**
     * Post paste resolution step which is tasked with identifying and resolving
     * paste failures and conflicts. Failures and conflicts which are detected and 
     * resolved will be reported to the pasted result set.
     * 
     * @param targetFlow the target of the paste.
     * @param results the results of the paste.
     */
    private void resolvePasteFailuresAndConflicts(final ApplicationFlow targetFlow, final PasteResult results) {        
        visitAllFlowObjects(new IFlowObjectVisitor() {
            public boolean visit(IFlowObject flowObject) {
                if (flowObject instanceof IImplicitVariable) {
                    IImplicitVariable var = (IImplicitVariable)flowObject;
                    ResourceReference ref = var.getImplicitVariableReference();
                    if (ref == null) {
                        throw new IllegalArgumentException("Implicit variable returned null resource reference!");
                    }
                    PasteOperation pasteOperation = results.getPasteOperation();
                    // Variables whose resource was copied by the paste operation need no renaming.
                    // Any other implicit variable is checked against the variable names of the
                    // target project.
                    if (pasteOperation == null || !pasteOperation.isResourceCopied(ref)) {
                        resolveVariableConflicts(targetFlow, flowObject, results);
                    }
                }
                return true;
            }
        });
    }
    
    private void resolveVariableConflicts(ApplicationFlow targetFlow, IFlowObject implicitVariable, PasteResult results) {
        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
        IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
        
        Collection<String> projectVarNames = varProvider.getSortedResourceNames(targetFlow.getProject());
        String oldName = implicitVariable.getProperty("Name");
        String newName = CallflowPlugin.getDefault().getCallflowController().getUniqueVariableName(targetFlow, implicitVariable, projectVarNames, "Copy");
        // After a rename, a fake rename event is processed so that flow objects referring to the
        // old variable name are updated to the new one.
        if (!oldName.equals(newName)) {
            LOGGER.debug("Found conflict with implicit variable name.  Renaming: " + oldName + "-->" + newName);
            implicitVariable.setProperty("Name", newName);
            if (implicitVariable instanceof IAppFlowNode) {
                results.addRenamedNode((IAppFlowNode)implicitVariable, oldName);
            }
            ProjectChangeEventProcessor processor = new ProjectChangeEventProcessor(null, this, null);
            Collection<ProjectChangeEventEx> events = new ArrayList<ProjectChangeEventEx>(1);
            class FakeVariableInfo implements IVariableInfo,IJaltatiaResourceType {
                private String resourceName;
                public FakeVariableInfo(String name) {
                    resourceName = name;
                }
                public String getName() { return resourceName; }
                public IProject getProject() { return ApplicationFlow.this.getProject(); }
                public String toString() { return TEMP_VARINFO_RESOURCE_NAME + getName(); }
                public boolean isSimple() { return false; }
                public boolean isComplex() { return true; }
                public boolean getEditPolicyValue(String epName) { return false; }
                public String getProperty(String propertyId) { return null; }
                public String getId() { return "com.jaltatia.sce.variables"; }
                public String getVariableTypeFromExtensionPoint() { return null; }

                /* (non-Javadoc)
                 * @see com.jaltatia.ade.common.core.resources.IJaltatiaResourceType#getAdapter(Class)
                 */
                public Object getAdapter(Class adapter) {
                    if (adapter.equals(IJaltatiaResourceType.class)) {
                        return this;
                    }
                    return null;
                }

            };
            ProjectChangeEvent renameEvent = new ProjectChangeEvent(ProjectChangeEvent.ChangeType.RESOURCE_RENAMED, 
                                                                    new FakeVariableInfo(newName), 
                                                                    new FakeVariableInfo(oldName));
            events.add(new ProjectChangeEventEx(renameEvent));
            processor.processResourceChangeEvent(events);
        }
    }
    
    private PasteOperation createPasteOperation(IProject source, IProject target) {
        return createPasteOperation( source, target, false);
    }

    private PasteOperation createPasteOperation(IProject source, IProject target, boolean ignoreRescRef) {
        // Paste operations are only built for copies between different projects.
        if( source.equals(target) ) {
            throw new IllegalArgumentException("Source and target projects should not be the same for paste operations.");
        }
        // These fields are set before getResourceReferences so that nodes can see the source and
        // target projects of the paste.
        pasteSource = source;
        pasteTarget = target;
        Set<ResourceReference> references = getResourceReferences();
        // With no dependent resources, null means no workspace paste is needed. The ignore variant
        // still returns an empty operation.
        if (references.isEmpty()) {
            if(! ignoreRescRef) {
                LOGGER.debug("Easy... no dependant resources are needed for the paste operation!");
                return null;
            } else {
                return new PasteOperation(source, target);
            }
        }
        
        if (LOGGER.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder("Pasting callflow items requires the following dependant resources:");
            for (ResourceReference ref : references) {
                sb.append("\n\t");
                sb.append(ref);
            }
            LOGGER.debug(sb.toString());
        }
        
        PasteOperation operation = new PasteOperation(source, target);            
        operation.addResourceReferences(references);
        return operation;
    }
   
    private PasteOperation createPasteOperationIgnoreRescRef(IProject source, IProject target) {
        return createPasteOperation( source, target, true);
    }

    /**
     * Collects ID statistics of the clipboard data: pasteData[0] counts the elements
     * with an "id" attribute, pasteData[1] holds the smallest and pasteData[2] the largest ID.
     */
    private void getPasteDataInfo(Node node, int[] pasteData) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            String id = ((Element) node).getAttribute("id");
            if (id != null && id.length() != 0) {
                // Every element with an id counts, including nested flow items. A non-numeric id
                // throws NumberFormatException.
                int idNum = Integer.parseInt(id);
                pasteData[0]++;
                pasteData[1] = Math.min(pasteData[1], idNum);
                pasteData[2] = Math.max(pasteData[2], idNum);
            }
        }
        for (Iterator iterator = new NodeListIterator(node.getChildNodes()).iterator() ; iterator.hasNext() ; ) {
            Node child = (Node) iterator.next();
            getPasteDataInfo(child, pasteData);
        }
    }

    /**
     * Reads the flow nodes and connections of the clipboard data into this flow and
     * assigns new object IDs to them.  Problems are recorded and reading goes on.
     */
    private void readFromPastedContents(Element docElem, List<IStatus> problems) {
        LinkedList<Element> connectionElements = new LinkedList<Element>();
        for (Iterator iterator = new NodeListIterator(docElem.getChildNodes()).iterator() ; iterator.hasNext() ; ) {
            Node node = (Node) iterator.next();
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            if (element.getNodeName().equals("FlowNode")) {
                String className = element.getAttribute("class");
                IAppFlowNode flowNode;
                try {
                    flowNode = (IAppFlowNode) CallflowPlugin.getDefault().newInstance(className, null, null);
                    flowNode.readFromXML(element);
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder("Error creating flow node from clipboard data.  Class type: ");
                    sb.append(className);
                    sb.append(". Proceeding to read clipboard data.");
                    LOGGER.warn(sb, e);
                    problems.add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), 0, sb.toString(), e));
                    continue;
                }
                addNode(flowNode);
            } else if (element.getNodeName().equals("NodeConnection")) {
                // Connections are read once all nodes are in place.
                connectionElements.add(element);
            } else {
                String err = "Unsupported element in the clipoard data " + node.getNodeName();
                LOGGER.error(err);
                problems.add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), 0, err, null));
            }
        }

        // Connections are read in a second pass. readFromXML resolves source and target through
        // flowGraph, so every node must already be present. A connection whose node failed to load
        // is reported as a warning and skipped.
        for (Element element : connectionElements) {
            FlowNodeConnection link = new FlowNodeConnection();
            try {
                link.readFromXML(element);
            } catch (XMLSerializationException e) {
                String err = "Error creating connection from clipboard data.  Proceeding to read clipboard data.";
                LOGGER.warn(err, e);
                problems.add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), 0, err, e));
                continue;
            }
            addGraphLink(link);
        }
        establishObjectLinks();
        // IDs are reassigned only after links are established, so that references made through the
        // old IDs are resolved first. The connection ID properties are then rewritten to the new
        // IDs.
        reassignObjectIDs();
    }

    /**
     * Gives every node, flow item and connection of this flow a new object ID and
     * updates the connection properties that refer to the old IDs.
     */
    private void reassignObjectIDs() {
        Collection<IAppFlowNode> nodes = getNodes();
        int initialSize = nodes.size();
        for (IAppFlowNode node : nodes) {
            // The node collection was snapshotted before the loop. rekeyGraphNode can replace an
            // entry that already has the new key, which shrinks the graph. That case is only
            // logged, and the loop goes on.
            if (initialSize != flowGraph.getNumGraphNodes()) {
                LOGGER.error("Detected inconsistency in number of nodes in callflow graph during ID reassignment.  There will probably be an error somewhere!");
                initialSize = flowGraph.getNumGraphNodes();
            }
            Integer oldNodeID = new Integer(node.getFlowObjectId());
            Integer newNodeID = getNextObjectId();
            ((FlowNode) node).assignNewFlowObjectId(newNodeID);
            // The node gets its new ID before the graph entry is rekeyed. Both must agree, or
            // getNode and the connection lookups will miss the node.
            IGraphDataNode replaced = flowGraph.rekeyGraphNode(oldNodeID, newNodeID);
            if (replaced != null) {
                LOGGER.warn("Replaced a data node in the graph with rekey operation! " + node + " replaced " + replaced.getData());
            }
            LOGGER.debug("Flow node ID changed from " + oldNodeID + " to " + newNodeID);

            // Only target-side properties are updated here. Source-side properties refer to child
            // flow items, and those are handled in the visitor below.
            for (IConnection connection : getConnectionsToNode(node)) {
                if (connection.getProperty("Connection.TargetObjectID").equals(oldNodeID.toString())) {
                    connection.setProperty("Connection.TargetObjectID", newNodeID.toString());
                    LOGGER.debug("Connection target node ID property changed from " + oldNodeID + " to " + newNodeID);
                }
            }

            if (node.getNodeDetails() != null) {
                final Collection<IConnection> srcConnections = getConnectionsFromNode(node);
                node.getNodeDetails().visitChildren(new IFlowItem.IFlowItemVisitor() {
                    public void visit(IFlowItem flowItem) {
                        int oldItemId = flowItem.getFlowObjectId();
                        ((FlowItem) flowItem).assignNewFlowObjectId(getNextObjectId());
                        int newItemId = flowItem.getFlowObjectId();
                        LOGGER.debug("Flow item ID changed from " + oldItemId + " to " + newItemId);
                        // Only linkable flow items can be the source of a connection. For those,
                        // the source ID property is rewritten from the old item ID to the new one.
                        if (!srcConnections.isEmpty() && flowItem instanceof LinkableFlowItem) {
                            for (IConnection connection : srcConnections) {
                                if (connection.getProperty("Connection.SourceObjectID").equals(String.valueOf(oldItemId))) {
                                    connection.setProperty("Connection.SourceObjectID", String.valueOf(newItemId));
                                    LOGGER.debug("Connection source item ID property changed from " + oldItemId + " to " + newItemId);
                                }
                            }
                        }
                    }
                });
            }
        }

        // Connections are renumbered last, after all nodes and items. New connection IDs therefore
        // come after every node and item ID in this pass.
        for (Iterator<IGraphLink> it = flowGraph.graphLinkIterator() ; it.hasNext() ; ) {
            FlowNodeConnection connection = (FlowNodeConnection) it.next();
            int oldId = connection.getFlowObjectId();
            connection.assignNewFlowObjectId(getNextObjectId());
            int newId = connection.getFlowObjectId();
            LOGGER.debug("Connection ID changed from " + oldId + " to " + newId);
        }
    }

    private static class PasteResult implements IApplicationFlow.IPasteResults {
        private List<IAppFlowNode> addedNodes;
        private List<IConnection> addedConnections;
        private List<IEventType> addedEvents;
        private List<IStatus> problems = new LinkedList<IStatus>();
        private Map<IAppFlowNode, String> renamedNodes;
        private PasteOperation pasteOperation;
        
        public List<IConnection> getAddedConnections() {
            if (addedConnections == null) {
                return Collections.emptyList();
            }
            return addedConnections;
        }

        public List<IEventType> getAddedEvents() {
            if (addedEvents == null) {
                return Collections.emptyList();
            }
            return addedEvents;
        }

        public List<IAppFlowNode> getAddedNodes() {
            if (addedNodes == null) {
                return Collections.emptyList();
            }
            return addedNodes;
        }

        public Map<IAppFlowNode, String> getRenamedNodes() {
            if (renamedNodes == null) {
                return Collections.emptyMap();
            }
            return renamedNodes;
        }

        public List<IStatus> getProblems() {
            return problems;
        }

        public PasteOperation getPasteOperation() {
            return pasteOperation;
        }
        
        void addProblem(IStatus problem) {
            problems.add(problem);
        }
        void addNode(IAppFlowNode node) {
            if (addedNodes == null) {
                addedNodes = new LinkedList<IAppFlowNode>();
            }
            addedNodes.add(node);

        }
        void addConnection(IConnection connection) {
            if (addedConnections == null) {
                addedConnections = new LinkedList<IConnection>();
            }
            addedConnections.add(connection);

        }
        void addRenamedNode(IAppFlowNode node, String oldName) {
            if (renamedNodes == null) {
                renamedNodes = new HashMap<IAppFlowNode, String>();
            }
            renamedNodes.put(node, oldName);
        }
        void setPasteOperation(PasteOperation pasteOperation) {
            this.pasteOperation = pasteOperation;
        }
    }

    /**
     * Returns the symbolic nodes that reference the given node.  The references of
     * each node are tracked in the nodeReferenceMap through addSymbolicReference and
     * removeSymbolicReference.
     * 
     * @see com.jaltatia.sce.callflow.IApplicationFlow#getSymbolicNodes(com.jaltatia.sce.callflow.IAppFlowNode)
     */
    public Collection<IAppFlowNode> getSymbolicNodes(IAppFlowNode node) {
        Set<IFlowObjectReference> set = nodeReferenceMap.get(node);
        Collection<IAppFlowNode> symbolicNodes = null;
        if (set != null) {
            for (IFlowObjectReference r : set) {
                // Only references that are SymbolicNode instances are returned. Other references
                // still count in getReferenceCount.
                if (r instanceof SymbolicNode) {
                    if( symbolicNodes ==  null) {
                        symbolicNodes = new LinkedList<IAppFlowNode>();
                        symbolicNodes.add((IAppFlowNode)r);
                    } else {
                        symbolicNodes.add((IAppFlowNode) r);
                    }
                }
            }
        }

        if( symbolicNodes == null) {
            return Collections.emptyList();
        }
        return symbolicNodes;
    }

    int removeSymbolicReference(IAppFlowNode node, IFlowObjectReference ref) {
        Set<IFlowObjectReference> set = nodeReferenceMap.get(node);
        if (set != null) {
            if (!set.remove(ref)) {
                LOGGER.warn("Reference item [" + ref + "] was not found in the reference set for node: " + node);
            }
            // Empty sets are removed, so getReferenceCount returns 0 for them. A return of -1
            // means the node had no set.
            if (set.isEmpty()) {
                nodeReferenceMap.remove(node);
            }
            LOGGER.debug("Removed reference to node [" + node + "].  New count: " + set.size());
            return set.size();
        }
        
        LOGGER.warn("Node [" + node + "] does not have any references.  Reference [" + ref + "] is pointing to something else!");
        return -1;
    }
    
    int addSymbolicReference(IAppFlowNode node,  IFlowObjectReference ref) {
        Set<IFlowObjectReference> set = nodeReferenceMap.get(node);        
        if (set == null) {
            set = new HashSet<IFlowObjectReference>();
            nodeReferenceMap.put(node, set);
        }
        set.add(ref);
        LOGGER.debug("Added reference to node [" + node + "].  New count: " + set.size());
        return set.size();
    }
    
    public int getReferenceCount(IAppFlowNode node) {
        Set<IFlowObjectReference> set = nodeReferenceMap.get(node);
        return (set != null) ? set.size() : 0;
    }

    /**
     * Adds the nodes and connections of the pasted flow into this flow.  Nodes this
     * flow does not accept are reported as problems and their links are dropped;
     * name conflicts of navigable nodes are resolved by renaming.
     * 
     * @param  tempFlow the flow object that holds the pasted contents.
     * @param  results  a collection to record paste operation results.
     */

    private void addAllObjects(ApplicationFlow tempFlow, PasteResult results) {
        // Property change events are suppressed during the bulk merge. A single structure change
        // is fired once events are enabled again in the finally block.
        setEnabledFirePropertyChangeEvents(false);
        try {
            IAppFlowNode node;
            Collection<IAppFlowNode> nodes = tempFlow.getNodes();
            for (Iterator<IAppFlowNode> iter = nodes.iterator() ; iter.hasNext() ; ) {
                node = iter.next();
                if (!acceptNewNode(node))
                {
                    LOGGER.warn("Application flow will not accept this node " + node);
                    results.addProblem(new Status(
                        IStatus.WARNING, 
                        CallflowPlugin.getPluginId(), 
                        0, 
                        new String("Application flow will not accept this node " + node),
                        null));
                    
                    // Note that we need to remove the links associated with this nodes as well.
                    List<IConnection> connections = new LinkedList<IConnection>(tempFlow.getConnectionsFromNode(node));
                    connections.addAll(tempFlow.getConnectionsToNode(node));

                    // The connection list is copied before removal, so removeFlowNodeLink does not
                    // change a collection being iterated. Rejected nodes stay in tempFlow, but
                    // their links are dropped so that they are not added below.
                    for (IConnection connection : connections) {
                        LOGGER.debug("Removing link to/from node that cannot be added.");
                        tempFlow.removeFlowNodeLink(connection);
                    }
                } else {
                    String name = node.getProperty("Name");
                    // Only navigable nodes with a non-empty name are renamed. Example: "Menu"
                    // becomes "MenuCopy", then "MenuCopy2", "MenuCopy3" and so on; "MenuCopy1" is
                    // never used.
                    if( node.isNavigable() && name.length() != 0 && findFlowNodeByName(name) != null) {
                        LOGGER.debug("Name conflict with node being added to flow: " + name + ". Finding new name.");
                        String newName = name + "Copy";
                        int count = 1;
                        while (findFlowNodeByName(newName) != null ) {
                            newName = name + "Copy" + (++count);
                        }
                        LOGGER.debug("New name for the added node: " + newName);
                        node.setProperty("Name", newName);
                        results.addRenamedNode(node, name);
                    }

                    results.addNode(addNode(node));
                }
            }
            
            IConnection link;
            // All remaining links in tempFlow are re-added here. Their ends point at the graph
            // nodes of tempFlow, whose data are the same node objects now added to this flow.
            for(Iterator<IGraphLink> it = tempFlow.flowGraph.graphLinkIterator() ; it.hasNext(); ) {
                link = (IConnection)it.next();
                results.addConnection(addGraphLink(link));
            }
            
            for( IAppFlowNode n : results.getAddedNodes() ) {
                ((FlowNode)n).establishObjectLinks();
            }
            
        } finally {
            setEnabledFirePropertyChangeEvents(true);
        }

        fireStructureChange(PROP_FLOW_DETAILS, this);
        // Only one PROP_CHILD event is fired, for the first navigable added node, rather than one
        // per node.
        for (Iterator it=results.getAddedNodes().iterator() ; it.hasNext() ; ) {
            IAppFlowNode node = (IAppFlowNode)it.next();
            if (node.isNavigable()) {
                fireStructureChange(PROP_CHILD, node);
                break;
            }
        }        
    }

    /**
     * Returns <code>true</code> if the passed in node can be added to this application flow.
     * <code>AppRoot</code> nodes are never accepted.  The main flow accepts at most one
     * <code>Return</code> and no <code>SubEntry</code> or <code>SubReturn</code>; other flows
     * accept no <code>Return</code> and no <code>SubEntry</code>.
     *  
     * @param newNode an object derived from <code>IAppFlowNode</code>
     */
    public boolean acceptNewNode(IAppFlowNode newNode) {
        // An AppRoot is never accepted by paste, whatever the flow is.
        if(newNode instanceof AppRoot) 
            return false;

        if ( CallflowPlugin.getDefault().getCallflowController().isProjectMainFlow(this) ) {
            //
            // Should not allow more than one "Return" in the same main flow.
            //
            if( newNode instanceof Return ) {
                // The main flow accepts a Return only if it does not already have one.
                for (IAppFlowNode node : getNodes()) {
                    if( node instanceof Return ) {
                        return false;
                    }
                }
            } else if(newNode instanceof SubEntry) {
                return false;
            } else if( newNode instanceof SubReturn) {
                return false;
            }
        } else {
            // A Sub-flow should not allow Return
            if( newNode instanceof Return) {
                return false;
            } else if (newNode instanceof SubEntry ) {
                return false;
            }
        }

        return true;        
    }
}
