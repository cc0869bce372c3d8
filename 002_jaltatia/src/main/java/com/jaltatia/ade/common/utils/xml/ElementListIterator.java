package com.jaltatia.ade.common.utils.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation of Iterator and Iterable interfaces for ElementLists
 */
public class ElementListIterator extends AbstractNodeListIterator<Element> {

    /**
     * Items are cast to Element unchecked, so callers must pass lists holding only elements.
     */
    public ElementListIterator(NodeList nodeList) {
        super(nodeList);
    }
}
