package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IImplicitVariableField;

/**
 * Represents the flow item that corresponds to a param item which is a child of a "platform specific" object (see {@link PlatformObject}).
 * 
 */
public class PlatformObjectOutParam extends FlowItem implements IImplicitVariableField 
{
  /**
   * see interface {@link IImplicitVariableField}
   */
  public String getFieldName()
  {
    return getName();
  }

  /**
   * see interface {@link IImplicitVariableField}
   */
  public IImplicitVariable getVariable()
  {
    // Assumes this param is always a direct child of a PlatformObject; any other parent makes the
    // cast throw.
    return (PlatformObject)getParent();
  }

}
