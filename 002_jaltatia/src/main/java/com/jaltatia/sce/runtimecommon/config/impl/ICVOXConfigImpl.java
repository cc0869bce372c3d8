/*
 * Holds the IC connector settings: an enable flag (default true), a default timeout (default 4000)
 * and an ordered list of ICHostImpl entries with their extensions. fromXML fills these from the
 * first icconfig element of a DOM document, and toXML appends a matching icconfig element under
 * the attachment element. add and remove change the host list between those calls, and getICHosts
 * hands the list out as an array.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IICExtensionMapEntry;
import com.jaltatia.sce.runtimecommon.config.IICHostEntry;
import com.jaltatia.sce.runtimecommon.config.IICVOXConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ICVOXConfigImpl implements IICVOXConfig {

	private static String ICCONFIG = "icconfig";
	private static String ENABLEVOXCONNECTOR = "enablevoxconnector";
	private static String DEFAULTTIMEOUT = "defaulttimeout";
	private static String ICHOST = "ichost";
	private static String NAME = "name";
	private static String PORT = "port";
	private static String TYPE = "type";
	private static String HOSTADDR = "hostaddress";
	private static String EXTENSION = "extension";
	private static String VALUE = "value";
	
	//////////////////////////////////////////////////////
	//
	//  properties
	//
	//////////////////////////////////////////////////////

	boolean enableVoxConnector = true;
	int defaultTimeout = 4000;
	/**
	 * Host names need not be unique: add does no duplicate check, and remove drops only the first
	 * host whose name matches.
	 */
	ArrayList<ICHostImpl> hosts = new ArrayList<ICHostImpl>();

	//////////////////////////////////////////////////////
	//
	//  accessors
	//
	//////////////////////////////////////////////////////
	public int getDefaultTimeout() {
		return defaultTimeout;
	}
	
	public void add(ICHostImpl entry){
		hosts.add(entry);
	}
	
	public void remove (String name){
		ICHostImpl entry;
		for (Iterator<ICHostImpl> i = hosts.iterator();i.hasNext();){
			entry = i.next();
			if (entry.getName().equals(name)){
				// Removing through the list invalidates the iterator, so the loop must break right
				// away; advancing it again would throw ConcurrentModificationException.
				hosts.remove(entry);
				break;
			}
		}
	}
	
	public IICHostEntry[] getICHosts(){
		// Returns a new array each time, so changing the array does not change the list. The
		// ICHostImpl objects inside are the same instances the list holds.
		return hosts.toArray(new ICHostImpl[0]);
	}

	public boolean getEnableVOXConnector() {
		return this.enableVoxConnector;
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
				Element icElement = (Element)itemList.item(0);
				//if there are no ic configs then we just return 
				if (icElement == null){
					return;
				}
				itemList = icElement.getElementsByTagName(ENABLEVOXCONNECTOR);
				//if the tag for 'Enable VOX Connector' does not exist
				//the connector is treated as enabled.
				if (itemList.getLength() == 0 ) {
					// A missing tag counts as enabled.
					this.enableVoxConnector = true;
				}
				else {
					child = (Element)itemList.item(0);
					String temp = child.getAttribute(VALUE);
					// Only the exact string "true" enables the connector. "TRUE", "yes" or a
					// missing attribute (read as "") all give false.
					this.enableVoxConnector = temp.equals("true");
				}
				itemList = icElement.getElementsByTagName(DEFAULTTIMEOUT);
				child = (Element)itemList.item(0);
				// If defaulttimeout is missing or not numeric, the exception is caught below and
				// no hosts are read at all.
				this.defaultTimeout = Integer.parseInt(child.getAttribute(VALUE));

				// getElementsByTagName returns every ichost descendant in document order, and
				// toXML writes them back in that same order.
				itemList = icElement.getElementsByTagName(ICHOST);
			
		    	// Hosts are appended to the existing list without clearing it, so calling fromXML
		    	// twice adds every host twice.
		    	for (int i=0;i<itemList.getLength();i++){		    		
		    		child = (Element)itemList.item(i);
		    		String type = child.getAttribute(TYPE);
		    		String name = child.getAttribute(NAME);
		    		String port = child.getAttribute(PORT);
		    		// A missing hostaddress attribute reads as an empty string, not null.
		    		String hostAddress = child.getAttribute(HOSTADDR);
		    		ICHostImpl host = new ICHostImpl(type, name,port, hostAddress);
		    		hosts.add(host);
		    		
		    		//extract extension values
		    		NodeList list = child.getElementsByTagName(EXTENSION);
		    		Element element;
		    		for (int x=0;x<list.getLength();x++){
		    			element = (Element)list.item(x);
		    			host.addExtenstion(element.getAttribute(VALUE)); 
		    		}
		    	}
			
		}catch(Exception e) {
			// Parsing stops at the first exception. Settings and hosts read before that point stay
			// as they were set.
			e.printStackTrace();
		}

	}
	
    
	public void toXML(Document doc) {
		
		Element attach = ApplicationConfigurationImpl.getAttachmentElement(doc);
    	Element icElement = doc.createElement(ICCONFIG);
    	attach.appendChild(icElement);
    	Element child;
    	
    	child = doc.createElement(ENABLEVOXCONNECTOR);
    	icElement.appendChild(child);
    	// Always writes the flag explicitly, so a reload never relies on the missing-tag default.
    	child.setAttribute(VALUE,this.enableVoxConnector?"true":"false");
    	
    	child = doc.createElement(DEFAULTTIMEOUT);
    	icElement.appendChild(child);
    	child.setAttribute(VALUE, Integer.toString(defaultTimeout));
    	
		// Each host becomes one ichost element carrying its type, name, port and host address,
		// with its extensions written as children in stored order, matching what fromXML reads.
		for (Iterator<ICHostImpl> i = hosts.iterator(); i.hasNext();) {
			ICHostImpl h = i.next();
			    	child = doc.createElement(ICHOST);
			    	icElement.appendChild(child);
			    	child.setAttribute(TYPE, h.getHostType());  
			    	child.setAttribute(NAME, h.getName());  
			    	child.setAttribute(PORT, h.getHostPort());
			    	child.setAttribute(HOSTADDR, h.getHostAddress());
			    	for (IICExtensionMapEntry e:h.getExtensionMap()){
			    		Element extChild = doc.createElement(EXTENSION);
			    		child.appendChild(extChild);
			    		extChild.setAttribute( VALUE, e.getStringExtension());
			    	}
		}
    	
	}
	
	public void setTimeout(int timeout) {
		// No range check is applied; the value is stored as given and written out by toXML.
		this.defaultTimeout = timeout;
	}
	
	public void setEnableVOX(boolean enableVox) {
		this.enableVoxConnector = enableVox;
	}
}
