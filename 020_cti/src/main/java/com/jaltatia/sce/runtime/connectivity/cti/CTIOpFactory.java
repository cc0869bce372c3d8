package com.jaltatia.sce.runtime.connectivity.cti;

import com.jaltatia.sce.runtime.connectivity.cti.desktop.BlindCall;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.CTIEnd;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.CallInfo;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.CallInfoInitialCall;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.Conference;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.ConferenceParty;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.ConsultationCall;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.Dial;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.Disconnect;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.Hold;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.RemoveConferenceParty;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.Retrieve;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.SetDisconnectUUIConference;
import com.jaltatia.sce.runtime.connectivity.cti.desktop.Transfer;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Factory class to provide concrete implementations for CTI operations.
 *
 */
public final class CTIOpFactory {
	/**
	 * Static factory only; the private constructor keeps it from being instantiated.
	 */
	private CTIOpFactory() {}

	/**
	 * Returns true if the target cti is the desktop cti.
	 * @param sess the session.
	 * @return true if the target cti is the desktop cti and false otherwise.
	 */
	private static boolean isDesktop(SCESession sess) {
		// The desktop implementation is the default: a session without platform settings, or with
		// a null platform name, is treated as desktop. Only a non-null platform other than
		// "Desktop" selects the ir implementation.
		PlatformSettings ps = sess.getPlatformSettings();
		if (ps != null) {
			String platform = ps.getPlatform();
			// The comparison is exact and case-sensitive, so "desktop" or "DESKTOP" selects the ir
			// implementation.
			if (platform != null)
				return platform.equals("Desktop");
		}
		return true;
	}

	/**
	 * Returns the implementation of the CTI CallInfo1stCall operation with the given
	 * session.
	 * @param session The session to use for this har.
	 * @return A concrete implementation of the CTI CallInfo1stCall operation.
	 */
	public static IExecutable createCallInfoInitialCallOperation(SCESession session) {
		// Each factory method checks the platform again on every call rather than caching it, so a
		// change in the session's platform settings takes effect for the next operation created.
		if (isDesktop(session))
			return new CallInfoInitialCall(session);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.CallInfoInitialCall(session);
	}

	/**
	 * Returns the implementation of the CTI CallInfo operation with the given
	 * Call Id and session.
	 * @param name The name passed to the operation.
	 * @param session The session to use for this har.
	 * @param callId The identifier of the call whose information is requested.
	 * @return A concrete implementation of the CTI CallInfo operation.
	 */
	public static IExecutable createCallInfoOperation(String name,
													 SCESession session,
													 Object callId) {
		if (isDesktop(session))
			return new CallInfo(name, session, callId);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.CallInfo(name, session, callId);
	}

	/**
	 * Returns the implementation of the CTI Dial operation of the given
	 * destination, held call identifier and session.
	 * @param name The name passed to the operation.
	 * @param session The session to use for this har.
	 * @param address The destination of this dial request.
	 * @param heldCall The held call identifier to match with.
	 * @param uui The purpose of the UUI parameter is to allow a string of data
	 *			containing application information to be associated with
	 *  		the call. In some operations, the received UUI applies to
	 *			the entire call. In other services, it may apply only to
	 *			that portion of the call associated with the current party.
	 * @param uuiAsAscii Determines how the UUI parameter should be promoted 
	 * 					 to a string to be sent to the CTIServer.  If true, the
	 * 					 UUI data is interpreted as byte array to promote to a 
	 * 					 string, otherwise the UUI data is assumed have a declared 
	 * 					 data type with a valid string representation.
	 * @param ringMax The maximum time to pass during ringing before it is 
	 * 					considered no-answer.
	 * @return A concrete implementation of the CTI Dial operation.
	 */
	public static IExecutable createDialOperation(String name,
												 SCESession session,
												 Object address,
												 Object heldCall,
												 Object uui,
												 boolean uuiAsAscii,
												 Object ringMax) {
		// The desktop Dial takes no ringMax, so the ring timeout only has an effect on the ir
		// platform; on desktop it is silently dropped.
		if (isDesktop(session))
			return new Dial(name, session, address, heldCall, uui, uuiAsAscii);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.Dial(name, session, address, heldCall, uui, uuiAsAscii, ringMax);
	}

	/**
	 * Returns the implementation of the CTI Blind Call operation of the given
	 * call id of the held call, the destination endpoint to dial and session.
	 * @param name The name passed to the operation.
	 * @param session The session to use for this har.
	 * @param heldCallAddress The held call id used to match this dial request.
	 * @param dialCallAddress The destination endpoint of the dial request.
	 * @param uui The purpose of the UUI parameter is to allow a string of data
	 *			containing application information to be associated with
	 *  		the call. In some operations, the received UUI applies to
	 *			the entire call. In other services, it may apply only to
	 *			that portion of the call associated with the current party.
	 * @param uuiAsAscii Determines how the UUI parameter should be promoted 
	 * 					 to a string to be sent to the CTIServer.  If true, the
	 * 					 UUI data is interpreted as byte array to promote to a 
	 * 					 string, otherwise the UUI data is assumed have a declared 
	 * 					 data type with a valid string representation.
	 * @return A concrete implementation of the CTI Blind Call operation.
	 */
	public static IExecutable createBlindCallOperation(String name,
													 SCESession session,
													 Object heldCallAddress,
													 Object dialCallAddress,
													 Object uui,
													 boolean uuiAsAscii) {
		// Both implementations receive the same arguments, so a change to this signature must be
		// made in both BlindCall classes.
		if (isDesktop(session))
			return new BlindCall(name, session, heldCallAddress, dialCallAddress, uui, uuiAsAscii);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.BlindCall(name, session, heldCallAddress, dialCallAddress, uui, uuiAsAscii);
	}

	/**
	 * Returns the implementation of the CTI Consultation Call operation of the given
	 * call id of the held call, the destination endpoint to dial and session.
	 * @param name The name passed to the operation.
	 * @param session The session to use for this har.
	 * @param heldCallAddress The held call id used to match this dial request.
	 * @param dialCallAddress The destination endpoint of the dial request.
	 * @param uui The purpose of the UUI parameter is to allow a string of data
	 *			containing application information to be associated with
	 *  		the call. In some operations, the received UUI applies to
	 *			the entire call. In other services, it may apply only to
	 *			that portion of the call associated with the current party.
	 * @param uuiAsAscii Determines how the UUI parameter should be promoted 
	 * 					 to a string to be sent to the CTIServer.  If true, the
	 * 					 UUI data is interpreted as byte array to promote to a 
	 * 					 string, otherwise the UUI data is assumed have a declared 
	 * 					 data type with a valid string representation.
	 * @param ringMax The maximum time to pass during ringing before it is 
	 * 					considered no-answer.
	 * @param transferOnRing Specifies whether the held call is transferred to
	 * 					the consulted endpoint once it rings.
	 * @return A concrete implementation of the CTI Consultation Call operation.
	 */
	public static IExecutable createConsultationCallOperation(String name,
													 SCESession session,
													 Object heldCallAddress,
													 Object dialCallAddress,
													 Object uui,
													 boolean uuiAsAscii,
													 Object ringMax,
													 boolean transferOnRing) {
		// As with Dial, ringMax reaches only the ir ConsultationCall; transferOnRing is passed to
		// both implementations.
		if (isDesktop(session))
			return new ConsultationCall(name, session, heldCallAddress, dialCallAddress, uui, uuiAsAscii, transferOnRing);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.ConsultationCall(name, session, heldCallAddress, dialCallAddress, uui, uuiAsAscii, ringMax, transferOnRing);
	}

	/**
	 * Returns the implementation of the CTI Hold operation of the given
	 * Call Id and session.
	 * @param session The session to use for this har.
	 * @param callId The identifier of the call to put on hold.
	 * @return A concrete implementation of the CTI Hold operation.
	 */
	public static IExecutable createHoldOperation(SCESession session,
												 Object callId) {
		if (isDesktop(session))
			return new Hold(session, callId);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.Hold(session, callId);
	}

	/**
	 * Returns the implementation of the CTI Conference operation of the given
	 * first call id, second call id and session.
	 * @param session The session to use for this har.
	 * @param heldCallId Identifies the call placed on hold for a conference call.
	 * @param activeCallId Identifies the active call to conference with the held call.
	 * @return A concrete implementation of the CTI Conference operation.
	 */
	public static IExecutable createConferenceOperation(SCESession session,
													 Object heldCallId, 
													 Object activeCallId) {
		if (isDesktop(session))
			return new Conference(session, heldCallId, activeCallId);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.Conference(session, heldCallId, activeCallId);
	}

	/**
	 * Returns the implementation of the CTI ConferenceParty operation of the given
	 * the conference call id, the destination of the party to be conferenced and the session.
	 * @param session The session to use for this har.
	 * @param confCallId Identifies the conference call in which party is added.
	 * @param party Identifies the party that needs to participate in the conference call.
	 * @return A concrete implementation of the CTI ConferenceParty operation.
	 */
	public static IExecutable addConferencePartyOperation(SCESession session,
													 Object confCallId, Object party) {
		// The same names exist in both the desktop and ir packages; the imported desktop class is
		// used unqualified here, so the ir one must stay fully qualified.
		if (isDesktop(session))
			return new ConferenceParty(session, confCallId, party);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.ConferenceParty(session, confCallId, party);
	}

	/**
	 * Returns the implementation of the CTI RemoveConferenceParty operation of the given
	 * the conference call id, the destination of the party to be removed and the session.
	 * @param session The session to use for this har.
	 * @param confCallId Identifies the conference call from which the party is removed.
	 * @param party Identifies the party to remove from the conference call.
	 * @return A concrete implementation of the CTI RemoveConferenceParty operation.
	 */
	public static IExecutable removeConferencePartyOperation(SCESession session,
													 Object confCallId, Object party) {
		if (isDesktop(session))
			return new RemoveConferenceParty(session, confCallId, party);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.RemoveConferenceParty(session, confCallId, party);
	}

	/**
	 * Returns the implementation of the CTI SetDisconnectUUIConference operation of the given
	 * the conference call id, the uui information to be sent when disconnecting the party,
	 * boolen indicating the type of the UUI. 
	 * @param session The session to use for this har.
	 * @param confCallId Identifies the conference call.
	 * @param uui The uui information to be sent on disconnecting from the call
	 * @param uuiAsAscii Determines how the UUI parameter should be promoted 
	 * 					 to a string to be sent to the CTIServer.  If true, the
	 * 					 UUI data is interpreted as byte array to promote to a 
	 * 					 string, otherwise the UUI data is assumed have a declared 
	 * 					 data type with a valid string representation.
	 * @return A concrete implementation of the CTI SetDisconnectUUIConference operation.
	 */
	public static IExecutable setDisconnectUUIConferenceOperation(SCESession session,
													 Object confCallId, Object uui,
													 boolean uuiAsAscii) {
		if (isDesktop(session))
			return new SetDisconnectUUIConference(session, confCallId, uui, uuiAsAscii);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.SetDisconnectUUIConference(session, confCallId, uui, uuiAsAscii);
	}

	/**
	 * Returns the implementation of the CTI Transfer operation of the given
	 * first call id, second call id and session.
	 * @param session The session to use for this har.
	 * @param heldCallId Identifies the call placed on hold for transfer.
	 * @param activeCallId Identifies the active call the held call is transferred to.
	 * @return A concrete implementation of the CTI Transfer operation.
	 */
	public static IExecutable createTransferOperation(SCESession session,
													 Object heldCallId, 
													 Object activeCallId) {
		if (isDesktop(session))
			return new Transfer(session, heldCallId, activeCallId);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.Transfer(session, heldCallId, activeCallId);
	}

	/**
	 * Returns the implementation of the CTI Disconnect operation of the given
	 * Call Id and session.
	 * @param session The session to use for this har.
	 * @param callId The identifier of the call to disconnect.
	 * @return A concrete implementation of the CTI Disconnect operation.
	 */
	public static IExecutable createDisconnectOperation(SCESession session,
												 Object callId) {
		if (isDesktop(session))
			return new Disconnect(session, callId);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.Disconnect(session, callId);
	}

	/**
	 * Returns the implementation of the CTI Retrieve operation of the given
	 * Call Id and session.
	 * @param session The session to use for this har.
	 * @param callId The identifier of the call to retrieve.
	 * @return A concrete implementation of the CTI Retrieve operation.
	 */
	public static IExecutable createRetrieveOperation(SCESession session,
												 Object callId) {
		if (isDesktop(session))
			return new Retrieve(session, callId);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.Retrieve(session, callId);
	}

	/**
	 * Returns the implementation of the CTI CTIEnd operation with the given
	 * session, extension, and callid.
	 * @param sess The session to use for this har.
	 * @param ext the string that represents extension
	 * @param callid the string that represents callid
	 * @return A concrete implementation of the CTI CTIEnd operation.
	 */
	public static IExecutable createCTIEndOperation(SCESession sess, String ext, String callid) {
		// The desktop CTIEnd ignores callid and uses only the extension; only the ir
		// implementation receives the call id.
		if (isDesktop(sess))
			return new CTIEnd(sess, ext);
		else
			return new com.jaltatia.sce.runtime.connectivity.cti.ir.CTIEnd(sess, ext, callid);
	}
}
