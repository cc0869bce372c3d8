package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * The class that represents a flow item of type that is missing/unknown/not supported  (does not have the properties to describe 
 * it but we should be able to display it).
 * 
 */
public class MissingFlowItem extends FlowItem
{
  private String typeID = null;
  
  /**
   * Sets the type of the flow item.
   * 
   * @param typeID A flow node typeID. An empty value is treated as null.
   */
  public void setTypeID(String typeID)
  {
    // An empty string is stored as null, so getTypeID falls back to the inherited type instead of
    // returning "".
    if (typeID != null && typeID.length() == 0) typeID = null;
    this.typeID = typeID;
  }
  
  /**
   * Returns the type set on this item, or the inherited type if none was set.
   *
   * @return the typeID of this item
   */
  public String getTypeID()
  {
    // The explicitly set type wins; null means nothing was set.
    return typeID != null ? typeID : super.getTypeID();
  }

}
