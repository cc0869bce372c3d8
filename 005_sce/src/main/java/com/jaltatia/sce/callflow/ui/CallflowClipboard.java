/*
 * Holds two separate clipboards, one for flow nodes and one for flow items, each created once and
 * chosen by the requested ClipData kind.
 */
package com.jaltatia.sce.callflow.ui;

import com.jaltatia.sce.core.ui.CallbackClipboard;

public class CallflowClipboard extends CallbackClipboard
{
	public enum ClipData 
	{ 
		FLOW_NODE, 
		FLOW_ITEM 
	}
	
	private static final CallbackClipboard _FLOW_NODE_INSTANCE = new CallflowClipboard(); 
	private static final CallbackClipboard _FLOW_ITEM_INSTANCE = new CallflowClipboard(); 
	
	public static CallbackClipboard getInstance(ClipData clipData)
	{
		// A null kind throws NullPointerException here.
		return clipData.equals(ClipData.FLOW_NODE) ? _FLOW_NODE_INSTANCE : _FLOW_ITEM_INSTANCE;
	}
	
	private CallflowClipboard()
	{
		super();
	}
	
}
