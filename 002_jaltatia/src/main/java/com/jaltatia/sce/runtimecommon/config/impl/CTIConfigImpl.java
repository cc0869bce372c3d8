package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.config.ICTIConfig;
import com.jaltatia.sce.runtimecommon.config.ICTIExtensionMapEntry;
import com.jaltatia.sce.runtimecommon.config.ICTIFailoverServerEntry;
import com.jaltatia.sce.runtimecommon.config.ICTITServerEntry;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Implementation of ICTIConfig. Control class for all cti related
 * configuration.
 */

public class CTIConfigImpl implements ICTIConfig
{
	private static String CTIONFIG = "cticonfig";
	private static String TSERVER = "tserver";
	private static String FAILOVERSERVER = "failoverserver";
	private static String NAME = "name"; 
	private static String SERVICENAME = "servicename";
	private static String USERNAME = "username"; 
	private static String PASSWORD = "password";
	private static String CHANNEL = "channel";
	private static String ENTENSIONMAP = "extmap";
	private static String MAPPEDEXT = "mappedext";
	private static String OBSERVEONSTART = "observeonstart";
	private static String TIMEOUT = "timeout";
	private static String TRACEVERBOSITY = "traceverbosity";
	private static String VALUE = "value";
	
	ArrayList<TServerImpl> tservers;
	
	int traceVerbosity = 3;
	int timeout = 4000;

	public CTIConfigImpl()
	{
		
		tservers = new ArrayList<TServerImpl>();
	}
	/**
	 * Gets all configured tserver entries for the runtime configuration.
	 * @return all configured tserver entries
	 */
	@Override
	public ICTITServerEntry[] getTServers()
	{
		return tservers.toArray(new TServerImpl[0]);
	}
	/**
	 * Gets the verbosity level of the tracing of the CTI/Framework traffic.
	 * @return the trace verbosity level.
	 */
	@Override
	public int getTraceVerbosity()
	{
		return traceVerbosity;
	}
	/**
	 * Gets the timeout which is allowed for TServer connectivity to be 
	 * established.
	 * @return the timeout
	 */
	@Override
	public int getTServerWaitTime()
	{
		return timeout;
	}
	/**
	 * Adds a TServerImpl entry.
	 * 
	 * @param entry
	 *            TServerImpl entry.
	 */
	public void addTServerEntry(TServerImpl entry)
	{
		tservers.add(entry);
	}  	

	/**
	 * Removes the TServerImpl entry for the given name. If no entry of the
	 * given name exists, this method will have no effect.
	 * 
	 * @param name
	 *            the name of the TServerImpl entry to be removed
	 */
	public void removeTServerEntry(String name)
	{
		// Stops at the first exact, case-sensitive name match, so only one entry is removed; the
		// break must stay, because removing inside the for-each and then advancing the iterator
		// throws ConcurrentModificationException.
		for (TServerImpl ent: tservers)
		{
			if (ent.getName().equals(name))
			{
				tservers.remove(ent);
				break;
			}
		}		
	}
	
	/**
	 * Checks whether a tserver name is unique. All failover servers are 
	 * excluded for this check.
	 * @param name the name to check. 
	 * @return true iff name is unique.
	 */

	public boolean isTserverUnique(String name)
	{
		// The comparison ignores case, so "TS1" and "ts1" count as the same name here, while
		// removeTServerEntry matches case-sensitively.
		for (TServerImpl tserver: tservers)
		{
			if (name.equalsIgnoreCase(tserver.getName()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether a name is unique over all tservers and failover servers.
	 * @param name the name to check.
	 * @return true iff name is unique.
	 */
	public boolean isNameGloballyUnique(String name)
	{
		for (TServerImpl tserver: tservers)
		{
			if (name.equalsIgnoreCase(tserver.getName()))
			{
				return false;
			}
			// Failover names are checked against every tserver, so a failover name may not equal
			// any tserver name or any other tserver's failover name.
			for (ICTIFailoverServerEntry fo: tserver.getFailoverServers())
			{
				if (name.equalsIgnoreCase(fo.getName()))
				{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Imports tserver definitions from an xml file. Checks for duplicated names.
	 * @param fileName the file name
	 * @return the error message or null if the import was successful.
	 */
	public String importFile(String fileName)
	{
		// this uses xml parsing
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Holds the feature currently being set so that, if a parser rejects one, the exception
		// message returned below names that feature.
		String FEATURE = null;
		try
		{
			// This is the PRIMARY defense. If DTDs (doctypes) are disallowed, almost all XML entity attacks are prevented
			FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
			// Rejecting any DOCTYPE makes parse fail on such files; the settings after this one
			// only matter if this feature is removed.
			dbf.setFeature(FEATURE, true);

			// If you can't completely disable DTDs, then at least do the following:
			FEATURE = "http://xml.org/sax/features/external-general-entities";
			dbf.setFeature(FEATURE, false);

			FEATURE = "http://xml.org/sax/features/external-parameter-entities";
			dbf.setFeature(FEATURE, false);

			// Disable external DTDs as well
			FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
			dbf.setFeature(FEATURE, false);

			// and these as well
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			
			DocumentBuilder safebuilder = dbf.newDocumentBuilder();
			
			Document doc;
			// The stream is closed before the document is walked; the DOM is already fully built
			// by then.
			try (FileInputStream stream = new FileInputStream(fileName))
			{
				doc = safebuilder.parse(stream);
			}
			
			// get the tserver nodes
			NodeList tserverList = doc.getElementsByTagName("TServer");
	
			// Tservers are added as they are read, so a duplicate found later returns an error
			// while leaving the earlier entries from this file already added.
			for (int i = 0; i < tserverList.getLength(); i ++)
			{
				Element tserverElement = (Element)tserverList.item(i);
				String name = tserverElement.getAttribute("name");
				String serviceName = tserverElement.getAttribute("servicename");
				String userName = tserverElement.getAttribute("username");
				String password = tserverElement.getAttribute("pwd"); 
				
				// Checks against existing entries and those already imported from this file; a
				// missing name attribute gives "", which is also compared.
				if (! isTserverUnique(name))
				{
					return "Error, duplicated tserver name.";
				}
				
				TServerImpl tserver = new TServerImpl(name, serviceName, userName, password);
				tservers.add(tserver);
				
				// create the extension entries. 
				NodeList extList = tserverElement.getElementsByTagName("extension");
				for (int x = 0; x < extList.getLength(); x ++)
				{
					Element extElement = (Element)extList.item(x);
					String channel = extElement.getAttribute("channel");
					String mappedExt = extElement.getAttribute("mappedExtension");
					// Only the exact lowercase text "true" enables observation; a missing
					// attribute gives "" and so false.
					String observeOnStart = extElement.getAttribute("observeAtStartup");
					
					tserver.addExtension(new ExtensionMapEntryImpl(channel, mappedExt, observeOnStart.equals("true")));
				}
				
				// now the failover servers
				NodeList failList = tserverElement.getElementsByTagName("server");
				for (int y = 0; y < failList.getLength(); y ++)
				{
					Element failEntry = (Element)failList.item(y);
					// Reuses the tserver's local variables; the tserver object has already been
					// built, so overwriting them is harmless.
					name = failEntry.getAttribute("name");
					serviceName = failEntry.getAttribute("servicename");
					userName = failEntry.getAttribute("username");
					password = failEntry.getAttribute("pwd"); 
					// Uniqueness is checked only within this tserver, not with
					// isNameGloballyUnique.
					if (! tserver.isFailoverUnique(name))
					{
						return "Error, duplicated failover server name.";
					}
					FailOverServerImpl fserver = new FailOverServerImpl(name,
							serviceName, userName, password);
					tserver.addFailoverServer(fserver);
				}
				
			}
			
			return null;
		}
		catch (Exception e)
		{
			// Any failure, including parser, I/O or cast errors, becomes a non-null string, so
			// callers treat every non-null return as failure.
			return e.toString();
		}
	}
		
	/**
	 * Loads from the supplied Document. 
	 * @param doc the XML-document to load from.
	 */
	public void fromXML(Document doc)
	{
		try
		{		
			// locate the cticonfig element
			NodeList itemList = doc.getElementsByTagName(CTIONFIG);
			// Only the first cticonfig element is read; any others are ignored.
			Element ctiElement = (Element)itemList.item(0);
			if (ctiElement == null)
			{
				// no cticonfig section present
				return;
			}
			// timeout
			itemList = ctiElement.getElementsByTagName(TIMEOUT);
			Element child = (Element)itemList.item(0);
			// A missing timeout element makes child null and throws; the catch below then skips
			// all tserver loading, while fields already set stay set.
			timeout = Integer.parseInt(child.getAttribute(VALUE));		
			// traceVerbosity
			itemList = ctiElement.getElementsByTagName(TRACEVERBOSITY);
			child = (Element)itemList.item(0);
			traceVerbosity = Integer.parseInt(child.getAttribute(VALUE));		
			
			// create the tserver children
			NodeList tserverList = ctiElement.getElementsByTagName(TSERVER);
	
			// Entries are appended to any already present, with no duplicate name check, so
			// loading twice duplicates tservers.
			for (int i = 0; i < tserverList.getLength(); i ++)
			{
				
				Element tserverElement = (Element)tserverList.item(i);
				String name = tserverElement.getAttribute(NAME);
				String serviceName = tserverElement.getAttribute(SERVICENAME);
				String userName = tserverElement.getAttribute(USERNAME);
				String password = tserverElement.getAttribute(PASSWORD); 
				
				TServerImpl tserver = new TServerImpl(name, serviceName, userName, password);
				tservers.add(tserver);		
				
				// create the extension entries
				NodeList extList = tserverElement.getElementsByTagName(ENTENSIONMAP);
				
				for (int x = 0; x < extList.getLength(); x ++)
				{
					Element extElement = (Element)extList.item(x);
					String channel = extElement.getAttribute(CHANNEL);
					String mappedExt = extElement.getAttribute(MAPPEDEXT);
					String observeOnStart = extElement.getAttribute(OBSERVEONSTART);
					
					tserver.addExtension(new ExtensionMapEntryImpl(channel, mappedExt, observeOnStart.equals("true")));
				}
				
				// now the failover servers
				NodeList failList = tserverElement.getElementsByTagName(FAILOVERSERVER);
				for (int y = 0; y < failList.getLength(); y ++)
				{
					Element failEntry = (Element)failList.item(y);
					name = failEntry.getAttribute(NAME);
					serviceName = failEntry.getAttribute(SERVICENAME);
					userName = failEntry.getAttribute(USERNAME);
					password = failEntry.getAttribute(PASSWORD); 
					
					FailOverServerImpl fserver = new FailOverServerImpl(name,
							serviceName, userName, password);
					tserver.addFailoverServer(fserver);
				}
			}
		}
		catch (Exception e)
		{
			// Failures are only printed; the object keeps whatever was parsed up to the error.
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves to the supplied document.
	 * @param doc the document to write to. 
	 */
	public void toXML(Document doc)
	{
		// Writes the same element and attribute names that fromXML reads, so the two stay a
		// matching pair.
		Element attach = ApplicationConfigurationImpl.getAttachmentElement(doc);
		Element ctiElement = doc.createElement(CTIONFIG);
		attach.appendChild(ctiElement);
		// timeout
		Element child = doc.createElement(TIMEOUT);
		ctiElement.appendChild(child);
		child.setAttribute(VALUE, Integer.toString(timeout));
		// traceVerbosity
		child = doc.createElement(TRACEVERBOSITY);
		ctiElement.appendChild(child);
		child.setAttribute(VALUE, Integer.toString(traceVerbosity));

		for (TServerImpl tserver: tservers)
		{
			Element tserverElement = doc.createElement(TSERVER);
			ctiElement.appendChild(tserverElement);
			tserverElement.setAttribute(NAME, tserver.getName());
			tserverElement.setAttribute(SERVICENAME, tserver.getServiceName());
			tserverElement.setAttribute(USERNAME, tserver.getUserName());
			tserverElement.setAttribute(PASSWORD, tserver.getPassword());
			
			for (ICTIExtensionMapEntry ext: tserver.getExtensionMap())
			{
				Element extElement = doc.createElement(ENTENSIONMAP);
				tserverElement.appendChild(extElement);
				extElement.setAttribute(CHANNEL, ext.getStringChannel());
				extElement.setAttribute(MAPPEDEXT, ext.getStringMappedExtension());
				// Written as "true"/"false" to match the exact "true" test when reading.
				extElement.setAttribute(OBSERVEONSTART, ext.observeAtStartup() ? "true" : "false");
				
			}
			for (ICTIFailoverServerEntry fserver: tserver.getFailoverServers())
			{
				Element fchild = doc.createElement(FAILOVERSERVER);
				tserverElement.appendChild(fchild);
				fchild.setAttribute(NAME, fserver.getName());
				fchild.setAttribute(SERVICENAME, fserver.getServiceName());
				fchild.setAttribute(USERNAME, fserver.getUserName());
				fchild.setAttribute(PASSWORD, fserver.getPassword());				
			}
		}		
	}
	/**
	 * Sets the timeout for connectivity.
	 * @param timeout the timeout.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	/**
	 * Sets the trace verbosity for connectivity.
	 * @param traceVerbosity the trace verbosity.
	 */
	public void setTraceVerbosity(int traceVerbosity)
	{
		this.traceVerbosity = traceVerbosity;
	}
}
