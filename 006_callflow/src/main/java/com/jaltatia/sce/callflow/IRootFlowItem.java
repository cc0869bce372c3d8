package com.jaltatia.sce.callflow;

/**
 * The root of a flow item tree. It is the only item that holds the link to the graphical flow
 * node.
 */
public interface IRootFlowItem extends IFlowItem {
	/**
	 * When graphical representation of the call.flow model is active
	 * the corresponding graphical part or getter must be available
	 * @return
	 */
	public IAppFlowNode getFlowNode();
	
	/**
	 * Save the reference to the root flow item which knows about the graphical part
	 * @param flowNode
	 */
	public void setFlowNode(IAppFlowNode flowNode);
}
