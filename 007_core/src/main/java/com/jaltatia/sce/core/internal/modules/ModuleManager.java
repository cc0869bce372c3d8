package com.jaltatia.sce.core.internal.modules;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.ui.images.InputStreamImageDescriptor;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.io.ZipArchive;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleRef;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages all modules in the environment.
 * 
 */
public class ModuleManager implements IModuleManager {

	/**
	 * Holds a reference to the image descriptors for icons used by
	 * application modules.
	 */
	private Map<String, ImageDescriptor> imageRegistry = null;
	
	/**
	 * A reference to all the folders in the workspace modules dir.
	 */
	private HashMap<String, ModuleHolder> moduleMap = null;
	
	/**
	 * A reference to all the currently registered module listeners.
	 */
	private List<IModuleChangeListener> moduleListeners = null;

	/**
	 * Constructs a new ModuleManager.
	 * 
	 * @throws Exception  any exceptions thrown while refreshing the modules.
	 */
	public ModuleManager() throws Exception {
		
		// discover what modules exist in the modules directory, and load
		// into the internal map.
		refreshModules();
	}
	
	/**
	 * Created lazily; only this accessor is synchronized, so the map itself is not guarded once
	 * returned.
	 */
	private synchronized Map<String, ImageDescriptor>getImageRegistry() {
		
		if(imageRegistry == null) {
			imageRegistry = new HashMap<String, ImageDescriptor>();
		}
		
		return imageRegistry;
	}

	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#iterator()
	 */	
	public Iterator<IModuleDescriptor> iterator() {

		// Iterates the live map; a refresh replaces the map rather than changing it, so an
		// existing iterator keeps walking the old set.
		final Iterator<ModuleHolder> moduleIterator =
			moduleMap.values().iterator();
		
		// Read-only view: it yields descriptors only and refuses removal so the map changes only
		// through refresh.
		return new Iterator<IModuleDescriptor>() {
			
			public boolean hasNext() {
				return moduleIterator.hasNext();
			}

			public IModuleDescriptor next() {
				
				ModuleHolder holder = moduleIterator.next();
				return holder.descriptor;
			}

			public void remove() {
				
				throw new UnsupportedOperationException(
					"remove is not supported");
			}
			
		};
	}
	
	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#getDescriptors()
	 */	
	public Collection<IModuleDescriptor> getDescriptors() {

		List<IModuleDescriptor> list = 
			new ArrayList<IModuleDescriptor>(moduleMap.size());
		
		Iterator<IModuleDescriptor> it = this.iterator();
		
		while(it.hasNext()) {
			list.add(it.next());
		}
		
		return list;
	}
	
	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#getModuleDescriptor(java.lang.String)
	 */
	public IModuleDescriptor getModuleDescriptor(String moduleId) {

		ModuleHolder holder = moduleMap.get(moduleId);
		
		return holder != null ? holder.descriptor : null;		
	}

	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#deleteModule(java.lang.String)
	 */
	public void deleteModule(String moduleId) {
		
		try {
			
			// the idString or webname and the webname do not always match so,
			// we must resort to using the war file name to actually find the module
			// to be deleted in the modules dir!

			String moduleDirName = moduleId;
			// Throws NullPointerException for an unknown id; the catch below only logs it, so
			// deleting a missing module is a logged no-op.
			ModuleHolder holder = moduleMap.get(moduleId);
			
			if(holder.moduleWarFile != null) {
				
				// For a war named, for example, shop.war the directory looked up is modules/shop,
				// which need not equal the module id.
				moduleDirName = IO.getSimpleName(holder.moduleWarFile.getName());
			}
			
			URL url = Platform.getInstallLocation().getURL();
			String path = url.getPath() + "DialogDesigner/modules" + "/" + moduleDirName;
			
			// build a reference to the module in the workspace.
			File moduleDir = new File(path);
			
			if(moduleDir.exists()) {
				
				File[] moduleFiles = moduleDir.listFiles();
				// Set only when some .module file declares more than one module; in that case just
				// the matching module element is removed and the directory and its war are kept.
				boolean multiModules = false;
				
				for(File file : moduleFiles) {
					
					if(file.getName().toLowerCase().endsWith("module")) {

						Document dom = XML.getDocument(new FileInputStream(file));
						NodeList moduleNodes = dom.getElementsByTagName("module");
						
						if(moduleNodes.getLength() > 1) {
							
							multiModules = true;
							
							for(int ii=0; ii < moduleNodes.getLength(); ii++) {
							
								Node moduleNode = moduleNodes.item(ii);
								Node moduleIdAttr = moduleNode.getAttributes().getNamedItem("webname");
								
								// The match is on the webname attribute against the given id; a
								// module element without that attribute makes getNodeValue throw
								// here, caught below.
								if(moduleIdAttr.getNodeValue().equals(moduleId)) {
									
									moduleNode.getParentNode().removeChild(moduleNode);
									
									(new XmlWriter()).write(dom, file);
									
									break;
								}
							}
						}
					}
				}
				
				if(!multiModules) {
					
					// delete all its contents.
					IO.deleteDir(moduleDir);
				}
				
				// refresh.
				refreshModules();
			}
		}
		catch(Exception e) {
			
			e.printStackTrace();
			Log.logException(e, CorePlugin.getPluginId());
		}
	}

	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#refreshModules()
	 */
	public void refreshModules() throws Exception {

		// discover all the subdirectories in the modules directory
		URL url = Platform.getInstallLocation().getURL();
		String path = url.getPath() + "DialogDesigner/modules";
		File modulesDir = new File(path);
		
		if(!modulesDir.exists()) {
			
			IO.createDirectoryStructure(modulesDir);
			
			// create the new module map with initial size.
			moduleMap = new HashMap<String, ModuleHolder>();	
			return;
		}
		
		// listFiles returns null if the path exists but is not a readable directory, which would
		// fail here; the catch in deleteModule then only logs it.
		File[] subFiles = modulesDir.listFiles();
		
		// create the new module map with initial size.
		HashMap<String, ModuleHolder> tempMap = 
			new HashMap<String,ModuleHolder>(subFiles.length * 2);
		
		for (File subFile : subFiles) {

			if (subFile.isDirectory()) {
				File warFile = null;
				IModuleDescriptor[] descriptors = null;

				// When a directory holds several .war or .module files, only the last one listed
				// is kept, and listing order is not fixed by the platform.
				for (File file : subFile.listFiles()) {
					if (file.getName().toLowerCase().endsWith("war")) {
						// locate the .war file within the module directory.
						warFile = file;
					} else if (file.getName().toLowerCase().endsWith("module")) {
						// locate the .module file within the module directory.
						descriptors = createModuleDescriptor(file);
					}
				}

				if (descriptors != null) {
					
					for (IModuleDescriptor d : descriptors) {

						// load the module descriptor from the .module file.
						// put it into the module map
						ModuleHolder holder = new ModuleHolder();
						holder.descriptor = d;
						holder.moduleWarFile = warFile;
						// Ids are the map keys, so a later directory that declares the same module
						// id replaces the earlier one, with no report of the duplicate.
						tempMap.put(d.getModuleId(), holder);
					}
				}
			}
		}
		
		// Listeners are notified only on a later refresh; the first load from the constructor has
		// no earlier map to compare against, so it reports nothing.
		if(moduleMap != null) {
			
			List<IModuleDescriptor> removedModules = null;
			List<IModuleDescriptor> addedModules = null;
			
			// do a compare to find out which modules were deleted.
			for(Map.Entry<String, ModuleHolder> entry : moduleMap.entrySet()) {
				
				// Modules are compared by module id alone, so a module whose descriptor changed
				// but kept its id is reported as neither added nor removed.
				if(!tempMap.containsKey(entry.getKey())) {
					
					if(removedModules == null) {
						removedModules = new LinkedList<IModuleDescriptor>();
					}
					
					removedModules.add(entry.getValue().descriptor);
				}
			}

			// do a compare to find out which modules were added.
			for(Map.Entry<String, ModuleHolder> entry : tempMap.entrySet()) {
				
				if(!moduleMap.containsKey(entry.getKey())) {
					
					if(addedModules == null) {
						addedModules = new LinkedList<IModuleDescriptor>();
					}
					
					addedModules.add(entry.getValue().descriptor);
				}
			}
			
			// so that we can free the original map.
			moduleMap = tempMap;

			// free the local reference
			tempMap = null;
			
			// notify all registered listeners(if any)
			if(moduleListeners != null) {
				
				if(removedModules == null) {
					// empty list
					removedModules = Collections.emptyList();
				}
				
				if(addedModules == null) {
					// empty list
					addedModules = Collections.emptyList();
				}
				
				for(IModuleChangeListener listener : moduleListeners) {
					
					listener.modulesChanged(addedModules, removedModules);
				}
			}
		}
		else {
		
			// replace the original map.
			moduleMap = tempMap;
			
			// free the local reference
			tempMap = null;			
		}
	}

	private IModuleDescriptor[] createModuleDescriptor(File file) throws Exception {

		Document dom = XML.getDocument(new FileInputStream(file));
		NodeList modules = dom.getElementsByTagName("module");
		
		// One descriptor for each module element, in document order; a file with no module
		// elements gives an empty array and contributes nothing.
		IModuleDescriptor[] descriptors = new IModuleDescriptor[modules.getLength()];
		int index = 0;
		
		NodeListIterator iterator = new NodeListIterator(modules);
		
		while (iterator.hasNext()) {
			
			Element element = (Element) iterator.next();
			descriptors[index] = new ModuleDescriptor();
			descriptors[index].readFromXML(element);
			index++;
		}
		
		return descriptors;
	}

	private String buildModuleImageKey(IModuleDescriptor descriptor, String path) {
		
		// For module id "m1" and path "icons/a.gif" the key is "m1:icons/a.gif", so equal paths in
		// different modules stay separate.
		return descriptor.getModuleId() + ":" + path;
	}
	
	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#getModuleIconLarge(com.jaltatia.sce.core.modules.IModuleDescriptor)
	 */
	public ImageDescriptor getModuleIconLarge(IModuleDescriptor descriptor) {

		ImageDescriptor img = loadImageDescriptor(descriptor, descriptor.getIconLargePath());
		
		//return default icon if we do not get icon for project.
		if(img == null){
			img = Images.getImageDescriptor(CorePlugin.getDefault(), "defaultmodulelg.gif");
		}	
		return img;
	}
	
	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#getModuleIconSmall(com.jaltatia.sce.core.modules.IModuleDescriptor)
	 */
	public ImageDescriptor getModuleIconSmall(IModuleDescriptor descriptor) {
		
		ImageDescriptor img = loadImageDescriptor(descriptor, descriptor.getIconSmallPath());
		
		//return default icon if we do not get icon for project.
		if(img == null){
			img = Images.getImageDescriptor(CorePlugin.getDefault(), "defaultmodulesm.gif");
		}	
		return img;
		
	}

	private ImageDescriptor loadImageDescriptor(IModuleDescriptor descriptor, String imagePath) {
		
		ImageDescriptor image = null;
		
		// A null or empty path yields null, which makes the callers fall back to the default icon.
		if ((imagePath != null) && (imagePath.length() != 0)) {

			// first see if we've already got the image
			String key = buildModuleImageKey(descriptor, imagePath);
			// Images are cached per module id and path, so an icon changed on disk is not reloaded
			// until the manager is recreated.
			image = getImageRegistry().get(key);

			if (image == null) {

				// ok, time to go off to the module war and get
				// the image descriptor
				ModuleHolder holder = moduleMap.get(descriptor.getModuleId());

				if ((holder != null) && (holder.moduleWarFile != null)) {

					ZipArchive war = null;
					InputStream imageStream = null;
					
					try {
						war = new ZipArchive(new ZipFile(holder.moduleWarFile));

						// we are looking from the root of the zip as
						// specified in the .module file
						imageStream = war.getInputStream(imagePath);
						
						if(imageStream != null) {
							
							// The stream is closed in the finally block below, so the descriptor
							// is only usable if it reads the image data when it is constructed.
							image = new InputStreamImageDescriptor(imageStream);
						}
						else {
							
							// When the war lacks the image, the path is resolved against the
							// module directory next to the war instead.
							File moduleDir = holder.moduleWarFile.getParentFile();
							File moduleImg = new File(moduleDir + File.separator + imagePath);
							
							if(moduleImg.exists()) {
								
								imageStream = new FileInputStream(moduleImg);
								image = new InputStreamImageDescriptor(imageStream);
							}
						}

						if (image != null) {

							// add into the image registry
							getImageRegistry().put(key, image);
						}
					} catch (Exception e) {
						Log.log(IStatus.WARNING, String.format(
								"Error loading image descriptor for module \"%s\".",
								descriptor.getModuleId()), e, CorePlugin
								.getPluginId());
					} finally {
						try {
							if (imageStream != null) {
								imageStream.close();
							}

							if (war != null) {
								war.closeZipArchive();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log
									.logException(e, CorePlugin
											.getPluginId());
						}
					}
				}
				else {
					StringBuffer errMsg = new StringBuffer("Unable to find icon for module ");
					errMsg.append(descriptor.getModuleId());
					errMsg.append(".  ");
					
					if(holder == null) {
						errMsg.append("Module does not exist in workspace");
					}
					else if(holder.moduleWarFile == null) {
						errMsg.append("Module does not have a .WAR file");
					}
					
					Log.logErrorMessage(errMsg.toString(), CorePlugin.getPluginId());
				}
			}
		}
		
		return image;
	}

	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#addModuleChangeListener(com.jaltatia.sce.core.modules.IModuleManager.IModuleChangeListener)
	 */
	public void addModuleChangeListener(IModuleChangeListener listener) {

		if(moduleListeners == null) {
			moduleListeners = new ArrayList<IModuleChangeListener>(5);
		}
		
		moduleListeners.add(listener);
	}
	
	/**
	 * @see com.jaltatia.sce.core.modules.IModuleManager#removeModuleChangeListener(com.jaltatia.sce.core.modules.IModuleManager.IModuleChangeListener)
	 */
	public void removeModuleChangeListener(IModuleChangeListener listener) {

		if(moduleListeners != null) {
			
			moduleListeners.remove(listener);
		}
	}
	
	/**
	 * A simple wrapper to contain both a module descriptor and reference to its
	 * war file.
	 */
	private static class ModuleHolder {
		
		private IModuleDescriptor descriptor;
		private File moduleWarFile;
	}
	

	
	/**
	 * Get list of project names that correspond to modules that mainProject depends on,
	 * as declared in the module descriptor of mainProject.
	 * 
	 * @param names will be populated by dependancy names (also including mainProject name)
	 * @param mainProject the project whose dependencies are collected
	 * @param depth 1, 2, ..., or Integer.MAX_VALUE
	 */
	public static void getRelatedProjects(List<String> names, IProject mainProject, int depth) {
		
		// Names already present are not added again, and dependencies already in names are not
		// followed again, so a dependency cycle ends.
		if(!names.contains(mainProject.getName())) {
			names.add(mainProject.getName());
		}
		
		// Depth counts the main project as level 1: depth 1 adds only mainProject, depth 2 adds
		// its direct dependencies too, Integer.MAX_VALUE follows the whole chain.
		depth--;
		// A starting depth of 0 or less never reaches zero here, so it behaves as unlimited.
		if(depth == 0) {
			return;
		}
		
		IModuleDescriptor moduleDesc;
		
		try {
			moduleDesc =  
				CorePlugin.getDefault().getWorkspaceController().
				getProjectModuleDescriptor(mainProject);
		}
		catch (Exception e) {
			// We can silently ignore this as it just means the project is not a valid 
			// dialog designer module;
			return;
		}
		
		Collection<IModuleRef> moduleRefs = moduleDesc.getModuleDependancies();
		
		for(IModuleRef moduleRef: moduleRefs) {
			String moduleName = moduleRef.getModuleName();
			
			IProject moduleProject = 
				CorePlugin.getWorkspace().getRoot().getProject(moduleName);
			
			if(!names.contains(moduleProject.getName())) {
				getRelatedProjects(names, moduleProject, depth);
			}
		}
	}	
}
