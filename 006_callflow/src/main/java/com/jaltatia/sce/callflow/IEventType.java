package com.jaltatia.sce.callflow;

/**
 *
 * This interface captures the static properties of an event type.
 * <p>
 * Clients are not expected to implement this interface.
 * </p>
 * <p>
 * Once instantiated, clients change the properties of this object using
 * the <code>setProperty</code> method on <code>FlowObject</code>.
 * </p>
 * 
 */
public interface IEventType extends IFlowObject {

}
