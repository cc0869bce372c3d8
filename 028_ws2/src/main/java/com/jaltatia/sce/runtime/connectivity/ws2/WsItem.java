package com.jaltatia.sce.runtime.connectivity.ws2;

import java.util.ArrayList;

import javax.xml.namespace.QName;

/**
 * An element of a web service operation message: a parameter or one of its fields, with the
 * session variable it is read from or stored to.
 */
public class WsItem {

	protected QName name;
	protected QName type;
	protected String nsPrefix;
	protected String ddVariableName;
	protected boolean isBean;
	protected boolean isArray;
	protected boolean useJavaObject;
	protected WsItem parent;
	protected ArrayList<WsParamField> fields = new ArrayList<WsParamField>();

	public WsItem(QName name, QName type, String nsPrefix, String ddVariableName,
			boolean isBean, boolean isArray, boolean useJavaObject) {
		this.name = name;
		this.type = type;
		this.nsPrefix = nsPrefix;
		this.ddVariableName = ddVariableName;
		this.isBean = isBean;
		this.isArray = isArray;
		this.useJavaObject = useJavaObject;
	}

	/**
	 * Sets the field's parent so that getValuePath can walk up from the field.
	 */
	public void addField(WsParamField field) {
		field.parent = this;
		fields.add(field);
	}

	/**
	 * Returns the list itself, not a copy, so changes made by the caller change this item.
	 */
	public ArrayList<WsParamField> getFields() {
		return fields;
	}

	/**
	 * The element names from the outermost parameter down to this item, by which its value is
	 * found in a reply.
	 */
	public ArrayList<QName> getValuePath() {
		// The recursion reaches the root first. The root starts a new list and each level appends
		// its own name. For example, the field name under getInfoResponse gives the path
		// [getInfoResponse, name].
		ArrayList<QName> path = (parent == null) ? new ArrayList<QName>() : parent.getValuePath();
		path.add(name);
		return path;
	}

	public QName getName() {
		return name;
	}

	public QName getType() {
		return type;
	}

	public String getNsPrefix() {
		return nsPrefix;
	}

	public String getDDVariableName() {
		return ddVariableName;
	}

	public void setDDVariableName(String ddVariableName) {
		this.ddVariableName = ddVariableName;
	}

	public boolean isBean() {
		return isBean;
	}

	public boolean isArray() {
		return isArray;
	}

	public boolean useJavaObject() {
		return useJavaObject;
	}
}
