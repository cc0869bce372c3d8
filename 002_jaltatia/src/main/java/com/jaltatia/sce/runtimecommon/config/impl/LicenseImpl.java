/*
 * Holds the license server URL, the check timeout and the invalid-license timer value, and copies
 * them to and from a DOM document. toXML appends three elements directly under the attachment
 * element, and fromXML finds each one by tag name anywhere in the document.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.ILicenseConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicenseImpl implements ILicenseConfig, IConfigSerialize
{
	//XML entry elements
	private static String LICENSE = "licenseserverurl";
	private static String INVALID = "invalidlicensetimer";
	private static String TIMEOUT = "licensechecktimeout";
	private static String VALUE = "value";
	    
	/**
	 * url and invalidTimer start empty and timeout starts at 0, and these are the values toXML
	 * writes if nothing was set or read.
	 */
	private String url = "";
	private int timeout;
	private String invalidTimer = "";

	@Override
	public String getLicenseServerURL() 
	{
		return url;
	}

	public void setLicenseServerURL(String url) 
	{
		this.url = url != null ? url : "";
	}
	
	@Override
	public int getLicenseCheckTimeout() 
	{
		return timeout;
	}

	public void setLicenseCheckTimeout(int value) 
	{
		timeout = value;
	}
	
	@Override
	public void fromXML(Document doc)
	{
		try  
		{
			// licenseserverurl is required: without it element is null, the exception is caught
			// and printed, and the timer and timeout are not read. The other two elements are
			// optional and keep their values when absent, but a timeout element with a non-numeric
			// value also ends in the catch.
			NodeList itemList = doc.getElementsByTagName(LICENSE);
			Element element = (Element) itemList.item(0);
			url = element.getAttribute(VALUE);
			itemList = doc.getElementsByTagName(INVALID);
			element =  (Element) itemList.item(0);
			if(element != null)
				invalidTimer = element.getAttribute(VALUE);
			itemList = doc.getElementsByTagName(TIMEOUT);
			element =  (Element) itemList.item(0);
			if(element != null)
			{
				String value = element.getAttribute(VALUE);
				timeout = Integer.parseInt(value);
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void toXML(Document doc) 
	{
		Element attach = ApplicationConfigurationImpl.getAttachmentElement(doc);
		Element element = doc.createElement(LICENSE);
		attach.appendChild(element);
		element.setAttribute(VALUE, url);
		element = doc.createElement(INVALID);
		attach.appendChild(element);
		element.setAttribute(VALUE, invalidTimer);
		element = doc.createElement(TIMEOUT);
		attach.appendChild(element);
		element.setAttribute(VALUE, Integer.toString(timeout));
	}

	public String getInvalidTimer()
	{
		return invalidTimer;
	}

	public void setInvalidTimer(String value)
	{
		this.invalidTimer = value;
	}

}
