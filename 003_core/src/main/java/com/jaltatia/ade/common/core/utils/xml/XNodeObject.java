package com.jaltatia.ade.common.core.utils.xml;

import com.jaltatia.ade.common.core.utils.XMLSerializationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Abstract base class for nodes that contain only a single value.
 */
public abstract class XNodeObject extends XObject {

    /**
	 * Get node's value.
     * @return Node value or <code>null</code> if not set.
     */
    public final String getValue() {
        Node node = (Node) getAdapter(Node.class);

        if (node == null) {
            throw new IllegalStateException("XML node reference has not been set.");
        }

        if (node.getNodeType() != Node.ELEMENT_NODE) {
            throw new IllegalStateException("Unsupported node value type: " + node.getClass().getName());
        }
        
        if (node.hasChildNodes() == false) {
            // No value node exists.
            return null;
        }
        
        NodeList valueList = node.getChildNodes();
        // Only a single child, normally text, is supported; mixed content or nested elements are
        // rejected.
        if (valueList.getLength() > 1) {
            throw new IllegalStateException("Unexpected number of child nodes for element: " + valueList.getLength());
        }
        String val = valueList.item(0).getNodeValue();
        // Surrounding whitespace is dropped, so a value of " a " reads back as "a".
        return val != null ? val.trim() : null;
    }
    
    /**
     * Set node's value.
     * @param value Value to set into node.
     */
    public final void setValue(String value) {
        Node node = (Node) getAdapter(Node.class);
        if (node == null) {
            throw new IllegalStateException("XML node reference has not been set.");
        }

        if (node.getNodeType() != Node.ELEMENT_NODE) {
            throw new IllegalStateException("Unsupported node value type: " + node.getClass().getName());
        }
        if (node.hasChildNodes() == false) {
            // No value node exists yet, create one.
            Document doc = (Document) getAdapter(Document.class);
            // The text node comes from the owner document because DOM nodes cannot be moved
            // between documents.
            Text valueNode = doc.createTextNode(value);
            node.appendChild(valueNode);
        } else {
            // Value found, just update it
            NodeList valueList = node.getChildNodes();
            if (valueList.getLength() > 1) {
                throw new IllegalStateException("Unexpected number of child nodes for element: " + valueList.getLength());
            }
            // The single child is assumed to be text; a lone child element would fail this cast.
            Text valueNode = (Text) valueList.item(0);
            valueNode.setNodeValue(value);
        }
    }
    public final void readFromXML(Node node) throws XMLSerializationException {
        // Do nothing (everything is handled by XObject)
    }

    public final void writeToXML(Document document, Element parent) throws XMLSerializationException {
        // Do nothing (everything is handled by XObject)
    }
}
