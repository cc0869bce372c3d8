/*
 * Lists the places an item can go, inside the project or Tomcat.
 */
package com.jaltatia.ade.common.core.utils;

public enum ItemDestination {
	PROJECT_WEBINF,
	TOMCAT_COMMON_LIB,
	TOMCAT_COMMON_CLASSES,
	TOMCAT_WEBAPPS,
	PROJECT_RELATIVE,	
}
