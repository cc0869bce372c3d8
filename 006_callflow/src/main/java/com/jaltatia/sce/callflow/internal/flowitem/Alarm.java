package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * @deprecated Alarm - No longer supported by the UI
 * 
 * Flowitem that represents an alarm. Alarm items are currently not configurable
 * via the UI.
 */
@Deprecated
public class Alarm extends FlowItem {

  /**
   * Constant for the "priority type" property id.
   */
  public static final String PROP_PRIORITYTYPE = "Alarm.PriorityType";//$NON-NLS-1$

  /**
   * Constant for the "description" property id.
   */
  public static final String PROP_DESCRIPTION = "Alarm.Description";//$NON-NLS-1$

  /**
   * Priority type values
   */
  public static final class PriorityType {

    private static final String TYPE_LOW = "Low"; //$NON-NLS-1$
    private static final String TYPE_HIGH = "High"; //$NON-NLS-1$
    private static final String TYPE_INFO = "Info"; //$NON-NLS-1$
    /**
     * Unlike the other values this one is upper case, and the match in getPriorityType is
     * case-sensitive.
     */
    private static final String TYPE_EMERGENCY = "EMERGENCY"; //$NON-NLS-1$

    /**
     * Any unrecognized string falls back to low priority. A null argument throws
     * NullPointerException, because equals is called on it.
     */
    private static PriorityType getPriorityType(String type) {
      if (type.equals(TYPE_LOW))
        return PRIORITYTYPE_LOW;
      else if (type.equals(TYPE_HIGH))
        return PRIORITYTYPE_HIGH;
      else if (type.equals(TYPE_INFO))
        return PRIORITYTYPE_INFO;
      else if (type.equals(TYPE_EMERGENCY))
        return PRIORITYTYPE_EMERGENCY;
      else
        return PRIORITYTYPE_LOW;
    }

    private String type;

    /**
     * The constructor is private, so the four PRIORITYTYPE_* constants are the only instances and
     * can be compared with ==.
     */
    private PriorityType(String type) {
      this.type = type;
    }

    /**
     * Gets the string representation for the priority type.
     * 
     * @return that standard "string" value for the priority type
     */
    public String getTypeString() {
      return type;
    }
  }

  /**
   * Priority type of low
   */
  public static final PriorityType PRIORITYTYPE_LOW = new PriorityType(
                                                                       PriorityType.TYPE_LOW);

  /**
   * Priority type of high
   */
  public static final PriorityType PRIORITYTYPE_HIGH = new PriorityType(
                                                                        PriorityType.TYPE_HIGH);

  /**
   * Priority type of information
   */
  public static final PriorityType PRIORITYTYPE_INFO = new PriorityType(
                                                                        PriorityType.TYPE_INFO);

  /**
   * Priority type of emergency
   */
  public static final PriorityType PRIORITYTYPE_EMERGENCY = new PriorityType(
                                                                             PriorityType.TYPE_EMERGENCY);

  /**
   * Gets the priority type. Defaults to low priority
   * 
   * @return the priority type
   */
  public PriorityType getPriorityType() {
    return PriorityType.getPriorityType(getProperty(PROP_PRIORITYTYPE));
  }

  /**
   * Sets the priority type
   * 
   * @param priorityType - the priority type
   */
  public void setPriorityType(PriorityType priorityType) {
    // Stores the string form, which getPriorityType maps back to the same constant.
    setProperty(PROP_PRIORITYTYPE, priorityType.getTypeString());
  }

}
