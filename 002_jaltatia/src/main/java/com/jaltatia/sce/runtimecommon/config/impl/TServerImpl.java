package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.ICTIExtensionMapEntry;
import com.jaltatia.sce.runtimecommon.config.ICTIFailoverServerEntry;
import com.jaltatia.sce.runtimecommon.config.ICTITServerEntry;

import java.util.ArrayList;

/**
 * This class represents a Telephony server that can have multiple fail over servers
 *
 */

public class TServerImpl extends FailOverServerImpl implements ICTITServerEntry {

	private ArrayList<FailOverServerImpl> failoverServers = new ArrayList<FailOverServerImpl>();
	private ArrayList<ExtensionMapEntryImpl> extensions = new ArrayList<ExtensionMapEntryImpl>();
	
	public TServerImpl(String name, String serviceName, String userName, String encPassword) {
		super(name, serviceName, userName, encPassword);
	}

	/**
	* Is the failover name unique for this TServer
	* @param name the failover server name, compared ignoring case
	* @return true if no failover server has this name
	*/
	public boolean isFailoverUnique(String name) {
		ICTIFailoverServerEntry[] servers = getFailoverServers();
		for (ICTIFailoverServerEntry fserver : servers) {
			// A null name throws NullPointerException here; an empty list always yields true.
			if (name.equalsIgnoreCase(fserver.getName())) return false;
		}
		return true;
	}
	
	/**
	 * Get the failover servers
	 */
	public ICTIFailoverServerEntry[] getFailoverServers() {
		// Returns a new array on each call, so callers cannot add or remove servers through it;
		// the entries themselves are shared.
		return failoverServers.toArray(new FailOverServerImpl[0]);
	}

	/**
	 * Get the extensions for this tserver
	 */
	public ICTIExtensionMapEntry[] getExtensionMap() {
		return extensions.toArray(new ExtensionMapEntryImpl[0]);
	}
	
	public void addFailoverServer(FailOverServerImpl server) {
		failoverServers.add(server);
	}
	
	public void removeFailoverServer(String name) {
		for (FailOverServerImpl ent: failoverServers) {
			// Matching here is case-sensitive, unlike isFailoverUnique, so a name that differs
			// only in case is not removed.
			if (ent.getName().equals(name)) {
				// Removing inside the for-each is only allowed because the loop breaks at once;
				// continuing would throw ConcurrentModificationException.
				failoverServers.remove(ent);
				break;
			}
		}
	}
	
	public void addExtension(ExtensionMapEntryImpl entry) {
		extensions.add(entry);
	}
	
	/**
	 * Add a set of SEQUENTIAL extension mapping based on all the other parameters
	 * @param beginEntry the beginning entry
	 * @param endEntry the last entry
	 */
	public void addSequentialExtensionsFromChannel(ExtensionMapEntryImpl beginEntry, ExtensionMapEntryImpl endEntry) {
		String extension = beginEntry.getStringMappedExtension();
		String ext=beginEntry.getStringChannel();
		String endExt = endEntry.getStringChannel();
		// The end channel is incremented once so the loop includes it, e.g. channels 100 to 102
		// give 100, 101, 102 mapped to extensions 500, 501, 502.
		endExt = ApplicationConfigurationImpl.incrementStringNumber(endExt);
		// The loop stops on an exact string match, or once the channel passes the end channel
		// (longer, or equal in length and greater), so a lower or differently formatted end still stops it.
		while (!ext.equals(endExt) && (ext.length() < endExt.length()
				|| (ext.length() == endExt.length() && ext.compareTo(endExt) < 0))) {
			ExtensionMapEntryImpl entry = new ExtensionMapEntryImpl(ext, extension, beginEntry.observeAtStartup());
			extensions.add(entry);			
			ext = ApplicationConfigurationImpl.incrementStringNumber(ext);
			extension = ApplicationConfigurationImpl.incrementStringNumber(extension);			
		}		
	}
	

	public void removeExtension(String channel) {
		for (ExtensionMapEntryImpl ent: extensions) {
			// Only the first entry with this channel is removed; later duplicates stay.
			if (ent.getStringChannel().equals(channel)) {
				extensions.remove(ent);
				break;
			}
		}
	}
}
