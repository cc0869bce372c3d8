package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * Defines the TransferCall flow item in the Call Flow.
 */
public class TransferCall extends FlowItem {

    /**
     * Operand type: variable.
     */
    public static final String VAR = "VAR";

    /**
     * Operand type: variable field.
     */
    public static final String FIELD = "FIELD";

    /**
     * Property ID of the name of the variable to use to transfer the call.
     * Concerns the {@value #VAR} operand type.
     */
    public static final String PROP_DEST_VAR = "TransferCall.VAR";

    /**
     * Property ID of the name of the property of the variable to use to
     * transfer the call. Concerns the {@value #FIELD} operand type.
     */
    public static final String PROP_DEST_FIELD = "TransferCall.FIELD";

    /**
     * Property ID of the CONSTANT operand type operand value.
     */
    public static final String PROP_OPERAND_CONST_VALUE = "TransferCall.CONSTANT";

}
