package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Variable input from the caller of a text value by the caller
 *  
 * 
 *
 */
public class TextAreaInput extends Element
{
    private String name;
    private String label;
    private int rows;
    private int cols;
    private String required;

    /**
     * Creates a new input user using the supplied property values
     * 
     * @param name  Name of the variable used to populate the text box
     * @param label Label used to describe the box
     * @param rows Height of the box
     * @param cols Width of the box
     * @param required Flag indicating the input field is required
     */
    public TextAreaInput(final String name, final String label, final int rows, final int cols,final String required)
    {
        this.name = name;
        this.label = label;
        this.rows = rows;
        this.cols = cols;
        this.required = required;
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
     * Returns the value used for the rows property of the 
     * input
     * 
     * @return Value used as the rows property
     */
    public int getRows()
    {
        return rows;
    }

    /**
     * Returns the value used for the cols property of the 
     * input
     * 
     * @return Value used as the cols property
     */
    public int getCols()
    {
        return cols;
    }

    /**
     * Indicates if an input value is required before form processing
     * @return "required" or "" depending if the value property
     *   is Yes or No respectively
     */
    public String getRequired()
    {
        // Only the exact, case-sensitive "Yes" counts as required; a null flag throws
        // NullPointerException.
        if (required.equals("Yes")) {
            return "required";
        } else {
            return "";
        }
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
        StringBuffer jsonSb = new StringBuffer("{\"inputtype\":\"textarea\",\"name\":\"");

        // The label is read as a "textset:label" reference and is appended without escaping.
        String label = form.getL18nLabel(getName(), session, getLabel());

        jsonSb.append(getName());
        jsonSb.append("\",");

        jsonSb.append("\"label\":\"");
        jsonSb.append(label);
        jsonSb.append("\",");

        // Rows and cols are written as bare JSON numbers, not strings.
        jsonSb.append("\"rows\":");
        jsonSb.append(getRows());
        jsonSb.append(",");

        jsonSb.append("\"cols\":");
        jsonSb.append(getCols());
        jsonSb.append(",");

        jsonSb.append("\"required\":\"");
        jsonSb.append(getRequired());
        jsonSb.append("\"");

        jsonSb.append("}");

        return (jsonSb.toString());
    }
}
