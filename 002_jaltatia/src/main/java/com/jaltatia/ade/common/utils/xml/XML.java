package com.jaltatia.ade.common.utils.xml;

import com.jaltatia.ade.common.utils.ObjectPool;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A class containing methods that provide convenience for handling of XML
 * documents
 *
 */
public class XML {

    // Pool of document builders
    private static ObjectPool documentBuilderPool = new ObjectPool(new ObjectPool.ObjectFactory() {

        // Each pooled builder gets these features; the last is an Apache parser feature name, so
        // setFeature throws if the parser in use does not recognise it.
        public Object newInstance() throws Exception {
            DocumentBuilderFactory docBuilderFactory
                    = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or load external DTDs while parsing
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return docBuilderFactory.newDocumentBuilder();
        }
    });

    /**
     * Gets a new <code>Document</code> with a document element with the given
     * qualifiedName and <code>DocumentType</code> with the given public and
     * system ids
     */
    public static Document getNewDocument(String qualifiedName, String publicID, String systemID)
            throws Exception {
        // Create a new XML Document
        DocumentBuilder docBuilder = (DocumentBuilder) documentBuilderPool.lease();
        // The builder is used only to reach its DOMImplementation; the root element is named
        // qualifiedName and has no namespace.
        DOMImplementation di = docBuilder.getDOMImplementation();
        DocumentType docType = di.createDocumentType(qualifiedName, publicID, systemID);
        Document doc = di.createDocument(null, qualifiedName, docType);
        documentBuilderPool.release(docBuilder);

        return doc;
    }

    public static Document getNewDocument() throws Exception {
        // Create a new XML Document
        DocumentBuilder docBuilder = (DocumentBuilder) documentBuilderPool.lease();
        Document doc = docBuilder.newDocument();
        documentBuilderPool.release(docBuilder);

        return doc;
    }

    /**
     * Retrieves the XML document read from the given stream
     *
     * @param stream the raw XML document
     */
    public static Document getDocument(InputStream stream) throws Exception {
        DocumentBuilder docBuilder = (DocumentBuilder) documentBuilderPool.lease();
        // Parsing happens while the builder is leased, because a DocumentBuilder is not meant for
        // concurrent use; the pool gives each caller its own instance.
        Document doc = docBuilder.parse(stream);
        documentBuilderPool.release(docBuilder);

        return doc;
    }

    /**
     * Retrieves the XML document given a String containing a raw XML document
     *
     * @param xmlString the raw XML document as a String
     */
    public static Document getDocumentFromXMLString(String xmlString) throws Exception {
        DocumentBuilder docBuilder = (DocumentBuilder) documentBuilderPool.lease();
        Document doc = docBuilder.parse(new InputSource(new StringReader(xmlString)));
        documentBuilderPool.release(docBuilder);

        return doc;
    }

    /**
     * Retrieves the value of the given attribute from all elements matching
     * "item" as a String in the given XML document
     */
    public static ArrayList<String> getAttributeList(Document doc, String item, String attr) {

        // Matches descendants in document order, and "*" matches every element.
        NodeList list = doc.getElementsByTagName(item);

        ArrayList<String> values = new ArrayList<String>(list.getLength());
        for (int i = 0; i < list.getLength(); i++) {
            // Lists from getElementsByTagName hold only Element nodes, so this cast holds.
            Element elm = (Element) list.item(i);
            // A missing attribute yields an empty string, not null, so the result has exactly one
            // entry per matching element.
            String value = elm.getAttribute(attr);
            values.add(value);
        }
        return values;
    }

    /**
     * Retrieves the all of the XML data from the given <code>Document</code>
     * object
     */
    public static String getDocumentText(Document doc) {
        // Create an Element reference to the object that Dom created by default
        // so I can dump the in memory XML out as a String
        Node node = doc.getDocumentElement();

        // Set up a String buffer to hold the reflection of our entire engagement
        // definition
        StringBuffer buf = new StringBuffer();

        buf.append("<?xml version=\"1.0\"?> \n");
        // getDocumentElement is null for a document with no root, in which case this line throws
        // NullPointerException.
        buf.append(node.toString());

        return buf.toString();
    }

    /**
     * Generates and returns a empty XML document text string
     */
    public static String getEmptyDocumentText() {
        StringBuffer buf = new StringBuffer();
        // Holds only the declaration, with the same trailing space and newline that
        // getDocumentText writes.
        buf.append("<?xml version=\"1.0\"?> \n");
        return buf.toString();
    }

    /**
     * General purpose method for creating a simple text node in an XML
     * document.
     *
     * @param document The DOM that will contain the new node.
     * @param parentNode the parent Node to be added to
     * @param textNodeName the name string to identify the node with
     * @param textNodeValue the value of the text within the text node
     *
     * @return The newly created node, for your use in appending child
     * elements to it as needed.
     */
    public static Element getNewTextNode(Document document,
                                         Element parentNode,
                                         String textNodeName,
                                         String textNodeValue) {
        Element element = document.createElement(textNodeName);
        parentNode.appendChild(element);
        // The parent must belong to the same document, or appendChild throws a DOMException.
        element.appendChild(document.createTextNode(textNodeValue));
        return element;
    }

    /**
     * Retrieves all nodes in the given XML document matching "item"
     */
    public static NodeList getList(Document doc, String item) {
        return doc.getElementsByTagName(item);
    }

    /**
     * Retrieves all nodes in the given XML document matching "item" within the
     * given element
     */
    public static NodeList getList(Element element, String item) {
        // Searches only the descendants of element, never the element itself.
        return element.getElementsByTagName(item);
    }

    /**
     * Retrieves the value of the given attribute of the given element as a
     * String
     */
    public static String getAttribute(Element item, String attr) {
        return item.getAttribute(attr);
    }

    /**
     * This utility method will escape XML characters in the given String This
     * method provides a simple minimum for escaping XML object tags and
     * characters, it does not handle special character set replacement
     */
    public static String xmlEscapeString(String source) {

        // replaceAll takes regular expressions, and this replacement yields a backslash before the
        // quote, so it's becomes it\'s.
        source = source.replaceAll("'", "\\\\'");
        source = source.replaceAll("\"", "\\\\\"");
        // & is replaced before < and > so the entities they produce are not escaped again; moving
        // it later would turn &lt; into &amp;lt;.
        source = source.replaceAll("&", "&amp;");
        source = source.replaceAll("<", "&lt;");
        source = source.replaceAll(">", "&gt;");
        return source;
    }
}
