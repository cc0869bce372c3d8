package com.jaltatia.sce.pdc.notification;

import com.jaltatia.sce.runtime.Email;
import com.jaltatia.sce.runtime.internal.EmailFinder;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/** Class to hold Email information */
public class EmailData extends NotificationData {
	
	// Email data
	protected int subjectType;
	/**
	 * Holds either the literal subject text or, when subjectType is NOTIFICATION_VARIABLE, the
	 * name of a session variable to read at send time.
	 */
	protected String subject;
	private int cCType;
	private String cC;
	private int bCCType;
	private String bCC;
	private int replyToType;
	private String replyTo;
	private int displayNameType;
	private String displayName;
	
    static final boolean ENABLE_SANITY_CHECKS = true;

	/**
	 * Constructor containing Email values which can be passed in to session
	 * 
	 * @param session
	 *            The current runtime session
	 * @param emailType
	 *            The type of email(element or VF)
	 * @param email
	 *            The email name or variable
	 * @param to
	 *            The email to address VF name
	 * @param fromType
	 *            The value type for from
	 * @param from
	 *            The email from address
	 * @param cCType
	 *            The value type for cC
	 * @param cC
	 *            The email cC address
	 * @param subjectType
	 *            The value type for subject
	 * @param subject
	 *            The email's subject
	 * @param refIDType
	 *            The type of refID(element or VF)
	 * @param refID
	 *            The email refID
	 * @param retID
	 *            The return id VF
	 * @param reqReceipt
	 *            The request delivery receipt parameter
	 * @param priority
	 *            The priority of email
	 * @param displayName The value of the email from name
	 * @param displayNameType The value type of the email from name
	 * @param replyTo The value of the email "reply to"
	 * @param replyToType the value type of the email "reply to"
	 */
	public EmailData(SCESession session, int emailType, String email, String to, int fromType, String from, int cCType, String cC, int bCCType, String bCC,  int subjectType, String subject, int refIDType, String refID, String retID, String reqReceipt, String priority, int replyToType, String replyTo, int displayNameType, String displayName) {
		
		// This constructor sets the session; the other leaves it unset until setSession is called,
		// so the variable-backed getters below need that call first.
		super(session, emailType, email, to, fromType, from, reqReceipt, priority, retID);
		
		this.cCType = cCType;
		this.cC = cC;
		
		this.bCCType = bCCType;
		this.bCC = bCC;
		
		this.subjectType = subjectType;
		this.subject = subject;
		
		this.replyToType = replyToType;
		this.replyTo = replyTo;
		
		this.displayNameType = displayNameType;
		this.displayName = displayName;
	}
	
	/**
	 * Constructor without mySession set
	 */
	public EmailData(int emailType, String email, String to, int fromType, String from,  int cCType, String cC, int bCCType, String bCC, int subjectType, String subject, String reqReceipt, String priority, int displayNameType, String displayName, int replyToType, String replyTo, String retID) {		

		super(emailType, email, to, fromType, from, reqReceipt, priority, retID);

		this.cCType = cCType;
		this.cC = cC;
		
		this.bCCType = bCCType;
		this.bCC = bCC;
		
		this.subjectType = subjectType;
		this.subject = subject;
		
		this.replyToType = replyToType;
		this.replyTo = replyTo;
		
		this.displayNameType = displayNameType;
		this.displayName = displayName;
	}

	/**
	 * Get the email subject type
	 * 
	 * @return the subjectType
	 */
	public final int getSubjectType() {
		return this.subjectType;
	}
	/**
	 * Get the email subject
	 * 
	 * @return the subject
	 */
	public final String getNotificationSubject() {
		//If 'Variable' type convert to string value
		if(this.getSubjectType() == NOTIFICATION_VARIABLE) {

			// Resolved on every call, so the subject reflects the variable's value at send time
			// rather than at construction.
			IVariableField var = mySession.getVariableField(new VariableName(this.subject));
			if (var != null) {
				return var.getStringValue();
			}
			// A missing variable gives an empty subject instead of an exception; only the
			// notification name and "to" address fail hard when their variable is missing.
			return "";
		}
		return this.subject;
	}	
	
	/**
	 * Gets the value type of the email cC address
	 * @return integer corresponding to cCType
	 */
	public final int getCcType() {
		return this.cCType;
	}
	
	/**
	 * Gets the value of the email cC address
	 * @return string cC 
	 */
	public final String getEmailCc() {
		//If 'Variable' type convert to string value
		if(this.getCcType() == NOTIFICATION_VARIABLE) {
			// Same rule as the subject: a variable-typed cC is looked up by name and an unknown
			// name yields "" rather than null.
			IVariableField var = mySession.getVariableField(new VariableName(this.cC));
			if (var != null) {
				return var.getStringValue();
			}
			return "";
		}
		return this.cC;
	}
	
	/**
	 * Gets the value type of the email bCC address
	 * @return integer corresponding to bCCType
	 */
	public final int getbCCType() {
		return this.bCCType;
	}
	
	/**
	 * Gets the value of the email bCC address
	 * @return string bCC
	 */
	public final String getEmailBcc() {
		//If 'Variable' type convert to string value
		if(this.getbCCType() == NOTIFICATION_VARIABLE) {
			// An unknown bCC variable yields "", so the email is still sent without blind copies.
			IVariableField var = mySession.getVariableField(new VariableName(this.bCC));
			if (var != null) {
				return var.getStringValue();
			}
			return "";
		}
		return this.bCC;
	}
	
	/**
	 * Gets the value type of the email from name
	 * @return integer corresponding to displayNameType
	 */
	public final int getDisplayNameType() {
		return this.displayNameType;
	}
	
	/**
	 * Gets the value of the email from name
	 * @return string displayName
	 */
	public final String getDisplayName() {
		//If 'Variable' type convert to string value
		if(this.getDisplayNameType() == NOTIFICATION_VARIABLE) {
			// An unknown display-name variable yields "", leaving the sender name empty.
			IVariableField var = mySession.getVariableField(new VariableName(this.displayName));
			if (var != null) {
				return var.getStringValue();
			}
			return "";
		}
		return this.displayName;
	}
	
	/**
	 * Gets the value type of the email reply to address
	 * @return integer corresponding to replyToType
	 */
	public final int getReplyToType() {
		return this.replyToType;
	}
	
	/**
	 * Gets the value of the email reply to address
	 * @return string replyTo
	 */
	public final String getReplyTo() {
		//If 'Variable' type convert to string value
		if(this.getReplyToType() == NOTIFICATION_VARIABLE) {
			// An unknown reply-to variable yields "" rather than failing the send.
			IVariableField var = mySession.getVariableField(new VariableName(this.replyTo));
			if (var != null) {
				return var.getStringValue();
			}
			return "";
		}
		return this.replyTo;
	}
	
	/**
	 * @param notificationSubject the subject to set
	 */
	public final void setNotificationSubject(String notificationSubject) {
		this.subject = notificationSubject;
	}

	/**
	 * @param subjectType the subjectType to set
	 */
	public final void setSubjectType(int subjectType) {
		this.subjectType = subjectType;
	}

	/**
	 * @param cCType the cCType to set
	 */
	public final void setcCType(int cCType) {
		this.cCType = cCType;
	}

	/**
	 * @param cC the emailCc to set
	 */
	public final void setEmailCc(String cC) {
		this.cC = cC;
	}

	/**
	 * @param bCCType the bCCType to set
	 */
	public final void setbCCType(int bCCType) {
		this.bCCType = bCCType;
	}

	/**
	 * @param bCC the emailBcc to set
	 */
	public final void setEmailBcc(String bCC) {
		this.bCC = bCC;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @param replyTo the replyTo to set
	 */
	public final void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}
	
	/**
	 * Will load up email
	 * @return Email object for notification email.
	 */
	public Email getEmailObject() {
		
		// This may throw SCERuntimeException when the notification name is variable-typed and the
		// variable does not exist; that happens before any load is attempted.
		String eName = getNotificationFilename();
		Email email;
		try {
			// Any failure while loading, checked or not, is rethrown below as SCERuntimeException
			// with the name attached.
			email = EmailFinder.load(eName, mySession.getCurrentLanguage(), mySession);
		} catch (Exception e) {
			throw new SCERuntimeException("Error instantiating email:"+eName,e);
		}
		
		//Hook into runtime so svl tags can access the inner functions of email
		email.setSession(mySession);
		// The session is attached before the update, because the update runs against the session
		// this email is bound to.
		email.updateEmail(mySession);
				
		return email;
	}

}
