package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.XNodeObject;

/**
 * web.xml element &lt;servlet-name&gt;: the servlet-name of a servlet or servlet-mapping.
 */
public class ServletName extends XNodeObject {
}
