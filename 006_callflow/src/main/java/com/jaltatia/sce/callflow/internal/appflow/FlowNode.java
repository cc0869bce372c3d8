package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.ade.common.core.utils.IXMLSerializable;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.sce.callflow.FlowItemFactoryProvider;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.AbstractFlowObject;
import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.RootFlowItem;
import com.jaltatia.sce.core.ResourceReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is the base class for all Application Flow objects. Application
 * Flow objects may contain a root flow item that may in turn contain object
 * models for more elaborate dialogs.
 */
public abstract class FlowNode extends AbstractFlowObject implements IAppFlowNode {
    /**
     * This property is used to mark up property change events that 
     * have to do with a node's detail view changing in some way.
     */
    public static final String PROP_DETAILS = "NodeDetails"; 

    /**
     * More specific property name indicting that the to link(s) have changed 
     * beneath this node 
     */
    public static final String PROP_LINK_TO = "LinkToNode";
    /**
     * More specific property name indicting that the from link(s) have changed 
     * beneath this node 
     */
    public static final String PROP_LINK_FROM = "LinkFromNode";    

    /**
     * Contains the details contained within this node object.
     */
    private IRootFlowItem nodeDetails;


    /** 
     * The application flow that this node belongs to.
     */
    private IApplicationFlow applicationFlow;

    /**
     * Initialize the object ids for all of the node details
     * that are below this node in the hierarchy. The ids are taken
     * from the application flow this node belongs to.
     */
    public void initializeNodeDetailObjectIDs() { 
        // Only details whose root still has no id (-1) are numbered, so a second call is a no-op
        // once ids are assigned.
        if (getNodeDetails() != null &&
            getNodeDetails().getFlowObjectId() == -1) {
            // need to assign all flow ids on this
            getNodeDetails().visitChildren(new IFlowItem.IFlowItemVisitor() {
                // The flow is captured once when the visitor is built; getFlow() must already
                // return an ApplicationFlow here or the cast fails.
                private ApplicationFlow flow;
                
                {
                    flow = (ApplicationFlow) getFlow();
                }
                
                public void visit(IFlowItem flowItem) {
                    // Every child must still be unnumbered; a partly numbered tree is treated as a
                    // broken state rather than renumbered.
                    if (flowItem.getFlowObjectId() != -1) {
                       throw new IllegalStateException("FlowItem ID has already been set!  Name: " + flowItem.getProperty("Name") + ".  Class: " + flowItem.getClass().getName());
                    }
                    
                ((FlowItem)flowItem).setFlowObjectId(flow.getNextObjectId());
                }
            });
        }
            
    }
    
	@Override
	public boolean isNavigable() {
		// Default to true for FlowNode. Override if necessary for 
		// special types of FlowNodes
		return true;
	}    

    /**
     * A link leaving this node reports its target; one arriving reports its source, so listeners
     * always get the node at the other end.
     */
    void sourceLinkCreated(IConnection link) {
        fireStructureChange(PROP_LINK_FROM, link.getTarget());
    }
    
    void targetLinkCreated(IConnection link) {
        fireStructureChange(PROP_LINK_TO, link.getSource());
    }
    
    void sourceLinkDeleted(IConnection link) {
        fireStructureChange(PROP_LINK_FROM, link.getTarget());
    }
    
    void targetLinkDeleted(IConnection link) {
        fireStructureChange(PROP_LINK_TO, link.getSource());
    }    
  
    /**
     * {@inheritDoc}
     */
    public void readFromXML(Node element) throws XMLSerializationException {
        //FlowNode object should know how to read itself from XML. 
        //Version 1.2 nodes are parsed using NodeSerialization_1_2,
        //version 3.1 nodes are parsed using NodeSerialization_3_1

        IXMLSerializable helper = null;

        // Missing attribute yields an empty string, which matches neither version and leaves
        // helper null.
        String version = ((Element)element).getAttribute("version");

        if(version.equals("1.2")) {
            helper = new NodeSerialization_1_2();
        } else if(version.equals("3.1")) {
            helper = new NodeSerialization_3_1();
        }

        // Any version other than 1.2 or 3.1 ends in a NullPointerException here rather than a
        // serialization error.
        helper.readFromXML(element);   
    }

    /**
     * {@inheritDoc}
     */
    public void writeToXML(Document dom, Element parent) throws XMLSerializationException {
        // nodes are always written in the 3.1 format
        IXMLSerializable helper = new NodeSerialization_3_1();
        // Writing always uses 3.1, so a file read as 1.2 is upgraded on the next save.
        helper.writeToXML(dom, parent);
    }



    /**
     * Format 1.2 carries only properties; node details are neither written nor read.
     */
    private class NodeSerialization_1_2 implements IXMLSerializable
    {

        /**
         * Serializes a FlowNode object to XML.
         *
         * @param dom the DOM in which objects are to be represented as elements.
         * @param parent the parent element under which this object will be a
         * 		sub-element.
         */
        public void writeToXML(Document dom, Element parent) throws XMLSerializationException {
            // Create an element for the node and set its properties
            if (getFlowObjectId() == -1) { 
                throw new XMLSerializationException("Flow Node does not have a unique identifier set.");
            }          
            Element flowNode = (Element)parent.appendChild(dom.createElement("FlowNode"));
            flowNode.setAttribute("class", FlowNode.this.getClass().getName());
            flowNode.setAttribute("id", String.valueOf(getFlowObjectId()));
            flowNode.setAttribute("version", "1.2");

            // save the properties
            Iterator<Map.Entry<String, String>> iter = properties.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();					 
                // Empty property values are dropped, so on read they come back as whatever the
                // property default is.
                if (entry.getValue().length() == 0)
                    continue;

                Element prop = (Element) flowNode.appendChild(dom.createElement("Property"));

                prop.setAttribute("name", entry.getKey());
                prop.setAttribute("value", entry.getValue());
            }	        
        }


        public void readFromXML(Node element) throws XMLSerializationException {
            if(!element.getNodeName().equals("FlowNode")) {
                throw new XMLSerializationException("Element must be a \"FlowNode\" XML definition");
            }

            Element node = (Element) element;

            // The id is set before the version check, so a rejected element still changes this
            // node's id; a non-numeric id throws NumberFormatException.
            setFlowObjectId(Integer.parseInt(node.getAttribute("id")));

            String version = node.getAttribute("version");

            if ( ! version.equals("1.2") ) { 
                throw new XMLSerializationException("Unsupported version "+version);
            }

            Iterator iter = new NodeListIterator(element.getChildNodes()).iterator();

            while(iter.hasNext())
            {
                Node child = (Node) iter.next();

                if(!(child instanceof Element)) {
                    continue;
                }

                Element e = (Element) child;

                if(e.getNodeName().equals("Property")) {
                    setProperty(e.getAttribute("name"), e.getAttribute("value"));
                }
            }
        }
    }


    private class NodeSerialization_3_1 implements IXMLSerializable{

        /**
         * Serializes a FlowNode object to XML.
         *
         * @param dom the DOM in which objects are to be represented as elements.
         * @param parent the parent element under which this object will be a
         * 		sub-element.
         */
        public void writeToXML(Document dom, Element parent) throws XMLSerializationException {
            // Create an element for the node and set its properties

            if (getFlowObjectId() == -1) { 
                throw new XMLSerializationException("Flow Node does not have a unique identifier set.");
            }

            Element flowNode = (Element)parent.appendChild(dom.createElement("FlowNode"));
            flowNode.setAttribute("class", FlowNode.this.getClass().getName());
            flowNode.setAttribute("id", String.valueOf(getFlowObjectId()));
            flowNode.setAttribute("version", "3.1");

            // save the properties
            Iterator<Map.Entry<String, String>> iter = properties.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();					 
                if (entry.getValue().length() == 0)
                    continue;

                Element prop = (Element) flowNode.appendChild(dom.createElement("Property"));

                prop.setAttribute("name", entry.getKey());
                prop.setAttribute("value", entry.getValue());
            }	        

            // Details are nested inside the FlowNode element, which is where readFromXML looks for
            // the FlowItem child.
            if (nodeDetails != null) {
                nodeDetails.writeToXML(dom, flowNode);
            }					
        }


        public void readFromXML(Node element) throws XMLSerializationException {
            if(!element.getNodeName().equals("FlowNode")) {
                throw new XMLSerializationException("Element must be a \"FlowNode\" XML definition");
            }

            Element node = (Element) element;

            setFlowObjectId(Integer.parseInt(node.getAttribute("id")));

            String version = node.getAttribute("version");

            if ( ! version.equals("3.1") ) { 
                throw new XMLSerializationException("Unsupported version "+version);
            }

            Iterator iter = new NodeListIterator(element.getChildNodes()).iterator();

            while(iter.hasNext())
            {
                Node child = (Node) iter.next();

                if(!(child instanceof Element)) {
                    continue;
                }

                Element e = (Element) child;

                if(e.getNodeName().equals("Property")) {
                    setProperty(e.getAttribute("name"), e.getAttribute("value"));
                } else if(e.getNodeName().equals("FlowItem")) {
                    RootFlowItem details;
                    try {
                        // The factory result must be a RootFlowItem; any other kind fails the cast
                        // and is wrapped with the factory errors.
                        details =(RootFlowItem) FlowItemFactoryProvider.getInstance().newFlowItem(e);
                    } catch(Exception ex) {
                        throw new XMLSerializationException(ex);
                    }
                    // The flow is attached before reading so the details can reach it while they
                    // load.
                    details.setApplicationFlow(getFlow());
                    details.readFromXML(e);
                    // A second FlowItem child trips the single assignment check in setNodeDetails.
                    setNodeDetails(details); 
                }
            }					
        }
    }




    /**
     * Returns the object that holds dialog-specific data associated with a
     * dialog itemization.
     *
     * @return the object that describes the details of this dialog itemization.
     */
    public IRootFlowItem getNodeDetails() {
        return nodeDetails;
    }
    
    /**
     * Counts calls to setNodeDetails; any call after the first fails the assertion, even one
     * passing null.
     */
    private int tempSanityCheck = 0;

    /**
     * Sets the details of a particular application item in a dialog.  A dialog
     * is made up of a collection of application items that are represented by an
     * entity of some kind, such as a "block", or a "menu", or one of many
     * others.  These details depend in kind on the type of the application
     * item's root object.
     *
     * @param nodeDetails the object that holds dialog-specific data
     * associated with one dialog item.
     */
    public void setNodeDetails(IRootFlowItem nodeDetails) {
        // node details may only be assigned once
        Assert.isTrue(++tempSanityCheck == 1,
            "Node details set multiple times");
        
        this.nodeDetails = nodeDetails;
        
        if (nodeDetails != null) {
            // Any property change on the details is forwarded as a structure change of this node
            // under PROP_DETAILS.
            nodeDetails.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // informs anyone listening on the node
                    // that the detail structure (but not properties)
                    // have changed 
                    fireStructureChange(PROP_DETAILS, getNodeDetails());
                }
            });
            
            // Back link set last, after the listener, so the details know their owning node.
            nodeDetails.setFlowNode(this);
        }
    }
    
    /**
     * Gets the application flow that this object belongs
     * to.
     * 
     * @return The application flow that this node belongs to.
     */    
    public IApplicationFlow getFlow() {
        return applicationFlow;
    }
    
    /**
     * Sets the application flow that this object belongs
     * to.
     * @param applicationFlow The application flow that this node belongs to.
     */
    public void setApplicationFlow(IApplicationFlow applicationFlow) {
        this.applicationFlow = applicationFlow;
        // Keeps the details pointing at the same flow as their node.
        if (getNodeDetails() != null) {
            ((RootFlowItem)getNodeDetails()).setApplicationFlow(applicationFlow);
        }
    }

    /**
     * {@inheritDoc}
     */
    public IFlowItem findFlowItem(final int itemId) {
        final IFlowItem[] item = new IFlowItem[1];
        if (getNodeDetails() != null) {
            getNodeDetails().visitChildren(new IFlowItem.IFlowItemVisitor() {
               public void visit(IFlowItem flowItem) {
                if (flowItem.getFlowObjectId() == itemId) {
                    // Ids are expected to be unique; a second match fails the assertion. Returns
                    // null when nothing matches or there are no details.
                    Assert.isTrue(item[0] == null);
                    item[0] = flowItem;
                }
                 
               } 
            });
        }
        return item[0];
    }

    public void establishObjectLinks() {
        super.establishObjectLinks();
        if (getNodeDetails() != null) {
            ((RootFlowItem)getNodeDetails()).establishObjectLinks();
        }
    }

    /**
     * Returns a set of resource references required by this node
     * to compile. 
     */  
    public Set<ResourceReference> getResourceReferences() {
        // With details present, the references come from them alone and the inherited set is not
        // consulted.
        return (getNodeDetails() != null)?getNodeDetails().
            getResourceReferences():super.getResourceReferences();
    }      

} // end class FlowNode
