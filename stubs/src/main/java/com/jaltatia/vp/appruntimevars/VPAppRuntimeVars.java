/*
 * Stand-in for the voice platform's application runtime variables client
 * (com.jaltatia.vp.appruntimevars.VPAppRuntimeVars), which asks the platform's management web service
 * for the global or one application's runtime variables. That service is not part of this program:
 * the stand-in answers that it is not reachable (status "unavailable: <where>", no variables).
 */
package com.jaltatia.vp.appruntimevars;

import com.jaltatia.vp.ws.EPMWebServicesClientBase;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class VPAppRuntimeVars {

	private EPMWebServicesClientBase client;

	public VPAppRuntimeVars(HttpServletRequest request, HttpServlet servlet, Map<String, String> authDetails) {
	}

	public void setEPMCAVWebServicesClient(EPMWebServicesClientBase client) {
		this.client = client;
	}

	public AppRuntimeVarsResponse getGlobalAppRuntimeVars() {
		return unavailable();
	}

	public AppRuntimeVarsResponse getAppRuntimeVars(String appName) {
		return unavailable();
	}

	private AppRuntimeVarsResponse unavailable() {
		String where = client == null ? "no platform web-services client" : client.getServiceUrl();
		return new AppRuntimeVarsResponse("unavailable: " + where, null);
	}
}
