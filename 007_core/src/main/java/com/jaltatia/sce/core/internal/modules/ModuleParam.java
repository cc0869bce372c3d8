/*
 * Holds one input or output parameter of a module (its name, description, default value and
 * whether it is simple or complex with a field list) and converts it to and from a DOM element.
 * readFromXML fills the fields from an element's attributes, and writeToXML appends a new element
 * under a parent with the same attribute names, so the two round-trip. A complex param's field
 * list is kept as an array but stored in XML as one comma-separated attribute.
 */
package com.jaltatia.sce.core.internal.modules;

import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.sce.core.modules.IModuleParam;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *	This is concrete Module Param that holds 
 *	all of its  properties and provides methods to manipulate them.
 */
class ModuleParam
	implements IModuleParam {
	
	/**
	 * Set only by the constructor; readFromXML does not change it, and writeToXML uses it to
	 * choose the element tag "input" or "output".
	 */
	private boolean isInputParam = true; 
	
	private boolean 	isSimple = true;// simple by default
	/**
	 * Only meaningful when isSimple is false; it may stay null for a complex param that lists no
	 * fields.
	 */
	private String[] 	fieldList	= null;
	
	private String	name = "";
	private String	description = "";
	private String 	defaultValue = "";
	
	
	ModuleParam(boolean isInput){
		isInputParam = isInput;
	}
		
	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#getDefaultValue()
	 */
	public String getDefaultValue() {
		return defaultValue;
	}	
	
	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#getDescription()
	 */	
	public String getDescription() {
		return description;
	}
	
	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#getName()
	 */	
	public String getName() {
		return name;
	}	
	
	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#setDefaultValue(String)
	 */	
	public void setDefaultValue( String defaultValue ) {
		this.defaultValue = defaultValue;
	}

	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#setDescription(String)
	 */	
	public void setDescription( String description ) {
		this.description = description;
	}
	
	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#setName(String)
	 */	
	public void setName( String name ) {
		this.name = name;
	}
	
	/*
	 *  Whether this is an input (true) or output (false) parameter.
	 */	
	private boolean isInputParam() {
		return isInputParam;
	}
	
	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#setTypeSimple
	 */	
	public void setTypeSimple() {
		isSimple = true;
	}
	
	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#setTypeComplex
	 */	
	public void setTypeComplex(String[] fieldList) {
		isSimple = false;
		this.fieldList = fieldList;
	}
	
	/**
	 * @see com.jaltatia.sce.core.modules.IModuleParam#isSimple()
	 */
	public boolean isSimple(){
		return isSimple;
	}
	
	/**
	 * @see com.jaltatia.sce.core.modules.IModuleParam#getFieldList()
	 */
	public String[] getFieldList(){
		return fieldList;
	}
	
	/**
	 * 
	 * @param list - comma separated list of fields
	 * @return the individual fields
	 */
	private String[] fieldListFromString(String list){
		
		// StringTokenizer skips empty tokens and keeps spaces, so "a,,b" yields {"a","b"} and "a,
		// b" yields {"a"," b"}.
		StringTokenizer str = new StringTokenizer(list,",");
		ArrayList<String> result = new ArrayList<String>();
		
		while(str.hasMoreTokens()){
			String s = str.nextToken();
			result.add(s);
		}
		
		return result.toArray(new String[0]);
	}
	

	/*
	 *  @see com.jaltatia.sce.core.modules.IModuleParam#readFromXML(Node)
	 */	
	public void readFromXML( Node node ) throws XMLSerializationException {
		if(!(node instanceof Element)) {
			throw new IllegalArgumentException("Expecting Element node type");
		}
		
		Element element = (Element)node;
		
		// DOM getAttribute returns "" for a missing attribute, so these fields end up empty rather
		// than null.
		setName(element.getAttribute("name"));
		setDescription(element.getAttribute("description"));
		setDefaultValue(element.getAttribute("defaultvalue"));
		
		String value = element.getAttribute("varreftypesimple");
		
		if(value.length() > 0) {
			// parseBoolean is true only for "true" in any letter case; any other non-empty text,
			// such as "yes", marks the param complex.
			isSimple = Boolean.parseBoolean(value);
			
			if(!isSimple) {
				value = element.getAttribute("varreffieldlist");
				
				// An empty varreffieldlist gives a complex param with a null field list.
				if(value.length() > 0) {
					// read field list from comma separated list
					fieldList = fieldListFromString(value);
				}
				else {
					fieldList = null;
				}
			}
		}
		else {
			// no varreftypesimple attribute, so it's simple
			isSimple = true;
		}		
	}
	
	private String fieldListToString() {
		
		if (fieldList != null) {
			StringBuffer sb = new StringBuffer();

			for (String s : fieldList) {
				// The comma goes before every item but the first, so {"a","b"} becomes "a,b"; an
				// empty array gives "", which readFromXML later reads back as a null list.
				if (sb.length() != 0) {
					sb.append(",");
				}

				sb.append(s);
			}

			return sb.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * @see com.jaltatia.sce.core.modules.IModuleParam#writeToXML(Document, Element)
	 */
	public void writeToXML(
		Document dom, Element parent)
		throws XMLSerializationException {
		
		// appendChild returns the node it appended, which here is the new element, so the cast
		// holds.
		Element param = (Element)parent.appendChild(dom.createElement(isInputParam() ? "input" : "output"));

		param.setAttribute("name", getName());
		param.setAttribute("description", getDescription());
		param.setAttribute("defaultvalue", getDefaultValue());
		// This attribute is written even for simple params, so readFromXML gets the type back
		// explicitly instead of relying on its default.
		param.setAttribute("varreftypesimple", Boolean.toString(isSimple));
		
		if(!isSimple) {
			
			String s = fieldListToString();
			
			if(s != null) {
				param.setAttribute("varreffieldlist", s);
			}
		}
	}	
}
