package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.core.RenameReferenceOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents an element which can have its own <i>mini-flow</i>, such as a
 * block or subdialog.
 */
public abstract class RootFlowItem extends FlowItem
    implements IRootFlowItem
{
    /*
     * References to the application flow and flow node for the root element. 
     */
    private IAppFlowNode flowNode = null;
    
    private IApplicationFlow applicationFlow = null;

    /*
     * Gets a reference to the flow node associated with this root element,
     * if any.
     * 
     * @return    The flow node associated with this flow item, or null if no
     * flow node is associated with this flow item.
     */
    public IAppFlowNode getFlowNode()
    {
        return this.flowNode;
    }

    /*
     * Root nodes are not expected to have their setFlowNode method called
     * more than once; this counter is used to assert that.
     */
    private int tempSanityCheck = 0;
    
    /** The property holding the ID of the flow node, used for backwards storage compatibility. */
    private static final String PROP_FLOW_NODE_ID = "FlowNodeObjectID";

    /*
     * Sets the flow node associated with this root element.
     * 
     * @param flowNode    The flow node to associate with this element.
     */
    public void setFlowNode(IAppFlowNode flowNode)
    {
        // The counter makes a second call fail the assertion, so a root item is bound to exactly
        // one flow node.
        Assert.isTrue((++tempSanityCheck) == 1,
                "Root Flow item set node multiple times");
        this.flowNode = flowNode;

        /*
         * Generate the flow object Id reference of the item as the SCE editor
         * needs to ensure the reference is unique.
         */
        if (getFlowObjectId() == -1)
        {
            final ApplicationFlow flow = (ApplicationFlow) getFlow();
            if (flow != null)
            {
                setFlowObjectId(flow.getNextObjectId());
            }
        }
    }

    /*
     * Gets a reference to the application flow for this node.
     * 
     * @return    A reference to the application flow.
     */
    public IApplicationFlow getFlow()
    {
        // The flow is resolved lazily from the flow node and cached; a null result is not cached,
        // so a later call retries.
        if (applicationFlow == null)
        {
            applicationFlow = (getFlowNode() != null ? getFlowNode().getFlow() : null);
        }
        return applicationFlow;
    }
    
    /**
     * Sets the application flow.
     * @param applicationFlow
     */
    public void setApplicationFlow(IApplicationFlow applicationFlow)
    {
        this.applicationFlow = applicationFlow;
    }

    /**
     * Establishes the object links of this item and of all its children.
     */
    public void establishObjectLinks()
    {
        super.establishObjectLinks();

        // Must run after the base links are set, because it needs getFlow() to locate the flow
        // node by stored ID.
        compatiblity_3_0_establishObjectLinks();
        
        visitChildren(new IFlowItem.IFlowItemVisitor()
        {
            public void visit(IFlowItem flowItem)
            {
                // visitChildren also visits the root itself; recursing into it here would repeat
                // this method without end.
                if (flowItem == RootFlowItem.this)
                {
                    // Skip -- this is the root item itself.
                    return;
                }
                ((FlowItem)flowItem).establishObjectLinks();
            }
        });
    }

    public Set<ResourceReference> getResourceReferences()
    {
        final Set<ResourceReference> refs = new LinkedHashSet<ResourceReference>();
        
        visitChildren(new IFlowItem.IFlowItemVisitor()
        {
            public void visit(IFlowItem flowItem)
            {
                // The root is skipped so only the mini-flow contents contribute references.
                if (flowItem == RootFlowItem.this)
                {
                    // Skip -- this is the root item itself.
                    return;
                }
                ResourceReference ref;
                ref = flowItem.getResourceReference();
                if (ref != null)
                {
                    refs.add(ref);
                }
                
                Set<ResourceReference> itemRefs = flowItem.getResourceReferences();
                if (itemRefs != null)
                {
                    refs.addAll(itemRefs);
                }
                if (flowItem instanceof IImplicitVariable)
                {
                    ref = ((IImplicitVariable)flowItem).getImplicitVariableReference();
                    if (ref == null)
                    {
                        // An implicit variable must always name a reference; a null here is
                        // treated as a broken item rather than ignored.
                        throw new IllegalArgumentException("Implicit variable returned null resource reference!"); //$NON-NLS-1$
                    }
                    refs.add(ref);
                }
            }
        });
        
        // Returns null, not an empty set, when no child contributes a reference.
        return (refs.size() != 0) ? refs : null;
    }

    public void pasteRootResources(Element element, RenameReferenceOperation operation)
    {
        // By default do nothing.    
    }

    public void copyRootResources(Set<ResourceReference> references, Document dom, Element parent)
    {
        // By default do nothing.
    }

    /** 
     * Links this item to its flow node using the stored flow node ID, when
     * no flow node has been set yet.
     */
    private void compatiblity_3_0_establishObjectLinks()
    {
        // Only needed when no flow node has been set, as when loading stored items that carry only
        // the node ID.
        if (getFlowNode() == null)
        {
            String nodeId = getProperty(PROP_FLOW_NODE_ID);
            // NB: If the node Id is blank, this class has no way to link to its
            // flow node and therefore cannot display properly.
            Assert.isTrue(nodeId.length() != 0);
            // A non-numeric ID throws NumberFormatException; a null flow throws
            // NullPointerException.
            IAppFlowNode node = getFlow().getNode(Integer.parseInt(nodeId));
            if (node == null)
            {
                // The flow node referenced by the stored ID does not exist,
                // so the flow cannot be opened.
                throw new IllegalStateException(
                        "Unable to find Flow Node for Root Flow Item!  ID:" + nodeId); //$NON-NLS-1$
            }

            node.setNodeDetails(this);
        }
    }
    
    @Override
    public Class getChildForcedLast()
    {            
        // The Next child is always kept last among this item's children.
        return Next.class;
    }
}
