package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.Debugging;

/**
 * A transition of a data node: the node forwarded to, and the name of the path taken.
 */
public class Next extends Debugging
{
	private String next;
	private String name;

	/**
	 * Without a path name, getName returns null.
	 */
	public Next(String next)
	{
		this(next, null);
	}

	public Next(String next, String name)
	{
		this.next = next;
		this.name = name;
	}

	/**
	 * @return the URL of the next node, relative to the current one
	 */
	public String getNext()
	{
		return next;
	}

	public String getName()
	{
		return name;
	}
}
