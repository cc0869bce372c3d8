/*
 * Holds one call's variable scope and what is needed to pass parameters into and out of it. The
 * caller registers a copy handler and the calling frame with setCallingCopyHandler, and sets the
 * parameter descriptions through the setters. copyInputParams then pulls values from the calling
 * frame into this one. On return, copyOutputParams pushes values from this frame into the given
 * frame using the return handler.
 */
package com.jaltatia.sce.runtimecommon;

import java.util.HashMap;

/**
 * Represents a frame of information that is pushed onto a call stack during
 * execution.
 * <p>
 * The frame effectively saves scope when a module is called. Labels, follows
 * and the {@link CallCopyHandler} handlers use the current frame to get
 * information.
 */
public class CallFrame {

	private HashMap<String, IVariable> variables = new HashMap<String, IVariable>();
	private String nextNodeOnReturn;
	private String webAppName;
	private Object callingInputParamInfo;
	private Object calledInputParamInfo;
	private CallFrame callingFrame;
	private Object callingOutputParamInfo;
	private Object calledOutputParamInfo;
	private CallCopyHandler returnCopyHandler;
	private CallCopyHandler callingCopyHandler;

	public HashMap<String, IVariable> getVariables() {
		return variables;
	}

	public void setWebAppName(String name) {
		this.webAppName = name;
	}

	public String getWebAppName() {
		return webAppName;
	}

	/**
	 * Does nothing when no calling handler is set. The handler receives the calling frame as the
	 * source and this frame as the target.
	 */
	public void copyInputParams() {
		if (callingCopyHandler != null) {
			callingCopyHandler.copyParams(callingInputParamInfo, calledInputParamInfo, callingFrame, this);
		}
	}

	public void copyOutputParams(CallFrame newFrame) {
		if (returnCopyHandler != null) {
			returnCopyHandler.copyParams(callingOutputParamInfo, calledOutputParamInfo, this, newFrame);
		}
	}

	public String getNextNodeOnReturn() {
		return nextNodeOnReturn;
	}

	public void setNextNodeOnReturn(String nextNodeOnReturn) {
		this.nextNodeOnReturn = nextNodeOnReturn;
	}

	/**
	 * A frame counts as a local call only when a return node was set, so a null return node marks
	 * a non-local call.
	 */
	public boolean isLocalCall() {
		return nextNodeOnReturn != null;
	}

	public void setCallingOutputParamInfo(Object callingObject) {
		this.callingOutputParamInfo = callingObject;
	}

	public void setCalledOutputParamInfo(Object returnedParamInfo) {
		this.calledOutputParamInfo = returnedParamInfo;
	}

	public void setReturnCopyHandler(CallCopyHandler returnCopyHandler) {
		this.returnCopyHandler = returnCopyHandler;
	}

	public void setCallingInputParamInfo(Object callingParamInfo) {
		this.callingInputParamInfo = callingParamInfo;
	}

	public void setCalledInputParamInfo(Object calledParamInfo) {
		this.calledInputParamInfo = calledParamInfo;
	}

	public void setCallingCopyHandler(CallCopyHandler callingCopyHandler, CallFrame callingFrame) {
		this.callingCopyHandler = callingCopyHandler;
		this.callingFrame = callingFrame;
	}

}
