/*
 * A GEF request naming a flow object and a highlight colour by integer id, typed either to set or
 * to clear a highlight.
 */
package com.jaltatia.sce.callflow.ui.requests;

import org.eclipse.gef.Request;

/// <summary>
/// 
/// Flow object highlighting - Request object
/// </summary>


public class HighlightRequest extends Request{
	
    /**
     * Request type strings; only the type passed to the constructor tells the two kinds apart.
     */
    public static final String	SET_HIGHLIGHT_REQUEST			= "highlight flow object";
    public static final String	CLEAR_HIGHLIGHT_REQUEST			= "clear highlighted flow object";
   
    /**
     * Both ids stay -1 with the one-argument constructor until their setters are called.
     */
    private int					flowObjectId					= -1;
    private int					highlightColorId				= -1;
	
	public HighlightRequest (Object type) {
        super(type);
    }
	
	public HighlightRequest(Object type, int flowObjectId, int highlightColorId) {
        super(type);
        this.flowObjectId = flowObjectId;
        this.highlightColorId = highlightColorId;
    }
	
	public int getFlowObjectId() {
		return this.flowObjectId;
	}
	
	public int getHighlightColorId() {
		return this.highlightColorId;
	}
	
	public void setFlowObjectId(int id) {
		this.flowObjectId = id;
	}
	
	public void setHighlightColorId(int colorId) {
		this.highlightColorId = colorId;
	}
}
