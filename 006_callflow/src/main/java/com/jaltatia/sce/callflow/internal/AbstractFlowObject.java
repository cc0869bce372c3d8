package com.jaltatia.sce.callflow.internal;

import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Base for call flow objects: holds a lazily created string property map, a flow object ID and a
 * property change support whose events can be switched off as a whole.
 */
public abstract class AbstractFlowObject implements IFlowObject
{
    /** Propery event name according to JavaBeans Specifications:
     * <br/>&nbsp;&nbsp;&nbsp;&nbsp; -> object added to collection
     */
    public static final String PROP_PRE_ADD = "structure.add.pre";
    /** Propery event name according to JavaBeans Specifications:
     * <br/>&nbsp;&nbsp;&nbsp;&nbsp; -> object added to collection */
    public static final String PROP_POST_ADD = "structure.add.post";
    /** Property event name according to JavaBeans Specifications:
     * <br/>&nbsp;&nbsp;&nbsp;&nbsp; -> object removed from collection.  */
    public static final String PROP_PRE_REMOVE = "structure.remove.pre";
    /** Property event name according to JavaBeans Specifications:
     * <br/>&nbsp;&nbsp;&nbsp;&nbsp; -> object removed from collection.  */
    public static final String PROP_POST_REMOVE = "structure.remove.post";
    /** The constant value indicating that the call flow object is not yet part of a call flow */
    public static final int UNDEFINED_FLOW_OBJECT_ID = -1;

    protected static final int DEFAULT_PROPERTY_MAP_SIZE = 10;
    /**
     * @see #getFlowObjectId()
     * @see #setFlowObjectId(int)
     */
    protected static final String PROP_FLOW_OBJECT_ID  = "prop.flowObjectID";
    /**
     * Stays UNDEFINED_FLOW_OBJECT_ID until an ID is set; assignNewFlowObjectId asserts that one
     * was set first.
     */
    private int flowObjectId = UNDEFINED_FLOW_OBJECT_ID;
    /**
     * Left null until the first non-null value is set, so objects without properties carry no map.
     */
    protected HashMap<String , String> properties = null;
    /**
     * Transient, so it is not serialized with the object; after deserialization this field is null
     * and every fire or listener call would throw until it is replaced.
     */
    private transient PropertyChangeSupport propertyChangeListeners = new PropertyChangeSupport(this);
    /** Flag indicating whether property change and structure change events are fired. */
    private boolean enabledFirePropertyChangeEvents = true;

    /**
     * @see com.jaltatia.sce.callflow.IFlowObject#getPropertyChangeSupport()
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.propertyChangeListeners;
    }

    /**
     * @see com.jaltatia.sce.callflow.IFlowObject#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener l){
        this.propertyChangeListeners.addPropertyChangeListener(l);
    }
    /**
     * @see com.jaltatia.sce.callflow.IFlowObject#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener l){
        this.propertyChangeListeners.removePropertyChangeListener(l);
    }
    /**
     * Fires only when events are enabled and someone listens to this exact property name.
     * PropertyChangeSupport also skips firing when old and new values are equal and non-null.
     */
    protected void firePropertyChange(String prop, Object old, Object newValue){
        if (this.enabledFirePropertyChangeEvents){
            if (propertyChangeListeners.hasListeners(prop)){
                propertyChangeListeners.firePropertyChange(prop, old, newValue);
            }
        }
    }
    /**
     * Structure events always pass null as the old value, so they are never suppressed as equal
     * and always reach listeners of that name.
     */
    protected void fireStructureChange(String prop, Object child){
        if (this.enabledFirePropertyChangeEvents){
            if (propertyChangeListeners.hasListeners(prop)){
                propertyChangeListeners.firePropertyChange(prop, null, child);
            }
        }
    }
    /**
     * @see com.jaltatia.sce.callflow.IFlowObject#getProperty(java.lang.String)
     */
    public String getProperty(String propName) {
        String prop;
        if (null == properties){
            return ""; //$NON-NLS-1$
        } else {
            prop = properties.get(propName);
            if (null == prop){
                return ""; //$NON-NLS-1$;
            } else {
                return prop;
            }
        }
    }
    /**
     * An empty or unset property yields defaultValue; any other text other than "true" (case
     * ignored) yields false.
     */
    public boolean getBooleanProperty(String propName, boolean defaultValue)
    {
        String tmp = getProperty(propName);
        if (tmp.length() != 0)
            return Boolean.valueOf(getProperty(propName)).booleanValue();
        else
            return defaultValue;
    }
    /**
     * @see com.jaltatia.sce.callflow.IFlowObject#setProperty(java.lang.String, java.lang.String)
     */
    public void setProperty(String propName, String propValue){
        // A null value is stored as "" but the event carries null as the new value; the old value
        // sent is "" when the key was unset.
        if (null == this.properties){
            if (null == propValue){
                // no need to create an empty property map; the putting of the new value will be a null-op
                return;
            }
            // Created only when there is a real value to store, keeping the null map for objects
            // that never set one.
            this.properties = new HashMap<String , String>(DEFAULT_PROPERTY_MAP_SIZE);
        }
        String oldValue = getProperty(propName);
        this.properties.put(propName, ((null==propValue) ? "" : propValue)); //$NON-NLS-1$
        this.firePropertyChange(propName, oldValue, propValue);
    }
    public void establishObjectLinks(){

    }
    /**
     * Gets the flow object ID.
     *
     * @return the flow object ID
     */
    public int getFlowObjectId() {
        return this.flowObjectId;
    }
    /**
     * Sets the Flow Object ID.  (the default is UNDEFINED_FLOW_OBJECT_ID)<p>
     * It is not recommended that clients call.  Use {@link #assignNewFlowObjectId(int)} instead.
     * @param id new ID
     */
    public void setFlowObjectId(int id){
        this.flowObjectId = id;
    }
    /**
     * Assigns a new Flow Object ID.<p>
     * This version supports nofification by a property change event.
     * @param id new ID
     */
    public void assignNewFlowObjectId(int id){
        // Only for objects that already have an ID; first assignment must go through
        // setFlowObjectId, which fires no event.
        Assert.isTrue(getFlowObjectId() != UNDEFINED_FLOW_OBJECT_ID);
        int old = getFlowObjectId();
        this.flowObjectId = id;
        firePropertyChange(PROP_FLOW_OBJECT_ID, new Integer(old), new Integer(id));
    }
    /**
     * This implementation provides the best possible identification.
     * The format is <i>"name" ID#xx (..internal.AbstractFlowObject)</i><br>
     * where:<br><i>
     *  - name = the name property of the flow object<br>
     *  - ID#xx = the identification of the flow object<br>
     *  - internal.AbstractFlowObject = the last package segment and class name of the flow object<br>
     */
    @Override
    public String toString() {
        // Example: class a.b.internal.Foo named X with ID 3 gives "X" ID#3 (..internal.Foo).
        StringBuilder sb = new StringBuilder();
        sb.append('"').append(getProperty("Name")).append("\" ID#").append(getFlowObjectId()); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(" (.."); //$NON-NLS-1$
        String s = this.getClass().getName();
        int i = s.lastIndexOf('.');
        // The second search starts before the last dot to find the one before it. With no package,
        // i stays -1 and substring(-1) throws; with one package segment it gives -1 as well and
        // also throws.
        i = s.lastIndexOf('.', i - 1);
        sb.append (s.substring(i));
        sb.append(')');
        return sb.toString();
    }
    /**
     * When off, both property and structure change events are dropped, not queued.
     */
    protected void setEnabledFirePropertyChangeEvents(boolean enabledFirePropertyChangeEvents) {
        this.enabledFirePropertyChangeEvents = enabledFirePropertyChangeEvents;
    }
    /**
     * Gets the resource references.
     *
     * @return the resource references
     */
    public Set<ResourceReference> getResourceReferences()
    {
        return null;
    }
    /**
     * Update the properties with new values if references to updated resources occured
     * during resource remapping
     *
     * @param pasteOperation the paste operation containing the remappings
     * to be applied
     */
    public void updatePostPasteReferences(PasteOperation pasteOperation)
    {
    }

    /**
     * The add and remove notifiers pass this object as the new value of the structure event, so
     * listeners get the affected child.
     */
    public void addPreNotify()
    {
        fireStructureChange(PROP_PRE_ADD,this);
    }

    public void addPostNotify()
    {
        fireStructureChange(PROP_POST_ADD,this);
    }

    public void removePreNotify()
    {
        fireStructureChange(PROP_PRE_REMOVE,this);
    }

    public void removePostNotify()
    {
        fireStructureChange(PROP_POST_REMOVE,this);
    }
}
