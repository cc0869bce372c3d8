package com.jaltatia.sce.pdc.notification;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Base for email and SMS data. Each field with a matching type holds either a literal value or a
 * session variable name, as chosen by NOTIFICATION_ELEMENT or NOTIFICATION_VARIABLE.
 */
public class NotificationData {

	/** Current session */
	SCESession mySession;
	
	protected String notification;
	protected int notificationType;
	protected String to;
	protected int fromType;
	protected String from;
	protected String reqReceipt;
	protected String priority;
	protected String retID;
	static final boolean ENABLE_SANITY_CHECKS = true;

	/**
	 * Key searched for in the server reply to extract the request id.
	 */
	static final String REQUESTID = "requestid=";

	/**
	 * Any type value other than NOTIFICATION_VARIABLE is treated as a literal.
	 */
	public static final int NOTIFICATION_ELEMENT = 1;
	public static final int NOTIFICATION_VARIABLE = 2;

	/**
	 * Constructor with reference to session
	 * 
	 * @param session
	 *            The current runtime session
	 * @param notificationType
	 *            The type of notification(element or VF)
	 * @param notification
	 *            The notification name or variable
	 * @param to
	 *            The notification to address VF name
	 * @param fromType
	 *            The value type for from
	 * @param from
	 *            The notification from address
	 * @param reqReceipt
	 *            The request delivery receipt parameter
	 * @param priority
	 *            The priority of notification
	 * @param retID
	 *            The return id VF
	 */
	public NotificationData(SCESession session, int notificationType, String notification, String to, int fromType, String from, String reqReceipt, String priority, String retID) {

		this.mySession = session;

		this.notification = notification;
		this.notificationType = notificationType;
		this.to = to;
		this.fromType = fromType;
		this.from = from;
		this.reqReceipt = reqReceipt;
		this.priority = priority;
		this.retID = retID;
	}

	/**
	 * Constructor without mySession set
	 * 
	 * @param notificationType
	 *            The type of notification(element or VF)
	 * @param notification
	 *            The notification name or variable
	 * @param to
	 *            The notification to address VF name
	 * @param fromType
	 *            The value type for from
	 * @param from
	 *            The notification from address
	 * @param reqReceipt
	 *            The request delivery receipt parameter
	 * @param priority
	 *            The priority of notification
	 * @param retID
	 *            The return id VF
	 */
	public NotificationData(int notificationType, String notification, String to, int fromType, String from, String reqReceipt, String priority, String retID) {

		// This leaves mySession null; setSession must be called before any variable-backed getter
		// is used.
		this.notification = notification;

		this.notificationType = notificationType;
		this.to = to;
		this.fromType = fromType;
		this.from = from;
		this.reqReceipt = reqReceipt;
		this.priority = priority;
		this.retID = retID;
	}


	public void setSession(SCESession session) {
		this.mySession = session;
	}
	/**
	 * Get the notification name from variable or element 
	 * @return String containing the name of notification
	 */
	public final String getNotificationFilename() {
		//If Variable get it from there
		if(this.getNotificationType() == NOTIFICATION_VARIABLE) {
			IVariableField var = mySession.getVariableField(new VariableName(this.notification));
			if (var != null) {
				return var.getStringValue();
			}			
			// Unlike the optional fields, a missing notification-name variable is fatal because
			// there is no template to load.
			throw new SCERuntimeException("Notification variable cannot be null");
		}

		return this.notification;
	}

	
	
	/**
	 * Get the notification type
	 * 
	 * @return the notificationType
	 */
	public final int getNotificationType() {
		return this.notificationType;
	}

	/**
	 * Gets the notification to
	 * 
	 * @return the to
	 */
	public final String getNotificationTo() {		

		//Get it from variable field
		IVariableField var = mySession.getVariableField(new VariableName(this.to));
		// "to" is always a variable name, whatever the types of the other fields; there is no
		// literal form.
		if (var != null) {
			return var.getStringValue();
		}
		throw new SCERuntimeException("To variable cannot be null");
	}


	/**
	 * Gets the from element type
	 * 
	 * @return the fromType
	 */
	public final int getFromType() {
		return this.fromType;
	}

	/**
	 * Get the notification 'from' value
	 * 
	 * @return the from
	 */
	public final String getNotificationFrom() {
		//If 'Variable' type convert to string value
		if(this.getFromType() == NOTIFICATION_VARIABLE) {
			IVariableField var = mySession.getVariableField(new VariableName(this.from));
			if (var != null) {
				return var.getStringValue();
			}		
			// A missing "from" variable yields "", leaving the sender to the server's handling.
			return "";
		}
		return this.from;
	}

	/**
	 * Returns the retID
	 * 
	 * @return the retID
	 */
	public final String getRetID() {
		return this.retID;
	}

	/**
	 * @param notificationFilename the notificationFilename to set
	 */
	public final void setNotificationFilename(String notificationFilename) {
		this.notification = notificationFilename;
	}

	/**
	 * @param notificationType the notificationType to set
	 */
	public final void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	/**
	 * @param to the to to set
	 */
	public final void setNotificationTo(String to) {
		this.to = to;
	}

	/**
	 * @param fromType the fromType to set
	 */
	public final void setFromType(int fromType) {
		this.fromType = fromType;
	}

	/**
	 * @param from the from to set
	 */
	public final void setNotificationFrom(String from) {
		this.from = from;
	}

	/**
	 * Gets the request delivery receipt parameter
	 * 
	 * @return the reqReceipt
	 */
	public final String getReqReceipt() {
		return this.reqReceipt;
	}

	/**
	 * Gets the priority
	 * 
	 * @return the priority
	 */
	public final String getPriority() {
		return this.priority;
	}

	/**
	 * Saves the data returned from the server to the relevant variable
	 * @param returnValue The built in variable to assign
	 */
	public void setRetIDVariable(String returnValue) {
		// Store the data returned in the variable (if one has been supplied)
		if (this.retID.length() > 0) {
			IVariableField var = mySession.getVariableField(new VariableName(this.retID));

			if (var == null) {
				// A configured but unknown variable is fatal, even though the notification has
				// already been sent.
				throw new SCERuntimeException("Return ID Variable is not valid or does not exist");
			}

			// Extract just the requestId value from the returned string
			String[] sData = returnValue.split(REQUESTID);
			if (sData.length > 1) {
				// If "requestid=" is absent, the whole reply is stored unchanged.
				returnValue = sData[1];
				// if the requestId is not last parameter get only it's value (from) 
				String fData[] = sData[1].split(";");
				if (fData.length > 1) {
					returnValue = fData[0];
				}
			}
			//Just  Store the data received back
			var.setValue(returnValue);
		}
	}

	/**
	 * Hook to adjust the notification URL; returns it unchanged by default
	 * @return the notification URL to use
	 */
	public String hookGetNotificationURL(String notificationURL) {
		// Subclasses may override this to rewrite the URL.
		return notificationURL;
	}
}
