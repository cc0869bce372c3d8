/*
 * Stand-in for com.jaltatia.sce.vpwebserviceclient.notification.SMS, the SMS request of the
 * maker's Voice Portal notification web-service client (another product; not served by any
 * registry). Holds the fields the notification connector (part 008) fills in.
 */
package com.jaltatia.sce.vpwebserviceclient.notification;

import java.util.LinkedHashMap;
import java.util.Map;

public class SMS {

	final Map<String, String> fields = new LinkedHashMap<String, String>();

	SMS(String msg, String to, String from, String refId, String reqReceipt, String validity, String priority,
			String mediaUrl) {
		fields.put("type", "sms");
		fields.put("message", msg);
		fields.put("to", to);
		fields.put("from", from);
		fields.put("referenceId", refId);
		fields.put("requestReceipt", reqReceipt);
		fields.put("validity", validity);
		fields.put("priority", priority);
		fields.put("mediaUrl", mediaUrl);
	}
}
