package com.jaltatia.ade.common.utils.xml;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of Iterator and Iterable interfaces for NodeLists
 */
abstract class AbstractNodeListIterator<E extends Node> implements Iterator, Iterable<E> {

    /**
     * hasNext and next query this list on every call, so no copy or snapshot of its length is
     * kept.
     */
    private NodeList nodeList;
    private int index;

    AbstractNodeListIterator(NodeList nodeList) {
        this.nodeList = nodeList;
        this.index = 0;
    }

    public boolean hasNext() {
        return index < nodeList.getLength();
    }

    /**
     * This moves to the next element in the Node List
     *
     * @return the next Element in the NodeList
     */
    @SuppressWarnings("unchecked")
           // no way to typecast in Java
    public E next() {
        // There is no bounds check here; past the end, the DOM item method returns null while the
        // index still advances.
        return (E) nodeList.item(index++);
    }

    /**
     * Because a list of Nodes cannot be modified, this method will always throw
     * an UnsupportedOperationException
     *
     * @throws UnsupportedOperationException if this method is called
     */
    public void remove() {
        throw new UnsupportedOperationException("Iterator does not support NodeList.remove()");
    }

    /**
     * An implementation of Iterable method iterator()
     *
     * @return this
     */
    public Iterator<E> iterator() {
        // Returns the same instance, so only one for-each loop can use it; a second loop starts
        // with the index already at the end.
        return this;
    }
}
