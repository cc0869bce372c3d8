/*
 * Holds plain and secure proxy settings as strings plus two on/off flags, and copies them to and
 * from a proxy element in a DOM document. The setters replace null with an empty string for the
 * string fields, so the getters and toXML see text for any value set through them. fromXML reads
 * the children in a fixed order and needs the proxy element and every child except securefetchport
 * to be present.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IProxySettings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProxyImpl implements IProxySettings, IConfigSerialize 
{
	//XML entry elements
	private static String PROXY = "proxy";
	private static String USEPROXY = "useproxy";
	private static String PROXYHOST = "proxyhost";
	private static String PROXYPORT = "proxyport";
	private static String NONPROXYHOSTS = "nonproxyhosts";
	private static String SECUREUSEPROXY = "secureuseproxy";
	private static String SECUREPROXYHOST = "secureproxyhost";
	private static String SECUREPROXYPORT = "secureproxyport";
	private static String SECURENONPROXYHOSTS = "securenonproxyhosts";
	private static String SECUREFETCHPORT = "securefetchport";
	
	private static String VALUE = "value";
	
	/**
	 * Ports are kept as text, not numbers, and are written and read unchanged, so a value such as
	 * 8080 round-trips as the string "8080".
	 */
	private String proxyHost = "";
	private String proxyPort = "";
	private String nonProxyHosts = "";
	private boolean useProxy = false;
	
	private String secureProxyHost = "";
	private String secureProxyPort = "";
	private String secureNonProxyHosts = "";
	private boolean secureUseProxy = false;
	private String secureFetchPort = "";
	
	@Override
	public String getNonProxyHosts() {
		return nonProxyHosts;
	}
	@Override
	public String getProxyHost() {
		return proxyHost;
	}
	@Override
	public String getProxyPort()
	{
		return proxyPort;
	}
	@Override
	public String getSecureNonProxyHosts() {
		return secureNonProxyHosts;
	}
	@Override
	public String getSecureProxyHost() {
		return secureProxyHost;
	}
	@Override
	public String getSecureProxyPort()
	{
		return secureProxyPort;	
	}
	@Override
	public String getSecureFetchPort()
	{
		return secureFetchPort;
	}
	/**
	 * A null port becomes an empty string, the same value fromXML stores when securefetchport is
	 * absent.
	 */
	public void setSecureFetchPort(String port)
	{
		this.secureFetchPort = port != null ? port : "";
	}
	@Override
	public boolean useProxy()
	{
		return useProxy;
	}
	@Override
	public boolean useProxySecure()
	{
		return secureUseProxy;
	}
	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost != null ? proxyHost : "";
	}
	public void setProxyPort(String proxyPort)
	{
		this.proxyPort = proxyPort != null ? proxyPort : "";
	}
	public void setSecureNonProxyHosts(String secureNonProxyHosts)
	{
		this.secureNonProxyHosts = secureNonProxyHosts != null ? secureNonProxyHosts : "";
	}
	public void setSecureProxyHost(String secureProxyHost)
	{
		this.secureProxyHost = secureProxyHost != null ? secureProxyHost : "";
	}
	public void setSecureProxyPort(String secureProxyPort)
	{
	    this.secureProxyPort = secureProxyPort != null ? secureProxyPort : "";		
	}
	/**
	 * Sets the flag returned by useProxySecure and written as secureuseproxy.
	 */
	public void setSecureUsePoxy(boolean secureUsePoxy)
	{
		this.secureUseProxy = secureUsePoxy;
	}
	/**
	 * Sets the flag returned by useProxy and written as useproxy.
	 */
	public void setUsePoxy(boolean usePoxy)
	{
		this.useProxy = usePoxy;
	}	
	public void setNonProxyHosts(String nonProxyHosts)
	{
		this.nonProxyHosts = nonProxyHosts != null ? nonProxyHosts : "";
	}
	
	@Override
	public void fromXML(Document doc)
	{
		try {
			
			// If there is no proxy element, proxyElement is null and the first lookup throws; the
			// catch prints the trace and no field changes.
			NodeList itemList = doc.getElementsByTagName(PROXY);
			Element proxyElement = (Element) itemList.item(0);
					
			// Flags are true only for the exact string true. Each child below is the first match
			// under proxy; if one is missing, item(0) is null and the attribute call throws, so
			// fields read before it keep their new values and later ones keep their old values.
			// For example, without proxyport, useProxy and proxyHost are updated but nonProxyHosts
			// and all the secure fields are not.
			itemList = proxyElement.getElementsByTagName(USEPROXY);
			Element child = (Element) itemList.item(0);
			String temp = child.getAttribute(VALUE);			
			this.useProxy = temp.equals("true");
			
			itemList = proxyElement.getElementsByTagName(PROXYHOST);
			child = (Element) itemList.item(0);
			// An element that has no value attribute gives an empty string here, not null.
			this.proxyHost = child.getAttribute(VALUE);
			
			itemList = proxyElement.getElementsByTagName(PROXYPORT);
			child = (Element) itemList.item(0);
			this.proxyPort = child.getAttribute(VALUE);
			
			itemList = proxyElement.getElementsByTagName(NONPROXYHOSTS);
			child = (Element) itemList.item(0);
			this.nonProxyHosts = child.getAttribute(VALUE);
			
			itemList = proxyElement.getElementsByTagName(SECUREUSEPROXY);
			child = (Element) itemList.item(0);
			temp = child.getAttribute(VALUE);
			this.secureUseProxy = temp.equals("true");
			
			itemList = proxyElement.getElementsByTagName(SECUREPROXYHOST);
			child = (Element) itemList.item(0);
			this.secureProxyHost = child.getAttribute(VALUE);
			
			itemList = proxyElement.getElementsByTagName(SECUREPROXYPORT);
			child = (Element) itemList.item(0);
			this.secureProxyPort = child.getAttribute(VALUE);
			
			itemList = proxyElement.getElementsByTagName(SECURENONPROXYHOSTS);
			child = (Element) itemList.item(0);
			this.secureNonProxyHosts = child.getAttribute(VALUE);
			
			// securefetchport is the only optional child: when it is absent the field is reset to
			// an empty string instead of throwing.
			itemList = proxyElement.getElementsByTagName(SECUREFETCHPORT);
			if (itemList.getLength() > 0) {
				child = (Element) itemList.item(0);
				this.secureFetchPort = child.getAttribute(VALUE);
			}
			else {
				this.secureFetchPort = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void toXML(Document doc) {

		// All nine children are written every time, empty strings included, so a document produced
		// here has every element that the required reads in fromXML look for.
		Element attach = ApplicationConfigurationImpl.getAttachmentElement(doc);
		Element proxyElement = doc.createElement(PROXY);
		
		attach.appendChild(proxyElement);

		Element child = doc.createElement(USEPROXY);
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.useProxy ? "true" : "false");
		
		child = doc.createElement(PROXYHOST);
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.proxyHost);
		
		child = doc.createElement(PROXYPORT);
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.proxyPort);
		
		child = doc.createElement(NONPROXYHOSTS);
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.nonProxyHosts);
		
		child = doc.createElement(SECUREUSEPROXY);
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.secureUseProxy ? "true" : "false");
		
		child = doc.createElement(SECUREPROXYHOST);	
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.secureProxyHost);
		
		child = doc.createElement(SECUREPROXYPORT);				
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.secureProxyPort);
		
		child = doc.createElement(SECURENONPROXYHOSTS);		
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.secureNonProxyHosts);
		
		child = doc.createElement(SECUREFETCHPORT);		
		proxyElement.appendChild(child);
		child.setAttribute(VALUE, this.secureFetchPort);
	}

}
