/*
 * Stand-in for the voice platform's (EPM) web-services client base class (com.jaltatia.vp.ws.EPMWebServicesClientBase):
 * the type the runtime hands from a platform client toolkit to the platform's clients. The stand-in clients reach the
 * platform's stand-ins by their own settings and need nothing from it.
 */
package com.jaltatia.vp.ws;

public abstract class EPMWebServicesClientBase {
}
