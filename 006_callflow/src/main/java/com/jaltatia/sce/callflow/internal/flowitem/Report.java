package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * This class represents a Report flow element.
 */
public class Report extends FlowItem
{
    /**
     * A String constant used to identify a report type.  This specific
     * ID is used to identify that the report should cover the start of
     * a transaction.
     */
    public static String REPORT_TYPE_START_TRANS = "trans.start";    //$NON-NLS-1$

    /**
     * A String constant used to identify a report type.  This specific
     * ID is used to identify that the report should cover the end of
     * a transaction.
     */
    public static String REPORT_TYPE_END_TRANS = "trans.end";    //$NON-NLS-1$

    /**
     * A String constant used to identify a report type.  This specific
     * ID is used to identify that the report should cover the cancellation of
     * a transaction.
     */
    public static String REPORT_TYPE_CANCEL_TRANS = "trans.cancel";   //$NON-NLS-1$

    /**
     * A String constant used to identify a report type.  This specific
     * ID is used to identify that the report should cover the cancellation
     * of all in progress transactions.
     */
    public static String REPORT_TYPE_CANCELALL_TRANS = "trans.cancel.all";   //$NON-NLS-1$

    /**
     * A String constant used to identify a report type.  This specific
     * ID is used to identify that the report should cover a transaction that
     * has not yet completed.
     */
    public static String REPORT_TYPE_PROGRESS = "trans.in.progress";    //$NON-NLS-1$

    /**
     * An array containing String constants for all supported report types.
     */
    public static final String[] REPORT_TYPES =
    {
        REPORT_TYPE_START_TRANS, REPORT_TYPE_END_TRANS,
        REPORT_TYPE_CANCEL_TRANS, REPORT_TYPE_CANCELALL_TRANS,
        REPORT_TYPE_PROGRESS
    };

    /**
     * A String constant used to identify a report level.  This specific
     * ID is used to identify an informative report which has no graphical
     * indication of occurrences.
     */
    public static String REPORT_LEVEL_INFO = "level.info";        //$NON-NLS-1$

    /** 
     * A String constant used to identify a report level.  This specific
     * ID is used to identify a report which indicates a minor error.
     */
    public static String REPORT_LEVEL_MINOR = "level.minor";     //$NON-NLS-1$

    /**
     * A String constant used to identify a report level.  This specific
     * ID is used to identify a report which indicates a major error.
     */
    public static String REPORT_LEVEL_MAJOR = "level.major";     //$NON-NLS-1$

    /**
     * A String constant used to identify a report level.  This specific
     * ID is used to identify a report which indicates a critical error.
     */
    public static String REPORT_LEVEL_CRITICAL = "level.critical";     //$NON-NLS-1$

    /**
     * An array containing String constants for all supported report levels.
     */
    public static final String[] REPORT_LEVELS =
    {
        REPORT_LEVEL_INFO, REPORT_LEVEL_MINOR,
        REPORT_LEVEL_MAJOR, REPORT_LEVEL_CRITICAL,
    };

    /** ID constant for the report type property. */
    public final static String PROP_REPORT_TYPE = "report.type";    //$NON-NLS-1$

    /** ID constant for the report level property. */
    public final static String PROP_REPORT_LEVEL = "report.level";  //$NON-NLS-1$

    /** ID constant for the report transaction name. */
    public final static String PROP_REPORT_TRANSACTION_NAME = "report.trans.name";  //$NON-NLS-1$

    /** ID constant for the report reason property. */
    public final static String PROP_REPORT_REASON = "report.reason";    //$NON-NLS-1$

    /** ID constant for the report variable reference property. */
    public final static String PROP_REPORT_VAR_ID = "report.varId"; //$NON-NLS-1$

    /** ID constant for the report field reference property. */
    public final static String PROP_REPORT_VAR_FIELD_ID = "report.fieldId"; //$NON-NLS-1$

    @Override
    public ResourceReference getResourceReference()
    {
        // Only the variable property counts as a reference; PROP_REPORT_VAR_FIELD_ID names a field
        // within that variable and is not rewritten separately.
        return getVariableReference(PROP_REPORT_VAR_ID);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
        // Paste rewrites the same property reported by getResourceReference, keeping both in step.
        updatePostPasteVariableReference(pasteOperation, PROP_REPORT_VAR_ID);
    }
}
