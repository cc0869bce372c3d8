/*
 * Holds a named variable as two parallel arrays, field names and field objects, which getField
 * searches by name. It can also carry a collection that addCollection creates and that
 * removeCollection or dispose releases. The static createComplexVariable builds the variable
 * either through a factory class loaded by name or directly from VariableField objects, and then
 * sets transparency. The static set writes values into an existing session variable by field
 * position.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.variablefactory.IComplexVariableFactory;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

/**
 * A variable made of named fields, which may be turned into a collection of items.
 */
public class ComplexVariable implements IVariable, IComplexVariable
{
	private String name;
	private IVariableField[] fields;
	private String[] fieldNames;
	/**
	 * Null when the variable is not a collection; isCollection and getCollection both test it.
	 */
	private ICollection collection;
	private boolean transparency;

	/**
	 * Creates a complex variable. With a factory id the named IComplexVariableFactory class makes
	 * the variable; the flags are as for SimpleVariable.createSimpleVariable.
	 */
	public static IVariable createComplexVariable(String name, String[] fieldNames, String[] values, String factoryId,
			SCESession session, boolean readOnly, boolean transparent)
	{
		IVariable variable;
		// With a factory id the class is instantiated by reflection through its no-argument
		// constructor; a null values array selects the factory method without values.
		if (factoryId != null)
		{
			IComplexVariableFactory factory = null;
			try
			{
				factory = (IComplexVariableFactory) Class.forName(factoryId).newInstance();
			}
			catch (Exception e)
			{
				// Any load, instantiation or cast failure is reported through the session together
				// with its cause.
				session.throwRTException("Error loading variable factory [" + factoryId + "] for variable " + name, e);
			}
			variable = values == null ? factory.createVariable(name, fieldNames, session)
					: factory.createVariable(name, fieldNames, values, session);
		}
		else
		{
			IVariableField[] fields = new IVariableField[fieldNames.length];
			for (int i = 0; i < fields.length; i++)
			{
				// When given, values is indexed in step with fieldNames, so it needs at least as
				// many entries; without it every field starts as an empty string. The flag passed
				// is the inverse of readOnly.
				fields[i] = new VariableField(fieldNames[i], values != null ? values[i] : "", !readOnly);
			}
			variable = new ComplexVariable(name, fields, fieldNames, session);
		}
		// Runs on both paths, so a factory-made variable also gets the flag.
		variable.setTransparency(transparent);
		return variable;
	}

	public static IVariable createComplexVariable(String name, String[] fieldNames, String factoryId,
			SCESession session, boolean readOnly, boolean transparent)
	{
		return createComplexVariable(name, fieldNames, null, factoryId, session, readOnly, transparent);
	}

	/**
	 * Sets the fields of a complex variable, in field order, from the given values.
	 */
	public static void set(SCESession session, String name, Object[] values)
	{
		IVariable variable = session.getVariable(name);
		if (variable == null)
		{
			session.throwRTException("Variable " + name + " does not exist");
		}
		// Values go to fields by position, not by name: values[0] to the first field, and so on; a
		// shorter array leaves the remaining fields unchanged.
		IVariableField[] fields = variable.getComplexVariable().getFields();
		for (int i = 0; i < values.length; i++)
		{
			fields[i].setValue(values[i]);
		}
	}

	public ComplexVariable(String name, String[] fieldNames, IRuntimeSession session)
	{
		this(name, fieldNames, null, session);
	}

	public ComplexVariable(String name, String[] fieldNames, String[] values, IRuntimeSession session)
	{
		this.name = name;
		this.fieldNames = fieldNames;
		this.fields = new IVariableField[fieldNames.length];
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = new VariableField(fieldNames[i], values != null ? values[i] : "");
		}
	}

	/**
	 * Keeps both arrays as given; they must have the same length and order for getField to pair
	 * them.
	 */
	public ComplexVariable(String name, IVariableField[] fields, String[] fieldNames, IRuntimeSession session)
	{
		this.name = name;
		this.fields = fields;
		this.fieldNames = fieldNames;
	}

	public IVariableField getField(final String fieldName)
	{
		// Linear search that returns the first field whose name equals fieldName; with no match,
		// or a null fieldName, the result is null.
		for (int i = 0; i < fieldNames.length; i++)
		{
			if (fieldNames[i].equals(fieldName))
			{
				return fields[i];
			}
		}
		return null;
	}

	public IVariableField[] getFields()
	{
		return fields;
	}

	public String[] getFieldNames()
	{
		return fieldNames;
	}

	public boolean isSimpleVariable()
	{
		return false;
	}

	public boolean isComplexVariable()
	{
		return true;
	}

	public boolean isCollection()
	{
		return collection != null;
	}

	public boolean allowsTransparency()
	{
		return transparency;
	}

	public void setTransparency(boolean b)
	{
		transparency = b;
	}

	public IVariableField getSimpleVariable()
	{
		throw new VariableTypeException("Variable [" + name + "] is complex, not simple");
	}

	public IComplexVariable getComplexVariable()
	{
		return this;
	}

	public ICollection getCollection()
	{
		if (collection == null)
		{
			throw new VariableTypeException("Variable [" + name + "] is not a collection");
		}
		return collection;
	}

	public void setCollection(ICollection coll)
	{
		collection = coll;
	}

	public String getName()
	{
		return name;
	}

	public void dispose()
	{
		// The collection is disposed before the fields it was built over.
		removeCollection();
		for (IVariableField field : fields)
		{
			field.dispose();
		}
	}

	public ICollection addCollection()
	{
		collection = new ComplexCollection(this, name);
		return collection;
	}

	public void removeCollection()
	{
		// Does nothing when there is no collection, so calling it twice is harmless.
		if (collection != null)
		{
			collection.dispose();
			collection = null;
		}
	}
}
