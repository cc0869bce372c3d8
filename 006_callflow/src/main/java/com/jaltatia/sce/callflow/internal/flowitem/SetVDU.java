package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * This class represents the Set VDU flow element.
 */
public class SetVDU extends FlowItem
{
    /** SetVDU field prefix */
    public static final String FIELD = "FIELD"; //$NON-NLS-1$

    /** SetVDU property prefix */
    public static final String SETVDU = "SetVDU"; //$NON-NLS-1$

    /** The maximum number of set VDU fields. */
    public static final int MAX_FIELDS = 20;

    /** SetVDU field 1 */
    public static final String PROP_FIELD1 = SETVDU + "." + FIELD + "1"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 2 */
    public static final String PROP_FIELD2 = SETVDU + "." + FIELD + "2"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 3 */
    public static final String PROP_FIELD3 = SETVDU + "." + FIELD + "3"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 4 */
    public static final String PROP_FIELD4 = SETVDU + "." + FIELD + "4"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 5 */
    public static final String PROP_FIELD5 = SETVDU + "." + FIELD + "5"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 6 */
    public static final String PROP_FIELD6 = SETVDU + "." + FIELD + "6"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 7 */
    public static final String PROP_FIELD7 = SETVDU + "." + FIELD + "7"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 8 */
    public static final String PROP_FIELD8 = SETVDU + "." + FIELD + "8"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 9 */
    public static final String PROP_FIELD9 = SETVDU + "." + FIELD + "9"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 10 */
    public static final String PROP_FIELD10 = SETVDU + "." + FIELD + "10"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 11 */
    public static final String PROP_FIELD11 = SETVDU + "." + FIELD + "11"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 12 */
    public static final String PROP_FIELD12 = SETVDU + "." + FIELD + "12"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 13 */
    public static final String PROP_FIELD13 = SETVDU + "." + FIELD + "13"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 14 */
    public static final String PROP_FIELD14 = SETVDU + "." + FIELD + "14"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 15 */
    public static final String PROP_FIELD15 = SETVDU + "." + FIELD + "15"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 16 */
    public static final String PROP_FIELD16 = SETVDU + "." + FIELD + "16"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 17 */
    public static final String PROP_FIELD17 = SETVDU + "." + FIELD + "17"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 18 */
    public static final String PROP_FIELD18 = SETVDU + "." + FIELD + "18"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 19 */
    public static final String PROP_FIELD19 = SETVDU + "." + FIELD + "19"; //$NON-NLS-1$ //$NON-NLS-2$

    /** SetVDU field 20 */
    public static final String PROP_FIELD20 = SETVDU + "." + FIELD + "20"; //$NON-NLS-1$ //$NON-NLS-2$

    /** Array of all possible variable references property ID's */
    private static final String[] VARIABLE_REF_PROP_IDS =
    {
        PROP_FIELD1, PROP_FIELD2,
        PROP_FIELD3, PROP_FIELD4,
        PROP_FIELD5, PROP_FIELD6,
        PROP_FIELD7, PROP_FIELD8,
        PROP_FIELD9, PROP_FIELD10,
        PROP_FIELD11, PROP_FIELD12,
        PROP_FIELD13, PROP_FIELD14,
        PROP_FIELD15, PROP_FIELD16,
        PROP_FIELD17, PROP_FIELD18,
        PROP_FIELD19, PROP_FIELD20
    };

    @Override
    public Set<ResourceReference> getResourceReferences()
    {
        // All twenty field properties are checked; the array length must match MAX_FIELDS.
        return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }

    @Override
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
        // Each field property holds a variable reference, so all twenty are rewritten on paste.
        updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
    }
}
