package com.jaltatia.ade.common.core.utils.xml;

import org.w3c.dom.Element;

/**
 * Simple INodePosition implementation that looks up the element's node name in an ordered table of names
 */
public class ArrayNodePosition implements INodePosition {

	private String[] orderedNodeNames;

	/**
	 * Create new <code>ArrayNodePosition</code>
	 * 
	 * @param orderedNodeNames table containing node names for element position lookup
	 */
	public ArrayNodePosition(String[] orderedNodeNames) {
		this.orderedNodeNames = orderedNodeNames;
	}

	/**
	 * @param element element to be positioned
	 * @return index of orderedNodeNames table 
	 */
	public int getElementPosition(Element element) {
		if (element == null) {
			return -1;
		}
		
		String nodeName = element.getNodeName();
		int size = orderedNodeNames.length;
		for (int i=0; i<size; i++) {
			// The index doubles as the sort key for child insertion, so names earlier in the table
			// are placed before later ones.
			if (nodeName.equals(orderedNodeNames[i])) {
				return i;
			}
		}
		// An unknown child name is rejected rather than given a default position.
		throw new IllegalArgumentException(element.getNodeName()+" is not an expected child element");
	}

}
