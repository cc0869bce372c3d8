/*
 * Keeps three lists (context parameters, servlets and servlet mappings) alongside the web-app DOM.
 * While the document is read, objectReadFromXML fills the lists through the same add methods that
 * later edits use, and removals go through removeXObjectNode. newObject builds new elements from
 * this document, so they can later be added to it. updateParam adds a parameter or updates an
 * existing one, and it is what the editor calls; a new parameter is added only after its children
 * are complete.
 */
package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.INodePosition;
import com.jaltatia.ade.common.core.utils.xml.XObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A project's web application descriptor (WEB-INF/web.xml) over its DOM document: context
 * parameters, servlets and servlet mappings. Other elements stay in the document untouched.
 * Read one with WebAppParser; getAdapter(Document.class) gives the document to write out.
 */
public class WebApp extends WebAppElement {

	private static final INodePosition DTD_ORDER = position("icon", "display-name", "description", "distributable",
			"context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping", "session-config",
			"mime-mapping", "welcome-file-list", "error-page", "taglib", "resource-env-ref", "resource-ref",
			"security-constraint", "login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref");
	private static final INodePosition SCHEMA_ORDER = position("description", "display-name", "icon", "module-name",
			"distributable", "context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping",
			"session-config", "mime-mapping", "welcome-file-list", "error-page", "jsp-config", "taglib",
			"security-constraint", "login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref",
			"service-ref", "resource-ref", "resource-env-ref", "message-destination-ref", "persistence-context-ref",
			"persistence-unit-ref", "post-construct", "pre-destroy", "data-source", "jms-connection-factory",
			"jms-destination", "mail-session", "connection-factory", "administered-object", "message-destination",
			"locale-encoding-mapping-list", "absolute-ordering", "deny-uncovered-http-methods", "default-context-path",
			"request-character-encoding", "response-character-encoding");

	/**
	 * Kept in reading order. The getters return array copies, so changes must go through the add
	 * and remove methods.
	 */
	private final List<ContextParam> contextParams = new ArrayList<ContextParam>();
	private final List<Servlet> servlets = new ArrayList<Servlet>();
	private final List<ServletMapping> servletMappings = new ArrayList<ServletMapping>();

	/**
	 * Creates a web.xml element object of this document, not yet added anywhere.
	 *
	 * @param type ContextParam, Servlet, ServletMapping or one of their value elements
	 */
	public <T extends XObject> T newObject(Class<T> type) {
		// Elements are created by this same document; the DOM refuses to insert nodes that belong
		// to another document.
		Document doc = (Document) getAdapter(Document.class);
		T object;
		try {
			// The type needs a no-argument constructor; any reflection failure is rethrown as
			// IllegalArgumentException.
			object = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
		object.setXMLNode(doc.createElement(getTagName(type)));
		return object;
	}

	public ContextParam[] getContextParams() {
		return contextParams.toArray(new ContextParam[contextParams.size()]);
	}

	/**
	 * @return the context parameter with the given param-name, or null
	 */
	public ContextParam getContextParam(String name) {
		for (ContextParam param : contextParams) {
			// A linear search where the first match wins. Parameters without a param-name are
			// skipped, and name must not be null.
			if (param.getParamName() != null && name.equals(param.getParamName().getValue())) {
				return param;
			}
		}
		return null;
	}

	public ContextParam addContextParam(ContextParam param) {
		return addXObjectNode(contextParams, param);
	}

	public ContextParam removeContextParam(ContextParam param) {
		return removeXObjectNode(contextParams, param);
	}

	/**
	 * Sets the value of a context parameter, adding the parameter if there is none of that name.
	 *
	 * @param description new description, or null to leave it as it is
	 */
	public void updateParam(String name, String value, String description) {
		ContextParam param = getContextParam(name);
		// A new parameter is added only at the end, once its name, value and any description have
		// been set.
		boolean add = (param == null);
		if (add) {
			param = newObject(ContextParam.class);
			// setParamName returns the new ParamName, so setValue goes to that child.
			param.setParamName(newObject(ParamName.class)).setValue(name);
		}
		ParamValue paramValue = param.getParamValue();
		// An existing parameter with no param-value gets one here instead of failing.
		if (paramValue == null) {
			paramValue = param.setParamValue(newObject(ParamValue.class));
		}
		paramValue.setValue(value);
		// Null keeps any existing description. For example, updateParam("a", "1", null) on a
		// parameter described as "d" changes the value to "1" and keeps "d".
		if (description != null) {
			Description desc = param.getDescription();
			if (desc == null) {
				desc = param.setDescription(newObject(Description.class));
			}
			desc.setValue(description);
		}
		if (add) {
			addContextParam(param);
		}
	}

	public Servlet[] getServlets() {
		return servlets.toArray(new Servlet[servlets.size()]);
	}

	public Servlet addServlet(Servlet servlet) {
		return addXObjectNode(servlets, servlet);
	}

	public Servlet removeServlet(Servlet servlet) {
		return removeXObjectNode(servlets, servlet);
	}

	public ServletMapping[] getServletMappings() {
		return servletMappings.toArray(new ServletMapping[servletMappings.size()]);
	}

	public ServletMapping addServletMapping(ServletMapping mapping) {
		return addXObjectNode(servletMappings, mapping);
	}

	public ServletMapping removeServletMapping(ServletMapping mapping) {
		return removeXObjectNode(servletMappings, mapping);
	}

	@Override
	protected XObject createObjectFromXML(Node node) throws InstantiationException, IllegalAccessException {
		return createChild(node, ContextParam.class, Servlet.class, ServletMapping.class);
	}

	@Override
	protected void objectReadFromXML(Node node, XObject object) {
		// Anything that is neither a ContextParam nor a Servlet is cast as ServletMapping, which
		// matches the three classes given to createChild.
		if (object instanceof ContextParam) {
			addContextParam((ContextParam) object);
		} else if (object instanceof Servlet) {
			addServlet((Servlet) object);
		} else {
			addServletMapping((ServletMapping) object);
		}
	}

	@Override
	protected INodePosition getNodePosition(String parentsPublicId) {
		// The schema order also names later-version elements such as module-name; both orders put
		// context-param before servlet and servlet-mapping.
		return isDTDVersion(parentsPublicId) ? DTD_ORDER : SCHEMA_ORDER;
	}
}
