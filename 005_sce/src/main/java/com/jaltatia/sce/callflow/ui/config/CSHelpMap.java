package com.jaltatia.sce.callflow.ui.config;

import com.jaltatia.ade.common.core.utils.Configurable;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is to bind the context-sensitive help for various project nodes
 */
public class CSHelpMap implements Configurable {

	private static CSHelpMap _instance = null;
	private HashMap<String, String> contextIDMap = null;

	/**
	 * The first instance made becomes the shared one; a second construction throws, so getInstance
	 * stays null until one is built.
	 */
	public CSHelpMap() {
		if (CSHelpMap._instance != null)
			throw new IllegalStateException("Singleton instance already exists");
		CSHelpMap._instance = this;
		this.contextIDMap = new HashMap<String, String>(100);
	}

	/**
	 * get the context id for the given node name (class name)
	 * @param nodeClassName
	 * @return the help context id, or null if none is mapped
	 */
	public String getCSHelpBindings(String nodeClassName) {
		// Keys are node class names as given in the node attribute.
		return this.contextIDMap.get(nodeClassName);
	}

	static public CSHelpMap getInstance() {
		return _instance;
	}

	@SuppressWarnings("unchecked")
	public void configure(Document dom) throws PartInitException {

		// for each csHelpMap
		for (Iterator csHelpMaps = new NodeListIterator(dom.getElementsByTagName("CSHelpMap")); csHelpMaps.hasNext();) {
			Element helpMap = (Element) csHelpMaps.next();

			// for each CSMapping
			for (Iterator i = new NodeListIterator(helpMap.getElementsByTagName("CSMapping")); i.hasNext();) {
				Element nodeHelp = (Element) i.next();
				// Every CSHelpMap element in the document feeds one map; a duplicate node name
				// keeps the last helpID read, and a missing attribute is stored as an empty
				// string.
				this.contextIDMap.put(nodeHelp.getAttribute("node"), nodeHelp.getAttribute("helpID"));
			}
		}
	}
}
