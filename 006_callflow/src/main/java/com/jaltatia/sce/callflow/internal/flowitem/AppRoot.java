package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IEventHandler;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Application flow item object implementation.
 */
public class AppRoot extends RootFlowItem implements IFlowObjectReference {
  /**
   * These are the only child types this root accepts. Some of them may appear only once; see
   * acceptChild.
   */
  private static final Class[] ALLOWED_SUB_ITEMS = new Class[] { Link.class,
    Property.class, ExternalProperty.class, IEventHandler.class,
    InputParameter.class, FlushPromptQueue.class, CaptureExpression.class };

  /**
   * Start node node property
   */
  public static final String PROP_START_NODE_ID = "StartNodeID";//$NON-NLS-1$

  /** Name of the property specifying the name of the linked node */
  public static final String PROP_LINKED_NODE = "LinkedNode"; //$NON-NLS-1$

  /**
   * Relays a rename of the linked start node as a LinkedNode change on this object, so anything
   * showing the link name stays up to date.
   */
  private PropertyChangeListener linkedNodeListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("Name")) {
        firePropertyChange(PROP_LINKED_NODE, evt.getOldValue(), evt
          .getNewValue());
      }
    }
  };

  protected Class[] getSupportedChildTypes() {
    return ALLOWED_SUB_ITEMS;
  }

  /**
   * For the listed types, a second child of the same type is refused. Example: with one Property
   * already present, adding another returns false.
   */
  @Override
  public boolean acceptChild(final Class childClass) {
    // these child types are accepted only once
    if (childClass.equals(Property.class)
        || childClass.equals(FlushPromptQueue.class)
        || childClass.equals(OnDisconnect.class)
        || childClass.equals(OnSessionTimeout.class)
        || childClass.equals(NoInput.class) || childClass.equals(NoMatch.class)) {
      return (childCountByType(new Class[] { childClass }, false)[0] == 0);
    }
    return super.acceptChild(childClass);
  }

  /**
   * Gets a reference to "this" flow object
   * 
   * @see com.jaltatia.sce.callflow.IFlowObjectReference#getFlowObject()
   */
  public IFlowObject getFlowObject() {
    return this;
  }

  /**
   * Gets the referenced flow object Id.
   * 
   * @return a flow object Id, or <code>-1</code> if no referenced flow object
   */
  public int getReferenceObjectId() {
    // Get the node ID property. If it is blank no reference is set.
    String tmp = getProperty(PROP_START_NODE_ID);
    // An empty value means no reference. A non-numeric value throws NumberFormatException.
    if (tmp.length() != 0) {
      return Integer.parseInt(tmp);
    }

    // No reference has been set
    return -1;
  }

  /**
   * Gets the flow object referenced by this object.
   * 
   * @return the referenced flow object or <code>null</code> if no reference
   */
  public IFlowObject getReferenceObject() {
    // Depends on getFlow() being set; the result is null when the ID is -1 or the node is not
    // found.
    return getFlow().getNode(getReferenceObjectId());
  }

  /**
   * Sets the referenced flow object for this object.
   * 
   * @param object the object to reference
   * 
   * @throws IllegalArgumentException if the specified object is not accepted
   */
  public void setReferenceObject(IFlowObject object)
      throws IllegalArgumentException {
    // get the ID to save
    int nodeId = (object != null) ? object.getFlowObjectId() : -1;

    // Update the start node property - no need to do this if the reference
    // is not changing
    if (getReferenceObjectId() != nodeId) {
      // The listener must move from the old node to the new one before the ID changes, because
      // getReferenceObject reads the current ID.
      IFlowObject old = getReferenceObject();
      if (old != null) {
        old.removePropertyChangeListener(linkedNodeListener);
      }
      if (object != null) {
        object.addPropertyChangeListener(linkedNodeListener);
      }
      setProperty(PROP_START_NODE_ID, String.valueOf(nodeId));
    }
  }
}
