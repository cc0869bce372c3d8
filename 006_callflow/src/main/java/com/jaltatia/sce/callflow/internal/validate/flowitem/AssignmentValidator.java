/*
 * Validates an assignment flow item by reading its "type" property and sending it to one check per
 * operation, with several operations sharing a check. Each check reads variable ids, field ids and
 * constants from the item's properties and resolves them through the inherited getVariable and
 * getField. Each problem found calls createMarkerForFlowObject with the error marker id
 * (validmarker), or in one case the warning marker id (warnmarker). Every marker carries the root
 * flow node's Name as its location. Most checks keep going after a problem, so one item can
 * receive several markers in a single validate call.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.VariableUtil;

public class AssignmentValidator extends AbstractFlowObjectValidator{
	
	
	/**
	 * Casts the validated object to IFlowItem, so it must be one, and returns the Name property of
	 * its root's flow node. Every marker this class creates uses that value as its location text.
	 */
	private String getLocationString(){
		IFlowItem item = (IFlowItem) getFlowObject();
		return item.getRoot().getFlowNode().getProperty("Name");
	}

	/**
	 * Matches the type string exactly and case-sensitively; a type that matches no branch leaves
	 * the item without any marker.
	 */
	@Override
	public void validate() {
		IFlowObject object = getFlowObject();
		
		String type = object.getProperty("type");
	
		// Returns at once, so no operation check runs on an item that has no type.
		if(type.length() == 0){
			String prob = "The operation type has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
			return;
		}
		
		if(type.equals("assign")){
			validateAssign();
			
		}else if(type.equals("concatenate")){
			validateConcatenate();
		
		}else if(type.equals("insertstring")){
			validateInsertString();
			
		}else if(type.equals("length")){
			validateLength();

		}else if(type.equals("size")){
			validateSize();
			
		}else if(type.equals("sort")){
			validateSort();
			
		}else if(type.equals("decrement")){
			validateDecrement();
			
			
		}else if(type.equals("increment")){
			validateIncrement();
			
			
		}else if(type.equals("collection.next")){
			validateNextInCollection();
		
		}else if(type.equals("collection.prev")){
			validatePrevInCollection();
				
		}else if(type.equals("collection.reset")){
			validateResetCollection();
			
		}else if(type.equals("collection.empty")){
			validateEmptyCollection();		
			
		}else if(type.equals("collection.append")){
			validateAppendToCollection();
			
		}else if(type.equals("collection.insert")){
			validateInsertIntoCollection();
			
		}else if(type.equals("collection.delete")){
			validateDeleteFromCollection();
			
			
		}else if(type.equals("parse")){
			validateParse();
			
		}else if(type.equals("removechar")){
			validateRemoveCharacter();
			
			
		}else if(type.equals("substring")){
			validateSubString();
			
			
		}else if(type.equals("trim")){
			validateTrimWhitespace();
	
		}else if(type.equals("tolower")||
				type.equals("toupper")){
			validateToUpperLower();
			
		}else if(type.equals("strToAsciiHex")){
			validateStringToASCIIHex();
	
		}else if(type.equals("asciiHexToStr")){
			validateStringToASCIIHex();

		}else if(type.equals("indexof")){
			validateIndexOf();
			
		}else if(type.equals("setnull")){
			validateSetNull();
		}else if(type.equals("setdatetime")){
			validateSetDateTime();
		
		}else if(type.equals("add") ||
				type.equals("subtract") ||
				type.equals("multiply") ||
				type.equals("divide") ||
				type.equals("modulus")){
			validateMathOperation();
			
		} else if(type.equals("set.language")){
			validateSetLanguage();
		} else if(type.equals("capture.lastNodeData")){
			validateCaptureLastNodeData();
		}

		
		
	}

	/**
	 * Requires a destination, then checks the optional node count and the collection setting; each
	 * problem adds its own marker.
	 */
	private void validateCaptureLastNodeData() {
		validateDestVar();
		
	    String count = getFlowObject().getProperty("capture.nodeCount");
	    
	    // An empty count is allowed; otherwise it must parse as an int, so "5" and "-2" pass while
	    // "5.0" or "abc" add an error.
	    if (count.length() != 0){
	        try 
	        {
	          Integer.parseInt(count);
	        } catch (NumberFormatException e){
	            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), "The node count must be an integer value.", getFlowObject()); 
	          
	        }
	    }
	    
	    String isCollection = getFlowObject().getProperty("capture.makeCollection");
	    // parseBoolean is true only for "true" in any letter case, so an empty or other value
	    // means the data is not stored in a collection.
	    boolean makeCollection = Boolean.parseBoolean(isCollection);
	    
	    if(makeCollection){
	    	IVariableInfo dest = getVariable(getFlowObject().getProperty("destVarId"));
	    	
	    	// The null test skips a missing destination, which validateDestVar has already
	    	// flagged.
	    	if(dest != null && dest.isComplex()){
	    		createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), 
	    				"A complex variable cannot be used to store the last node information if the data is stored in a collection. A simple variable must be used for a collection, or disable \"Store in Collection\".", 
	    				getFlowObject());
	    	}
	    }

	}

	/**
	 * A language constant takes precedence: when lang is non-empty, the variable and field
	 * settings are not checked at all.
	 */
	private void validateSetLanguage(){
		String lang = getFlowObject().getProperty("lang");
		if(lang.length() != 0){
			return;
		}
		
		IVariableInfo langVar = getVariable(getFlowObject().getProperty("lang.var"));
		
		if(langVar == null){
			String prob = "A language (or variable) must be selected for the Set Current Language operation.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
			return;
		}
		// The field is tested by its raw property text, not through getField, so any non-empty
		// lang.field satisfies this check.
		if(langVar.isComplex()){
			String field = getFlowObject().getProperty("lang.field");
			if(field.length() == 0){
				String prob = "The language variable field has not been set.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
			}
		}
	}
	
	
	/**
	 * Only requires a source variable, plus a field when that variable is complex.
	 */
	private void validateStringToASCIIHex() {
		validateLength();
	
	}

	/**
	 * Checks the source as concatenate does, then the insert index. Leaving both the index
	 * constant and the index variable unset adds no marker.
	 */
	private void validateInsertString() {
		
		validateConcatenate();
		String indexConst = getFlowObject().getProperty("indexConst");
		IVariableInfo indexVar = getVariable(getFlowObject().getProperty("indexVar"));
			
		// A constant index wins over a variable: when it is non-empty the index variable is
		// ignored. "3" and "0" pass, "-1" only adds a warning, and "x" adds an error.
		if (indexConst.length() != 0){
			try {
				int index = Integer.parseInt(indexConst);
				if (index < 0){
					String msg = "The insert index should be a positive number.";
					createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", getLocationString(), msg, getFlowObject());
				}
			} catch (NumberFormatException e) {
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), "The index must be a positive integer", getFlowObject());
			}
		}
		else if(indexVar != null) {
			String field = getField(indexVar, getFlowObject().getProperty("indexField"));
			// Only a complex index variable needs a field; a simple one passes as it is.
			if(indexVar.isComplex() && (field == null)){
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), "The index field has not been selected.", getFlowObject());
			}
		}
		
	}

	/**
	 * Setting null only needs a destination, checked the same way as increment.
	 */
	private void validateSetNull() {
		validateIncrement();
		
	}
	/**
	 * Requires a destination, then checks the optional date (op1) and time (op2) variables. Either
	 * may be left unset, but each one that is set must be complex with the needed fields.
	 */
	private void validateSetDateTime() {
		validateIncrement();
		
		IVariableInfo op1 = getVariable(getFlowObject().getProperty("op1VarId"));
		IVariableInfo op2 = getVariable(getFlowObject().getProperty("op2VarId"));
		
		if(op1 != null){
			if(!op1.isComplex()){
				String prob = "Date variable must be a complex variable that contains the year, month and day fields.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			}
			else {
				IComplexVariableInfo info = (IComplexVariableInfo) op1;
				String[] fieldNames = info.getFieldNames();
				// Field names match in any letter case, and either day or dayofmonth counts:
				// fields Year, Month, DayOfMonth pass, while year and month alone add an error.
				if(!(hasDateTimeField("year", fieldNames) && hasDateTimeField("month", fieldNames) && (hasDateTimeField("day", fieldNames) ||
						hasDateTimeField("dayofmonth", fieldNames)))){
						String prob = "The date variable must contain year, month and day fields.";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				}
			}
		}
		
		if(op2 != null){
			if(!op2.isComplex()){
				String prob = "Time variable must be a complex variable that contains the hour, minute and second fields.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			}
			else {
				IComplexVariableInfo info = (IComplexVariableInfo) op2;
				String[] fieldNames = info.getFieldNames();
				// Time needs all three of hour, minute and second, matched in any letter case.
				if(!(hasDateTimeField("hour", fieldNames) && hasDateTimeField("minute", fieldNames) && hasDateTimeField("second", fieldNames))){
						String prob = "The time variable must contain hour, minute and second fields.";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				}
			}
		}
	}

	/**
	 * Linear scan using equalsIgnoreCase; returns false for an empty array.
	 */
	private boolean hasDateTimeField(String fieldName, String[] fieldNames){
		for(String name : fieldNames){
			if(name.equalsIgnoreCase(fieldName)){
				return true;
			}
		}
		return false;
	}
	
	private void validateTrimWhitespace() {
		validateLength();
		
	}

	/**
	 * Checks three inputs independently: a required source, a search value and an optional start
	 * position.
	 */
	private void validateIndexOf() {
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
		String sourceField= getField(source, getFlowObject().getProperty("sourceFieldId"));
		String searchStr = getFlowObject().getProperty("searchString");
		IVariableInfo searchVar = getVariable(getFlowObject().getProperty("searchVar"));
		String searchField = getField(searchVar, getFlowObject().getProperty("searchField"));
		IVariableInfo startVar = getVariable(getFlowObject().getProperty("startFromVar"));
		String startField = getField(startVar, getFlowObject().getProperty("startFromField"));
		
		if(source == null){
			String prob = "The source variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else if(source.isComplex() && sourceField == null){
			String prob = "The source field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		
		}	
		// A search variable takes precedence over the search string; the string is only required
		// when no variable is set.
		if(searchVar == null){
			if(searchStr.length() == 0){
				String prob = "A search string must be provided";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
			}
		}else if(searchVar.isComplex() && searchField == null){
			String prob = "The search field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		// The start position is optional; only a complex start variable without a field is
		// flagged.
		if(startVar != null && startVar.isComplex() && startField == null){
			String prob = "The search from variable field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());			
		}
		
	}

	private void validateToUpperLower() {
		validateLength();
		
	}

	/**
	 * Requires a source variable and exactly one character to remove.
	 */
	private void validateRemoveCharacter() {
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
		String sourceField= getField(source, getFlowObject().getProperty("sourceFieldId"));
		
		if(source == null){
			String prob = "The source variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else if(source.isComplex() && sourceField == null){
			String prob = "The source field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 			
		}
		String removeStr = getFlowObject().getProperty("removeChar");
		// The length must be exactly one: "" and "ab" are both flagged, while "," passes.
		if(removeStr.length() != 1){
			String prob = "The character to remove has not been set or is more than one character.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
		}
			
	}

	/**
	 * Each operand is a variable or a constant. A resolved variable takes precedence, and its
	 * constant is then not inspected.
	 */
	private void validateMathOperation() {
		IVariableInfo op1 = getVariable(getFlowObject().getProperty("op1VarId"));
		String op1Field = getField(op1, getFlowObject().getProperty("op1FieldId"));
		String op1Constant = getFlowObject().getProperty("op1Constant");
		
		IVariableInfo op2 = getVariable(getFlowObject().getProperty("op2VarId"));
		String op2Field = getField(op2, getFlowObject().getProperty("op2FieldId"));		
		String op2Constant = getFlowObject().getProperty("op2Constant");
		
		if(op1 == null){
			if(op1Constant.length() == 0){
				String prob = "A variable or constant must be provided for the left operand";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 						
			}
			else{
				try 
		        {
					// Only checks that the text parses as a double, for example "2.5", "-3" or
					// "1e3"; the parsed value is discarded.
					Double.parseDouble(op1Constant);
			        
		        } 
				catch (NumberFormatException e) 
				{ 
					String prob = "The constant must be a number";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 					
				}		        
			}
		}
			
		else if(op1.isComplex() && op1Field == null){
			String prob = "The left operand field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		
		if(op2 == null){
			if(op2Constant.length() == 0){
				String prob = "A variable or constant must be provided for the right operand";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 						
			}
			else{
				try 
		        {
					// The right constant is parsed the same way. For divide, a value comparing
					// equal to zero, such as "0" or "0.0", adds an error; a divisor held in a
					// variable is not checked here.
					Double op2int = new Double(op2Constant);
					
				    if (op2int.compareTo(new Double(0))== 0 && getFlowObject().getProperty("type").equals("divide")){
				    	String prob = "Cannot divide by zero";
				    	createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				    }

		        }  
		        catch (NumberFormatException e)
		        { 
		        	String prob = "The start index attribute is not a valid number";
		        	createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
		        }	
			}
		}
		else if(op2.isComplex() && op2Field == null){
			String prob = "The right operand field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
		}		
	}

	/**
	 * The source is required. The start and length variables are optional and are only checked for
	 * a field when complex; nothing else about them is inspected.
	 */
	private void validateSubString() {
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
		String sourceField= getField(source, getFlowObject().getProperty("sourceFieldId"));
		IVariableInfo startVar = getVariable(getFlowObject().getProperty("startFromVar"));
		String startField = getField(startVar, getFlowObject().getProperty("startFromField"));
		IVariableInfo numCharsVar = getVariable(getFlowObject().getProperty("numCharsVar"));
		String numCharsField = getField(numCharsVar, getFlowObject().getProperty("numCharsField"));
		
		if(source == null){
			String prob = "The source variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else if(source.isComplex() && sourceField == null){
			String prob = "The source field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		
		}
		if(startVar != null && startVar.isComplex() && startField == null){
			String prob = "The start from field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 	
		}
		if(numCharsVar != null && numCharsVar.isComplex() && numCharsField == null){
			String prob = "The number of characters field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 	
		}
	}

	/**
	 * Parsing needs a simple destination, a source and a separator. The separator is only tested
	 * for being non-empty, so any length passes.
	 */
	private void validateParse() {
		IVariableInfo dest = getVariable(getFlowObject().getProperty("destVarId"));
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
		String sourceField= getField(source, getFlowObject().getProperty("sourceFieldId"));
		
		if(dest == null){
			String prob = "The destination variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else if(dest.isComplex()){
			String prob = "The destination variable must be a simple variable";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 			
		}
		if(source == null){
			String prob = "The source variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else if(source.isComplex() && sourceField == null){
			String prob = "The source field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
		}
		if(getFlowObject().getProperty("separatorChar").length() == 0){
			String prob = "The seperator character has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
		}
	}

	/**
	 * A source variable takes precedence over the constant; the constant only has to be non-empty
	 * when no variable is set. Insert string reuses this check.
	 */
	private void validateConcatenate() {
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
		String sourceField= getField(source, getFlowObject().getProperty("sourceFieldId"));
		String constant = getFlowObject().getProperty("sourceConstant");
		
		if(source == null){//It's a constant
			if(constant.length() == 0){
				String prob = "A source variable or constant must be set.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
			}
		}
		else if(source.isComplex() && sourceField == null){
			String prob = "The source field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		
	}

	/**
	 * Shared by several string operations: requires a source variable, and a field when that
	 * variable is complex.
	 */
	private void validateLength() {
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
		String sourceField= getField(source, getFlowObject().getProperty("sourceFieldId"));
		
		if(source == null){
			String prob = "The source variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else if(source.isComplex() && sourceField == null){
			String prob = "The source field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		
	}

	/**
	 * Size works on a whole variable: a missing source is flagged, and so is any resolved source
	 * field, whether or not the source is complex.
	 */
	private void validateSize() {
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
		String sourceField= getField(source, getFlowObject().getProperty("sourceFieldId"));
		
		if(source == null){
			String prob = "The source variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		// Not chained to the null test above, so both markers can appear for the same item.
		if(sourceField != null){
			String prob = "A complex variable field can not be used for this operation.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		
		
	}

	/**
	 * Sort only checks its destination.
	 */
	private void validateSort() {
		validateDestVar();
		
	}

	private void validateDecrement() {
		validateIncrement();
		
	}

	/**
	 * Shared by decrement, setnull and setdatetime: requires a destination, and a field when it is
	 * complex.
	 */
	private void validateIncrement() {
		validateDestVar();
	}

	/**
	 * Append reuses the insert check; opType in that check names the operation in its messages.
	 */
	private void validateAppendToCollection() {
		validateInsertIntoCollection();
		
	}
	/**
	 * Checks run in order: the destination first, then the source only when a destination exists,
	 * then type and field compatibility only when both exist.
	 */
	private void validateInsertIntoCollection() {
		IVariableInfo dest = getVariable(getFlowObject().getProperty("destVarId"));
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
	
		if(dest == null){
			String prob = "The destination varaible has not been selected.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else{
			if(source == null){
				String prob = "The source variable has not been set";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
			}
			else{	
				String opType = getFlowObject().getProperty("type").equals("collection.append") ? "append" : "insert";
				
				// Both must be simple or both complex; a simple source into a complex destination,
				// or the reverse, is flagged.
				if((dest.isComplex() == source.isComplex()) == false){
					String prob = "Collection " + opType + " requires the source and destination variables to be the same type (simple/complex)." ;
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				}

				// When both are complex, their field name arrays must match according to
				// VariableUtil.fieldsMatch.
				if(dest.isComplex() && source.isComplex() && 
						(VariableUtil.fieldsMatch(((IComplexVariableInfo)dest).getFieldNames(),((IComplexVariableInfo)source).getFieldNames()) == false)){
					String prob = "To do a complex variable collection " + opType + ", both variables must contain the same fields" ;
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());					
				}
			}	
		}
	}

	private void validateDeleteFromCollection() {
		validateNextInCollection();
		
	}
	private void validateResetCollection() {
		validateNextInCollection();
		
	}
	/**
	 * Shared by prev, reset, delete and empty: these collection operations only need a destination
	 * variable to be set.
	 */
	private void validateNextInCollection() {
		IVariableInfo dest = getVariable(getFlowObject().getProperty("destVarId"));
		
		if(dest == null){
			String prob = "The destination varaible has not been selected.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
	}
	private void validatePrevInCollection() {
		
		validateNextInCollection();
	}
	private void validateEmptyCollection() {
		
		validateNextInCollection();
	}

	/**
	 * Handles three cases in order: no destination; a complex destination with no field, which is
	 * a whole-variable assign; otherwise a field-level or simple assign.
	 */
	private void validateAssign(){
		IVariableInfo dest = getVariable(getFlowObject().getProperty("destVarId"));
		String destField= getField(dest, getFlowObject().getProperty("destFieldId"));
		IVariableInfo source = getVariable(getFlowObject().getProperty("sourceVarId"));
		String sourceField= getField(source, getFlowObject().getProperty("sourceFieldId"));
		
		if(dest == null){
			String prob = "The destination variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else if(dest.isComplex() && destField == null){
			if(source != null) {
				if(source.isComplex()){
					if(VariableUtil.fieldsMatch(((IComplexVariableInfo)dest).getFieldNames(),((IComplexVariableInfo)source).getFieldNames()) == false){
						String prob = "To do a complex variable assign, both variables must contain the same fields";
						createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
					}
				}           
				else{
					String prob = "The source variable must be a complex variable with the same structure as the destination";
					createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
				}
			}
			else{
				String prob = "The destination field has not been set.";
				createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
			}
		}	
		else if(source != null && source.isComplex() && sourceField == null){
			String prob = "You must select a field from the source variable.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject());
		}
	}

	/**
	 * Requires a destination variable and, when it is complex, a destination field. It is used by
	 * sort, increment, decrement, setnull, setdatetime and capture.lastNodeData.
	 */
	private void validateDestVar(){
		IVariableInfo dest = getVariable(getFlowObject().getProperty("destVarId"));
		String destField= getField(dest, getFlowObject().getProperty("destFieldId"));
		
		if(dest == null){
			String prob = "The destination variable has not been set";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
		else if(dest.isComplex() && destField == null){
			String prob = "The destination field has not been set.";
			createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(), prob, getFlowObject()); 
		}
			
	}
	
}
