/*
 * Edits a transfer-on-error flow item through three parallel groups of properties: destination
 * number, application-to-application data and threshold. Each group is given as a constant text, a
 * variable combo and a variable-field combo. addPropertyDescriptors builds the choice arrays and
 * keeps four label providers in fields. getItemPropertyValue and setItemPropertyValue map combo
 * indexes through those same providers, so the descriptors must be built first. Within each group,
 * setting one source passes the keys of the other two to variableSelected or constantSelected.
 * getText shows the destination and the threshold, with threshold 0 when neither a threshold
 * constant nor a threshold variable is set.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.TransferOnError;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/** 
 * This editpart corresponds to the Transfer stage on  
 * the call flow diagram.
 */
public class TransferOnErrorEditPart extends FlowItemTreeEditPart {

  /**
   * This provider is shared by all three variable combos, since each lists the same project
   * variables. The three field providers differ because each follows a different variable.
   */
  private ComboBoxPropertySourceLabelProvider variableLabelProvider;
  private ComboBoxPropertySourceLabelProvider destinationVarFieldLabelProvider;
  private ComboBoxPropertySourceLabelProvider aaiVarFieldLabelProvider;
  private ComboBoxPropertySourceLabelProvider thresholdVarFieldLabelProvider;
  
  public TransferOnErrorEditPart(Object model)
  {
    super(model);
  }

  protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
  {
    
    String[] variables      = getProjectVariables();
    // Each field list is taken from the variable currently stored for its group, so it matches
    // that selection as of the time the descriptors are built.
    String[] destVarFields  = getVariableFields(getFlowItem().getProperty("DestinationNumberVarID"));
    String[] aaiVarFields   = getVariableFields(getFlowItem().getProperty("xfer.aai.var"));
    String[] thresholdVarFields = getVariableFields(getFlowItem().getProperty("threshold.var"));
    
    // The arrays are passed to the combos unchanged, with no empty slot prepended, so combo index
    // 0 is the first real variable or field.
    variableLabelProvider           = new ComboBoxPropertySourceLabelProvider(variables);
    destinationVarFieldLabelProvider= new ComboBoxPropertySourceLabelProvider(destVarFields);
    aaiVarFieldLabelProvider        = new ComboBoxPropertySourceLabelProvider(aaiVarFields);
    thresholdVarFieldLabelProvider  = new ComboBoxPropertySourceLabelProvider(thresholdVarFields);
    
    // Destination Number constant
    String propDisplay = "Destination Number";
    // In each group the constant is listed before its variable and field. Its description says it
    // overrides a variable destination.
    PropertyDescriptor descriptor = new TextPropertyDescriptor("DestinationNumberConst", propDisplay);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("The destination number.  If set, this overrides a variable destination.");
    list.add(descriptor);

    // Destination Number variable
    propDisplay = "Destination Variable";
    descriptor = new ComboBoxPropertyDescriptor("DestinationNumberVarID", propDisplay, variables);
    descriptor.setLabelProvider(variableLabelProvider);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("The name of the variable that contain the destination number.");
    list.add(descriptor);

    // Destination Number variable field
    propDisplay = "Destination Variable Field";
    descriptor = new ComboBoxPropertyDescriptor("DestinationNumberVarFieldID", propDisplay, destVarFields);
    descriptor.setLabelProvider(destinationVarFieldLabelProvider);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("The name of the variable field that contains the destination number if the variable is a complex variable.");
    list.add(descriptor);

    // AAI data constant
    propDisplay = "AAI Data";
    descriptor = new TextPropertyDescriptor("xfer.aai.const", propDisplay);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("Application-to-application constant data.  If set, this overrides the AAI variable.");
    list.add(descriptor);

    // AAI data variable
    propDisplay = "AAI Variable";
    descriptor = new ComboBoxPropertyDescriptor("xfer.aai.var", propDisplay, variables);
    descriptor.setLabelProvider(variableLabelProvider);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("The name of the variable that contains the application-to-application data.");
    list.add(descriptor);

    // AAI variable field
    propDisplay = "AAI Variable Field";
    descriptor = new ComboBoxPropertyDescriptor("xfer.aai.var.field", propDisplay, aaiVarFields);
    descriptor.setLabelProvider(aaiVarFieldLabelProvider);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("The name of the variable field that contains the application-to-application data if the variable is a complex variable.");
    list.add(descriptor);

    // Threshold constant
    propDisplay = "Threshold";
    // The threshold constant is stored under the ActivateIteration key. setItemPropertyValue
    // accepts only whole numbers of zero or more for it.
    descriptor = new TextPropertyDescriptor("ActivateIteration", propDisplay);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("The number of times to handle the event regularily before transferring.");
    list.add(descriptor);

    // Threshold variable
    propDisplay = "Threshold Variable";
    descriptor = new ComboBoxPropertyDescriptor("threshold.var", propDisplay, variables);
    descriptor.setLabelProvider(variableLabelProvider);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("The name of the variable that contains the threshold value.");
    list.add(descriptor);

    // Threshold variable field
    propDisplay = "Threshold Variable Field";
    descriptor = new ComboBoxPropertyDescriptor("threshold.field", propDisplay, thresholdVarFields);
    descriptor.setLabelProvider(thresholdVarFieldLabelProvider);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("The name of the variable field that contains the threshold value if the variable is a complex variable.");
    list.add(descriptor);

    
  }

  /**
   * Variable and field combos return the index of the stored name in their provider. Every other
   * id, including the three constants and Name, falls through to the raw stored string.
   */
  protected Object getItemPropertyValue(String propId)
  {
    TransferOnError transfer = (TransferOnError)getModel();
    
    if (propId.equals("DestinationNumberVarID")) // destination number variable name
    {
      String varName = transfer.getProperty(propId);
      return variableLabelProvider.propStringToInteger(varName);
    }
    else if (propId.equals("DestinationNumberVarFieldID")) // destination number variable field name
    {
      String fieldName = transfer.getProperty(propId);
      return destinationVarFieldLabelProvider.propStringToInteger(fieldName);      
    }
    else if (propId.equals("xfer.aai.var")) // AAI data variable name
    {
      String varName = transfer.getProperty(propId);
      return variableLabelProvider.propStringToInteger(varName);      
    }
    else if (propId.equals("xfer.aai.var.field")) // AAI data field var name
    {
      String fieldName = transfer.getProperty(propId);
      return aaiVarFieldLabelProvider.propStringToInteger(fieldName);      
    }
    else if (propId.equals("threshold.var")) // Threshold variable name
    {
      String varName = transfer.getProperty(propId);
      return variableLabelProvider.propStringToInteger(varName);      
    }
    else if (propId.equals("threshold.field")) // Threshold field var name
    {
      String fieldName = transfer.getProperty(propId);
      return thresholdVarFieldLabelProvider.propStringToInteger(fieldName);      
    }
    
    // default
    return transfer.getProperty(propId);
  }

  /**
   * Combo values arrive as Integer indexes and text values as Strings. Ids that match no branch
   * are stored as plain strings with setProperty.
   */
  protected void setItemPropertyValue(String propId, Object value)
  {
    TransferOnError transfer = (TransferOnError)getModel();
    
    if (propId.equals("DestinationNumberVarID")) // destination number variable name
    {
      // The field key and constant key passed here are the other two members of the destination
      // group. The AAI and threshold branches below follow the same pattern with their own keys.
      variableSelected(variableLabelProvider, destinationVarFieldLabelProvider, propId, (Integer)value, "DestinationNumberVarFieldID", "DestinationNumberConst");
    }
    else if (propId.equals("DestinationNumberVarFieldID")) // destination number variable field name
    {
        variableFieldSelected(destinationVarFieldLabelProvider,propId,(Integer)value);
    }
    else if (propId.equals("Name")) 
    {
      // This id is not displayed in the list of properties.
      renameImplicitVariable((String)value, true);
    }
    else if (propId.equals("DestinationNumberConst")) 
    {
      // Setting the destination constant names the destination variable and field keys as the
      // sources it competes with.
      constantSelected(propId, (String)value, "DestinationNumberVarID", "DestinationNumberVarFieldID");
    }
    else if (propId.equals("xfer.aai.var")) // AAI data variable name
    {
      variableSelected(variableLabelProvider, aaiVarFieldLabelProvider, propId, (Integer)value, "xfer.aai.var.field", "xfer.aai.const");
    }
    else if (propId.equals("xfer.aai.var.field")) // AAI data field var name
    {
      variableFieldSelected(aaiVarFieldLabelProvider, propId, (Integer)value);
    }
    else if (propId.equals("xfer.aai.const")) // AAI Constant Data 
    {
      constantSelected(propId, (String)value, "xfer.aai.var", "xfer.aai.var.field");
    }
    else if (propId.equals("ActivateIteration")) // Threshold constant
    {
      // Make sure it's a number
      try {
        // For example, "3" passes and is stored, while "-1", "2.5", "abc" or an empty entry end in
        // the error dialog instead.
        int iterations = Integer.parseInt((String)value);
        if (iterations < 0) {
          // A negative count is sent down the same catch path as unparsable text, so both get one
          // error message.
          throw new NumberFormatException();
        }
        constantSelected(propId, (String)value, "threshold.var", "threshold.field");
      }
      catch (NumberFormatException nfe) {
        // On rejection the model is left unchanged, because constantSelected is reached only after
        // the check passes.
        MessageDialog.openError(getViewer().getControl().getShell(), "Illegal value", "The threshold value must ben an integer greater than or equal to zero.");
      }
    }
    else if (propId.equals("threshold.var")) // Threshold variable name
    {
      // The threshold constant key is ActivateIteration, so choosing a threshold variable names it
      // as the competing constant.
      variableSelected(variableLabelProvider, thresholdVarFieldLabelProvider, propId, (Integer)value, "threshold.field", "ActivateIteration");
    }
    else if (propId.equals("threshold.field")) // Threshold field var name
    {
      variableFieldSelected(thresholdVarFieldLabelProvider, propId, (Integer)value);
    }
    else
    {
      // default
      transfer.setProperty(propId, (String)value);
    }
  }
  
  protected String getImagePath()
  {
    return "transferonerror.gif";
  }
  
  public String getText()
  {
    StringBuilder sb = new StringBuilder("Transfer <to=\"");

    appendVarOrConstantToLabel(sb, "DestinationNumberConst", "DestinationNumberVarID", "DestinationNumberVarFieldID");

    sb.append("\", threshold=\"");
    // Both properties are read with length() directly, so the model must return non-null strings
    // for them. For example, a destination with no threshold source gives Transfer <to="…",
    // threshold="0">.
    if (getFlowItem().getProperty("ActivateIteration").length() == 0 && getFlowItem().getProperty("threshold.var").length() == 0) {
      sb.append(0);
    } else {
      appendVarOrConstantToLabel(sb, "ActivateIteration", "threshold.var", "threshold.field");
    }

    sb.append("\">");

    return sb.toString();
  }  
}
