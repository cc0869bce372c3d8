package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IICExtensionMapEntry;

/**
 * An extension mapping entry holding a single extension.
 */
public class ICExtensionMapEntryImpl implements IICExtensionMapEntry{

	private String extension;

	public ICExtensionMapEntryImpl(String extension) {
		this.extension = extension;
	}

	public String getStringExtension() {
		return extension;
	}

}
