/*
 * Builds and holds a variable with one value, made either by a factory class named by the
 * generated code or as a plain VariableField. It can also carry a SimpleCollection built over that
 * same field. The collection is optional: isCollection and getCollection depend on whether
 * addCollection or setCollection has stored one, and removeCollection and dispose release it
 * before the field is released.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.variablefactory.ISimpleVariableFactory;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

/**
 * A variable holding one value, which may be turned into a collection of values.
 */
public class SimpleVariable implements IVariable
{
	private String name;
	private IVariableField field;
	private ICollection collection;
	private boolean transparency;

	/**
	 * Creates a simple variable. The generated code passes the factory id of the variable (null
	 * for plain variables), whether the variable is read only, and whether it is transparent,
	 * that is seen by modules called from the application (false for opaque variables).
	 */
	public static IVariable createSimpleVariable(String name, String value, String factoryId, SCESession session,
			boolean readOnly, boolean transparent)
	{
		IVariable variable;
		if (factoryId != null)
		{
			ISimpleVariableFactory factory = null;
			try
			{
				// The factory id is used as a fully qualified class name, so the factory needs a
				// public no-argument constructor.
				factory = (ISimpleVariableFactory) Class.forName(factoryId).newInstance();
			}
			catch (Exception e)
			{
				// Any failure to load or instantiate the factory is reported through the session's
				// runtime exception, with the variable name in the message.
				session.throwRTException("Error loading variable factory [" + factoryId + "] for variable " + name, e);
			}
			variable = factory.createVariable(name, value, session);
		}
		else
		{
			// The field's settable flag is the inverse of readOnly.
			variable = new SimpleVariable(name, new VariableField(name, value, !readOnly));
		}
		// This runs on both branches, so variables made by a factory also get the transparency the
		// generated code asked for.
		variable.setTransparency(transparent);
		return variable;
	}

	public static IVariable createSimpleVariable(String name, boolean value, String factoryId, SCESession session,
			boolean readOnly, boolean transparent)
	{
		// Creates the variable with an empty string first, then replaces it with the boolean; for
		// a plain variable the field's type becomes BOOLEAN.
		IVariable variable = createSimpleVariable(name, "", factoryId, session, readOnly, transparent);
		variable.getSimpleVariable().setValue(value);
		return variable;
	}

	public SimpleVariable(String name, IVariableField field)
	{
		this.name = name;
		this.field = field;
	}

	public boolean isSimpleVariable()
	{
		return true;
	}

	public boolean isComplexVariable()
	{
		return false;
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
		return field;
	}

	public IComplexVariable getComplexVariable()
	{
		// A simple variable never has a complex view, so this always throws.
		throw new VariableTypeException("Variable [" + name + "] is simple, not complex");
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
		// The collection is built on this variable's field, so it is disposed before the field.
		removeCollection();
		field.dispose();
	}

	public ICollection addCollection()
	{
		// Each call builds a new SimpleCollection over the same field and stores it as this
		// variable's collection.
		collection = new SimpleCollection(field, name);
		return collection;
	}

	public void removeCollection()
	{
		if (collection != null)
		{
			collection.dispose();
			collection = null;
		}
	}
}
