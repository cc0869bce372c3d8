package com.jaltatia.ade.common.aacc;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the AACC landing-pad service, used by a transfer to AACC over AML: it reserves a
 * landing pad (the number the call is transferred to) for the call's UCID and Experience Portal
 * session. The service is reached over HTTP on the host and port of the web.xml context
 * parameters sage.aacc.landingpad.host and sage.aacc.landingpad.port: GET /landingpad with the
 * query parameters ucid and sessionid answers the landing pad as the response text.
 */
public class LandingPadClient
{
	public static final String HOST_PARAM = "sage.aacc.landingpad.host";
	public static final String PORT_PARAM = "sage.aacc.landingpad.port";

	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * @return the landing pad reserved for the call
	 */
	public String getLandingPad(String ucid, String aepSessionId, SCESession mySession)
	{
		String host = mySession.getParameter(HOST_PARAM);
		String port = mySession.getParameter(PORT_PARAM);
		// throwRTException always throws, so neither value is null below.
		if (host == null || port == null)
		{
			mySession.throwRTException("AACC landing pad service not configured (" + HOST_PARAM + ", " + PORT_PARAM + ")");
		}
		try
		{
			// Both ids are URL-encoded, e.g. an id "a/b" is sent as "a%2Fb".
			URL url = new URL("http", host, Integer.parseInt(port.trim()), "/landingpad?ucid="
					+ URLEncoder.encode(ucid, "UTF-8") + "&sessionid=" + URLEncoder.encode(aepSessionId, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// 10 seconds to connect and 10 seconds for each read; a timeout lands in the
			// IOException handler below.
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			try
			{
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					mySession.throwRTException("AACC landing pad request failed: HTTP " + connection.getResponseCode());
				}
				InputStream in = connection.getInputStream();
				// Surrounding whitespace and a trailing newline of the answer are not part of the
				// pad.
				String landingPad = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
				in.close();
				if (mySession.isDDTraceEnabled())
				{
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "AACC landing pad for ucid [" + ucid + "] : " + landingPad);
				}
				return landingPad;
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			mySession.throwRTException("AACC landing pad request failed", e);
			// Never reached, since throwRTException always throws; Java still requires a return
			// here.
			return null;
		}
	}
}
