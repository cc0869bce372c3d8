package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Represents a Report Alarm flow element; its level is one of ALARM_LEVELS.
 */
public class ReportAlarm extends FlowItem
{
    /**
     * String constant used to identify warnings.
     */
    public static String ALARM_LEVEL_WARN = "level.warn"; //$NON-NLS-1$

    /**
     * String constant used to identify errors.
     */
    public static String ALARM_LEVEL_ERROR = "level.error";  //$NON-NLS-1$

    /**
     * String constant used to identify fatal issues.
     */
    public static String ALARM_LEVEL_FATAL = "level.fatal";  //$NON-NLS-1$

    /**
     * String Array of all supported alarm levels.
     */
    public static final String[] ALARM_LEVELS =
    {
        ALARM_LEVEL_WARN, ALARM_LEVEL_ERROR, ALARM_LEVEL_FATAL,
    };

    /** ID constant for the alarm level property. */
    public final static String PROP_ALARM_LEVEL = "alarm.level"; //$NON-NLS-1$

    /** ID constant for the alarm message property. */
    public final static String PROP_ALARM_MESSAGE = "alarm.message"; //$NON-NLS-1$

    /** ID constant for the alarm variable reference property. */
    public final static String PROP_ALARM_VAR_ID = "alarm.varId"; //$NON-NLS-1$

    /** ID constant for the alarm field reference property. */
    public final static String PROP_ALARM_VAR_FIELD_ID = "alarm.fieldId"; //$NON-NLS-1$

    /**
     * ID constant for if the alarm should be logged or not.
     */
    public final static String PROP_LOG_ALARM = "alarm.log"; //$NON-NLS-1$

    @Override
    public ResourceReference getResourceReference()
    {
        // Only the variable property is a reference; the field property is not rewritten.
        return getVariableReference(PROP_ALARM_VAR_ID);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
        updatePostPasteVariableReference(pasteOperation, PROP_ALARM_VAR_ID);
    }
}
