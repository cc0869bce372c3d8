package com.jaltatia.sce.callflow;

/**
 *
 * This interface captures the static properties of an event handler.
 * <p>
 * Clients are not expected to implement this interface.
 * </p>
 * <p>
 * Once instantiated, clients change the properties of this object using
 * the <code>setProperty</code> method on <code>FlowObject</code>.
 * </p>
 * 
 */
public interface IEventHandler {

    /** Whether multiple prompts are enabled for event handlers */
    public static final boolean ENABLE_MULTIPLE_PROMPTS = true;


}
