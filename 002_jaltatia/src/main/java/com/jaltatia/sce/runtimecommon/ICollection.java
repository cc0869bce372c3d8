package com.jaltatia.sce.runtimecommon;

/**
 * Defines the collection (array list) variable.
 * <p>
 * This allows a variable field to be acted upon regardless of where it was
 * created. When a collection exists, the variable field becomes an array.
 */
public interface ICollection {

	public void next() throws IllegalStateException;
	
	public void previous() throws IllegalStateException;
	
	public boolean hasMore();

	public boolean hasPrevious();
	
	/**
	 * After reset, next must be called before the first entry is current, as the copy loops do.
	 */
	public void reset();
	
	public int size();
	
	public void append();
	
	public void append(String value, IRuntimeSession session);

	public void removeAll();

	public void delete();

	public void insert(String value, IRuntimeSession session);

	public void sort(boolean ascending, String fieldName, IRuntimeSession session);
	
	public void dispose();
	
	/**
	 * mark and resetToMark save and restore the current position; CallCopyHandler uses them to
	 * leave the source where it was after walking every entry.
	 */
	public int mark();
	
	public void resetToMark();
}
