package com.jaltatia.ade.common.variables.internal;

import com.jaltatia.ade.common.variables.IVariable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A named value with owner, type and factory ID, plus optional edit policies and string
 * properties. The string fields are never null once set through their setters; the policy and
 * property maps stay null until first written.
 */
class Variable implements IAdaptable, Cloneable, IVariable {

    final static String EMPTY_STRING = "";

    private String name;
    private String value;
    private String owner;
    private String type;
    private String factoryID;
    private Map<String, Boolean> editPolicies;
    private Map<String, String> properties;

    Variable() {
        name = EMPTY_STRING;
        value = EMPTY_STRING;
        owner = EMPTY_STRING;
        type = EMPTY_STRING;
        factoryID = EMPTY_STRING;
        // Leaving these null lets equals and serialization tell "no policies" apart from policies
        // that exist.
        editPolicies = null; // edit policies are NOT initialized
        properties = null; // properties are NOT initialized
    }

    Map<String, Boolean> getEditPolicies() {
        return editPolicies;
    }

    /**
     * Gets the variable name.
     * If the name was initialized to <code>null</code>,
     * the method returns an empty <code>String</code> instead.
     * @return a valid <code>String</code>
     */
    public String getName() {
        // Never null: the constructor and setName both replace null with an empty string.
        return name;
    }

    /**
     * Sets the variable name. If <code>null</code> is passed as the name
     * argument, the variable name is set to an empty <code>String</code>.
     * @param name a valid <code>String</code> or <code>null</code>
     */
    void setName(String name) {
        this.name = (name != null) ? name : EMPTY_STRING;
    }

    /**
     * Gets the variable owner.
     * <p>
     * Even though the owner can be set to <code>null</code>, this method will
     * return an empty <code>String</code>.
     * @return a valid <code>String</code>
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Gets the variable type.
     * <p>
     * This method will return an empty <code>String</code> even if the
     * underlying value is <code>null</code>.
     * @return a valid <code>String</code>
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the variable owner. If <code>null</code> is passed, the owner is
     * set to an empty <code>String</code>.
     * @param owner a valid <code>String</code> or <code>null</code>
     */
    void setOwner(String owner) {
        this.owner = (owner != null) ? owner : EMPTY_STRING;
    }

    /**
     * Sets the variable type. If <code>null</code> is passed, the type is
     * set to an empty <code>String</code>.
     * @param type a valid <code>String</code> or <code>null</code>
     */
    void setType(String type) {
        this.type = (type != null) ? type : EMPTY_STRING;
    }

    /**
     * Gets the variable value. If the value is not set, the method returns an
     * empty <code>String</code>.
     * @return the variable <code>value</code> as a non-null <code>String</code>.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the variable value as a <code>String</code>. If the <code>value</code>
     * argument is <code>null</code> the variable value is set to an empty <code>String</code>.
     * @param value a valid <code>String</code> or <code>null</code>
     */
    void setValue(String value) {
        this.value = (value != null) ? value : EMPTY_STRING;
    }

    public String getFactoryID() {
        return factoryID;
    }

    /**
     * Sets the factory ID associated with this variable instance.<br>
     * If <code>null</code> is passed to this method the factory ID is set
     * to an empty <code>String</code> instead. If the underlying factory ID
     * is not set, the {@link #getFactoryID()} will return an empty <code>String</code>.
     * @param factoryID the variable factory ID as a <code>String</code> or <code>null</code>
     */
    void setFactoryID(String factoryID) {
        this.factoryID = (factoryID != null) ? factoryID : EMPTY_STRING;
    }

    /* Edit policies */

    /**
     * Gets the edit policy value. The edit policy name defines the name of the
     * edit policy with the value to be obtained.
     * @return <code>true</code> if no edit policy exists with the specified name,
     * otherwise the policy value associated with the policy name is returned.
     */
    public boolean getEditPolicyValue(String policyName) {
        Boolean value = null;
        if (editPolicies != null) {
            value = editPolicies.get(policyName);
        }
        // A policy that is missing, or when no policies exist, counts as allowed (true).
        return (value != null) ? value.booleanValue() : true;
    }

    /**
     * Sets the edit policy value. The edit policy name defines the name of the
     * edit policy with the value to be set. If no such policy exists it will be
     * created on the fly.
     */
    void setEditPolicyValue(String policyName, boolean value) {
        if (editPolicies == null) {
            editPolicies = new HashMap<String, Boolean>();
        }
        editPolicies.put(policyName, new Boolean(value));
    }

    public Collection<String> getEditPolicyNames() {
        if (editPolicies != null) {
            // Returns the live key set, so removing a name through it also removes that policy.
            return editPolicies.keySet();
        }
        return Collections.emptySet();
    }

    /* IAdaptable */

    public Object getAdapter(final Class adapter) {
        // Supported adapters: Cloneable.class and IAdaptable.class

        if (adapter.equals(Cloneable.class)) {
            return this;
        } else if (adapter.equals(IAdaptable.class)) {
            return this;
        }
        return null;
    }

    /**
     * Both maps are copied, so changing the clone's policies or properties leaves this variable
     * untouched. The string fields and factory ID come from the shallow copy.
     */
    public Object clone() {
        Variable clone = null;
        try {
            clone = (Variable) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new IllegalStateException(e);
        }
        clone.setName(this.getName());
        clone.setOwner(this.getOwner());
        clone.setType(this.getType());
        clone.setValue(this.getValue());
        if (editPolicies != null) {
            clone.editPolicies = new HashMap<String, Boolean>(this.editPolicies);
        }
        if (properties != null) {
            clone.properties = new HashMap<String, String>(this.properties);
        }
        return clone;
    }

    /**
     * Compares name, owner, type and edit policies only; value, factory ID and properties are
     * ignored. Policies are checked from this side only, so extra keys in the other map are not
     * noticed and the relation can be asymmetric. hashCode is not overridden to match.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Variable) {
            boolean equal = true;

            Variable v = (Variable) obj;
            equal &= this.getName().equals(v.getName());
            equal &= this.getOwner().equals(v.getOwner());
            equal &= this.getType().equals(v.getType());

            if (equal) { // compare edit policies
                Map<String, Boolean> m1 = this.getEditPolicies();
                Map<String, Boolean> m2 = v.getEditPolicies();

                if (m1 != null && m2 != null) {
                    Iterator iter = m1.entrySet().iterator();
                    while (iter.hasNext() && equal) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        equal &= entry.getValue().equals(m2.get(entry.getKey()));
                    }
                } else if (m1 != null || m2 != null) {
                    equal = false;
                }
            }
            return equal;
        }
        // For anything that is not a Variable this falls back to identity.
        return super.equals(obj);
    }

    /* Variable properties */

    /**
     * Gets a particular variable property. All property values must be
     * uniquely identified by specifying a valid property name. If the property
     * was not found, an empty <code>String</code> will be returned instead.
     * @param name the property for which to get the value
     * @return the value of the property resolved by its name. If the property
     * was not found, an empty <code>String</code> will be returned instead.
     */
    public String getProperty(String name) {
        String prop = null;
        if (properties != null) {
            prop = properties.get(name);
        }
        return (prop != null) ? prop : EMPTY_STRING;
    }

    /**
     * Returns a <code>Collection</code> of property names.
     * @return a <code>Collection</code> of property names or an empty
     * collection if no properties were set.
     */
    public Collection<String> getPropertyNames() {
        Set<String> keySet = Collections.emptySet();
        if (properties != null) {
            keySet = properties.keySet();
        }
        return keySet;
    }

    /**
     * Sets a particular variable property. If the property specified by its
     * name does not exist, it will be created on the fly.
     * <p>
     * <b>Note</b>: empty properties (ones that have empty <code>String</code>
     * value) are skipped on serialization, since {@link #getProperty(String)}
     * returns an empty <code>String</code> for non-existing properties anyway.
     * @param name variable property name
     * @param value variable property value
     */
    void setProperty(String name, String value) {
        if (properties == null) {
            properties = new HashMap<String, String>();
        }
        // A null value is stored as given, but getProperty reports it as an empty string, and
        // serialization would then fail on its length.
        properties.put(name, value);
    }

    /**
     * Removes particular variable property. If no such property was found, this
     * method does nothing.
     * @param name the name of the property to remove
     * @return <code>true</code> if the property was removed, or <code>false</code>
     * if no matching property was found
     */
    boolean removeProperty(String name) {
        if (properties != null) {
            boolean removed = properties.remove(name) != null;
            // Setting the map back to null on empty matches the initial state, so getPropertyNames
            // falls back to the empty set.
            if (properties.isEmpty()) { // saves memory
                properties = null;
            }
            return removed;
        }
        return false;
    }
}
