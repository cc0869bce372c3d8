/*
 * Backs the property sheet of one variable model. It picks which property descriptors to show from
 * the stored data type and the project's natures, and checks each edit before handing it to the
 * superclass to store. Edits flow from setItemPropertyValue into the static validateInput, which
 * routes by property id. For any bound, format or list change, validateInput re-checks the stored
 * default value through validateDefaultValue, with the pending value put in place of the stored
 * one. Stored bounds and formats are read back through getInt, getFloat and getFormat, which
 * supply open limits or default patterns when a property is empty, and date and time checks rely
 * on a strict SimpleDateFormat round trip.
 */
package com.jaltatia.vp.admin.variables.ui;

import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.variables.ui.extensions.SimpleVariableEditPartExtension;
import com.jaltatia.vp.admin.variables.IAdminVariable;
import com.jaltatia.vp.admin.variables.VariableTypeMap;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class AdminVariable extends SimpleVariableEditPartExtension implements IAdminVariable {
    /**
     * Resolved data type of the model, which decides which constraint and default-value
     * descriptors appear. It is refreshed from the stored VarType each time descriptors are built
     * and replaced when a new VarType index is set. While it is null, no constraint descriptors
     * are added and the default value gets the plain text field.
     */
    private VariableTypeMap type;
    /** The data types the sheet offers, chosen with the property descriptors. */
    private String[] typesToSupport = VAR_TYPES;
    /**
     * Shared by all instances. It holds the rejected text while its error dialog is open, so a
     * nested validation of the same text fails without opening a second dialog. It is reset to an
     * empty string once the dialog returns.
     */
    private static String invalidValue;

    public AdminVariable() {
        super();
    }

    @Override
    protected Object getItemPropertyValue(String propId) {
        // Both properties use enum descriptors, so an unset or empty stored value is reported as
        // index 0 rather than passed on as null or empty text. Other ids go straight to the
        // superclass.
        if (propId.equals("IsMandatory")
                || propId.equals("VarType")) {
            Object value = ((IVariableInfo) getModel()).getProperty(propId);
            if (value == null || value.toString().equals(""))
                return new Integer(0);
        }
        return super.getItemPropertyValue(propId);
    }

    @Override
    protected void setItemPropertyValue(String propId, Object value) {

        if (propId.equals("VarType")) {
            // The enum descriptor supplies an index into the type list offered for the project; the
            // stored default is checked against the new type before the change is accepted, and a
            // failure leaves the old type in place.
            int iType = (Integer) value;
            // typesToSupport must still be the array that addExtensionPropertyDescriptors offered,
            // or the index would name a different type string.
            type = VariableTypeMap.resolveType(typesToSupport[iType]);
            // With a null default the stored DefaltValue is checked, and only stored bounds and
            // formats apply because "VarType" matches none of the override ids. An absent or empty
            // stored default passes.
            String errorMsg = validateDefaultValue(type, (IVariableInfo) getModel(), null, "", propId);
            if (errorMsg.length() > 0) {
                MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value", errorMsg);
                return;
            }
        }

        // Any exception from the lookup is swallowed and shell stays null; it is still handed to
        // validateInput as the parent of its error dialog.
        Shell shell = null;
        try {
            shell = getViewer().getControl().getShell();
        } catch (Exception e) {
        }
        // Non-string values, such as the Integer index from an enum descriptor, pass validateInput
        // unchecked, so VarType edits get only the check above. A false result drops the edit
        // without storing it.
        if (!validateInput(propId, value, ((IVariableInfo) getModel()), shell)) {
            return;
        }

        super.setItemPropertyValue(propId, value);
    }

    /**
     * Rebuilds the descriptor list in a fixed order: display name, data type, the constraint
     * fields for the current type, a default value field worded for that type, then description,
     * order and mandatory. When VarType is not stored, the type left by an earlier call or VarType
     * edit is reused.
     */
    public void addExtensionPropertyDescriptors(List<IPropertyDescriptor> list) {

        String varType = ((IVariableInfo) getModel()).getProperty("VarType");
        if (varType != null) {
            type = VariableTypeMap.resolveType(varType);
        }

        addTextPropertyDescriptor(list, "DisplayName", "Display Name");

        // The array is reset first so a web list from an earlier call does not linger. Projects
        // with either the web or the message-flow nature get WEB_VAR_TYPES instead, and a failed
        // nature lookup keeps VAR_TYPES.
        typesToSupport = VAR_TYPES;
        
    	IProject project = this.getProject();
        try {
			if( (project.hasNature("com.jaltatia.sce.core.webnature")) ||
			        (project.hasNature("com.jaltatia.sce.core.messageflownature")) ) {
				typesToSupport = WEB_VAR_TYPES;
			}
		} catch (CoreException e) {
			// Keep the default variable types
		}
        addEnumPropertyDescriptor(list, "VarType",
        		typesToSupport,
                "Data Type");

        // Only these types get constraint fields. INTEGER and FLOAT share the valid.min and
        // valid.max ids, and DATETIME shows both the date and the time format, which
        // validateDefaultValue joins with a space.
        if (type == VariableTypeMap.STRING) {
            addTextPropertyDescriptor(list,
                    "valid.minlen", "Min Length");
            addTextPropertyDescriptor(list,
                    "valid.maxlen", "Max Length");
        } else if (type == VariableTypeMap.INTEGER) {
            addTextPropertyDescriptor(list,
                    "valid.min", "Minimum value");
            addTextPropertyDescriptor(list,
                    "valid.max", "Maximum value");
        } else if (type == VariableTypeMap.FLOAT) {
            addTextPropertyDescriptor(list,
                    "valid.min", "Minimum value");
            addTextPropertyDescriptor(list,
                    "valid.max", "Maximum value");
            addTextPropertyDescriptor(list,
                    "valid.float", "Precision");
        } else if (type == VariableTypeMap.DATE) {
            addTextPropertyDescriptor(list,
                    "valid.date", "Date Format");
        } else if (type == VariableTypeMap.TIME) {
            addTextPropertyDescriptor(list,
                    "valid.time", "Time Format");
        } else if (type == VariableTypeMap.DATETIME) {
            addTextPropertyDescriptor(list,
                    "valid.date", "Date Format");
            addTextPropertyDescriptor(list,
                    "valid.time", "Time Format");
        } else if (type == VariableTypeMap.FILE) {
            addTextPropertyDescriptor(list,
                    "valid.file", "File Extension");
        } else if (type == VariableTypeMap.LIST) {
            addTextPropertyDescriptor(list,
                    "valid.list", "Comma-delimited Values");
        } else if (type == VariableTypeMap.COMBO) {
            addTextPropertyDescriptor(list, 
            		"valid.COMBO", "Comma-delimited Values");
        }

        // BOOLEAN defaults come from an enum, so their edits arrive as Integer indexes and skip
        // the string checks in validateInput. Every other type edits the default as text.
        if (type == VariableTypeMap.BOOLEAN) {
            addEnumPropertyDescriptor(list, "DefaltValue", 
            		ALLOW_BOOLEANS,
                    "Default Value");
        } else if (type == VariableTypeMap.FILE) {
            addTextPropertyDescriptor(list, "DefaltValue", "Default Value (URL)");
        }else if (type == VariableTypeMap.LIST) {
            addTextPropertyDescriptor(list, "DefaltValue", "Default Value (comma-delimit multiple values)");
        } else if (type == VariableTypeMap.COMBO) {
            addTextPropertyDescriptor(list, "DefaltValue", "Default Value (choose one from the list above)");
        } else {
            addTextPropertyDescriptor(list, "DefaltValue", "Default Value");
        }
        addTextPropertyDescriptor(list,
                "Description", "Description");
        addTextPropertyDescriptor(list,
                "OrderID", "Order");
        // Mandatory uses the same boolean enum, and getItemPropertyValue reports its unset value
        // as index 0.
        addEnumPropertyDescriptor(list,
        		"IsMandatory", 
        		ALLOW_BOOLEANS,
                "Mandatory");
    }

    /**
     * Returns false to reject the edit when the string breaks a rule for its property id.
     * Non-string and empty values always pass, and a missing VarType is treated as STRING. A
     * bound, format or list change that is valid on its own is then checked against the stored
     * default, so tightening a limit past the default is refused.
     */
    public static boolean validateInput(String propId, Object value, IVariableInfo variableInfo, Shell shell) {
        if (!(value instanceof String)) {
            return true;
        } else if (((String) value).length() == 0) {
            return true;
        }
        String strValue = (String) value;
        String errorMsg = "";
        String varType = variableInfo.getProperty("VarType");
        VariableTypeMap type = VariableTypeMap.STRING;
        if (varType != null) {
            type = VariableTypeMap.resolveType(varType);
        }

        // Example: "-1" gives the negative message, while "abc" or "3000000000" cannot be parsed
        // as an int and gives the range message.
        if (propId.equals("OrderID")) {
            try {
                if (Integer.parseInt(strValue) < 0) {
                    errorMsg = "The Order ID must be greater than or equal to zero.";
                }
            } catch (NumberFormatException e) {
                errorMsg = "The Order ID must be a positive integer no greater than 2147483647";
            }
        }

        // A negative length is turned into a parse failure so it shares the range message. With no
        // stored maxlen, getInt returns Integer.MAX_VALUE, so a min of 3 passes this step. A
        // malformed stored maxlen also throws and lands in the same catch.
        if (propId.equals("valid.minlen")) {
            try {
                int iMin = Integer.parseInt(strValue);
                if (iMin < 0) throw new NumberFormatException();
                int iMax = getInt(variableInfo, false, "valid.maxlen");
                if (iMin > iMax) {
                    errorMsg = "The minum length must be smaller than or equal to the maximum length.";
                }
                if (errorMsg.length() == 0) {
                    // The parsed number is passed on rather than the raw text, so
                    // validateDefaultValue can parse it again without error.
                    errorMsg = validateDefaultValue(type, variableInfo, null, iMin + "", propId);
                }
            } catch (NumberFormatException e) {
                errorMsg = "The minimum length must be an integer >= 0 but <= 2147483647";
            }
        }

        if (propId.equals("valid.maxlen")) {
            try {
                int iMax = Integer.parseInt(strValue);
                if (iMax < 0) throw new NumberFormatException();
                int iMin = getInt(variableInfo, true, "valid.minlen");
                if (iMin > iMax) {
                    errorMsg = "The maximum length must be greater than or equal to the minimum length.";
                }
                if (errorMsg.length() == 0) {
                    errorMsg = validateDefaultValue(type, variableInfo, null, iMax + "", propId);
                }
            } catch (NumberFormatException e) {
                errorMsg = "The maximum length must be an integer >= 0 but <= 2147483647";
            }
        }
        // Bounds are parsed according to the stored type. For any type other than INTEGER or
        // FLOAT, no check is made and the edit passes.
        if (propId.equals("valid.min")) {
            if (type == VariableTypeMap.INTEGER) {
                try {
                    Integer iMin = Integer.parseInt(strValue);
                    Integer iMax = getInt(variableInfo, false, "valid.max");
                    if (iMin > iMax) {
                        errorMsg = "The minum number must be smaller than or equal to the maximum number.";
                    }
                    if (errorMsg.length() == 0) {
                        errorMsg = validateDefaultValue(type, variableInfo, null, iMin + "", propId);
                    }
                } catch (NumberFormatException e) {
                    errorMsg = "The input must be an integer between -2147483648 and 2147483647";
                }
            } else if (type == VariableTypeMap.FLOAT) {
                try {
                    // Float text is normalized before it is passed on: "2" becomes "2.0", which
                    // Float.parseFloat accepts again.
                    Float iMin = Float.parseFloat(strValue);
                    Float iMax = getFloat(variableInfo, false, "valid.max");
                    if (iMin > iMax) {
                        errorMsg = "The minum number must be smaller than or equal to the maximum number.";
                    }
                    if (errorMsg.length() == 0) {
                        errorMsg = validateDefaultValue(type, variableInfo, null, iMin + "", propId);
                    }
                } catch (NumberFormatException e) {
                    errorMsg = "The input must be a floating point value.";
                }
            }
        }
        if (propId.equals("valid.max")) {
            if (type == VariableTypeMap.INTEGER) {
                try {
                    Integer iMax = Integer.parseInt(strValue);
                    Integer iMin = getInt(variableInfo, true, "valid.min");
                    if (iMin > iMax) {
                        errorMsg = "The maximum number must be greater than or equal to the minimum number.";
                    }
                    if (errorMsg.length() == 0) {
                        errorMsg = validateDefaultValue(type, variableInfo, null, iMax + "", propId);
                    }
                } catch (NumberFormatException e) {
                    errorMsg = "The input must be an integer between -2147483648 and 2147483647";
                }
            } else if (type == VariableTypeMap.FLOAT) {
                try {
                    Float iMax = Float.parseFloat(strValue);
                    Float iMin = getFloat(variableInfo, true, "valid.min");
                    if (iMin > iMax) {
                        errorMsg = "The maximum number must be greater than or equal to the minimum number.";
                    }
                    if (errorMsg.length() == 0) {
                        errorMsg = validateDefaultValue(type, variableInfo, null, iMax + "", propId);
                    }
                } catch (NumberFormatException e) {
                    errorMsg = "The input must be a floating point value.";
                }
            }
        }
        // Precision only has to be a non-negative int and is not compared with any other property.
        if (propId.equals("valid.float")) {
            try {
                int number = Integer.parseInt(strValue);
                if (number < 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                errorMsg = "The precision must be an integer greater than or equal to zero.";
            }
        }
        if (propId.equals("valid.date")) {
            // Only letters are restricted, so separators such as '-', '/' or spaces pass.
            // "yyyy-MM-dd" is accepted, while "yyyy-mm-dd" fails on 'm', which is not in this
            // letter set.
            String valid = "GMdDywWFE";
            for (int i = 0; i < strValue.length(); i++) {
                char c = strValue.charAt(i);
                if (Character.isLetter(c) && valid.indexOf(c) < 0) {
                    errorMsg = "Date format must be combination of 'M', 'd' and 'y'. Refer to Java doc on SimpleDateFormat for more options.";
                    break;
                }
            }
            if (errorMsg.length() == 0) {
                // For DATETIME, the new date pattern replaces only the date half of the combined
                // pattern.
                errorMsg = validateDefaultValue(type, variableInfo, null, strValue, propId);
            }
        }
        if (propId.equals("valid.time")) {
            // Same letter check for time patterns: "HH:mm:ss" passes, while a 'y' fails.
            String valid = "ahHmsSkKzZ";
            for (int i = 0; i < strValue.length(); i++) {
                char c = strValue.charAt(i);
                if (Character.isLetter(c) && valid.indexOf(c) < 0) {
                    errorMsg = "Time format must be the combination of 'h', 'H', 'm', 's' and 'S'. Refer to Java doc on SimpleDateFormat for more options.";
                    break;
                }
            }
            if (errorMsg.length() == 0) {
                errorMsg = validateDefaultValue(type, variableInfo, null, strValue, propId);
            }
        }
        // valid.list has no syntax rule of its own and is only checked against the stored default.
        if (propId.equals("valid.list")) {
            errorMsg = validateDefaultValue(type, variableInfo, null, strValue, propId);
        }
        if (propId.equals("DefaltValue")) {
            // Here the edited text is the default itself, and the empty validPropId disables every
            // override, so it is checked only against stored constraints.
            errorMsg = validateDefaultValue(type, variableInfo, strValue, "", "");
        }
        // A dialog is shown only when invalidValue differs from the text. While the dialog is
        // open, invalidValue holds that text, so a re-entrant call with it fails silently.
        // Resetting to "" afterwards re-arms the dialog, because empty input already returned true
        // at the top.
        if ((errorMsg.length() > 0) && ((invalidValue == null) || (invalidValue.equals(strValue) == false))) {
            invalidValue = strValue;
            MessageDialog.openError(shell, "Illegal value", errorMsg);
            invalidValue = "";
            return false;
        } else if (errorMsg.length() > 0) {
            return false;
        }
        return true;
    }

    // validValue and validPropId are used only when changing the min, max,
    // format or list properties
    public static String validateDefaultValue(VariableTypeMap dataType, IVariableInfo variableInfo, String strDefaultValue, String validValue, String validPropId) {
        // Returns an empty string when the default fits the type's constraints, or else a message.
        // A null strDefaultValue means the stored default is used, and if none is stored there is
        // nothing to check. When validPropId names the constraint being edited, validValue
        // replaces that constraint's stored value, so the default is tested against the pending
        // constraint.
        String errorMsg = "";
        if (strDefaultValue == null) {
            strDefaultValue = variableInfo.getProperty("DefaltValue");
            if (strDefaultValue == null || strDefaultValue.length() == 0) return errorMsg;
        }
        // Missing length bounds fall back to Integer.MIN_VALUE and Integer.MAX_VALUE. Example:
        // minlen 2, maxlen 5 and default "abcdef" give a length of 6, which exceeds the max and
        // fails.
        if (dataType == VariableTypeMap.STRING) {
            int minLen = getInt(variableInfo, true, "valid.minlen");
            int maxLen = getInt(variableInfo, false, "valid.maxlen");
            if (validPropId.equals("valid.minlen")) minLen = Integer.parseInt(validValue);
            if (validPropId.equals("valid.maxlen")) maxLen = Integer.parseInt(validValue);
            if ((minLen > strDefaultValue.length()) || (strDefaultValue.length() > maxLen))
                errorMsg = "The default value length is out of the range set in the min and max length properties.";
        }
        // An unparseable default and an out-of-range one end in the same catch. With min 10, a
        // default of "7" is thrown as out of range and reported.
        if (dataType == VariableTypeMap.INTEGER) {
            try {
                int min = getInt(variableInfo, true, "valid.min");
                int max = getInt(variableInfo, false, "valid.max");
                if (validPropId.equals("valid.min")) min = Integer.parseInt(validValue);
                if (validPropId.equals("valid.max")) max = Integer.parseInt(validValue);
                int number = Integer.parseInt(strDefaultValue);
                if ((min > number) || (number > max)) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                errorMsg = "The default value must be an integer in the range set in the min and max properties.";
            }
        }
        if (dataType == VariableTypeMap.FLOAT) {
            // Stored bounds are read outside the try, so only the default's own parsing and range
            // check are caught here.
            float min = getFloat(variableInfo, true, "valid.min");
            float max = getFloat(variableInfo, false, "valid.max");
            if (validPropId.equals("valid.min")) min = Float.parseFloat(validValue);
            if (validPropId.equals("valid.max")) max = Float.parseFloat(validValue);
            try {
                float number = Float.parseFloat(strDefaultValue);
                if ((min > number) || (number > max)) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                errorMsg = "The default value must be a floating point in the range set in the min and max properties.";
            }
        }
        if (dataType == VariableTypeMap.DATE) {
            errorMsg = validateFormat(variableInfo, validPropId, "valid.date", validValue,
                    strDefaultValue, "date");
        }
        if (dataType == VariableTypeMap.TIME) {
            errorMsg = validateFormat(variableInfo, validPropId, "valid.time", validValue,
                    strDefaultValue, "time");
        }
        // With nothing stored, the combined pattern is "yyyy-MM-dd hh:mm", and the default must
        // round-trip through it exactly, ignoring case.
        if (dataType == VariableTypeMap.DATETIME) {
            String dateFormat = getFormat(variableInfo, "valid.date");
            if (validPropId.equals("valid.date")) dateFormat = validValue;
            String timeFormat = getFormat(variableInfo, "valid.time");
            if (validPropId.equals("valid.time")) timeFormat = validValue;
            String dateTimeFormat = dateFormat + " " + timeFormat;
            if (!validateDateTime(dateTimeFormat, strDefaultValue)) {
                errorMsg = "The default value can not be validated by the datetime format - "
                        + dateTimeFormat;
            }
        }
        // parseBoolean maps anything but a case-insensitive "true" to false, so the text round
        // trip keeps only an exact "true" or "false". "TRUE" becomes "true" and "yes" becomes
        // "false", and both differ from their input.
        if (dataType == VariableTypeMap.BOOLEAN) {
            try {
                boolean value = Boolean.parseBoolean(strDefaultValue);
                if (!(value + "").equals(strDefaultValue))
                    errorMsg = "The default value is not a boolean. Only 'true' or 'false' is accepted.";
            } catch (Exception e) {
                errorMsg = "The default value is not a boolean. Only 'true' or 'false' is accepted.";
            }
        }
        // Each comma-separated part of the default must equal some list entry exactly, and nothing
        // is trimmed, so default "a, b" against list "a,b" fails on " b". An unset list splits
        // into a single empty entry.
        if (dataType == VariableTypeMap.LIST) {
            String validValueList = variableInfo.getProperty("valid.list");
            if (validValueList == null) validValueList = "";
            if (validPropId.equals("valid.list")) validValueList = validValue;
            String[] valueList = validValueList.split(",");
            String[] defaultValues = strDefaultValue.split(",");
            boolean found = false;
            for (String defaultValue : defaultValues) {
                for (String value : valueList) {
                    if (defaultValue.equals(value)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    errorMsg = "The default value -" + defaultValue + "- is not one of the values of the list.";
                    break;
                }
                // Reset for each part, so every default part must find its own match.
                found = false;
            }
        }
        // COMBO takes one default, so the whole text, commas included, must equal one entry of
        // valid.COMBO.
        if (dataType == VariableTypeMap.COMBO) {
            String validValueList = variableInfo.getProperty("valid.COMBO");
            if (validValueList == null) validValueList = "";
            if (validPropId.equals("valid.COMBO")) validValueList = validValue;
            String[] valueList = validValueList.split(",");
            boolean found = false;
            for (String value : valueList) {
                if (value.equals(strDefaultValue)) {
                    found = true;
                    break;
                }
            }
            if (!found) errorMsg = "The default value -" + strDefaultValue
                    + "- is not one of the values of the list.";
        }
        return errorMsg;
    }

    /**
     * An empty or absent bound reads as the widest int on its side: Integer.MIN_VALUE for a
     * minimum and Integer.MAX_VALUE for a maximum. Stored text that is not an int throws
     * NumberFormatException to the caller.
     */
    private static int getInt(IVariableInfo variableInfo, boolean min, String propId) {
        int value = Integer.MIN_VALUE;
        if (min == false) value = Integer.MAX_VALUE;
        String strValue = variableInfo.getProperty(propId);
        if (strValue != null && strValue.length() > 0) {
            value = Integer.parseInt(strValue);
        }
        return value;
    }

    /**
     * Float counterpart of getInt, with an open range of -Float.MAX_VALUE to Float.MAX_VALUE.
     */
    private static float getFloat(IVariableInfo variableInfo, boolean min, String propId) {
        // lowest finite float, so negative values are accepted when no minimum is set
        float value = -Float.MAX_VALUE;
        if (min == false) value = Float.MAX_VALUE;
        String strValue = variableInfo.getProperty(propId);
        if (strValue != null && strValue.length() > 0) {
            value = Float.parseFloat(strValue);
        }
        return value;
    }

    /**
     * propId is the property being edited and validPropId is the format property for this type.
     * When they match, the pending validFormat is used instead of the stored or default pattern.
     */
    private static String validateFormat(IVariableInfo variableInfo, String propId, String validPropId, String validFormat, String value, String msg) {
        String errorMsg = "";
        String format = getFormat(variableInfo, validPropId);
        if (propId.equals(validPropId)) format = validFormat;
        if (!validateDateTime(format, value)) {
            errorMsg = "The default value can not be validated by the " + msg + " format - " + format;
        }
        return errorMsg;
    }

    /**
     * True only when the value parses under the pattern with leniency off and formatting the
     * result gives back the same text, ignoring case. Example: "9:05" parses under "hh:mm" but
     * formats as "09:05", so it is rejected.
     */
    private static boolean validateDateTime(String format, String value) {
        boolean valid = false;
        try {
            // An illegal pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException outside the inner try; the outer catch treats it as
            // invalid.
            DateFormat dateFormat = new SimpleDateFormat(format);
            // Turns off lenient parsing, so out-of-range fields such as minute 75 are rejected
            // rather than rolled over into the next hour.
            dateFormat.setLenient(false);
            Date returnDate;

            try {
                returnDate = dateFormat.parse(value);
                String returnValue = dateFormat.format(returnDate);

                if (!returnValue.equalsIgnoreCase(value)) {
                    valid = false;
                } else {
                    valid = true;
                }
            } catch (IllegalArgumentException e) {
                valid = false;
            }
        } catch (ParseException e) {
            valid = false;
        } catch (IllegalArgumentException e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Returns the stored pattern when it is non-empty, otherwise "hh:mm" for valid.time and
     * "yyyy-MM-dd" for valid.date. For any other id, the stored value is returned as is, possibly
     * null.
     */
    private static String getFormat(IVariableInfo variableInfo, String propId) {
        String format = variableInfo.getProperty(propId);
        if (format != null && format.length() > 0) return format;
        if (propId.equals("valid.time")) return "hh:mm";
        if (propId.equals("valid.date")) return "yyyy-MM-dd";
        return format;
    }
 

}
