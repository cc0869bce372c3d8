package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.XNodeObject;

/**
 * web.xml element &lt;load-on-startup&gt;: the load-on-startup order of a servlet.
 */
public class LoadOnStartup extends XNodeObject {
}
