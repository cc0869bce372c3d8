/*
 * Entry point of the flow. initializeVariables registers seven session variables, six complex and
 * one simple, whose names match IProjectVariables. getSubmit sends control to the untitledData1
 * node, which calls the juju service before untitledReturn1 ends the flow. AppRoot is named as the
 * root document, and the input parameters, capture expressions and plug-in collections are all
 * returned empty.
 */
package flow;

import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.Entry;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Start extends Entry {

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.Entry#getSubmit(com.jaltatia.sce.runtimecommon.SCESession)
	 */
	public Submit getSubmit(SCESession mySession) {
		// The target is given by name only; it must stay equal to the untitledData1 class name in
		// this package, so renaming that class means editing this string.
		Submit submit = new Submit("untitledData1");
		return submit;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.Entry#initializeVariables(com.jaltatia.sce.runtimecommon.SCESession)
	 */
	public void initializeVariables(SCESession session) { 
		// Both locals are reused for every variable: variableFields gets a fresh array sized to
		// that variable's field count, and variable is overwritten after each putVariable.
		IVariable variable = null;
		String[] variableFields = null;
		
		// Create complex date variable
		variableFields = new String[8];
		// Field names are the DATE_FIELD values in alphabetical order; the array length must equal
		// the number of slots filled, or the unfilled slots stay null.
		variableFields[0] = "audio";
		variableFields[1] = "dayofmonth";
		variableFields[2] = "dayofweek";
		variableFields[3] = "dayofweeknum";
		variableFields[4] = "dayofyear";
		variableFields[5] = "month";
		variableFields[6] = "monthinyear";
		variableFields[7] = "year";
		variable = ComplexVariable.createComplexVariable(
			"date",
			variableFields, 
			null, 
			session,
			false, 
			false);
		// Each variable is registered in the session immediately after creation, before the local
		// is reused for the next one.
		session.putVariable(variable);

		// Create simple Outout variable
		variable = SimpleVariable.createSimpleVariable(
			"Outout", 
			"", 
			null, 
			session,
			false,
			false);
		session.putVariable(variable);

		// Create complex redirectinfo variable
		variableFields = new String[4];
		variableFields[0] = "presentationinfo";
		variableFields[1] = "reason";
		variableFields[2] = "screeninginfo";
		variableFields[3] = "uri";
		variable = ComplexVariable.createComplexVariable(
			"redirectinfo",
			variableFields, 
			null, 
			session,
			false, 
			false);
		session.putVariable(variable);

		// Create complex session variable
		variableFields = new String[40];
		variableFields[0] = "aai";
		variableFields[1] = "ani";
		variableFields[2] = "calltag";
		variableFields[3] = "channel";
		variableFields[4] = "channeltype";
		variableFields[5] = "conversefirst";
		variableFields[6] = "conversesecond";
		variableFields[7] = "currentlanguage";
		variableFields[8] = "dnis";
		variableFields[9] = "exitCustomerId";
		variableFields[10] = "exitInfo1";
		variableFields[11] = "exitInfo2";
		variableFields[12] = "exitParentId";
		variableFields[13] = "exitPreferredPath";
		variableFields[14] = "exitReason";
		variableFields[15] = "exitTopic";
		variableFields[16] = "lasterror";
		variableFields[17] = "mediatype";
		variableFields[18] = "protocolname";
		variableFields[19] = "protocolversion";
		variableFields[20] = "sessionid";
		variableFields[21] = "sessionlabel";
		variableFields[22] = "sharedmode";
		variableFields[23] = "ucid";
		variableFields[24] = "uui";
		variableFields[25] = "videobitrate";
		variableFields[26] = "videocodec";
		variableFields[27] = "videoenabled";
		variableFields[28] = "videofarfmtp";
		variableFields[29] = "videoformat";
		variableFields[30] = "videofps";
		variableFields[31] = "videoheight";
		variableFields[32] = "videonearfmtp";
		variableFields[33] = "videowidth";
		variableFields[34] = "vpcalledextension";
		variableFields[35] = "vpconverseondata";
		variableFields[36] = "vpcoveragereason";
		variableFields[37] = "vpcoveragetype";
		variableFields[38] = "vprdnis";
		variableFields[39] = "vpreporturl";
		// Only this call passes true as the final argument; the six other variables pass false
		// there.
		variable = ComplexVariable.createComplexVariable(
			"session",
			variableFields, 
			null, 
			session,
			false, 
			true);
		session.putVariable(variable);

		// Create complex ddLastException variable
		variableFields = new String[5];
		variableFields[0] = "errorcode";
		variableFields[1] = "message";
		variableFields[2] = "object";
		variableFields[3] = "stacktrace";
		variableFields[4] = "type";
		variable = ComplexVariable.createComplexVariable(
			"ddLastException",
			variableFields, 
			null, 
			session,
			false, 
			false);
		session.putVariable(variable);

		// Create complex time variable
		variableFields = new String[6];
		variableFields[0] = "audio";
		variableFields[1] = "hour";
		variableFields[2] = "millisecond";
		variableFields[3] = "minute";
		variableFields[4] = "second";
		variableFields[5] = "timezone";
		variable = ComplexVariable.createComplexVariable(
			"time",
			variableFields, 
			null, 
			session,
			false, 
			false);
		session.putVariable(variable);

		// Create complex shareduui variable
		variableFields = new String[2];
		variableFields[0] = "id";
		variableFields[1] = "value";
		variable = ComplexVariable.createComplexVariable(
			"shareduui",
			variableFields, 
			null, 
			session,
			false, 
			false);
		session.putVariable(variable);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.Entry#getEntryName()
	 */
	public String getEntryName() {
		return "Manu";
	}

	/**
	 * Returns a collection of plug-in life cycle objects.
	 * 
	 * @return Collection of plug-in life cycle objects
	 */
	public Collection getPluggableLifeCycle() {
		// Returns an empty list on every call, so no plug-in life-cycle objects are attached to
		// this entry.
		ArrayList result = new ArrayList();
        return result;
	}

    /**
     * Returns a collection of VXML contribution plug-in objects.
     * 
     * @return Collection of VXML contribution objects
     */
	public Collection getPluggableVXMLContrib() {
		ArrayList result = new ArrayList();
        return result;
	}    

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.Entry#getRootDoc()
	 */
	public String getRootDoc() {
		// Names the AppRoot class in this package, whose links, properties and event handlers are
		// all empty lists.
		return "AppRoot";
	}

	/**
	 * Tells whether this entry provides a web page.
	 * 
	 * @param mySession Current session
	 * 
	 * @return always false
	 */
	public boolean hasWebPage(SCESession mySession) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.Entry#getInputParams(com.jaltatia.sce.runtimecommon.SCESession)
	 */
	public Collection getInputParams(SCESession mySession) {
		// The flow takes no input parameters; a new empty list is built on each call.
		List list = null;
		list = new ArrayList();
		return list;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.Entry#getCaptureExpressions(com.jaltatia.sce.runtimecommon.SCESession)
	 */
	public Collection getCaptureExpressions(SCESession mySession) {
		// No capture expressions either; likewise a new empty list per call.
		List list = null;
		list = new ArrayList();
		return list;
	}

}
