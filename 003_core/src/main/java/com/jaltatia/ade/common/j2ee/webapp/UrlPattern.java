package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.XNodeObject;

/**
 * web.xml element &lt;url-pattern&gt;: the url-pattern of a servlet-mapping.
 */
public class UrlPattern extends XNodeObject {
}
