package com.jaltatia.ade.common.utils.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of Iterator and Iterable interfaces for NodeLists
 *
 */
public class NodeListIterator extends AbstractNodeListIterator<Node> {

    /**
     * Yields every node type, including text and comment nodes, without filtering.
     */
    public NodeListIterator(NodeList nodeList) {
        super(nodeList);
    }
}
