/*
 * Declares writing an object as DOM content under a given element and reading it back from a node,
 * with both steps able to fail.
 */
package com.jaltatia.ade.common.core.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public  interface IXMLSerializable {
    public static final String EMPTY_STRING = "";    
    public void writeToXML(Document doc, Element rootElm) throws XMLSerializationException;      
    public void readFromXML(Node n) throws XMLSerializationException;    
}
