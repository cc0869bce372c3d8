package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The class <code>FlushPromptQueueEditPart</code> is the EditPart for the
 * Flush Prompts flow item.
 *
 */
public class FlushPromptQueueEditPart extends FlowItemTreeEditPart {

    /**
     * The tree label is constant because the item carries no data to display.
     */
    private final static String LABEL = "Flush Prompts";
    
    /**
     * The flush prompts constructor.
     * @param model The flush prompts model.
     */
	public FlushPromptQueueEditPart(Object model) {
		super(model);
	}
	
	/**
	 * Returns flush prompts' description image path.
	 */
	protected String getImagePath(){
		return "flushprompts.gif";
	}
	
	/**
	 * No property descriptors are added for flush prompts.
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list){
		// do nothing
	}
	
	/**
	 * Returns null; flush prompts has no properties.
	 */
	protected Object getItemPropertyValue(String propId){
		return null;
	}
	
	/**
	 * Does nothing; flush prompts has no properties.
	 */
	protected void setItemPropertyValue(String id, Object value){
		// do nothing
	}
	
	/**
	 * Returns flush prompts description.
	 * @see org.eclipse.gef.editparts.AbstractTreeEditPart#getText()
	 */
	public String getText() {
		return LABEL;
	}

}
