package com.jaltatia.sce.core.utils;

import com.jaltatia.ade.common.core.utils.IPropertyProvider;
import com.jaltatia.ade.common.core.utils.IXMLSerializable;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.EmptyIterator;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A hash map-based property store.
 *
 */
public class PropertyStore implements IPropertyProvider, IXMLSerializable,
		IPropertyStore {
	/**
	 * Serialized on the store and on every property element; readFromXML rejects any other
	 * non-empty version.
	 */
	private static final String VERSION = "1.0";
	/**
	 * Separates nested store ids from the property name, e.g. "a.b.c" is property "c" in store "b"
	 * nested in store "a".
	 */
	private static final char NAME_DELIMITER = '.';
	// xml elements and attributes
	private static final String ELEM_PROPERTYSTORE = "propertystore";
	private static final String ELEM_PROPERTYMAP = "propertymap";
	private static final String ELEM_PROPERTY = "property";
	private static final String ELEM_NESTEDPROPERTYSTORE = "nestedpropertystore";
	private static final String ATTRIB_ID = "id";
	private static final String ATTRIB_NAME = "name";
	private static final String ATTRIB_VALUE = "value";
	private static final String ATTRIB_VERSION = "version";

	// The ID for this property store.
	private String id;
	// This object propagates an event to registered listeners (if any)
	// whenever property value has been changed in this store.
	private PropertyChangeSupport propertyChangeSupport;
	/**
	 * Attribute map. Using lazy loading, therefore it may be null if no
	 * attributes were ever accessed.
	 */
	private Map<String, String> attributesMap;
	// property map <name, value>
	private Map<String, String> propertyMap;
	// nested property stores id->store
	private Map<String, IPropertyStore> propertyStoreMap;

	/**
	 * The property and nested store maps start as null and are created on the first put, so every
	 * reader must null-check them.
	 */
	public PropertyStore(String id) {
		setId(id);
		propertyMap = null;
		propertyStoreMap = null;
		propertyChangeSupport = null;
	}

	/**
	 * Returns the store id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the store id.
	 */
	public void setId(String newId) {
		id = newId;
	}

	public String getAttribute(String name) {
		// Missing attributes read as an empty string, never null.
		Object value = getAttributesMap().get(name);
		return (value != null ? (String) value : "");
	}

	public void setAttribute(String name, String value) {
		getAttributesMap().put(name, value);
	}

	private Map<String, String> getAttributesMap() {
		if (attributesMap == null) {
			attributesMap = new HashMap<String, String>();
		}
		return attributesMap;
	}

	/**
	 * Adds a <code>PropertyChangeListener</code>.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	/**
	 * Removes a <code>PropertyChangeListener</code>.
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(l);
		}
	}

	/**
	 * Resolves the property store that contains the property with the specified
	 * name. If the store cannot be found then it is created (if told to do so).
	 */
	private PropertyStore resolvePropertyStore(String propName,
			boolean create) {
		// Only the first delimiter is consumed per level; the rest of the path is handed to the
		// nested store recursively.
		int index = propName.indexOf(NAME_DELIMITER
		);
		// is local property store?
		if (index == -1) {
			return this;
		}
		// compose the uri for the property store
		PropertyStore nested = (PropertyStore) getPropertyStore(propName
				.substring(0, index));
		if (nested == null) {
			// if not create flag is set then return null
			if (!create) {
				return null;
			}
			// add a new property store
			nested = new PropertyStore(propName.substring(0, index));
			putPropertyStore(nested);
		}
		// recursively invoke this method to get the nested stores
		return nested.resolvePropertyStore(propName.substring(index + 1),
				create);
	}

	/**
	 * Takes the bare local name; the caller has already stripped the store path.
	 */
	private String doGetProperty(String propName) {
		String value = null;
		if (propertyMap != null) {
			value = propertyMap.get(propName);
		}
		return (value != null ? value : "");
	}

	/**
	 * Returns option under the specified path.
	 * 
	 * @param propName
	 *            option path
	 * 
	 * @return returns <code>String</code> representation of the property.
	 *         Empty string is returned if the option is not found.
	 */
	public String getProperty(String propName) {
		// Lookup never creates stores; an unknown path yields an empty string, the same as an
		// unset property.
		PropertyStore propStore = resolvePropertyStore(propName, false);
		return (propStore != null ? propStore
				.doGetProperty(resolvePropertyName(propName)) : "");
	}

	/**
	 * Returns the values of all the properties from this store.
	 * @return collection of String property values, or null if no properties
	 *         are set
	 */
	public Collection<String> getPropertyValues() {
		// Returns the live map view, so later sets and removals show through it; null means no
		// properties have been set.
		if (this.propertyMap != null) {
			return propertyMap.values();
		}
		return null;
	}

	/**
	 * propName is already local here, so getProperty finds no delimiter and reads this store's own
	 * map.
	 */
	private void doSetProperty(String propName, String propValue) {
		String oldValue = getProperty(propName);
		// if old value is equal new new one then return
		if (propValue != null && propValue.equals(oldValue)) {
			return;
		}
		// if value is null or empty then remove it from the property map
		if ((propValue == null || propValue.length() == 0)
				&& propertyMap != null) {
			propertyMap.remove(propName);
			// if there are no properties then release the map obj
			if (propertyMap.size() == 0) {
				// Dropping an empty map keeps the rule that null means no properties.
				propertyMap = null;
			}
			// notify the propert store has changed
			firePropertyChanged(propName, oldValue, "");
			return;
		}
		// create the map obj if necessary
		if (propertyMap == null) {
			propertyMap = new HashMap<String, String>();
		}
		// store the property-value pair
		propertyMap.put(propName, propValue);
		// notify the propert store has changed
		firePropertyChanged(propName, oldValue, propValue);
	}

	/**
	 * Sets option under the specified path. If this store is not found then it
	 * is created.
	 * 
	 * @param propName
	 *            property path
	 * @param propValue
	 *            text representation of property value.
	 */
	public void setProperty(String propName, String propValue) {
		PropertyStore propStore = resolvePropertyStore(propName, true);
		propStore.doSetProperty(resolvePropertyName(propName), propValue);
	}

	/**
	 * Returns property name without parent store IDs.
	 */
	private String resolvePropertyName(String propName) {
		// Uses the last delimiter, so the result is always the final path segment.
		int index = propName.lastIndexOf(NAME_DELIMITER
		);
		return (index != -1 ? propName.substring(index + 1) : propName);
	}

	/**
	 * Notifies listeners, if any are registered.
	 * 
	 * @param propName
	 *            name of the trigger property
	 * @param oldValue
	 *            old property value
	 * @param newValue
	 *            new property value
	 * 
	 */
	private void firePropertyChanged(String propName, String oldValue,
			String newValue) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.firePropertyChange(propName, oldValue,
					newValue);
		}
	}

	/** {@inheritDoc} */
	public IPropertyStore getPropertyStore(String id) {
		// check self
		if (getId().equals(id)) {
			return this;
		}
		IPropertyStore propStore = null;
		if (propertyStoreMap != null) {
			propStore = propertyStoreMap.get(id);
		}
		return propStore;
	}

	private Iterator propertyStoreIterator() {
		// Values are cast to PropertyStore by writeToXML, so only PropertyStore instances can be
		// serialized as nested stores.
		return (propertyStoreMap != null ? propertyStoreMap.values().iterator()
				: EmptyIterator.EMPTY_ITERATOR);
	}

	/**
	 * Adds a nested property store.
	 */
	public void putPropertyStore(IPropertyStore propStore) {
		if (propertyStoreMap == null) {
			propertyStoreMap = new HashMap<String, IPropertyStore>();
		}
		// Keyed by the store's id at the time of insertion; a later setId does not re-key the
		// entry, and an existing store with the same id is replaced.
		propertyStoreMap.put(propStore.getId(), propStore);
	}

	/**
	 * Returns all nested IPropertyStore Ids or an empty collection if there is
	 * no nested property stores
	 * 
	 * @return collection of IPropertyStore Ids
	 */
	public Collection<String> getNestedPropertyStoreIds() {
		if (propertyStoreMap != null) {
			// Live key view of the nested map, not a copy.
			return propertyStoreMap.keySet();
		}
		return Collections.emptySet();
	}

	/**
	 * Removes a nested property store.
	 */
	public IPropertyStore removePropertyStore(String id) {
		if (propertyStoreMap != null) {
			// The cast fails for a nested IPropertyStore that is not a PropertyStore.
			return (PropertyStore) propertyStoreMap.remove(id);
		}
		return null;
	}

	// ////////////////////////////////////
	// Implementation of IXMLSerializable
	// ////////////////////////////////////
	public void writeToXML(Document dom, Element parent)
			throws XMLSerializationException {
		Element propStore = dom.createElement(ELEM_PROPERTYSTORE);
		// if parent is the document root or null then append to doc, else
		// append to parent
		Node appendTo;
		// With a null parent the element becomes the document root, so the document must not
		// already have one.
		if (parent != null){
			appendTo = parent;
		}
		else{
			appendTo = dom;
		}
		appendTo.appendChild(propStore);
		propStore.setAttribute(ATTRIB_ID, getId());
		propStore.setAttribute(ATTRIB_VERSION, VERSION);

		// Custom attributes are written after id and version, so an attribute named "id" or
		// "version" overwrites those values.
		for (Iterator<String> i = getAttributesMap().keySet().iterator(); i
				.hasNext();) {
			String attrName = i.next();
			propStore.setAttribute(attrName, getAttributesMap().get(attrName));
		}

		// create propertymap element
		Element props = (Element) propStore.appendChild(dom
				.createElement(ELEM_PROPERTYMAP));

		// iterate properties and create property elements
		if (propertyMap != null) {
			for (Iterator it = propertyMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();

				// create the property element and the attributes
				Element prop = (Element) props.appendChild(dom
						.createElement(ELEM_PROPERTY));
				prop.setAttribute(ATTRIB_NAME, (String) entry.getKey());
				prop.setAttribute(ATTRIB_VALUE, (String) entry.getValue());

				// Each property carries its own version, which readFromXML checks separately.
				prop.setAttribute(ATTRIB_VERSION, VERSION);
			}
		}
		// create nestedpropertystore element
		Element nested = (Element) propStore.appendChild(dom
				.createElement(ELEM_NESTEDPROPERTYSTORE));
		// Recursion writes each nested store inside the nestedpropertystore element, mirroring the
		// structure read back by readFromXML.
		for (Iterator it = propertyStoreIterator(); it.hasNext();) {
			PropertyStore propStoreObject = (PropertyStore) it.next();
			propStoreObject.writeToXML(dom, nested);
		}
	}

	public void readFromXML(Node node) throws XMLSerializationException {
		if (node.getNodeType() != Node.ELEMENT_NODE
				|| !node.getNodeName().equals(ELEM_PROPERTYSTORE)) {
			throw new XMLSerializationException(
					"Invalid node type.  Expects \""
							+ ELEM_PROPERTYSTORE
							+ "\" element.");
		}

		// load the id attribute
		Element propStore = (Element) node;
		// A missing id attribute gives an empty string, not null.
		setId(propStore.getAttribute(ATTRIB_ID));

		NamedNodeMap attrsMap = propStore.getAttributes();
		int numAttrs = attrsMap.getLength();
		// Every XML attribute except id, including version, is copied into the attribute map, so
		// they are written back as custom attributes on the next write.
		for (int i = 0; i < numAttrs; i++) {
			Node attr = attrsMap.item(i);
			if (ATTRIB_ID.equals(attr.getNodeName())) {
				continue;
			}
			this.setAttribute(attr.getNodeName(), attr.getNodeValue());
		}

		// check the version of the propertystore
		String version = propStore.getAttribute(ATTRIB_VERSION);
		// A missing version is treated as the current one for backward compatibility.
		if (version.length() == 0) {
			version = VERSION;
		}
		if (!version.equals(VERSION)) {
			throw new XMLSerializationException("Unsupported version: "
					+ version);
		}

		// iterate over the propertystore element children
		for (NodeListIterator iterator = new NodeListIterator(propStore
				.getChildNodes()); iterator.hasNext();) {
			Node child = iterator.next();

			// unserialize individual properties
			// for every element in the propertymap table call setProperty()
			if (child.getNodeName().equals(ELEM_PROPERTYMAP)) {
				for (NodeListIterator iterator1 = new NodeListIterator(child
						.getChildNodes()); iterator1.hasNext();) {
					Node prop = iterator1.next();
					if (prop.getNodeName().equals(ELEM_PROPERTY)) {
						String name = ((Element) prop)
								.getAttribute(ATTRIB_NAME);
						String value = ((Element) prop)
								.getAttribute(ATTRIB_VALUE);

						// load the version
						version = ((Element) prop).getAttribute(ATTRIB_VERSION);
						if (version.length() == 0) {
							version = VERSION;
						}
						if (!version.equals(VERSION)) {
							throw new XMLSerializationException(
									"Unsupported version: " + version);
						}

						// setProperty also resolves the property name path
						// if necessary to get local prop name instead of path
						setProperty(name, value);
					}
				}
			}
			// unserialize nested pstores
			else if (child.getNodeName().equals(ELEM_NESTEDPROPERTYSTORE)) {
				for (NodeListIterator iterator1 = new NodeListIterator(child
						.getChildNodes()); iterator1.hasNext();) {
					Node nested = iterator1.next();
					if (nested.getNodeName().equals(ELEM_PROPERTYSTORE)) {
						// The id is filled in from XML by readFromXML before the store is put, so
						// it is keyed by its real id.
						PropertyStore nestedPropStore = new PropertyStore(null);
						// Exceptions propagate, so one bad nested store aborts the whole load,
						// leaving the stores loaded so far in place.
						nestedPropStore.readFromXML(nested);
						// only nested pstores that can be successfully loaded
						// will be added
						putPropertyStore(nestedPropStore);
					}
				}
			}
		}
	}
}
