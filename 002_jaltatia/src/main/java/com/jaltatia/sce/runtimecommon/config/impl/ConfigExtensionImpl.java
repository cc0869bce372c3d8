package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IConfigExtensionSerialize;

/**
 * This is a wrapper for the information provided by the extension element in the xml
 *
 */
public class ConfigExtensionImpl  {

	private String id;
	private Object storageObject;
	private String extensionPage;
	private String displayName;
	
	public ConfigExtensionImpl(String id, String displayName, String storageClassName, String extensionPage, ClassLoader loader) throws Exception {
		this.id = id;
		this.displayName = displayName;
		this.extensionPage = extensionPage;
		//the storage class is loaded through the given loader, not this class's loader.
        this.storageObject = Class.forName(storageClassName, true, loader).newInstance();
        // The object is created before this type check, so its constructor runs even when it is
        // then rejected.
        if(!(this.storageObject instanceof IConfigExtensionSerialize)) {
        	throw new Exception("Extension [" + id + "] is defined with an invalid storage object it must implement IConfigExtensionSerialize");
        }
	}
	
	public String getId() {
		return id;
	}

	public Object getStorageObject() {
		return storageObject;
	}

	public String getExtensionPage() {
		return extensionPage;
	}

	public String getDisplayName() {
		return displayName;
	}
	
}
