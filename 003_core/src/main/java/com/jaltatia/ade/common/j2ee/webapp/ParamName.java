package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.XNodeObject;

/**
 * web.xml element &lt;param-name&gt;: the param-name of a context-param.
 */
public class ParamName extends XNodeObject {
}
