/*
 * Shows a Prompt flow item in the call-flow tree and lets its properties be edited. The property
 * sheet offers a prompt name constant chosen from the project's prompts, a variable and field that
 * hold the name, and a language. addPropertyDescriptors builds the label providers that the get
 * and set methods use to convert between stored strings and combo indexes; choosing a constant or
 * a variable is passed to constantSelected or variableSelected together with the ids of the
 * competing properties. getText prefers the variable over the constant, and the class also
 * supplies a drag tracker, an edit policy that opens the Prompt item editor, a fixed resource type
 * id through IResourceTypeReference, and an inner combo direct-edit policy for the name.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.flowitem.Prompt;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflow.ui.IResourceTypeReference;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.opener.PromptItemEditorOpener;
import com.jaltatia.sce.callflowitem.ui.editpolicies.OpenFlowItemEditPolicy;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;
import com.jaltatia.sce.core.ui.gef.TreeItemDirectComboCellEditManager;
import com.jaltatia.sce.core.ui.gef.TreeItemDirectEditManager;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DragTreeItemsTracker;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class PromptEditPart extends FlowItemTreeEditPart implements     IResourceTypeReference
{
  /****************************************************************************
   * 
   * Instance Data
   */
  private static final boolean ENABLE_COMBO_DIRECT_EDIT = false;
  /**
   * labelProvider is shared with the inner direct-edit policy, which creates it itself when it is
   * still null because addPropertyDescriptors has not run.
   */
  private ComboBoxPropertySourceLabelProvider labelProvider;
  private ComboBoxPropertySourceLabelProvider variableLabelProvider;
  private ComboBoxPropertySourceLabelProvider variableFieldLabelProvider;
  private ComboBoxPropertySourceLabelProvider languageLabelProvider;
  
   /****************************************************************************
   * 
   * Methods
   */
  
  /**************************************************************************
   * PromptEditPart (constructor)
   *
   * @param model
   */
  public PromptEditPart(Object model)
  {
    super(model);
  }
  
  /**************************************************************************
   * getImagePath 
   * 
   * @return imagePath
   */
  protected String getImagePath() 
  {
    return "prompt.gif";
  }

  /**************************************************************************
   * addPropertyDescriptors - creates and install all of the properties used
   *                          by this item.
   * @param list
   */
  protected void addPropertyDescriptors(List<IPropertyDescriptor> list)
  {
    PropertyDescriptor descriptor = null;

    String[] variables = getProjectVariables();
    // The field list depends on the variable already stored under VariableId, so it reflects that
    // variable at the moment the sheet is built.
    String[] varFields = getVariableFields(getFlowItem().getProperty("VariableId"));
    
    variableLabelProvider = new ComboBoxPropertySourceLabelProvider("", variables);
    variableFieldLabelProvider = new ComboBoxPropertySourceLabelProvider("", varFields);

    String propDisplay = "Name Constant";
    String[] promptNames = new String[0];
    IProject         project  =   getProject();
    ICallflowUIController ctrl = CallflowUiPlugin.getDefault().getController();
    // The controller supplies the project's prompt list; the zero-length array only fixes the
    // element type that toArray returns.
    promptNames =  (ctrl.getProjectPrompts(project)).toArray(promptNames);
    labelProvider = new ComboBoxPropertySourceLabelProvider("Name", promptNames);
    // The combo values are taken back from the provider, so the descriptor and the index
    // conversions work on the same list.
    descriptor = new ComboBoxPropertyDescriptor("Name",propDisplay,labelProvider.getValues()); 
    descriptor.setLabelProvider(labelProvider);
    descriptor.setAlwaysIncompatible(true); 
    descriptor.setDescription("The name of the Prompt to play");
    list.add(descriptor);

    propDisplay = "Name Variable";
    descriptor = new ComboBoxPropertyDescriptor("VariableId",
        propDisplay,variables);
    descriptor.setLabelProvider(variableLabelProvider);
    descriptor.setAlwaysIncompatible(true); 
    descriptor.setDescription("The name of the variable that contains the prompt name to play");
    list.add(descriptor);

    propDisplay = "Name Variable Field";
    descriptor = new ComboBoxPropertyDescriptor("VariableFieldId",
        propDisplay,varFields);
    descriptor.setLabelProvider(variableFieldLabelProvider);
    descriptor.setAlwaysIncompatible(true); 
    descriptor.setDescription("The name of the complex variable field that contains the prompt name to play");
    list.add(descriptor);

    propDisplay = "Language";
    // Languages follow the same pattern as variables: the list given to the descriptor is the one
    // its provider converts against.
    String[] languages = getProjectLanguages();
    languageLabelProvider = new ComboBoxPropertySourceLabelProvider("", languages);
    descriptor = new ComboBoxPropertyDescriptor("language", propDisplay, languages);
    descriptor.setLabelProvider(languageLabelProvider);
    descriptor.setAlwaysIncompatible(true);
    descriptor.setDescription("Prompt of the language to use");
    list.add(descriptor);
  }

  /**************************************************************************
   * getItemPropertyValue - returns the value of the requested property by
   *                        parsing the value returned by the item's 
   *                        getProperty method and mapping it to a property 
   *                        value
   *                        the UI.
   *                        
   * @param propId
   */
  protected Object getItemPropertyValue(String propId)
  {
    if (propId.equals("Name"))
    {
      Prompt prompt = (Prompt)getModel();
      // Name is read through getName and converted with propStringToInt, then boxed. The other ids
      // are read as raw properties and converted with propStringToInteger.
      return new Integer(labelProvider.propStringToInt(prompt.getName()));
    }
    if (propId.equals("VariableId"))
    {
      String varName = ((Prompt)getModel()).getProperty(propId);
      return variableLabelProvider.propStringToInteger(varName);
    }
    if (propId.equals("VariableFieldId"))
    {
      String fieldName = ((Prompt)getModel()).getProperty(propId);
      return variableFieldLabelProvider.propStringToInteger(fieldName);
    }
    if (propId.equals("language"))
    {
      String langName = ((Prompt)getModel()).getProperty(propId);
      return languageLabelProvider.propStringToInteger(langName);
    }

    // Ids not matched here return null rather than being passed to the superclass.
    return null;
  }

  /**************************************************************************
   * setItemPropertyValue - assign the value of the requested property by
   *                        parsing the value returned by the item's 
   *                        setProperty method and mapping it to a property 
   *                        value
   *                        the UI.
   *                        
   * @param propId
   */
   protected void setItemPropertyValue(String propId, Object value)
   {
     Prompt prompt = (Prompt)getModel();
     if (propId.equals("Name"))
     {
       // The selected index is mapped back to a prompt name and stored with setName.
       // constantSelected is then given the variable and field ids, the properties that compete
       // with a constant name.
       String valueStr = labelProvider.propIntToString(((Integer)(value)).intValue());
       prompt.setName(valueStr);
       constantSelected(propId, valueStr,"VariableId", "VariableFieldId");        
     }
     else if (propId.equals("VariableId"))
     {
       // Name is passed as the last argument, the constant that competes with a variable choice;
       // PrepareAAIEditPart passes null there.
       variableSelected(variableLabelProvider, variableFieldLabelProvider,propId,(Integer)value,"VariableFieldId", "Name");
     }
     else if (propId.equals("VariableFieldId"))
     {
       variableFieldSelected(variableFieldLabelProvider,propId,(Integer)value);
     }
     else if (propId.equals("language"))
     {
       String langName = languageLabelProvider.propIntToString((Integer)value);
       // The index from the combo is converted back to the language name before it is stored.
       getFlowItem().setProperty(propId, langName);
     }
   }

  
  /**************************************************************************
   * getText - returns the text to be displayed for this object.
   * 
   * @return text
   */
  public String getText()
  {
    // A set variable takes precedence over a constant. Example: VariableId V with field F gives
    // Prompt <variable="V:F">. With no variable but a Name property, the text shows getName() in
    // quotes, and with neither it is Prompt <not set>.
    Prompt item = (Prompt)getModel();
    
    String nameVar = item.getProperty("VariableId");
    String nameField = item.getProperty("VariableFieldId");
    String nameConst = item.getProperty("Name");
   
    StringBuffer sb = new StringBuffer("Prompt <");
    if (nameVar.length() != 0)
    {
      sb.append("variable=\"");
      sb.append(nameVar);
      if (nameField.length() != 0)
      {
        sb.append(":");
        sb.append(nameField);
      }
      sb.append("\"");
    }
    else if (nameConst.length() != 0)
    {
      sb.append("name=\"");
      sb.append(item.getName());
      sb.append("\"");
    }
    else
    {
      sb.append("not set");
    }
    sb.append(">");
    return sb.toString();
  }
  
  protected void createEditPolicies()
  {
    // The superclass policies are installed first. Installing under the NodeEditPolicy key
    // afterwards replaces any policy the superclass registered under that same key.
    super.createEditPolicies();
    
    /*
     * editPolicy that enables opening a new prompt item editor when
     * a prompt item is opened
     */
    installEditPolicy("NodeEditPolicy", new OpenPromptItemEditPolicy());
  }
  
  public DragTracker getDragTracker(Request req)
  {
    // Every drag of this item starts a tree-item drag tracker, whatever the request.
    return new DragTreeItemsTracker(this);
  }
  
  /************************************************************************************
   * The Prompt Direct Edit Policy that enables changing the Prompt name of
   * Prompt Items in place.
   */
  private class PromptDirectEditPolicy extends DirectEditPolicy implements TreeItemDirectEditManager.IInitValue 
  { 
    /**
     * Built on the first activate and reused after that, so the combo values are fixed when it is
     * created.
     */
    private TreeItemDirectEditManager editManager;
    
    /**************************************************************************
     * @see TreeItemDirectEditManager.IInitValue#getInitialValue()
     */
    public Object getInitialValue() 
    { 
      /**
       * Sets the initial value (in Integer format) to be displayed
       */
      IFlowObject promptItem = (IFlowObject)getHost().getModel();
      // The cell editor opens on the index of the stored Name in the shared prompt provider.
      ComboBoxPropertySourceLabelProvider provider = getPromptComboBoxLabelProvider();
      return provider.propStringToInteger(promptItem.getProperty("Name"));
    }
    
    /***************************************************************************
     * Returns the ComboBoxPropertySourceLabelProvider that contains the Prompt
     * configuration.
     * 
     * @return
     */
    private ComboBoxPropertySourceLabelProvider getPromptComboBoxLabelProvider()
    {
      System.out.println("PromptDirectEditPolicy.getPromptComboBoxLabelProvider()");
      // The provider is created on demand so the policy works even when the property sheet has
      // never built it; once created it is shared with the outer edit part.
      if (labelProvider == null)
      {
        IProject         project  =   getProject();
        ICallflowUIController ctrl = CallflowUiPlugin.getDefault().getController();
        String[] promptNames = (ctrl.getProjectPrompts(project)).toArray(EMPTY_STRING_ARRAY);
        labelProvider= new ComboBoxPropertySourceLabelProvider("Name", promptNames);
     }
      return labelProvider;
    }
    
    /**************************************************************************
     * activate  
     * 
     * @see DirectEditPolicy#activate()
     */
    public void activate()
    {
      // The manager positions its cell editor over the host's tree item and uses this policy as
      // the source of the initial value.
      if (editManager == null) { 
        AbstractTreeEditPart host = (AbstractTreeEditPart)getHost();
        TreeItem treeItem = (TreeItem)host.getWidget();
        CellEditorLocator locator = new TreeItemDirectEditManager.TreeItemCellEditorLocator(treeItem);
        String[] values = getPromptComboBoxLabelProvider().getValues();
        editManager = new TreeItemDirectComboCellEditManager(host, locator, this, values);
      }
      super.activate(); 
    }

    /**************************************************************************
     * getDirectEditCommand
     * 
     * @return cmd
     */
    protected Command getDirectEditCommand(DirectEditRequest request) 
    {
      Command cmd = null;
      if (editManager != null)
      {
        // show opens the combo editor. A command is built only when the request already carries a
        // cell editor, and null is returned otherwise.
        editManager.show();
        
        /**
         * Upon closing the cell editor, a Command in created to change the
         * Name property of the Prompt Flow Item
         */
        if (request.getCellEditor() != null)
        {
          IFlowObject promptItem = (IFlowObject)getHost().getModel();
          Integer value = (Integer)request.getCellEditor().getValue();
          System.out.println(value);
          // The selected index becomes a prompt name, and the change is wrapped in a
          // SetPropertyCommand on Name.
          String newValue = getPromptComboBoxLabelProvider().propIntToString(value);
          return new SetPropertyCommand(promptItem, "Name", newValue);
        }
      }
    
      return cmd;
    }    
    
    /**************************************************************************
     * showCurrentEditValue
     * 
     * See {@link org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)}
     */
    protected void showCurrentEditValue(DirectEditRequest request) 
    {
      /**
       * Sets the label to be displayed with the newly selected vlaue from the combo
       */
      Integer value = (Integer)request.getCellEditor().getValue();
      // While editing, the tree item's text is replaced by the name currently selected in the
      // combo as live feedback.
      AbstractTreeEditPart host = (AbstractTreeEditPart)getHost();
      TreeItem treeItem =  (TreeItem)host.getWidget();
      treeItem.setText(getPromptComboBoxLabelProvider().propIntToString(value));
    }
  }

  /**************************************************************************
   * getAdapter -  Adapter delegate for prompt item.
   */
  public Object getAdapter(Class adapter)
  {
    if (adapter.equals(IResourceTypeReference.class))
    {
      // The edit part itself supplies the resource type id below; other adapter types go to the
      // superclass.
      return (IResourceTypeReference)this;
    }

    return super.getAdapter(adapter);
  }
    /**************************************************************************
   * getResourceTypeId - returns the name of the resource for associating with the prompt.
   * 
   * @return id.
   */
  public String getResourceTypeId() 
  {
    // The resource type returned for this item is the same constant string on every call.
    return "com.jaltatia.sce.prompts";
  }
  
  /************************************************************************************
   * Edit policy that opens the Prompt item editor
   */
  private class OpenPromptItemEditPolicy extends OpenFlowItemEditPolicy
  {
    /**************************************************************************
     * openEditor
     */
    protected void openEditor()
    {
       //Instantiate the Prompt item editor opener
        PromptItemEditorOpener opener = new PromptItemEditorOpener(PromptEditPart.this);
        
      //Open the Prompt item editor
        opener.open();
    } 
  }
}
