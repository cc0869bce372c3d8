package com.jaltatia.ade.common.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * Writes DOM documents as XML text with a configurable encoding and
 * indentation.
 *
 */

public class XmlWriter {
    private String encoding;

    private boolean omitXMLDecl;

    private boolean omitDTDDecl;
    
    private boolean indent;
    
    private int indentAmount;

    /**
     * Constructs a new XmlWriter
     */
    public XmlWriter() {
        // Defaults are UTF-8, keeping both the XML and DTD declarations, and indenting by 4
        // spaces.
        this("UTF-8", false, false, true, 4);
    }

    /**
     * Constructs a new XmlWriter
     *
     * @param encoding to use for the resulting document
     * @param omitXMLDecl true omits the xml declaration from the resulting
     * document
     * @param omitDTDDecl true omits the dtd declaration from the resulting
     * document
     */
    public XmlWriter(String encoding, boolean omitXMLDecl,
                     boolean omitDTDDecl, boolean indent, int indentSpaces) {
        this.encoding = encoding;
        this.omitDTDDecl = omitDTDDecl;
        this.omitXMLDecl = omitXMLDecl;
        this.indent = indent;
        this.indentAmount = indentSpaces;
    }

    /**
     * Writes a document to a java.io.writer
     *
     * @param document DOM document to persist
     * @param writer destination for the document's text
     * @throws java.io.IOException if the write fails
     */
    public void write(Document document, Writer writer)
            throws IOException {
        write(document, new StreamResult(writer));
    }

    /**
     * Writes a document to a java.io.OutputStream
     *
     * @param document DOM document to persist
     * @param out destination for the document's text
     * @throws java.io.IOException if the write fails
     */
    public void write(Document document, OutputStream out)
            throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out);
        write(document, writer);
        // Flushes but does not close, so the caller keeps ownership of the stream.
        writer.flush();
    }

    public void write(Document document, File file) throws IOException {
        write(document, new StreamResult(file));
    }

    /**
     * Writes the XML as a String to a StringBuffer
     *
     * @param document the document to persist
     * @param buffer the buffer where the document will be written
     * @throws IOException if the write fails
     */
    public void write(Document document, StringBuffer buffer)
            throws IOException {
        // 8191 is only an initial capacity, and the writer grows as needed.
        StringWriter out = new StringWriter(8191);
        write(document, out);
        buffer.append(out.toString());
    }

    /**
     * Writes the XML as UTF-8 bytes readable from an input stream
     *
     * @param document the document to persist
     * @return an input stream from which the document will be read
     * @throws IOException if the write fails
     */
    public InputStream write(Document document)
            throws IOException {
        StringWriter out = new StringWriter(8191);
        write(document, out);

        return new ByteArrayInputStream(out.toString().getBytes("UTF-8"));
    }

    /**
     * Transforms the document to the given result, applying the configured
     * output properties.
     *
     * @param document the XML document to process
     * @param result the output destination
     * @throws java.io.IOException if the final write operation fails
     */
    @SuppressWarnings("unused")
    void write(final Document document, final Result result)
            throws IOException {

        // Identity stylesheet that copies every node and attribute; strip-space drops
        // whitespace-only text so existing indentation does not double up with the indentation
        // added on output.
        final String xslt = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "    <xsl:strip-space elements=\"*\"/>"
            + "    <xsl:output method=\"xml\" encoding=\"UTF-8\"/>"
            + "    <xsl:template match=\"@*|node()\">"
            + "        <xsl:copy>"
            + "            <xsl:apply-templates select=\"@*|node()\"/>"
            + "        </xsl:copy>"
            + "    </xsl:template>"
            + "</xsl:stylesheet>";

        try {
            final DocumentType dtd = document.getDoctype();
            final Source source = new DOMSource(document);
            final TransformerFactory factory = TransformerFactory.newInstance();

            try {
                if (indent) {
                    // Only some TransformerFactory implementations accept indent-number; others
                    // throw IllegalArgumentException, which is ignored so the indent-amount
                    // properties below still apply.
                    factory.setAttribute("indent-number", String.valueOf(indentAmount));
                }
            } catch (IllegalArgumentException e) {}            
            final Transformer xformer
                = factory.newTransformer(new StreamSource(new StringReader(xslt)));

            // A DOCTYPE is written only when the document has one and it is not suppressed; its
            // public id (when present) and system id are copied from the source.
            if (! omitDTDDecl && dtd != null) {
                if (dtd.getPublicId() != null) {
                    xformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,
                        dtd.getPublicId());
                }
                xformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
                    dtd.getSystemId());
            }

            xformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "xml");
            // Overrides the UTF-8 named in the stylesheet's xsl:output.
            xformer.setOutputProperty(OutputKeys.ENCODING, this.encoding);
            xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                    this.omitXMLDecl ? "yes" : "no");
            xformer.setOutputProperty(OutputKeys.INDENT, this.indent ? "yes" : "no");
            xformer.setOutputProperty(OutputKeys.STANDALONE, "no");
            
            // Namespaced property names are accepted even by transformers that do not recognise
            // them, so setting both names is harmless.
            if (indent) {
                xformer.setOutputProperty(
                    "{http://xml.apache.org/xslt}indent-amount",
                    String.valueOf(indentAmount));
                xformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", 
                    String.valueOf(indentAmount));
            }

            xformer.transform(source, result);

        } catch (final Exception e) {
            // Every failure, including configuration errors, reaches callers as an IOException
            // with the original exception as its cause.
            throw (IOException)
                new IOException("XML transformation exception.  See cause.")
                    .initCause(e);
        }
    }
}
