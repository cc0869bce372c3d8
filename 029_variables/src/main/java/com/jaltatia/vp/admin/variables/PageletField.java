/*
 * Turns one admin variable into a PageletField DOM element. The constructor reads the variable's
 * properties once and fills defaults for missing values, including a value for each validation
 * parameter of the variable's type. getXMLElement then writes the children in a fixed order. It
 * builds a FieldValidation block whose layout depends on the validation type name. Null or empty
 * values produce empty elements rather than leaving them out.
 */
package com.jaltatia.vp.admin.variables;

import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents PageletField element
 * 
 * 
 */
public class PageletField {
	

	// Attributes
    private static final String PAGELETFIELD = "PageletField";
    private static final String DEFAULT_ACCESS_LEVEL = "1";
    private static final VariableTypeMap DEFAULT_TYPE = VariableTypeMap.STRING;
    private static final String FIELD_ORDERID = "FieldOrderID";
    private static final String FIELD_NAME = "FieldName";
    private static final String FIELD_DISPLAYNAME = "FieldDisplayName";
    private static final String FIELD_TYPE = "FieldType";
    private static final String FIELD_VALIDATION = "FieldValidation";
    private static final String FIELD_DEFAULTVALUE = "FieldDefaultValue";
    private static final String FIELD_ACCESSLEVEL = "FieldAccessLevel";
    private static final String FIELD_DESCRIPTION = "FieldDescription";
    private static final String FIELD_ISMANDATORY = "IsFieldMandatory";
    private static final String FILE_PAGELET_INFO = "FilePageletInfo";
    private static final String FILE_EXTENSION = "FileExtension";
    /**
     * Element names that getXMLElement always writes with the fixed values true and Local.
     */
    private static final String IsFieldTemplatable = "IsFieldTemplatable";
    private static final String FieldScope = "FieldScope";

    private String orderID;
    private String name;
    private String displayName;
    private VariableTypeMap type;
    private String defaultValue;
    private String accessLevel;
    private String description;
    private String isMandatory;

	/**
	 * Validation values keyed by the parameter keys of the type's validation kind.
	 * createValidationNode reads them with the same keys and writes them under their parameter
	 * names.
	 */
	private HashMap<String, String> validParams = new HashMap<String,String>();

    /**
     * Constructor
     * 
     * @param varInfo Admin var info associated with a pagelet field
     */
    public  PageletField(IVariableInfo varInfo){
    	// Order ID
        orderID = varInfo.getProperty(IAdminVariable.PROP_ORDER_ID);
        // An absent or empty order id becomes 999.
        if(orderID == null || orderID.equals(""))
        	orderID = "999";
    	// Variable Name
    	name = varInfo.getName();
    	//Display name
    	displayName = varInfo.getProperty(IAdminVariable.PROP_DISPLAY_NAME);
    	//field type
    	type = DEFAULT_TYPE;
		// Type stays STRING when the property is null or empty; otherwise resolveType maps the
		// stored string.
		String typeStr = varInfo.getProperty(IAdminVariable.PROP_VAR_TYPE);
		if (typeStr != null && typeStr.length() > 0)
			type = VariableTypeMap.resolveType(typeStr);
		//default value
		defaultValue = varInfo.getProperty(IAdminVariable.PROP_DEFAULT_VALUE);
		//access level
    	accessLevel = varInfo.getProperty(IAdminVariable.PROP_ACCESS_LEVEL);
    	// An absent or empty access level becomes 1, the first of IAdminVariable.ACCESS_LEVELS.
    	if(accessLevel == null || accessLevel.length() == 0)
    		accessLevel = DEFAULT_ACCESS_LEVEL;
    	//description
    	description = varInfo.getProperty(IAdminVariable.PROP_DESCRIPTION);
    	//is mandatory
    	isMandatory = varInfo.getProperty(IAdminVariable.PROP_ISMANDATORY);
    	// An absent or empty value becomes the text false.
    	if(isMandatory == null || isMandatory.length() == 0 )
    		isMandatory = "false";
    	//validation
    	String[] paramKeys = type.getValidationType().getParamKeys();
    	// Each parameter key of the resolved type takes the variable's property of the same name,
    	// or the validation kind's default when that property is absent or empty. validParams
    	// therefore holds an entry for every key that createValidationNode later looks up.
    	for(String key : paramKeys) {
    		String propValue = varInfo.getProperty(key);
    		if(propValue == null || propValue.length() == 0)
    			propValue = VariableTypeMap.ValidationType.getDefaultValue(type.getValidationType(), key);
    		validParams.put(key, propValue);
    	}
    }
    /**
     * Returns XML representation of a pagelet field element 
     * @param doc DOM Document object
     * @return XML representation of Element
     */
    public Element getXMLElement(Document doc){
    	// displayName, defaultValue and description get no defaults, so they may produce empty
    	// elements.
    	Element topElement = doc.createElement(PAGELETFIELD);
    	createChild(doc, topElement, FIELD_ORDERID, orderID);
    	createChild(doc, topElement,FIELD_NAME, name);
    	createChild(doc,topElement,FIELD_DISPLAYNAME, displayName);
    	// The element text is the type's getDoName, whereas IAdminVariable lists types by
    	// getDDName.
    	createChild(doc, topElement, FIELD_TYPE, type.getDoName());
    	createValidationNode(doc, topElement);
    	createChild(doc, topElement,FIELD_DEFAULTVALUE, defaultValue);
    	createChild(doc, topElement, IsFieldTemplatable, "true");
    	createChild(doc, topElement, FIELD_ISMANDATORY, isMandatory);
    	createChild(doc, topElement, FIELD_DESCRIPTION, description);
    	createChild(doc, topElement, FIELD_ACCESSLEVEL, accessLevel);
    	createChild(doc, topElement, FieldScope, "Local");

    	return topElement;
    }
    
    /**
     * Always creates and appends the element, adding text only for a non-null, non-empty value.
     * For example, a null description gives an empty FieldDescription. The child is returned so
     * callers can nest elements under it.
     */
    private Element createChild(Document doc, Element parent, String name, String value) {
    	Element child = doc.createElement(name);
    	if(value != null && value.length() > 0)
    		child.appendChild(doc.createTextNode(value));
    	parent.appendChild(child);
	
    	return child;
    }

    /**
     * Splits a comma-separated value into ListItem elements, using each token as both ItemID and
     * ItemName; for example, a,b gives two items. A null value leaves the container empty, while
     * an empty string gives one ListItem with empty children. Tokens are not trimmed.
     */
    private void createListValidationNode(Document doc, Element parent, String name, String value){
    	Element listItemsNode = createChild(doc, parent, name, "");
    	if(value == null)
    		return;
    	String[] values = value.split(",");
  		for(String v: values) {
  			Element listItemNode = doc.createElement("ListItem");
  			createChild(doc, listItemNode, "ItemID", v) ;
  			createChild(doc, listItemNode, "ItemName", v);
  			listItemsNode.appendChild(listItemNode);
    	}	  		
  	}
  	  	
  	/**
  	 * The container is always written. A FilePageletInfo with a FileExtension child is added only
  	 * for a non-empty value.
  	 */
  	private void createFileValidationNode(Document doc, Element parent, String name, String value){
  		Element filePageletNode = createChild(doc, parent, name, "");
  		if(value != null && value.length() > 0) {
  			Element pageletInfo = doc.createElement(FILE_PAGELET_INFO);
  			filePageletNode.appendChild(pageletInfo);
  			createChild(doc, pageletInfo, FILE_EXTENSION, value);
  		}
  	}
  	
  	/**
  	 * Builds FieldValidation, then an element named after the validation type, then one child per
  	 * parameter named by getParamName. The type name picks one handler for all parameters:
  	 * FileValidation and ListValidation get nested children, and any other name gets plain text
  	 * elements.
  	 */
  	private void createValidationNode(Document doc, Element parent){
  		Element validationNode = doc.createElement(FIELD_VALIDATION);
  		String typeName = type.getValidationType().getTypeName();
  		Element validationTypeNode = doc.createElement(typeName);
  		validationNode.appendChild(validationTypeNode);
  		
  		String[] paramKeys = type.getValidationType().getParamKeys();
  		for(String key : paramKeys) {
  			String doName = type.getValidationType().getParamName(key);
  			if(typeName.equals("FileValidation"))
  				createFileValidationNode(doc, validationTypeNode, doName, validParams.get(key));
  			else if (typeName.equals("ListValidation"))
  				createListValidationNode(doc, validationTypeNode, doName, validParams.get(key));
  			else
  				createChild(doc, validationTypeNode, doName, validParams.get(key));
  		}
  		// Attached only after its children are complete. getXMLElement calls this method between
  		// FieldType and FieldDefaultValue, which fixes its position.
  		parent.appendChild(validationNode);
  	}

}
