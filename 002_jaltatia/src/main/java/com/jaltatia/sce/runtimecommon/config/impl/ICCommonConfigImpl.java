/*
 * Reads and writes a single trace verbosity setting, an int that defaults to 3, kept under an
 * iccommonconfig element of a DOM config document.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IICCommonConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ICCommonConfigImpl implements IICCommonConfig {

	private static String ICCONFIG = "iccommonconfig";
	private static String TRACEVERBOSITY = "traceverbosity";
	private static String VALUE = "value";
	
	//////////////////////////////////////////////////////
	//
	//  properties
	//
	//////////////////////////////////////////////////////
	
	int traceVerbosity = 3;
	


	//////////////////////////////////////////////////////
	//
	//  accessors
	//
	//////////////////////////////////////////////////////
	public int getTraceVerbosity() {
		return traceVerbosity;
	}

	//////////////////////////////////////////////////////
	//
	// public methods
	//
	//////////////////////////////////////////////////////
	public void fromXML(Document doc) {
		
		Element child;
		try {
				
				NodeList itemList = doc.getElementsByTagName(ICCONFIG);
				// Takes the first iccommonconfig element anywhere in the document. If there is
				// none, the default stays and nothing else is read.
				Element icElement = (Element)itemList.item(0);
				
				//if there are no common ic configs then we just return 
				if (icElement == null){
					return;
				}

				itemList = icElement.getElementsByTagName(TRACEVERBOSITY);
				child = (Element)itemList.item(0);
				// If traceverbosity is missing, child is null. That NullPointerException, or a
				// NumberFormatException from a non-numeric value, is caught below and leaves the
				// previous verbosity unchanged.
				this.traceVerbosity = Integer.parseInt(child.getAttribute(VALUE));
		
			
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	
    
	public void toXML(Document doc) {
				
		// Appends a new element on each call, so writing twice into one document leaves two
		// copies, and fromXML reads only the first.
		Element attach = ApplicationConfigurationImpl.getAttachmentElement(doc);
    	Element icElement = doc.createElement(ICCONFIG);
    	attach.appendChild(icElement);
    	Element child;
    	
    	child = doc.createElement(TRACEVERBOSITY);
    	icElement.appendChild(child);
    	child.setAttribute(VALUE, Integer.toString(this.traceVerbosity));  
    	
	}
	
	public void setTraceVerbosity(int traceVerbosity) {
		this.traceVerbosity = traceVerbosity;
	}
	
}
