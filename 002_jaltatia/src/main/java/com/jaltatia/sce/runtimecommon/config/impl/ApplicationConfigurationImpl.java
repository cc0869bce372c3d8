/*
 * Locates an XML configuration file, registers optional extensions listed in a sibling
 * runtimeconfigextensions.xml, and loads the file into one object per section, each reading its
 * own part of a shared DOM document. The constructor resolves the path, registers the extensions
 * and then calls load, which fills every section and extension from the parsed document. save
 * builds a new document with the root and an empty hash element, lets every section and extension
 * append to it, computes an MD5 over that serialization, stores it in the hash attribute and
 * writes the result. load checks that hash by blanking the attribute before hashing again, so both
 * sides hash the same text. If the file is missing, newFile supplies default sections instead.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.ade.common.utils.crypto.MD5;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.Utils;
import com.jaltatia.sce.runtimecommon.config.IAppConfig;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ICTIConfig;
import com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig;
import com.jaltatia.sce.runtimecommon.config.IConfigExtensionSerialize;
import com.jaltatia.sce.runtimecommon.config.IICCommonConfig;
import com.jaltatia.sce.runtimecommon.config.IICVOXConfig;
import com.jaltatia.sce.runtimecommon.config.IICVRUSMConfig;
import com.jaltatia.sce.runtimecommon.config.IIRConfig;
import com.jaltatia.sce.runtimecommon.config.ILicenseConfig;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides access to the configuration file ddconfig.xml
 */
@SuppressWarnings("all")
public class ApplicationConfigurationImpl implements IApplicationConfiguration, IConfigSerialize {

	/**
	 * The resolved configuration file, set once by the constructor and used by both load and save.
	 */
	private File file;	
	
	private LicenseImpl license;
	private ProxyImpl proxy;
	private UsersImpl users;
	private ICVOXConfigImpl icVOXConfig;
	private ICVRUSMConfigImpl icVRUSMConfig;
	private ICCommonConfigImpl icCommonConfig;
	private CTIConfigImpl ctiConfig;
	private IRConfigImpl irConfig;
	private CertificateKeystoreConfig certificateConfig; 		
	private AppImpl appConfig;


	// hash
	private String storedHash; 	
	
	/**
	 * Element name of the document root, which getAttachmentElement looks up; HASH names its child
	 * element, which carries the checksum in the VALUE attribute.
	 */
	private static String DATA="ddappconfig";	
	private static String HASH="hash";
	private static String VALUE="value";

	/**
	 * Extensions keyed by id; a repeated id replaces the earlier entry, and HashMap order decides
	 * the order in which extensions are read and written.
	 */
	private HashMap<String,ConfigExtensionImpl> extensions = new HashMap<String,ConfigExtensionImpl>();

	public ApplicationConfigurationImpl(String filePath) throws Exception {		                    

		// A path ending in ddconfig.xml is used as given, a directory gets ddconfig.xml appended,
		// and any other path is taken as the file itself; for example an existing directory
		// /opt/app becomes /opt/app/ddconfig.xml.
		if (filePath != null && filePath.length() != 0) {
			if (!filePath.endsWith("ddconfig.xml")) {
				File f = new File(filePath);
				if (f.isDirectory())
					file = new File(filePath + File.separator + "ddconfig.xml");  
				else
					file = f;
			}
			else { 
				file = new File(filePath);
			}
		}
		else {					
			// With no path given, three locations are tried in turn: a ddconfig.xml resource on
			// the classpath, the directory holding the log4j.properties resource, and the
			// directory of the SCESession class; any exception in one step, including a missing
			// resource, falls through to the next.
			try {
				URL url = this.getClass().getClassLoader().getResource("ddconfig.xml");
				try {
					file = new File(url.toURI());					
				}
				catch (URISyntaxException e) {
					// toURI rejects raw spaces, so they are escaped before retrying; for example
					// file:/C:/my dir/ddconfig.xml becomes file:/C:/my%20dir/ddconfig.xml.
					String tmp = url.toString();
					tmp = tmp.replaceAll(" ", "%20");					
					file = new File(new URI(tmp));					
				}
			}
			catch (Exception e) {
				try {
					URL url = this.getClass().getClassLoader().getResource("log4j.properties");
					File tmp = null;
					try {
						tmp = new File(url.toURI());						
					}
					catch (URISyntaxException e2) {
						String urlStr = url.toString();
						urlStr = urlStr.replaceAll(" ", "%20");
						tmp = new File(new URI(urlStr));
					}
					// Cuts the name back to its directory, so /a/b/log4j.properties gives /a/b.
					String name = tmp.getAbsolutePath();			
					int index = name.lastIndexOf(File.separator);
					if (index != -1)
						name = name.substring(0, index);
					file = new File(name + File.separator + "ddconfig.xml");										
				}
				catch (Exception e2) {
					
					Class c = Class.forName("com.jaltatia.sce.runtimecommon.SCESession");
					String name = Utils.getLocation(c);
					// A null location leaves no directory to use, so construction fails here.
					if (name == null)
						throw new SCERuntimeException("Unable to determine directory for configuration file");

					int index = name.lastIndexOf(File.separator);
					if (index != -1)
						name = name.substring(0, index);
					file = new File(name + File.separator + "ddconfig.xml");
				}
			}
		}

		System.out.println("INFO: Using path [" + file.getAbsolutePath() + "] to configuration file");
		
		//Load runtimeconfig extensions 
		try {			
			// The extension descriptor is expected in the same directory as the configuration
			// file.
			String path = file.getAbsolutePath();
			int index = path.lastIndexOf(File.separator);
			path=path.substring(0,index);						
			path=path+File.separator+"runtimeconfigextensions.xml";
			FileInputStream stream = new FileInputStream(path);
			Document doc = XML.getDocument(stream);
			NodeList list = doc.getElementsByTagName("extension");
			
			for (int i=0; i<list.getLength();i++) {				
				Element element = (Element) list.item(i);
				// Each extension element is built from its id, displayname, storageclass and
				// extensionpage attributes; a failure is logged and only that extension is
				// skipped.
				try {					
					ConfigExtensionImpl extension = new ConfigExtensionImpl(element.getAttribute("id"),element.getAttribute("displayname"),element.getAttribute("storageclass"),element.getAttribute("extensionpage"),this.getClass().getClassLoader());
					addExtension(extension);				
				}
				catch (Exception e) {
					System.out.println("Exception while loading runtimeconfig extensions :" + e.toString());
				}
			}
		}		
		catch (Exception e) {
			// Any failure reading the descriptor, not only a missing file, leads here, and
			// construction continues with no extensions.
			System.out.println("INFO: No runtimeconfigextensions.xml file found, skipping.");
		}

		// Runs after extensions are registered, because load hands the parsed document to each
		// extension's storage object.
		load();			
	}

	public void addExtension(ConfigExtensionImpl extension) {
		extensions.put(extension.getId(), extension);
	}

	public Collection<ConfigExtensionImpl> getExtensions() {		
		return extensions.values();
	}

	/**
	 * Returns null for an unknown id.
	 */
	public Object getExtensionStorageObject(String id) {
		ConfigExtensionImpl extension = extensions.get(id);
		if (extension != null)
			return extension.getStorageObject();						

		return null;
	}

	public UsersImpl getUsers() {
		return users;
	}

	public ILicenseConfig getLicenseConfig() {
		return license;
	}	

	public IAppConfig getAppConfig() {
		return appConfig;
	}	

	public ICTIConfig getCTIConfig() {
		return ctiConfig;
	}	

	public IICCommonConfig getICCommonConfig() {
		return icCommonConfig;
	}	

	public IICVOXConfig getICVOXConfig() {	
		return icVOXConfig;
	}

	public IICVRUSMConfig getICVRUSMConfig() {	
		return icVRUSMConfig;
	}

	public IProxySettings getProxySettings() {
		return proxy;
	}	

	public IIRConfig getIIRConfig() {
		return irConfig;
	}	

	public ICertificateKeystoreConfig getCertificateConfig() {
		return certificateConfig;
	}	

	/**
	 * Save Property file
	 */
	public synchronized void save() {	
		// Synchronized so that concurrent saves do not interleave writes to the same file.
		FileOutputStream stream = null;
		ByteArrayOutputStream tempStream = null;
		OutputStream bout = null;
		OutputStreamWriter out = null;
		try {
			if (!file.exists())
				file.createNewFile();

			stream = new FileOutputStream(file);
			bout = new BufferedOutputStream(stream);	
			out = new OutputStreamWriter (bout, "UTF-8");
			Document doc = XML.getNewDocument();
			// Runs first because it creates the document root and the empty hash element; a DOM
			// document holds only one root element.
			toXML(doc);			
			users.toXML(doc);						
			license.toXML(doc);	
			proxy.toXML(doc);	
			icCommonConfig.toXML(doc);
			icVOXConfig.toXML(doc);				
			icVRUSMConfig.toXML(doc);				
			ctiConfig.toXML(doc);				
			irConfig.toXML(doc);				
			certificateConfig.toXML(doc);			
			appConfig.toXML(doc);			

			Collection<ConfigExtensionImpl> extensions = getExtensions();
			for (ConfigExtensionImpl extension: extensions) {
				// Each storage object is cast to IConfigExtensionSerialize and writes its part
				// under its extension id.
				IConfigExtensionSerialize ext = (IConfigExtensionSerialize) extension.getStorageObject();
				ext.toXML(extension.getId(),doc);
			}

			// Compute the MD5Hash, insert it, and write final file
			XmlWriter xmlWriter = new XmlWriter();
			
			// The first serialization, with the hash attribute still empty, is what gets hashed,
			// which matches the state load recreates before checking.
			tempStream = new ByteArrayOutputStream();
			xmlWriter.write(doc, tempStream);
			String md5 = MD5.getChecksum(tempStream.toString());

			NodeList itemList = doc.getElementsByTagName(HASH);
			Element hashNode = (Element) itemList.item(0);
			hashNode.setAttribute(VALUE, md5);

			// The second write, now carrying the checksum, goes to the file.
			xmlWriter.write(doc, out);					

		}
		catch(Exception e) {
			// Failures are logged to standard output and not rethrown.
			System.out.println("Error saving configuration file");
			e.printStackTrace(System.out);
		}
		finally {
			if (out != null)
				try { out.close(); } catch (Exception e) {}
			if (stream != null)
				try { stream.close(); } catch (Exception e) {}
			if (tempStream != null)
				try { tempStream.close(); } catch (Exception e) {}
			if (bout != null)
				try { bout.close(); } catch (Exception e) {}
		}


	}

	/**
	 * Returns the first root-named element, or null when the document has none.
	 */
	public static Element getAttachmentElement(Document doc) {
		NodeList itemList = doc.getElementsByTagName(DATA);
		Element dataNode = (Element) itemList.item(0);

		return dataNode;
	}

	/**
	 * Gives every section a fresh default instance; extensions are left unchanged.
	 */
	private void newFile() {			
		users = new UsersImpl();		
		license = new LicenseImpl();
		proxy = new ProxyImpl();	
		icCommonConfig = new ICCommonConfigImpl();
		icVOXConfig = new ICVOXConfigImpl();		
		icVRUSMConfig = new ICVRUSMConfigImpl();		
		ctiConfig = new CTIConfigImpl();				
		irConfig = new IRConfigImpl();
		certificateConfig = new CertificateKeystoreConfig();
		appConfig = new AppImpl();				
	}

	private void load() throws Exception {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);			
			
			Document doc = XML.getDocument(stream);
			// Must run before any hashing, because it records the stored hash and blanks the
			// attribute in the document.
			fromXML(doc);
			
			users = new UsersImpl();
			users.fromXML(doc);
			license = new LicenseImpl();
			license.fromXML(doc);	
			proxy = new ProxyImpl();
			proxy.fromXML(doc);	
			icCommonConfig = new ICCommonConfigImpl();
			icCommonConfig.fromXML(doc);	
			icVOXConfig = new ICVOXConfigImpl();
			icVOXConfig.fromXML(doc);
			icVRUSMConfig = new ICVRUSMConfigImpl();
			icVRUSMConfig.fromXML(doc);				
			ctiConfig = new CTIConfigImpl();
			ctiConfig.fromXML(doc);
			irConfig = new IRConfigImpl();
			irConfig.fromXML(doc);	
			certificateConfig = new CertificateKeystoreConfig();			
			certificateConfig.fromXML(doc);				
			appConfig = new AppImpl();
			appConfig.fromXML(doc);	

			// Import extensions
			Collection<ConfigExtensionImpl> extensions = getExtensions();
			for (ConfigExtensionImpl extension: extensions) {
				IConfigExtensionSerialize ext = (IConfigExtensionSerialize) extension.getStorageObject();
				ext.fromXML(extension.getId(),doc);
			}					

			stream.close();
			// compute hash			
			XmlWriter xmlWriter = new XmlWriter();
			ByteArrayOutputStream tempStream = new ByteArrayOutputStream();			
			xmlWriter.write(doc, tempStream);
			// The document was already modified by fromXML, so this serialization has an empty
			// hash value, just like the one save hashed.
			String md5 = MD5.getChecksum(tempStream.toString());
			// The comparison ignores case, and a mismatch only prints a warning; loading still
			// succeeds.
			if (!storedHash.equalsIgnoreCase(md5))
				System.out.println("Warning, stored hash did not match computed hash, Config file may have been tampered with, please verify your configuration");


		}
		catch (FileNotFoundException e) {
			// Only a missing file falls back to defaults; any other error is logged and rethrown
			// to the constructor.
			System.out.println("File [" + file.getAbsolutePath() + "] could not be found, using empty configuration file");
			newFile();
		}
		catch (Exception e) {
			System.out.println("Error accessing [" + file.getAbsolutePath() + "]");
			throw e;
		}

	}

	public void fromXML(Document doc) {	
		// Read Hash node		
		NodeList itemList = doc.getElementsByTagName(HASH);
		Element hashNode = (Element) itemList.item(0);
		// The stored value is kept for the check in load, and clearing it makes the later
		// serialization match the one save hashed.
		storedHash = hashNode.getAttribute(VALUE);
		hashNode.setAttribute(VALUE, "");

	}

	public void toXML(Document doc) {		

		// Called from save on an empty document, where this element becomes the root.
		Element dataElement = doc.createElement(DATA);
		doc.appendChild(dataElement);		
		Element child = doc.createElement(HASH);
		dataElement.appendChild(child);
		child.setAttribute(VALUE, ""); 		
	}

	/**
	 * Adds one to a decimal digit string, carrying left; the leading space gives room for a new
	 * digit, so "99" becomes "100", and "199" becomes "200" after the two nines roll over to 0 and
	 * the 1 becomes 2. Spaces count as 0, and any other non-digit throws NumberFormatException.
	 */
	public static String incrementStringNumber(String s) {
		StringBuffer b = new StringBuffer(" " + s);
		for (int i = b.length() - 1; i >= 0; i--) { 
			String sub = b.substring(i, i + 1);
			if (sub.equals(" ")) 
				sub = "0";
			int value = Integer.parseInt(new String(sub));
			if (++value <= 9) {
				b.replace(i, i + 1, Integer.toString(value));
				return b.toString().trim();
			} else {
				b.replace(i, i + 1, "0");
			}
		}
		return s;
	}

	public static void main(String[] args) {	
		try {
			// Loads the configuration from a fixed directory and saves it again, which rewrites
			// the file with a recomputed hash.
			ApplicationConfigurationImpl c = new ApplicationConfigurationImpl("C:\\tools\\eclipse\\DialogDesigner");
			c.save();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
