/*
 * Models a context-param through its three known children: name, value and description. Each child
 * is held both as a field and through updateXObjectNode. On reading, objectReadFromXML stores each
 * child that createChild built. getNodePosition chooses the child order according to whether the
 * parent document is DTD or schema based.
 */
package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.INodePosition;
import com.jaltatia.ade.common.core.utils.xml.XObject;

import org.w3c.dom.Node;

/**
 * web.xml element &lt;context-param&gt;: an application initialisation parameter.
 */
public class ContextParam extends WebAppElement {

	/**
	 * The two orders differ only in where description goes: last under a DTD, first under a
	 * schema.
	 */
	private static final INodePosition DTD_ORDER = position("param-name", "param-value", "description");
	private static final INodePosition SCHEMA_ORDER = position("description", "param-name", "param-value");

	private ParamName paramName;
	private ParamValue paramValue;
	private Description description;

	public ParamName getParamName() {
		return paramName;
	}

	public ParamName setParamName(ParamName paramName) {
		// The old and new child go to updateXObjectNode before the field changes, so it still sees
		// the old one. Returning the new child lets WebApp.updateParam chain setValue.
		updateXObjectNode(this.paramName, paramName);
		return this.paramName = paramName;
	}

	public ParamValue getParamValue() {
		return paramValue;
	}

	public ParamValue setParamValue(ParamValue paramValue) {
		updateXObjectNode(this.paramValue, paramValue);
		return this.paramValue = paramValue;
	}

	public Description getDescription() {
		return description;
	}

	public Description setDescription(Description description) {
		updateXObjectNode(this.description, description);
		return this.description = description;
	}

	public void removeDescription() {
		setDescription(null);
	}

	@Override
	protected XObject createObjectFromXML(Node node) throws InstantiationException, IllegalAccessException {
		return createChild(node, ParamName.class, ParamValue.class, Description.class);
	}

	@Override
	protected void objectReadFromXML(Node node, XObject object) {
		if (object instanceof ParamName) {
			paramName = (ParamName) object;
		} else if (object instanceof ParamValue) {
			paramValue = (ParamValue) object;
		} else {
			// Any other object is taken to be a Description; this holds only while createChild is
			// given just these three classes.
			description = (Description) object;
		}
		updateXObjectNode(null, object);
	}

	@Override
	protected INodePosition getNodePosition(String parentsPublicId) {
		return isDTDVersion(parentsPublicId) ? DTD_ORDER : SCHEMA_ORDER;
	}
}
