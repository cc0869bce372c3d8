/*
 * Holds one failover server entry as four strings: name, service name, user name and password.
 * Every field can be replaced through a setter. getPassword and setPassword read and write the
 * same encPassword field with no conversion, so the value comes back exactly as it was stored.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.ICTIFailoverServerEntry;

/**
 *         This class is an object that represents a server entry for failover.
 */
public class FailOverServerImpl implements ICTIFailoverServerEntry {

	private String name;
	private String serviceName;
	private String userName;
	private String encPassword;

	public FailOverServerImpl(String name, String serviceName, String userName,
			String encPassword) {

		this.name = name;
		this.serviceName = serviceName;
		this.userName = userName;
		this.encPassword = encPassword;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return encPassword;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		encPassword = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

}
