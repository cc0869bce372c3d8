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
 * Collection for handling complex variable types.  This complex variable
 * collection implementation uses an arraylist with each item storing all
 * fields defined for the complex variable
 *
 */
public class ComplexCollection implements ICollection
{
	/**
	 * index is one-based: a value of n means item n-1 is loaded into the fields, 0 means
	 * positioned before the first item, and -1 means empty or cleared. Each entry in values holds
	 * numFields strings.
	 */
	int index = -1;
	IVariableField fields[];
	String fieldNames[];
	ArrayList<String[]> values = new ArrayList<String[]>();
	String varName;
	int numFields;
	/**
	 * mark is zero-based, and -1 means no mark has been set.
	 */
	int mark = -1;
	
	/**
	 * Create new complex variable collection
	 * @param complex The variable to store in this collection
	 * @param varName The name of the complex variable used to create the colleciton
	 */
	public ComplexCollection(IComplexVariable complex, String varName)
	{
		this.fieldNames = complex.getFieldNames();
		this.numFields = fieldNames.length;
		this.fields = complex.getFields();
		this.varName = varName;
	}
	
	/**
	 * Get a flag indicating if if there are more items in the collection
	 * @return if more items are present
	 */
	public boolean hasMore()
	{
		// Example with size 3: from index 0, each next() loads an item, and after the third call
		// index is 3, so this returns false.
		return ((index < values.size()) && (index != -1));
	}
	
	/**
	 * Get a flag indicating if there are previous items in the collection
	 * @return true if previous items are available
	 */
	public boolean hasPrevious()
	{
		// True only when the current item is not the first one.
		return index > 1;
	}
	
	/**
	 * Get next item in the collection
	 * @throws IllegalStateException for illegal state exceptions
	 */
	public void next() throws IllegalStateException
	{
	    try
        {
    		// The edited field values are written back into the current item before moving, so
    		// changes made through the variable persist in the collection.
    		if (index > 0)
    		{
    			String[] val = values.get(index - 1);
    			for (int i = 0; i < fields.length; i++)
    			{
    				val[i] = fields[i].getStringValue();
    			}
    		}
    		// At index == size this get fails, and the failure reaches the caller as an
    		// IllegalStateException.
    		String[] val = values.get(index);
			for (int i = 0; i < val.length; i++)
			{
				fields[i].setValue(val[i]);
			}
			index++;
        }
        catch (Exception e)
        {
            StringBuffer sb = new StringBuffer();
            Trackable.formatException(e, sb);
            throw new IllegalStateException(sb.toString());
        }
	}
	
	/**
	 * Get previous item in the collection
	 * @throws IllegalStateException for illegal state exceptions
	 */
	public void previous() throws IllegalStateException
	{
		try
		{
			if (index > 0)
			{
				String[] val = values.get(index - 1);
				for (int i = 0; i < fields.length; i++)
				{
					val[i] = fields[i].getStringValue();
				}
			}
			// Called from index 1, the step goes to index 0 and get(-1) fails, which raises an
			// IllegalStateException.
			index--;
			String[] val = values.get(index - 1);
			for (int i = 0; i < val.length; i++)
			{
				fields[i].setValue(val[i]);
			}
		}
        catch (Exception e)
        {
            StringBuffer sb = new StringBuffer();
            Trackable.formatException(e, sb);
            throw new IllegalStateException(sb.toString());
        }
	}
	
	/**
	 * Move to the beginning of the collection
	 */
	public void reset()
	{
		if (index > 0)
		{
			String[] val = values.get(index - 1);
			for (int i = 0; i < fields.length; i++)
			{
				val[i] = fields[i].getStringValue();
			}
		}
		// The fields are not cleared, so they still hold the last current item's values.
		index = 0;
	}
	
	/**
	 * Returns the size of the collection
	 * @return the number of items in the collection
	 */
	public int size()
	{
		return values.size();
	}
	
	/**
	 * Append the current variable values to the collection
	 * @see com.jaltatia.sce.runtimecommon.ICollection#append()
	 */
	public void append()
	{
		String fieldValues[] = new String[numFields];
		for (int i = 0; i < fieldValues.length; i++)
		{
			fieldValues[i] = fields[i].getStringValue();
		}
		values.add(fieldValues);
		// The appended item becomes the current one.
		index = values.size();
	}
	
	/**
	 * Appends a variable to the collection
	 * @see com.jaltatia.sce.runtimecommon.ICollection#append(java.lang.String, com.jaltatia.sce.runtimecommon.IRuntimeSession)
	 */
	public void append(String varName, IRuntimeSession mySession)
	{
	    IVariable var = mySession.getVariable(varName);
	    if (var.isComplexVariable())
        {
            IComplexVariable complex = var.getComplexVariable();
            IVariableField fields[] = complex.getFields();
            // The array is sized by numFields but filled from the source's field count. A source
            // with more fields fails, and one with fewer leaves trailing nulls.
            String fieldValues[] = new String[numFields];
            for (int i = 0; i < fields.length; i++)
            {
                String val = fields[i].getStringValue();
                fieldValues[i] = val;
                this.fields[i].setValue(val);
            }
            values.add(fieldValues);
            index = values.size();
        }
        else
        {
            throw new VariableTypeException("Variable [" + varName.toString() + "] is simple cannot set as complex variable");
        }
	}

	/**
	 * Removes all variables from the collection
	 */
	public void removeAll()
	{
		// The fields are blanked and index returns to -1, the empty state.
		while (values.size() > 0)
		{
			values.remove(0);
		}
		for (IVariableField field : fields)
		{
			field.setValue("");
		}
		index = -1;
	}
	
	/**
	 * Removes the item currently being pointed to be the current position of the collection.
	 */
	public void delete()
	{
		// Removes the current item. Example with 3 items: at index 3 the index becomes 2 and item
		// 1 loads. At index 1 the index stays 1 and the former item 1 loads. At index 0 or -1,
		// remove fails.
		values.remove(index - 1);
		if (index > values.size())
		{
			index--;
		}
		if (index > 0)
		{
			String[] val = values.get(index - 1);
			for (int i = 0; i < val.length; i++)
			{
				fields[i].setValue(val[i]);
			}
		}
	}
	
	/**
	 * Inserts a new variable into the collection based on data contained in the specified variable.
	 * @see com.jaltatia.sce.runtimecommon.ICollection#insert(java.lang.String, com.jaltatia.sce.runtimecommon.IRuntimeSession)
	 */
	public void insert(String varName, IRuntimeSession mySession)
	{
        // With no current item, an insert becomes an append.
        if (index <= 0)
        {
        	append(varName, mySession);
        }
        else
        {
	        IVariable var = mySession.getVariable(varName);
		    if (var.isComplexVariable())
	        {
	            IComplexVariable complex = var.getComplexVariable();
	            IVariableField fields[] = complex.getFields();
	            Object values[] = new Object[fields.length];
	            for (int i = 0; i < fields.length; i++)
	            {
	            	values[i] = fields[i].getStringValue();
	            }
	            insert(values);
	        }
	        else
	        {
	            throw new VariableTypeException("Variable [" + varName.toString() + "] is simple cannot insert into a complex variable");
	        }
        }
	}
	/**
	 * Inserts a new variable into the collection using the SCE API
	 * @param object List of string values to insert into the collection
	 */
	private void insert(Object object[])
	{
        // The value count must equal numFields exactly.
        if (numFields != object.length)
        {
            throw new VariableTypeException("Number of variable fields does not match the number of values");
        }
        // The current item's edits are written back before the fields take the new values.
        if (index > 0)
        {
            String[] val = values.get(index - 1);
            for (int i = 0; i < fields.length; i++)
            {
                val[i] = fields[i].getStringValue();
            }
        }
        String fieldValues[] = new String[numFields];
        for (int i = 0; i < fieldValues.length; i++)
        {
            String val = object[i].toString();
            fieldValues[i] = val;
            fields[i].setValue(val);
        }
        if (index <= 0)
        {
        	append();
        }
        else
        {
           // The new item takes the current item's slot and index is unchanged, so it becomes
           // current with the fields already holding its values.
           values.add(index - 1, fieldValues);
        }
	}

	/**
	 * Sorts the collection by a field within a variable
	 * @param descending Sort in descending order
	 * @param fieldName Name of field to be sorted in the collection
	 * @param mySession The runtime session in use
	 */
	public void sort(boolean descending, String fieldName, IRuntimeSession mySession)
	{
	    IVariable destVar = mySession.getVariable(this.varName); 
	    IComplexVariable complex = destVar.getComplexVariable();
	    if (complex == null)
	    {
	        mySession.throwRTException(this.varName + " is not a complex variable");
	    }
	    int fieldIndex = -1;
	    for (int i = 0; i < this.fieldNames.length; i++)
	    {
	    	if (this.fieldNames[i].equals(fieldName))
	    	{	
	    		fieldIndex = i;
	    		break;
	    	}
	    }
	    if (fieldIndex == -1)
	    {
	        mySession.throwRTException(fieldName + " is not in complex variable " + this.varName);
	    }
	    
	    // Current edits are written back to the current item before the sort.
	    reset();
	    final boolean isDescending = descending;
	    final int theIndex = fieldIndex;
	    // A numeric sort is used only if every value of the field parses as a double. Otherwise
	    // values are compared as case-sensitive strings, so "10" sorts before "9".
	    boolean doNumeric = true;
	    Iterator<String[]> it = this.values.iterator();
	    while (it.hasNext())
	    {
	        String[] item = it.next();
	        try
	        {
	            Double.parseDouble(item[theIndex]);
	        }
	        catch (Exception e)
	        {
	            doNumeric = false;
	            break;
	        }
	    }
	    
	    final boolean numericSort = doNumeric;
	    
	    Collections.sort(this.values, new Comparator<String[]>() 
	    {
	    	
			public int compare(String f1[], String f2[])
			{
	    		if (numericSort == false)
	    		{
					if (isDescending)
					{
						return f2[theIndex].compareTo(f1[theIndex]);
					}
					else
					{
						return (f1[theIndex].compareTo(f2[theIndex]));
					}		    			
	    		}
	    		
	    		double i1 = 0;
	    		double i2 = 0;
    			i1 = Double.parseDouble(f1[theIndex]);
    			i2 = Double.parseDouble(f2[theIndex]);
    			
    			if (isDescending)
    			{
    				if ((i2 - i1) > 0)
    				{
    					return 1;
    				}
    				else if ((i2 - i1) == 0)
    				{
    					return 0;
    				}
    				else if ((i2 - i1) < 0)
    				{
    					return -1;
    				}
    				return 0;
    			}
    			else // ascending
    			{
    				if ((i1 - i2) > 0)
    				{
    					return 1;
    				}
    				else if ((i1 - i2) == 0)
    				{
    					return 0;
    				}
    				else if ((i1 - i2) < 0)
    				{
    					return -1;
    				}
    				return 0;
    			}
			}
		});
		// Index is set to 0 so next() skips the write-back and loads the first item. On an empty
		// collection no item is loaded.
		index = 0;
		if (values.size() > 0)
		{
			next();
		}
	}
	
	/**
	 * Appends value contained in a complex collection
	 * 
	 * @param mySession The runtime session in use
	 * @param varName Name of variable
	 * @param object List of string values to append to the collection
	 */
	public static void append(SCESession mySession, String varName, Object[] object) {
		IVariable var = mySession.getVariable(varName);		
		if (var.isComplexVariable())
	    {
			ICollection collection;
			if (!var.isCollection())
		    {
				collection = var.addCollection();
		    }
		    else
		    {
		    	collection = var.getCollection();
		    }
			// The variable's fields are set first, because append() copies the current field
			// values.
			ComplexVariable.set(mySession, varName, object);
			collection.append();				
	    }
	    else
	    {
	        throw new VariableTypeException("Variable [" + varName.toString() + "] is simple cannot append to a complex variable");
	    }
	}
	
	/**
	 * Inserts a value contained in an object
	 * 
	 * @param mySession The current SCE session
	 * @param varName The name of the variable to insert values into
	 * @param object The list of values to be inserted into the variable
	 */
	public static void insert(SCESession mySession, String varName, Object[] object) {
		IVariable var = mySession.getVariable(varName);		
		if (var.isComplexVariable())
	    {
	    	ComplexCollection collection;
			if (!var.isCollection())
		    {
				// This assumes the variable's collection is a ComplexCollection.
				collection = (ComplexCollection) var.addCollection();
		    }
		    else
		    {
		    	collection = (ComplexCollection) var.getCollection();
		    }		
	        collection.insert(object);
	    }
	    else
	    {
	        throw new VariableTypeException("Variable [" + varName.toString() + "] is simple cannot insert into a complex variable");
	    }
	}
	
	/**
	 * Deletes the collection item currently under the current's collection's index 
	 * @param mySession The current SCE session
	 * @param varName Name of variable to be deleted from the collection
	 */
	public static void delete(SCESession mySession, String varName) {
		IVariable var = mySession.getVariable(varName);
		if (!var.isCollection())
		{
		    throw new VariableTypeException("Variable [" + varName.toString() + "] is not a collection");
		}
		ICollection col = var.getCollection();
		col.delete();
	}
	/**
	 * Clean up the collections resources
	 */
	public void dispose()
	{		
		this.fieldNames = null;
		this.fields = null;
		this.values.clear();
		this.values = null;
		this.varName = null;
	}
	
	/**
	 * Saves the current positions within the collection.  The current position
	 * of the collection is determined by the index.
	 * @return the current position within the collection
	 */
	public int mark()
	{
		// Converts the one-based index to a zero-based mark. When index is -1 the earlier mark is
		// kept and returned.
		if (index != -1)
		{
			mark = index - 1;
		}
		return mark;
	}
	
	/**
	 * Reset the collection to a previous mark.
	 * 
	 * @see #mark()
	 */
	public void resetToMark()
	{
		if (index > 0)
		{
			String[] val = values.get(index - 1);
			for (int i = 0; i < fields.length; i++)
			{
				val[i] = fields[i].getStringValue();
			}
		}
		// This loads the marked item and leaves index one past it, just as next() does. Without a
		// mark it behaves like reset().
		if (mark != -1)
		{
			index = mark;
			String val[] = values.get(index);
			for (int i = 0; i < val.length; i++)
			{
				fields[i].setValue(val[i]);
			}
			index++;			
		}
		else
		{
			index = 0;
		}
	}
}
