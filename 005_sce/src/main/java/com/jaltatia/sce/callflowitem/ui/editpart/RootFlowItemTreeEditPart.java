/*
 * Edit part shared by tree nodes whose model is a root flow item. It shows and tracks the flow
 * node reached through the item's root. The tree label is that node's "Name" property. A listener
 * is attached to the node between activate and deactivate, so the label redraws when the name
 * changes. It exposes no item properties and no breakpoints.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * abstract parent class for edit parts of root flow items
 * 
 */

abstract class RootFlowItemTreeEditPart extends FlowItemTreeEditPart
{
	public RootFlowItemTreeEditPart(Object model)
	{
		super(model);
	}

    @Override
	public void setModel(Object model)
	{
		// Any model that is not an IRootFlowItem is refused with an exception before the parent
		// stores it.
		if (!(model instanceof IRootFlowItem))
        {
			throw new IllegalArgumentException(
					"This edit part is only for IRootFlowItem-based objects");
        }
		super.setModel(model);
	}

	private IAppFlowNode getFlowNode()
    {
		// Resolved on every call through the item's root rather than cached, so it follows
		// whichever node the root currently holds.
		return getFlowItem().getRoot().getFlowNode();
	}

	private PropertyChangeListener nodeListener = new PropertyChangeListener()
    {
		public void propertyChange(PropertyChangeEvent evt)
        {
			// Only "Name" changes matter, because getText shows nothing else from the node.
			if (evt.getPropertyName().equals("Name"))
            {
				refreshVisuals();
            }
		}
	};

    @Override
	public void activate()
    {
		super.activate();
		// Registered after the parent has activated. deactivate removes the same instance, so the
		// node holds no listener once this part is inactive.
		getFlowNode().addPropertyChangeListener(nodeListener);
	}

    @Override
	public void deactivate()
    {
		// Removed before the parent deactivates, which mirrors the order used in activate.
		getFlowNode().removePropertyChangeListener(nodeListener);
		super.deactivate();
	}
	
	@Override
	public String getText()
	{
		return getFlowNode().getProperty("Name");
	}

	protected void addPropertyDescriptors(List list)
	{
	}

    @Override
    protected Object getItemPropertyValue(String propId)
    {
        // No item properties are defined, so every id yields null.
        return null;
    }

    @Override
    protected void setItemPropertyValue(String propId, Object value)
    {
    }

    @Override
    public boolean supportsBreakPoints()
    {
        return false;
    }
}
