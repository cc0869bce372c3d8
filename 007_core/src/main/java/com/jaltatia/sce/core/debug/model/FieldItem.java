package com.jaltatia.sce.core.debug.model;

import org.eclipse.debug.core.DebugException;

/**
 * Variable representing a field of a complex data structure
 */
public class FieldItem extends FlowVariable {

    /**
     * Constructor
     *
     * @param frame
     * @param name
     * @param value
     * @param parent
     * @param isSettable
     */
    public FieldItem(FlowStackFrame frame, String name, String value, FlowVariable parent, boolean isSettable) {
        super(frame, parent);
        this.frame = frame;
        this.name = name;
        this.value = new FieldValue(frame, value);
        settable = isSettable;
        updateVariableCache();
    }
    
    /* (non-Javadoc)
     * @see com.jaltatia.sce.core.debug.model.FlowVariable#verifyValue(java.lang.String)
     */
    public boolean verifyValue(String expression) throws DebugException {
        // for the _position field, do some verification
        if (name.equals("_position")) {
            try {
                // Allowed range is -1 to the sibling count minus 2, the two excluded being
                // _position itself and one more; e.g. _position plus three items gives 4
                // variables, so -1..2.
                int newPos = Integer.parseInt(expression);
                // check that value is in the right range
                if (newPos > parent.getValue().getVariables().length - 2) {
                    return false;
                } else if (newPos < -1) {
                    return false;
                }
            } catch (Exception e) {
                // Non-numeric input, or a parent with no variables, is rejected here rather than
                // thrown.
                return false;
            }
        }
        return true;
    }
}
