/*
 * Exposes the configured IR call tags, each carrying its own virtual channel map.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface IIRConfig {

    IIRCallTag[] getIRCallTags();
}
