package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.XNodeObject;

/**
 * web.xml element &lt;servlet-class&gt;: the servlet-class of a servlet.
 */
public class ServletClass extends XNodeObject {
}
