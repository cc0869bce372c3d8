package com.jaltatia.sce.core.ui.preferences;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.core.CorePlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class stores a bounded set of string values as XML in a preference store,
 * removing the oldest value when the limit is reached.
 */
public class AgingPreference
{
    /**
     * The date of the item creation
     */
    public final static String CREATE_DATE = "creationdate";
    
    /**
     * The item value key
     */
    public final static String VALUE = "value";
    
    /**
     * The set of preference items
     */
    public final static String PREF_ITEMS = "preferenceitems";
    
    /**
     * The preference item
     */
    public final static String PREF_ITEM = "preferenceitem";
    
    /**
     * The key for the wasLast state
     */
    public final static String WAS_LAST = "lastselection";
    
    //fields
    
    /**
     * The preference store which contains the preference of the value defined
     * by the storeKey.
     */
    private IPreferenceStore store;
    
    /**
     * The storeKey is the name of the field value in the preference store
     */
    private String storeKey;
    
    /**
     * The values map each stored value to its preference item.
     */
    private HashMap<String, PrefItem> values;
    
    /**
     * The Max size defines the maximum number of preference items to store.
     * When this limit is reached only the oldest preference items will be removed.
     */
    private int maxSize = 20;
        
    /**
     * The Last Item.  It represents the item which was selected last, and is
     * restored from the preference store when the values are loaded.
     */
    private PrefItem lastItem = null;
    
    /**
     * This is the default constructor which sets the store and storeKey and loads the values from it. 
     * 
     * @param store of type IPreferenceStore
     * @param storeKey of type String
     */
    public AgingPreference(IPreferenceStore store, String storeKey)
    {
        this.store = store;
        this.storeKey = storeKey;
        values = new HashMap<String, PrefItem>();
        // Loading happens before maxSize can be set, so the three-argument constructor sets it
        // first.
        loadValues();
    }
    
    /**
     * This constructor allows you to set the maximum preference items to store.
     * 
     * @param store of type IPreferenceStore
     * @param storeKey of type String
     * @param maxSize of type int
     */
    public AgingPreference(IPreferenceStore store, String storeKey, int maxSize)
    {
        this.store = store;
        this.storeKey = storeKey;
        this.maxSize = maxSize;
        values = new HashMap<String, PrefItem>();
        loadValues();
    }
    
    /**
     * If presented with a new preference, it will add it.  This also sets the 
     * specified preference item as the last one used.  After an update, the preference
     * is stored to the preference store. 
     * 
     * @param value of type String
     */
    public void update(String value)
    {
        // An empty value is ignored and does not change the last selection; a null value throws
        // here.
        if (value.length() < 1)
            return;
        if (!values.containsKey(value)) {
            PrefItem item = new PrefItem(value);
            // Eviction happens before the put, so with maxSize 20 and 20 stored values the map
            // drops to 19 and then returns to 20.
            if (values.size() >= maxSize)
            {
                removeOldest();
            }
            values.put(value, item);
        }
        // Re-selecting a value already stored keeps its original creation date, so it ages by when
        // it was first added, not by how recently it was used.
        lastItem = values.get(value);
        saveValues();
    }
        
    /**
     * This returns the last updated value, OR the last item used by the system. 
     * 
     * @return String the last updated value
     */
    public String getLastUpdate()
    {
        if (lastItem != null)
            return (lastItem.getValue());
        return ("");
    }
    
    /**
     * This returns the complete set of values for the specified field.
     * 
     * @return Collecttion of Strings
     */
    public Collection<String> getValues()
    {
        // Order follows the HashMap and matches neither creation nor selection order.
        ArrayList<String> result = new ArrayList<String>();
        
        Collection<PrefItem> items = values.values();
        Iterator<PrefItem> iter = items.iterator();
        while (iter.hasNext())
        {
            PrefItem element = iter.next();
            result.add(element.getValue());
        }
        return (result);
    }
    
    /**
     * This returns the value of the most recently created item in the AgingPreference
     * collection, or an empty string when there is none.
     * This is not necessarily the last item updated.
     * 
     * @return String youngest
     */
    public String getYoungest()
    {
        PrefItem youngest = null;
        Collection<PrefItem> items = values.values();
        Iterator<PrefItem> iter = items.iterator();
        while (iter.hasNext())
        {
            PrefItem element = iter.next();
            if (youngest == null) {
                youngest = element;
                continue;
            }
            // Strict before keeps the first item met when creation dates tie, so the result then
            // depends on HashMap iteration order.
            if (youngest.getCreation().before(element.getCreation()))
            {
                youngest = element;
            }
        }
        if (youngest != null) 
          return(youngest.getValue());
        else
          return("");
    }
    
    /**
     * This method is used to remove the oldest item in the preferences store list.
     * It is used when reaching the maximum number of items, in order to get rid 
     * of the item with the earliest creation date. 
     */
    private void removeOldest()
    {
        PrefItem oldest = null;
        
        Collection<PrefItem> items = values.values();
        Iterator<PrefItem> iter = items.iterator();
        while (iter.hasNext())
        {
            PrefItem element = iter.next();
            if (oldest == null) {
                oldest = element;
                continue;
            }
            // Strict after means that among items with equal creation dates the first one met in
            // the map's iteration order is evicted, and that order is not insertion order.
            if (oldest.getCreation().after(element.getCreation()))
            {
                oldest = element;
            }
        }
        // Only reached from update when the map holds at least maxSize items, so oldest is
        // non-null unless maxSize is zero or less, in which case an empty map makes this line
        // throw.
        values.remove(oldest.getValue());
    }
    
    /**
     * Loads the values from the XML.
     * This does nothing if the value cannot be found, is a size of 0 or cannot be parsed. 
     */
    private void loadValues()
    {
        String docStr = store.getString(storeKey);
        if ((docStr != null) && (docStr.length() >= 1)) {
            Document doc;
            try {
                doc = XML.getDocumentFromXMLString(docStr);
            } catch (Exception e) {
                // A parse failure leaves the map empty; the bad string stays in the store until
                // the next update overwrites it.
                return;
            }
            NodeList itemList = doc.getElementsByTagName(PREF_ITEM);
            for (int i=0;i<itemList.getLength();i++) {
                Element item = (Element) itemList.item(i);
                // The creation date is read back from the string written by saveValues, so the two
                // must stay in the same format.
                PrefItem prefItem = new PrefItem(item.getAttribute(VALUE), item.getAttribute(CREATE_DATE));
                String wasLast = item.getAttribute(WAS_LAST);
                // If several items were saved with this flag, the last one parsed wins; if none
                // was, lastItem stays null and getLastUpdate returns an empty string.
                if (wasLast.equals("true"))
                    lastItem= prefItem;
                // Keys come from the stored value attribute, so a duplicate value in the XML
                // replaces the earlier entry, and a saved list longer than maxSize is loaded
                // without trimming.
                values.put(prefItem.getValue(), prefItem);
            }
        }
    }
    
    /**
     * Create an XML version of the data and store it in the preferences. 
     */
    private void saveValues()
    {
        Document doc;
        try {
            doc = XML.getNewDocument();
        } catch (Exception e) {
            // A failed save is logged and skipped; the in-memory values still hold the change.
            Log.logException(e, CorePlugin.getPluginId());
            return;
        }
        Element root = doc.createElement(PREF_ITEMS);
        doc.appendChild(root);
        
        Collection<PrefItem> items = values.values();
        Iterator<PrefItem> iter = items.iterator();
        while (iter.hasNext())
        {
            PrefItem item = iter.next();
            Element element = doc.createElement(PREF_ITEM);
            element.setAttribute(VALUE, item.getValue());
            element.setAttribute(CREATE_DATE, item.getCreation().toString());
            // Identity comparison is enough because lastItem is always an instance held in the
            // map, set either in update or in loadValues.
            if (item == lastItem)
                element.setAttribute(WAS_LAST, "true");
            else
                element.setAttribute(WAS_LAST, "false");
            root.appendChild(element);
        }
        try {
            StringBuffer sb = new StringBuffer();
            new XmlWriter().write(doc, sb);
            // The whole map is rewritten on every update, even when only the last selection
            // changed.
            store.setValue(storeKey, sb.toString());
        } catch (IOException e) {
            Log.logException(e, CorePlugin.getPluginId());         
        }        
    }
}
