package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Arrays;
import java.util.Collection;

/**
 * Defines a variable input element and all supporting properties
 * 
 */
public class TextInput extends Element
{
    private String name;
    private String label;
    private String type;
    private String required;
    private String minLength;
    private Collection<String> add_props;
    
    /**
     * Creates a new input user using the supplied property values
     * 
     * @param name Name of the variable used to populate the text box
     * @param label Label used to describe the box
     * @param type Data type of the variable
     * @param required Flag indicating the value is required
     * @param min_length The minimum allowed length of the input
     * @param additions Additional properties to associate with the input box as a comma separated name-value pair
     */
    public TextInput(final String name, final String label, 
                    final String type, final String required,
                    final String min_length, final String additions)
    {
        this.name = name;
        this.label = label;
        this.type = type;
        this.required = required;
        this.minLength = min_length;

        // Each comma-separated entry must be "name=value"; a null additions string throws
        // NullPointerException here.
        if (additions.length() > 0) {
            add_props = Arrays.asList(additions.split(","));
        }
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.html.genmodel.IElement#getLabel()
     */
    @Override
    public String getLabel()
    {
        return label;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.html.genmodel.IElement#getName()
     */
    @Override
    public String getName()
    {
        return name;
    }


    /**
     * Return the type of the variable for generated JSON
     * 
     * @return variable type name from supported values
     */
    public String getType()
    {
        return type;
    }
    
    /** 
     * Indicates if input value is required before form processing
     * @return "required" or "" depending if the value property
     *   is Yes or No respectively
     */
    public String getRequired()
    {
        if (required.equals("Yes")) {
            return "required";
        } else {
            return "";
        }
    }    

    /**
     * Returns the minimum length permitted for variable input
     * 
     * @return Minimum legal input length
     */
    public String getMinLength()
    {
        return minLength;
    }

    // shortcut string for rendering the min len attribute
    public String getMinLengthAttr()
    {
        // An empty minLength means no attribute; a null one throws NullPointerException.
        if (minLength.equals("")) {
            return "";
        } else {
            return "minlength=\"" + minLength + "\"";
        }
    }

    /**
     * Returns any additional properties to use when processing the 
     * input.
     * 
     * @return Name-value pairs, empty if none were supplied
     */
    public Collection<String> getAddtionalProps()
    {
        if (add_props == null) {
            // An empty list is created on first call, so callers never get null.
            add_props = Arrays.asList(new String[0]);
        }
        return add_props;
    }

    /**
     * Creates a JSON string representation of the input
     * 
     * @param form The form containing this input
     * @param session Runtim session
     * @return SDK JSON string describing this input
     */
    public String toJsonString(final WebForm form,final SCESession session)
    {
       StringBuffer jsonSb = new StringBuffer("{\"inputtype\":\"text\",\"name\":\"");

       String label = form.getL18nLabel(getName(), session, getLabel());

       jsonSb.append(getName());
       jsonSb.append("\",");

       jsonSb.append("\"label\":\"");
       jsonSb.append(label);
       jsonSb.append("\",");
       
       jsonSb.append("\"type\":\"");
       jsonSb.append(getType());
       jsonSb.append("\",");
       
       jsonSb.append("\"required\":\"");
       jsonSb.append(getRequired());
       jsonSb.append("\",");
       
       jsonSb.append("\"value\":\"");
       // String.valueOf turns a null variable value into the text "null" before it is escaped.
       jsonSb.append(jsonEscape(String.valueOf(session.getVariableFieldValue(getName()))));
       jsonSb.append("\"");

       if (!getMinLength().equals("")) {
           jsonSb.append(",");

           jsonSb.append("\"minlen\":");
           // The minimum length is written as a bare number, so it must be numeric text for the
           // JSON to parse.
           jsonSb.append(getMinLength());
       }

       // add_props is read directly rather than through the getter so an unset list adds nothing
       // here.
       if (add_props != null) {
           for (String prop : add_props) {
               jsonSb.append(",");
               // The value part is appended raw, with no quoting, so "max=5" gives "max":5 and a
               // string value must bring its own quotes; an entry with no '=' throws
               // ArrayIndexOutOfBoundsException.
               String nameValue[] = prop.split("=");
               jsonSb.append("\"" + nameValue[0] + "\"");
               jsonSb.append(":" + nameValue[1]);
           }
       }

       jsonSb.append("}");

       return (jsonSb.toString());
    }

    private static String jsonEscape(final String value)
    {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
