/*
 * Pairs a string value with a creation date, either the moment of construction or text parsed with
 * the default locale's date format; text that fails to parse gives the current time instead.
 */
package com.jaltatia.sce.core.ui.preferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

class PrefItem
{
	private String value;

	private Date creation;

	PrefItem(String value)
	{
		this.value = value;
		creation = new Date();
	}

	PrefItem(String value, String creation)
	{
		this.value = value;
		try
		{
			this.creation = DateFormat.getDateInstance().parse(creation);
		}
		catch (ParseException e)
		{
			this.creation = new Date();
		}
	}

	public String getValue()
	{
		return value;
	}

	public Date getCreation()
	{
		return creation;
	}
}
