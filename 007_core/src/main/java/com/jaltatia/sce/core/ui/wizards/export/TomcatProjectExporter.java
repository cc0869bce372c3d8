package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.j2ee.tomcat.Tomcat55ContextStore;
import com.jaltatia.ade.common.j2ee.tomcat.Tomcat8ContextStore;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.internal.WorkspaceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class TomcatProjectExporter extends AntProjectExporter
{
	/**
	 * The constructor always assigns this field, so the "6" default never survives; a null or any
	 * value other than "8" selects the Tomcat 5.5 context store.
	 */
	private String version = "6";

	public TomcatProjectExporter(IProject p, WebApp webApp, Properties exportProperties, boolean deployModuleReference,
			String version)
	{
		super(p, webApp, exportProperties, deployModuleReference);
		this.version = version;
	}

	/**
	 * Will remove all nodes from a document matching the node type and,
	 * optionally, the node name.
	 * 
	 * @param root
	 *            - the root to remove from
	 * @param type
	 *            - the type of node to remove
	 * @param nodeName
	 *            - the name of the node to remove, null means don't use nodeName
	 */
	public static void removeAll(Node root, short type, String nodeName)
	{
		// Walks the tree depth first. A matching node is removed together with its whole subtree,
		// and its children are not visited.
		boolean nodeTypeMatched = (root.getNodeType() == type);
		boolean nodeFilter = true; // by default don't use nodeName.
		// A null nodeName matches on node type alone.
		if (nodeName != null){ // if filtering on node name then test it.
			nodeFilter = root.getNodeName().equals(nodeName);
		}

		if (nodeTypeMatched && nodeFilter)
		{ // if too match simply remove the node.
			Node parent = root.getParentNode();

			// A matching root with no parent, such as a Document, would make this call throw a
			// NullPointerException.
			parent.removeChild(root); // simply remove it and return.
			return;
		}
		
		NodeList list = root.getChildNodes();
		// NodeList is live, so removing a child shifts the later items down; walking the list
		// backwards keeps every sibling visited.
		for (int i = list.getLength() - 1; i >= 0; i--)
			removeAll(list.item(i), type, nodeName);

		return;
	}

	/**
	 * Implementors should return a valid build script generator associated to the
	 * specific project
	 * 
	 * @param project
	 *            The Eclipse project connected to this build process
	 * @param exportProperties
	 *            the export properties.
	 * 
	 * @return the script generator to build the project
	 */
	protected abstract BuildScriptGenerator getBuildScriptGenerator(IProject project,
			Properties exportProperties);

	/**
	 * {@inheritDoc}
	 */
	protected void exportProject(IProgressMonitor monitor) throws CoreException, IOException
	{
		File buildScript = null;
		try
		{
			IProject project = getProject();

			final String PROJECT_NAME = project.getName();
			monitor.subTask(new StringBuilder("Generating build script for ").append(PROJECT_NAME).toString());
			BuildScriptGenerator gen = getBuildScriptGenerator(project, getExportProperties());

			// generate build script for this project
			gen.generateBuildScript();

			// write script in a temporary location within the project workspace
			buildScript = new File(project.getFile(".tmpbuildscript").getRawLocation().toString());
			// The script file lives in the project folder and the outer finally deletes it, even
			// when a later step fails.
			if (!buildScript.exists())
			{
				buildScript.createNewFile();
			}

			XmlWriter writer = new XmlWriter();
			writer.write(gen.getBuildScript(), buildScript);

			monitor.worked(5);

			// create the Ant Runner to run the script
			AntRunner ant = createAntRunner(buildScript);
			SubProgressMonitor antMonitor = null;
			try
			{
				// prepare the dir
				antMonitor = new SubProgressMonitor(monitor, 10);
				antMonitor.beginTask("Preparing build directory.", 100);
				// This has to run before the context.xml and web.xml are written, because that
				// step creates the temp.folder meta directory they are written into.
				ant.setExecutionTargets(new String[] { "prepare.temp.dir" });
				ant.run(antMonitor);
				antMonitor.done();

				// Update the file...
				CorePlugin ade = CorePlugin.getDefault();
				WorkspaceController wsc = (WorkspaceController) ade.getWorkspaceController();
				wsc.updateContext(project);

				// generate Tomcat context.xml file
				monitor.subTask(new StringBuilder("Generating the context.xml file for ").append(PROJECT_NAME)
						.toString());
				String metainfDirectory = project.getFile(
						new StringBuilder("temp.folder").append(File.separatorChar).append(gen.getMetaDir())
								.toString()).getRawLocation().toString();
				
				Tomcat55ContextStore contextStore = new Tomcat55ContextStore(project);
				if (version != null && version.equals("8"))
				{
					contextStore = new Tomcat8ContextStore(project);
				}
				contextStore.load();
				
				try
				{
					contextStore.syncTomcatVersionAndExport(metainfDirectory);
				}
				catch (Exception e)
				{
					throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), -1,
							"Error writing context.xml to " + metainfDirectory, e));

				}
				File contextXMLFile = new File(metainfDirectory + File.separatorChar + "context.xml");
				Document dom;
				try
				{
					// The stream opened here is never closed by this code.
					dom = XML.getDocument(new FileInputStream(contextXMLFile));
				}
				catch (Exception e)
				{
					throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), -1,
							"Error parsing Tomcat context configuration file.", e));
				}
                // Assumes the exported context.xml has at least one Context element; without one,
                // context is null and the next line throws.
                Element context = (Element) dom.getElementsByTagName("Context").item(0);
                context.removeAttribute("workDir");
                // Sets docBase to "./" plus the project name, so a project named App gets docBase
                // "./App".
                context.setAttribute("docBase", "./"+project.getName());
                
				Properties props = getExportProperties();
				// parseBoolean treats a missing property or any value other than "true", ignoring
				// case, as false, so Resource elements are kept by default.
				boolean excludeResources = Boolean.parseBoolean(props.getProperty("exclude.dbcp_resources"));
				if (excludeResources)
				{
					removeAll (context,Node.ELEMENT_NODE,"Resource");
				}
				new XmlWriter().write(dom, contextXMLFile);

				monitor.worked(5);

				// generate validation files
				monitor.subTask(new StringBuilder("Generating validation files for ").append(PROJECT_NAME).toString());
				generateProjectJSPFiles("temp.folder", getBuildProperty("distribute.validate").equals("true"));
				monitor.worked(5);

				// generate custom extensions files
				monitor.subTask(new StringBuilder("Generating custom files for ").append(PROJECT_NAME).toString());
				exportCustomFiles(monitor, "temp.folder");

				monitor.subTask(new StringBuilder("Updating web.xml descriptor for ").append(PROJECT_NAME).toString());
				StringBuffer b = new StringBuffer(project.getLocation().toString());
				b.append(File.separatorChar);
				b.append("temp.folder");
				b.append(File.separatorChar);
				b.append(gen.getMetaDir());
				b.append(File.separatorChar);
				b.append("web.xml");

				File webXml = new File(b.toString());
				// web.xml must already have been copied into the meta directory by
				// prepare.temp.dir; the web.xml from the WebApp model only overwrites that copy.
				if (!webXml.exists())
				{
					throw new IllegalStateException("Unable to locate web.xml in build directory.");
				}
				writer.write((Document) getWebApp().getAdapter(Document.class), webXml);

				// creates the final WAR file and copy it to the destination
				// directory
				antMonitor = new SubProgressMonitor(monitor, 10);
				antMonitor.beginTask(
						new StringBuilder("Creating ").append(PROJECT_NAME).append(
								".war file and deploying to destination directory").toString(), 100);
				ant.setExecutionTargets(new String[] { "deploy.project.war" });
				ant.run(antMonitor);
				antMonitor.done();

				if (isDeployModule())
				{
					deployAsReusableModule(ant, new String[] { "deploy.project.module" }, (new SubProgressMonitor(monitor,
							10)));
					monitor.worked(1);
				}
			}
			finally
			{
				// Runs cleanup even when a target fails, but only after the script was written and
				// the AntRunner created.
				cleanPostExport(ant, new SubProgressMonitor(monitor, 10));
			}
			antMonitor = null;
			ant = null;
		}
		finally
		{
			if (buildScript != null)
			{
				buildScript.delete();
			}
		}
	}
}
