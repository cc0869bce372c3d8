package com.jaltatia.sce.pdc.oceanaservices;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Calls against customer context, journey and history data; every call takes the current
 * SCESession and reports errors as OceanaServicesException.
 */
public interface IOceanaServices {
	/**
	 * @param 	customerId 			String
	 * @param	contextId			String
	 * @param	schemaId			String
	 * @param	schemaName			String
	 * @param	schemaVersion		String
	 * @param	session				SCESession
	 * @param   requestData			String
	 * @return	String			
	 * @throws	OceanaServicesException	
	 */
	public String createContextWithSchema(String customerId, String contextId,
			String schemaId, String schemaName, String schemaVersion,
			SCESession session, String requestData) throws OceanaServicesException;

	/**
	 * @param 	customerId 		String
	 * @param 	contextId		String
	 * @param	schemaId		String
	 * @param	schemaName		String
	 * @param 	schemaVersion	String
	 * @param 	requestData 	String
	 * @param 	session			SCESession
	 * @throws	OceanaServicesException
	 */
	public void updateContextWithSchema(String customerId, String contextId,
			String schemaId, String schemaName, String schemaVersion, String requestData,
			SCESession session) throws OceanaServicesException;
	
	/**
	 * 
	 * @param customerId
	 * @param journeyId
	 * @param requestData
	 * @param session
	 * @throws OceanaServicesException
	 */
    public void updateJourney(String customerId, String journeyId, String requestData, SCESession session)
            throws OceanaServicesException;
    
	/**
	 * @param 	customerId 	String
	 * @param 	contextId	String
	 * @param 	session 	SCESession
	 * @throws	OceanaServicesException
	 */
	public String getContextWithSchema(String customerId, String contextId,
			SCESession session) throws OceanaServicesException;
	
	/**
	 * @param customerId
	 * @param searchData
	 * @param session
	 * @throws OceanaServicesException
	 */
	public String findCustomerId(String customerId, String searchData,SCESession session) throws OceanaServicesException;

	/**
	 * @param 	customerId 		String
	 * @param 	contextId 		String
	 * @param 	session 		SCESession
	 * @throws	OceanaServicesException
	 */
	public String getServiceMap(String customerId, String contextId,SCESession session) throws OceanaServicesException;

	/**
	 * 
	 * @param customerId
	 * @param journeyId
	 * @param session
	 * @return String
	 * @throws OceanaServicesException
	 */
	public String getCustomerJourneyByCustomerID(String customerId, String journeyId, SCESession session)
			throws OceanaServicesException;

	/**
	 * 
	 * @param customerId
	 * @param historyType
	 * @param endDate
	 * @param session
	 * @return String
	 * @throws OceanaServicesException
	 */
	public String getCustomerHistory(String customerId, String historyType, String endDate, SCESession session)
			throws OceanaServicesException;

	/**
	 * 
	 * @param customerId
	 * @param workRequestId
	 * @param session
	 * @return String
	 * @throws OceanaServicesException
	 */
	public String getCurrentWorkRequestCustomerJourney(String customerId, String workRequestId, SCESession session)
			throws OceanaServicesException;

}
