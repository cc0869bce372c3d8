package com.jaltatia.ade.common.core.utils.xml;

import com.jaltatia.ade.common.core.utils.IXMLSerializable;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract base class for all XML document object wrappers.
 * 
 * This class implements IAdaptable returning actual XML Node
 * (org.w3c.dom.Node), XML Document (org.w3c.dom.Document) and
 * its XML DOCTYPE (org.w3c.dom.DocumentType). 
 */
public abstract class XObject implements IAdaptable, IXMLSerializable {
    private String docVersion;
    private XObject parent;
    private Node xmlNode = null;
    
    /**
     * Create a new instance of XObject. 
     */
    XObject() {
    	parent = null;
    }
    
    /**
     * Set reference to actual XML DOM object.
     * @param node XML node. 
     */
    public final void setXMLNode(Node node) {
        if (xmlNode != null) {
            // The wrapped node is fixed for the object's lifetime; later calls with any node are
            // rejected.
            throw new IllegalStateException("XML node may only be set once!");
        }
        xmlNode = node; 
    }
    
    /**
     * Returns the underlying XML node, its owner document or the document's DOCTYPE.
     * @param adapter Requested adapter class.
     * @return Adapter object or <code>null</code> if not available.
     */
    public Object getAdapter(Class adapter) {
        if (adapter.equals(Node.class)) {
            return xmlNode;
        }
        
        if (adapter.equals(Document.class)) {
            // Null only when no node is set; the owner document is taken from the node itself.
            return (xmlNode != null) ? xmlNode.getOwnerDocument() : null;
        }
        
        if (adapter.equals(DocumentType.class)) {
            Document document = (Document) getAdapter(Document.class);
            // Null also when the document has no DOCTYPE, which getNodePosition treats as an
            // error.
            return (document != null) ? document.getDoctype() : null;
        }
        return null;
    }

    /**
     * Get node name of this XML element. 
     * @return XML node's name or <code>null</code>
     * if XObject does not reference XML node. 
     */
    public final String getName() {
        if (xmlNode != null) {
        	return xmlNode.getNodeName();
        } else {
        	return null;
        }
    }
    
    /**
     * Tests whether the underlying XML node has been added to current XML document tree.  
     * @return <code>true</code> if underlying XML node is part of the XML document,
     * <code>false</code> otherwise.
     */
    final boolean inXMLDocument() {
        // A node created but not yet attached has no parent, so it counts as new and gets
        // inserted.
        return xmlNode != null ? xmlNode.getParentNode() != null : false; 
    }
    
    /**
     * Return XML document's version from which this node was parsed from.
     * @return DTD version or <code>null</code> if not set.
     */
    String getDocVersion() {
    	return docVersion;
    }
    
    /**
     * Sets document's version.
     * @param version DTD version to set.
     */
    void setDocVersion(String version) {
    	docVersion = version;
    }
    
    /**
     * @return Parent reference or <code>null</code> if the parent has not bet set.
     */
	public XObject getParent() {
		return parent;
	}

	/**
	 * Sets parent reference.
	 * 
	 * @param parent Parent reference to set.
	 */
	void setParent(XObject parent) {
		this.parent = parent;
	}
	
	/**
	 * Gets attribute's value.
	 * 
	 * @param attrName Attribute name for which to return the value for.
	 * @return Attribute's current value, or <code>null</code> if
	 * XObject does not reference XML node. 
	 */
	public String getAttribute(String attrName) {
		if (xmlNode != null) {
			// The node is assumed to be an element; getAttribute on a missing attribute returns an
			// empty string, not null.
			Element el = (Element) xmlNode;
			return el.getAttribute(attrName);
		}
		return null;
	}
	
	/**
	 * Set attribute value. If the attribute has <code>null</code> value,
	 * the attribute is removed from the node.
	 * 
	 * @param attrName
	 * @param attrValue
	 */
	public void setAttribute(String attrName, String attrValue) {
		if (xmlNode != null) {
			Element el = (Element) xmlNode;
			if (attrValue != null) {
				el.setAttribute(attrName, attrValue);
			} else {
				// A null value removes the attribute, so it cannot be set to an empty value this
				// way.
				el.removeAttribute(attrName);
			}
 		}
	}
}
