/*
 * Loads a set of reserved node names from configuration and answers whether a name is in it. The
 * constructor registers the single instance for getInstance. Configure adds the name attribute of
 * every ReservedName element under every ReservedNodeNames element, and isReservedNodeName checks
 * membership.
 */
package com.jaltatia.sce.callflow.ui.config;

import com.jaltatia.ade.common.core.utils.Configurable;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReservedNodeNames implements Configurable {

	private static ReservedNodeNames _instance = null;
	public static ReservedNodeNames getInstance() {
		return _instance;
	}

	private Set<String> reservedNameSet = null;
	public ReservedNodeNames() {
		// A second construction throws, so getInstance keeps returning the first instance.
		if (ReservedNodeNames._instance != null) throw new IllegalStateException("Singleton instance already exists");
		ReservedNodeNames._instance = this;
		// A TreeSet drops duplicate names and uses String ordering, so lookups are case-sensitive;
		// passing a null name to contains throws NullPointerException.
		this.reservedNameSet = new TreeSet<String>();
	}

	@SuppressWarnings("unchecked")
	public void configure(Document dom) throws PartInitException {

		// for each ReservedNodeNames element
		for (Iterator resvNameSets = new NodeListIterator(dom.getElementsByTagName("ReservedNodeNames")); 
			resvNameSets.hasNext();) 
		{
			Element resvNameSet = (Element) resvNameSets.next();
			
			// for each ReservedName element
			for (Iterator resvNameElems = new NodeListIterator(resvNameSet.getElementsByTagName("ReservedName")); resvNameElems.hasNext();) {
				Element resvNameElem = (Element) resvNameElems.next();
				this.reservedNameSet.add(resvNameElem.getAttribute("name"));
			}
		}
	}
	
	public boolean isReservedNodeName( String nodeName ) {
		return this.reservedNameSet.contains(nodeName);
	}
}
