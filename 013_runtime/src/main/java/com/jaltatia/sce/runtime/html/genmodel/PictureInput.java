package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Input from the caller used to set a variable using a specified caller interface 
 * 
 *  
 *
 */
public class PictureInput extends Element
{
    public static final String TYPE_CAMERA = "camera";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_VOICE = "voice";

    private String label;

    private String name;    

    private String type;

    /**
     * Constructs the input element using the supplied values 
     * 
     * @param name Variable name used during JSON construction
     * @param label Text label used during JSON construction
     * @param type Type of input requested from the SDK 
     */
    public PictureInput(final String name, final String label,final String type)
    {
        this.name = name;
        this.label = label;
        this.type = type;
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
     * Returns the text used in the label section of the element, used in the generated
     * JSON string
     * @return
     */
    public String getLabel(){ return label; }

    /**
     * Inidcates the type of input syntax to send to the SDK
     * 
     * @return
     */
    public String getType(){ return type; }

    /**
     * Creates a JSON string representation of the input
     * 
     * @param form The form containing this input
     * @return SDK JSON string describing this input
     */
    public String toJsonString(final WebForm form,final SCESession session)
    {
        StringBuffer jsonSb = new StringBuffer("{\"inputtype\":\"media\",\"name\":\"");

        // The label is read as a "textset:label" reference.
        String label = form.getL18nLabel(getName(), session, getLabel());

        // The name, type and label are appended without JSON escaping.
        jsonSb.append(getName());
        jsonSb.append("\",");

        // The type is one of the TYPE_ constants when callers pass them, but any string is copied
        // as it is.
        jsonSb.append("\"type\":\"");
        jsonSb.append(getType());
        jsonSb.append("\",");

        jsonSb.append("\"label\":\"");
        jsonSb.append(label);
        jsonSb.append("\"");

        jsonSb.append("}");

        return (jsonSb.toString());
    }  

}
