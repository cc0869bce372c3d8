/*
 * Declares the operations of a context store: creating, reading, updating and deleting a context
 * as a whole or one key at a time, attaching and removing aliases, and reading audit data and the
 * context ids of a group. Most operations come in overloads that find the context by context id,
 * by context id plus group id, or by a list of aliases. Every method reports failure through the
 * checked ContextStoreException.
 */
package com.jaltatia.sce.contextstoreaccess;

import java.util.ArrayList;
import java.util.Properties;

public interface IContextStore {
	public abstract void addAliasesByContextId(String contextId,
			ArrayList<String> aliases) throws ContextStoreException;

	public abstract void addAliasesByAlias(String alias,
			ArrayList<String> aliases) throws ContextStoreException;

	public abstract void deleteAliasId(String aliasId, long leasetime)
			throws ContextStoreException;

	/**
	 * The createContext overloads are the only create calls here that return a value; the longer
	 * overloads add a conference id, a group id and an alias group id.
	 */
	public abstract String createContext(String alias, Properties props,
			long leaseTime) throws ContextStoreException;

	public abstract String createContext(String alias, String conferenceid,
			Properties props, long leaseTime, String groupid)
			throws ContextStoreException;

	public abstract String createContext(String alias, String conferenceid,
			Properties props, long leaseTime, String groupid,
			String aliasGroupId) throws ContextStoreException;

	public abstract void deleteContext(String contextId)
			throws ContextStoreException;

	public abstract void deleteContext(String contextId, String groupid)
			throws ContextStoreException;

	/**
	 * The ArrayList overloads of deleteContext, getContext, updateContext and getSingleValue take
	 * aliases in place of a context id.
	 */
	public abstract void deleteContext(ArrayList<String> aliases)
			throws ContextStoreException;

	public abstract Properties getContext(String contextId)
			throws ContextStoreException;

	public abstract Properties getContext(String contextId, String groupid)
			throws ContextStoreException;

	public abstract Properties getContext(ArrayList<String> aliases)
			throws ContextStoreException;

	public abstract void updateContext(String contextId, Properties props,
			long leaseTime) throws ContextStoreException;

	public abstract void updateContext(String contextId, Properties props,
			long leaseTime, String groupid) throws ContextStoreException;

	public abstract void updateContext(ArrayList<String> aliases,
			Properties props, long leaseTime) throws ContextStoreException;

	public abstract void deleteSingleValue(String contextId, String key)
			throws ContextStoreException;

	public abstract void deleteSingleValue(String contextId, String key,
			String groupid) throws ContextStoreException;

	/**
	 * The ByAliasId variants take a single alias id string rather than a list.
	 */
	public abstract void deleteSingleValueByAliasId(String aliasId, String key)
			throws ContextStoreException;

	public abstract String getSingleValue(String contextId, String key)
			throws ContextStoreException;

	public abstract String getSingleValue(String contextId, String key,
			String groupid) throws ContextStoreException;

	public abstract String getSingleValue(ArrayList<String> aliases, String key)
			throws ContextStoreException;

	public abstract void updateSingleValueByContextId(String contextId,
			String key, String value, long leaseTime)
			throws ContextStoreException;

	public abstract void updateSingleValueByContextId(String contextId,
			String key, String value, long leaseTime, String groupid)
			throws ContextStoreException;

	public abstract void updateSingleValueByAliasId(String aliasId, String key,
			String value, long leaseTime) throws ContextStoreException;

	/**
	 * Audit data is returned as an array of Properties, whereas getContext returns a single
	 * Properties.
	 */
	public abstract Properties[] getContextAuditData(String contextId)
			throws ContextStoreException;

	public abstract String[] getGroupContextIds(String groupId)
			throws ContextStoreException;

}
