/*
 * Stand-in for com.jaltatia.sce.vpwebserviceclient.notification.Notification, the maker's Voice
 * Portal notification web-service client (another product; not served by any registry). Only the
 * members part 008 calls. It posts each request, form-encoded, to the notification service named
 * by the system property "vpwebserviceclient.notification.url" and returns the service's reply;
 * a failure comes back as a reply starting with "Error:", as the callers expect.
 */
package com.jaltatia.sce.vpwebserviceclient.notification;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Notification {

	public static final String URL_PROPERTY = "vpwebserviceclient.notification.url";

	private static final Notification INSTANCE = new Notification();

	public static Notification getInstance() {
		return INSTANCE;
	}

	public Email createEmail(String msg, String to, String from, String cc, String bcc, String subject,
			String reqReceipt, String priority, List<String> attachments, String replyTo, String displayName) {
		return new Email(msg, to, from, cc, bcc, subject, reqReceipt, priority, attachments, replyTo, displayName);
	}

	public SMS createSMS(String msg, String to, String from, String refId, String reqReceipt, String validity,
			String priority, String mediaUrl) {
		return new SMS(msg, to, from, refId, reqReceipt, validity, priority, mediaUrl);
	}

	/** The session is the caller's runtime session; this client needs nothing from it. */
	public String sendNotification(Object session, Email email) {
		return post(email.fields);
	}

	public String sendNotification(Object session, SMS sms) {
		return post(sms.fields);
	}

	private String post(Map<String, String> fields) {
		String url = System.getProperty(URL_PROPERTY);
		if (url == null || url.length() == 0) {
			return "Error: no notification service configured (" + URL_PROPERTY + ")";
		}
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (field.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			int status = con.getResponseCode();
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(reply);
				in.close();
			}
			String text = reply.toString("UTF-8").trim();
			return status < 400 ? text : "Error: " + status + " " + text;
		} catch (Exception e) {
			return "Error: " + e;
		}
	}
}
