/*
 * Runs the WebApp model through a full round trip. A web.xml string is parsed, edited through
 * newObject, set, add, update and remove calls, written out with XmlWriter and parsed again. The
 * tests then check both the reread model and the element order in the raw DOM. The three helpers
 * at the end convert between strings, streams and DOM elements. The cases cover a DTD-ordered 2.3
 * file, a newly created file and a schema file without a DOCTYPE.
 */
package com.jaltatia.ade.common.j2ee.webapp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.ade.common.utils.xml.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A project's web.xml read, changed and written back as the designer does it
 * (WorkspaceController.getProjectWebApp/updateProjectWebApp, CoreContextStoreExtension).
 */
class WebAppTest {

	/**
	 * display-name and welcome-file-list have no entry in WebAppElement's tag table, so they are
	 * not modelled, yet they must survive every rewrite. The id attributes are read back at 329.
	 */
	private static final String WEB_XML_23 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
			+ "<web-app>\n"
			+ "  <display-name>Bank</display-name>\n"
			+ "  <context-param><param-name>runtime-Platform</param-name><param-value>Desktop</param-value>"
			+ "<description>Runtime Platform</description></context-param>\n"
			+ "  <servlet id=\"SAGE-callflow-main_1\"><servlet-name>Start</servlet-name><servlet-class>flow.Start</servlet-class></servlet>\n"
			+ "  <servlet-mapping id=\"SAGE-callflow-mapping-main_1\"><servlet-name>Start</servlet-name><url-pattern>/Start</url-pattern></servlet-mapping>\n"
			+ "  <welcome-file-list><welcome-file>index.jsp</welcome-file></welcome-file-list>\n"
			+ "</web-app>\n";

	@Test
	void readChangeAndWriteProjectWebXml() throws Exception {
		WebApp webApp = parse(WEB_XML_23);
		// getContextParam finds a parameter by the text of its param-name child.
		assertEquals("Desktop", webApp.getContextParam("runtime-Platform").getParamValue().getValue());
		assertEquals("flow.Start", webApp.getServlets()[0].getServletClass().getValue());
		assertEquals("SAGE-callflow-main_1", webApp.getServlets()[0].getAttribute("id"));

		// a new parameter, servlet and mapping built the way CoreContextStoreExtension builds them
		ContextParam cp = webApp.newObject(ContextParam.class);
		// The description is set before the name and value, yet 365 expects param-name,
		// param-value, description. The model places children in DTD order, not in the order they
		// were set.
		Description description = webApp.newObject(Description.class);
		description.setValue("The starting language for the application.");
		cp.setDescription(description);
		// Each setter returns the child it was given, so setValue can be chained onto it.
		cp.setParamName(webApp.newObject(ParamName.class)).setValue("sage.startlanguage");
		cp.setParamValue(webApp.newObject(ParamValue.class)).setValue("en-US");
		webApp.addContextParam(cp);
		Servlet servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "CheckAdminVariableInfo-servlet");
		// The class is set before the name, and 367 still expects servlet-name, servlet-class,
		// load-on-startup.
		servlet.setServletClass(webApp.newObject(ServletClass.class)).setValue("com.jaltatia.sce.runtimecommon.CheckAdminVariableInfo");
		servlet.setServletName(webApp.newObject(ServletName.class)).setValue("CheckAdminVariableInfoServlet");
		servlet.setLoadOnStartup(webApp.newObject(LoadOnStartup.class)).setValue("1");
		ServletMapping mapping = webApp.addServletMapping(webApp.newObject(ServletMapping.class));
		mapping.setServletName(webApp.newObject(ServletName.class)).setValue("CheckAdminVariableInfoServlet");
		mapping.setUrlPattern(webApp.newObject(UrlPattern.class)).setValue("/CheckAdminVariableInfo");
		// an existing parameter keeps its description when none is given; a missing one is added
		webApp.updateParam("runtime-Platform", "Experience Portal", null);
		// No parameter of this name exists, so one is added, and it has no description (356).
		webApp.updateParam("allow-html-mode", "false", null);

		String written = write(webApp);
		// Writing keeps the 2.3 DOCTYPE, so the reread document is ordered by the DTD again.
		assertTrue(written.contains("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN"), written);
		WebApp reread = parse(written);
		assertEquals("Experience Portal", reread.getContextParam("runtime-Platform").getParamValue().getValue());
		assertEquals("Runtime Platform", reread.getContextParam("runtime-Platform").getDescription().getValue());
		assertNull(reread.getContextParam("allow-html-mode").getDescription());
		assertEquals("en-US", reread.getContextParam("sage.startlanguage").getParamValue().getValue());
		// Index 1 is used because the original Start servlet stays at index 0 and the new servlet
		// comes after it.
		assertEquals("1", reread.getServlets()[1].getLoadOnStartup().getValue());
		assertEquals("/CheckAdminVariableInfo", reread.getServletMappings()[1].getUrlPattern().getValue());

		// children in the order the 2.3 DTD demands
		Element root = ((Document) reread.getAdapter(Document.class)).getDocumentElement();
		// The three context-params are runtime-Platform, sage.startlanguage and allow-html-mode.
		// The new elements go into the groups for their names, between the unmodelled display-name
		// and welcome-file-list.
		assertArrayEquals(new String[] { "display-name", "context-param", "context-param", "context-param", "servlet",
				"servlet", "servlet-mapping", "servlet-mapping", "welcome-file-list" }, childNames(root));
		assertArrayEquals(new String[] { "param-name", "param-value", "description" },
				childNames((Element) reread.getContextParam("sage.startlanguage").getAdapter(Node.class)));
		assertArrayEquals(new String[] { "servlet-name", "servlet-class", "load-on-startup" },
				childNames((Element) reread.getServlets()[1].getAdapter(Node.class)));
	}

	@Test
	void removedEntriesLeaveTheDocument() throws Exception {
		WebApp webApp = parse(WEB_XML_23);
		ContextParam param = webApp.getContextParam("runtime-Platform");
		// removeContextParam returns the object it removed.
		assertEquals(param, webApp.removeContextParam(param));
		webApp.removeServlet(webApp.getServlets()[0]);
		webApp.removeServletMapping(webApp.getServletMappings()[0]);
		param = webApp.getContextParam("runtime-Platform");
		// Once removed, the parameter can no longer be found by name.
		assertNull(param);

		WebApp reread = parse(write(webApp));
		// A sum of 0 means all three lists are empty.
		assertEquals(0, reread.getContextParams().length + reread.getServlets().length + reread.getServletMappings().length);
		// Only the unmodelled elements remain in the written document.
		assertArrayEquals(new String[] { "display-name", "welcome-file-list" },
				childNames(((Document) reread.getAdapter(Document.class)).getDocumentElement()));
	}

	@Test
	void newWebXmlAndSchemaWebXml() throws Exception {
		// A created document starts with just the web-app root and the 2.3 DOCTYPE. updateParam
		// then adds a parameter to it that has a description.
		WebApp created = WebAppParser.getInstance().createNewWebApp();
		created.updateParam("runtime-nature", "speech", "Application nature");
		WebApp reread = parse(write(created));
		assertEquals("speech", reread.getContextParam("runtime-nature").getParamValue().getValue());

		// a web.xml of 2.4 and later has no DOCTYPE: its schema puts description first
		WebApp schema = parse("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
				+ "<servlet><servlet-name>Start</servlet-name><servlet-class>flow.Start</servlet-class></servlet></web-app>");
		schema.updateParam("runtime-nature", "speech", "Application nature");
		reread = parse(write(schema));
		assertArrayEquals(new String[] { "description", "param-name", "param-value" },
				childNames((Element) reread.getContextParam("runtime-nature").getAdapter(Node.class)));
		// The new context-param is placed before the existing servlet, even though it was added
		// after it.
		assertArrayEquals(new String[] { "context-param", "servlet" },
				childNames(((Document) reread.getAdapter(Document.class)).getDocumentElement()));
	}

	private static WebApp parse(String xml) throws Exception {
		// The string is encoded as UTF-8 to match the encoding its declaration names.
		InputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		return WebAppParser.getInstance().parse(in);
	}

	private static String write(WebApp webApp) throws Exception {
		// XmlWriter returns the serialised document as a stream, and all of it is read into one
		// string.
		InputStream in = new XmlWriter().write((Document) webApp.getAdapter(Document.class));
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String[] childNames(Element element) {
		List<String> names = new ArrayList<String>();
		// Only element nodes are collected, so the whitespace text between tags does not show up
		// in the expected arrays.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				names.add(n.getNodeName());
			}
		}
		return names.toArray(new String[names.size()]);
	}
}
