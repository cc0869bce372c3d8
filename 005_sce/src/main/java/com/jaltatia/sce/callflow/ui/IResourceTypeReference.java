package com.jaltatia.sce.callflow.ui;

/** This interface indicates that the implementing class has a 'resource type ID'
 * that describes the 'type' of resource referenced by the object. IExecutorBase
 * ids are an example of usable resource ids for this interface.
 *
 */
public interface IResourceTypeReference 
{
   /** Return the resource type ID
    * 
    * @return a String containing the resource type ID for this 
    *   resource entry.
    */
	String getResourceTypeId();
}
