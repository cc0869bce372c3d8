package com.jaltatia.sce.runtime;

/**
 * A VoiceXML property; the value is a constant or the name of a variable holding it.
 */
public class Property implements IGenerator
{
	private String name;
	private String value;
	private boolean variable;
	private boolean hexEncode;

	public Property(String name, String value)
	{
		this(name, value, false);
	}

	/**
	 * With variable true, value is the name of the variable holding the value; hexEncode stays
	 * false here.
	 */
	public Property(String name, String value, boolean variable)
	{
		this.name = name;
		this.value = value;
		this.variable = variable;
	}

	/**
	 * @param hexEncode true to send the value hex encoded
	 */
	public Property(String name, String value, boolean variable, boolean hexEncode)
	{
		this(name, value, variable);
		this.hexEncode = hexEncode;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public boolean isVariable()
	{
		return variable;
	}

	public boolean isHexEncode()
	{
		return hexEncode;
	}

	public void generate(IOutputGenerator generator)
	{
		// A property has no content, so its begin and end are written back to back.
		generator.propertyBegin(this);
		generator.propertyEnd(this);
	}
}
