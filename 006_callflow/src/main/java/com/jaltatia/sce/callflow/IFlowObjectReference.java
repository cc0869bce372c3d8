package com.jaltatia.sce.callflow;

/**
 * Defines the interface for a reference to a {@link IFlowObject} in the same tree.
 * 
 */
public interface IFlowObjectReference {
	// Id to use when a reference is not set.
	public static final int REFERENCE_NOT_SET = -1;
	
	/**
	 * Returns the id of the {@link IFlowObject} which holds this reference.
	 */
	public int getFlowObjectId();
	
	/**
	 * Convenience method to return the {@link IFlowObject} that this reference is kept by (i.e. this object's parent).
	 */
	public IFlowObject getFlowObject();
	
	/**
	 * Returns the id of the reference flow object if set<br/>
	 * otherwise REFERENCE_NOT_SET
	 */
	public int getReferenceObjectId();
	
	/**
	 * Returns the flow object referenced or null.
	 */
	public IFlowObject getReferenceObject();
	
	/**
	 * Sets the reference for this reference.  May be null to clear the reference. 
	 * @param ref - The object to reference.
	 * @throws IllegalArgumentException - When the object is not a valid choice.
	 */
	public void setReferenceObject(IFlowObject ref) throws IllegalArgumentException;
}
