package com.jaltatia.ade.common.core.utils.xml;

import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract base class for composite nodes. This class
 * takes care of constructing XObject hierarchy for child nodes. All other node
 * manipulation is handled by subclasses.
 */
public abstract class XCompositeObject extends XObject {
    /**
     * Constructs XObject hierarchy for child nodes.
     * @param node XML node that is translated to XObject.
     * @throws XMLSerializationException Exception thrown if a child object
     * could not be instantiated or read from XML.
     */
    public final void readFromXML(Node node) throws XMLSerializationException {
        // Translate every child node to XObject
        NodeListIterator itr = new NodeListIterator(node.getChildNodes());
        // The iterator is used through the raw Iterator interface, so each child comes back as
        // Object and must be cast.
        while (((Iterator) itr).hasNext()) {
            Node child = (Node) ((Iterator) itr).next();

            // Ignore non-element nodes
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            
            // De-serialize
            try {
                // A null result means the subclass does not map this element; it is skipped
                // without error.
                XObject object = createObjectFromXML(child);
                if (object != null) {
                    // The hook runs before objectReadFromXML, so the child is fully read before
                    // the subclass records it.
                    objectCreated(child, object);
                    objectReadFromXML(child, object);
                }
            } catch (InstantiationException e) {
                throw new XMLSerializationException(e);
            } catch (IllegalAccessException e) {
                throw new XMLSerializationException(e);
            }
        }        
    }

    /**
     * Create child XObject (de-serialize) from XML node.
     * @param node XML node that is translated to XObject.
     * @return Created XObject or <code>null</code> if the node is not translated.
     * @throws InstantiationException Object could not be instantiated.
     * @throws IllegalAccessException Object could not be instantiated.
     */
    protected abstract XObject createObjectFromXML(Node node) throws InstantiationException, IllegalAccessException;
    
    /**
     * Called when xobject has been created from node.
     * Default implemented performs a readFromXML.
     */
    protected void objectCreated(Node node, XObject object) throws XMLSerializationException {
    	object.readFromXML(node);
    }
    
    /**
     * Called when object has been de-serialized from node.
     * @param node Associated node.
     * @param object XObject created for the node.
     */
    protected abstract void objectReadFromXML(Node node, XObject object);
    
    public final void writeToXML(Document doc, Element parent) throws XMLSerializationException {
        // TODO: Re-serialization is a work in progress...
        throw new IllegalStateException("Not done!");
    }
    
    /**
     * Get child nodes position object.
     * @return INodePosition object used for maintaining the desired child order.
     */
    protected INodePosition getNodePosition() {
        // Child ordering depends on the DOCTYPE public id; a document parsed without a DTD cannot
        // take inserted children.
        DocumentType docType = (DocumentType) getAdapter(DocumentType.class);
        if (docType == null) {
            throw new IllegalStateException("Document has no DTD specified.");
        }
        return getNodePosition(docType.getPublicId());
    }
    
    /**
     * Get node position based on parent's public id
     * @param parentsPublicId
     * @return INodePosition object
     */
    protected abstract INodePosition getNodePosition(String parentsPublicId);
    
    /**
     * Utility method to replace an XObject node.
     * @param oldObject XObject to be removed.
     * @param newObject XObject to be added.
     */
    protected void updateXObjectNode(XObject oldObject, XObject newObject) {
        if (newObject != null) {
            // An object already in the document is left where it is; only its parent reference is
            // updated.
            if (!newObject.inXMLDocument()) {
                // The old node is removed before the new one is inserted, so both are never
                // children at the same time.
                removeXObjectNode(oldObject);
                insertXObjectNode(getNodePosition(), newObject);
            }
            newObject.setParent(this);
        } else if (oldObject != null) {
            removeXObjectNode(oldObject);            
        }
    }
    
    /**
     * Removes given XObject node from XML tree.
     * @param xObject XObject to remove.
     */
    public void removeXObjectNode(XObject xObject) {
        if (xObject == null) {
            return;
        }
        
        if (!xObject.inXMLDocument()) {
            throw new IllegalArgumentException("XObject's underlying XML node is not in the XML document.");
        }
        
        Node me = (Node) getAdapter(Node.class);
        Node old = (Node) xObject.getAdapter(Node.class);
        if (old == null) {
            throw new IllegalStateException(xObject.getClass().getName() + " does not have underlying XML node!");
        }
        
        // Only a direct child can be removed; removeChild would fail on a grandchild.
        if (old.getParentNode().equals(me) == false) {
            throw new IllegalArgumentException("Node is not a child of this node.");
        }
        
        Node node = me.removeChild(old);
        if (node == null) {
            throw new IllegalStateException("Unable to remove old " + old.getNodeName() + " node");            
        }

        // The parent link is cleared only after the DOM removal succeeds, so a failed removal
        // keeps the object attached.
        xObject.setParent(null);        
    }
    
    /**
     * Inserts XObject into XML tree.
     * 
     * @param pos Position object that determines children order.
     * @param xObject XObject to add.
     */
    private void insertXObjectNode(INodePosition pos, XObject xObject) {
        Node add = (Node) xObject.getAdapter(Node.class);
        if (add == null) {
            throw new IllegalStateException(xObject.getClass().getName() + " does not have underlying XML node!");
        }
        
        // The new element must be named in the position table, or getElementPosition throws before
        // anything changes.
        int order = pos.getElementPosition((Element) add);
        Node me = (Node) getAdapter(Node.class);
        Node inserBeforeThis = null;
        
        // Find my component child nodes and scan for first higher order node
        // if found, inserting is done before that node
        // if not found inserting is done to the end (= appended)
        for (NodeListIterator itr = new NodeListIterator(me.getChildNodes()); ((Iterator) itr).hasNext(); ) {
            inserBeforeThis = (Node) ((Iterator) itr).next();
            
            // Ignore non-element nodes
            if (inserBeforeThis.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            
            // Compare test and add node orders
            int testOrder = pos.getElementPosition((Element) inserBeforeThis);
            // Only a strictly higher order stops the scan, so a new node follows existing siblings
            // of the same order. Example: orders 0,1,1,2 and new order 1 inserts before the 2.
            if (testOrder > order) {
                break;
            }
            // Reset so that, when no higher node is found, insertBefore gets null and appends.
            inserBeforeThis = null;
        }
        
        // Insert before this node, this inserts before first node with higher order,
        // effectively inserting the node in the correct position.
        me.insertBefore(add, inserBeforeThis);
    }

    /**
     * Adds child node to XML tree and to local child list.
     * 
     * @param list List of child objects.
     * @param xObject XObject to add.
     * @return Newly added XObject.
     */
    protected <T extends XObject> T addXObjectNode(List<T> list, T xObject) {
        if (xObject.inXMLDocument() == false) {
            // If XObject's node is not in the document yet, it is new.
            insertXObjectNode(getNodePosition(), xObject);
        } else {
            // An existing node may only be listed under the object whose node is its DOM parent.
            if (((Node) xObject.getAdapter(Node.class)).getParentNode().equals(getAdapter(Node.class)) == false) {
                throw new IllegalArgumentException("This is not a parent of the child node");
            }
        }
        list.add(xObject);
        xObject.setParent(this);
        return xObject;
    }
    
    /**
     * Removes child node from XML tree and child list.
     * 
     * @param list List of child objects.
     * @param xObject Child object to remove.
     * @return Removed XObject or <code>null</code>.
     */
    protected <T extends XObject> T removeXObjectNode(List<T> list, T xObject) {
        // The DOM removal throws if the node is absent, so the list is changed only after it
        // succeeds.
        removeXObjectNode((XObject) xObject);
        return (list.remove(xObject) == true) ? xObject : null;
    }    
}
