/*
 * Holds the settings of a PrepareAAI item: a mode and five variable/field pairs for UCID, VDN
 * name, collected digits, ASAI and AAI result. Only the variable ID properties are reported as
 * references and rewritten on paste; the field IDs are left as they are.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * Represents the flow item that corresponds to flow nodes for the PrepareAAI tag.
 */
public class PrepareAAI extends FlowItem
{
  public static final String MODE_SHARED = "Shared";
  public static final String MODE_SERVICEPROVIDER = "Service Provider";
  /**
   * Lists the two mode constants in order, Shared first.
   */
  public static final String[] AAI_MODES = {MODE_SHARED, MODE_SERVICEPROVIDER};
  
  public static final String PROP_MODE = "mode";
  public static final String PROP_UCID_VAR_ID = "ucidVarId";
  public static final String PROP_UCID_FIELD_ID = "ucidFieldId";
  public static final String PROP_VDNNAME_VAR_ID = "vdnNameVarId";
  public static final String PROP_VDNNAME_FIELD_ID = "vdnNameFieldId";
  public static final String PROP_COLLDIGITS_VAR_ID = "collDigitsVarId";
  public static final String PROP_COLLDIGITS_FIELD_ID = "collDigitsFieldId";
  public static final String PROP_ASAI_VAR_ID = "asaiVarId";
  public static final String PROP_ASAI_FIELD_ID = "asaiFieldId";
  public static final String PROP_AAIRESULT_VAR_ID = "aairesultVarId";
  public static final String PROP_AAIRESULT_FIELD_ID = "aairesultFieldId";
  
  /**
   * Order is UCID, ASAI, AAI result, VDN name, collected digits; FIELD_REF_PROP_IDS uses the same
   * order, so index i in both arrays names one variable/field pair.
   */
  public static final String[] VARIABLE_REF_PROP_IDS =
    new String[] {
      PROP_UCID_VAR_ID, PROP_ASAI_VAR_ID, 
      PROP_AAIRESULT_VAR_ID, PROP_VDNNAME_VAR_ID, PROP_COLLDIGITS_VAR_ID,
      };
  
  public static final String[] FIELD_REF_PROP_IDS =
    new String[] {
      PROP_UCID_FIELD_ID, PROP_ASAI_FIELD_ID, 
      PROP_AAIRESULT_FIELD_ID, PROP_VDNNAME_FIELD_ID, PROP_COLLDIGITS_FIELD_ID
      };
  
  /**
   * Returns one set built from all five variable ID properties, since one item can refer to
   * several variables at once.
   */
  public Set<ResourceReference> getResourceReferences()
  {
    return getVariableReferences(VARIABLE_REF_PROP_IDS);
  }
  
  /**
   * Uses the same key array as getResourceReferences, so the properties it reports are the ones
   * rewritten.
   */
  public void updatePostPasteReferences(PasteOperation pasteOperation)
  {
    updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
  }
}
