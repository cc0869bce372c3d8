package com.jaltatia.sce.pdc.oceanaservices.ui.callflow.getservicemap;

import com.jaltatia.sce.callflow.ui.extensions.DataConnectorEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Edit Part implementation class.
 * The addPropertyDescriptors method is overridden to customize the way in which property values will be available to the
 * flow designer. The getText method is overridden to customize the way in which text will be added
 * to the service editor frame.
 */
public class EditPart extends DataConnectorEditPart{
    
    /**
     * Method to add the property descriptions. 
     */
    @Override
    protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {  
        
        
        // The constant descriptor stays null for fields without a constant id, so only those
        // fields show a Constant property in the designer.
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
    }

      
  /**
   * Method to return the graph node text
   */
  @Override
  public String getText() { 
      // The label reads as the operation name followed by each field in FIELDS order, for example
      // Get Service Map < Context ID="..." >.
      StringBuilder sb = new StringBuilder(FlowItem.OP_DESC);
      sb.append(" <");
      for (int i = 0; i < FlowItem.FIELDS.length; i++) {
          sb.append(" " + FlowItem.FIELDS[i].getDesc() + "=\"");
          // Shows the constant when one is set, otherwise the variable and field, using the ids of
          // the current field.
          this.appendVarOrConstantToLabel(sb, FlowItem.FIELDS[i].getConstantId(), FlowItem.FIELDS[i].getVarId(), FlowItem.FIELDS[i].getVarFieldId());
          sb.append("\" ");
      }
      sb.append(">");
      return sb.toString();
  }
}
