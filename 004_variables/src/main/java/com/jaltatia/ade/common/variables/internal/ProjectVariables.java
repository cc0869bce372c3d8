/*
 * Holds a project's variables in a map keyed by exact variable name, and saves them to or restores
 * them from a DOM tree. Writing emits one "variable" element per entry, sorted by name ignoring
 * case, with optional edit policy and property children. Reading walks a "projectvariables"
 * element, builds each variable through the factory and stores it with addVariable. The factory
 * must be set before reading, and stored variables must be Variable instances for writing to work.
 */
package com.jaltatia.ade.common.variables.internal;

import com.jaltatia.ade.common.core.utils.IXMLSerializable;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.xml.ElementListIterator;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.ade.common.variables.IProjectVariables;
import com.jaltatia.ade.common.variables.IVariable;
import com.jaltatia.ade.common.variables.VariableEditPolicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ProjectVariables implements IXMLSerializable, IProjectVariables {

    /**
     * Orders by name ignoring case, so "beta" sorts after "Alpha"; names that differ only in case
     * compare equal and keep the order the map gave them, because Collections.sort is stable.
     */
    private final static Comparator<IVariable> VARIABLE_COMPARATOR = new Comparator<IVariable>() {
        public int compare(IVariable o1, IVariable o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    /**
     * Keys are the names as returned by getName(), compared with case; there is one entry per
     * name, so a later add with the same name replaces the earlier variable.
     */
    private Map<String, IVariable> projectVariableMap;
    /**
     * Used only by readFromXML, which throws IllegalStateException while it is unset.
     */
    private VariableFactory variableFactory;

    ProjectVariables() {
        super();
        projectVariableMap = new HashMap<String, IVariable>();
    }

    void setVariableFactory(VariableFactory factory) {
        variableFactory = factory;
    }

    public Collection<IVariable> getVariables() {
        // Returns a new list, so callers can change it without touching the map; its order follows
        // the HashMap and is not fixed.
        return new ArrayList<IVariable>(projectVariableMap.values());
    }

    public IVariable getVariable(String name) {
        return projectVariableMap.get(name);
    }

    public void addVariable(IVariable var) {
        projectVariableMap.put(var.getName(), var);
    }

    public void deleteVariable(IVariable var) {
        // Removal goes by name alone, so a stored variable with the same name is removed even if
        // it is a different object.
        projectVariableMap.remove(var.getName());
    }

    public void renameVariable(IVariable oldVar, IVariable newVar) {
        // oldVar is expected to be the 'before image' of the newVar
        projectVariableMap.remove(oldVar.getName());
        // Removing before putting matters: when both names are equal, e.g. only the value changed,
        // the reverse order would delete the new entry and leave the name unmapped.
        projectVariableMap.put(newVar.getName(), newVar);
    }

    public Object getAdapter(final Class adapter) {
        Object result = null;
        // Only IXMLSerializable is supported; any other class, including IProjectVariables, yields
        // null.
        if (adapter.equals(IXMLSerializable.class)) {
            result = this;
        }
        return result;
    }

    // IXMLSerializable
    public void writeToXML(Document dom, Element parent) throws XMLSerializationException {
        Element projectVars = dom.createElement("projectvariables"); //$NON-NLS-1$
        // With no parent, the element becomes a direct child of the document, i.e. its root
        // element.
        if (parent != null) {
            parent.appendChild(projectVars);
        } else {
            dom.appendChild(projectVars);
        }
        final List<IVariable> values = new ArrayList<IVariable>(projectVariableMap.values());
        Collections.sort(values, VARIABLE_COMPARATOR);

        for (IVariable ivar : values) {
            // The cast fails with ClassCastException if an IVariable of another class was added.
            Variable var = (Variable) ivar;

            Element variable = (Element) projectVars.appendChild(dom.createElement("variable")); //$NON-NLS-1$

            // readFromXML rejects any variable whose version is not exactly "1.0", so changing
            // this value needs a matching change there.
            variable.setAttribute("version", "1.0"); // for persistence
            variable.setAttribute("owner", var.getOwner()); //$NON-NLS-1$
            variable.setAttribute("type", var.getType()); //$NON-NLS-1$
            variable.setAttribute("name", var.getName()); //$NON-NLS-1$
            variable.setAttribute("value", var.getValue()); //$NON-NLS-1$
            variable.setAttribute("factoryID", var.getFactoryID()); //$NON-NLS-1$

            Map<String, Boolean> ep = var.getEditPolicies();

            // The wrapper is written only for a non-null, non-empty map; a variable that never had
            // a policy set has a null map.
            if (ep != null && !ep.isEmpty()) {
                Element editPolicy = (Element) variable.appendChild(dom.createElement("editpolicies")); //$NON-NLS-1$
                for (Map.Entry<String, Boolean> entry : ep.entrySet()) {
                    Element policy = (Element) editPolicy.appendChild(dom.createElement("policy")); //$NON-NLS-1$
                    policy.setAttribute("name", entry.getKey()); //$NON-NLS-1$
                    policy.setAttribute("value", String.valueOf(entry.getValue())); //$NON-NLS-1$
                }
            }

            for (String name : var.getPropertyNames()) {
                String val = var.getProperty(name);
                // getProperty returns an empty string both for missing and for empty values, so
                // dropping these loses nothing on reload.
                if (val.length() == 0) { // skip empty property
                    continue;
                }
                Element property = (Element) variable.appendChild(dom.createElement("property")); //$NON-NLS-1$
                property.setAttribute("name", name); //$NON-NLS-1$
                property.setAttribute("value", val); //$NON-NLS-1$
            }
        }
    }

    public void readFromXML(final Node node) throws XMLSerializationException {
        if (variableFactory == null) {
            throw new IllegalStateException("Variable factory has not been set.");
        }

        // The name check is exact and case-sensitive.
        if (!node.getNodeName().equals("projectvariables")) { //$NON-NLS-1$
            throw new IllegalArgumentException("Expects \"projectvariables\" element"); //$NON-NLS-1$
        }

        for (Iterator iterator = new NodeListIterator(node.getChildNodes()); iterator.hasNext();) {
            Node child = (Node) iterator.next();
            // Whitespace text and comment nodes between elements are skipped; any element other
            // than "variable" throws below.
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Element variable = (Element) child;
            if (variable.getNodeName().equals("variable")) { //$NON-NLS-1$

                if (!variable.getAttribute("version").equals("1.0")) { // for persistence
                    throw new XMLSerializationException("Unsupported version " + variable.getAttribute("version")); //$NON-NLS-1$
                }

                // Initialize edit policies (if any)
                NodeList editPolicyNodes = variable.getElementsByTagName("policy"); //$NON-NLS-1$
                VariableEditPolicy[] ep = null;
                // getElementsByTagName searches all descendants, so policies are found inside the
                // "editpolicies" wrapper; ep stays null when there are none.
                if (editPolicyNodes.getLength() > 0) {
                    ep = new VariableEditPolicy[editPolicyNodes.getLength()];
                    for (int i = 0; i < ep.length; i++) {
                        Element policy = (Element) editPolicyNodes.item(i);
                        // Only the exact text "true" gives true; "TRUE" or a missing value gives
                        // false.
                        ep[i] = new VariableEditPolicy(policy.getAttribute("name"), policy.getAttribute("value")
                            .equals("true"));
                    }
                }

                // Create Variable
                Variable var = variableFactory.newVariable(variable.getAttribute("name"), //$NON-NLS-1$
                    variable.getAttribute("owner"), //$NON-NLS-1$
                    variable.getAttribute("type"), //$NON-NLS-1$
                    variable.getAttribute("value"), //$NON-NLS-1$
                    ep, variable.getAttribute("factoryID")); //$NON-NLS-1$

                // Initialize variable properties (if any)
                NodeList propNodes = variable.getElementsByTagName("property"); //$NON-NLS-1$
                // Like the policies, properties are found at any depth below the variable and are
                // set in document order, so a repeated name keeps the last value.
                Iterator iterator1 = new ElementListIterator(propNodes).iterator();
                while (iterator1.hasNext()) {
                    Element prop = (Element) iterator1.next();
                    var.setProperty(prop.getAttribute("name"), prop.getAttribute("value")); //$NON-NLS-1$
                }

                // A missing name attribute reads as an empty string, which the factory rejects
                // before this point. The map is never cleared, so loaded variables merge with
                // existing ones and replace those of the same name; if a later variable fails,
                // earlier ones stay added.
                addVariable(var);
            } else {
                // Any other element child stops the whole read with an exception.
                throw new XMLSerializationException("Expects \"variable\" node"); //$NON-NLS-1$
            }
        }
    }

}
