package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
  * Base class for all input elements that can be added to a form model 
  * 
  *
  */
public abstract class Element implements IElement {

    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.html.genmodel.IElement#getName()
     */
    public abstract String getName();

    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.html.genmodel.IElement#getLabel()
     */
    public abstract String getLabel();

    /**
     * Creates a JSON string representation of the input
     * 
     * @param webForm
     * @return
     */
    public String toJsonString(final WebForm webForm, final SCESession mySession)
    {
        // Base output is an empty string; subclasses that add JSON must override this.
        return "";
    }
}
