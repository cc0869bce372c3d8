/*
 * Sends one email notification per execution through the shared Notification client. The
 * constructor only stores the configured values in an EmailData that has no session yet. execute
 * then attaches the runtime session to both this item and that data before calling sendEmail,
 * because variable lookups, template loading and tracing all go through the session. sendEmail
 * resolves each field, loads the email template for its body and attachments, sends, and writes
 * the server's request id into the return variable.
 */
package com.jaltatia.sce.pdc.notification;

import com.jaltatia.sce.runtime.Email;
import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.vpwebserviceclient.notification.Notification;

import java.util.ArrayList;
import java.util.List;

public class EmailItem extends Debugging implements IPluggableExecutable {

	/**
	 * Null until execute assigns it; sendEmail reads it for tracing, the platform check and
	 * attachment URLs.
	 */
	SCESession mySession;

	// Email data
	EmailData emailData;
	
	//Constants 
	static final String INTERNAL = "Internal";
	static final String EXTERNAL = "External";
	static final String VARIABLE = "Variable";
	
	/**
	 * Constructor required for the model side object
	 */
	public EmailItem(int emailType, String email, String to, int fromType, String from,  int cCType, String cC, int bCCType, String bCC, int subjectType, String subject, String reqReceipt, String priority, int displayNameType, String displayName, int replyToType, String replyTo, String retID) {

		// Built without a session, so no data getter can resolve variables until execute calls
		// setSession.
		emailData = new EmailData(emailType, email, to, fromType, from, cCType, cC, bCCType, bCC, subjectType, subject, reqReceipt, priority, displayNameType, displayName, replyToType, replyTo, retID);
	}

	public String getId() {
		return "com.jaltatia.sce.pdc.notification";
	}

	public String getTraceMessage() {
		return "sending email";
	}

	public void sendEmail() {

		final Notification notification = Notification.getInstance();

		// Loading the template first means a failed load throws before anything is sent.
		Email emailObject = emailData.getEmailObject();
		List<Email.EmailAttachment> attachments = emailObject.getEmailAttachments();
		
		String from = emailData.getNotificationFrom();
		String to = emailData.getNotificationTo();
		String message = emailObject.getEmailBody();
		String subject = emailData.getNotificationSubject();
		String Cc = emailData.getEmailCc();
		String Bcc =  emailData.getEmailBcc();
		String reqReceipt = emailData.getReqReceipt();
		String priority = emailData.getPriority();
		String replyTo = emailData.getReplyTo();
		String displayName =  emailData.getDisplayName();
		
		mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "sendNotification - Creating notification: " + message + " to:"+ to + " from:" + from);
		
		ArrayList<String> strAttachments = new ArrayList<String>();
		if(attachments != null) {
			for (Email.EmailAttachment attachment : attachments) {
				// On the Desktop platform, matched case-insensitively, each URL is tagged with its
				// kind, e.g. "report.pdf (External)", with Internal for any other kind; elsewhere
				// the bare URL is sent. A null attachment list sends an empty one.
				if(mySession.getPlatformSettings().getPlatform().equalsIgnoreCase("Desktop")) {
					String type = INTERNAL;
					if(attachment.getType() == Email.AttachmentType.EXTERNAL) {
						type = EXTERNAL;
					}
					else if(attachment.getType() == Email.AttachmentType.VARIABLE) {
						type = VARIABLE;
					}
					strAttachments.add(attachment.getURL(mySession) + " (" + type + ")");
				}
				else {
					strAttachments.add(attachment.getURL(mySession));
				}
				
			}
		}

		com.jaltatia.sce.vpwebserviceclient.notification.Email email = notification.createEmail(message, to, from, Cc, Bcc, subject, reqReceipt, priority, strAttachments, replyTo, displayName);
		String ret = notification.sendNotification(mySession, email);


		//Catch any errors from sending data to server
		if(ret.startsWith("Error:")) {
			throw new SCERuntimeException("SendEmail:" + ret);
		}

		//Set return varible if data is returned correctly.
		if(ret.length() > 0) {
			// A reply such as "ok;requestid=42;x=1" is stored as 42, and a reply without
			// requestid= is stored whole; nothing is stored when no return variable is configured.
			emailData.setRetIDVariable(ret);
		}
	}

	public void execute(IRuntimeSession mySession) {
		try {
			this.mySession = (SCESession) mySession;
			this.emailData.setSession((SCESession) mySession);
			this.sendEmail();
		} catch (Exception e) {
			e.printStackTrace();
			// Runtime exceptions pass through unchanged after the stack trace is printed; any
			// other exception is wrapped.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new SCERuntimeException("SendEmail:" + e);
		}
	}

}
