package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Property;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Validator for Property flow items.
 */
public class PropertyValidator extends AbstractFlowObjectValidator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator#validate()
	 */
	public void validate() {
		// Each check below adds its own marker and none returns early, so one Property item can
		// collect several markers in a single pass.
		Property prop = (Property) this.getFlowObject();
		
		// First validate the time value for a number of properties
		validateTimeValue("completetimeout", prop.getProperty("completetimeout"));
		validateTimeValue("incompletetimeout", prop.getProperty("incompletetimeout"));
		validateTimeValue("maxspeechtimeout", prop.getProperty("maxspeechtimeout"));
		validateTimeValue("interdigittimeout", prop.getProperty("interdigittimeout"));
		validateTimeValue("termtimeout", prop.getProperty("termtimeout"));
		validateTimeValue("fetchaudiodelay", prop.getProperty("fetchaudiodelay"));
		validateTimeValue("fetchaudiominimum", prop.getProperty("fetchaudiominimum"));
		validateTimeValue("fetchtimeout", prop.getProperty("fetchtimeout"));
		validateTimeValue("grammarmaxage", prop.getProperty("grammarmaxage"));
		validateTimeValue("grammarmaxstale", prop.getProperty("grammarmaxstale"));
		
		// And validate some float values
		validateFloatValue("confidencelevel", prop.getProperty("confidencelevel"), 0.0, 1.0);
		validateFloatValue("sensitivity", prop.getProperty("sensitivity"), 0.0, 1.0);
		validateFloatValue("speedvsaccuracy", prop.getProperty("speedvsaccuracy"), 0.0, 1.0);
		
		// And finally validate the Terminator character
		validateTermChar();
	}
	
	/**
	 * Validate that the property has a valid float value.
	 * @param propName			Name of the property being checked.
	 * @param value				Value of the property to be checked.
	 * @param minValue			Min value that is valid.
	 * @param maxValue			Max value that is valid.
	 */
	private void validateFloatValue(final String propName, final String value, final double minValue, final double maxValue) {
		// An unset property means no check. Unset properties must come back as an empty string,
		// since a null here would throw.
		if (value.length() == 0) {
			return;
		}
		try {
			// Any form Double.parseDouble takes is accepted, e.g. "0.75" or "7.5e-1". No unit
			// suffix is stripped here, so "0.5s" goes to the catch.
			final double dValue = Double.parseDouble(value);
			
			// Both bounds are inclusive, so 0.0 and 1.0 pass and 1.01 is flagged.
			if (dValue < minValue || dValue > maxValue) {
				// Value is not in the correct range
				final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				final String prob = "The value of property \"" + propName + "\" must be between " + minValue + " and " + maxValue;
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
			}
		}
		catch (NumberFormatException ex) {
			final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			final String prob = "The value of property \"" + propName + "\" must be a number " + minValue + " and " + maxValue;
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
		}
	}
	
	/**
	 * Check that the terminator character property value.
	 */
	private void validateTermChar() {
		String termChar = this.getFlowObject().getProperty("termchar");
		if (termChar.length() == 0) {
			return;			// nothing entered
		}
		if (termChar.length() == 1) {
			// one character so check it against the DTMF keys
			char c = CallflowPlugin.isValidDTMF(termChar);
			// A zero char from isValidDTMF counts as acceptance. Any other result, and any value
			// longer than one character, falls through to the marker.
			if (c == (char) 0) {
				return;
			}
		}
		
		// The character is not valid
		String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
		String prob = "The termination character must be a single DTMF key (0-9, *, #)";
		this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
	}
	
	/**
	 * Check that the specified time property value is valid.
	 * @param propertyName 	Name of the property being checked.
	 * @param value 		Value of the property, optionally ending in "ms" or "s".
	 */
	private void validateTimeValue(final String propertyName, String value) {
		if (value.length() == 0) {
			return;
		}
		//see if it ends with ms
		if (value.endsWith("ms")) {
			value = value.substring(0,value.length()-2);
		}
		//or s
		else if (value.endsWith("s")) {
			value = value.substring(0, value.length()-1);
		}
		try { 
			// The suffix is dropped, not used to scale, so "500ms" and "500s" both check as 500. A
			// bare "s" or "ms" leaves an empty string, which throws here, as does a value beyond
			// int range.
			final int value2 = Integer.parseInt(value);
			// Zero is allowed for these timeouts.
			if (value2 < 0) {
				final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
				final String prob = "The value of property \"" + propertyName + "\" must be zero or greater.";
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
			}
		}
		catch (NumberFormatException ex) {
			final String location = ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
			final String prob = "The value of property \"" + propertyName + "\" must be an integer.";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", location, prob, this.getFlowObject());
		}
	}
}
