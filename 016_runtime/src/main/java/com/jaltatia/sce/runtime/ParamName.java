/*
 * Splits a request parameter name at its first "___" into a variable part and an optional field
 * part, and rebuilds it in the colon form "var:field".
 */
package com.jaltatia.sce.runtime;

class ParamName {
    String varName;
    String fieldName;
    
    public ParamName(String name) {
        // Example: "caller___pin" gives "caller" and "pin", read back as "caller:pin"; "a___b___c"
        // gives field "b___c".
        int index = name.indexOf("___");
        if (index != -1) {
            varName = name.substring(0, index);
            fieldName = name.substring(index + "___".length());
        } else {
            varName = name;
            fieldName = null;
        }
    }
    
    public String getFieldName() {
        return fieldName;
    }
    
    public String getVarName() {
        return varName;
    }
    
    public String getVaraibleName() {
        if (fieldName == null)
            return varName;
        else
            return varName + ":" + fieldName;
    }
    
    @Override
    public String toString() {
        if (fieldName == null)
            return "simple: " + varName;
        else
            return "complex: " + varName + ":" + fieldName;
    }
}
