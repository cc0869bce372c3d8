/*
 * Pairs one call tag string with its array of IR virtual channel map entries.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface IIRCallTag {

    IIRVirtualChannelMapEntry[] getIRVirtualChannelMap();

    String getCallTag();
}
