/*
 * Holds one channel-to-extension mapping plus a startup observation flag. Channel and mapped
 * extension are fixed when the entry is built, and only the flag, read through observeAtStartup,
 * can be changed later.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.ICTIExtensionMapEntry;

/**
 * An extension mapping has a channel and a mapped extension.
 */
public class ExtensionMapEntryImpl  implements ICTIExtensionMapEntry{

	private String channel;
	private String mappedExtension;
	private boolean observeOnStart;
	
	public ExtensionMapEntryImpl(String channel, String mappedExtension, boolean observeOnStart) {
		this.channel = channel;
		this.mappedExtension = mappedExtension;
		this.observeOnStart = observeOnStart;
	}

	public String getStringChannel() {
		return channel;
	}

	public String getStringMappedExtension() {
		return mappedExtension;
	}

	public boolean observeAtStartup() {
		return observeOnStart;
	}
	
	public void setObserveOnStart(boolean observeOnStart) {
		this.observeOnStart = observeOnStart;
	}

}
