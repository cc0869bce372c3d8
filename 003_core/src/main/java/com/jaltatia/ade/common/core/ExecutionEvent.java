/*
 * Carries one notification to an IExecutionListener: an ExecutionState plus either message fields
 * (type, to, from, subject, body, cc, bcc, attachments) or location fields (project, servlet,
 * class, id, breakpoint id). Which group is filled depends on the constructor used; the other
 * group keeps defaults.
 */
package com.jaltatia.ade.common.core;

import java.util.List;

/**
 * Data class that provides the necessary information that a listener of an ExecutionEvent will need to 
 * react to the event.
 */
public class ExecutionEvent {


    /**
     * enum to determine the type of execution event
     */
	public enum ExecutionState {
		BREAKPOINT_HIT, BREAKPOINT_RESUME, STATUS, APPLICATION_ERROR, SHOW, NOTIFICATION_MESSAGE
	}

	/**
	 * Message form: the location fields are set to empty strings and id to -1, so their getters
	 * return "" rather than null.
	 */
	public ExecutionEvent(ExecutionState state, String msgType, String msgTo, String msgFrom, String msgSubject, String msgBody, List<String> fsattach, String msgBcc, String msgCc) {
	    this.state = state;
	    this.msgType = msgType;
	    this.msgTo = msgTo;
	    this.msgFrom = msgFrom;
	    this.msgSubject = msgSubject;
	    this.msgBody = msgBody;
        this.msgBcc = msgBcc;
        this.msgCc = msgCc;
	    attachments = fsattach;
		projectName="";
		servletName="";
		className="";
		id=-1;
		this.bkid="";
	}

	/**
	 * Location form without an id: id is -1, and every message field, attachments included, stays
	 * null.
	 */
	public ExecutionEvent(String projectName, String serviceName, String className, ExecutionState state, String bkid) {
		this.projectName=projectName;
		this.servletName=serviceName;
		this.className=className;
		this.state=state;
		this.id=-1;
		this.bkid=bkid;
	}

	/**
	 * Same as the form above but with a caller-supplied id.
	 */
	public ExecutionEvent(String projectName, String serviceName, String className, int id, ExecutionState state, String bkid) {
		this.projectName=projectName;
		this.servletName=serviceName;
		this.className=className;
		this.id=id;
		this.state=state;
		this.bkid=bkid;
	}
	

	public String getServletName() {
		return servletName;
	}

	public String getClassName() {
		return className;
	}

	public String getProjectName() {
		return projectName;
	}

	public int getId() {
		return id;
	}

	public String getBreakpointId() {
		return bkid;
	}

			
	public ExecutionState getState() {
		return state;
	}

    public String getMsgType() {
        return msgType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public String getMsgFrom() {
        return msgFrom;
    }
    
    public String getMsgSubject() {
        return msgSubject;
    }
    
    public List<String> getAttachments() {
        // Returns the list reference given to the constructor, so changes to it are seen by every
        // holder.
        return attachments;
    }

    public String getBCC() {
        return msgBcc;
    }
    
    public String getCC() {
        return msgCc;
    }

	/**
	 * Package-private, so code in this package can change these after construction.
	 */
	String projectName;
	String servletName;
	String className;
	int id;
	String bkid;
	String msgType;
    String msgTo;
    String msgFrom;
    String msgSubject;
    String msgBody;
    String msgBcc;
    String msgCc;
    List<String> attachments = null;
	ExecutionState state;
}
