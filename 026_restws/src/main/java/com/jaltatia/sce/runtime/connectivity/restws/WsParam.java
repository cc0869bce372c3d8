package com.jaltatia.sce.runtime.connectivity.restws;

import javax.xml.namespace.QName;

/**
 * Describes one parameter of a REST operation: its name, the DD variable that holds or receives
 * its value, and its type. For input parameters, type 2 is a path segment and the lower types are
 * query pairs (see Axis2RestStub.buildEndPointUrl). An output parameter named "(ALL)" receives the
 * whole reply; any other output name is an XPath into the reply.
 */
public class WsParam {
	private QName name;
	/**
	 * This stays null until it is set. Replies are written to this variable and input values are
	 * read from it.
	 */
	private String ddVariableName = null;
	/**
	 * The default 0 makes a parameter a query pair unless another type is set.
	 */
	private int paramType = 0;
	private boolean wrapped = true;

	public WsParam(QName name) {
		this.name = name;
	}

	public QName getName() {
		return name;
	}

	public String getDDVariableName() {
		return ddVariableName;
	}

	public void setDDVariableName(String ddVariableName) {
		this.ddVariableName = ddVariableName;
	}

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}
}
