/*
 * Models a servlet element through its name, class and load-on-startup children, the same way
 * ContextParam does. createChild builds only those three types from the XML, and objectReadFromXML
 * stores each one in its field. Each setter passes the old and new child to updateXObjectNode
 * before it assigns the field. The two order lists name every child the element may have, not just
 * the modelled ones, and getNodePosition picks one of them by the parent's document kind.
 */
package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.INodePosition;
import com.jaltatia.ade.common.core.utils.xml.XObject;

import org.w3c.dom.Node;

/**
 * web.xml element &lt;servlet&gt;: a servlet's name, class and start-up order (other children are
 * kept as they are).
 */
public class Servlet extends WebAppElement {

	/**
	 * In both orders load-on-startup comes after init-param, and servlet-class after servlet-name.
	 */
	private static final INodePosition DTD_ORDER = position("icon", "servlet-name", "display-name", "description",
			"servlet-class", "jsp-file", "init-param", "load-on-startup", "run-as", "security-role-ref");
	private static final INodePosition SCHEMA_ORDER = position("description", "display-name", "icon", "servlet-name",
			"servlet-class", "jsp-file", "init-param", "load-on-startup", "enabled", "async-supported", "run-as",
			"security-role-ref", "multipart-config");

	private ServletName servletName;
	private ServletClass servletClass;
	private LoadOnStartup loadOnStartup;

	public ServletName getServletName() {
		return servletName;
	}

	public ServletName setServletName(ServletName servletName) {
		updateXObjectNode(this.servletName, servletName);
		return this.servletName = servletName;
	}

	public ServletClass getServletClass() {
		return servletClass;
	}

	public ServletClass setServletClass(ServletClass servletClass) {
		updateXObjectNode(this.servletClass, servletClass);
		return this.servletClass = servletClass;
	}

	public LoadOnStartup getLoadOnStartup() {
		return loadOnStartup;
	}

	/**
	 * Returns the new child so a caller can chain setValue, as with the other setters.
	 */
	public LoadOnStartup setLoadOnStartup(LoadOnStartup loadOnStartup) {
		updateXObjectNode(this.loadOnStartup, loadOnStartup);
		return this.loadOnStartup = loadOnStartup;
	}

	@Override
	protected XObject createObjectFromXML(Node node) throws InstantiationException, IllegalAccessException {
		return createChild(node, ServletName.class, ServletClass.class, LoadOnStartup.class);
	}

	@Override
	protected void objectReadFromXML(Node node, XObject object) {
		if (object instanceof ServletName) {
			servletName = (ServletName) object;
		} else if (object instanceof ServletClass) {
			servletClass = (ServletClass) object;
		} else {
			// The fallback is cast as LoadOnStartup, so createChild must stay limited to the three
			// classes above.
			loadOnStartup = (LoadOnStartup) object;
		}
		updateXObjectNode(null, object);
	}

	@Override
	protected INodePosition getNodePosition(String parentsPublicId) {
		return isDTDVersion(parentsPublicId) ? DTD_ORDER : SCHEMA_ORDER;
	}
}
