/*
 * Holds one configuration-loaded map from flow node names to item class names. The constructor
 * registers the instance for getInstance. Configure fills the map from every NodeItem element
 * under every FlowNodeItemMapping element. getItemClassName looks a name up and returns null when
 * nothing is mapped.
 */
package com.jaltatia.sce.callflow.ui.config;

import com.jaltatia.ade.common.core.utils.Configurable;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FlowNodeItemMap implements Configurable {

	private static FlowNodeItemMap _instance = null;
	public static FlowNodeItemMap getInstance() {
		return _instance;
	}

	private HashMap<String, String> nodeItemMap = null;
	public FlowNodeItemMap() {
		// Only one instance may be built; until then getInstance returns null.
		if (_instance != null) throw new IllegalStateException("Singleton instance already exists");
		_instance = this;
		this.nodeItemMap = new HashMap<String, String>(10);
	}

	@SuppressWarnings("unchecked")
	public void configure(Document dom) throws PartInitException {

		// for each FlowNodeItemMapping element
		for (Iterator nodeToItemsElems = new NodeListIterator(dom.getElementsByTagName("FlowNodeItemMapping")); 
			nodeToItemsElems.hasNext();) 
		{
			Element nodeToItemsElem = (Element) nodeToItemsElems.next();
			
			// for each NodeItem
			for (Iterator nodeToItemElems = new NodeListIterator(nodeToItemsElem.getElementsByTagName("NodeItem")); nodeToItemElems.hasNext();) {
				Element nodeToItemElem = (Element) nodeToItemElems.next();
				// A repeated node name keeps the last item read; a missing attribute is stored as
				// the empty string that DOM getAttribute returns.
				this.nodeItemMap.put(nodeToItemElem.getAttribute("node"), nodeToItemElem.getAttribute("item"));
			}
		}
	}
	
	public String getItemClassName(String nodeClassName) {
		return this.nodeItemMap.get(nodeClassName);
	}
}
