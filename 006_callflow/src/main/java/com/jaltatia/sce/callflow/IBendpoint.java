package com.jaltatia.sce.callflow;

/**
 * This interface represents a connection bend point in a callflow.
 * <p>
 * Clients are not expected to implement this interface.
 * </p>
 * <p>
 * Once instantiated, clients change the properties of this object using
 * the <code>setProperty</code> method on <code>FlowObject</code>.
 * </p>
 * 
 */
public interface IBendpoint {

    /**
     * Gets the bendpoints x position
     * 
     * @return
     */
    public int getXPosition();

    /**
     * Gets the bendpoint's y position.
     * 
     * @return
     */
    public int getYPosition();
    
}
