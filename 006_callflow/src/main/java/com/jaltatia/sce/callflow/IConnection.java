package com.jaltatia.sce.callflow;

import java.util.Iterator;

/**
 * This class captures the properties of a connection.
 * <p>
 * Clients are not expected to implement this interface.
 * </p>
 * <p>
 * Once instantiated, clients change the properties of this object using
 * the <code>setProperty</code> method on <code>FlowObject</code>.
 * </p>
 * 
 * 
 */
public interface IConnection extends IFlowObject {

    /* Property Identifies for Connection */
    /** Property identifier for the connection's source object id */
    public static final String SOURCE_OBJECT_ID = "Connection.SourceObjectID"; //$NON-NLS-0$

    /** Property identifier for the connection's target object id */
    public static final String TARGET_OBJECT_ID = "Connection.TargetObjectID"; //$NON-NLS-0$


    /**
     * This returns the flow object the connection starts from; its id is stored under
     * SOURCE_OBJECT_ID.
     */
    public IFlowObject getSource();

    /**
     * This returns the flow object the connection ends at; its id is stored under
     * TARGET_OBJECT_ID.
     */
    public IFlowObject getTarget();

    /**
     * Returns an iterator of bendpoints for this connection.
     * 
     * @return a <code>Iterator</code> instance or <code>null</code> if none
     *    exist.
     */
    public Iterator<IBendpoint> bendpointIterator();

    /**
     * Returns a bendpoint at the specified index.
     * 
     * @param index
     *            an integer in the range [0, bendpoint count)
     * @return a IBendpoint instance
     * @throws ArrayIndexOutofBounds
     *             thrown if <i>index</i> &lt; 0 or <i>index</i> &gt;=
     *             bendpoint count
     */
    public IBendpoint getBendpoint(int index);

    /**
     * Insert a bendpoint at the specified index (inclusive) in the bendpoint
     * list.
     * 
     * @param index
     *            an integer in the range [0, bendpoint count)
     * @param xPosition
     *            the x coordinate for the bendpoint
     * @param yPosition
     *            the y coordinate for the bendpoint
     * @throws ArrayIndexOutofBounds
     *             thrown if <i>index</i> &lt; 0 or index &gt; bendpoint count
     */
    public void insertBendpoint(int index, int xPosition, int yPosition);

    /**
     * Update the x, y position of a bendpoint at the specified index.
     * 
     * @param index
     *            an integer in the range [0, bendpoint count)
     * @param xPosition
     *            the x coordinate for the bendpoint
     * @param yPosition
     *            the y coordinate for the bendpoint
     * @throws ArrayIndexOutofBounds
     *             thrown if <i>index</i> &lt; 0 or <i>index</i> &gt;=
     *             bendpoint count
     */
    public void updateBendpoint(int index, int xPosition, int yPosition);

    /**
     * Removes a bendpoint at the specified index.
     * 
     * @param index
     *            an integer in the range [0, bendpoint count)
     * @throws ArrayIndexOutofBounds
     *             thrown if <i>index</i> &lt; 0 or <i>index</i> &gt;=
     *             bendpoint count
     */
    public void removeBendpoint(int index);

    /**
     * Removes all bendpoints from this connection.
     */
    public void removeAllBendpoints();

}
