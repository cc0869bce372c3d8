/*
 * Declares four string accessors for a server entry: name, service name, user name and password.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface ICTIFailoverServerEntry {
	String getName();
	
	String getServiceName();
	
	String getUserName();
	
	String getPassword();
}
