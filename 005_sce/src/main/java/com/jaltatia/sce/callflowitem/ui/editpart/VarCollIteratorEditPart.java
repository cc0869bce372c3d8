/*
 * Edits a flow item whose one setting, varid, is a collection variable chosen from the project's
 * variables, and labels the item While <name> hasMore(). The combo's label provider is built in
 * addPropertyDescriptors and reused by the getter and setter. Descriptors must therefore be built
 * before values are read or written.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class VarCollIteratorEditPart extends FlowItemTreeEditPart {
    
   /**
    * This provider is assigned only in addPropertyDescriptors, and getItemPropertyValue and
    * setItemPropertyValue dereference it for varid.
    */
   private ComboBoxPropertySourceLabelProvider variableLabelProvider;

 
    /**
     * Constructor.
     * @param model the flow item to display.
     */
    public VarCollIteratorEditPart(Object model) {
        super(model);
    }    
        
  /* (non-Javadoc)
   * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getImagePath()
   */
  protected String getImagePath() {
      return "iterator.png";
  } 
  
  @SuppressWarnings("unchecked")
protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
  
      //get the variable names
      String[] variables = getProjectVariables();

      // Create the label provider for the variable property
      variableLabelProvider           = new ComboBoxPropertySourceLabelProvider("", variables);

      // Create the variable property
      String propDisplay = "Variable";
      // The combo gets the raw variable array with no empty slot prepended, so index 0 is the
      // first project variable.
      ComboBoxPropertyDescriptor descriptor = new ComboBoxPropertyDescriptor("varid",propDisplay, variables);
      descriptor.setLabelProvider(variableLabelProvider);
      descriptor.setAlwaysIncompatible(true);
      descriptor.setDescription("The name of the collection variable");
      list.add(descriptor);
      
  }
  
  /* (non-Javadoc)
   * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getItemPropertyValue(java.lang.String)
   */
  protected Object getItemPropertyValue(String propId) {

      // the variable property is returned as the combo box selection index
      IFlowItem model = (IFlowItem)getModel();
      // varid is mapped to its combo index, and any other id goes to the superclass.
      if (propId.equals("varid")) {
          String varName = model.getProperty(propId);
          return variableLabelProvider.propStringToInteger(varName);      
      } else {
          return super.getItemPropertyValue(propId);
      }
  }

  /** ( non-Javadoc)
   * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#setItemPropertyValue(java.lang.String,java.lang.Object)
   */
  protected void setItemPropertyValue(String propId, Object value) {
      // Only varid is handled, through variableFieldSelected with the Integer index from the
      // combo. Edits to any other id are dropped.
      if (propId.equals("varid")) {
          variableFieldSelected(variableLabelProvider,propId,(Integer)value);
      } 
  }
  
    
   /* (non-Javadoc) 
    * @see com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart#getText()
    */
   public String getText() {
       IFlowItem model = getFlowItem();
       StringBuilder sb = new StringBuilder();
       String varId = model.getProperty("varid");
       // The stored name is inserted as-is, so varid "orders" gives While <orders> hasMore() and
       // an empty one gives While <> hasMore().
       sb.append("While <"+varId+"> hasMore()");
       return sb.toString();
   }   
          
}
