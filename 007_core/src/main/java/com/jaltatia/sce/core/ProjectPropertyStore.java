/*
 * Maps each project to the XML file that stores its properties, using projectPropertyStore
 * extensions that pair a project nature with a file name and an optional root property. The
 * extensions are read once into a static list on the first lookup. Each later lookup picks the
 * first entry whose nature the project has. getPropertyStore loads that file into a PropertyStore,
 * or starts an empty one when the file is absent. updateProjectPropertyStore serializes a store
 * back to the file, creating it if needed, and both throw a CoreException for a project with no
 * matching nature.
 */
package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.utils.eclipse.AbstractExtensionBase;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.core.utils.IPropertyStore;
import com.jaltatia.sce.core.utils.PropertyStore;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;

public class ProjectPropertyStore extends AbstractExtensionBase {
	
	private static final String EP_NAME = "com.jaltatia.sce.core.projectPropertyStore"; //$NON-NLS-1$
	
	private static final String ELEM_PROP_STORE = "propertyStore"; //$NON-NLS-1$
	
	private static final String ATTR_NATUREID = "natureId"; //$NON-NLS-1$
	
	private static final String ATTR_FILENAME = "fileName"; //$NON-NLS-1$
	
	private static final String ATTR_ROOTPROP = "rootProperty"; //$NON-NLS-1$
				
	/**
	 * Filled lazily by getPropertyStoreConfig; once filled, nothing in this class rebuilds it.
	 */
	private static List<ProjectPropertyStore> propertyStoreConfig = null;
	
	private static ProjectPropertyStore getPropertyStoreConfig(IProject project) throws CoreException{
		if (propertyStoreConfig == null){
			propertyStoreConfig = new LinkedList<ProjectPropertyStore>();
			
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);
			for (IExtension ext : ep.getExtensions()) {
				for (IConfigurationElement elem : ext
						.getConfigurationElements()) {
					// Only elements named propertyStore become entries, and other elements of the
					// extension are skipped.
					if (elem.getName().equals(ELEM_PROP_STORE)) {	
						propertyStoreConfig.add(new ProjectPropertyStore(elem));
					}
				}
			}
		}
		
		// Depending on the type of project make sure the properties are saved to the correct file.
		for(ProjectPropertyStore ps : propertyStoreConfig){
			String natureId = ps.getNatureId();
			// Registry order decides which entry wins when a project has several configured
			// natures. A CoreException from hasNature propagates to the caller.
			if (project.hasNature(natureId)){
				return ps;
			}
		}
		return null;
	}
	
	public static IPropertyStore getPropertyStore(IProject project) throws CoreException{
		ProjectPropertyStore ps = getPropertyStoreConfig(project);
		
		if (ps == null){
			throw new CoreException(new Status(IStatus.ERROR, 
					CorePlugin.getPluginId(),
					"Error loading property store configuration for project: " + project.getName()
					+ ". No projectPropertyStore has been configured for the project type."
					));
		}
		
		IFile file = ps.getPropertyStoreFile(project);
		if (file.exists()){
			try {
				Document dom = XML.getDocument(file.getContents());
				// The store is created without a root property here, and readFromXML fills it from
				// the document's root element.
				PropertyStore propStore = new PropertyStore(null);
				propStore.readFromXML(dom.getDocumentElement());
				return propStore;
			}
			catch (Exception ex) {
				// Any failure opening or parsing the file is wrapped with its cause kept.
				throw new CoreException(new Status(IStatus.ERROR, 
					CorePlugin.getPluginId(),
					"Error loading the property store from the file: " + file.getName()
					, ex)
					);
			}
		}
		else{
			// With no file yet, the store starts from the configured root property, or "sage" when
			// none is set.
			return new PropertyStore(ps.getRootProperty());
		}
	}
	
	public static void updateProjectPropertyStore(IProject project, IPropertyStore propStore, IProgressMonitor monitor) throws CoreException{
		ProjectPropertyStore ps = getPropertyStoreConfig(project);
		
		if (ps == null){
			throw new CoreException(new Status(IStatus.ERROR, 
					CorePlugin.getPluginId(),
					"Error loading property store configuration for project: " + project.getName()
					+ ". No projectPropertyStore has been configured for the project type."
					));
		}
		
		Document xmlDoc;
		try {
			// The store must be a PropertyStore: another implementation fails the cast and is
			// reported through the catch below as a save error.
			xmlDoc = XML.getNewDocument();
			((PropertyStore)propStore).writeToXML(xmlDoc, null);
			XmlWriter xmlWriter = new XmlWriter();
			InputStream stream = xmlWriter.write(xmlDoc);
			IFile file = ps.getPropertyStoreFile(project);
			if (file.exists()){
				// With both flags true the write is forced and the old contents are kept in local
				// history.
				file.setContents(stream, true, true, monitor);
			}
			else{
				Resources.createFile(file, stream, monitor);
			}
			stream.close();
		} 
		catch (Exception ex) {
			throw new CoreException(new Status(IStatus.ERROR, 
					CorePlugin.getPluginId(),
					"Error saving the project property store to a file.", ex));
		}
	}
				
	private ProjectPropertyStore(IConfigurationElement element){
		super(element);		
	}
	
	private String getNatureId(){
		return getAttribute(ATTR_NATUREID);
	}
	
	private String getRootProperty(){
		String rootProp = getAttribute(ATTR_ROOTPROP);
		return (rootProp != null) ? rootProp : "sage";
	}
	
	private IFile getPropertyStoreFile(IProject project){
		String fName = getAttribute(ATTR_FILENAME);
		// The fileName attribute is resolved relative to the project root.
		return project.getFile(fName);
	}
	
	
	
}
