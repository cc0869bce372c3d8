package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IICExtensionMapEntry;
import com.jaltatia.sce.runtimecommon.config.IICHostEntry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *         This class is an object that represents an IC host and its
 *         extensions.
 */
public class ICHostImpl implements IICHostEntry {
	private String type;
	private String name;
	private String port;
	// the host address is null when not given
	private String hostAddress;
	/**
	 * Extensions are kept in insertion order, and duplicates are allowed.
	 */
	private ArrayList<ICExtensionMapEntryImpl> extensions;

	public ICHostImpl(String type, String name, String port) {
		this.type = type;
		this.name = name;
		this.port = port;
		this.hostAddress = null;
		extensions = new ArrayList<ICExtensionMapEntryImpl>();
	}
	
	public ICHostImpl(String type, String name, String port, String hostAddress) {
		this.type = type;
		this.name = name;
		this.port = port;
		this.hostAddress = hostAddress;
		extensions = new ArrayList<ICExtensionMapEntryImpl>();
	}

	public void addExtenstion(String extension) {
		extensions.add(new ICExtensionMapEntryImpl(extension));
	}

	/**
	 * The end is incremented first so it is included. Example: 100 to 102 adds 100, 101 and 102.
	 * If the begin value is past the end, nothing is added.
	 */
	public void addSequentialExtensions(String beginEntry, String endEntry) {

		if (isPast(beginEntry, endEntry)) {
			return;
		}

		endEntry = ApplicationConfigurationImpl.incrementStringNumber(endEntry);

		String entry = beginEntry;
		while (!entry.equals(endEntry)) {
			extensions.add(new ICExtensionMapEntryImpl(entry));
			entry = ApplicationConfigurationImpl.incrementStringNumber(entry);
		}

	}

	/**
	 * Removes only the first match. Calling list remove inside the iterator is safe only because
	 * the loop breaks immediately afterwards.
	 */
	public void removeExtenstion(String extension) {
		// remove the first one that matches
		ICExtensionMapEntryImpl e;
		for (Iterator<ICExtensionMapEntryImpl> i = extensions.iterator(); i
				.hasNext();) {
			e = i.next();
			if (e.getStringExtension().equals(extension)) {
				extensions.remove(e);
				break;
			}
		}
	}

	public String getHostPort() {
		return port;
	}

	public String getName() {
		return name;
	}

	public IICExtensionMapEntry[] getExtensionMap() {
		return extensions
				.toArray(new ICExtensionMapEntryImpl[0]);
	}
	
	public String getHostAddress() {
		return hostAddress;
	}
	
	public String getHostType() {
		return type;
	}

	private static boolean isPast(String begin, String end) {
		try {
			return new BigInteger(begin).compareTo(new BigInteger(end)) > 0;
		} catch (NumberFormatException ex) {
			return false;
		}
	}
}
