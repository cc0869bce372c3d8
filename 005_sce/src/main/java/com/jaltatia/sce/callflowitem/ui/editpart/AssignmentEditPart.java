package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Assignment;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * An EditPart for the {@link Assignment} object that supports editing of several
 * data related operations.
 */
public class AssignmentEditPart extends FlowItemTreeEditPart {

    // The bits that describe which fields are available for use in the
    // descriptor.

    private static final int BIT_DEST_VAR = 0x00000001;

    private static final int BIT_DEST_FIELD = 0x00000002;

    /** bit set if source variable should be shown. */
    private static final int BIT_SOURCE_VAR = 0x00000004;

    /** bit set if source field variable should be shown. */
    private static final int BIT_SOURCE_FIELD = 0x00000008;

    /** bit set if constant value is allowed. */
    private static final int BIT_SOURCE_CONST = 0x00000010;

    /**
     * bit set if a separator character is allowed.  This is for parsing strings
     * for example.
     */
    private static final int BIT_SEPARATOR_CHAR = 0x00000020;

    /**
     * bit set if a start-from constant value is allowed.
     */
    private static final int BIT_START_CONST = 0x00000040;

    /**
     * bit set if a number of chars constant value is allowed.  For now, this is only
     * used in substringing.
     */
    private static final int BIT_NUM_CHARS = 0x00000080;

    /**
     * bit set if the left operand is a variable.
     */
    private static final int BIT_LEFT_OP_VAR = 0x00000100;

    /**
     * bit set if the left operand field is required.
     */
    private static final int BIT_LEFT_OP_FIELD = 0x00000200;

    /**
     * bit set if the left operand is a constant.
     */
    private static final int BIT_LEFT_OP_CONST = 0x00000400;

    /**
     * bit set if the right operand is a variable.
     */
    private static final int BIT_RIGHT_OP_VAR = 0x00000800;

    /**
     * bit set if the right operand field is required.
     */
    private static final int BIT_RIGHT_OP_FIELD = 0x00001000;

    /**
     * bit set if the right operand is a constant.
     */
    private static final int BIT_RIGHT_OP_CONST = 0x00002000;

    /**
     * bit used for the sort order.
     */
    private static final int BIT_SORT_DESCENDING = 0x00004000;

    /**
     * bit set if a character is allowed for removal.
     */
    private static final int BIT_REMOVE_CHAR = 0x00008000;

    /** bit set if start from variable should be shown. */
    private static final int BIT_START_VAR = 0x00020000;

    /** bit set if start from field variable should be shown. */
    private static final int BIT_START_FIELD = 0x00040000;

    /** bit set if number of chars variable should be shown. */
    private static final int BIT_NUM_CHARS_VAR = 0x00080000;

    /** bit set if number of chars field variable should be shown. */
    private static final int BIT_NUM_CHARS_FIELD = 0x00100000;

    /**
     * The bits used for the destination variable and its field.
     */
    private static final int BIT_MASKS_DESTINATION = BIT_DEST_VAR | BIT_DEST_FIELD;

    /** The bits used for the source variable and its field. */
    private static final int BIT_MASKS_SOURCE = BIT_SOURCE_FIELD | BIT_SOURCE_VAR;

    /** The bits for the left operand of an arithmatic expression. */
    private static final int BIT_MASKS_LEFT_OP = BIT_LEFT_OP_CONST | BIT_LEFT_OP_VAR |
        BIT_LEFT_OP_FIELD;

    /** The bits for the right operand of an arithmatic expression. */
    private static final int BIT_MASKS_RIGHT_OP = BIT_RIGHT_OP_CONST | BIT_RIGHT_OP_VAR |
        BIT_RIGHT_OP_FIELD;

    /**
     * The descriptor bit mask used in the assign type.
     */
    static private final int DESCRIPTOR_MASK_ASSIGN =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_SOURCE_CONST | BIT_DEST_FIELD |
        BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the concatenate type.
     */
    static private final int DESCRIPTOR_MASK_CONCATENATE =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_SOURCE_CONST | BIT_DEST_FIELD |
        BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the insert string type.
     */
    static private final int DESCRIPTOR_MASK_INSERT_STRING =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_SOURCE_CONST | BIT_DEST_FIELD |
        BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the length type.
     */
    static private final int DESCRIPTOR_MASK_LENGTH =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_DEST_FIELD | BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the size type.
     */
    static private final int DESCRIPTOR_MASK_SIZE =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_DEST_FIELD;

    /**
     * The descriptor bit mask used in the toupper type.
     */
    static private final int DESCRIPTOR_MASK_TOUPPER =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_DEST_FIELD | BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the tolower type.
     */
    static private final int DESCRIPTOR_MASK_TOLOWER =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_DEST_FIELD | BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the trim whitespace type.
     */
    static private final int DESCRIPTOR_MASK_TRIM =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_DEST_FIELD | BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the collection next type.
     */
    static private final int DESCRIPTOR_MASK_NEXT =
        BIT_DEST_VAR;

    /**
     * The descriptor bit mask used in the collection prev type.
     */
    static private final int DESCRIPTOR_MASK_PREV =
        BIT_DEST_VAR;

    /**
     * The descriptor bit mask used in the collection reset type.
     */
    static private final int DESCRIPTOR_MASK_RESET =
        BIT_DEST_VAR;

    /**
     * The descriptor bit mask used in the collection empty type.
     */
    static private final int DESCRIPTOR_MASK_EMPTY =
        BIT_DEST_VAR;

    /**
     * The sort type.
     */
    static private final int DESCRIPTOR_MASK_SORT =
        BIT_DEST_VAR | BIT_DEST_FIELD | BIT_SORT_DESCENDING;

    /**
     * The increment type.
     */
    static private final int DESCRIPTOR_MASK_INCREMENT =
        BIT_DEST_VAR | BIT_DEST_FIELD;

    /**
     * The decrement type.
     */
    static private final int DESCRIPTOR_MASK_DECREMENT =
        BIT_DEST_VAR | BIT_DEST_FIELD;

    /**
     * The descriptor bit mask used in the parse type.
     */
    static private final int DESCRIPTOR_MASK_PARSE =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_SEPARATOR_CHAR | BIT_SOURCE_FIELD;

    /**
     * The string manipulation remove char character type.
     */
    static private final int DESCRIPTOR_MASK_REMOVE_CHAR =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_REMOVE_CHAR | BIT_DEST_FIELD |
        BIT_SOURCE_FIELD;

    /**
     * The string manipulation sub-string type.
     */
    static private final int DESCRIPTOR_MASK_SUBSTRING =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_START_CONST | BIT_START_VAR |
        BIT_START_FIELD | BIT_NUM_CHARS | BIT_NUM_CHARS_VAR | BIT_NUM_CHARS_FIELD |
        BIT_DEST_FIELD | BIT_SOURCE_FIELD;

    /**
     * The string manipulation index of type.
     */
    static private final int DESCRIPTOR_MASK_INDEX_OF =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_START_CONST | BIT_START_VAR |
        BIT_START_FIELD | BIT_DEST_FIELD | BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the convert string to Ascii hex type.
     */
    static private final int DESCRIPTOR_MASK_STR_TO_HEX =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_DEST_FIELD | BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the convert string Ascii hex to string type.
     */
    static private final int DESCRIPTOR_MASK_HEX_TO_STR =
        BIT_DEST_VAR | BIT_SOURCE_VAR | BIT_DEST_FIELD | BIT_SOURCE_FIELD;

    /**
     * The descriptor bit mask used in the set null type.
     */
    static private final int DESCRIPTOR_MASK_SETNULL =
        BIT_DEST_VAR | BIT_DEST_FIELD;

    /**
     * The set date/time type.
     */
    static private final int DESCRIPTOR_MASK_SETDATETIME =
        BIT_DEST_VAR | BIT_DEST_FIELD |  BIT_LEFT_OP_VAR | BIT_RIGHT_OP_VAR;

    /**
     * The add type.
     */
    static private final int DESCRIPTOR_MASK_ADD =
        BIT_DEST_VAR | BIT_DEST_FIELD | BIT_LEFT_OP_VAR | BIT_LEFT_OP_FIELD |
        BIT_LEFT_OP_CONST | BIT_RIGHT_OP_VAR | BIT_RIGHT_OP_FIELD |
        BIT_RIGHT_OP_CONST;

    /**
     * The subtract type.
     */
    static private final int DESCRIPTOR_MASK_SUBTRACT =
        BIT_DEST_VAR | BIT_DEST_FIELD | BIT_LEFT_OP_VAR | BIT_LEFT_OP_FIELD |
        BIT_LEFT_OP_CONST | BIT_RIGHT_OP_VAR | BIT_RIGHT_OP_FIELD |
        BIT_RIGHT_OP_CONST;

    /**
     * The multiply type.
     */
    static private final int DESCRIPTOR_MASK_MULTIPLY =
        BIT_DEST_VAR | BIT_DEST_FIELD | BIT_LEFT_OP_VAR | BIT_LEFT_OP_FIELD |
        BIT_LEFT_OP_CONST | BIT_RIGHT_OP_VAR | BIT_RIGHT_OP_FIELD |
        BIT_RIGHT_OP_CONST;

    /**
     * The divide type.
     */
    static private final int DESCRIPTOR_MASK_DIVIDE =
        BIT_DEST_VAR | BIT_DEST_FIELD | BIT_LEFT_OP_VAR | BIT_LEFT_OP_FIELD |
        BIT_LEFT_OP_CONST | BIT_RIGHT_OP_VAR | BIT_RIGHT_OP_FIELD |
        BIT_RIGHT_OP_CONST;

    /**
     * The modulus type.
     */
    static private final int DESCRIPTOR_MASK_MOD =
        BIT_DEST_VAR | BIT_DEST_FIELD | BIT_LEFT_OP_VAR | BIT_LEFT_OP_FIELD |
        BIT_LEFT_OP_CONST | BIT_RIGHT_OP_VAR | BIT_RIGHT_OP_FIELD |
        BIT_RIGHT_OP_CONST;

    /**
     * The collection append type.
     */
    static private final int DESCRIPTOR_MASK_APPEND =
        BIT_DEST_VAR | BIT_SOURCE_VAR;

    /**
     * The collection insert type.
     */
    static private final int DESCRIPTOR_MASK_INSERT =
        BIT_DEST_VAR | BIT_SOURCE_VAR;

    /**
     * The collection delete type.
     */
    static private final int DESCRIPTOR_MASK_DELETE =
        BIT_DEST_VAR;

    /**
     * No fields!
     */
    static private final int DESCRIPTOR_MASK_NONE = 0;

    /**
     * The capture last node data operation type.
     */
    static private final int DESCRIPTOR_MASK_CAPTURE_NODE =
        BIT_DEST_VAR | BIT_DEST_FIELD;

    /**
     * The display names of the assignment types.
     */
    private static final String[] ASSIGNMENT_TYPES = new String[] {
        "Assign",
        "Concatenate",
        "Insert String",
        "Length",
        "Size",
        "Sort",
        "Decrement",
        "Increment",
        "Next In Collection",
        "Previous In Collection",
        "Reset Collection",
        "Parse",
        "Sub String",
        "Remove Character",
        "Trim Whitespace",
        "Index Of",
        "To Upper Case",
        "To Lower Case",
        "String To ASCII Hex",
        "ASCII Hex To String",
        "Set Null",
        "Set DateTime",
        "Add",
        "Subtract",
        "Multiply",
        "Divide",
        "Modulus",
        "Append To Collection",
        "Insert Into Collection",
        "Delete From Collection",
        "Delete All From Collection",
        "Set Current Language",
        "Capture Last Node Data"
    };

    /** The sort order items. */
    private static final String[] SORT_ORDERS = new String[] { "ascending", "descending" };

    /** False or True for a boolean value. */
    private static final String[] FALSE_TRUE = new String[] { "false", "true" };

    /**
     * A label provider that converts between the property string value and the
     * string index value.
     */
    private static final ComboBoxPropertySourceLabelProvider TYPE_LABEL_PROVIDER =
        new ComboBoxPropertySourceLabelProvider("", ASSIGNMENT_TYPES);

    /** Converts a variable into a property string value or back ways. */
    private ComboBoxPropertySourceLabelProvider variableLabelProvider;

    /** Converts a variable into a property string value or back ways. */
    private ComboBoxPropertySourceLabelProvider destinationVariableLabelProvider;

    /** Converts complex variable fields into a property string value or back ways. */
    private ComboBoxPropertySourceLabelProvider destinationVariableFieldLabelProvider;

    /** Converts source complex variable field into a property string value or back ways. */
    private ComboBoxPropertySourceLabelProvider sourceVariableFieldLabelProvider;

    /** Converts left operand complex variable field into a property string value or back ways. */
    private ComboBoxPropertySourceLabelProvider op1VariableFieldLabelProvider;

    /** Converts right operand complex variable field into a property string value or back ways. */
    private ComboBoxPropertySourceLabelProvider op2VariableFieldLabelProvider;

    /** Converts the start-from complex variable field into a property string value or back ways. */
    private ComboBoxPropertySourceLabelProvider startFromVarFieldLabelProvider;

    /** Converts the number of chars complex variable field into a property string value or back ways. */
    private ComboBoxPropertySourceLabelProvider numCharsVarFieldLabelProvider;

    /** Converts a collection type variable into an index or back ways. */
    private ComboBoxPropertySourceLabelProvider collectionVariableLabelProvider;

    /**
     * Creates a new instance of <code>AssignmentEditPart</code>.
     * @param model the model for this EditPart
     */
    public AssignmentEditPart(Object model) {
        super(model);
    }

    /**
     * Return the path to the icon used for a callflow item of this type.
     */
    @Override
    protected String getImagePath() {

        return "assign.gif";
    }

    /**
     * Based on the passed in type, return the bit mask used when creating the property
     * descriptors.
     * @param type the type used to setup the property descriptors.
     * @return the bit mask with the individual controls set.
     */
    private int getDescriptorBitMask (String type) {

        if (type.equals("assign")) {
            return DESCRIPTOR_MASK_ASSIGN;
        }
        if (type.equals("concatenate")) {
            return DESCRIPTOR_MASK_CONCATENATE;
        }
        if (type.equals("insertstring")) {
            return DESCRIPTOR_MASK_INSERT_STRING;
        }
        if (type.equals("length")) {
            return DESCRIPTOR_MASK_LENGTH;
        }
        if (type.equals("size")) {
            return DESCRIPTOR_MASK_SIZE;
        }
        if (type.equals("sort")) {
            return DESCRIPTOR_MASK_SORT;
        }
        if (type.equals("decrement")) {
            return DESCRIPTOR_MASK_DECREMENT;
        }
        if (type.equals("increment")) {
            return DESCRIPTOR_MASK_INCREMENT;
        }
        if (type.equals("collection.next")) {
            return DESCRIPTOR_MASK_NEXT;
        }
        if (type.equals("collection.prev")) {
            return DESCRIPTOR_MASK_PREV;
        }
        if (type.equals("collection.reset")) {
            return DESCRIPTOR_MASK_RESET;
        }
        if (type.equals("collection.empty")) {
            return DESCRIPTOR_MASK_EMPTY;
        }
        if (type.equals("parse")) {
            return DESCRIPTOR_MASK_PARSE;
        }
        if (type.equals("substring")) {
            return DESCRIPTOR_MASK_SUBSTRING;
        }
        if (type.equals("removechar")) {
            return DESCRIPTOR_MASK_REMOVE_CHAR;
        }
        if (type.equals("trim")) {
            return DESCRIPTOR_MASK_TRIM;
        }
        if (type.equals("toupper")) {
            return DESCRIPTOR_MASK_TOUPPER;
        }
        if (type.equals("tolower")) {
            return DESCRIPTOR_MASK_TOLOWER;
        }
        if (type.equals("indexof")) {
            return DESCRIPTOR_MASK_INDEX_OF;
        }
        if (type.equals("strToAsciiHex")) {
            return DESCRIPTOR_MASK_STR_TO_HEX;
        }
        if (type.equals("asciiHexToStr")) {
            return DESCRIPTOR_MASK_HEX_TO_STR;
        }
        if (type.equals("setnull")) {
            return DESCRIPTOR_MASK_SETNULL;
        }
        if (type.equals("setdatetime")) {
            return DESCRIPTOR_MASK_SETDATETIME;
        }
        if (type.equals("add")) {
            return DESCRIPTOR_MASK_ADD;
        }
        if (type.equals("subtract")) {
            return DESCRIPTOR_MASK_SUBTRACT;
        }
        if (type.equals("multiply")) {
            return DESCRIPTOR_MASK_MULTIPLY;
        }
        if (type.equals("divide")) {
            return DESCRIPTOR_MASK_DIVIDE;
        }
        if (type.equals("modulus")) {
            return DESCRIPTOR_MASK_MOD;
        }
        if (type.equals("collection.append")) {
            return DESCRIPTOR_MASK_APPEND;
        }
        if (type.equals("collection.insert")) {
            return DESCRIPTOR_MASK_INSERT;
        }
        if (type.equals("collection.delete")) {
            return DESCRIPTOR_MASK_DELETE;
        }
        if (type.equals("set.language")) {
            return DESCRIPTOR_MASK_NONE;
        }
        if (type.equals("capture.lastNodeData")) {
            return DESCRIPTOR_MASK_CAPTURE_NODE;
        }

        // Any type string not listed above ends here, so a new operation needs a branch in this
        // method as well as in the two type arrays; getText and addPropertyDescriptors both call
        // this for every non-empty type.
        throw new IllegalStateException("Unknown operation type");
    }

    /**
     * Return true if the bit is set in the given value.
     * @param testBit the bit to test.
     * @param bitMask the mask of bits to test.
     * @return true if the bit is set, false otherwise.
     */
    private boolean bitSet (int testBit, int bitMask) {

        // Every bit constant is a single positive bit below the sign bit, so a non-zero AND is
        // always greater than zero.
        if ((testBit & bitMask) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Add custom property descriptors.
     * @param list the property descriptor list to add descriptors to.
     */
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        IFlowItem model = (IFlowItem)getModel();
        String assignmentType = model.getProperty("type");

        String propDisplay = "Type";
        PropertyDescriptor descriptor = new ComboBoxPropertyDescriptor(
            "type", propDisplay, ASSIGNMENT_TYPES);
        descriptor.setLabelProvider(TYPE_LABEL_PROVIDER);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("The type of assignment operation");
        list.add(descriptor);

        // An empty type stops here before any variable lookups, so only the Type combo is shown
        // until an operation is chosen; getDescriptorBitMask is never reached with "", which it
        // would reject.
        if (assignmentType.equals("")) {

            // no type selected yet, only the type can be edited
            return;
        }

        String destVarId = model.getProperty("destVarId");
        String sourceVarId = model.getProperty("sourceVarId");
        String op1VarId = model.getProperty("op1VarId");
        String op2VarId = model.getProperty("op2VarId");
        String startFromVarId = model.getProperty("startFromVar");
        String numCharsVarId = model.getProperty("numCharsVar");

        String [] variables = getProjectVariables();
        String [] destVariables = getSettableProjectVariables();
        String [] collectionVariables = getIterableProjectVariables();
        String [] destVarFields = getSettableVariableFields(destVarId);
        String [] sourceVarFields = getVariableFields(sourceVarId);
        String [] op1VarFields = getVariableFields(op1VarId);
        String [] op2VarFields = getVariableFields(op2VarId);
        String [] startFromVarFields = getVariableFields(startFromVarId);
        String [] numCharsVarFields = getVariableFields(numCharsVarId);

        // For setdatetime an empty entry is put first so the date and time variables can be left
        // unset; getText then shows TODAY and 12:00:00 AM in their place. The list is rebuilt
        // because Arrays.asList returns a fixed-size list that cannot grow.
        if(assignmentType.equals("setdatetime")) {
            List<String> varList = new ArrayList<String>(Arrays.asList(variables));
            varList.add(0, "");
            variables = varList.toArray(new String[0]);
        }

        // The label providers are rebuilt on each call from the current variable lists and stored
        // in fields, because getItemPropertyValue and setItemPropertyValue convert between indexes
        // and names with these same instances; they are null until this method has run once.
        this.variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
        this.destinationVariableLabelProvider = new ComboBoxPropertySourceLabelProvider("",
            destVariables);
        this.destinationVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("",
            destVarFields);
        // Unlike the other providers this one is built without the leading "" argument, so its
        // index mapping may differ from the others.
        this.collectionVariableLabelProvider = new ComboBoxPropertySourceLabelProvider(
            collectionVariables);
        this.sourceVariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("",
            sourceVarFields);
        this.op1VariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("",
            op1VarFields);
        this.op2VariableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("",
            op2VarFields);
        this.startFromVarFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("",
            startFromVarFields);
        this.numCharsVarFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("",
            numCharsVarFields);

        // Verify that we are only using known types.
        int mask = this.getDescriptorBitMask(assignmentType);

        // Only show the properties appropriate to the type.
        if (this.bitSet(BIT_DEST_VAR, mask)) {

            propDisplay = "Destination Variable";

            // Next, previous and reset offer the iterable list, which adds shareduui, and the same
            // three types must pick the collection provider in getItemPropertyValue and
            // setItemPropertyValue or the index and name will not match.
            if (assignmentType.equals("collection.next") ||
                assignmentType.equals("collection.prev") ||
                assignmentType.equals("collection.reset")) {

                descriptor = new ComboBoxPropertyDescriptor(
                    "destVarId", propDisplay, collectionVariables);
                descriptor.setLabelProvider(this.collectionVariableLabelProvider);

            } else {
                descriptor = new ComboBoxPropertyDescriptor(
                    "destVarId", propDisplay, destVariables);
                descriptor.setLabelProvider(this.destinationVariableLabelProvider);
            }

            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the destination variable");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_DEST_FIELD, mask)) {

            propDisplay = "Destination Variable Field";
            descriptor = new ComboBoxPropertyDescriptor("destFieldId", propDisplay,
                destVarFields);
            descriptor.setLabelProvider(this.destinationVariableFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the complex variable field if necessary");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_SOURCE_VAR, mask)) {

            propDisplay = "Source Variable";
            descriptor = new ComboBoxPropertyDescriptor("sourceVarId", propDisplay, variables);
            descriptor.setLabelProvider(this.variableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the source variable");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_SOURCE_FIELD, mask)) {

            propDisplay = "Source Variable Field";
            descriptor = new ComboBoxPropertyDescriptor("sourceFieldId", propDisplay,
                sourceVarFields);
            descriptor.setLabelProvider(this.sourceVariableFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the complex variable field if necessary");
            list.add(descriptor);
        }

        // use constant?
        if (this.bitSet(BIT_SOURCE_CONST, mask)) {

            propDisplay = "Source Constant";
            descriptor = new TextPropertyDescriptor("sourceConstant", propDisplay);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("Constant value to be assigned to the variable.");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_SEPARATOR_CHAR, mask)) {

            propDisplay = "Separator Character";
            descriptor = new TextPropertyDescriptor("separatorChar", propDisplay);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The separator character for parsing");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_REMOVE_CHAR, mask)) {

            propDisplay = "Character";
            descriptor = new TextPropertyDescriptor("removeChar", propDisplay);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The character that every occurance will " +
                "be removed from the string");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_LEFT_OP_VAR, mask)) {

            if(assignmentType.equals("setdatetime")) {
                propDisplay = "Date Variable";
            } else {
                propDisplay = "Left Operand Variable";
            }
            descriptor = new ComboBoxPropertyDescriptor("op1VarId", propDisplay, variables);
            descriptor.setLabelProvider(this.variableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the left operand variable");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_LEFT_OP_FIELD, mask)) {

            propDisplay = "Left Operand Variable Field";
            descriptor = new ComboBoxPropertyDescriptor("op1FieldId", propDisplay,
                op1VarFields);
            descriptor.setLabelProvider(this.op1VariableFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the left operand complex variable field " +
                "if necessary");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_LEFT_OP_CONST, mask)) {

            propDisplay = "Left Operand Constant";
            descriptor = new TextPropertyDescriptor("op1Constant", propDisplay);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("Constant value used as the left operand.");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_RIGHT_OP_VAR, mask)) {

            if(assignmentType.equals("setdatetime")) {
                propDisplay = "Time Variable";
            } else {
                propDisplay = "Right Operand Variable";
            }
            descriptor = new ComboBoxPropertyDescriptor("op2VarId", propDisplay, variables);
            descriptor.setLabelProvider(this.variableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the right operand variable");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_RIGHT_OP_FIELD, mask)) {

            propDisplay = "Right Operand Variable Field";
            descriptor = new ComboBoxPropertyDescriptor("op2FieldId", propDisplay,
                op2VarFields);
            descriptor.setLabelProvider(this.op2VariableFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the right operand complex variable field " +
                "if necessary");
            list.add(descriptor);
        }
        if (this.bitSet(BIT_RIGHT_OP_CONST, mask)) {

            propDisplay = "Right Operand Constant";
            descriptor = new TextPropertyDescriptor("op2Constant", propDisplay);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("Constant value used as the right operand.");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_SORT_DESCENDING, mask)) {

            propDisplay = "Sort Order";
            descriptor = new ComboBoxPropertyDescriptor(
                "sortOrder", propDisplay, SORT_ORDERS);
            descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider("", SORT_ORDERS));
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The sort order");
            list.add(descriptor);
        }

        // Index Of adds its search string descriptors before the start fields, which fixes their
        // order in the property sheet.
        if (assignmentType.equals("indexof")) {

            addVariablePropertyDescriptors(list,
                new PropDescData("searchVar", "String Variable",
                    "The variable containing the character or string to search for."),
                new PropDescData("searchField", "String Field",
                    "The variable field containing the character or string to search for."),
                new PropDescData("searchString", "String",
                    "The character or string to search the source variable values for."),
                false);
        }

        // The start constant is shared by substring and indexOf, with a
        // description for each.
        if (this.bitSet(BIT_START_CONST, mask)) {

            propDisplay = "Start From Constant";
            descriptor = new TextPropertyDescriptor("start", propDisplay);
            descriptor.setAlwaysIncompatible(true);

            if (assignmentType.equals("substring")) {
                descriptor.setDescription("The starting index " +
                    "(inclusive) of the string to extract.");
            }

            else if (assignmentType.equals("indexof")) {
                descriptor.setDescription("The index in the string to start searching from.");
            }

            list.add(descriptor);
        }

        if (this.bitSet(BIT_START_VAR, mask)) {

            propDisplay = "Start From Variable";
            descriptor = new ComboBoxPropertyDescriptor("startFromVar", propDisplay, variables);
            descriptor.setLabelProvider(this.variableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the start from variable");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_START_FIELD, mask)) {

            propDisplay = "Start From Field";
            descriptor = new ComboBoxPropertyDescriptor("startFromField", propDisplay,
                startFromVarFields);
            descriptor.setLabelProvider(this.startFromVarFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The name of the start from complex variable field " +
                "if necessary");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_NUM_CHARS, mask)) {

            propDisplay = "Number of Characters";
            descriptor = new TextPropertyDescriptor("numChars", propDisplay);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The number of characters to extract from the string " +
                "or -1 to extract the rest of the characters from the string.");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_NUM_CHARS_VAR, mask)) {

            propDisplay = "Num. Chars. Variable";
            descriptor = new ComboBoxPropertyDescriptor("numCharsVar", propDisplay, variables);
            descriptor.setLabelProvider(this.variableLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The variable containing the number of " +
                "characters to extract from the string.");
            list.add(descriptor);
        }

        if (this.bitSet(BIT_NUM_CHARS_FIELD, mask)) {

            propDisplay = "Num. Chars. Field";
            descriptor = new ComboBoxPropertyDescriptor("numCharsField", propDisplay,
                numCharsVarFields);
            descriptor.setLabelProvider(this.numCharsVarFieldLabelProvider);
            descriptor.setAlwaysIncompatible(true);
            descriptor.setDescription("The variable field containing the number of " +
                "characters to extract from the string.");
            list.add(descriptor);
        }

        // show the index type if we are doing an insert string
        if (assignmentType.equals("insertstring")) {
            addVariablePropertyDescriptors(list,
                new PropDescData("indexVar", "Index Variable",
                "The variable containing the index where the new string value will be inserted " +
                "into the source."),
                new PropDescData("indexField", "Index Field",
                "The field containing the index where the new string value will be inserted " +
                "into the source."),
                new PropDescData("indexConst", "Index Constant",
                "The index where the new string value will be inserted into the source."));
        }
        else if (assignmentType.equals("set.language")) {

            // get languages
            Collection<String> names =
                CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(getProject());
            addEnumPropertyDescriptor(list, "lang", names.toArray(SCE.EMPTY_STRING_ARRAY), "Language",
                "Sets the current language");

            // now variables that will identify the language
            addVariablePropertyDescriptors(list,
                new PropDescData("lang.var", "Variable",
                "The variable containing the project language name."),
                new PropDescData("lang.field", "Variable Field",
                "The complex variable field containing the project language name."), null);
        }
        else if (assignmentType.equals("parse")) {

            addEnumPropertyDescriptor(list, "incl.emptystr", FALSE_TRUE, "Include Empty Strings",
                "If true and the parsed string contains two delimeters then the tokens "
                + "will include an empty string.  If false, the empty token is ignored.");
        }
        else if (assignmentType.equals("capture.lastNodeData")) {

            addTextPropertyDescriptor(list, "capture.nodeCount", "Count",
                "The approximate number of nodes to retrieve from the call stack.");

            addEnumPropertyDescriptor(list, "capture.makeCollection", FALSE_TRUE, "Store in Collection",
                "If false, the node data is stored as a delimited string; "
                + "if true, the data is stored as a collection variable.");

        }
    }

    /**
     * Return an array of all of the iterable variables in the project -- includes shared u/u
     * @return the array of all of the iterable variables in the project -- includes shared u/u
     */
    private String[] getIterableProjectVariables() {

        String[] vars = this.getSettableProjectVariables();
        // Copies the settable variables and appends shareduui, then sorts the whole array, so
        // shareduui ends up in name order rather than last.
        String[] theVars = new String[vars.length + 1];
        System.arraycopy(vars, 0, theVars, 0, vars.length);
        theVars[vars.length] = "shareduui";
        Arrays.sort(theVars);

        return theVars;
    }

    /**
     * Convert a local string value to a integer index value.
     * @param propId the property to fetch.
     * @return the integer index if there is one.
     */
    @Override
    protected Object getItemPropertyValue(String propId) {

        IFlowItem model = (IFlowItem)getModel();
        String value = model.getProperty(propId);

        if (propId.equals("type")) {

            // Maps the stored type name back to its combo index by position in
            // Assignment.ASSIGNMENT_TYPES; that index also selects the display name in this
            // class's ASSIGNMENT_TYPES, so both arrays must line up entry for entry.
            for (int i = 0; i < Assignment.ASSIGNMENT_TYPES.length; i++) {

                if (value.equals(Assignment.ASSIGNMENT_TYPES[i])) return new Integer(i);
            }
            // An unrecognised type yields -1, which the combo shows as no selection rather than
            // failing.
            return new Integer(-1);
        }
        if (propId.equals("destVarId")) {

            String varName = model.getProperty(propId);
            String assignmentType = model.getProperty("type");

            // Must test the same three types as addPropertyDescriptors, so the index is looked up
            // in the same list the combo was built from.
            if (assignmentType.equals("collection.next") ||
                assignmentType.equals("collection.prev") ||
                assignmentType.equals("collection.reset")) {

                return this.collectionVariableLabelProvider.propStringToInteger(varName);
            }

            else {
                return this.destinationVariableLabelProvider.propStringToInteger(varName);
            }
        }
        if (propId.equals("sourceVarId") ||
            propId.equals("op1VarId") ||
            propId.equals("op2VarId") ||
            propId.equals("startFromVar") ||
            propId.equals("numCharsVar")) {

            String varName = model.getProperty(propId);
            return this.variableLabelProvider.propStringToInteger(varName);
        }
        if (propId.equals("destFieldId")) {

            String fieldName = model.getProperty(propId);
            return this.destinationVariableFieldLabelProvider.propStringToInteger(fieldName);
        }
        if (propId.equals("sourceFieldId")) {

            String fieldName = model.getProperty(propId);
            return this.sourceVariableFieldLabelProvider.propStringToInteger(fieldName);
        }
        if (propId.equals("op1FieldId")) {

            String fieldName = model.getProperty(propId);
            return this.op1VariableFieldLabelProvider.propStringToInteger(fieldName);
        }
        if (propId.equals("op2FieldId")) {

            String fieldName = model.getProperty(propId);
            return this.op2VariableFieldLabelProvider.propStringToInteger(fieldName);
        }
        if (propId.equals("startFromField")) {

            String fieldName = model.getProperty(propId);
            return this.startFromVarFieldLabelProvider.propStringToInteger(fieldName);
        }
        if (propId.equals("numCharsField")) {

            String fieldName = model.getProperty(propId);
            return this.numCharsVarFieldLabelProvider.propStringToInteger(fieldName);
        }
        if (propId.equals("sourceConstant") ||
            propId.equals("op1Constant") ||
            propId.equals("op2Constant") ||
            propId.equals("start") ||
            propId.equals("numChars") ||
            propId.equals("removeChar") ||
            propId.equals("separatorChar")) {

            return value;
        }
        if (propId.equals("sortOrder")) {

            // From the pull list, the ascending is shown first.
            String sortOrder = model.getProperty("sortOrder");
            // Any stored value except "descending", including empty, shows as index 0, ascending,
            // matching SORT_ORDERS order.
            if (sortOrder.equals("descending"))
                return new Integer(1);

            return new Integer(0);
        }

        // Make sure the node count is always displayed so that we know we're at least
        // getting the last node when that is what is desired.
        else if (propId.equals("capture.nodeCount")) {
            // An empty node count shows as "1" without being written to the model; any other value
            // falls through to the superclass.
            String tmp = model.getProperty(propId);
            if (tmp.length() == 0) {
                return "1";
            }
        }

        // Define the default mode of storage behavior - as a string variable...
        else if (propId.equals("capture.makeCollection")) {
            // An empty value shows as index 0, which is "false" in FALSE_TRUE, so storing as a
            // delimited string is the default.
            String tmp = model.getProperty(propId);
            if (tmp.length() == 0) {
                return new Integer(0);
            }
        }

        return super.getItemPropertyValue(propId);
    }

    /**
     * Store the string value associated with the passed in index value.
     * @param propId The property to set
     * @param value The value (converted to it's local string value) to set.
     */
    @Override
    protected void setItemPropertyValue(String propId, Object value) {

        final IFlowItem model = (IFlowItem)getModel();

        if (propId.equals("type")) {

            // The stored type name comes from Assignment.ASSIGNMENT_TYPES at the chosen combo
            // index, so that array and the display names here must stay in the same order and
            // length; a mismatch stores the wrong operation or throws
            // ArrayIndexOutOfBoundsException.
            model.setProperty(propId, Assignment.ASSIGNMENT_TYPES[((Integer)value).intValue()]);
        } else if (propId.equals("destVarId")) {

            ComboBoxPropertySourceLabelProvider tmp = this.destinationVariableLabelProvider;
            String assignmentType = model.getProperty("type");
            // Same three-type choice as in getItemPropertyValue and addPropertyDescriptors, so the
            // selected index is turned back into a name from the list the combo showed.
            if (assignmentType.equals("collection.next") ||
                assignmentType.equals("collection.prev") ||
                assignmentType.equals("collection.reset")) {

                tmp = this.collectionVariableLabelProvider;
            }
            this.variableSelected(tmp,
                this.destinationVariableFieldLabelProvider, propId, (Integer)value,
                "destFieldId", null);
        } else if (propId.equals("sourceVarId")) {

            this.variableSelected(this.variableLabelProvider,
                this.sourceVariableFieldLabelProvider, propId, (Integer)value,
                "sourceFieldId", "sourceConstant");
        } else if (propId.equals("op1VarId")) {

            this.variableSelected(this.variableLabelProvider,
                this.op1VariableFieldLabelProvider, propId, (Integer)value,
                "op1FieldId", "op1Constant");
        } else if (propId.equals("op2VarId")) {

            this.variableSelected(this.variableLabelProvider,
                this.op2VariableFieldLabelProvider, propId, (Integer)value,
                "op2FieldId", "op2Constant");
        } else if (propId.equals("destFieldId")) {

            this.variableFieldSelected(this.destinationVariableFieldLabelProvider, propId,
                (Integer)value);
        } else if (propId.equals("sourceFieldId")) {

            this.variableFieldSelected(this.sourceVariableFieldLabelProvider, propId,
                (Integer)value);
        } else if (propId.equals("op1FieldId")) {

            this.variableFieldSelected(this.op1VariableFieldLabelProvider, propId,
                (Integer)value);
        } else if (propId.equals("op2FieldId")) {

            this.variableFieldSelected(this.op2VariableFieldLabelProvider, propId,
                (Integer)value);
        } else if (propId.equals("op1Constant")) {

            String tmp = (String)value;
            // Operand constants that fail isNumber are dropped without any change to the model, so
            // the previous value stays.
            if (!isNumber(tmp, false, false)) {
                return;
            }

            constantSelected(propId, (String)value, "op1VarId", "op1FieldId");
        } else if (propId.equals("op2Constant")) {

            String tmp = (String)value;
            if (!isNumber(tmp, false, false)) {
                return;
            }

            constantSelected(propId, (String)value, "op2VarId", "op2FieldId");
        } else if (propId.equals("numCharsVar")) {

            this.variableSelected(this.variableLabelProvider,
                this.numCharsVarFieldLabelProvider, propId, (Integer)value,
                "numCharsField", "numChars");
        } else if (propId.equals("numCharsField")) {

            this.variableFieldSelected(this.numCharsVarFieldLabelProvider, propId,
                (Integer)value);
        } else if (propId.equals("numChars")) {

            String tmp = (String)value;
            // An empty value is accepted so the constant can be cleared; a non-empty value must
            // pass isNumber with both flags true, or the edit is ignored.
            if (tmp.length() != 0 && !this.isNumber(tmp, true, true)) return;

            constantSelected(propId, tmp, "numCharsVar", "numCharsField");
        } else if (propId.equals("sourceConstant")) {

            constantSelected(propId, (String)value, "sourceVarId", "sourceFieldId");
        } else if (propId.equals("separatorChar") || propId.equals("removeChar")) {

            // stored in the model as is
            model.setProperty(propId, ((String)value));
        } else if (propId.equals("sortOrder")) {

            model.setProperty("sortOrder", ((Integer)value).intValue() == 0 ?
                "ascending" : "descending");
        } else if (propId.equals("startFromVar")) {

            this.variableSelected(this.variableLabelProvider,
                this.startFromVarFieldLabelProvider, propId, ((Integer)value),
                "startFromField", "start");
        } else if (propId.equals("startFromField")) {

            this.variableFieldSelected(this.startFromVarFieldLabelProvider, propId,
                (Integer)value);
        } else if (propId.equals("start")) {

            String tmp = (String)value;
            // Same rule as numChars: an empty value clears, other values must pass isNumber, else
            // the edit is dropped.
            if (tmp.length() != 0 && !this.isNumber(tmp, true, true)) return;

            this.constantSelected(propId, tmp, "startFromVar", "startFromField");
        }
        else if (propId.equals("lang")) {

            // clear variables and complex variable fields
            model.setProperty("lang.var", null);
            model.setProperty("lang.field", null);
            super.setItemPropertyValue(propId, value);
        }
        else if (propId.equals("lang.var")) {

            // clear constants
            model.setProperty("lang", null);
            super.setItemPropertyValue(propId, value);
        }
        else {

            super.setItemPropertyValue(propId, value);
        }
    }

    /**
     * Returns the text used to display this EditPart in the Flow Item Tree Editor. The
     * variable names are added to the display.
     * @return Text used to display this EditPart.
     */
    @Override
    public String getText() {

        IFlowItem model = this.getFlowItem();

        String type = model.getProperty("type");
        if (type.length() == 0) return "Undefined Data Operation";

        StringBuilder sb = new StringBuilder();

        // Display names are found by position in Assignment.ASSIGNMENT_TYPES; if no entry matches,
        // no name is appended and the label starts directly with " <".
        for (int i = 0; i < Assignment.ASSIGNMENT_TYPES.length; i++)  {

            if (type.equals(Assignment.ASSIGNMENT_TYPES[i])) {

                sb.append(ASSIGNMENT_TYPES[i]);
                break;
            }
        }

        sb.append(" <");

        String destVarName = model.getProperty("destVarId");
        String destFieldName = model.getProperty("destFieldId");
        String sourceVarName = model.getProperty("sourceVarId");
        String sourceFieldName = model.getProperty("sourceFieldId");
        String op1VarName = model.getProperty("op1VarId");
        String op1FieldName = model.getProperty("op1FieldId");
        String op2VarName = model.getProperty("op2VarId");
        String op2FieldName = model.getProperty("op2FieldId");

        // if we don't have a complex variable field, set the fields to the empty string
        if ((getDescriptorBitMask(type) & BIT_DEST_FIELD) == 0) {
            destFieldName = "";
        }
        if ((getDescriptorBitMask(type) & BIT_SOURCE_FIELD) == 0) {
            sourceFieldName = "";
        }

        // add the complex variable field to the strings if applicable
        if (destVarName.length() != 0) {
            if (destFieldName.length() != 0) {
                destVarName += ":" + destFieldName;
            }
        } else {
            destVarName = "<undefined destination variable>";
        }
        if (sourceVarName.length() != 0) {
            if (sourceFieldName.length() != 0) {
                sourceVarName += ":" + sourceFieldName;
            }
        } else {
            sourceVarName = "<undefined source variable>";
        }

        // display the string
        if (type.equals("assign")) {

            sb.append(destVarName);
            sb.append(" = ");

            // The model's source id is tested rather than sourceVarName, which was already
            // replaced by a placeholder when empty.
            if (model.getProperty("sourceVarId").length() != 0) {
                sb.append(sourceVarName);
            }

            // We only need to show the source constant
            else {
                sb.append('\"').append(model.getProperty("sourceConstant")).append('\"');
            }
        } else if (type.equals("concatenate")) {

            // The destination shows on both sides because concatenation appends to its current
            // value.
            sb.append(destVarName).append(" = ").append(destVarName);
            sb.append(".concat(");

            String tmp = model.getProperty("sourceConstant");
            if (tmp.length() != 0) {
                sb.append('\"').append(tmp).append('\"');
            } else {
                sb.append(sourceVarName);
            }

            sb.append(')');
        } else if (type.equals("insertstring")) {

            sb.append(destVarName).append(" = ").append(destVarName);
            sb.append(".insertString(");

            String tmp = model.getProperty("sourceConstant");
            if (tmp.length() != 0) {
                sb.append('\"').append(tmp).append('\"');
            } else {
                sb.append(sourceVarName);
            }
            sb.append(", ");

            // With neither index constant nor variable set, the label shows 0 as the insert
            // position.
            if (this.getFlowItem().getProperty("indexConst").length() == 0 &&
                this.getFlowItem().getProperty("indexVar").length() == 0) {
                sb.append(0);
            }
            else {
                this.appendVarOrConstantToLabel(sb, "indexConst", "indexVar", "indexField");
            }
            sb.append(')');
        } else if (type.equals("set.language")) {

            String tmp = model.getProperty("lang.var");
            if (tmp.length() != 0) {
                sb.append("variable=\"");
            }
            else {
                sb.append("language=\"");
            }
            this.appendVarOrConstantToLabel(sb, "lang", "lang.var", "lang.field");
            sb.append('\"');
        } else if (type.equals("length")) {

            sb.append(destVarName).append(" = ").append(sourceVarName).append(".length()");
        } else if (type.equals("size")) {

            sb.append(destVarName).append(" = ").append(sourceVarName).append(".size()");
        } else if (type.equals("sort")) {

            sb.append(destVarName).append(".sort()");
        } else if (type.equals("decrement")) {

            sb.append(destVarName).append(".decrement()");
        } else if (type.equals("increment")) {

            sb.append(destVarName).append(".increment()");
        } else if (type.equals("collection.next")) {

            sb.append(destVarName).append(".next()");
        } else if (type.equals("collection.prev")) {

            sb.append(destVarName).append(".previous()");
        } else if (type.equals("collection.reset")) {

            sb.append(destVarName).append(".resetCollection()");
        } else if (type.equals("collection.empty")) {

            sb.append(destVarName).append(".deleteAll()");
        } else if (type.equals("collection.delete")) {

            sb.append(destVarName).append(".delete()");
        } else if (type.equals("collection.append")) {

            sb.append(destVarName).append(".append(");
            sb.append(sourceVarName);
            sb.append(")");
        } else if (type.equals("collection.insert")) {

            sb.append(destVarName).append(".insert(");
            sb.append(sourceVarName);
            sb.append(")");
        } else if (type.equals("parse")) {

            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".parse(");

            String tmp = model.getProperty("separatorChar");
            if (tmp.length() != 0) {
                sb.append('\"').append(tmp).append('\"');
            } else {
                sb.append("<undefined separator character>");
            }

            sb.append(')');
        } else if (type.equals("removechar")) {

            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".removeCharacter(");

            String tmp = model.getProperty("removeChar");
            if (tmp.length() != 0) {
                sb.append('\'').append(tmp).append('\'');
            } else {
                sb.append("<undefined character>");
            }

            sb.append(')');
        } else if (type.equals("substring")) {

            // destvar = sourcevar.substring(start, numChars);
            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".substring(");

            // With no start set the label shows 0, and with no length set it shows -1, which the
            // Number of Characters description defines as the rest of the string.
            if (this.getFlowItem().getProperty("start").length() == 0 &&
                this.getFlowItem().getProperty("startFromVar").length() == 0) {
                sb.append("0");
            }
            else {
                this.appendVarOrConstantToLabel(sb, "start", "startFromVar", "startFromField");
            }
            sb.append(", ");
            if (this.getFlowItem().getProperty("numChars").length() == 0 &&
                this.getFlowItem().getProperty("numCharsVar").length() == 0) {
                sb.append("-1");
            }
            else {
                this.appendVarOrConstantToLabel(sb, "numChars", "numCharsVar", "numCharsField");
            }
            sb.append(')');
        } else if (type.equals("trim")) {

            // destvar = sourcevar.trimWhitespace();
            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".trimWhitespace()");
        } else if (type.equals("toupper")) {

            // destvar = sourcevar.toUpper();
            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".toUpper()");
        } else if (type.equals("tolower")) {

            // destvar = sourcevar.toLower();
            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".toLower()");
        } else if (type.equals("indexof")) {

            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".indexOf(");
            if (this.getFlowItem().getProperty("searchString").length() != 0) {
                sb.append("\"").append(this.getFlowItem().getProperty("searchString")).append("\"");
            }
            else {
                this.appendVarOrConstantToLabel(sb, "searchString", "searchVar", "searchField");
            }
            sb.append(", ");
            if (this.getFlowItem().getProperty("start").length() == 0 &&
                this.getFlowItem().getProperty("startFromVar").length() == 0) {
                sb.append(0);
            }
            else {
                this.appendVarOrConstantToLabel(sb, "start", "startFromVar", "startFromField");
            }
            sb.append(')');
        } else if (type.equals("strToAsciiHex")) {

            // destvar = sourcevar.toHexString();
            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".toHexString()");
        } else if (type.equals("asciiHexToStr")) {

            // destvar = sourcevar.hexToAscii();
            sb.append(destVarName).append(" = ");
            sb.append(sourceVarName).append(".hexToAscii()");
        } else if (type.equals("setnull")) {

            // destvar.setNull();
            sb.append(destVarName).append(".setNull()");
        } else if (type.equals("setdatetime")) {

            // If one of the two vars is missing, a default is shown
            String dateVar = (op1VarName.equals("")) ? "TODAY" : op1VarName;
            String timeVar = (op2VarName.equals("")) ? "12:00:00 AM" : op2VarName;

            // destvar.setDateTime(variable, variable)
            sb.append(destVarName).append(".setDateTime(").append(dateVar).append(", ").append(
                timeVar).append(")");
        } // capture.lastNodeData
        else if (type.equals("capture.lastNodeData")) {

            // destvar.captureLastNodeData(count, store-as-collection)
            sb.append(destVarName).append(".captureLastNodeData(");

            // Count:
            String tmp = model.getProperty("capture.nodeCount");
            // With an empty count, both arguments are omitted, even though getItemPropertyValue
            // shows 1 for that case. An empty or non-"true" makeCollection prints false, since
            // Boolean.parseBoolean only accepts "true".
            if (tmp.length() != 0) {
                sb.append(tmp);
                sb.append(", ").append(Boolean.parseBoolean(model.getProperty("capture.makeCollection")));
            }
            sb.append(')');
        }
        else if (type.equals("add") || type.equals("subtract") || type.equals("multiply") ||
                 type.equals("divide") || type.equals("modulus")) {

            // A constant operand wins over a variable; the variable, with ":field" when set, is
            // used only if the constant is empty.
            String op1 = model.getProperty("op1Constant");
            if (op1.length() == 0) {
                op1 = op1VarName;
                if (op1.length() != 0) {
                    if (op1FieldName.length() != 0) {
                        op1 += ":" + op1FieldName;
                    }
                } else {
                    op1 = "<undefined operand>";
                }
            }

            String op2 = model.getProperty("op2Constant");
            if (op2.length() == 0) {
                op2 = op2VarName;
                if (op2.length() != 0) {
                    if (op2FieldName.length() != 0) {
                        op2 += ":" + op2FieldName;
                    }
                } else {
                    op2 = "<undefined operand>";
                }
            }

            sb.append(destVarName).append(" = ");
            sb.append(op1);

            if (type.equals("add")) {
                sb.append(" + ");
            } else if (type.equals("subtract")) {
                sb.append(" - ");
            } else if (type.equals("multiply")) {
                sb.append(" * ");
            } else if (type.equals("divide")) {
                sb.append(" / ");
            } else if (type.equals("modulus")) {
                sb.append(" % ");
            }

            sb.append(op2);
        }

        sb.append('>');

        return sb.toString();
    }
}
