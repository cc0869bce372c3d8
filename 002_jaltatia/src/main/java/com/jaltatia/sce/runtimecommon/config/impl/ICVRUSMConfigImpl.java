/*
 * Holds the connector settings and the list of host entries, and moves them to and from a DOM
 * document. fromXML finds the first icvrusmconfig element, copies each child's value attribute
 * into the fields and appends one host per ichost element. toXML writes the same fields under the
 * element returned by ApplicationConfigurationImpl.getAttachmentElement. The setters and
 * add/remove change the same fields that both directions use, so whatever was set before toXML is
 * what gets written.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IICVRUSMConfig;
import com.jaltatia.sce.runtimecommon.config.IICVRUSMHostEntry;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ICVRUSMConfigImpl implements IICVRUSMConfig {

	// XML entry elements
	private static String ENABLEVOXCONNECTOR = "enablevoxconnector";
	private static String USEHTTPVOX = "usehttpvox";
	private static String ICVRUSMCONFIG = "icvrusmconfig";
	private static String DEFAULTTIMEOUT = "defaulttimeout";
	private static String ICHOST = "ichost";
	private static String NAME = "name";
	private static String PORT = "port";
	private static String SECURE = "secure";
	private static String POOLSIZE = "poolsize";
	private static String PINGTIMEOUT = "pingtimeout";
	private static String SHOWPINGS = "showpings";
	private static String HOSTADDR = "hostaddress";
	private static String VALUE = "value";

	/**
	 * These defaults stay in force when fromXML returns early or stops on an exception before a
	 * field is read; poolSize has no initializer and so starts at 0.
	 */
	boolean enableVRUSMConnector = false;
	boolean useHTTPVox = false;
	boolean showPings = false;
	int poolSize;
	int pingTimeout = 6000;
	int defaultTimeout = 4000;
	ArrayList<ICVRUSMHostImpl> hosts = new ArrayList<ICVRUSMHostImpl>();

	@Override
	public int getPingTimeout() {
		return pingTimeout;
	}

	public void add(ICVRUSMHostImpl entry) {
		hosts.add(entry);
	}

	/**
	 * Removes only the first host whose name equals the argument and returns at once, so the list
	 * is not modified again during the loop; with no match the list is unchanged.
	 */
	public void remove(String name) {
		for (ICVRUSMHostImpl host : hosts) {
			if (host.getName().equals(name)) {
				hosts.remove(host);
				return;
			}
		}
	}

	@Override
	public IICVRUSMHostEntry[] getICVRUSMHosts() {
		// A new array is built on each call, so changing it does not change the list, though the
		// host objects in it are the ones held here.
		return this.hosts.toArray(new ICVRUSMHostImpl[0]);
	}

	@Override
	public int getDefaultTimeout() {
		return this.defaultTimeout;
	}

	@Override
	public int getPoolSize() {
		return this.poolSize;
	}

	@Override
	public boolean showPings() {
		return this.showPings;
	}

	@Override
	public boolean getEnableVRUSMConnector() {
		return this.enableVRUSMConnector;
	}

	@Override
	public boolean getUseHTTPVox() {
		return this.useHTTPVox;
	}

	public void fromXML(Document doc) {
		try {
			NodeList itemList = doc.getElementsByTagName(ICVRUSMCONFIG);
			Element icElement = (Element) itemList.item(0);

			// With no icvrusmconfig element anywhere in the document, every field keeps its
			// current value.
			if (icElement == null) {
				return;
			}

			itemList = icElement.getElementsByTagName(ENABLEVOXCONNECTOR);

			// The two connector flags are optional: an absent element gives false, and only the
			// exact, case-sensitive string true turns a flag on, so TRUE or yes read as false.
			if (itemList.getLength() == 0) {
				this.enableVRUSMConnector = false;
			} else {
				Element child = (Element) itemList.item(0);
				String temp = child.getAttribute(VALUE);
				this.enableVRUSMConnector = temp.equals("true");
			}

			itemList = icElement.getElementsByTagName(USEHTTPVOX);

			if (itemList.getLength() == 0) {
				this.useHTTPVox = false;
			} else {
				Element child = (Element) itemList.item(0);
				String temp = child.getAttribute(VALUE);
				this.useHTTPVox = temp.equals("true");
			}

			// From here on the elements are required: if one is absent, item(0) is null and the
			// attribute call throws, and a missing or non-numeric value makes parseInt throw.
			// Either way the catch prints the trace and the remaining fields, hosts included, are
			// not read; for example, a missing pingtimeout leaves pingTimeout at 6000 and the host
			// list untouched.
			itemList = icElement.getElementsByTagName(DEFAULTTIMEOUT);
			Element child = (Element) itemList.item(0);
			this.defaultTimeout = Integer.parseInt(child.getAttribute(VALUE));

			itemList = icElement.getElementsByTagName(PINGTIMEOUT);
			child = (Element) itemList.item(0);
			this.pingTimeout = Integer.parseInt(child.getAttribute(VALUE));

			itemList = icElement.getElementsByTagName(SHOWPINGS);
			child = (Element) itemList.item(0);
			String temp = child.getAttribute(VALUE);
			this.showPings = temp.equals("true");

			itemList = icElement.getElementsByTagName(POOLSIZE);
			child = (Element) itemList.item(0);
			this.poolSize = Integer.parseInt(child.getAttribute(VALUE));

			// Hosts are appended to whatever the list already holds, so calling fromXML twice
			// lists each host twice; an absent attribute comes back from getAttribute as an empty
			// string.
			itemList = icElement.getElementsByTagName(ICHOST);

			for (int i = 0; i < itemList.getLength(); i++) {
				child = (Element) itemList.item(i);
				String name = child.getAttribute(NAME);
				String port = child.getAttribute(PORT);
				String hostAddress = child.getAttribute(HOSTADDR);
				String secure = child.getAttribute(SECURE);
				ICVRUSMHostImpl host = new ICVRUSMHostImpl(name, port,
						hostAddress, secure);
				this.hosts.add(host);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toXML(Document doc) {

		Element attach = ApplicationConfigurationImpl.getAttachmentElement(doc);
		Element icElement = doc.createElement(ICVRUSMCONFIG);

		attach.appendChild(icElement);

		Element child = doc.createElement(ENABLEVOXCONNECTOR);
		icElement.appendChild(child);
		child.setAttribute(VALUE, this.enableVRUSMConnector ? "true" : "false");

		child = doc.createElement(USEHTTPVOX);
		icElement.appendChild(child);
		child.setAttribute(VALUE, this.useHTTPVox ? "true" : "false");

		// fromXML looks children up by tag name, so the order written here, with showpings before
		// pingtimeout, does not matter when the document is read back.
		child = doc.createElement(DEFAULTTIMEOUT);
		icElement.appendChild(child);
		child.setAttribute(VALUE, Integer.toString(this.defaultTimeout));

		child = doc.createElement(SHOWPINGS);
		icElement.appendChild(child);
		child.setAttribute(VALUE, this.showPings ? "true" : "false");

		child = doc.createElement(PINGTIMEOUT);
		icElement.appendChild(child);
		child.setAttribute(VALUE, Integer.toString(this.pingTimeout));

		child = doc.createElement(POOLSIZE);
		icElement.appendChild(child);
		child.setAttribute(VALUE, Integer.toString(this.poolSize));

		for (ICVRUSMHostImpl host : hosts) {
			child = doc.createElement(ICHOST);
			icElement.appendChild(child);

			child.setAttribute(NAME, host.getName());
			child.setAttribute(PORT, host.getHostPort());
			child.setAttribute(HOSTADDR, host.getHostAddress());
			child.setAttribute(SECURE, host.getSecure());
		}
	}

	/**
	 * Sets the value returned by getDefaultTimeout and written as defaulttimeout.
	 */
	public void setTimeout(int timeout) {
		this.defaultTimeout = timeout;
	}

	public void setPingTimeout(int timeout) {
		this.pingTimeout = timeout;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public void setShowPings(boolean showPings) {
		this.showPings = showPings;
	}

	public void setEnableVRUSM(boolean enableVox) {
		this.enableVRUSMConnector = enableVox;
	}

	public void setUseHTTPVox(boolean useHTTPVox) {
		this.useHTTPVox = useHTTPVox;
	}
}
