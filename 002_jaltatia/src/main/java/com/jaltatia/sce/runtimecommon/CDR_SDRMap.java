/*
 * Collects per-session call detail data in a map keyed by integer field codes, and
 * CDR_SDR_FIELD_NAMES gives the display name for each code. Callers store values with setData,
 * count interactions with addInteraction and record how the session ended. A final setDuration
 * call turns the stored start time from milliseconds into UTC text and fills in the duration and
 * end time. The timeout end type is written only when no end type is set yet, so an earlier
 * disconnect is kept.
 */
package com.jaltatia.sce.runtimecommon;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Facilitates allocating, storing and returning CDR/SDR data.
 * <p>
 * The map provides an interface to the key-value pairs for the CDR report.
 */
public class CDR_SDRMap {

	/**
	 * The codes are not contiguous: 19, 21 and 22 have no name here, so looking them up returns
	 * null.
	 */
	public static final HashMap<Integer, String> CDR_SDR_FIELD_NAMES = new HashMap<Integer, String>();
	static {
		CDR_SDR_FIELD_NAMES.put(1, "Start Time");
		CDR_SDR_FIELD_NAMES.put(2, "Application Name");
		CDR_SDR_FIELD_NAMES.put(3, "Application Server");
		CDR_SDR_FIELD_NAMES.put(4, "Originating Number");
		CDR_SDR_FIELD_NAMES.put(5, "Duration");
		CDR_SDR_FIELD_NAMES.put(6, "End Type");
		CDR_SDR_FIELD_NAMES.put(7, "End Details");
		CDR_SDR_FIELD_NAMES.put(8, "Number Interactions");

		CDR_SDR_FIELD_NAMES.put(9, "Session ID");
		CDR_SDR_FIELD_NAMES.put(10, "Parent ID");
		CDR_SDR_FIELD_NAMES.put(11, "Provider Info");
		CDR_SDR_FIELD_NAMES.put(12, "Exit Customer ID");
		CDR_SDR_FIELD_NAMES.put(13, "Exit Info 1");
		CDR_SDR_FIELD_NAMES.put(14, "Exit Info 2");
		CDR_SDR_FIELD_NAMES.put(15, "Exit Page");
		CDR_SDR_FIELD_NAMES.put(16, "Exit Reason");
		CDR_SDR_FIELD_NAMES.put(17, "Exit Preferred Path");
		CDR_SDR_FIELD_NAMES.put(18, "Exit Topic");

		CDR_SDR_FIELD_NAMES.put(23, "Last Interaction Time");
		CDR_SDR_FIELD_NAMES.put(24, "Session End Time");

		CDR_SDR_FIELD_NAMES.put(20, "UCID");
		CDR_SDR_FIELD_NAMES.put(25, "Launch Server");

	}

	private HashMap<Integer, Object> internalMap = new HashMap<Integer, Object>();
	private static final String END_TYPE_FAR_END_DISCONNECT = "3";
	private static final String END_DETAILS_FAR_END_DISCONNECT = "Far End Disconnect";
	private static final String END_TYPE_TIMEOUT = "12";
	private static final String END_DETAILS_TIMEOUT = "Timeout";

	public void setData(final Integer name, final Object value) {
		internalMap.put(name, value);
	}

	public Map<Integer, Object> getMap() {
		return internalMap;
	}

	public void clear() {
		internalMap.clear();
	}

	/**
	 * Key 1 must hold the start as a Long in epoch milliseconds. This call replaces that value
	 * with formatted text, so a second call would fail the cast. Duration is in whole seconds and
	 * is truncated: a start of 1000 and a stop of 62500 give 61.
	 */
	public void setDuration(final long stop) {
		final long start = (Long) internalMap.get(1);
		final long duration = stop - start;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		internalMap.put(1, sdf.format(start));
		internalMap.put(5, new Long(duration / 1000));
		internalMap.put(24, sdf.format(stop));
	}

	public void addInteraction() {
		final long interactionTime = System.currentTimeMillis();

		Object number = internalMap.get(8);
		// Any value that is not an Integer, including an absent one, restarts the count at 1.
		if (!(number instanceof Integer)) {
			number = new Integer(1);
		} else {
			number = new Integer(((Integer) number).intValue() + 1);
		}
		internalMap.put(8, number);

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		internalMap.put(23, sdf.format(interactionTime));
	}

	public void setDisconnectEndType() {
		internalMap.put(6, END_TYPE_FAR_END_DISCONNECT);
		internalMap.put(7, END_DETAILS_FAR_END_DISCONNECT);
	}

	public void setTimeoutEndType() {
		if (internalMap.get(6) == null) {
			internalMap.put(6, END_TYPE_TIMEOUT);
			internalMap.put(7, END_DETAILS_TIMEOUT);
		}
	}
}
