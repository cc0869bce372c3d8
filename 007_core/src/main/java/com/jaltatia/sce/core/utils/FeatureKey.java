package com.jaltatia.sce.core.utils;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.ade.common.utils.crypto.MD5;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

 /**
  * 
  *  FeatureKey.java
  * 
  *  FeatureKey looks for features (feature name/setting pairs), encrypts them and saves them to file.
  * 
  */
public class FeatureKey {
	
	/**
	 * Transforms data to xml-document.
	 * 
	 * @param   doc the document.
	 * @param   features list of features.
	 * @throws  Exception data transforming failure.
	 */
	private void toXML(Document doc, ArrayList<Feature> features) throws Exception{

		// The root holds one child per feature, named after the feature, then a single hash
		// element.
		Element dataElement = doc.createElement("ddfeaturekey");
		doc.appendChild(dataElement);

		for(Feature feature:features){
			Element child = doc.createElement(feature.name);
			dataElement.appendChild(child);
			// Each value is prefixed with a fixed label before encryption.
			String value = "Orchestration Designer "+feature.value;
			child.setAttribute("value",  new String(Crypto.encrypt(value.getBytes())));
		}
		
		Element child = doc.createElement("hash");
		dataElement.appendChild(child);
		// Left empty here so the checksum below is taken over the document with a blank hash
		// value.
		child.setAttribute("value","");
	}
	
	/**
	 * Saves xml-data to file featurekey.xml.
	 * 
	 * @param   fileDir the path where file will be saved (a trailing "/" is added if missing).
	 * @param   features list of features.
	 * @throws  Exception data saving failure.
	 */
	private void createFile(String fileDir, ArrayList<Feature> features) throws Exception{
		FileOutputStream stream = null;
		try{
		    //ensure path ends with a slash
		    if (!fileDir.endsWith("/")){
		        // For example, "c:\temp" becomes "c:\temp/featurekey.xml".
		        fileDir +="/";
		    }
		    fileDir +="featurekey.xml";
		    
			// The target file is created or truncated here, before the document is built, so a
			// later failure leaves it incomplete.
			stream = new FileOutputStream(fileDir);
			Document doc = XML.getNewDocument();
			toXML(doc, features);
			
			XmlWriter xmlWriter = new XmlWriter();
			ByteArrayOutputStream tempStream = new ByteArrayOutputStream();		
			xmlWriter.write(doc, tempStream);			
			// The checksum covers the serialized document while its hash value is still empty. A
			// checker must blank the hash value again before recomputing it.
			String md5 = MD5.getChecksum(tempStream.toString());
			
			NodeList itemList = doc.getElementsByTagName("hash");
			Element hashNode = (Element)itemList.item(0);
			hashNode.setAttribute("value", md5);
			
			xmlWriter.write(doc, stream);
						
			tempStream.close();
		}
		finally{
			if (stream !=null){
				try{
					stream.close();
				} catch(Exception e){}
			}
		}
	}

	  /**
	   * Handles input from command-line.
	   * 
	   * @param   args the parameters passed from the command line.
	   */
	public static void main(String[] args) {
		
		// Needs at least the directory plus one name/value pair.
		if (args.length < 3) {
			System.out.println("Usage:");
			System.out.println("    < file loc> <key> <setting> ...");
			System.out.println(" ");
			System.out.println("Example:");
			System.out.println("    c:\\temp videokey yes smskey no");
		} else {
			try {
				FeatureKey key = new FeatureKey();
				ArrayList<Feature> features = new ArrayList<Feature>();
				// add as many features as sent in
				for (int i = 1; i < args.length; i+=2) {
					Feature feature = new Feature();
					// Names and values are lower-cased before they are written.
					feature.name = args[i].toLowerCase();
					feature.value = args[i+1].toLowerCase();
					features.add(feature);
				}
				
				key.createFile(args[0], features);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
