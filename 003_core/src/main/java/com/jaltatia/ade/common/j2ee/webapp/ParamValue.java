package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.XNodeObject;

/**
 * web.xml element &lt;param-value&gt;: the param-value of a context-param.
 */
public class ParamValue extends XNodeObject {
}
