/*
 * Builds servlet API objects as dynamic proxies over a root folder and a map of context
 * parameters, so runtime code can create and find sessions without a container. Each proxy answers
 * only the method names in its switch and returns null for any other. A method with a primitive
 * return type would therefore throw NullPointerException. The parameter map is shared by
 * reference, so changes made through getContextParams after construction reach every context at
 * its next lookup.
 */
package com.jaltatia.sce.runtimecommon;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web application "/flow" deployed in a folder, with its web.xml context parameters, and
 * requests to one of its servlets, as the container hands them to the runtime.
 */
public class ServletFixture {

	private final Map<String, String> contextParams = new HashMap<String, String>();
	private final File root;

	/**
	 * Every application starts with these defaults: the platform passed in, english as the start
	 * language and | as the collection separator. Tests may overwrite any of them in the map.
	 */
	public ServletFixture(File root, String platform) {
		this.root = root;
		contextParams.put("runtime-Platform", platform);
		contextParams.put("sage.startlanguage", "english");
		contextParams.put("CollectionSeparator", "|");
	}

	public Map<String, String> getContextParams() {
		return contextParams;
	}

	private ServletContext context() {
		return (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getInitParameter":
						return contextParams.get(args[0]);
					// Paths resolve under root, so getRealPath("/data") with root /tmp/x gives
					// /tmp/x/data.
					case "getRealPath":
						return new File(root, (String) args[0]).getAbsolutePath();
					case "getResourceAsStream":
						File f = new File(root, (String) args[0]);
						// A missing file gives null rather than an exception, and the caller must
						// close the stream.
						return f.isFile() ? new java.io.FileInputStream(f) : null;
					default:
						return null;
					}
				});
	}

	public HttpServlet servlet(final String name) throws ServletException {
		final ServletContext ctx = context();
		HttpServlet servlet = new HttpServlet() {
			private static final long serialVersionUID = 1L;
		};
		// HttpServlet.init keeps this config, so the servlet's name and context come from this
		// proxy. The empty enumeration keeps a loop over init parameter names from failing on
		// null.
		servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getServletName":
						return name;
					case "getServletContext":
						return ctx;
					case "getInitParameterNames":
						return Collections.emptyEnumeration();
					default:
						return null;
					}
				}));
		return servlet;
	}

	public HttpServletRequest request(final String node, final Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter":
						return params.get(args[0]);
					case "getContextPath":
						return "/flow";
					case "getRequestURI":
						return "/flow/" + node;
					case "getRequestURL":
						return new StringBuffer("http://127.0.0.1:8080/flow/" + node);
					default:
						return null;
					}
				});
	}

	public HttpServletResponse response() {
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> null);
	}

	/**
	 * The session of a first request to the node.
	 */
	public SCESession newSession(String node) throws ServletException {
		return SCESession.getSession(request(node, new HashMap<String, String>()), response(), servlet(node));
	}
}
