/*
 * Holds one language entry of a module as a name and a root value, and moves it to and from a
 * "language" element that carries them as "name" and "root" attributes. ModuleDescriptor creates
 * it while reading its child elements and through newModuleLanguage.
 */
package com.jaltatia.sce.core.internal.modules;

import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.sce.core.modules.IModuleLanguage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * @see   IModuleLanguage
 */
 class ModuleLanguage implements IModuleLanguage {
		private String languageName = ""; //$NON-NLS-1$
		private String languageRoot = ""; //$NON-NLS-1$

		public String getLanguageName() {
			return languageName;
		}

		public String getLanguageRoot() {
			return languageRoot;
		}

		public void setLanguageName(String newLangName) {
			languageName = newLangName;
		}

		public void setLanguageRoot(String newRoot) {
			languageRoot = newRoot;
		}
		
		/**
		 * Any other element name raises IllegalArgumentException. Missing attributes arrive as
		 * empty strings, so a partial element still loads.
		 */
		public void readFromXML(Node n) throws XMLSerializationException {
			if (! n.getNodeName().equals("language")) {  //$NON-NLS-1$
				throw new IllegalArgumentException("Expecting a language element");  //$NON-NLS-1$
			}
			Element e = (Element) n;
			setLanguageName(e.getAttribute("name")); //$NON-NLS-1$
			setLanguageRoot(e.getAttribute("root")); //$NON-NLS-1$
		}
		
		/**
		 * Appends a new language element to the given parent on every call, so writing twice
		 * yields two elements.
		 */
		public void writeToXML(Document dom, Element parent) throws XMLSerializationException{
			Element langElement = (Element) parent.appendChild(dom.createElement("language")); //$NON-NLS-1$
			langElement.setAttribute("name", getLanguageName()); //$NON-NLS-1$
			langElement.setAttribute("root", getLanguageRoot()); //$NON-NLS-1$
		}

}
