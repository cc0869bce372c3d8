package com.jaltatia.sce.runtime.connectivity.restws;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMDataSource;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMOutputFormat;

/**
 * Axiom data source for a reply body that no other builder could read. It keeps the body as it
 * came (getSource). Written as a stream or through a writer it gives that raw text; read as XML it
 * is one element named "String" holding the text.
 */
public class UniversalDataSource implements OMDataSource {
	/**
	 * This is the body as read. String.valueOf lets any object be written out.
	 */
	private Object source;

	public UniversalDataSource(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	public void serialize(OutputStream output, OMOutputFormat format) throws XMLStreamException {
		try {
			// The output format's charset is used, and UTF-8 when the format names none.
			String encoding = (format != null && format.getCharSetEncoding() != null) ? format.getCharSetEncoding() : "UTF-8";
			output.write(String.valueOf(source).getBytes(encoding));
		} catch (IOException e) {
			throw new OMException(e);
		}
	}

	public void serialize(Writer writer, OMOutputFormat format) throws XMLStreamException {
		try {
			// The writer applies its own encoding, so no charset is chosen here.
			writer.write(String.valueOf(source));
		} catch (IOException e) {
			throw new OMException(e);
		}
	}

	public void serialize(XMLStreamWriter xmlWriter) throws XMLStreamException {
		xmlWriter.writeStartElement("String");
		xmlWriter.writeCharacters(String.valueOf(source));
		xmlWriter.writeEndElement();
	}

	public XMLStreamReader getReader() throws XMLStreamException {
		StringWriter w = new StringWriter();
		XMLStreamWriter xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(w);
		serialize(xmlWriter);
		xmlWriter.flush();
		// Each call builds a new reader over <String>text</String>. The text is escaped by the
		// stream writer.
		return XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(w.toString()));
	}
}
