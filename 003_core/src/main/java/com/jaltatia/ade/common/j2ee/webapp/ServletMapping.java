/*
 * Models a servlet-mapping through its servlet-name and url-pattern children. createChild builds
 * those two types, objectReadFromXML stores them and registers each through updateXObjectNode, and
 * the setters pass the old and new child the same way.
 */
package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.INodePosition;
import com.jaltatia.ade.common.core.utils.xml.XObject;

import org.w3c.dom.Node;

/**
 * web.xml element &lt;servlet-mapping&gt;: maps a URL pattern to a servlet by its name.
 */
public class ServletMapping extends WebAppElement {

	private static final INodePosition ORDER = position("servlet-name", "url-pattern");

	private ServletName servletName;
	private UrlPattern urlPattern;

	public ServletName getServletName() {
		return servletName;
	}

	public ServletName setServletName(ServletName servletName) {
		updateXObjectNode(this.servletName, servletName);
		return this.servletName = servletName;
	}

	public UrlPattern getUrlPattern() {
		return urlPattern;
	}

	public UrlPattern setUrlPattern(UrlPattern urlPattern) {
		updateXObjectNode(this.urlPattern, urlPattern);
		return this.urlPattern = urlPattern;
	}

	@Override
	protected XObject createObjectFromXML(Node node) throws InstantiationException, IllegalAccessException {
		return createChild(node, ServletName.class, UrlPattern.class);
	}

	@Override
	protected void objectReadFromXML(Node node, XObject object) {
		if (object instanceof ServletName) {
			servletName = (ServletName) object;
		} else {
			// Anything other than a ServletName is cast as UrlPattern, which matches the two
			// classes given to createChild.
			urlPattern = (UrlPattern) object;
		}
		updateXObjectNode(null, object);
	}

	@Override
	protected INodePosition getNodePosition(String parentsPublicId) {
		// The DTD and schema forms share this order, so parentsPublicId is ignored.
		return ORDER;
	}
}
