package com.jaltatia.sce.core.debug.model;

/**
 * Value of a complex field
 */
public class FieldValue extends FlowValue {

    public FieldValue(FlowStackFrame frame, String value) {
        super(frame);
        // The frame is also stored by the superclass constructor.
        this.frame = frame;
        this.value = value;

    }
}
