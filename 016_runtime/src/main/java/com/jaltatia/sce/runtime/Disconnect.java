package com.jaltatia.sce.runtime;

import java.util.Collection;

/**
 * Disconnects the call, returning the given output parameters to the platform.
 */
public class Disconnect extends Action
{
	private Collection<Parameter> outParams;

	public Disconnect(int count, Collection<Parameter> outParams)
	{
		super(count);
		this.outParams = outParams;
	}

	public Collection<Parameter> getOutParams()
	{
		return outParams;
	}

	public void generate(IOutputGenerator generator)
	{
		generator.disconnectBegin(this, outParams);
		generator.disconnectEnd(this);
	}
}
