package com.jaltatia.sce.core.internal;

/**
 * Resource builder for projects with the web nature.
 */
public class WebResourceBuilder extends ResourceBuilder {

	/**
	 * {@inheritDoc}
	 */
	
	@Override
	protected String getNature() {
		// Must match the nature id the project carries for this builder to apply.
		return "com.jaltatia.sce.core.webnature";
	}
}
