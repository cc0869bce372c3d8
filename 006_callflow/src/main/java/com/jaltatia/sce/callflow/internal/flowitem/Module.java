package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IEventHandler;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;

/**
 * Represents the flow item that corresponds to the flow node for a module instance (see {@link com.jaltatia.sce.callflow.internal.appflow.Module}).
 */
public class Module extends RootFlowItem
{
  /**
   * Filled lazily by initializeModuleSettings. While it stays null, every lookup is repeated and
   * every child is refused.
   */
  private IModuleDescriptor moduleDescriptor = null;
  private boolean canAddInputParams = false;
  private boolean canAddOutputParams = false;
  
  /**
   * A Module instance accepts a special kind of input/output params 
   * that are added specifically to a given instance of a module type.
   */
  @Override
  public boolean acceptChild(Class childClass)
  {
    // If the module type cannot be resolved, no child of any kind is accepted.
    if (initializeModuleSettings())
    {
      if (childClass.equals(ModuleInParameter.class))
        return canAddInputParams;
      else if (childClass.equals(ModuleOutParameter.class))
        return canAddOutputParams;
      else if (IEventHandler.class.isAssignableFrom(childClass))
      {
        // OnDisconnect is limited to one per module instance; any other event handler is always
        // accepted.
        if (childClass.equals(OnDisconnect.class))
        {
          // only one onDisconnect is allowed
          if (childCountByType(new Class[] {childClass}, false)[0] == 0)
            return true;
        }
        else
          return true;
      }
    }
    // Also reached for types that are neither parameters nor event handlers, and for a second
    // OnDisconnect.
    return false;
  }
  
  /*
   * Returns true if the module settings have been initialized ok; false otherwise.
   */ 
  private boolean initializeModuleSettings()
  {
    // The descriptor and both capability flags are resolved only once. After a successful lookup,
    // later calls return true without touching the module manager.
    if (moduleDescriptor == null)
    {
      IAppFlowNode flowNode = getFlowNode();
      String moduleType = flowNode.getProperty(ModuleParameter.MODULE_TYPE_ID);
      
      IModuleManager moduleMgr = CorePlugin.getDefault().getModuleManager();
      moduleDescriptor = moduleMgr.getModuleDescriptor(moduleType);
      
      // A failed lookup is not cached, so it is retried and logged again on each call.
      if (moduleDescriptor == null)
      {
        Log.logErrorMessage("Module type \"" + moduleType + "\" could not be found in the workspace.  " +
        "Please make sure this module is imported back into the the " + 
        "Orchestration Designer" + " environment.", CallflowPlugin.getPluginId());
        return false;
      }  
      // These flags decide whether ModuleInParameter and ModuleOutParameter children may be added.
      canAddInputParams = moduleDescriptor.canModifyInputs(); 
      canAddOutputParams = moduleDescriptor.canModifyOutputs();
    }
    return true;
  }
}
