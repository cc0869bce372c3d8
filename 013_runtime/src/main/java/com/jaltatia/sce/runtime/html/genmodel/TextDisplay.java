package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.List;

/**
 * Textual information displayed on the caller interface 
 * 
 *  
 *
 */
public class TextDisplay extends Element 
{
    private String promptName;

    /**
     * Creates a new TextDisplay
     * 
     * @param name Prompt name used for the display 
     */
    public TextDisplay(final String name)
    {
        this.promptName = name;
    }

    /* 
     * does not apply
     * @see com.jaltatia.sce.runtime.html.genmodel.IElement#getLabel()
    */
    @Override
    public String getLabel()
    {
        return null;
    }

    /*
     * @see com.jaltatia.sce.runtime.html.genmodel.IElement#getName()
     */
    @Override
    public String getName()
    {
        return this.promptName;
    }

    /**
     * List of all prompt elements for this object
     * 
     * @param mySession Runtime session
     * @return List of @PromptElement objects
     */
    public List<PromptElement> getPromptElements(final SCESession mySession)
    {
        return getPromptElements(mySession, promptName);
    }


    /**
     * List of all prompt elements for the supplied prompt 
     * name.
     * 
     * @param mySession Runtime session
     * @param promptName Adminstered name of the prompt to use
     * @return List of @PromptElement objects
     */
    static public List<PromptElement> getPromptElements(final SCESession mySession, final String promptName)
    {
        List<PromptElement> elements;
        // The prompt is loaded in the session's current language and refreshed with the session
        // before its elements are read.
        String language = mySession.getCurrentLanguage();

        IRuntimePrompt prompt = PromptFinder.load(promptName, language, mySession);
        prompt.updatePrompt(mySession);
        
        // The cast assumes PromptFinder returns a Prompt; any other IRuntimePrompt throws
        // ClassCastException.
        Prompt realPrompt = (Prompt) prompt;

        elements = realPrompt.getElements(1);

        return elements;
    }
    

    /**
     * Convenience method to return the JSON string for a prompt element
     * 
     * @param session Runtime session
     * @param promptName Adminstered name of the prompt to use
     * @return
     */
    public static String toJsonString(final SCESession session, String promptName)
    {
        StringBuffer jsonSb = new StringBuffer("{\"inputtype\":\"display\",\"name\":\"");

        jsonSb.append(promptName);
        jsonSb.append("\",");

        jsonSb.append("\"elements\":[");
        // The first element opens with "{" and every later one with ",{", so no separator comes
        // before the first.
        String prefix = "{";
        for (PromptElement element : getPromptElements(session, promptName)) 
        {
            jsonSb.append(prefix);
            prefix = ",{";
            String value="";
            // web element: label and type, value taken from the named variable
            if (element.getType() == 17)
            {
                jsonSb.append("\"label\":\"").append(element.getLabel()).append("\",");
                jsonSb.append("\"type\":\"").append(element.getWebElemType()).append("\",");
                IVariableField field = session.getVariableField(new VariableName(element.getValue()));
                // A null field value escapes to null, which then appends the text "null".
                value = jsonEscape(field.getStringValue());
            }
            // HTML text used as is
            else if (element.getType() == 18)
            {
                jsonSb.append("\"type\":\"html\",");
                // The HTML value is escaped so that quotes, backslashes and line breaks stay
                // valid inside the JSON string.
                value = jsonEscape(element.getValue());
            }
            // plain text taken from the named variable
            else if (element.getType() == PromptElement.VARIABLE_TEXT)
            {
                jsonSb.append("\"type\":\"text\",");
                IVariableField field = session.getVariableField(new VariableName(element.getValue()));
                value = jsonEscape(field.getStringValue());
            }
            jsonSb.append("\"value\":\"").append(value).append("\"}");
        }
        jsonSb.append("]");
        jsonSb.append("}");
        return (jsonSb.toString());

    }

    
    /**
     * Creates a JSON string representation of the input
     * 
     * @param form The form containing this input
     * @return SDK JSON string describing this input
     */
    public String toJsonString(final WebForm form,final SCESession session)
    {
        return toJsonString(session, this.getName());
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
