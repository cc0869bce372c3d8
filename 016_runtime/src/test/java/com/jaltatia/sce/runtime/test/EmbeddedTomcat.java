package com.jaltatia.sce.runtime.test;

import com.jaltatia.sce.runtime.Form;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.tools.ToolProvider;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;

/**
 * A Tomcat 9 in the test, on a free port of loopback, with its base in a temporary directory.
 */
public class EmbeddedTomcat extends Tomcat {

	private final Connector connector = new Connector();
	private String base;

	public EmbeddedTomcat() throws IOException {
		// A fresh base directory per instance, so containers never share work files.
		setBaseDir(Files.createTempDirectory("tomcat").toString());
		// Port 0 lets the system choose a free port; the real one is known only after start, from
		// getLocalPort.
		connector.setPort(0);
		// Listens on loopback only.
		connector.setProperty("address", "127.0.0.1");
		setConnector(connector);
	}

	/** A context without web.xml at contextPath, its servlets added with map. */
	public Context addContext(String contextPath) throws IOException {
		// The document base is a new empty temporary directory on every call.
		return addContext(contextPath, Files.createTempDirectory("app").toString());
	}

	/** Adds servlet to ctx under name, mapped to /name. */
	public static void map(Context ctx, String name, HttpServlet servlet) {
		addServlet(ctx, name, servlet);
		ctx.addServletMappingDecoded("/" + name, name);
	}

	/** Adds the servlet of class servletClass, which the context's own class loader loads, under name, mapped to /name. */
	public static void map(Context ctx, String name, String servletClass) {
		// The class is loaded by the context's class loader, not the test's.
		addServlet(ctx, name, servletClass);
		ctx.addServletMappingDecoded("/" + name, name);
	}

	/**
	 * Compiles the node class flow.name, in the text the designer's code generator writes, against the
	 * runtime into the folder out, and makes one by a class loader below the test's.
	 */
	public static HttpServlet compile(File out, String name, String source) throws Exception {
		File file = new File(out, name + ".java");
		// The folder must exist before writeString, which creates no parent directories.
		out.mkdirs();
		Files.writeString(file.toPath(), source);
		// The compile class path: where the runtime, the session classes and the servlet API were
		// loaded from.
		String classPath = Form.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.pathSeparator
				+ SCESession.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.pathSeparator
				+ HttpServlet.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// Annotation processing is off. Null streams send the compiler's messages to standard
		// output and error, and a non-zero result means the source failed.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-cp", classPath, "-d", out.getPath(),
				file.getPath()) != 0) {
			throw new IllegalStateException(name + " does not compile");
		}
		// The test's loader is the parent, so the node shares the runtime classes the test uses.
		URLClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() }, EmbeddedTomcat.class.getClassLoader());
		// The source must declare class name in package flow, with a public no-argument
		// constructor.
		return (HttpServlet) loader.loadClass("flow." + name).getDeclaredConstructor().newInstance();
	}

	/** Starts the container; the base URL of the context at contextPath (ending with /). */
	public String start(String contextPath) throws LifecycleException {
		start();
		// get needs this base, so start(contextPath) must run before it.
		base = "http://127.0.0.1:" + connector.getLocalPort() + contextPath + "/";
		return base;
	}

	/** The body of a GET of path below the base URL, without carriage returns. */
	public String get(String path) throws IOException {
		try (InputStream in = new URL(base + path).openStream()) {
			// Carriage returns are dropped so expected texts can use \n alone.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
		}
	}
}
