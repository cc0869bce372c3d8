package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.ade.common.utils.StringUtils;
import com.jaltatia.sce.runtime.Textset;
import com.jaltatia.sce.runtime.internal.TextsetFinder;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Model element for a variables that presents a choice to the caller
 * 
 */
public class ChoiceInput extends Element
{
    public static final String TYPE_RADIO = "Radio";
    public static final String TYPE_DROPDOWN = "Dropdown";
    public static enum ChoiceType { TEXTSET, VARIABLE };

    private String name;
    private String label;
    private String buttonType;

    private String choiceVariable;
    private String choiceTextset;

    private ChoiceType choiceType;

    /**
     * Constructs the input element using the supplied values 
     * 
     * @param name Variable name used during JSON construction
     * @param label Text label used during JSON construction
     * @param buttonType Strings used for property checks ( <code>TYPE_RADIO</code> or <code>TYPE_DROPDOWN</code>)
     * @param choiceVariable Variable name containing the choices
     * @param choiceTextset Textset containing the choices
     * @param choiceType Specify which choice source to consume
     */
    public ChoiceInput(final String name, final String label, 
            final String buttonType, final String choiceVariable, 
            final String choiceTextset, final ChoiceType choiceType)
    {
        this.name = name;
        this.label = label;

        this.choiceTextset = choiceTextset;

        this.buttonType = buttonType;

        this.choiceVariable = choiceVariable;

        this.choiceType = choiceType;
    }

    /**
     * Returns the name of the variable for this element, used in the generated
     * JSON string
     * 
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the text used in the label section of the element, used in the generated
     * JSON string
     * 
     * @return
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * The type used for the button/menu choice (radio or dropdown)
     * @return
     */
    public String getType()
    {
        return buttonType;
    }

    /**
     * The variable containing the choice(s)
     * @return
     */
    public String getChoicesVariable()
    {
        return choiceVariable;
    }

    /**
     * The textset name containing the choice(s)
     * @return Textset name in the format 'textset:label'
     */
    public String getChoicesTextset()
    {
        return choiceTextset;
    }

    /**
     * The choice type to use (textset or variable)
     * @return
     */
    public ChoiceType getChoiceType()
    {
        return choiceType;
    }

    /**
     * Gets a single choice using the specified name and value type
     * The name parameter may be either a variable name or a textset name/label pair
     * 
     * @param name Variable name or textset label
     * @param cType Value type used to determine choice source
     * @param session Runtime session
     * 
     * @return Value of the variable or textset
     */
    static public String getChoice(final String name, final ChoiceType cType, final SCESession session)
    {
        if (cType == ChoiceType.TEXTSET)
        {
            return getTextset(name, session);
        }

        return getVariableChoice(name, session);
    }

    /**
     * An array of choices using the specified name and value type
     * The name parameter may be either a variable name or a textset name/label pair
     * 
     * @param name Variable name or textset label
     * @param cType Value type used to determine choice source
     * @param session Runtime session
     * 
     * @return An array of all choices for the variable or textset
     */
    static public String[] getChoices(final String name, final ChoiceType cType, final SCESession session)
    {
        if (cType == ChoiceType.TEXTSET)
        {
            return getTextsetChoices(name, session);
        }

        return getVariableChoices(name, session);
    }

    /**
     * A single choice using a variable name and a runtime session 
     * 
     * @param name Name of the variable to lookup
     * @param session Runtime session
     * @return Value of the variable
     */
    static private String getVariableChoice(final String name, final SCESession session)
    {
        String value = "";

        // An empty name, or a null session, yields "" rather than a lookup; a null name fails
        // here.
        if (!name.isEmpty() && session != null)
        {
            VariableName varName = new VariableName(name);
            value = session.getVariableField(varName).getStringValue();
        }
        return value;
    }

    /**
     * An array of choices using a variable name and a runtime session 
     * 
     * @param name Name of the variable to lookup
     * @param session Runtime session
     * @return An array of all choices for the variable
     */
    static private String[] getVariableChoices(final String name, final SCESession session)
    {
        ArrayList<String> choices = new ArrayList<String>();

        // An empty name or a null session gives an empty array.
        if (!name.isEmpty() && session != null)
        {
            VariableName varName = new VariableName(name);
            IVariable variable = session.getVariable(name);

            // A scalar variable is read as a comma-separated list, so "a,b,c" gives three choices;
            // no trimming is done, so "a, b" keeps the leading space on " b".
            if (!variable.isCollection())
            {
                String value = session.getVariableField(varName).getStringValue();
                return value.split(",");
            }

            // The collection is rewound first so every entry is read from the start; each next()
            // moves the field read below to the following entry.
            variable.getCollection().reset();
            while (variable.getCollection().hasMore())
            {
                variable.getCollection().next();
                String value = session.getVariableField(varName).getStringValue();
                choices.add(value);
            }
        }

        return choices.toArray(new String[0]);
    }

    /**
     * A single choice using a textset-label pair and a runtime session 
     * 
     * @param name Name of the textset and label to lookup in the format 'textset:label'
     * @param session Runtime session
     * @return Value of the choice
     */
    static protected String getTextset(final String name, final SCESession session)
    {
        /*
         * Get the Textset Text represented by the names
         * in the format tset:label
         */
        if (!name.isEmpty() && session != null)
        {
            String language = session.getCurrentLanguage();
            // The name must hold a colon, as in "tset:label"; with no second token nextToken()
            // throws NoSuchElementException.
            StringTokenizer st = new StringTokenizer(name,":");
            Textset tset = TextsetFinder.load(st.nextToken(), language);
            tset.setMySession(session);
            return tset.getTextsetText(st.nextToken()).getText();
        }
        return "";
    }

    /**
     * An array of choices using a textset name, label pair and a runtime session  
     * 
     * @param name Name of the textset and label to lookup in the format 'textset:label'
     * @param session Runtime session
     * @return
     */
    static private String[] getTextsetChoices(final String name, final SCESession session)
    {
        /*
         * Get the Textset Text represented by the names
         * in the format tset:label
         */
        if (!name.isEmpty() && session != null)
        {
            String choice = getTextset(name, session);
            // The textset text is split on commas the same way a scalar variable is, so one label
            // can hold several choices.
            return choice.split(",");
        }
        return new String[0];
    }

    /**
     * JSON string of the model data representing this element
     * 
     * @param form The form containing the element
     * @param session Runtime session
     * @return
     */
    public String toJsonString(final WebForm form, final SCESession session)
    {
        // Choice values are escaped below, but the name, label and type are appended as they are,
        // so they must not hold quotes or backslashes.
        StringBuffer jsonSb = new StringBuffer("{\"inputtype\":\"choice\",\"name\":\"");

        // The first argument is not used by getL18nLabel; the label must be in "textset:label"
        // form.
        String label = form.getL18nLabel(getName(), session, getLabel());
        String choiceName = getChoicesTextset();
        // The textset name is the default source, and it is replaced only for VARIABLE choices.
        if (getChoiceType() == ChoiceType.VARIABLE)
        {
            choiceName = getChoicesVariable();
        }

        String[] choices = ChoiceInput.getChoices(choiceName, getChoiceType(), session);
        for (int i = 0; i < choices.length; i++)
        {
            choices[i] = jsonEscape(choices[i]);
        }

        jsonSb.append(getName());
        jsonSb.append("\",");

        jsonSb.append("\"label\":\"");
        jsonSb.append(label);
        jsonSb.append("\",");

        jsonSb.append("\"selecttype\":\"");
        jsonSb.append(getType());
        jsonSb.append("\",");

        // Choices are joined with "\",\"" inside outer quotes, so ["a","b"] comes out; an empty
        // array still gives [""], a single empty choice.
        jsonSb.append("\"choice\":[\"");
        jsonSb.append(StringUtils.toDelimitedString(choices,"\",\""));
        jsonSb.append("\"]");

        jsonSb.append("}");

        return (jsonSb.toString());
    }

    private static String jsonEscape(final String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
