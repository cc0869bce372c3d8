/*
 * Stand-in for com.jaltatia.sce.vpwebserviceclient.notification.Email, the e-mail request of the
 * maker's Voice Portal notification web-service client (another product; not served by any
 * registry). Holds the fields the notification connector (part 008) fills in.
 */
package com.jaltatia.sce.vpwebserviceclient.notification;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Email {

	final Map<String, String> fields = new LinkedHashMap<String, String>();

	Email(String msg, String to, String from, String cc, String bcc, String subject, String reqReceipt,
			String priority, List<String> attachments, String replyTo, String displayName) {
		fields.put("type", "email");
		fields.put("message", msg);
		fields.put("to", to);
		fields.put("from", from);
		fields.put("cc", cc);
		fields.put("bcc", bcc);
		fields.put("subject", subject);
		fields.put("requestReceipt", reqReceipt);
		fields.put("priority", priority);
		fields.put("attachments", attachments == null ? null : String.join(",", attachments));
		fields.put("replyTo", replyTo);
		fields.put("displayName", displayName);
	}
}
