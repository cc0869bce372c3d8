/*
 * Holds one host entry whose name, port, address and secure setting are all kept as strings,
 * exactly as they were passed in.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IICVRUSMHostEntry;

public class ICVRUSMHostImpl implements IICVRUSMHostEntry {

	private String name;
	private String port;
	private String hostAddress;
	private String secure;

	/**
	 * The shorter constructors leave hostAddress, and secure, null, so those getters return null
	 * rather than an empty string.
	 */
	public ICVRUSMHostImpl(String name, String port) {
		this.name = name;
		this.port = port;
		this.hostAddress = null;
		this.secure = null;
	}

	public ICVRUSMHostImpl(String name, String port, String hostAddress) {
		this.name = name;
		this.port = port;
		this.hostAddress = hostAddress;
		this.secure = null;
	}

	public ICVRUSMHostImpl(String name, String port, String hostAddress,
			String secure) {
		this.name = name;
		this.port = port;
		this.hostAddress = hostAddress;
		this.secure = secure;
	}

	@Override
	public String getHostPort() {
		return this.port;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getHostAddress() {
		return this.hostAddress;
	}

	@Override
	public String getSecure() {
		return this.secure;
	}

}
