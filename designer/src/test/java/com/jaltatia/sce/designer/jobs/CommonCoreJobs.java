/*
 * Gives test code views into the platform as plain JDK values: the extension points declared in a
 * namespace, the execution listeners the common core loads, and the context parameters and servlet
 * mappings of a web.xml. The web.xml view writes the file into a new workspace project and parses
 * it back with the web.xml model.
 */
package com.jaltatia.sce.designer.jobs;

import com.jaltatia.ade.common.core.IExecutionListener;
import com.jaltatia.ade.common.core.utils.eclipse.Extensions;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.ServletMapping;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.ade.common.j2ee.webapp.WebAppParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Jobs of the common core (003) run inside the platform; JDK types in and out.
 */
public class CommonCoreJobs {

	public static List<String> extensionPoints(String namespace) {
		List<String> ids = new ArrayList<String>();
		// Each point's unique identifier is collected in the order the registry returns them.
		for (IExtensionPoint point : Platform.getExtensionRegistry().getExtensionPoints(namespace)) {
			ids.add(point.getUniqueIdentifier());
		}
		return ids;
	}

	/** The execution listeners as the workspace controller loads them. */
	public static List<String> executionListeners() throws Exception {
		List<String> classes = new ArrayList<String>();
		// The loader creates each listener, and the callback records only its runtime class name,
		// so a listener class registered twice appears twice.
		Extensions.<IExecutionListener>loadExtensionFromPluginRegistry((element, listener) -> classes.add(listener.getClass().getName()),
				"com.jaltatia.ade.common.core.executionListener", "executionListener", "class", IExecutionListener.class);
		return classes;
	}

	/** Writes WebContent/WEB-INF/web.xml into a new workspace project and reads it back with the web.xml model. */
	public static Map<String, String> webXml(String project, String content) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		// The project is created and then opened, because folders can only be made in an open
		// project.
		p.create(null);
		p.open(null);
		IFolder webInf = p.getFolder("WebContent/WEB-INF");
		// WebContent has to exist before WEB-INF can be created inside it.
		p.getFolder("WebContent").create(true, true, null);
		webInf.create(true, true, null);
		IFile file = webInf.getFile("web.xml");
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		WebApp webApp;
		try (InputStream in = file.getContents()) {
			webApp = WebAppParser.getInstance().parse(in);
		}
		// Context parameter names and servlet URL patterns share this one insertion-ordered map,
		// so a pattern equal to a parameter name replaces that entry's value. For example, param
		// a=b and mapping /x to S give {a=b, /x=S}.
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (ContextParam param : webApp.getContextParams()) {
			values.put(param.getParamName().getValue(), param.getParamValue().getValue());
		}
		for (ServletMapping mapping : webApp.getServletMappings()) {
			values.put(mapping.getUrlPattern().getValue(), mapping.getServletName().getValue());
		}
		return values;
	}
}
