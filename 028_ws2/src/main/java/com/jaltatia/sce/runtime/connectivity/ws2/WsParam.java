package com.jaltatia.sce.runtime.connectivity.ws2;

import javax.xml.namespace.QName;

/**
 * A parameter of a web service operation (a message part).
 */
public class WsParam extends WsItem {

	/**
	 * addField never sets a parameter's parent, so a parameter heads the value paths of its
	 * fields.
	 */
	public WsParam(QName name, QName type, String nsPrefix, String ddVariableName,
			boolean isBean, boolean isArray, boolean useJavaObject) {
		super(name, type, nsPrefix, ddVariableName, isBean, isArray, useJavaObject);
	}
}
