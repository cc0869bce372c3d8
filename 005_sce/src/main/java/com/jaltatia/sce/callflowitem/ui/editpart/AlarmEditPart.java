/*
 * Presents Alarm flow items in the tree editor and the property sheet. It declares three
 * properties: name, priority and description. It converts between the stored priority constants
 * and combo-box indexes that follow the order of MODAL_SETTINGS. The tree label shows the alarm
 * name, or not set when the name is empty.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.Alarm;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class AlarmEditPart extends FlowItemTreeEditPart {

    /**
     * Combo labels by index are 0 Low, 1 High, 2 Info and 3 EMERGENCY, and both conversion methods
     * depend on this order.
     */
    private final static String[] MODAL_SETTINGS = { "Low", //$NON-NLS-1$
            "High", //$NON-NLS-1$
            "Info", //$NON-NLS-1$
            "EMERGENCY" }; //$NON-NLS-1$

    public AlarmEditPart(Object model) {
        super(model);
    }

    protected String getImagePath() {
        return "ICalarm.gif"; //$NON-NLS-1$
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {

        // The descriptor ids are the keys that getItemPropertyValue and setItemPropertyValue
        // branch on.
        String propDisplay = "Name";
        PropertyDescriptor descriptor = new TextPropertyDescriptor("Name", propDisplay);
        // An incompatible descriptor is left out of the property sheet when several elements are
        // selected together.
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Name of the alarm");
        list.add(descriptor);

        propDisplay = "Priority";
        descriptor = new ComboBoxPropertyDescriptor("Alarm.PriorityType", propDisplay, MODAL_SETTINGS);
        descriptor.setLabelProvider(new ComboBoxPropertySourceLabelProvider("Alarm.PriorityType", MODAL_SETTINGS));
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Priority of the alarm");
        list.add(descriptor);

        propDisplay = "Description";
        descriptor = new TextPropertyDescriptor("Alarm.Description", propDisplay);
        descriptor.setAlwaysIncompatible(true);
        descriptor.setDescription("Text that describes the error.");
        list.add(descriptor);
    }

    public String getText() {
        // Gives, for example, Alarm <name="disk">, or Alarm <name="not set"> when the name is
        // empty.
        StringBuffer sb = new StringBuffer("Alarm <name=\""); //$NON-NLS-1$

        Alarm item = (Alarm) getModel();
        if (item.getName().length() != 0)
            sb.append(item.getName());
        else
            sb.append("not set");
        sb.append("\">"); //$NON-NLS-1$

        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getItemPropertyValue(java.lang.String)
     */
    @Override
    protected Object getItemPropertyValue(String propId) {
        Alarm alarm = (Alarm) getFlowItem();
        if (propId.equals("Alarm.PriorityType")) {
            Alarm.PriorityType type = alarm.getPriorityType();
            // A priority that matches none of the four constants is reported as index 0, the Low
            // entry.
            int typeIndex = 0;
            if (type.equals(Alarm.PRIORITYTYPE_LOW)) {
                typeIndex = 0;
            }
            else if (type.equals(Alarm.PRIORITYTYPE_HIGH)) {
                typeIndex = 1;
            }
            else if (type.equals(Alarm.PRIORITYTYPE_INFO)) {
                typeIndex = 2;
            }
            else if (type.equals(Alarm.PRIORITYTYPE_EMERGENCY)) {
                typeIndex = 3;
            }
            // For example, PRIORITYTYPE_INFO returns 2, which the combo shows as Info.
            return new Integer(typeIndex);
        }
        else if (propId.equals("Name")) {
            return ((Alarm) getModel()).getName();
        }
        else if (propId.equals("Alarm.Description")) {
            return ((Alarm) getModel()).getProperty("Alarm.Description");
        }

        // Any other property id gives null.
        return null;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#setItemPropertyValue(java.lang.String, java.lang.Object)
     */
    @Override
    protected void setItemPropertyValue(String propId, Object value) {
        Alarm alarm = (Alarm) getModel();
        if (propId.equals("Alarm.PriorityType")) {
            Alarm.PriorityType type = null;
            // The combo value arrives as an Integer index; any index outside 0 to 3 falls back to
            // Low, so the switch always picks a type.
            int typeIndex = ((Integer) value).intValue();
            switch (typeIndex) {
                case 0:
                    type = Alarm.PRIORITYTYPE_LOW;
                    break;
                case 1:
                    type = Alarm.PRIORITYTYPE_HIGH;
                    break;
                case 2:
                    type = Alarm.PRIORITYTYPE_INFO;
                    break;
                case 3:
                    type = Alarm.PRIORITYTYPE_EMERGENCY;
                    break;
                default:
                    type = Alarm.PRIORITYTYPE_LOW;
                    break;
            }
            alarm.setPriorityType(type);
        }
        else if (propId.equals("Name")) {
            // Name and description are stored as plain string properties under the same ids the
            // descriptors use.
            alarm.setProperty(propId, (String) value);
        }else if(propId.equals("Alarm.Description")){
            ((Alarm) getModel()).setProperty("Alarm.Description", (String) value);
        }
    }

}
