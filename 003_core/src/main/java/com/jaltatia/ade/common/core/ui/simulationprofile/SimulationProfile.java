package com.jaltatia.ade.common.core.ui.simulationprofile;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A utility class for creating and reading simulation profile settings.
 *
 *
 */
public class SimulationProfile
{
    /**
     * Profile data is kept as a DOM tree with one anchor element per space, and under it one
     * element per tag whose "value" attribute holds the setting.
     */
    private Document doc;
    private static final String VALUE = "value";
    private String name;
    private IPreferenceStore store;
    Logger log = Logger.getLogger(getClass()); 
    

    /**
     * Constructs a SimulationProfile object by name, loading it from the preference store.
     * @param name The name of the profile.
     * @throws Exception If there is a problem loading the profile document.
     */
    public SimulationProfile(String name) throws Exception
        {
        this.name=name;
        store = CorePlugin.getDefault().getPreferenceStore();
        // Each profile is stored in the preference store under this prefix plus its name; remove()
        // and save() rely on the same key.
        String docStr = store.getString("com.jaltatia.ade.common.simulationprofiles."+name);
        log.debug("Loading "+name + " -> " + docStr);
        doc=XML.getDocumentFromXMLString(docStr);
    }


    /**
     * Creates a SimulationProfile object from an existing Document and Document name.  This 
     * constructor does not load from the preference store.
     * @param doc Document
     * @param name Name of the document
     */
    public SimulationProfile(Document doc, String name)
    {
        this.name=name;
        this.doc=doc;
        store = CorePlugin.getDefault().getPreferenceStore();
    }


    /**
     * Removes this Simulation Profile from the preference store.
     */
    public void remove()
    {
        // Removal writes an empty string instead of deleting the key, so loading the profile again
        // by name starts from an empty document string.
        store.setValue("com.jaltatia.ade.common.simulationprofiles."+name, "");
    }


    /**
     * Saves this SimulationProfile to the preference store.
     */
    public void save()
    {
        StringBuffer buffer = new StringBuffer();
        XmlWriter xmlWriter = new XmlWriter();
        try{
            // If writing fails, the exception is only logged, and whatever is in the buffer,
            // possibly empty, is still stored below.
            xmlWriter.write(doc,buffer);
        } catch (Exception e) { 
        	Log.logException(e, CorePlugin.getPluginId()); 
        }

        log.debug("Saving  "+name + " -> " + buffer.toString());
        store.setValue("com.jaltatia.ade.common.simulationprofiles."+ name, buffer.toString());
    }

    
    /**
     * Saves this SimulationProfile to the given file.
     * @param fileName
     */
    public void save(String fileName)
    {
        XmlWriter xmlWriter = new XmlWriter();
        try{
            log.debug("Saving  "+name + " to " + fileName);
            File file = new File(fileName);
            xmlWriter.write(doc, file);
        } catch (Exception e) { 
        	Log.logException(e, CorePlugin.getPluginId()); 
        }

    }

    // Ensures that the space exists and returns the anchor.
    private Element getAnchor(String space)
    {
        // getElementsByTagName searches the whole document at any depth, so the first element with
        // this name is used as the anchor, wherever it is.
        NodeList nodes = doc.getElementsByTagName(space);
        if (nodes.getLength() == 0)
        {
	        // Even a read creates the anchor, so get methods change the document.
	        Element element = doc.createElement(space);
	        doc.getDocumentElement().appendChild(element);
	        return element;
        }
        return (Element)nodes.item(0);
     }


    /**
     * Retrieves a string value from the Simulation Profile.
     * @param space The unique identifier of the Element for which the property is desired.
     * @param tagName The name of the tag to retrieve a value from
     * @returns The association string or a blank string
     */
    public String getStringValue(String space, String tagName)
    {
        Element anchor = getAnchor(space);
        
        // Search for Element with tag
        NodeList tags = anchor.getElementsByTagName(tagName);
        if (tags.getLength() == 0)
        {
            return "";
        }

        Element tagElement = (Element)tags.item(0);
        return tagElement.getAttribute(VALUE);
    }
    
    
    /**
     * Retrieves a boolean value from the Simulation Profile.
     * @param space
     * @param tagName The name of the tag to retrieve a value from
     * @returns True if the stored value is "true", otherwise false
     */
    public boolean getBooleanValue(String space, String tagName)
    {
        Element anchor = getAnchor(space);
        
        // Search for Element with tag
        NodeList tags = anchor.getElementsByTagName(tagName);
        if (tags.getLength() == 0)
        {
            return false;
        }

        Element tagElement = (Element)tags.item(0);
        String value = tagElement.getAttribute(VALUE);
        // Any value other than "true", ignoring case, reads as false, and so does a missing tag.
        if (value.equalsIgnoreCase("true"))
        {
        	return true;
        }
        return false;
    }
    
    /**
     * Retrieves a sub element from this simulation profile, creating it if needed.
     * @param tagName The name of the tag of the sub element
     * @returns The existing or newly created element
     */
    public Element getSection(String space, String tagName)
    {
        Element anchor = getAnchor(space);

        NodeList nodes = anchor.getElementsByTagName(tagName);
        if (nodes.getLength() == 0)
        {
            Element element = doc.createElement(tagName);
            anchor.appendChild(element);
            return element;
        }
        return (Element)nodes.item(0);
    }


    /**
     * Retrieves a new sub element from this simulation profile, replacing any existing one.
     * @param tagName The name of the tag of the sub element
     * @returns A new element
     */
    public Element getNewSection(String space, String tagName)
    {
        Element anchor = getAnchor(space);

        Element element = null;
        NodeList list = anchor.getElementsByTagName(tagName);
        Element newElement = doc.createElement(tagName);
        if (list.getLength() == 0)
        {
            anchor.appendChild(newElement);
        }
        else
        {
            element = (Element)list.item(0);
            // replaceChild requires the old node to be a direct child of the anchor; one found
            // deeper in the tree makes this throw.
            anchor.replaceChild(newElement, element);
        }
        return newElement;
    }


    /**
     * Creates a new XML element to be stored in this Simulation Profile.
     * @param tagName The xml tag name of the element to be created.
     * @return A new DOM element.
     */
    public Element getNewElement(String tagName)
    {
        return doc.createElement(tagName);
    }


    /**
     * Sets a string value to be stored in this simulation profile.
     * @param tagName The tag name of where the value should be stored.
     * @param value The string value that should be set.
     */
    public void setValue(String space, String tagName, String value)
    {
        Element anchor = getAnchor(space);
        Element element = null;
        NodeList list = anchor.getElementsByTagName(tagName);
        if (list.getLength() == 0)
        {
            element = doc.createElement(tagName);
            anchor.appendChild(element);
        }
        else
        {
            element = (Element)list.item(0);
        }
        // Only the first matching element is updated; any later duplicates are left unchanged.
        element.setAttribute(VALUE,value);
    }


    /**
     * Retrieves the name of this Simulation Profile.
     * @return The name of this Simulation Profile object.
     */
    public String getName()
    {
        return name;
    }

}
