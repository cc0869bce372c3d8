package com.jaltatia.vp.admin.variables;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents group of all PageletField element. This is used to generate pagelet
 * XML document.
 * 
 * 
 */
public class PageletFields {
	
	// Pagelet header information
    private static final String PAGETLET = "Pagelet";
    private static final String DATAPAGELET = "DataPagelet";
    private static final String PAGELETHEADER = "PageletHeader";
    private static final String PAGELETBODY = "PageletBody";
    private static final String PAGELETFIELDS = "PageletFields";
    private static final String PAGELETNAME = "PageletName";
    private static final String PAGELETDESC = "PageletDescription";
    private static final String PAGELETVER = "PageletVersion";

    private String appName;
    private Collection<PageletField> fields = new ArrayList<PageletField>();
    
    /**
     * Consturctor 
     * 
     * @param appName Application Name
     */
    public PageletFields(String appName) {
    	// A null application name becomes an empty string, so the header elements are written with
    	// empty text.
    	if(appName == null)
    		this.appName = "";
    	else
    		this.appName = appName;
    }
    /**
     * Add given admin variable as a field
     * 
     * @param varInfo Admin var info associated with a pagelet field
     */
    public void addVariable(IVariableInfo varInfo) {
		fields.add(new PageletField(varInfo));
	}
    
    /**
     * Returns XML representation of this PageletFields group
     * @return String representation of this PageletFields Object 
     */
    public String toXMLString() {
    	StringBuffer sb = new StringBuffer();
    	
    	try {
    		Document xmlDoc = XML.getNewDocument();
    		Node root = xmlDoc.appendChild(xmlDoc.createElement(PAGETLET));
    		
    		// header pagelet info
    		Element pageletHeaderNode = xmlDoc.createElement(PAGELETHEADER);
    		XML.getNewTextNode(xmlDoc, pageletHeaderNode, PAGELETNAME, appName);
    		XML.getNewTextNode(xmlDoc, pageletHeaderNode, PAGELETDESC, appName);
    		XML.getNewTextNode(xmlDoc, pageletHeaderNode, PAGELETVER, "1.0");
    		
    		// setup pagelet fields
    		Element pageletBodyNode = xmlDoc.createElement(PAGELETBODY);
    		Element dataPagelet = xmlDoc.createElement(DATAPAGELET);
    		dataPagelet.appendChild(pageletHeaderNode);
    		dataPagelet.appendChild(pageletBodyNode);
    		root.appendChild(dataPagelet);

    		// With no fields the PageletFields element is left out entirely, so the body element
    		// is empty.
    		if(fields.size() > 0) {
    			Element pageletFields = xmlDoc.createElement(PAGELETFIELDS);
				pageletBodyNode.appendChild(pageletFields);
				for( PageletField field : fields) 
					pageletFields.appendChild(field.getXMLElement(xmlDoc));
    		}
    		
    		XmlWriter xmlWriter = new XmlWriter(); 
			xmlWriter.write(xmlDoc, sb);	
    	}
    	catch(Exception e) {
    		Log.logException(e, "com.jaltatia.vp.admin.variables");
    	}
    	return sb.toString();
    }
    
}
