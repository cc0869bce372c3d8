/*
 * Stores one variable value as an Object, together with a VarDataType tag that the typed setters
 * set. The typed getters convert from whatever is stored: a Number is narrowed, a Boolean is read
 * directly, and anything else is parsed from its trimmed string form. A map of attributes travels
 * with the value. The settable flag is fixed at construction and only reported by isSettable.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;

import java.util.HashMap;

/**
 * One value of the variable store: a simple variable, or one field of a complex variable. The
 * value keeps the type it was set with; the typed getters convert from it. Every field carries
 * the private attribute (false unless set), because callers unbox it directly.
 */
public class VariableField implements IVariableField
{
	private String name;
	private Object value;
	/**
	 * The constructors never set the type, so a new field is tagged STRING to match its string
	 * value.
	 */
	private VarDataType type = VarDataType.STRING;
	private HashMap<String, Object> attributes = new HashMap<String, Object>();
	private boolean settable;

	public VariableField()
	{
		this(null, null, true);
	}

	public VariableField(String name, String value)
	{
		this(name, value, true);
	}

	public VariableField(String name, String value, boolean settable)
	{
		this.name = name;
		// A null value is stored as an empty string, so a numeric getter on a new empty field
		// throws NumberFormatException when it parses "".
		this.value = value != null ? value : "";
		this.settable = settable;
		attributes.put(VARATTR_PRIVATE, Boolean.FALSE);
	}

	public String getName()
	{
		return name;
	}

	public void setValue(int i) { setValue(Integer.valueOf(i), VarDataType.INT); }

	public void setValue(byte i) { setValue(Byte.valueOf(i), VarDataType.BYTE); }

	public void setValue(short i) { setValue(Short.valueOf(i), VarDataType.SHORT); }

	public void setValue(double i) { setValue(Double.valueOf(i), VarDataType.DOUBLE); }

	public void setValue(String i) { setValue(i, VarDataType.STRING); }

	public void setValue(long i) { setValue(Long.valueOf(i), VarDataType.LONG); }

	public void setValue(float i) { setValue(Float.valueOf(i), VarDataType.FLOAT); }

	public void setValue(boolean i) { setValue(Boolean.valueOf(i), VarDataType.BOOLEAN); }

	public void setValue(Object i)
	{
		// Only a String keeps the STRING type; any other object, even a boxed Integer that reaches
		// this overload, is tagged OBJECT.
		setValue(i, i instanceof String ? VarDataType.STRING : VarDataType.OBJECT);
	}

	public void setValue(Object i, VarDataType type)
	{
		this.value = i;
		this.type = type;
	}

	public void setAttribute(String attrName, Object attrValue)
	{
		attributes.put(attrName, attrValue);
	}

	public void removeAttribute(String attrName)
	{
		attributes.remove(attrName);
	}

	public Object getAttribute(String attrName)
	{
		return attributes.get(attrName);
	}

	public String getStringValue()
	{
		// After dispose the value is null, and this returns an empty string.
		return value == null ? "" : value.toString();
	}

	public int getIntValue()
	{
		// A Number is narrowed: a double 3.9 gives 3. Any other value is trimmed and parsed: " 42
		// " gives 42, while "abc" throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getStringValue().trim());
	}

	public long getLongValue()
	{
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(getStringValue().trim());
	}

	public float getFloatValue()
	{
		return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(getStringValue().trim());
	}

	public short getShortValue()
	{
		// Narrowing wraps around: an int 70000 gives 70000 - 65536 = 4464.
		return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(getStringValue().trim());
	}

	public double getDoubleValue()
	{
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(getStringValue().trim());
	}

	public byte getByteValue()
	{
		return value instanceof Number ? ((Number) value).byteValue() : Byte.parseByte(getStringValue().trim());
	}

	public boolean getBooleanValue()
	{
		// Boolean.parseBoolean never throws: only "true", in any case, gives true. A stored number
		// 1 reads as "1" and gives false.
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(getStringValue().trim());
	}

	public Object getObjectValue()
	{
		return value;
	}

	/**
	 * Converts the stored value to the requested type, whatever the field's own type is; OBJECT
	 * and any other case return the raw value.
	 */
	public Object getObjectValueFor(VarDataType type)
	{
		switch (type)
		{
		case INT: return getIntValue();
		case LONG: return getLongValue();
		case FLOAT: return getFloatValue();
		case SHORT: return getShortValue();
		case DOUBLE: return getDoubleValue();
		case BYTE: return getByteValue();
		case BOOLEAN: return getBooleanValue();
		case STRING: return getStringValue();
		default: return value;
		}
	}

	public VarDataType getType()
	{
		return type;
	}

	public void dispose()
	{
		// Only the value and attributes are cleared; name, type and settable keep their values.
		value = null;
		attributes.clear();
	}

	public boolean isSettable()
	{
		return settable;
	}
}
