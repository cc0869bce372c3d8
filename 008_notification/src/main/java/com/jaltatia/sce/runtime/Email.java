package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail of the application: its body, made of text and the values of session variables, and
 * its attachments. Each e-mail is a subclass (found by internal.EmailFinder as
 * &lt;language&gt;.emails.&lt;name&gt;) whose constructor adds the parts in order.
 */
public abstract class Email {

	/**
	 * Where an attachment comes from: a file of the application, a URL, or the value of a
	 * variable.
	 */
	public enum AttachmentType {
		INTERNAL, EXTERNAL, VARIABLE
	}

	/**
	 * The type and location are fixed when the attachment is made.
	 */
	public static class EmailAttachment {
		private final AttachmentType type;
		private final String location;

		public EmailAttachment(AttachmentType type, String location) {
			this.type = type;
			this.location = location;
		}

		public AttachmentType getType() {
			return type;
		}

		/**
		 * An application file is given by its name under the language's emails data folder.
		 */
		public String getURL(SCESession session) {
			// EXTERNAL gives the location unchanged. VARIABLE gives the variable's value, or an
			// empty string if the variable does not exist. Any other type is an application file:
			// with language english and location terms.pdf, the path is
			// /data/english/emails/terms.pdf.
			switch (type) {
			case EXTERNAL:
				return location;
			case VARIABLE:
				return getValue(session, location);
			default:
				return session.getFileURL("/data/" + session.getCurrentLanguage() + "/emails/" + location).toString();
			}
		}
	}

	/** Body parts in order: text, or the name of a variable when the flag is set. */
	private final List<Object[]> bodyParts = new ArrayList<Object[]>();
	/**
	 * Attachments are kept in the order added. getEmailAttachments hands out this list itself.
	 */
	private final List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
	/**
	 * The body stays empty until updateEmail is called.
	 */
	private String emailBody = "";
	protected SCESession mySession;

	protected void addText(String text) {
		bodyParts.add(new Object[] { text, Boolean.FALSE });
	}

	protected void addVariable(String varName) {
		bodyParts.add(new Object[] { varName, Boolean.TRUE });
	}

	protected void addAttachment(AttachmentType type, String location) {
		attachments.add(new EmailAttachment(type, location));
	}

	public void setSession(SCESession session) {
		mySession = session;
	}

	/**
	 * Builds the body from the current values of its variables.
	 */
	public void updateEmail(SCESession session) {
		// Each call rebuilds the body and replaces the earlier one, so it reflects the variables
		// as they are now.
		emailBody = build(bodyParts, session);
	}

	public String getEmailBody() {
		return emailBody;
	}

	public List<EmailAttachment> getEmailAttachments() {
		return attachments;
	}

	/**
	 * SMS uses this too, so the part layout { String, Boolean } is shared. Example: "Dear ",
	 * variable name, ", welcome." with name = Ann gives "Dear Ann, welcome.".
	 */
	static String build(List<Object[]> parts, SCESession session) {
		StringBuilder sb = new StringBuilder();
		for (Object[] part : parts) {
			sb.append(((Boolean) part[1]).booleanValue() ? getValue(session, (String) part[0]) : (String) part[0]);
		}
		return sb.toString();
	}

	/** A variable that does not exist gives an empty string. */
	static String getValue(SCESession session, String varName) {
		IVariableField field = session.getVariableField(new VariableName(varName));
		// A missing variable becomes an empty string, so the body still builds.
		return field == null ? "" : field.getStringValue();
	}
}
