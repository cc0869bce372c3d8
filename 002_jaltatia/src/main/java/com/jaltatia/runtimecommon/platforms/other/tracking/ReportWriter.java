/*
 * Report sink that accepts every IReportInfo call and discards it; the constructor ignores the
 * session.
 */
package com.jaltatia.runtimecommon.platforms.other.tracking;

import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.FileNotFoundException;

public class ReportWriter implements IReportInfo 
{

    public ReportWriter(SCESession mySession) throws FileNotFoundException {
    }

    public void close() {
       
    }

    public void report(String level, String type,
            String transactionName, String reason, String variableName,
            String variableData) {
        
    }
    
    public void reportBreadcrumb( String type, String reason, String variableName, String variableData){
    }
    
    public void reportAlarm( String level, String reason, String variableName, String variableData, boolean logAlarm){
    }
	/**
	 * Always says breadcrumbs are disabled, whereas the mps writer asks the session for its
	 * framework trace flag.
	 */
	public boolean isBreadCrumbEnabled() {
		return false;
	}

	public void reportCDR_SDR() {
		
	}
}
