/*
 * Declares the GetVDU flow item, which holds up to twenty field settings, each stored under its
 * own property key. Each key is built as the "GetVDU" prefix, a dot, "FIELD" and an index, so
 * PROP_FIELD7 is "GetVDU.FIELD7". All twenty keys are collected in one private array. That array
 * feeds both resource-reference reporting and post-paste updating, so the two always cover the
 * same set of properties.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * GetVDU flow object
 */
public class GetVDU extends FlowItem {

	/**
	 * Shared prefix for every field key in this item; changing it renames all twenty stored
	 * properties at once.
	 */
	public static final String GETVDU = "GetVDU";
    public static final String FIELD = "FIELD";
    /**
     * Equals the number of PROP_FIELD constants and the length of the key array below; nothing in
     * this class checks an index against it.
     */
    public static final int    MAX_FIELDS = 20;
    
    /**
     * FIELD1 property
     */
    public static final String PROP_FIELD1 = GETVDU+"."+FIELD+"1";
    /**
     * FIELD2 property
     */
    public static final String PROP_FIELD2 = GETVDU+"."+FIELD+"2";
    /**
     * FIELD3 property
     */
    public static final String PROP_FIELD3 = GETVDU+"."+FIELD+"3";
    /**
     * FIELD4 property
     */
    public static final String PROP_FIELD4 = GETVDU+"."+FIELD+"4";
    /**
     * FIELD5 property
     */
    public static final String PROP_FIELD5 = GETVDU+"."+FIELD+"5";
    /**
     * FIELD6 property
     */
    public static final String PROP_FIELD6 = GETVDU+"."+FIELD+"6";
    /**
     * FIELD7 property
     */
    public static final String PROP_FIELD7 = GETVDU+"."+FIELD+"7";

    /**
     * FIELD8 property
     */
    public static final String PROP_FIELD8 = GETVDU+"."+FIELD+"8";
    /**
     * FIELD9 property
     */
    public static final String PROP_FIELD9 = GETVDU+"."+FIELD+"9";
    /**
     * FIELD10 property
     */
    public static final String PROP_FIELD10 = GETVDU+"."+FIELD+"10";
    /**
     * FIELD11 property
     */
    public static final String PROP_FIELD11 = GETVDU+"."+FIELD+"11";
    /**
     * FIELD12 property
     */
    public static final String PROP_FIELD12 = GETVDU+"."+FIELD+"12";
    /**
     * FIELD13 property
     */
    public static final String PROP_FIELD13 = GETVDU+"."+FIELD+"13";
    /**
     * FIELD14 property
     */
    public static final String PROP_FIELD14 = GETVDU+"."+FIELD+"14";
    /**
     * FIELD15 property
     */
    public static final String PROP_FIELD15 = GETVDU+"."+FIELD+"15";
    /**
     * FIELD16 property
     */
    public static final String PROP_FIELD16 = GETVDU+"."+FIELD+"16";
    /**
     * FIELD17 property
     */
    public static final String PROP_FIELD17 = GETVDU+"."+FIELD+"17";
    /**
     * FIELD18 property
     */
    public static final String PROP_FIELD18 = GETVDU+"."+FIELD+"18";
    /**
     * FIELD19 property
     */
    public static final String PROP_FIELD19 = GETVDU+"."+FIELD+"19";
    /**
     * FIELD20 property
     */
    public static final String PROP_FIELD20 = GETVDU+"."+FIELD+"20";

    /**
     * Lists the keys in order from FIELD1 to FIELD20. A field key left out of this array is
     * skipped both when references are gathered and when they are updated after a paste.
     */
    private static final String VARIABLE_REF_PROP_IDS[] = {
        PROP_FIELD1,
        PROP_FIELD2,
        PROP_FIELD3,
        PROP_FIELD4,
        PROP_FIELD5,
        PROP_FIELD6,
        PROP_FIELD7,
        PROP_FIELD8,
        PROP_FIELD9,
        PROP_FIELD10,
        PROP_FIELD11,
        PROP_FIELD12,
        PROP_FIELD13,
        PROP_FIELD14,
        PROP_FIELD15,
        PROP_FIELD16,
        PROP_FIELD17,
        PROP_FIELD18,
        PROP_FIELD19,
        PROP_FIELD20
    };
    
    /**
     * Passes the whole key array to the inherited helper, so one call covers all twenty field
     * properties.
     */
    public Set<ResourceReference> getResourceReferences() {
    	return getVariableReferences(VARIABLE_REF_PROP_IDS);
    }    
    
    /**
     * Uses the same array as getResourceReferences, which keeps the properties rewritten after a
     * paste in step with the ones reported as references.
     */
    public void updatePostPasteReferences(PasteOperation pasteOperation) {
		updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
    }    
}
