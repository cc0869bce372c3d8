package com.jaltatia.sce.runtime;

/**
 * An element that writes itself through an output generator.
 */
public interface IGenerator
{
	/**
	 * Writes this element's output through the given generator.
	 */
	public void generate(IOutputGenerator generator);
}
