/*
 * Stand-in for the Sysdeo Tomcat Launcher's TomcatProject nature (com.sysdeo.eclipse.tomcat), which
 * no registry serves. Keeps the project's Tomcat settings in ".tomcatplugin", lays out WEB-INF and
 * the Java build path, and writes the project's context file
 * <tomcat home>/conf/Catalina/localhost/<context>.xml that the Tomcat started by TomcatBootstrap reads.
 */
package com.sysdeo.eclipse.tomcat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class TomcatProject implements IProjectNature {

	public static final String NATURE_ID = "com.sysdeo.eclipse.tomcat.tomcatnature";
	private static final String PROPERTIES_FILE = ".tomcatplugin";

	private IProject project;
	private IJavaProject javaProject;
	private Properties properties;

	/**
	 * @return the Tomcat nature of the project, or null if it has none
	 */
	public static TomcatProject create(IJavaProject javaProject) {
		try {
			TomcatProject result = (TomcatProject) javaProject.getProject().getNature(NATURE_ID);
			if (result != null) {
				result.javaProject = javaProject;
			}
			return result;
		} catch (CoreException e) {
			return null;
		}
	}

	public static TomcatProject create(IProject project) {
		return create(JavaCore.create(project));
	}

	public static void addTomcatNature(IJavaProject javaProject) throws CoreException {
		IProject project = javaProject.getProject();
		if (project.hasNature(NATURE_ID)) {
			return;
		}
		IProjectDescription description = project.getDescription();
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		natures.add(NATURE_ID);
		description.setNatureIds(natures.toArray(new String[natures.size()]));
		project.setDescription(description, null);
	}

	@Override
	public void configure() throws CoreException {
	}

	@Override
	public void deconfigure() throws CoreException {
		removeContext();
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
		this.javaProject = JavaCore.create(project);
	}

	public IJavaProject getJavaProject() {
		return javaProject;
	}

	public String getWebPath() {
		return getProperties().getProperty("webPath");
	}

	public void setWebPath(String webPath) {
		getProperties().setProperty("webPath", webPath);
	}

	/**
	 * Moves the Tomcat context to a new web path.
	 */
	public void updateWebPath(String newWebPath) throws CoreException {
		removeContext();
		setWebPath(newWebPath);
		saveProperties();
		updateContext();
	}

	public String getRootDir() {
		return getProperties().getProperty("rootDir", "/");
	}

	public void setRootDir(String rootDir) {
		getProperties().setProperty("rootDir", rootDir);
	}

	public boolean getUpdateXml() {
		return Boolean.parseBoolean(getProperties().getProperty("updateXml", "true"));
	}

	public void setUpdateXml(boolean updateXml) {
		getProperties().setProperty("updateXml", String.valueOf(updateXml));
	}

	public void saveProperties() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			getProperties().store(out, "Tomcat project settings");
			InputStream in = new ByteArrayInputStream(out.toByteArray());
			IFile file = project.getFile(PROPERTIES_FILE);
			if (file.exists()) {
				file.setContents(in, true, false, null);
			} else {
				file.create(in, true, null);
			}
		} catch (Exception e) {
			TomcatLauncherPlugin plugin = TomcatLauncherPlugin.getDefault();
			if (plugin != null) {
				plugin.getLog().error("Unable to save " + PROPERTIES_FILE + " of " + project.getName(), e);
			}
		}
	}

	private Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			IFile file = project.getFile(PROPERTIES_FILE);
			if (file.exists()) {
				try (InputStream in = file.getContents(true)) {
					properties.load(in);
				} catch (Exception e) {
					// unreadable settings: start from the defaults
				}
			}
		}
		return properties;
	}

	private IFolder getRootFolder() {
		String rootDir = getRootDir();
		return (rootDir.equals("/") || rootDir.length() == 0) ? null : project.getFolder(rootDir);
	}

	public IFolder getWebInfFolder() {
		IFolder root = getRootFolder();
		return (root == null) ? project.getFolder("WEB-INF") : root.getFolder("WEB-INF");
	}

	/**
	 * Creates WEB-INF with its classes and lib folders.
	 */
	public void createWEBINFFolder() throws CoreException {
		IFolder root = getRootFolder();
		if (root != null) {
			createFolder(root);
		}
		IFolder webInf = getWebInfFolder();
		createFolder(webInf);
		createFolder(webInf.getFolder("classes"));
		createFolder(webInf.getFolder("lib"));
	}

	public void createWEBINFSrcFolder() throws CoreException {
		createFolder(getWebInfFolder().getFolder("src"));
	}

	private static void createFolder(IFolder folder) throws CoreException {
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
	}

	public void setWEBINFSrcAsSourceFolder() throws CoreException {
		addClasspathEntry(JavaCore.newSourceEntry(getWebInfFolder().getFolder("src").getFullPath()));
	}

	public void setClassesAsOutputFolder() throws CoreException {
		javaProject.setOutputLocation(getWebInfFolder().getFolder("classes").getFullPath(), null);
	}

	public void clearDefaultSourceEntries() throws CoreException {
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		for (IClasspathEntry entry : javaProject.getRawClasspath()) {
			if (entry.getEntryKind() != IClasspathEntry.CPE_SOURCE) {
				entries.add(entry);
			}
		}
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
	}

	/**
	 * Replaces the TOMCAT_HOME entries of the build path by the jars of the configured Tomcat.
	 */
	public void addTomcatJarToProjectClasspath() throws CoreException {
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		for (IClasspathEntry entry : javaProject.getRawClasspath()) {
			if (!(entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE
					&& entry.getPath().segment(0).equals(TomcatLauncherPlugin.TOMCAT_HOME_CLASSPATH_VARIABLE))) {
				entries.add(entry);
			}
		}
		entries.addAll(TomcatLauncherPlugin.getDefault().getTomcatBootstrap().getTomcatJars());
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
	}

	public void addWEBINFLibJarFilesToProjectClasspath() throws CoreException {
		IFolder lib = getWebInfFolder().getFolder("lib");
		if (!lib.exists()) {
			return;
		}
		for (IResource member : lib.members()) {
			if (member.getType() == IResource.FILE && "jar".equalsIgnoreCase(member.getFileExtension())) {
				addClasspathEntry(JavaCore.newLibraryEntry(member.getFullPath(), null, null));
			}
		}
	}

	private void addClasspathEntry(IClasspathEntry newEntry) throws CoreException {
		IClasspathEntry[] entries = javaProject.getRawClasspath();
		for (IClasspathEntry entry : entries) {
			if (entry.getPath().equals(newEntry.getPath())) {
				return;
			}
		}
		IClasspathEntry[] result = Arrays.copyOf(entries, entries.length + 1);
		result[entries.length] = newEntry;
		javaProject.setRawClasspath(result, null);
	}

	public void addProjectToSourcePathPref() {
		TomcatLauncherPlugin.getDefault().addProjectToSourcePath(project.getName());
	}

	/**
	 * Writes the project's context file into the Tomcat configuration (when updateXml is set).
	 */
	public void updateContext() throws CoreException {
		if (!getUpdateXml()) {
			return;
		}
		File contextFile = getContextFile();
		contextFile.getParentFile().mkdirs();
		String location = project.getLocation().toFile().getAbsolutePath();
		IFolder root = getRootFolder();
		String docBase = (root == null) ? location : root.getLocation().toFile().getAbsolutePath();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Context path=\"" + escape(getWebPath()) + "\" reloadable=\"true\" docBase=\"" + escape(docBase)
				+ "\" workDir=\"" + escape(location + File.separator + "work") + "\"/>\n";
		try (OutputStream out = new FileOutputStream(contextFile)) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, TomcatLauncherPlugin.PLUGIN_ID,
					"Unable to write " + contextFile, e));
		}
	}

	public void removeContext() {
		if (getWebPath() != null) {
			getContextFile().delete();
		}
	}

	/**
	 * @return conf/Catalina/localhost/<name>.xml, "/a/b" named "a#b", "/" named "ROOT"
	 */
	private File getContextFile() {
		String tomcatDir = TomcatLauncherPlugin.getDefault().getTomcatDir();
		String name = getWebPath() == null ? "" : getWebPath();
		name = name.startsWith("/") ? name.substring(1) : name;
		name = (name.length() == 0) ? "ROOT" : name.replace('/', '#');
		return new File(tomcatDir, "conf" + File.separator + "Catalina" + File.separator + "localhost"
				+ File.separator + name + ".xml");
	}

	private static String escape(String s) {
		return (s == null) ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
