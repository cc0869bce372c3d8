/*
 * Parses a DOM Template element into an ITemplate. Attributes give the name, icon, initial name
 * and base node class. Child Item elements become a tree of TemplateItem objects, and a
 * Description element's text becomes the description. Short class names from the XML get a package
 * prefix and are resolved through the UI plugin's lookupClass. All parsing happens in the private
 * constructor behind the static factory, so a wrong element or any exception from lookup stops
 * creation.
 */
package com.jaltatia.sce.callflow.ui.templates;

import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.sce.callflow.internal.appflow.Form;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/// <summary>
/// 
/// Template related - Template description class.
/// </summary>


public class TemplateDescriptor implements ITemplate {
    
    // empty array
    private static final IItem[] EMPTY_ITEM_ARRAY = new IItem[0];
    
    /**
     * Prefixes end with a dot, so basenode="Form" becomes the flow node package name plus "Form";
     * each prefix comes from the package of a different class named Form.
     */
    private static final String FLOW_NODE_PACKAGE_NAME = Form.class.getPackage().getName()+".";
    private static final String FLOW_ITEM_PACKAGE_NAME = com.jaltatia.sce.callflow.internal.flowitem.Form.class.getPackage().getName()+".";
    
    private Class baseNodeClass;
    private String templateName;
    private String iconPath;
    private String initialName;
    private IItem[] childItems;
    private String description;
    
    /**
     * The only way to create a descriptor, since the constructor is private.
     */
    public static ITemplate getTemplateDescriptor(Element templateElement) throws Exception {
        return new TemplateDescriptor(templateElement);
    }

    private TemplateDescriptor(Element templateElement) throws Exception {
        // Only the element name is checked; a wrong one raises IllegalArgumentException before any
        // attribute is read.
        if( ! templateElement.getNodeName().equals("Template"))  //$NON-NLS-1$
            throw new IllegalArgumentException("Expects \"Template\" element"); //$NON-NLS-1$
        this.baseNodeClass = CallflowUiPlugin.getDefault().lookupClass(FLOW_NODE_PACKAGE_NAME + templateElement.getAttribute("basenode")); //$NON-NLS-1$
        // Attribute values are stored as returned by getAttribute, without any check.
        this.templateName = templateElement.getAttribute("name");  //$NON-NLS-1$
        this.iconPath = templateElement.getAttribute("icon");  //$NON-NLS-1$
        this.initialName = templateElement.getAttribute("initname");  //$NON-NLS-1$
         
        List<TemplateItem> childItems = new ArrayList<TemplateItem>(10);
        // iterate through list to obtain all elements
        final NodeListIterator iter = new NodeListIterator(templateElement.getChildNodes());
        // Only Item and Description children are used, and items keep document order; other nodes
        // are skipped.
        while(iter.hasNext()) {
            Node childNode = iter.next();
            if( childNode.getNodeName().equals("Item")) { //$NON-NLS-1$
                childItems.add(new TemplateItem((Element)childNode));
            } else if( childNode.getNodeName().equals("Description")) { //$NON-NLS-1$
                // normalize merges adjacent text nodes; then only direct TEXT_NODE children are
                // joined, so text in nested elements or CDATA sections is dropped.
                childNode.normalize();
                StringBuffer descr = new StringBuffer();
                final NodeListIterator descrNodeIter = new NodeListIterator(childNode.getChildNodes());
                while( descrNodeIter.hasNext() ) {
                    Node descTextNode = descrNodeIter.next();
                    if( descTextNode.getNodeType() == Node.TEXT_NODE ) {
                        descr.append(descTextNode.getNodeValue());
                    }
                }
                // With several Description elements the last wins; with none the description stays
                // null.
                this.description = descr.toString();
            }
        }
        // A template without items shares one empty array instead of null, so callers can loop
        // without a null check.
        if( childItems.isEmpty() )  {
            this.childItems = EMPTY_ITEM_ARRAY;
        } else {
            this.childItems = childItems.toArray(new IItem[childItems.size()]);
        }
    }

    public Class getBaseNodeClass() {
        return this.baseNodeClass;
    }
    
    /**
     * Returns the internal array itself, so a caller's changes are seen by every later caller.
     */
    public IItem[] getChildItems() {
        return this.childItems;
    }

    public String getIconPath() {
        return this.iconPath;
    }
    
    public String getInitialName() {
        return this.initialName;
    }

    public String getTemplateName() {
        return this.templateName;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Internal implementation of the IItem interface.
     */
    public static class TemplateItem implements IItem {
        private Class itemClass ;
        private boolean isImplicitVariable;
        private IItem[] childItems;
        /**
         * Null until the first InitProperty child or initProperties call; getInitProperties hides
         * this with an empty map.
         */
        private Map<String, String> initProps;
        
        /**
         * Recursive: nested Item children become child TemplateItems, so the item tree mirrors the
         * XML nesting to any depth.
         */
        private TemplateItem(Element templateItemElement) throws Exception {
            if( ! templateItemElement.getNodeName().equals("Item"))  //$NON-NLS-1$
                throw new IllegalArgumentException("Expects \"Item\" element"); //$NON-NLS-1$
            // Item classes resolve against the flow item package, not the flow node package used
            // for the base node.
            this.itemClass = CallflowUiPlugin.getDefault().lookupClass(FLOW_ITEM_PACKAGE_NAME + templateItemElement.getAttribute("class")); //$NON-NLS-1$
            // Boolean.valueOf gives true only for "true" in any case; any other text gives false.
            this.isImplicitVariable = Boolean.valueOf(templateItemElement.getAttribute("implicitvariable")).booleanValue(); //$NON-NLS-1$
            List<TemplateItem> childItems = new ArrayList<TemplateItem>(10);
            // iterate through list to obtain all elements
            final NodeListIterator iter = new NodeListIterator(templateItemElement.getChildNodes());
            while(iter.hasNext()) {
                Node childNode = iter.next();
                if( childNode.getNodeName().equals("Item")) { //$NON-NLS-1$
                    childItems.add(new TemplateItem((Element)childNode));
                } else if( childNode.getNodeName().equals("InitProperty")) { //$NON-NLS-1$
                    if( initProps == null ) initProps = new HashMap<String, String>();
                    // A repeated property name overwrites the earlier value, so the last one wins.
                    initProps.put(((Element)childNode).getAttribute("name"),  //$NON-NLS-1$
                            ((Element)childNode).getAttribute("value"));  //$NON-NLS-1$
                }
            }
            if( childItems.isEmpty() )  {
                this.childItems = EMPTY_ITEM_ARRAY;
            } else {
                this.childItems = childItems.toArray(new IItem[childItems.size()]);
            }
        }
        
        public Class getItemClass() {
            return itemClass;
        }
        
        public boolean isImplicitVariable() {
            return this.isImplicitVariable;
        }
        
        public IItem[] getChildItems() {
            return this.childItems;
        }

        public Map<String, String> getInitProperties() {
            // The empty map is read-only, so adding to it throws UnsupportedOperationException,
            // while the non-empty map returned is the live internal one.
            if( this.initProps == null ) return Collections.emptyMap();
            return this.initProps;
        }

        /**
         * Merges the given map into this item's properties; same names replace values from XML,
         * and a null argument still leaves an empty non-null map.
         */
        public void initProperties(Map<String, Object> initProps) {
            if( this.initProps == null ) this.initProps = new HashMap<String, String>();
            if( initProps != null ) {
                for( String propName: initProps.keySet() ) {
                    Object props = initProps.get(propName);
                    // A non-String value throws ClassCastException and stops the merge partway; a
                    // null value is stored as null.
                    String value = (String)props;
                    this.initProps.put(propName, value);
                }
            }
        }
    }
}
