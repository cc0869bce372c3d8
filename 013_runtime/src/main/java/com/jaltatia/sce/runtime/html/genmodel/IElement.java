package com.jaltatia.sce.runtime.html.genmodel;

/**
 * Interface for all elements of the abstract form model
 *
 */
public interface IElement {

    /**
     * Returns the name for this element, used in the generated 
     * JSON string
     * 
     * @return
     */
    public String getName();

    /**
     * Returns the text used in the label section of the element, used in the generated
     * JSON string
     * @return
     */
    public String getLabel();
}
