package com.jaltatia.sce.runtimecommon;

/**
 * Defines the basic variable types used within the runtime environment.
 * <p>
 * Variables are implemented as objects and typically can exist as one of three
 * types: Simple, complex (structured), and collections.
 */
public interface IVariable {	
	public boolean isSimpleVariable();
	
	public boolean isComplexVariable();
	
	public boolean isCollection();

	public boolean allowsTransparency();

	public void setTransparency(boolean b);

	/**
	 * Each accessor throws VariableTypeException when the variable is not of that kind, so check
	 * isSimpleVariable, isComplexVariable or isCollection first.
	 */
	public IVariableField getSimpleVariable() throws VariableTypeException;
	
	public IComplexVariable getComplexVariable() throws VariableTypeException;
	
	public ICollection getCollection() throws VariableTypeException ;
	
	public void setCollection(ICollection coll);
	
	public String getName();

	public void dispose();
	
	// Alternate to get/set collection
	public ICollection addCollection();
	
	/**
	 * CallCopyHandler calls this before addCollection when the destination is already a
	 * collection.
	 */
	public void removeCollection();
}
