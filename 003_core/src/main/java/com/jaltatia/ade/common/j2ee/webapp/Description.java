package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.XNodeObject;

/**
 * web.xml element &lt;description&gt;: a description element.
 */
public class Description extends XNodeObject {
}
