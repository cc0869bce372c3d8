/*
 * Edits a Report Alarm flow item and renders it as a tree label; its properties are the level, the
 * message, an optional variable with field, and whether to also write to the application log. The
 * level is stored as a string from ReportAlarm.ALARM_LEVELS but exchanged with its combo by index.
 * Its display word comes from this class's own ALARM_LEVELS at the same index, so the two arrays
 * must line up entry by entry.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.ReportAlarm;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Control logic class for the report alarm flow object.
 *
 */
public class ReportAlarmEditPart extends FlowItemTreeEditPart
{
    /**
     * Display labels only; index i labels entry i of ReportAlarm.ALARM_LEVELS.
     */
    private static final String[] ALARM_LEVELS = {"Warning", "Error", "Fatal"};
    /**
     * Index 0 is "false", which is also what an unset log flag is shown as.
     */
    private static final String[] TO_APP_LOG = {"false", "true"};

    public ReportAlarmEditPart(Object model)
    {
        super(model);
    }

    @Override
    protected String getImagePath()
    {
        return "reportalarm.gif";
    }
    
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        // Alarm level
        addEnumPropertyDescriptor(list, "alarm.level", ALARM_LEVELS, "Level", "Specifies the alarm level.");

        // Alarm
        addTextPropertyDescriptor(list, "alarm.message", "Message", "The message describing the alarm.");

        // Alarm variable and variable field
        addVariablePropertyDescriptors(list, new PropDescData("alarm.varId", "Variable",
                "The name of the varable to report with this alarm"), new PropDescData("alarm.fieldId",
                "Variable Field", "The name of the complex varable field to report if desired."), null);

        // Alarm log
        addEnumPropertyDescriptor(list, "alarm.log", TO_APP_LOG, "Log Alarm",
                "Log the alarm to the VP application log as well.");
    }
    
    @Override
    protected Object getItemPropertyValue(String propId)
    {
        IFlowItem model = (IFlowItem)getModel();
        // Finds the stored level string in ReportAlarm.ALARM_LEVELS and answers its index; an
        // unmatched string shows as index 0, the "Warning" entry.
        if(propId.equals("alarm.level"))
        {
            String value = model.getProperty(propId);
            for(int i = 0; i < ReportAlarm.ALARM_LEVELS.length; ++i)
            {
                if(value.equals(ReportAlarm.ALARM_LEVELS[i]))
                    return new Integer(i);
            }
            return new Integer(0);
        }
        else if(propId.equals("alarm.log"))
        {
            Integer val = (Integer)super.getItemPropertyValue(propId);
            // A -1 from the inherited lookup is shown as index 0, the "false" entry.
            if(val.intValue() == -1)
            {
                return new Integer(0);
            }
            else
            {
                return val;
            }
        }

        return super.getItemPropertyValue(propId);
    }

    @Override
    protected void setItemPropertyValue(String propId, Object value)
    {
        IFlowItem model = (IFlowItem)getModel();
        // Turns the combo index back into the stored level string, the inverse of the lookup in
        // getItemPropertyValue.
        if(propId.equals("alarm.level"))
            model.setProperty(propId, ReportAlarm.ALARM_LEVELS[((Integer)value).intValue()]);
        else
            super.setItemPropertyValue(propId, value);
    }

    @Override
    public String getText()
    {
        IFlowItem model = (IFlowItem)getModel();
        // Starting from the first label means an unmatched stored level still prints as "Warning".
        String level = ALARM_LEVELS[0];
        String tmp = model.getProperty("alarm.level");
        for(int i = 0; i < ReportAlarm.ALARM_LEVELS.length; ++i)
        {
            if(ReportAlarm.ALARM_LEVELS[i].equals(tmp))
            {
                level = ALARM_LEVELS[i];
                break;
            }
        }

        StringBuilder sb = new StringBuilder("Report Alarm <level=\"");
        sb.append(level);
        sb.append("\" message=\"");
        sb.append(model.getProperty("alarm.message"));
        sb.append("\" variable=\"");
        // Passes null where ReturnEventEditPart passes its constant property id, so only the
        // variable and field ids are given.
        appendVarOrConstantToLabel(sb, null, "alarm.varId", "alarm.fieldId");
        sb.append("\">");

        return sb.toString();
    }
}
