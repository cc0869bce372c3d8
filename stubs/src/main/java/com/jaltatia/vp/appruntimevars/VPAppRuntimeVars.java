/*
 * Stand-in for the voice platform's application runtime variables client
 * (com.jaltatia.vp.appruntimevars.VPAppRuntimeVars), which asks the platform's management web service
 * for the global or one application's runtime variables. It asks the platform's stand-in
 * (stubs.servers.VoicePlatformService) at the URL in the system property vp.appruntimevars.url:
 * GET <url>/<application> (<url>/ for the global ones) answers the variables form-encoded. The answer
 * has status "success" and those variables, else the reason it failed ("Error: ...") and none.
 */
package com.jaltatia.vp.appruntimevars;

import com.jaltatia.vp.ws.EPMWebServicesClientBase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class VPAppRuntimeVars {

	public static final String URL_PROPERTY = "vp.appruntimevars.url";

	private final HttpServletRequest request;

	public VPAppRuntimeVars(HttpServletRequest request, HttpServlet servlet, Map<String, String> authDetails) {
		this.request = request;
	}

	/** The platform's own web-services client; the stand-in reaches the platform by URL_PROPERTY instead. */
	public void setEPMCAVWebServicesClient(EPMWebServicesClientBase client) {
	}

	public AppRuntimeVarsResponse getGlobalAppRuntimeVars() {
		return get("");
	}

	/** appName null: the application of the request, named by its context path. */
	public AppRuntimeVarsResponse getAppRuntimeVars(String appName) {
		if (appName == null) {
			appName = request == null ? "" : request.getContextPath().replaceFirst("^/", "");
		}
		return get(appName);
	}

	private AppRuntimeVarsResponse get(String application) {
		String url = System.getProperty(URL_PROPERTY);
		if (url == null || url.length() == 0) {
			return new AppRuntimeVarsResponse("Error: no voice platform service configured (" + URL_PROPERTY + ")", null);
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url + "/" + URLEncoder.encode(application, "UTF-8")).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new AppRuntimeVarsResponse("Error: " + con.getResponseCode() + " " + con.getResponseMessage(), null);
			}
			String variables;
			InputStream in = con.getInputStream();
			try {
				variables = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			} finally {
				in.close();
			}
			List<AppRuntimeVarsEntry> entries = new ArrayList<AppRuntimeVarsEntry>();
			for (String pair : variables.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					entries.add(new AppRuntimeVarsEntry(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8")));
				}
			}
			return new AppRuntimeVarsResponse("success", entries.toArray(new AppRuntimeVarsEntry[entries.size()]));
		} catch (Exception e) {
			return new AppRuntimeVarsResponse("Error: " + e, null);
		}
	}
}
