package com.jaltatia.sce.runtime;

/**
 * Gives the posted value of a request parameter, whatever way the request was posted.
 */
interface ISubmitValueFetcher
{
	/**
	 * Package private, so only classes of this package can implement or call it.
	 */
	public String getValueFor(String name);
}
