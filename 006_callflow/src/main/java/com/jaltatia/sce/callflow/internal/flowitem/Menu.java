package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IEventHandler;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.ISlotFieldProvider;
import com.jaltatia.sce.callflow.internal.AbstractFlowObject;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.core.SCE;

import java.util.Set;
import java.util.TreeSet;

/**
 * Represents the flow item that corresponds to the Vxml Menu flow node.
 * It is a good use case on how a specialized class for a flow item could override some of the ones defined in the base class {@link FlowItem}
 * or some interface.
 * 
 */
public class Menu extends RootFlowItem implements ISlotFieldProvider
{
  /**
   * Child types a Menu may hold; the base class consults this list through getSupportedChildTypes
   * before any per-type limit in acceptChild applies.
   */
  @SuppressWarnings("unchecked")
  private static final Class[] ACCEPT_CHILD =  
    new Class[] { 
    Link.class, 
    Prompt.class, 
    Choice.class, 
    Property.class, 
    ExternalProperty.class, 
    IEventHandler.class, 
    Trace.class, 
    Report.class, 
    ReportAlarm.class, 
    LabelItem.class, 
    ItemSeparator.class,
    FlushPromptQueue.class,
    WebChoice.class
    };
  
  /*
   * defines the names of the properties. So the tag "recognitionTarget" is translated into this property name.
   */
  public static final String PROP_RECOGNITION_TARGET = "recognitionTarget";

  @Override	
  protected Class[] getSupportedChildTypes() 
  {
    return ACCEPT_CHILD;
  }

  @SuppressWarnings("unchecked")
  @Override	
  public boolean acceptChild(Class childClass) 
  {
    // A type must first pass the base check; only then are the at-most-one limits below applied.
    if(super.acceptChild(childClass))
    {
      // These types may appear at most once under a Menu. NoInput, NoMatch and OnDisconnect are
      // listed here, but they only get through if the base check accepts them.
      if( childClass.equals(Property.class) ||
          childClass.equals(FlushPromptQueue.class) ||
          childClass.equals(NoInput.class) ||
          childClass.equals(NoMatch.class) ||
          childClass.equals(OnDisconnect.class) )          
      {
        // Counts existing children of exactly this class (the false flag is passed through as it
        // stands). The type is accepted only while that count is zero, so a second Property or
        // FlushPromptQueue is refused.
        if(childCountByType( new Class[] { childClass }, false)[0] == 0) 
        {
          return true; 
        }
        return false;
      }    

      return true;
    }
    return false;
  }

  /**
   * Retrieves the variable name
   * 
   * @return the name of a variable
   */
  public String getVariableName()
  {
    IAppFlowNode menu = getFlowNode(); //IAppFlowNode Interface is to expose application flow structure
    return(menu.getProperty("Name"));
  }

  /**
   * Retrieves a set of grammar names
   * 
   * @return the set of grammar names that this item references
   */
  public Set<String> getGrammarReferences()
  {
    // A TreeSet keeps the names sorted and drops duplicates, so two Choices that reference the
    // same grammar yield one entry.
    final Set<String> grammarRefs = new TreeSet<String>();
    visitChildren(new IFlowItem.IFlowItemVisitor()
    {
      public void visit(IFlowItem flowItem)
      {
        // Only grammars whose direct parent is a Choice count; a Grammar found anywhere else in
        // the tree is ignored.
        if (flowItem instanceof Grammar && flowItem.getParent() instanceof Choice)
        {
          grammarRefs.add(flowItem.getProperty("Name"));
        }
      }
    });
    return grammarRefs;
  }
  
  public Set<String> getSlotNames()
  {
    ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
    
    // The slot lookup is scoped to the project of the owning flow; getFlow() is assumed to be an
    // ApplicationFlow, otherwise the cast throws.
    return ctrl.getGrammarSlots(((ApplicationFlow)getFlow()).getProject(), getGrammarReferences());
  }

  /**
   * Precomputed field sets for each combination of the recordUtterance and collectMark options, so
   * getNonSlotNames only has to pick one.
   */
  public static final String[] VAR_FIELDS_REC_UTTERANCE = union(SCE.VAR_FIELDS_MENU, SCE.VAR_FIELDS_RECORD_UTTERANCE);
  public static final String[] VAR_FIELDS_COLLECT_MARK = union(SCE.VAR_FIELDS_MENU, SCE.VAR_FIELDS_COLLECT_MARK);
  public static final String[] VAR_FIELDS_REC_UTTER_COLLECT_MARK = union(SCE.VAR_FIELDS_MENU, SCE.VAR_FIELDS_RECORD_UTTERANCE, SCE.VAR_FIELDS_COLLECT_MARK);

  
  public Set<String> getNonSlotNames()
  {
    AbstractFlowObject menuNode = (AbstractFlowObject)getFlowNode();

    // Both flags default to false when the property is absent, so a bare Menu falls back to
    // SCE.VAR_FIELDS_MENU alone.
    boolean recUtt = menuNode.getBooleanProperty("recordUtterance", false);
    boolean colMark = menuNode.getBooleanProperty("collectMark", false);
    
    String[] fields;
    // The combined case must be tested first; otherwise the single-flag branches would catch it
    // and drop the other set of fields.
    if (recUtt && colMark)
      fields = VAR_FIELDS_REC_UTTER_COLLECT_MARK;
    else if (recUtt)
      fields = VAR_FIELDS_REC_UTTERANCE;
    else if (colMark) 
      fields = VAR_FIELDS_COLLECT_MARK;
    else
      fields = SCE.VAR_FIELDS_MENU;
      
    return CallflowPlugin.toSet(fields);
  }
  
}
