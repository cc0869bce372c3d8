/*
 * Holds the relative paths of the home page and the validation JSPs, grouped into six arrays:
 * speech, message and web, each with a copy list and a page list.
 */
package com.jaltatia.sce.core.ui.wizards.export;

public interface IJSPProperties {
	
	public static final String HOME_PAGE_FILENAME = "index.html";
	
	public static final String VALIDATE_PAGE_FILENAME = "jsp/validate.jsp";
	
	public static final String VALIDATESHORT_PAGE_FILENAME = "jsp/validateshort.jsp";
	
	public static final String WEB_TEST_JSP_DIR = "deploy_test";
	
	/**
	 * Built by concatenation: "jsp/" + "deploy_test" + "/validate.jsp" gives
	 * "jsp/deploy_test/validate.jsp", the first entry of JSP_WEB_PAGES.
	 */
	public static final String WEB_VALIDATE_PAGE_FILENAME = "jsp/" + WEB_TEST_JSP_DIR + "/validate.jsp";
	
	/**
	 * Each COPY list leaves out its validate page and adds validate-common2-weblogic.jsp. The
	 * matching PAGES list starts with the validate page and omits that WebLogic variant.
	 */
	public static final String[] JSP_SPEECH_COPY_PAGES = {
		"jsp/performance.jsp",
		"jsp/validate-common.jsp",
		"jsp/validate-CTI.jsp",
		"jsp/validate-db.jsp",
		"jsp/validate-head.jsp",
		"jsp/validate-IC.jsp",
		"jsp/validate-lib.jsp",
		"jsp/validate-ws.jsp",
		"jsp/validate-common2.jsp",
		"jsp/validate-common2-weblogic.jsp"
	};
	
	public static final String[] JSP_SPEECH_PAGES = {
		VALIDATE_PAGE_FILENAME,
		"jsp/performance.jsp",
		"jsp/validate-common.jsp",
		"jsp/validate-CTI.jsp",
		"jsp/validate-db.jsp",
		"jsp/validate-head.jsp",
		"jsp/validate-IC.jsp",
		"jsp/validate-lib.jsp",
		"jsp/validate-ws.jsp",
		"jsp/validate-common2.jsp",
	};
	
	/**
	 * The same as the speech lists minus the CTI and IC pages, which leaves eight entries instead
	 * of ten.
	 */
	public static final String[] JSP_MESSAGE_COPY_PAGES = {
		"jsp/performance.jsp",
		"jsp/validate-common.jsp",
		"jsp/validate-db.jsp",
		"jsp/validate-head.jsp",
		"jsp/validate-lib.jsp",
		"jsp/validate-ws.jsp",
		"jsp/validate-common2.jsp",
		"jsp/validate-common2-weblogic.jsp"
	};
	
	public static final String[] JSP_MESSAGE_PAGES = {
		VALIDATE_PAGE_FILENAME,
		"jsp/performance.jsp",
		"jsp/validate-common.jsp",
		"jsp/validate-db.jsp",
		"jsp/validate-head.jsp",
		"jsp/validate-lib.jsp",
		"jsp/validate-ws.jsp",
		"jsp/validate-common2.jsp",
	};
	
	/**
	 * Holds the message-list pages, with each one under jsp/deploy_test instead of jsp.
	 */
	public static final String[] JSP_WEB_COPY_PAGES = {
		"jsp/deploy_test/performance.jsp",
		"jsp/deploy_test/validate-common.jsp",
		"jsp/deploy_test/validate-db.jsp",
		"jsp/deploy_test/validate-head.jsp",
		"jsp/deploy_test/validate-lib.jsp",
		"jsp/deploy_test/validate-ws.jsp",
		"jsp/deploy_test/validate-common2.jsp",
		"jsp/deploy_test/validate-common2-weblogic.jsp"
	};
	
	public static final String[] JSP_WEB_PAGES = {
		WEB_VALIDATE_PAGE_FILENAME,
		"jsp/deploy_test/performance.jsp",
		"jsp/deploy_test/validate-common.jsp",
		"jsp/deploy_test/validate-db.jsp",
		"jsp/deploy_test/validate-head.jsp",
		"jsp/deploy_test/validate-lib.jsp",
		"jsp/deploy_test/validate-ws.jsp",
		"jsp/deploy_test/validate-common2.jsp"
	};
	
}
