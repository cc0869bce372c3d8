/*
 * Sends one SMS notification per execution through the shared Notification client, following the
 * same path as email. The constructors store settings in an SMSData without a session. execute
 * attaches the session and then calls sendSMS, which resolves the fields, loads the SMS template
 * for the message text, sends, and stores the returned request id. Unlike the email path, execute
 * lets exceptions propagate without printing them.
 */
package com.jaltatia.sce.pdc.notification;

import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.vpwebserviceclient.notification.Notification;
import com.jaltatia.sce.vpwebserviceclient.notification.SMS;

public class SMSItem extends Debugging implements IPluggableExecutable {
	
	SCESession mySession;

	// SMS data
	SMSData smsData;

	/**
	 * Constructor required for the model side object
	 */
	public SMSItem(int smsType, String sms, String to, int fromType, String from,  int refIDType, String refID, String retID, String reqReceipt, String validityDays, String validityHours, String validityMins, String priority, String mediaURL, int mediaURLType) {

		smsData = new SMSData(smsType, sms, to, fromType, from, refIDType, refID, retID, reqReceipt, validityDays, validityHours, validityMins, priority, mediaURL, mediaURLType);
	}
	
	/**
	 * Constructor required for the model side object for SMS system
	 * 
	 */
	public SMSItem(int smsType, String sms, String to, int fromType, String from,  int refIDType, String refID, String retID, String reqReceipt, String validityDays, String validityHours, String validityMins, String priority) {

		// Leaves the media URL null with type 0, so getMediaUrl returns null for items built this
		// way.
		smsData = new SMSData(smsType, sms, to, fromType, from, refIDType, refID, retID, reqReceipt, validityDays, validityHours, validityMins, priority);
	}

	public String getId() {
		return "com.jaltatia.sce.pdc.notification";
	}

	public String getTraceMessage() {
		return "sending sms";
	}

	public void sendSMS() {

		final Notification notification = Notification.getInstance();

		String from = smsData.getNotificationFrom();
		String to = smsData.getNotificationTo();
		String message = smsData.getSMSObject().getSMSMessage();
		String refID = smsData.getReferenceID();
		String reqReceipt = smsData.getReqReceipt();
		// Totals minutes as days*1440 + hours*60 + mins, e.g. "1", "2", "" gives "1560"; a zero
		// total gives an empty string, and non-numeric text throws NumberFormatException.
		String validity = smsData.getFormattedValidity();
		String priority = smsData.getPriority();
		String mediaUrl = smsData.getMediaUrl();

		mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "sendNotification - Creating notification: " + message + " to:"+ to + " from:" + from);
		
		SMS sms = notification.createSMS(message, to, from, refID, reqReceipt, validity, priority,mediaUrl);
		String ret = notification.sendNotification(mySession, sms);

		//Catch any errors from sending data to server
		if(ret.startsWith("Error:")) {
			// An "Error:" reply aborts before the return variable is touched.
			throw new SCERuntimeException("SendSMS:" + ret);
		}

		//Set return varible if data is returned correctly.
		if(ret.length() > 0) {
			smsData.setRetIDVariable(ret);
		}
	}

	public void execute(IRuntimeSession mySession) {
		// Must come before sendSMS, whose lookups all go through this session.
		this.mySession = (SCESession) mySession;
		this.smsData.setSession((SCESession)mySession);
		this.sendSMS();
	}

}
