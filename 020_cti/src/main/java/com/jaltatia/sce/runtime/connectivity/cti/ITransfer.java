package com.jaltatia.sce.runtime.connectivity.cti;

/**
 * Transfers a call to a desired outside source. The ITransfer method is useful 
 * if the handler needs to transfer a call to another party.
 * 
 */
public interface ITransfer {

}
