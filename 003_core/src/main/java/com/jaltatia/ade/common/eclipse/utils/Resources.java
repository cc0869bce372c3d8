package com.jaltatia.ade.common.eclipse.utils;

import com.jaltatia.ade.common.utils.io.IO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.log4j.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Workspace (IResource) counterparts of the file helpers in IO: names, extensions, folders and
 * file creation inside projects.
 */
public class Resources {

	private static final Logger LOGGER = Logger.getLogger(Resources.class);

	private static final String PLUGIN_ID = "com.jaltatia.ade.common.core";

	/**
	 * Decides which members copyDirContents copies.
	 */
	public interface IResourceFilter {
		boolean accept(IResource resource);
	}

	private Resources() {
	}

	/**
	 * @return the file name without its extension ("main.flow" gives "main")
	 */
	public static String getSimpleName(IFile file) {
		return IO.getSimpleName(file.getName());
	}

	/**
	 * @return the last segment of a path, either separator accepted ("c:\certs\a.cer" gives "a.cer")
	 */
	public static String getFileNameFromPath(String path) {
		// The later of the two separators wins. With none, -1 + 1 returns the whole string;
		// "c:\certs/a.cer" gives "a.cer".
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	/**
	 * @param ext extension without the leading period
	 * @return true if the file's extension equals ext
	 */
	public static boolean checkExt(IFile file, String ext) {
		return IO.checkExt(file.getName(), ext);
	}

	/**
	 * @param startsWith true to accept any extension that begins with ext
	 */
	public static boolean checkExt(IFile file, String ext, boolean startsWith) {
		if (!startsWith) {
			return checkExt(file, ext);
		}
		// getFileExtension is null for a name without a period, which counts as no match.
		String fileExt = file.getFileExtension();
		return fileExt != null && fileExt.startsWith(ext);
	}

	/**
	 * @return true if checkExt(file, ext, startsWith) holds for one of the extensions
	 */
	public static boolean checkExt(IFile file, String[] exts, boolean startsWith) {
		// An empty array gives false.
		for (String ext : exts) {
			if (checkExt(file, ext, startsWith)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the folder and any missing parent folders.
	 */
	public static void createDirectoryStructure(IFolder folder, IProgressMonitor monitor) throws CoreException {
		// Recursion stops at the first existing ancestor, then creates the missing folders top
		// down, parents before children.
		if (folder.exists()) {
			return;
		}
		IContainer parent = folder.getParent();
		// A parent that is not a folder (a project) is not created here, which ends the recursion.
		if (parent instanceof IFolder) {
			createDirectoryStructure((IFolder) parent, monitor);
		}
		folder.create(true, true, monitor);
	}

	/**
	 * Makes sure the folder that holds the given resource exists.
	 */
	public static void checkDirStructure(IResource resource, IProgressMonitor monitor) throws CoreException {
		IContainer parent = resource.getParent();
		if (parent instanceof IFolder) {
			createDirectoryStructure((IFolder) parent, monitor);
		}
	}

	/**
	 * Creates (if needed) the folder at the project relative path, e.g. "en/prompts".
	 */
	public static IFolder createProjectFolder(IProject project, String path) throws CoreException {
		IFolder folder = project.getFolder(path);
		createDirectoryStructure(folder, null);
		return folder;
	}

	/**
	 * Creates the file, and its folders, from the stream.
	 */
	public static void createFile(IFile file, InputStream contents, IProgressMonitor monitor) throws CoreException {
		// Folders come first because IFile.create fails without an existing parent; create also
		// fails if the file already exists.
		checkDirStructure(file, monitor);
		file.create(contents, true, monitor);
	}

	public static void createFile(IFile file, InputStream contents) throws CoreException {
		createFile(file, contents, null);
	}

	/**
	 * Creates the file, and its folders, with the text in UTF-8.
	 */
	public static void createFile(IFile file, String contents, IProgressMonitor monitor) throws CoreException {
		createFile(file, toStream(contents), monitor);
	}

	public static void createFile(IFile file, String contents) throws CoreException {
		createFile(file, contents, null);
	}

	/**
	 * Creates the file name + "." + ext (name is project relative, e.g. "flow/main").
	 */
	public static IFile createFile(String name, IProject project, InputStream contents, String ext) throws CoreException {
		// ext is given without the period: "flow/main" with "flow" gives flow/main.flow.
		IFile file = project.getFile(name + "." + ext);
		createFile(file, contents, null);
		return file;
	}

	public static IFile createFile(String name, IProject project, String contents, String ext) throws CoreException {
		return createFile(name, project, toStream(contents), ext);
	}

	/**
	 * Copies the members of source into dest, sub-folders included; existing files are replaced.
	 */
	public static void copyDirContents(IFolder source, IFolder dest, IProgressMonitor monitor) throws CoreException {
		copyDirContents(source, dest, monitor, null);
	}

	/**
	 * Copies the members of source that the filter accepts (all if it is null) into dest.
	 */
	public static void copyDirContents(IFolder source, IFolder dest, IProgressMonitor monitor, IResourceFilter filter)
			throws CoreException {
		// dest exists before any member is copied into it; each recursive call creates its own
		// sub-folder.
		createDirectoryStructure(dest, monitor);
		for (IResource member : source.members()) {
			// The filter applies to folders too, so a rejected folder is skipped with all it
			// contains.
			if (filter != null && !filter.accept(member)) {
				continue;
			}
			if (member instanceof IFolder) {
				copyDirContents((IFolder) member, dest.getFolder(member.getName()), monitor, filter);
			} else if (member instanceof IFile) {
				IFile target = dest.getFile(member.getName());
				// IResource.copy fails on an existing target, so an existing file gets its
				// contents replaced instead.
				if (target.exists()) {
					target.setContents(((IFile) member).getContents(), true, true, monitor);
				} else {
					member.copy(target.getFullPath(), true, monitor);
				}
			}
		}
	}

	/**
	 * @return a file: URL of the plug-in entry at path, or null if there is none
	 */
	public static URL getFileURL(Plugin plugin, String path) throws IOException {
		URL url = FileLocator.find(plugin.getBundle(), new Path(path), null);
		// toFileURL may extract the entry to a local cache when the bundle is packed.
		return (url != null) ? FileLocator.toFileURL(url) : null;
	}

	public static void refreshProject(IProject project) {
		refresh(project);
	}

	public static void refreshFolder(IProject project, String path) {
		refresh(project.getFolder(path));
	}

	private static void refresh(IResource resource) {
		try {
			// A failure is only logged, never passed to the caller; DEPTH_INFINITE refreshes the
			// whole subtree.
			resource.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			LOGGER.warn("Unable to refresh " + resource.getFullPath(), e);
		}
	}

	private static InputStream toStream(String contents) throws CoreException {
		try {
			// The encoding error is wrapped so that the createFile methods only declare
			// CoreException.
			return new ByteArrayInputStream(contents.getBytes(IO.DEFAULT_CHARACTER_ENCODING));
		} catch (UnsupportedEncodingException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}
}
