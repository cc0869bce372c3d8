package com.jaltatia.sce.callflow.ui.templates;

/// <summary>
/// 
/// Template related - Interface
/// </summary>


public interface ITemplate {
    
    /**
     * Template name.
     */
    public String getTemplateName();
    
    /**
     * Class of the flow node the template is built on.
     */
    public Class getBaseNodeClass();
    
    /**
     * The template initial node name.
     */
    public String getInitialName();
    
    /**
     * Get icon path.
     */
    public String getIconPath();
    
    /**
     * Top-level items of the template; an implementation may return an empty array but should not
     * return null.
     */
    public IItem[] getChildItems();
    
    /**
     * Template description.
     */
    public String getDescription();
}
