package com.jaltatia.sce.runtime.connectivity.restws;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;

/**
 * A REST reply as an object model: the model (an OMElement or a Jettison JSONObject, named by the
 * model type "OMElement" or "JSONObject"), the name it is stored under, and the element it was
 * made from.
 */
public class WsOM {
	private QName name;
	private Object model;
	private String modelType;
	/**
	 * This is the element that StringToXPath replies are queried against. When it is null, nothing
	 * is stored.
	 */
	private OMElement element;

	public WsOM(QName name, Object model, String modelType, OMElement element) {
		this.name = name;
		this.model = model;
		this.modelType = modelType;
		this.element = element;
	}

	public QName getName() {
		return name;
	}

	public Object getModel() {
		return model;
	}

	public String getModelType() {
		return modelType;
	}

	public OMElement getElement() {
		return element;
	}
}
