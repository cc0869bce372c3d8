/*
 * Keeps tables, keyed by configuration id, that map flow model classes to palette definition
 * paths, and builds GEF palette roots from them. Configure reads one UI configuration document
 * into the table named by its id. getPaletteRoot picks a table from the project type or channel
 * and finds the model class's definition path. It then locates that file in a chosen bundle and
 * turns the parsed XML into a PaletteRoot. The single instance is registered on construction.
 */
package com.jaltatia.sce.callflow.ui.config;

import com.jaltatia.ade.common.core.utils.Configurable;
import com.jaltatia.ade.common.utils.xml.ElementListIterator;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.internal.BundleMgr;
import com.jaltatia.sce.core.internal.Channel;
import com.jaltatia.sce.core.ui.gef.XMLPalette;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.ui.PartInitException;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaletteRootRegistry implements Configurable {

	private final String DEFAULT_SPEECH_PALETTE_ID = "com.jaltatia.sce.callflow.ui";
	private final String DEFAULT_DATA_PALETTE_ID = "com.jaltatia.sce.callflow.data.ui";
	private final String DEFAULT_WEB_PALETTE_ID = "com.jaltatia.sce.callflow.web.ui";

	private static PaletteRootRegistry _instance = null;

	/**
	 * A second construction fails here with a PartInitException carrying code -1, so getInstance
	 * keeps returning the first registry.
	 */
	private static void setInstance(PaletteRootRegistry instance) throws PartInitException {
		if (PaletteRootRegistry._instance != null) {
			String message = "A PaletteRootRegistry already exists";
			int code = -1;
			throw new PartInitException(new Status(IStatus.ERROR, CallflowUiPlugin.getPluginId(), code, message, null));
		} else {
			PaletteRootRegistry._instance = instance;
		}
	}

	public static PaletteRootRegistry getInstance() {
		return _instance;
	}

	/**
	 * Palette definition paths by model class, keyed by registry id
	 */
	private HashMap<String, HashMap<Class, String>> paletteRegistries = new HashMap<String, HashMap<Class, String>>(25);

	/**
	 * Constructor to construct this.
	 * 
	 * @throws PartInitException
	 */
	public PaletteRootRegistry() throws PartInitException {
		setInstance(this);
	}

	/**
	 * Add a PaletteRegistry for a given registryID
	 * 
	 * @param registryID
	 * @return the PaletteRegistry for the given registryID
	 */
	public HashMap<Class, String> addPaletteRegistry(String registryID) {

		HashMap<Class, String> paletteRegistry = null;
		// Returning the existing table for a known id lets several configuration documents with
		// the same id merge their entries.
		if (this.paletteRegistries.containsKey(registryID)) {

			paletteRegistry = this.paletteRegistries.get(registryID);

		} else {

			paletteRegistry = new HashMap<Class, String>(25);
			this.paletteRegistries.put(registryID, paletteRegistry);
		}
		return paletteRegistry;
	}

	@SuppressWarnings("unchecked")
	public void configure(Document doc) throws PartInitException {

		try {
			CallflowUiPlugin plugin = CallflowUiPlugin.getDefault();
			NodeList nl = doc.getElementsByTagName("CallflowUIConfig");
			// Only the first CallflowUIConfig element's id is read; every FlowItemEditor in the
			// document goes into that one table.
			Element el = (Element) nl.item(0);
			String configID = el.getAttribute("id");
			HashMap<Class, String> paletteRegistry = addPaletteRegistry(configID);

//			for each FlowItemEditor element in the CallflowUIConfig node
			for (Iterator i = new ElementListIterator(doc.getElementsByTagName("FlowItemEditor")).iterator(); i.hasNext();) {

				Element elem = (Element) i.next();

//				for each PaletteDefinition in the FlowItemEditor node
				for (Iterator i1 = new ElementListIterator(elem.getElementsByTagName("PaletteDefinition")).iterator(); i1.hasNext();) {

					Element paletteDef = (Element) i1.next();
					Class itemClass = plugin.lookupClass(paletteDef.getAttribute("itemClass"));
					String definitionFile = paletteDef.getAttribute("definition");

					// Definitions with an empty definition attribute are skipped; others are
					// stored under config/, and a repeated item class keeps the last path.
					if (definitionFile.length() != 0) {
						paletteRegistry.put(itemClass, "config/".concat(definitionFile));
					}
				}
			}

		} catch (ClassNotFoundException e) {
			// A class name that cannot be resolved aborts configuration; entries put before it
			// stay in the table.
			throw new PartInitException("Error creating palettes", e);
		}

	}

	/**
	 * @param modelClass
	 * @param channel
	 * @param project
	 * @return the PaletteRoot for a modelClass
	 * @throws ClassNotFoundException
	 * @throws PartInitException
	 */
	public PaletteRoot getPaletteRoot(Class modelClass, Channel channel, IProject project) throws ClassNotFoundException, PartInitException {

		// Id precedence: speech by default, data replaces it, web replaces data, and a non-null
		// channel's connector id overrides all of them. For example, a web project opened with a
		// channel uses the channel's id.
		String id = DEFAULT_SPEECH_PALETTE_ID;
		if (ProjectUtils.isDataProject(project)) {
			id = DEFAULT_DATA_PALETTE_ID;
		}
		if (ProjectUtils.isWebProject(project)) {
			id = DEFAULT_WEB_PALETTE_ID;
		}
		if (channel != null) {
			id = channel.getConnectorId();
		}

		HashMap<Class, String> paletteRegistry = this.paletteRegistries.get(id);

		String urlPaletteDef = paletteRegistry.get(modelClass);
		// A model class with no stored definition for the chosen id is reported as an error
		// instead of producing an empty palette.
		if (urlPaletteDef == null) {
			throw new PartInitException("Unable to find palette definition document for model class: " + modelClass.getName() + " id:" + id);
		}

		Bundle bundle = CallflowUiPlugin.getDefault().getBundle();
		// Bundle choice follows a different order from the id: a web project always uses the web
		// nature bundle, and otherwise a non-null channel's bundle replaces the data or plugin
		// bundle. So a data project with a channel reads from the channel's bundle.
		if (ProjectUtils.isDataProject(project))
			bundle = BundleMgr.lookupBundle("com.jaltatia.sce.core.datanature");
		if (ProjectUtils.isWebProject(project))
			bundle = BundleMgr.lookupBundle("com.jaltatia.sce.core.webnature");
		else if (channel != null)
			bundle = channel.getBundle();

		XMLPalette xmlPalette = new XMLPalette();
		PaletteRoot root = new PaletteRoot();
		Document paletteDoc;
		try {
			// Any exception while locating, opening or parsing the definition file is rethrown as
			// a PartInitException naming the model class.
			URL paletteDescriptor = FileLocator.find(bundle, new Path(urlPaletteDef), null);
			paletteDoc = XML.getDocument(paletteDescriptor.openStream());
		} catch (Exception e) {
			throw new PartInitException(new Status(IStatus.ERROR, CallflowUiPlugin.getPluginId(), "Error creating palette for model class: " + modelClass.getName(), e));
		}
		xmlPalette.buildPaletteContainer(root, CallflowUiPlugin.getDefault(), paletteDoc.getDocumentElement());

		return root;
	}
}
