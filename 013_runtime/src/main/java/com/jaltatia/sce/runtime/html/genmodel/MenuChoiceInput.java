package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A choice input element represented using a drop down menu control 
 *
 */
public class MenuChoiceInput extends ChoiceInput {
    
    /**
     * These hide the same constants in ChoiceInput and have the same values.
     */
    public static final String TYPE_RADIO = "Radio";
    public static final String TYPE_DROPDOWN = "Dropdown";
    
    private String next;
    private String icon;
    private String description;
    
    /**
     * Creates a new MenuChoiceInput using the specified input
     * Additionally sets the type attributes of this object using the 
     * drop down menu control ( <code>TYPE_DROPDOWN</code>) 
     * 
     * @param name Name of the choice variable used to set the element name
     * @param label Text label used during JSON creation
     * @param choiceVariable Variable containing the choice(s)
     * @param choiceTextset Textset containing the choice(s)
     * @param choiceType Type of choice text processing to use 
     * @param next Next element in the model chain
     * @param icon Location of the icon used in the control
     * @param description Description used in the expanded drop down view
     */
    public MenuChoiceInput(final String name, final String label, 
            final String choiceVariable, 
            final String choiceTextset, final ChoiceType choiceType,
            final String next,final String icon,final String description)
    {
        // The button type is always the dropdown type, whatever the caller wants.
        super(name,label, TYPE_DROPDOWN, choiceVariable, choiceTextset, choiceType);
        
        this.next = next;
        this.icon = icon;
        this.description = description;
    }
    
    /**
     * The element following this element in the model chain
     * 
     * @return
     */
    public String getNext()
    {
        return next;
    }
    
    /**
     * The location of the icon used during drop down rendering
     * @return
     */
    public String getIcon()
    {
        return icon;
    }
    
    /**
     * Description of the choice used during drop down rendering
     * 
     * @return
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Gets a single choice text represented by the supplied name and a runtime session 
     * 
     * @param name Name of the textset and label to lookup in the format 'textset:label'
     * @param session Runtime session
     * @return Textset value
     */
    static public String getDescriptionTextset(final String name, final SCESession session)
    {
        // The name must be in "textset:label" form; an empty name or a null session gives "".
        return getTextset(name, session);
    }
}
