/*
 * Maps one channel string to one VChannel string, both returned as plain strings.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface IIRVirtualChannelMapEntry {

    public String getStringChannel();

    public String getStringVChannel();
    
}
