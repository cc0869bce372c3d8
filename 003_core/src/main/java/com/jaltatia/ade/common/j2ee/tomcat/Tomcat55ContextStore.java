package com.jaltatia.ade.common.j2ee.tomcat;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A project's Tomcat context as Tomcat 5.5 and later keep it: the file
 * conf/Catalina/localhost/&lt;context name&gt;.xml of the configured Tomcat, which the Tomcat launcher
 * writes for the project. load() reads it, syncTomcatVersionAndExport writes it as the
 * META-INF/context.xml of an exported application.
 */
public class Tomcat55ContextStore {

	private final IProject project;
	/**
	 * Stays null until load(); syncTomcatVersionAndExport refuses to run before that.
	 */
	private Document context;

	public Tomcat55ContextStore(IProject project) {
		this.project = project;
	}

	/**
	 * @return the project's context path, "/" + project name unless the launcher has another
	 */
	protected String getContextPath() {
		TomcatProject tomcatProject = TomcatProject.create(project);
		String path = (tomcatProject != null) ? tomcatProject.getWebPath() : null;
		// A launcher project with no web path, or no launcher project at all, gives "/" + project
		// name, e.g. "/flow".
		return (path == null || path.length() == 0) ? "/" + project.getName() : path;
	}

	/**
	 * @return the context file in the Tomcat configuration ("/a/b" is named a#b.xml, "/" ROOT.xml)
	 */
	protected File getContextFile() {
		// substring(1) assumes a leading "/": "/a/b" gives "a#b".
		String name = getContextPath().substring(1).replace('/', '#');
		// The path "/" leaves an empty name, which is stored as ROOT.xml.
		if (name.length() == 0) {
			name = "ROOT";
		}
		File tomcatHome = new File(TomcatLauncherPlugin.getDefault().getTomcatDir());
		return new File(tomcatHome, "conf" + File.separator + "Catalina" + File.separator + "localhost"
				+ File.separator + name + ".xml");
	}

	/**
	 * Reads the project's context; without a context file, a default reloadable context of the
	 * project's folder.
	 */
	public void load() throws CoreException {
		File file = getContextFile();
		try {
			// Only a regular file is read; a missing file or a directory gets the default context.
			if (file.isFile()) {
				InputStream in = new FileInputStream(file);
				try {
					context = XML.getDocument(in);
				} finally {
					// The stream is closed in finally so a parse failure does not leave the file
					// open.
					in.close();
				}
			} else {
				context = XML.getNewDocument();
				Element root = context.createElement("Context");
				root.setAttribute("path", getContextPath());
				// docBase is the project's folder on disk, so the context serves the workspace
				// copy.
				root.setAttribute("docBase", project.getLocation().toOSString());
				root.setAttribute("reloadable", "true");
				context.appendChild(root);
			}
		} catch (Exception e) {
			// Any parse or I/O failure becomes a CoreException that names the file.
			throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), "Unable to read " + file, e));
		}
	}

	/**
	 * Adapts the loaded context to this store's Tomcat version and writes it to
	 * directory/context.xml.
	 */
	public void syncTomcatVersionAndExport(String directory) throws Exception {
		if (context == null) {
			throw new IllegalStateException("Context has not been loaded.  Call load() first.");
		}
		// The loaded document itself is changed, so later exports see the adapted context.
		syncTomcatVersion(context.getDocumentElement());
		File dir = new File(directory);
		// Missing parent folders are created; an existing folder is fine.
		dir.mkdirs();
		new XmlWriter().write(context, new File(dir, "context.xml"));
	}

	/**
	 * Removes from the Context element what this Tomcat version does not accept (nothing for 5.5).
	 */
	protected void syncTomcatVersion(Element contextElement) {
	}
}
