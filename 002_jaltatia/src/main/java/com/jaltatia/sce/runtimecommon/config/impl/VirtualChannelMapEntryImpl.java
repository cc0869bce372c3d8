/*
 * Holds one pairing of a channel with a virtual channel, both stored as given in the constructor;
 * no setters exist, so an entry cannot be changed after it is built.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IIRVirtualChannelMapEntry;

/**
 * POJO version of the Virtual Channel mapping
 *
 */
public class VirtualChannelMapEntryImpl implements IIRVirtualChannelMapEntry{
	private String channel;
	private String vChannel;
	
	public VirtualChannelMapEntryImpl(String channel, String vChannel) {
		this.channel = channel;
		this.vChannel = vChannel;
	}
	public String getStringChannel() {
		return channel;
	}

	public String getStringVChannel() {
		return vChannel;
	}

}
