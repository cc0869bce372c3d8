package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.jsonbuilder;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Edit Part implementation class.
 * The addPropertyDescriptors method is overridden to customize the way in which property values will be available to the
 * flow designer. The getText method is overridden to customize the way in which text will be added
 * to the service editor frame. The getItemPropertyValue method is overridden to return meaningful values for properties
 * that are missing in the persisted flow item.
 */
public class EditPart extends DataConnectorEditPart{
    
    /**
     * Default shown and stored when the force array property is empty.
     */
    public static final String FALSE = "false";

    /**
     * Method to add the property descriptions. 
     */
    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {  
        
        
        for (int i = 0; i < FlowItem.FIELDS.length; i++) {
            FlowItemTreeEditPart.PropDescData constant = null;
            FlowItemTreeEditPart.PropDescData var = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getDesc()
                    + " Variable", "The variable that receives the " + FlowItem.FIELDS[i].getDesc() + ".");
            FlowItemTreeEditPart.PropDescData field = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getVarFieldId(), FlowItem.FIELDS[i].getDesc()
                    + " Variable Field", "The variable field that receives the " + FlowItem.FIELDS[i].getDesc() + ".");
            if (FlowItem.FIELDS[i].getConstantId() != null)
                constant = new FlowItemTreeEditPart.PropDescData(FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getDesc()
                        + " Constant", "The constant that contains the " + FlowItem.FIELDS[i].getDesc() + ".");
            addVariablePropertyDescriptors(list, var, field, constant);           
       
        }
        // Force array is offered as a choice between the two entries of BOOLEAN_CHOICES rather
        // than as a variable.
        addEnumPropertyDescriptor(list,
                FlowItem.PROP_FORCEARRAY, BOOLEAN_CHOICES,
                "Force Array",
                "If true value is added to the JSON string as an array even if there is only one value.");
    }

    
  /**
   * Method to return the graph node text
   */
  @Override
  public String getText() {
      
      StringBuilder sb = new StringBuilder(FlowItem.OP_DESC);
      sb.append(" <");
      for (int i = 0; i < FlowItem.FIELDS.length; i++) {
          sb.append(" " + FlowItem.FIELDS[i].getDesc() + "=\"");
          this.appendVarOrConstantToLabel(sb, FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
          sb.append("\" ");
      }
      // An empty force array property is shown as false, the same default getItemPropertyValue
      // stores.
      sb.append(" forceArray=\"");
      String force = getFlowItem().getProperty(FlowItem.PROP_FORCEARRAY);
      if(force.length() == 0)
          sb.append(FALSE);
      else
          sb.append(force);
      sb.append("\">");
      return sb.toString();
  }
  
  /**
   * The order matters: getItemPropertyValue returns index 0 for the false default.
   */
  private static final String[] BOOLEAN_CHOICES = { "false", "true" };
  @Override
  protected Object getItemPropertyValue(String propId) {
      // A missing force array value is persisted as false on first read, so CodeGen later emits a
      // boolean literal.
      if(propId.equals(FlowItem.PROP_FORCEARRAY) && (getFlowItem().getProperty(propId).length() == 0))
      {
          getFlowItem().setProperty(propId, FALSE);
          // The enum descriptor expects an index into BOOLEAN_CHOICES, and 0 is false.
          return 0;
      }
      return super.getItemPropertyValue(propId);
  }
}
