package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Object handles complex collections. Complex collections are
 * complex variables that can have multiple rows of values by
 * means of this class.
 */
public class ComplexCollection implements ICollection
{
	/**
	 * index is a one-based cursor: the current row is values[index-1], 0 means before the first
	 * row and -1 means the collection is empty or was cleared.
	 */
	int index = -1;
	IVariableField fields[];
	String fieldNames[];
	/**
	 * Each row is an Object[] holding one value per field, in the same order as fields and
	 * fieldNames.
	 */
	ArrayList<Object[]> values = new ArrayList<Object[]>();
	String varName;
	int numFields;
	/**
	 * mark stores a zero-based row position, or -1 when none has been taken.
	 */
	int mark = -1;

	/**
	 * Constructor 
	 */
	
	public ComplexCollection(IComplexVariable var, String varName) 
	{
		fieldNames = var.getFieldNames();

		numFields = fieldNames.length;
		fields = var.getFields();
		this.varName = varName;
	}
	
	/**
	 * Determine if collection has more elements.
	 * @return true if there are more elements.
	 */
	
	public boolean hasMore() 
	{
		// True while index is 0..size-1, so a next() call still has a row to load; after the last
		// row index equals size and this returns false.
		return (index < values.size()) && index != -1;
	}
	
	/**
	 * Determine if collection has previous elements.
	 * @return true if there are previous elements.
	 */
	
	public boolean hasPrevious() 
	{
		// With a one-based cursor, a previous row exists only from the second row onward, so index
		// must be at least 2.
		return index > 1;
	}
	
	/**
	 * Intended for cursor manipulation. Moves the cursor to the position of the next element.
	 * @throws IllegalStateException If there is no next element.
	 */
	
	public void next() throws IllegalStateException 
	{
		try 
		{
			// The field variables may have been edited since the current row was loaded; saving
			// them back first keeps those edits when the cursor moves on.
			if (index > 0) {
				Object val[] = (Object[]) values.get(index-1);
				for (int i = 0; i < fields.length; i++) {
					val[i] = fields[i].getObjectValue();
				}
			}
			// values.get(index) is the next row because index is one-based; past the end it
			// throws, which surfaces as IllegalStateException.
			Object val[] = (Object[]) values.get(index);
			for (int i = 0; i < val.length; i++) {
				fields[i].setValue(val[i]);
			}
			index++;
		} 
		catch (Exception e) 
		{
			final StringBuffer sb = new StringBuffer(); 
			Trackable.formatException(e, sb);
			throw new IllegalStateException(sb.toString());
		}
	}
	
	/**
	 * Intended for cursor manipulation. Moves the cursor to the position of the previous element.
	 * @throws IllegalStateException If there is no previous element.
	 */
	
	public void previous() throws IllegalStateException 
	{
		try 
		{
			// The current row is saved before moving, as in next().
			if (index > 0) {
				Object val[] = (Object[]) values.get(index-1);
				for (int i = 0; i < fields.length; i++) {
					val[i] = fields[i].getObjectValue();
				}
			}
			index--;
			// After the decrement, index-1 addresses the new current row; from index 1 it becomes
			// -1 and the get throws.
			Object val[] = (Object[]) values.get(index-1);
			for (int i = 0; i < val.length; i++) {
				fields[i].setValue(val[i]);
			}
		} 
		catch (Exception e) 
		{
			final StringBuffer sb = new StringBuffer(); 
			Trackable.formatException(e, sb);
			throw new IllegalStateException(sb.toString());
		}
	}
	
	/**
	 * Intended for cursor manipulation. Moves the cursor to the initital position again.
	 */
	
	public void	reset() 
	{
		// The current row is saved before rewinding so edits made through the fields are not lost.
		if (index > 0) {
			Object val[] = (Object[]) values.get(index-1);
			for (int i = 0; i < fields.length; i++) {
				val[i] = fields[i].getObjectValue();
			}
		}
		index = 0;
	}

	/**
	 * Returns the number of elements of the collection.
	 * @return collection size
	 */
	
	public int size() 
	{
		return values.size();
	}
	
	/**
	 * Appends a new element in the last position of the collection.
	 */
	
	public void	append() 
	{
		Object fieldValues[] = new Object[numFields];
		for (int i = 0; i < fieldValues.length; i++) {
			fieldValues[i] = fields[i].getObjectValue();
		}
		values.add(fieldValues);
		// The cursor moves to the appended row, so the last element becomes the current one.
		index = values.size();
	}
	
	/**
	 * Appends an element in the last position of the collection with values of source
	 * variable.
	 * @param varName variable name 
	 * @param sess session 
	 */
	
	public void	append(String varName, IRuntimeSession sess ) 
	{
		IVariable var = sess.getVariable(varName);
		
		if (var.isComplexVariable()) {

			IComplexVariable complex = var.getComplexVariable();
			IVariableField[] fields = complex.getFields();
			
			Object fieldValues[] = new Object[numFields];
	
			// Values are copied by position, so the source variable's fields must line up with
			// this collection's fields; a longer source overruns numFields and throws.
			for (int i = 0; i < fields.length; i++) {
				Object val = fields[i].getObjectValue();
				fieldValues[i] = val;
				this.fields[i].setValue(val);
			}
			values.add(fieldValues);
			index = values.size();
		}
		else {
			throw new VariableTypeException("Variable [" + varName.toString() + "] is simple cannot set as complex variable");
		}
		
	}
	
	/**
	 * Removes all the elements of the collection.
	 */
	
	public void	removeAll() 
	{
		// Clearing also blanks every field variable and sets index to -1, so hasMore() is false
		// until something is appended.
		while (values.size() > 0) {
			values.remove(0);
		}
		for (IVariableField field: fields) {
			field.setValue("");
		}
		index = -1;
	}
	
	/**
	 * Deletes the current element of the collection.
	 */
	
	public void	delete() 
	{
		// Removes the current row. When it was the last row, the cursor steps back to the new last
		// row; emptying the list leaves index at 0 and the fields unchanged.
		values.remove(index-1);
		if (index > values.size()) {
			index--;
		}
		if (index > 0 ) {
			Object val[] = (Object[]) values.get(index-1);
			for (int i = 0; i < val.length; i++) {
				fields[i].setValue(val[i]);
			}
		}
	}
	
	/**
	 * Inserts an element in the position of the cursor, but does not move
	 * the cursor to the new position. This method also updates the field
	 * variables to the new element inserted.
	 * 
	 * <p>This method behaves the same as insert(Object[] object).
	 * 
	 * @param varName The Variable to insert.  It should be a complex variable. 
	 * @throws VariableTypeException if the given variable is not a complex one.
	 */
	public void insert(String varName, IRuntimeSession sess) {
		
		// With no current row (empty or before the first row), inserting is the same as appending.
		if ( index <= 0 ) {
			append(varName, sess);
		}
		else {
			IVariable curVar = sess.getVariable(varName);
			
			if (curVar.isComplexVariable()) {
				IComplexVariable complexVar = curVar.getComplexVariable();
				IVariableField[] fieldVars = complexVar.getFields();
				
				Object[] fieldValues = new Object[fieldVars.length];
				
				for (int i = 0; i < fieldVars.length; i++) {
					fieldValues[i] = fieldVars[i].getObjectValue();
				}
				insert(fieldValues);
			}
			else {
				throw new VariableTypeException("Variable [" + varName.toString() + "] is simple cannot insert into a complex variable");
			}
		}			
	}
	
	/**
	 * Insert an element in the position of the cursor, but does not move
	 * the cursor to the new position. This method also updates the field
	 * variables to the new element inserted.
	 * 
	 * <p> call append() if and only if the collection is empty or the 
	 * cursor is currently at the beginning of the collection.  
	 * </p> 
	 * 
	 * @param object The field values to be inserted.
	 * @throws VariableTypeException if the passing values array length
	 *        is not the same as the number of field variables of the 
	 *        complex variable.  
	 */
	
	private void	insert(Object[] object) 
	{
		if (numFields != object.length) {
			throw new VariableTypeException("Number of variable fields does not match the number of values");
		}
		Object fieldValues[] = new Object[numFields];
		for (int i = 0; i < fieldValues.length; i++) {
			fieldValues[i] = object[i];
			fields[i].setValue(object[i]);
		}
		// The fields are set before append() because append() reads its row from the fields.
		// Otherwise the row goes in at the current position and the old row shifts down one place.
		if (index <= 0) {
			append();
		}
		else {
			values.add(index-1, fieldValues);
		}
	}
	
	/**
	 * Sorts the collection by the field name specified and one of two ways,
	 * ascending or descending.
	 * 
	 * @param descending true to sort descending
	 * @param fieldName name of the field of the complex variable that is being sorted
	 * @param sess session object
	 */
	
	public void sort(boolean descending, final String fieldName, IRuntimeSession sess)
	{
		boolean isDescending = descending;
		IVariable var = sess.getVariable(varName);
		
		
		IComplexVariable complex = var.getComplexVariable();
		
		if (complex == null) {
			sess.throwRTException(varName + " is not a complex variable");
		}
		
		int fieldIndex = -1;
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(fieldName) ) {
				fieldIndex = i;
				break;
			}
		}
		
		if (fieldIndex == -1) {
			sess.throwRTException(fieldName + " is not in complex variable " + varName);
			
		}
		final int theIndex = fieldIndex;		
		reset();
		//check if the field being sorted is all numeric
		//if so we will use a numeric sort
		boolean numeric = true;
		Iterator<Object[]> it = values.iterator();
		Object[] item;
		while (it.hasNext()) {

			item = it.next();
			try {
				// A single value that does not parse turns the sort into a string sort for the
				// whole column. For example, "10" and "9" sort numerically as 9, 10 but as strings
				// as "10", "9".
				Double.parseDouble(item[theIndex].toString());
			}
			catch (Exception e) {
				numeric = false;
				break;
			}
		}	
		final boolean numericSort = numeric;
		Collections.sort(values, new Comparator<Object[]>() {

			public int compare(Object[] o1, Object[] o2) {
				
				
				// A string sort uses plain String.compareTo, which is case-sensitive.
				if (!numericSort) {
					if (isDescending) {
						return o2[theIndex].toString().compareTo(o1[theIndex].toString());

					}
					else {
						return o1[theIndex].toString().compareTo(o2[theIndex].toString());

					}
				}
								
				double i1 = 0, i2 = 0;
				
				i1 = Double.parseDouble(o1[theIndex].toString());
				i2 = Double.parseDouble(o2[theIndex].toString());
				
				
				if (isDescending) {
					if (i2 > i1) return 1;
					if (i2 == i1) return 0;
					if (i2 < i1) return -1;
				}
				else {
					if (i1 > i2) return 1;
					if (i1 == i2) return 0;
					if (i1 < i2) return -1;
				}
				return 0;
			}});
		
		//move to first position of the collection
		index = 0;
		if (values.size() > 0) {
			next();
		}
	}
	
	//statics
	
	public static void append(SCESession session, String varName, Object[] object) 
	{
		IVariable var = session.getVariable(varName);
		if (var.isComplexVariable()) {
			ICollection coll;
			
			if (!var.isCollection()) {
				coll = var.addCollection();
			}
			else {
				coll = var.getCollection();
			}
			
			// The values go into the field variables first because coll.append() builds its new
			// row from the fields.
			ComplexVariable.set(session, varName, object);
			coll.append();
		}
		else {
			throw new VariableTypeException("Variable [" + varName.toString() + "] is simple cannot append to a complex variable");
		}
		
	}
	
	/**
	 * Inserts the given values into the complex collection
	 * at the cursor position.
	 * 
	 * @param session session object
	 * @param varName name of the complex variable
	 * @param object values to be inserted.
	 */	
	
	public static void insert(SCESession session, String varName, Object[] object) 
	{
		IVariable var = session.getVariable(varName);
		if (var.isComplexVariable()) {
			ComplexCollection complexColl;
			
			if (!var.isCollection()) {
				complexColl = (ComplexCollection )var.addCollection();
			}
			else {
				complexColl = (ComplexCollection)var.getCollection();
			}
			
			complexColl.insert(object);
		}
		else {
			throw new VariableTypeException("Variable [" + varName.toString() + "] is simple cannot insert into a complex variable");
		}
		
	}
	/**
	 * Deletes the current element in the cursor position.
	 * 
	 * @param session session object
	 * @param varName name of the complex variable
	 */	
	public static void delete(SCESession session, String varName) 
	{
		IVariable var = session.getVariable(varName);
		if (var.isCollection()) {
			ICollection coll;
			coll = var.getCollection();
			coll.delete();
		}
		else {
			throw new VariableTypeException("Variable [" + varName.toString() + "] is not a collection");
		}
		
	}

	
	/**
	 * Cleans up the collection on step disposal.
	 * 
	 * Frees up any resources associated with this collection when the step is disposed.
	 * Should be called at step disposal.
	 */
	public void dispose() {
		
		fieldNames = null;
		fields = null;
		values.clear();
		values = null;
		varName = null;
	}

	/**
	 * Marks the position of the cursor and returns the mark.
	 * @return mark mark the cursor points to
	 */
	public int mark() {
		if (index != -1) {
			// mark becomes zero-based: at index 3 (third row) it stores 2.
			mark = index-1;
		}
		return mark;
	}
	
	/**
	 * Resets the collection pointer to the last marked position, otherwise
	 * to its starting point.
	 */
	public void resetToMark() {
		if (index > 0) {
			Object val[] = (Object[]) values.get(index-1);
			for (int i = 0; i < fields.length; i++) {
				val[i] = fields[i].getObjectValue();
			}
		}
			
		if (mark != -1) {
			// Since mark is zero-based, values.get(index) is the marked row; index++ then turns
			// the cursor one-based again.
			index = mark;
			Object val[] = (Object[]) values.get(index);
			for (int i = 0; i < val.length; i++) {
				fields[i].setValue(val[i]);
			}
			index++;
		}
		else {
			index = 0;
		}
	}

}
