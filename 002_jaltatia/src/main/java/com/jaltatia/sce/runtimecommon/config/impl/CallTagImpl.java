package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IIRCallTag;
import com.jaltatia.sce.runtimecommon.config.IIRVirtualChannelMapEntry;

import java.util.ArrayList;

/**
 * One CallTag entry configuration info.
 */
public class CallTagImpl implements IIRCallTag
{
	private String callTag;
	private ArrayList<VirtualChannelMapEntryImpl> channels;
	/**
	 * the constructor
	 * @param callTag The call tag name
	 */
	public CallTagImpl(String callTag)
	{
		this.callTag = callTag;
		channels = new ArrayList<VirtualChannelMapEntryImpl>();
	}
	/**
	 * Get the callTag name
	 * 
	 *@return the callTag name
	 */
	@Override
	public String getCallTag()
	{
		return callTag;
	}
	/**
	 * Adds a channel entry for this CallTag entry.
	 * @param entry	VirtualChannelMapEntryImpl entry
	 */
	public void add(VirtualChannelMapEntryImpl entry)
	{
		channels.add(entry);
	}
	/**
	 * Removes a channel entry for this CallTag entry. Note that it is the 
	 * STRING channel that must be supplied as a reference. If no entry exists
	 * for the given channel, this method will have no effect.
	 * @param channel the string channel of the entry to remove
	 */
	public void remove(String channel)
	{
		// Matches the string channel exactly and removes only the first match; the immediate
		// return avoids ConcurrentModificationException from continuing the for-each after
		// removal.
		for (VirtualChannelMapEntryImpl entry: channels)
		{
			if (entry.getStringChannel().equals(channel))
			{
				channels.remove(entry);
				return;
			}
		}	
	}
	/**
	 * returns the Call tag's virtual channel map
	 * 
	 * @return the Call tag's virtual channel map
	 */
	@Override
	public IIRVirtualChannelMapEntry[] getIRVirtualChannelMap()
	{
		return channels.toArray(new VirtualChannelMapEntryImpl[0]);
	}
	
}
