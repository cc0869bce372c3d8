/*
 * Turns either a web.xml stream or a newly made document with the 2.3 DOCTYPE into a WebApp, and
 * both paths end in createWebApp. That method checks the root element, binds the WebApp to it and
 * then reads its children. Callers share the one instance from getInstance.
 */
package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.utils.xml.XML;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Reads a web.xml into a WebApp, or makes a new empty one (web-app 2.3 DOCTYPE).
 */
public class WebAppParser {

	public static final String SYSTEM_ID = "http://java.sun.com/dtd/web-app_2_3.dtd";

	private static final WebAppParser INSTANCE = new WebAppParser();

	private WebAppParser() {
	}

	public static WebAppParser getInstance() {
		return INSTANCE;
	}

	/**
	 * @param stream web.xml contents (not closed here)
	 */
	public WebApp parse(InputStream stream) throws Exception {
		return createWebApp(XML.getDocument(stream));
	}

	public WebApp createNewWebApp() throws Exception {
		// The new document carries the 2.3 public id, so isDTDVersion accepts it and its children
		// follow the DTD order.
		return createWebApp(XML.getNewDocument("web-app", WebAppElement.DTD_2_3, SYSTEM_ID));
	}

	private static WebApp createWebApp(Document doc) throws Exception {
		// Any other root, even a well-formed XML file, is refused with an IllegalArgumentException
		// that names the root it found.
		if (!"web-app".equals(doc.getDocumentElement().getNodeName())) {
			throw new IllegalArgumentException("Not a web application descriptor: <" + doc.getDocumentElement().getNodeName() + ">");
		}
		WebApp webApp = new WebApp();
		// The root element is attached before readFromXML runs, so the object is tied to the same
		// element it reads.
		webApp.setXMLNode(doc.getDocumentElement());
		webApp.readFromXML(doc.getDocumentElement());
		return webApp;
	}
}
