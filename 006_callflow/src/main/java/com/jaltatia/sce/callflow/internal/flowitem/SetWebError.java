package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * Represents the data associated with setting a web error.
 */
public class SetWebError extends FlowItem
{
    /** The name of the property which defines the error message. */
    public static final String PROP_ERROR_MESSAGE = "errormessge"; //$NON-NLS-1$
    
    /** The name of the property which defines a localized text set label label reference. */
    public static final String PROP_LABEL_TEXTSET = "textset";  //$NON-NLS-1$
    
    /** The name of the property which defines a localized text set label label reference text. */
    public static final String PROP_LABEL_TEXTSET_TEXT = "textsettext";   //$NON-NLS-1$
    
    /**
     * Gets the error name associated with the error, a custom string
     * used to identify the error.
     * 
     * @return    An error name string.
     */
    public String getErrorName()
    {
        return getProperty("Name"); //$NON-NLS-1$
    }
    
    /**
     * Gets the localized error message label text of the text set.
     * 
     * @return    The localized error message label text.
     */
    public String getLocalizedErrorMessage()
    {
        // Returns the text set label text, not the text set reference itself.
        return getProperty(PROP_LABEL_TEXTSET_TEXT);
    }
    
    /**
     * Gets the non-localized error message for the error.
     * 
     * @return    The non-localized error message.
     */
    public String getErrorMessage()
    {
        return getProperty(PROP_ERROR_MESSAGE);
    }

    /**
     * Identifies whether the error message should be read from a text set
     * that was previously selected.
     * 
     * @return    A true when the error message is stored in a text set, false
     * otherwise.
     */
    public boolean useTextSet()
    {
        String textsetText = getProperty(PROP_LABEL_TEXTSET_TEXT);

        // A null property would throw NullPointerException; an empty string means no text set is
        // selected.
        if (textsetText.length() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
