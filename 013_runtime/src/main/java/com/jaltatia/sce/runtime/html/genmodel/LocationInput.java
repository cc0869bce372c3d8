package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A location input element using an external browser geolocation sensor for 
 * the element value.  
 *
 */
public class LocationInput extends Element {

    private String label;
    private String name;

    /**
     * Creates a new Location input element using the supplied name and label
     * values
     * 
     * @param name Name of the variable value used to set the element value
     * @param label Text label used for the element
     */
    public LocationInput(final String name, final String label)
    {
        this.name = name;
        this.label = label;
    }

    /**
     * Text label used for the element
     * 
     * @return
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Name of the value used to set the element value
     * 
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * Creates a JSON string representation of the input
     * 
     * @param form
     * @return
     */
    public String toJsonString(final WebForm form, final SCESession session)
    {
        StringBuffer jsonSb = new StringBuffer("{\"inputtype\":\"location\",\"name\":\"");

        // The label must be in "textset:label" form, since it is looked up as a textset entry.
        String label = form.getL18nLabel(getName(), session, getLabel());

        // The name and label go into the JSON without escaping.
        jsonSb.append(getName());
        jsonSb.append("\",");

        jsonSb.append("\"label\":\"");
        jsonSb.append(label);
        jsonSb.append("\"");

        jsonSb.append("}");

        return (jsonSb.toString());
    }
}
