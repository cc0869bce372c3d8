package com.jaltatia.sce.runtimecommon;

/**
 * Provides a reporting interface.
 */
public interface IReportInfo {

	/**
	 * The constant names give levels from INFO to CRITICAL, but the values written are the strings
	 * Info, Warning, Error and Fatal.
	 */
	public static final String ALARM_LEVEL_INFO = "Info";
	public static final String ALARM_LEVEL_MINOR = "Warning";
	public static final String ALARM_LEVEL_MAJOR = "Error";
	public static final String ALARM_LEVEL_CRITICAL = "Fatal";
	
	/**
	 * Report type values passed as the type argument of report.
	 */
	public static final String REPORT_TYPE_START_TRANS = "Start";
	public static final String REPORT_TYPE_END_TRANS = "End";
	public static final String REPORT_TYPE_CANCEL_TRANS = "Cancel";
	public static final String REPORT_TYPE_CANCELALL_TRANS = "Cancel All";
	public static final String REPORT_TYPE_PROGRESS = "In Progress";

	/**
	 * Breadcrumb type values passed as the type argument of reportBreadcrumb.
	 */
	public static final String BC_TYPE_NODE_ENTRY = "Node Entry";
	public static final String BC_TYPE_MODULE_ENTRY = "Module Entry";
	public static final String BC_TYPE_MODULE_EXIT = "Module Exit";
	public static final String BC_TYPE_APPLICATION_EXIT = "Application Exit";
	
	/**
	 * Writes a report.
	 * 
	 * @param transName The name of the transaction report
	 * @param status The status of the report
	 * @param reportMsg A message describing the type and status
	 * @param type The report type
	 * @param sessionId The session id 
	 * @param externId An external id, normally used as a transaction ID from an external system
	 */
	public void report(String transName, String status, String reportMsg, String type, String sessionId, String externId);

	/**
	 * Adds an alarm.
	 * 
	 * @param description The description of the error
	 * @param nodeName The name of the node containing the error
	 * @param moduleFilename The name of the module containing the error
	 * @param transStatus The status of the transaction when the error occurred 
	 * @param fatal True - if the error is fatal, false - if the error is just a warning
	 */
	public void reportAlarm(String description, String nodeName, String moduleFilename, String transStatus, boolean fatal);
	
	/**
	 * Adds a breadcrumb to the report.
	 * 
	 * @param type The breadcrumb type for example 'Node entry'
	 * @param nodeName The name of on the node in the dialogue
	 * @param moduleFilename The name of the module on which the node resides
	 * @param status The status message for the node, for example decisions list the decisions value here.
	 */
	public void reportBreadcrumb(String type, String nodeName, String moduleFilename, String status);
	
	
	/**
	 * Returns whether the recording of breadcrumbs is enabled on this application server
	 * @return true if breadcrumbs are recorded, false otherwise
	 */
	public boolean isBreadCrumbEnabled();
	
	/**
	 * Closes resources associated with the report 
	 */
	public void close();

	/**
	 * Reports the CDR/SDR data.
	 */
	public void reportCDR_SDR();
}
