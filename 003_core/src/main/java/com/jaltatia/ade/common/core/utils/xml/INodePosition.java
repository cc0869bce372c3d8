package com.jaltatia.ade.common.core.utils.xml;

import org.w3c.dom.Element;

/**
 * Interface allowing to get element position in a current list of children.
 * It is used when new node is being inserted in XML document
 */
public interface INodePosition {
    /**
     * @param element element to be positioned
     * @return position of the child element
     */
    public int getElementPosition(Element element);
}
