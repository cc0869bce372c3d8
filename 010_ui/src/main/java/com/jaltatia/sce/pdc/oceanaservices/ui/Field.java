/*
 * Holds the property ids for one flow item parameter: variable name, variable field, and an
 * optional constant id (null when the parameter can't be a constant). It also holds a display
 * label and a required flag, and nothing changes after construction.
 */
package com.jaltatia.sce.pdc.oceanaservices.ui;

/**
 * Container for all the IDs for a custom data connector property
 */
public class Field {
	private String varId;
	private String varFieldId;
	private String constantId;
	private String desc;
	private boolean required;
	
	public Field(String varId, String varFieldId, String constantId, String desc, boolean required) {
		this.varId = varId;
		this.varFieldId = varFieldId;
		this.constantId = constantId;
		this.desc = desc;
		this.required = required;
	}
	
	public String getVarId(){
		return varId;
	}
	
	public String getVarFieldId(){
		return varFieldId;
	}
	
	public String getConstantId(){
		return constantId;
	}
	
	public String getDesc(){
		return desc;
	}
	
	public boolean isRequired() {
		return required;
	}
}
