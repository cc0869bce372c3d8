package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Represents a DatetimeValidator validator. <br/><br/>
 *
 * This is an internal SCE API, it should never be called by clients directly. <br/>
 *
 */
public class DatetimeValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		IFlowObject object = this.getFlowObject();
		String type = object.getProperty("type");
		
		/* Check if type is set */
		if(type.length() == 0){
			String prob = "The operation type has not been set.";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			return;
		}

		/* Check that the destination variable, and its field if complex, is set */
		if(type.equals("varToDate") || type.equals("strToDate")) {
			IVariableInfo dest = getVariable(this.getFlowObject().getProperty("destVarId"));
			// getField is called before the null check on dest, so it receives a null variable
			// when none is selected.
			String destField = getField(dest, this.getFlowObject().getProperty("destFieldId"));
			if(dest == null) {
				String prob = "The destination variable has not been set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
			else if(dest.isComplex() && destField == null){
				String prob = "The variable field has not been set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
		}
		
		/* Check that the source variable, and its field if complex, is set */
		if(type.equals("setdatevar")){
			IVariableInfo srcVar = getVariable(this.getFlowObject().getProperty("sourceVarId"));
			String srcField = getField(srcVar, this.getFlowObject().getProperty("sourceFieldId"));
			
			/* source variable not set */
			if(srcVar == null) {
				String prob = "The source variable has not been set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
			else if(srcVar.isComplex() && srcField == null) {
				String prob = "The source field has not been set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
		}
		
		/* Check the source date/time variables are complex variables containing the required fields:
		 * year, month, day of mon, hour, minute, second */
		if(type.equals("varToDate")){
			/* Source Date variable -- has to contain year, month; day field (either day or dayofmonth) */
			IVariableInfo srcDate = getVariable(this.getFlowObject().getProperty("sourceDateVarId"));
			
			/* Source Time variable -- has to contain hour,minute,second */
			IVariableInfo srcTime = getVariable(this.getFlowObject().getProperty("sourceTimeVarId"));
			
			// Only one of the date or time variables is needed; each one that is set is checked on
			// its own.
			if(srcDate == null && srcTime == null){
				String prob = "Either date variable or time variable must be set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
			else {
				if(srcDate != null)
					validateDateVar(srcDate);
				if(srcTime != null)
					validateTimeVar(srcTime);
			}
		}
		
		/* Check the destination date/time variables are complex variables containing the required fields:
		 * year, month, day of mon, hour, minute, second */
		if(type.equals("setdatevar")){
			/* Destination Date variable -- has to contain year, month; day field (either day or dayofmonth) */
			IVariableInfo destDate = getVariable(this.getFlowObject().getProperty("destDateVarId"));
			
			/* Destination Time variable -- has to contain hour,minute,second */
			IVariableInfo destTime = getVariable(this.getFlowObject().getProperty("destTimeVarId"));
			
			// Same rule as varToDate, applied to the destination variables of setdatevar.
			if(destDate == null && destTime == null){
				String prob = "Either date variable or time variable must be set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
			else {
				if(destDate != null)
					validateDateVar(destDate);
				if(destTime != null)
					validateTimeVar(destTime);
			}
		}
		
		
		if(type.equals("strToDate")){
			String format = this.getFlowObject().getProperty("datetimeformat");
			String constantStr = this.getFlowObject().getProperty("sourceConstant");
			IVariableInfo srcVar = getVariable(this.getFlowObject().getProperty("sourceVarId"));
			String srcField = getField(srcVar, this.getFlowObject().getProperty("sourceFieldId"));
			
			// The order here sets priority: format, then a source, then its field, and only then
			// the constant is parsed.
			if(format.length() == 0) {
				String prob = "Date format must be set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
			else if(constantStr.length() == 0 && srcVar == null) {
				String prob = "Either source variable or constant value must be set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
			else if((srcVar != null && srcVar.isComplex()) && srcField == null) {
				String prob = "The source field has not been set";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				return;
			}
			else if(constantStr.length() > 0) {
				String validMsg = validateDateTime(format, constantStr);
				if(validMsg.length() > 0) {
					String prob = "The format or constant string are not valid against each other. Reason: "+validMsg;
					prob += " (Tip: commonly use 'M' for month, 'm' for minute, 'y' for year, 'd' for day and 'h' for hour; the validation is based on the Java SimpleDateFormat doc; refer to the doc for format adjustment.)";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
					return;
				}
			}
		}
	}
	
	/**
     * Validates the input string using the format
     * The exact format is described by the SimpleDateFormat
     *
     * @param value A String to be parsed to date.
     * @param format specification for a SimpleDateFormat to parse the string.
     * @return The message represents the validation result.
     */
    private String validateDateTime(String format, String value) {
        String valid = "";
        try {
            // An invalid pattern makes the constructor throw, and that message is returned as the
            // problem.
            DateFormat dateFormat = new SimpleDateFormat(format);
            // Non-lenient parsing rejects out-of-range values such as month 13 instead of rolling
            // them over.
            dateFormat.setLenient(false);

            try {
	            Date returnDate = dateFormat.parse(value);
	            String returnValue = dateFormat.format(returnDate);
	            // The round-trip catches inputs that parse but do not fit the pattern exactly;
	            // "5/3/2020" against "MM/dd/yyyy" formats back as "05/03/2020" and is reported.
	            if (!returnValue.equalsIgnoreCase(value)) {
	                valid = "Validation returns " + returnValue + "; not matched your input.";
	            }
            } catch (Exception e) {
            	// Parse failures return the exception message, which may be null for some
            	// exceptions.
            	return e.getMessage();
            }
        } catch (Exception e) {
        	return e.getMessage();
        }
        // An empty string means the constant matches the format.
        return valid;
    }
    
    private void validateDateVar(IVariableInfo var){
		String prob = "";
		if(var != null) {
			if(!var.isComplex()) {
				prob = "Date variable must be a complex variable that contains the year, month and day fields.";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			} else { 		
				String[] fieldNames = ((IComplexVariableInfo) var).getFieldNames();
	
				// Either "day" or "dayofmonth" satisfies the day rule; field names are matched
				// without regard to case.
				if(!hasDateTimeField("year", fieldNames) || 
					!hasDateTimeField("month", fieldNames) ||
					(!hasDateTimeField("day", fieldNames)  && !hasDateTimeField("dayofmonth", fieldNames))) {
					prob="The date variable must contain year, month and day fields.";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				}
			}
		}
    }
    
    private void validateTimeVar(IVariableInfo var){
		String prob = "";
		if(var != null) {
			if(!var.isComplex()) {
				prob = "Time variable must be a complex variable that contains the hour, minute and second fields.";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
			} else { 		
				String[] fieldNames = ((IComplexVariableInfo) var).getFieldNames();
	
				// All three time fields are required; there is no alternative name for any of
				// them.
				if(!hasDateTimeField("hour", fieldNames) || 
					!hasDateTimeField("minute", fieldNames) ||
					!hasDateTimeField("second", fieldNames)) {
					prob="The time variable must contain hour, minute and second fields.";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), prob, this.getFlowObject());
				}
			}
		}
    }
  
	private boolean hasDateTimeField(String fieldName, String[] fieldNames) {
		for (String name : fieldNames) {
			// Case-insensitive, so "Year" and "YEAR" both satisfy "year".
			if (name.equalsIgnoreCase(fieldName)) {
				return true;
			}
		}
		return false;
	}
    
	private String getLocationString() {
		return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
	}
}
