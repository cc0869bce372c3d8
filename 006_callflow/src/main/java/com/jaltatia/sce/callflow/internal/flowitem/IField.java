package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * Field interface
 * 
 * 
 */
public interface IField {

    /**
     * Label property
     */
    public static final String PROP_LABEL = "label"; //$NON-NLS-1$

    /**
     * Type property
     */
    public static final String PROP_TYPE = "type"; //$NON-NLS-1$

    /**
     * Required property
     */
    public static final String PROP_REQUIRED = "required"; //$NON-NLS-1$

    /**
     * Min length property
     */
    public static final String PROP_MINLENGTH = "minlength"; //$NON-NLS-1$

    /**
     * Additional property
     */
    public static final String PROP_ADDITIONAL = "addition"; //$NON-NLS-1$
}
