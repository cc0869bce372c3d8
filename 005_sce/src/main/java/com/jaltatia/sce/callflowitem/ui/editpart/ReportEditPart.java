/*
 * Edits a Report flow item and renders it as a tree label; its properties are a transaction type,
 * a level, an activity name, a message and an optional variable with field. Type and level are
 * stored as strings from Report.REPORT_TYPES and Report.REPORT_LEVELS and exchanged with their
 * combos by index. Their display words come from TRANSACTION_TYPES and ALARM_LEVELS at the same
 * index. The editable activity name combo offers names from a preference shared by every instance,
 * and typed names are recorded there. The name is not offered for Cancel All.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Report;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.EditableCBPropertyDescriptor;
import com.jaltatia.sce.core.ui.preferences.AgingPreference;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ReportEditPart extends FlowItemTreeEditPart
{
    /**
     * Display labels; index i labels entry i of Report.REPORT_TYPES, and index 4 is the fallback
     * for an unmatched type.
     */
    public final static String[] TRANSACTION_TYPES = {"Start", "End", "Cancel", "Cancel All", "In Progress"};
    private static final String[] ALARM_LEVELS = {"Info", "Warning", "Error", "Fatal"};
    /**
     * Static, so every Report part reads and updates the same list of names kept in the plugin's
     * preference store.
     */
    private static AgingPreference activityNamePref = new AgingPreference(CallflowUiPlugin.getDefault().getPreferenceStore(), "activityName", 5);
    /**
     * The activity names shown by this part's combo, in the order they were shown.
     */
    private String[] activityNames;

    public ReportEditPart(Object model)
    {
        super(model);
    }

    protected String getImagePath()
    {
        return "report.gif";
    }

    protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
    {
        IFlowItem model = (IFlowItem)getModel();

        // Report type
        addEnumPropertyDescriptor(list, "report.type", TRANSACTION_TYPES, "Type", "Specifies the activity type.");

        // Alarm level
        addEnumPropertyDescriptor(list, "report.level", ALARM_LEVELS, "Level", "Specifies the alarm level.");

        // Activity
        if(!model.getProperty("report.type").equals(Report.REPORT_TYPE_CANCELALL_TRANS))
        {
            // Copying the list into an array fixes the order the combo shows. Keeping that array
            // lets setItemPropertyValue map a chosen index back to the same name even if the
            // preference changes in between.
            String names[] = activityNamePref.getValues().toArray(new String[0]);
            activityNames = names;
            list.add(new EditableCBPropertyDescriptor("report.trans.name", "Activity Name", names));
        }

        // Message
        addTextPropertyDescriptor(list, "report.reason", "Message", "The message describing the activity.");

        // Variable and variable field
        addVariablePropertyDescriptors(list, new PropDescData("report.varId", "Variable",
                "The name of the varable to report with this activity"), new PropDescData("report.fieldId",
                "Variable Field", "The name of the complex varable field to report if desired."), null);
    }

    @Override
    protected Object getItemPropertyValue(String propId)
    {
        IFlowItem model = (IFlowItem)getModel();
        if(propId.equals("report.type"))
        {
            String value = model.getProperty(propId);
            for(int i = 0; i < Report.REPORT_TYPES.length; ++i)
            {
                if(value.equals(Report.REPORT_TYPES[i]))
                    return new Integer(i);
            }
            // An unmatched type shows as index 4, "In Progress".
            return new Integer(4);
        }
        else if(propId.equals("report.level"))
        {
            String value = model.getProperty(propId);
            for(int i = 0; i < Report.REPORT_LEVELS.length; ++i)
            {
                if(value.equals(Report.REPORT_LEVELS[i]))
                    return new Integer(i);
            }
            // An unmatched level shows as index 0, "Info".
            return new Integer(0);
        }
        else if(propId.equals("report.trans.name"))
        {
            // A name found in the current preference list is answered as its index. Otherwise the
            // name is recorded in the preference and answered as the text itself, which the
            // editable combo can show.
            String value = model.getProperty(propId);

            int i=0;
            for(String name : activityNamePref.getValues())
            {
                if(name.equals(value))
                    return new Integer(i);
                else
                    ++i;
            }
            activityNamePref.update(value);
            return value;
        }

        return super.getItemPropertyValue(propId);
    }

    protected void setItemPropertyValue(String propId, Object value)
    {
        IFlowItem model = (IFlowItem)getModel();
        if(propId.equals("report.type"))
        {
            String type = Report.REPORT_TYPES[((Integer)value).intValue()];
            model.setProperty(propId, type);
            // Choosing Cancel All clears the activity name, in line with that type having no name
            // descriptor.
            if(type.equals(Report.REPORT_TYPE_CANCELALL_TRANS))
            {
                // Clear activity name.
                model.setProperty("report.trans.name", null);
            }
        }
        else if(propId.equals("report.level"))
        {
            model.setProperty(propId, Report.REPORT_LEVELS[((Integer)value).intValue()]);
        }
        else if(propId.equals("report.trans.name"))
        {
            // Typed text arrives as a String, and it is recorded in the preference and stored
            // unchanged.
            if(value instanceof String)
            {
                activityNamePref.update(value.toString());
                model.setProperty(propId, value.toString());
                return;
            }

            // An Integer picks from the names in the order the combo showed them.
            String[] names = activityNames != null ? activityNames : activityNamePref.getValues().toArray(new String[0]);
            model.setProperty(propId, names[ ((Integer)value).intValue() ]);
        }
        else
        {
            super.setItemPropertyValue(propId, value);
        }
    }

    /**
     * Example: a stored type at index 0, a level at index 0, name Login, message ok, variable v
     * and field f give Report <type="Start" level="Info" name="Login" message="ok"
     * variable="v:f">.
     */
    public String getText()
    {
        IFlowItem model = (IFlowItem)getModel();
 
        // These defaults print "In Progress" and "Info" when the stored strings match no entry.
        String type = TRANSACTION_TYPES[4];
        String level = ALARM_LEVELS[0];
 
        String tmp = model.getProperty("report.type");
        for(int i = 0; i < Report.REPORT_TYPES.length; ++i)
        {
            if(Report.REPORT_TYPES[i].equals(tmp))
            {
                type = TRANSACTION_TYPES[i];
                break;
            }
        }

        tmp = model.getProperty("report.level");
        for(int i = 0; i < Report.REPORT_LEVELS.length; ++i)
        {
            if(Report.REPORT_LEVELS[i].equals(tmp))
            {
                level = ALARM_LEVELS[i];
                break;
            }
        }

        StringBuffer sb = new StringBuffer("Report <type=\"");
        sb.append(type);
        sb.append("\" level=\"");
        sb.append(level);
        if(!model.getProperty("report.type").equals(Report.REPORT_TYPE_CANCELALL_TRANS))
            sb.append("\" name=\"");
        sb.append(model.getProperty("report.trans.name"));
        sb.append("\" message=\"");
        sb.append(model.getProperty("report.reason"));
        sb.append("\" variable=\"");
        sb.append(model.getProperty("report.varId"));
        // The ":field" suffix is added only when the field id is non-empty.
        if(model.getProperty("report.fieldId").length() != 0)
        {
            sb.append(':');
            sb.append(model.getProperty("report.fieldId"));
        }
        sb.append("\">");
        return sb.toString();
    }
}
