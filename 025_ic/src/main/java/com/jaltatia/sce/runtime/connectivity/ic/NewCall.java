/*
 * Starts a new call on the connector for the session's channel and stores the returned VDU ID in
 * both vdu.id and vdu_cache.id, where the other commands read it. getCommand sets the "channel"
 * session property before executeCommand builds the connector URL from that property, so that
 * order matters.
 */
package com.jaltatia.sce.runtime.connectivity.ic;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.StringTokenizer;

public class NewCall extends ICCommand {
		private static final String VOX_NEWCALL_CMD = "VOX.newcall";
		// This is the fixed string utilized for error messages
	    private static final String ERROR_PREAMBLE = "ICNewCall:";
	    String channel = null;
	    
	    protected String getCommand(String reqID)  {
	    	channel = session.getVariableField("session", "channel").getStringValue();
	    	
	    	session.setProperty(CHANNEL_PROPERTY_NAME,channel);
	    	
	        // For channel "3" and request ID "7" this gives [VOX.newcall("3",)][7].
	        return new String(
	        				"[" + VOX_NEWCALL_CMD + 
	        				"(\"" + channel + "\"," +
	        				")][" + reqID + "]" 
	        				);
	    }

        protected String getErrorPreamble() {
	        return ERROR_PREAMBLE;
	    }
	    
	    
	    protected Object parseResponse(String response) throws SCERuntimeException {
		   
	    	String error = "";

	    	StringTokenizer st = new StringTokenizer(response,"[(,)]");
	    	if (st.hasMoreTokens())
		    		st.nextToken();

	    	if (st.hasMoreTokens()) 
	    			error = st.nextToken();

	    	String retChannel = error.replaceAll("\"","");

	    	// The second token must echo the channel; the third token is the new VDU ID.
	    	if (retChannel.compareTo(channel) != 0) {
	    		setError(error);
	    	}

	    	String retVDUID = "";
	    	if (st.hasMoreTokens()) {
	    		retVDUID = st.nextToken().replaceAll("\"","");
	    	} else {
	    		// If setError does not throw, an empty VDU ID is stored below.
	    		setError("No VDU ID returned");
	    	}

	        IVariableField field = session.getVariableField("vdu", "id");
	        if(field != null) 
	        	field.setValue(retVDUID);
	        
	        field = session.getVariableField("vdu_cache", "id");
	        if(field != null) 
	        	field.setValue(retVDUID);

	        return null;
	    }
 
}
