package com.jaltatia.sce.pdc.notification;

import com.jaltatia.sce.runtime.SMS;
import com.jaltatia.sce.runtime.internal.SMSFinder;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/** Class to hold SMS information */
public class SMSData extends NotificationData {

	// SMS data    
    static final boolean ENABLE_SANITY_CHECKS = true;
	/**
	 * Validity parts are kept as strings; an empty string means that part is not set.
	 */
	protected String validityDays;
	protected String validityHours;
	protected String validityMins;
	protected int refIDType;
	protected String refID;
	/**
	 * Set only by the constructor that takes a media URL; the other constructors leave it null
	 * with type 0, which getMediaUrl treats as a literal and returns null.
	 */
	protected String mediaURL;
	protected int mediaURLType;

	/**
	 * Constructor containing SMS values which can be passed in to session
	 * 
	 * @param session
	 *            The current runtime session
	 * @param smsType
	 *            The type of sms(element or VF)
	 * @param sms
	 *            The sms name or variable
	 * @param to
	 *            The sms to address VF name
	 * @param fromType
	 *            The value type for from
	 * @param from
	 *            The sms from address
	 * @param refIDType
	 *            The type of refID(element or VF)
	 * @param refID
	 *            The sms refID
	 * @param retID
	 *            The return id VF
	 * @param reqReceipt
	 *            The request delivery receipt parameter
	 * @param validityDays
	 *            The sms validity days
	 * @param validityHours
	 *            The sms validity hours
	 * @param validityMins
	 *            The sms validity mins
	 * @param priority
	 *            The priority of sms
	 */
	public SMSData(SCESession session, int smsType, String sms, String to, int fromType, String from, int refIDType, String refID, String retID, String reqReceipt, String validityDays, String validityHours, String validityMins, String priority) {
		// Unlike the other constructors, this one does not set mediaURL.
		super(session, smsType, sms, to, fromType, from, reqReceipt, priority, retID);
		this.validityDays = validityDays;
		this.validityHours = validityHours;
		this.validityMins = validityMins;
		this.refIDType = refIDType;
		this.refID = refID;
	}

	/**
	 * Constructor containing SMS values which can be passed in to session
	 * 
	 * @param smsType
	 *            The type of sms(element or VF)
	 * @param sms
	 *            The sms name or variable
	 * @param to
	 *            The sms to address VF name
	 * @param fromType
	 *            The value type for from
	 * @param from
	 *            The sms from address
	 * @param refIDType
	 *            The type of refID(element or VF)
	 * @param refID
	 *            The sms refID
	 * @param retID
	 *            The return id VF
	 * @param reqReceipt
	 *            The request delivery receipt parameter
	 * @param validityDays
	 *            The sms validity days
	 * @param validityHours
	 *            The sms validity hours
	 * @param validityMins
	 *            The sms validity mins
	 * @param priority
	 *            The priority of sms
	 * @param mediaURL
	 *            The media URL(element or var)
	 * @param mediaURLType
	 *            The type of mediaURL(element or var)
	 */
	public SMSData(int smsType, String sms, String to, int fromType, String from, int refIDType, String refID, String retID, String reqReceipt, String validityDays, String validityHours, String validityMins, String priority, String mediaURL, int mediaURLType) {
		super(smsType, sms, to, fromType, from, reqReceipt, priority, retID);
		this.validityDays = validityDays;
		this.validityHours = validityHours;
		this.validityMins = validityMins;
		this.refIDType = refIDType;
		this.refID = refID;
		this.mediaURL = mediaURL;
		this.mediaURLType = mediaURLType;
	}
	
	/**
	 * Constructor for SMS System
	 */

	public SMSData(int smsType, String sms, String to, int fromType, String from, int refIDType, String refID, String retID, String reqReceipt, String validityDays, String validityHours, String validityMins, String priority) {		

		super(smsType, sms, to, fromType, from, reqReceipt, priority, retID);

		this.validityDays = validityDays;
		this.validityHours = validityHours;
		this.validityMins = validityMins;

		this.refIDType = refIDType;
		this.refID = refID;
	}

	/**
	 * Get the validity days element of the notification
	 * @return the validityDays
	 */
	public final String getValidityDays() {
		return this.validityDays;
	}

	/**
	 * Get the validity hours element of the notification
	 * @return the validityHours
	 */
	public final String getValidityHours() {
		return this.validityHours;
	}

	/**
	 * Get the validity minutes element of the notification
	 * @return the validityMins
	 */
	public final String getValidityMins() {
		return this.validityMins;
	}

	/**
	 * Get the validity elements as a formatted string
	 * @return formatted String containing the expiry time in mins
	 */
	public final String getFormattedValidity() {

		int totalTimeInMins = 0;
		// An empty part counts as zero; null or non-numeric text throws. Example: days "1", hours
		// "2", mins "" gives 1440 + 120 + 0 = 1562.
		int validityDays = this.validityDays.length() > 0 ? Integer.valueOf(this.getValidityDays()) * 1440 : 0;
		int validityHours = this.getValidityHours().length() > 0 ? Integer.valueOf(this.getValidityHours()) * 60 : 0;
		int validityMins = this.getValidityMins().length() > 0 ? Integer.valueOf(this.getValidityMins()) : 0;
		// Large day counts can overflow int silently.
		totalTimeInMins = validityDays + validityHours + validityMins;

		if (totalTimeInMins == 0 ) {
			// A total of zero, including all parts empty, returns "", meaning no validity is sent.
			return "";	
		}
		else {
			return Integer.toString(totalTimeInMins);
		}
	}
	
	/**
	 * Main entry point for the SMS system
	 * Will load up sms
	 * @return SMS object for notification sms.
	 */
	public SMS getSMSObject() {
		
		String eName = getNotificationFilename();
		SMS sms;
		try {
			// Any load failure is rethrown with the SMS name attached.
			sms = SMSFinder.load(eName, mySession.getCurrentLanguage(), mySession);
		} catch (Exception e) {
			throw new SCERuntimeException("Error instantiating sms:"+eName,e);
		}
		
		//Hook into runtime so svl tags can access the inner functions of sms
		sms.setSession(mySession);
		// The session is attached before the update, the same order as for email.
		sms.updateSMS(mySession);
		
		return sms;
	}
	
	
	/**
	 * Get the reference id type
	 * 
	 * @return the reference id type
	 */
	public final int getReferenceIDType() {
		return this.refIDType;
	}

	/**
	 * Get the reference id
	 * 
	 * @return the reference id
	 */
	public final String getReferenceID() {
		//If 'Variable' type 
		if(this.getReferenceIDType() == NOTIFICATION_VARIABLE) {
			IVariableField var = this.mySession.getVariableField(new VariableName(this.refID));
			if (var != null) {
				return var.getStringValue();
			}
			// An unknown reference-id variable yields "" rather than failing.
			return "";
		}
		return this.refID;
	}

	/**
	 * Get the media url
	 * 
	 * @return the mediaURL
	 */
	public final String getMediaUrl() {
		//If 'Variable' type 
		if(this.mediaURLType == NOTIFICATION_VARIABLE) {
			// An unknown media URL variable yields "".
			IVariableField var = this.mySession.getVariableField(new VariableName(this.mediaURL));
			if (var != null) {
				return var.getStringValue();
			}
			return "";
		}
		return this.mediaURL;
	}
}
