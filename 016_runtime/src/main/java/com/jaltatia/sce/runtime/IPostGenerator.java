package com.jaltatia.sce.runtime;

/**
 * Callback run after a document body has been generated and before the document ends, for
 * content that must sit at document level (for example exit forms).
 */
public interface IPostGenerator
{
	/**
	 * Runs after the body, so its output follows all body content.
	 */
	public void postGenerate(IOutputGenerator generator);
}
