package com.jaltatia.sce.runtime.connectivity.ws2;

import javax.xml.namespace.QName;

/**
 * A field of a complex web service parameter.
 */
public class WsParamField extends WsItem {

	/**
	 * A field becomes a child of a parameter or of another field through addField.
	 */
	public WsParamField(QName name, QName type, String nsPrefix, String ddVariableName,
			boolean isBean, boolean isArray, boolean useJavaObject) {
		super(name, type, nsPrefix, ddVariableName, isBean, isArray, useJavaObject);
	}
}
