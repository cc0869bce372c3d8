/*
 * Creates new flow objects for a palette creation tool: it loads a class whose fully qualified
 * name is a fixed package prefix plus the configured type name, instantiates it reflectively and
 * sets its Name property.
 */
package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.IFlowObject;

import org.eclipse.gef.requests.CreationFactory;

/**
 * 
 * A special CreationFactory for creating a new Flow Item object in CFE.
 *
 * This CreationFactory is configurable to create objects based on their name.
 *
 */
public class NameBaseCreationFactory implements CreationFactory {
	
	/**
	 * getObjectType appends objectTypeName to this prefix, so a type name of Prompt loads
	 * com.jaltatia.sce.callflow.internal.flowitem.Prompt; the class needs an accessible
	 * no-argument constructor.
	 */
	private static final String NAME_BASE = "com.jaltatia.sce.callflow.internal.flowitem.";
	private String name;
	private String objectTypeName;

	public NameBaseCreationFactory(String type,String name){
		this.objectTypeName = type;
		this.name = name;
	}
	
	public void init(String objectTypeName){
		this.objectTypeName = objectTypeName;
	}
	
	/**
	 * Resolves the class again on each call, and returns null after logging when instantiation
	 * fails.
	 */
	public Object getNewObject() {
		Class<?> clazz = (Class<?>)getObjectType();
		IFlowObject flowObject = null;
		try {
			flowObject = (IFlowObject) clazz.newInstance();
			flowObject.setProperty("Name", name);
		} catch (InstantiationException e) {
			Log.logException(e, "Error creating new object for name - " + name);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.logException(e, "Error creating new object for name - " + name);
		}
		return flowObject;
	}
	
	public Object getObjectType() {
	     Class<?> clazz = null;
		try {
			clazz = Class.forName(NAME_BASE + objectTypeName);
		} catch (ClassNotFoundException e) {
			Log.logException(e, "Error creating new object for name - " + name);
		}
		return clazz;
	}

	public void setName(String name) {
		this.name = name;
	}
}
