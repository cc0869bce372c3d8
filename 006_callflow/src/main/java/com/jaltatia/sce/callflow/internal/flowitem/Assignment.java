package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Set;

/**
 * This class defines the additional functionality available from a
 * assignment operation flow object.
 */
public class Assignment extends FlowItem {

  /**
   * Constant for the "sort" ascending assignment type.
   */
  public static final String SORT_ASCENDING = "ascending";//$NON-NLS-1$

  /**
   * Constant for the "sort" descending assignment type.
   */
  public static final String SORT_DESCENDING = "descending";//$NON-NLS-1$

  /**
   * Constant for the "assign" assignment type.
   */
  public static final String TYPE_ASSIGN = "assign";//$NON-NLS-1$

  /**
   * Constant for the "concatenate" assignment type.
   */
  public static final String TYPE_CONCATENATE = "concatenate";//$NON-NLS-1$

  /**
   * Constant for the "length of String" assignment type.
   */
  public static final String TYPE_LENGTH = "length";//$NON-NLS-1$

  /**
   * Constant for the "size of Collection" assignment type.
   */
  public static final String TYPE_SIZE = "size";//$NON-NLS-1$

  /**
   * Constant for the "sort" assignment type.
   */
  public static final String TYPE_SORT = "sort";//$NON-NLS-1$

  /**
   * Constant for the "decrement" assignment type.
   */
  public static final String TYPE_DECREMENT = "decrement";//$NON-NLS-1$

  /**
   * Constant for the "increment" assignment type.
   */
  public static final String TYPE_INCREMENT = "increment";//$NON-NLS-1$

  /**
   * Constant for the "next in collection" assignment type.
   */
  public static final String TYPE_NEXT_IN_COLLECTION = "collection.next";//$NON-NLS-1$

  /**
   * Constant for the "previous in collection" assignment type.
   */
  public static final String TYPE_PREV_IN_COLLECTION = "collection.prev";//$NON-NLS-1$

  /**
   * Constant for the "reset collection" assignment type.
   */
  public static final String TYPE_RESET_COLLECTION = "collection.reset";//$NON-NLS-1$

  /**
   * Constant for the "parse" assignment type.
   */
  public static final String TYPE_PARSE = "parse";//$NON-NLS-1$

  /**
   * Constant for the "substring" assignment type.
   */
  public static final String TYPE_SUBSTRING = "substring";//$NON-NLS-1$

  /**
   * Constant for the "insert_string" assignment type.
   */
  public static final String TYPE_INSERT_STRING = "insertstring";//$NON-NLS-1$

  /**
   * Constant for the "remove_character" assignment type.
   */
  public static final String TYPE_REMOVE_CHARACTER = "removechar";//$NON-NLS-1$

  /**
   * Constant for the "trim_whitespace" assignment type.
   */
  public static final String TYPE_TRIM_WHITESPACE = "trim";//$NON-NLS-1$

  /**
   * Constant for the "toupper" assignment type.
   */
  public static final String TYPE_TOUPPER = "toupper";//$NON-NLS-1$

  /**
   * Constant for the "tolower" assignment type.
   */
  public static final String TYPE_TOLOWER = "tolower";//$NON-NLS-1$

  /**
   * Constant for the "indexof" assignment type.
   */
  public static final String TYPE_INDEX_OF = "indexof";//$NON-NLS-1$

  /**
   * Constant for the "string to ascii hex" assignment type.
   */
  public static final String TYPE_STRING_TO_ASCII_HEX = "strToAsciiHex";//$NON-NLS-1$

  /**
   * Constant for the "ascii hex string" to "string" assignment type.
   */
  public static final String TYPE_ASCII_HEX_TO_STRING = "asciiHexToStr";//$NON-NLS-1$

  /**
   * Constant for the "nullify" assignment type.
   */
  public static final String TYPE_SET_NULL = "setnull";//$NON-NLS-1$

  /**
   * Constant for the "set date and time" assignment type.
   */
  public static final String TYPE_SET_DATETIME = "setdatetime";//$NON-NLS-1$

  /**
   * Constant for the "add" assignment type.
   */
  public static final String TYPE_ADD = "add";//$NON-NLS-1$

  /**
   * Constant for the "subtract" assignment type.
   */
  public static final String TYPE_SUBTRACT = "subtract";//$NON-NLS-1$

  /**
   * Constant for the "multiply" assignment type.
   */
  public static final String TYPE_MULTIPLY = "multiply";//$NON-NLS-1$

  /**
   * Constant for the "divide" assignment type.
   */
  public static final String TYPE_DIVIDE = "divide";//$NON-NLS-1$

  /**
   * Constant for the "modulus" assignment type.
   */
  public static final String TYPE_MODULUS = "modulus";//$NON-NLS-1$

  /**
   * Constant for the "append to collection" assignment type.
   */
  public static final String TYPE_APPEND_COLLECTION = "collection.append";//$NON-NLS-1$

  /**
   * Constant for the "insert into collection" assignment type.
   */
  public static final String TYPE_INSERT_COLLECTION = "collection.insert";//$NON-NLS-1$

  /**
   * Constant for the "delete from collection" assignment type.
   */
  public static final String TYPE_DELETE_COLLECTION = "collection.delete";//$NON-NLS-1$

  /**
   * Constant for the "empty collection" assignment type.
   */
  public static final String TYPE_EMPTY_COLLECTION = "collection.empty";//$NON-NLS-1$

  /**
   * Constant for the "set language" assignment type.
   */
  public static final String TYPE_SET_LANGUAGE = "set.language";//$NON-NLS-1$

  /**
   * Constant for the "capture last node data" assignment type.
   */
  public static final String TYPE_CAPTURE_LAST_NODE_DATA = "capture.lastNodeData";//$NON-NLS-1$

  /**
   * Array of the available assignment types
   */
  public static final String[] ASSIGNMENT_TYPES = { TYPE_ASSIGN,
    TYPE_CONCATENATE, TYPE_INSERT_STRING, TYPE_LENGTH, TYPE_SIZE, TYPE_SORT,
    TYPE_DECREMENT, TYPE_INCREMENT, TYPE_NEXT_IN_COLLECTION,
    TYPE_PREV_IN_COLLECTION, TYPE_RESET_COLLECTION, TYPE_PARSE, TYPE_SUBSTRING,
    TYPE_REMOVE_CHARACTER, TYPE_TRIM_WHITESPACE, TYPE_INDEX_OF, TYPE_TOUPPER,
    TYPE_TOLOWER, TYPE_STRING_TO_ASCII_HEX, TYPE_ASCII_HEX_TO_STRING,
    TYPE_SET_NULL, TYPE_SET_DATETIME, TYPE_ADD, TYPE_SUBTRACT, TYPE_MULTIPLY,
    TYPE_DIVIDE, TYPE_MODULUS, TYPE_APPEND_COLLECTION, TYPE_INSERT_COLLECTION,
    TYPE_DELETE_COLLECTION, TYPE_EMPTY_COLLECTION, TYPE_SET_LANGUAGE,
    TYPE_CAPTURE_LAST_NODE_DATA };

  /**
   * Constant defining the property of a assignment operation flow item where
   * the "type" (of assignment operation) should be stored.
   */
  public static final String PROP_TYPE = "type";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where
   * the identifier of the variable to assign to should be stored.
   */
  public static final String PROP_DEST_VAR_ID = "destVarId";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where
   * the identifier of the field of the variable to assign to should be stored.
   */
  public static final String PROP_DEST_FIELD_ID = "destFieldId";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where
   * the identifier of the variable to operate on should be stored.
   */
  public static final String PROP_SOURCE_VAR_ID = "sourceVarId";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where
   * the identifier of the field of the variable to operate on should be stored.
   */
  public static final String PROP_SOURCE_FIELD_ID = "sourceFieldId";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where an
   * constant operator should be stored.
   */
  public static final String PROP_SOURCE_CONSTANT = "sourceConstant";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where the
   * separator character to use when concatenating lists of objects.
   */
  public static final String PROP_SEPARATOR_CHAR = "separatorChar";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where the
   * remove character to be removed for "remove char" operation.
   */
  public static final String PROP_REMOVE_CHAR = "removeChar";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where
   * the identifier of the first variable operator should be stored.
   */
  public static final String PROP_OP1_VAR_ID = "op1VarId";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where
   * the identifier of the field of the first variable operator should be stored.
   */
  public static final String PROP_OP1_FIELD_ID = "op1FieldId";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where an
   * constant of the first operator should be stored.
   */
  public static final String PROP_OP1_CONSTANT = "op1Constant";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where
   * the identifier of the second variable operator should be stored.
   */
  public static final String PROP_OP2_VAR_ID = "op2VarId";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where
   * the identifier of the field of the second variable operator should be stored.
   */
  public static final String PROP_OP2_FIELD_ID = "op2FieldId";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * constant for the second operator should be stored.
   */
  public static final String PROP_OP2_CONSTANT = "op2Constant";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * sort order should be stored. Valid values are defined by the
   * SORT_ASCENDING amd SORT_DESCENDING constants.
   */
  public static final String PROP_SORT_ORDER = "sortOrder";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * search string should be stored.
   */
  public static final String PROP_SEARCH_STRING = "searchString";//$NON-NLS-1$

  /**
   * Variable holding the search string, used instead of PROP_SEARCH_STRING. It is listed in
   * VARIABLE_REF_PROP_IDS so paste and reference tracking include it.
   */
  public static final String PROP_SEARCH_VAR = "searchVar";//$NON-NLS-1$

  /**
   * Field of the PROP_SEARCH_VAR variable.
   */
  public static final String PROP_SEARCH_FIELD = "searchField";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * search start variable should be stored.
   */
  public static final String PROP_START_FROM_VAR = "startFromVar";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * search field variable should be stored.
   */
  public static final String PROP_START_FROM_FIELD = "startFromField";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * search start index should be stored.
   */
  public static final String PROP_START_CONST = "start";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * number of characters
   */
  public static final String PROP_NUM_CHARS = "numChars";//$NON-NLS-1$

  /**
   * Variable supplying the character count in place of the PROP_NUM_CHARS constant.
   */
  public static final String PROP_NUM_CHARS_VAR = "numCharsVar";//$NON-NLS-1$

  /**
   * Field of the PROP_NUM_CHARS_VAR variable.
   */
  public static final String PROP_NUM_CHARS_FIELD = "numCharsField";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * index value
   */
  public static final String PROP_INDEX_CONST = "indexConst";//$NON-NLS-1$

  /**
   * Variable supplying the index in place of the PROP_INDEX_CONST constant.
   */
  public static final String PROP_INDEX_VAR = "indexVar";//$NON-NLS-1$

  /**
   * Field of the PROP_INDEX_VAR variable.
   */
  public static final String PROP_INDEX_FIELD = "indexField";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where a
   * language value (e.g. en-US) should be stored
   */
  public static final String PROP_LANG_CONST = "lang";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where the
   * language variable ID should be stored
   */
  public static final String PROP_LANG_VAR_ID = "lang.var";//$NON-NLS-1$

  /**
   * Constant defining the property of a assignment operation flow item where the
   * name of the field containing the language should be stored
   */
  public static final String PROP_LANG_FIELD_ID = "lang.field";//$NON-NLS-1$

  /**
   * Flag property with the id "incl.emptystr"; it is not listed among the variable or field
   * reference properties.
   */
  public static final String PROP_INCLUDE_EMPTY_STRING = "incl.emptystr"; //$NON-NLS-1$

  /**
   * Constant defining the property of an assignment operation flow item where
   * the number of capture node tokens should be stored.
   */
  public static final String PROP_CAPTURE_NODE_COUNT = "capture.nodeCount";//$NON-NLS-1$

  /**
   * Constant defining the property of an assignment operation flow item where
   * the selection that indicates if a collection object should be used if no
   * prior nodes to be counted have been traversed.
   */
  public static final String PROP_CAPTURE_MAKE_COL = "capture.makeCollection";//$NON-NLS-1$

  /**
   * The property names that reference variables (variable references)
   */
  public static final String[] VARIABLE_REF_PROP_IDS = new String[] {
    PROP_DEST_VAR_ID, PROP_SOURCE_VAR_ID, PROP_OP1_VAR_ID, PROP_OP2_VAR_ID,
    PROP_START_FROM_VAR, PROP_NUM_CHARS_VAR, PROP_INDEX_VAR, PROP_LANG_VAR_ID,
    PROP_SEARCH_VAR };

  /**
   * The property names that reference fields (field references)
   */
  public static final String[] FIELD_REF_PROP_IDS = new String[] {
    PROP_DEST_FIELD_ID, PROP_SOURCE_FIELD_ID, PROP_OP1_FIELD_ID,
    PROP_OP2_FIELD_ID, PROP_START_FROM_FIELD, PROP_NUM_CHARS_FIELD,
    PROP_INDEX_FIELD, PROP_LANG_FIELD_ID, PROP_SEARCH_FIELD };

  /*
   * (non-Javadoc)
   * 
   * @see com.jaltatia.sce.callflow.internal.AbstractFlowObject#getResourceReferences()
   */
  @Override
  public Set<ResourceReference> getResourceReferences() {
    // Only variable references are reported; field IDs are not looked up here.
    return getVariableReferences(VARIABLE_REF_PROP_IDS);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.jaltatia.sce.callflow.internal.AbstractFlowObject#updatePostPasteReferences(com.jaltatia.sce.core.PasteOperation)
   */
  @Override
  public void updatePostPasteReferences(PasteOperation pasteOperation) {
    // Pasted copies get their variable IDs remapped using the same list as getResourceReferences,
    // so the two stay consistent.
    updatePostPasteVariableReferences(pasteOperation, VARIABLE_REF_PROP_IDS);
  }
}
