package com.jaltatia.sce.runtime;

/**
 * An input or output parameter of a module: a constant, an expression or a variable name.
 */
public class Parameter
{
	/**
	 * Values for mode. The constructor does not check that mode is one of them.
	 */
	public static final int CONSTANT = 1;
	public static final int EXPRESSION = 2;
	public static final int VARIABLE = 3;

	/**
	 * Package private, so classes of this package can read these fields directly.
	 */
	String name;
	String value;
	int mode;
	private boolean complex;

	public Parameter(String name, String value, int mode)
	{
		this.name = name;
		this.value = value;
		this.mode = mode;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public int getMode()
	{
		return mode;
	}

	public boolean isComplex()
	{
		return complex;
	}

	public void setComplex(boolean complex)
	{
		this.complex = complex;
	}
}
