package com.jaltatia.sce.runtime.connectivity.ws2;

import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * An HTTP (type 0) or SOAP (type 1) header of a web service call, bound to a session variable.
 * Direction 0 is an incoming header, 1 an outgoing one and 2 both.
 */
public class WsHeader {

	private String name;
	private int headerType;
	private String variable;
	private int direction;
	private String namespace;

	/**
	 * The namespace is not a constructor argument. It stays null until setNamespace is called.
	 */
	public WsHeader(String name, int headerType, String variable, int direction) {
		this.name = name;
		this.headerType = headerType;
		this.variable = variable;
		this.direction = direction;
	}

	public String getName() {
		return name;
	}

	public int getHeaderType() {
		return headerType;
	}

	public int getDirection() {
		return direction;
	}

	public String getVariable() {
		return variable;
	}

	/**
	 * Builds a new VariableName from the stored name string on every call.
	 */
	public VariableName getVariableName() {
		return new VariableName(variable);
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * No prefix is configured; Axiom declares one for the namespace when the header is written.
	 */
	public String getNamespacePrefix() {
		return null;
	}
}
