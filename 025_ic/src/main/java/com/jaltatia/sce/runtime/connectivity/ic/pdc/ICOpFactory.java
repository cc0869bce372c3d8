/*
 * Builds IC operations for a session, choosing for each request either the class in the ic package
 * or the class of the same name in the ic.web package. Every create method first asks isVoxServer,
 * which reads sage.ic.useVOX again on each call, and then passes its arguments unchanged to the
 * chosen constructor.
 */
package com.jaltatia.sce.runtime.connectivity.ic.pdc;

import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtime.connectivity.ic.Alarm;
import com.jaltatia.sce.runtime.connectivity.ic.GetVDU;
import com.jaltatia.sce.runtime.connectivity.ic.InvokeWorkflow;
import com.jaltatia.sce.runtime.connectivity.ic.SetVDU;
import com.jaltatia.sce.runtime.connectivity.ic.TransferCall;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import java.util.List;

public class ICOpFactory {
    
    /**
     * Determines which communications method to use with IC
     * @param session SCE runtime session.
     * @return true if VOX communication will be used, false otherwise.
     */
    public static boolean isVoxServer(IRuntimeSession session)
    {
        // VOX is used unless the parameter is explicitly set to "false",
        // in which case the web services interface is used.
        String vox = session.getParameter("sage.ic.useVOX");
        // The match is exact and case-sensitive, so null, "False" or any other text selects VOX.
        // ICConnectorInit compares ignoring case, so the two can choose differently for such
        // values.
        if (vox != null && vox.equals("false"))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * This only constructs the operation; the arguments go to the constructor as given, without
     * checks.
     */
    public static IPluggableExecutable createAlarm(IRuntimeSession mySession, String alarmName, String alarmDescription, boolean isDescVar, String alarmType)
    {
        if (isVoxServer(mySession))
        {               
            return new Alarm(alarmName, alarmDescription, isDescVar, alarmType); 
        }
        else
        {
            return new com.jaltatia.sce.runtime.connectivity.ic.web.Alarm(alarmName, alarmDescription, isDescVar, alarmType); 
        }
    }

    
    /**
     * timeout and both list references go unchanged to whichever InvokeWorkflow is chosen.
     */
    public static IPluggableExecutable createInvokeWorkflow(IRuntimeSession mySession, String workflowName, int timeout, List<String>inputs, List<String>outputs)
    {
        if (isVoxServer(mySession))
        {              
            return new InvokeWorkflow(workflowName, timeout, inputs, outputs);
        }
        else
        {
            return new com.jaltatia.sce.runtime.connectivity.ic.web.InvokeWorkflow(workflowName, timeout, inputs, outputs);
        }        
    }

    /**
     * destination and isVariable are handed together to either TransferCall.
     */
    public static IPluggableExecutable createICTransfer(IRuntimeSession mySession, String destination, boolean isVariable)
    {
        if (isVoxServer(mySession))
        {              
            return new TransferCall(destination, isVariable);
        }
        else
        {
            return new com.jaltatia.sce.runtime.connectivity.ic.web.TransferCall(destination, isVariable);
        }               
    }
 
    /**
     * getVDUFields and setVDUFields differ only in building GetVDU or SetVDU, and both hand over
     * the same list of field names.
     */
    public static IPluggableExecutable getVDUFields(IRuntimeSession mySession, List<String> names)
    {
        if (isVoxServer(mySession))
        {              
            return new GetVDU(names);
        }
        else
        {
            return new com.jaltatia.sce.runtime.connectivity.ic.web.GetVDU(names);
        }                
    }
    
    public static IPluggableExecutable setVDUFields(IRuntimeSession mySession, List<String> names)
    {
        if (isVoxServer(mySession))
        {              
            return new SetVDU(names);
        }
        else
        {
            return new com.jaltatia.sce.runtime.connectivity.ic.web.SetVDU(names);
        }               
    }
}
