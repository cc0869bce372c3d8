package com.jaltatia.sce.callflow.ui;

/**
 * UI Action extensions for the Eclipse UI.
 *
 */
public interface ICallflowUIActionConstants
{
  /** Select and edit a Java class.
   */
  String EDIT_JAVA_CLASS = "editJavaClass"; //$NON-NLS-1$

   /**
   * This action handles setting breakpoints in the callflow.
   */
  String SET_BREAKPOINT = "setbreakpoint"; //$NON-NLS-1$
  
  /**
   * Sets a breakpoint on a single flow item, as opposed to a whole node.
   */
  String SET_ITEM_BREAKPOINT = "setitembreakpoint"; //$NON-NLS-1$
 
  /**
   * The enablement ids turn existing breakpoints on or off without removing them.
   */
  String SET_BREAKPOINT_ENABLEMENT = "setbreakpointenablement"; //$NON-NLS-1$
  
  String SET_ITEM_BREAKPOINT_ENABLEMENT = "setitembreakpointenablement"; //$NON-NLS-1$
   
  /**
   * Open a flow item's prompt or grammar in an external editor.
   */
  String OPEN_FLOW_ITEM_PROMPT_EDITOR = "openFlowItemPromptExternalEditor"; //$NON-NLS-1$
  
  String OPEN_FLOW_ITEM_GRAMMAR_EDITOR = "openFlowItemGrammarExternalEditor"; //$NON-NLS-1$
  
  @Deprecated
  String OPEN_FLOW_ITEM_DB_EXT_EDITOR =
    "openFlowItemDBOperationExternalEditor"; //$NON-NLS-1$
  
  @Deprecated
  String OPEN_FLOW_ITEM_WS_EXT_EDITOR =
    "openFlowItemWSOperationExternalEditor"; //$NON-NLS-1$
  
  /**
   * Action ids for referenced-node visibility, symbolic nodes and opening node details.
   */
  String SET_REFERENCED_NODE_VISIBLE = "setReferencedNodeVisible"; //$NON-NLS-1$
  
  String CREATE_SYMBOLIC_NODE = "createSymbolicNode"; //$NON-NLS-1$
  
  String OPEN_FLOW_NODE = "openNodeDetails"; //$NON-NLS-1$
  
  /**
   * This action will recalculate the location of the bendpoints in a connection.
   */
  String REDRAW_CONNECTION_BENDPOINTS = "redrawBendpoints"; //$NON-NLS-1$
  
  /** The 'Customize Form' action pops up a dialog allowing custom settings
   * to be specified for the form associated with the selected item.
   */
  String CUSTOMIZE_FORM = "customizeform"; //$NON-NLS-1$
}
