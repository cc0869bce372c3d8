/*
 * Keeps a list of call tags, each with its channel to virtual channel mappings, and fills it
 * either from an external server file or from the stored config document. importFile and fromXML
 * both append entries through addCallTag, but they read different element and attribute names.
 * toXML writes the list back under irconfig with calltag and channelmap children, which is the
 * shape fromXML reads.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.IIRCallTag;
import com.jaltatia.sce.runtimecommon.config.IIRConfig;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IRConfigImpl implements IIRConfig {
	
    //XML entry elements
    private static String IRCONFIG = "irconfig";
    private static String CALLTAG = "calltag";
    private static String CHANNELMAP = "channelmap";
    private static String CHANNEL = "channel";
    private static String VCHANNEL = "vchannel";
	private static String VALUE = "value";
	
	private ArrayList<CallTagImpl> callTags = new ArrayList<CallTagImpl>();


	@Override
	public IIRCallTag[] getIRCallTags() {
		return callTags.toArray(new IIRCallTag[0]);
	}

	public void addCallTag(CallTagImpl tag) {
		callTags.add(tag);
		
	}

	/**
	 * Removes only the first call tag whose name matches, then returns so the loop does not go on
	 * over a changed list.
	 */
	public void removeCallTag(String tag) {
		for (CallTagImpl callTag : callTags) {
			if (callTag.getCallTag().equals(tag)) {
				callTags.remove(callTag);
				return;
			}
	}
	}

	/**
	 * Returns null on success and the exception's text on any failure; tags appended before a
	 * failure stay in the list.
	 */
	public String importFile(String fileName) {
						
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		String FEATURE = null;
		try
		{		
		  // These settings make the parser reject any DOCTYPE and turn off external general and
		  // parameter entities, external DTD loading, XInclude and entity reference expansion.
		  FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
		  dbf.setFeature(FEATURE, true);
		  FEATURE = "http://xml.org/sax/features/external-general-entities";
		  dbf.setFeature(FEATURE, false);
		  FEATURE = "http://xml.org/sax/features/external-parameter-entities";
		  dbf.setFeature(FEATURE, false);
		  FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
		  dbf.setFeature(FEATURE, false);
		  dbf.setXIncludeAware(false);
		  dbf.setExpandEntityReferences(false);
			
			DocumentBuilder safebuilder = dbf.newDocumentBuilder();
			FileInputStream stream = new FileInputStream(fileName);
			Document doc = safebuilder.parse(stream);
			
			// Each IRServer element becomes one call tag named by its name attribute, and every
			// channelmap element beneath it, at any depth, adds a channel and vchannel pair.
			NodeList serverList = doc.getElementsByTagName("IRServer");
			
			for (int i = 0; i < serverList.getLength(); i++) {
						
				Element tag = (Element) serverList.item(i);
				String callTag = tag.getAttribute("name");
				CallTagImpl callTagEntry = new CallTagImpl(callTag);
				this.addCallTag(callTagEntry);
				
				NodeList channList = tag.getElementsByTagName(CHANNELMAP);
				
				for (int x = 0; x < channList.getLength(); x++) {							
					Element entry = (Element) channList.item(x);
					String channel = entry.getAttribute("channel");
					String vChannel = entry.getAttribute("vchannel");
					callTagEntry.add(new VirtualChannelMapEntryImpl(channel,
							vChannel));
					
				}
				
			}
		} catch (Exception e) {
			return e.toString();
		}
						
		return null;
	}
	
	/**
	 * Nothing is cleared first, so reading into an object that already has tags adds duplicates;
	 * with no irconfig element it returns without change.
	 */
	public void fromXML(Document doc) {		
		NodeList itemList = doc.getElementsByTagName(IRCONFIG);
		Element irElement = (Element) itemList.item(0);
				
		if (irElement == null) {
			return;
		}
		
		NodeList callTagList = irElement.getElementsByTagName(CALLTAG);
		
		for (int i = 0; i < callTagList.getLength(); i++) {
								
			Element tag = (Element) callTagList.item(i);
			
			
			// Stored tags carry their name in the value attribute, unlike the name attribute that
			// importFile reads.
			String callTag = tag.getAttribute(VALUE);
			CallTagImpl callTagEntry = new CallTagImpl(callTag);
			this.addCallTag(callTagEntry);
			
			NodeList channList = tag.getElementsByTagName(CHANNELMAP);
			
			for (int x = 0; x < channList.getLength(); x++) {				
				Element entry = (Element) channList.item(x);
				String channel = entry.getAttribute(CHANNEL);
				String vChannel = entry.getAttribute(VCHANNEL);
				callTagEntry.add(new VirtualChannelMapEntryImpl(channel,
						vChannel));
				
			}
			
		}
		
	}
	
	public void toXML(Document doc) {
		
		Element attach = ApplicationConfigurationImpl.getAttachmentElement(doc);
		Element irElement = doc.createElement(IRCONFIG);			
		attach.appendChild(irElement);
		
		for (CallTagImpl callTag : this.callTags) {
			Element tag = doc.createElement(CALLTAG);			
			irElement.appendChild(tag);
			tag.setAttribute(VALUE, callTag.getCallTag());
			// The cast needs the array returned by getIRVirtualChannelMap to have
			// VirtualChannelMapEntryImpl[] as its runtime type; any other array type throws
			// ClassCastException here.
			VirtualChannelMapEntryImpl[] mapEntries = (VirtualChannelMapEntryImpl[]) callTag
					.getIRVirtualChannelMap();
			
			for(VirtualChannelMapEntryImpl channel : mapEntries)
			{
				Element map = doc.createElement(CHANNELMAP);			
				tag.appendChild(map);
			
				map.setAttribute(CHANNEL, channel.getStringChannel());
				map.setAttribute(VCHANNEL, channel.getStringVChannel());
				
				
			}
			
						
		}
	}

}
