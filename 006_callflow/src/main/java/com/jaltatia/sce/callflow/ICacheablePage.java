package com.jaltatia.sce.callflow;

/**
 *
 * This interface captures the static properties of an application flow node that implements
 * a page.
 * 
 * Clients are not expected to implement this interface.
 * <p>
 * Once instantiated, clients change the properties of this object using
 * the <code>setProperty</code> method on <code>FlowObject</code>.
 * </p>
 * 
 */
public interface ICacheablePage {

	/* Property Identifies for ICacheablePage Objects */
	/** Property identifier for the cacheable property */
     public static final String PROP_CACHEABLE = "cacheable"; //$NON-NLS-0$

}
