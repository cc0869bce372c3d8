package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.EmptyIterator;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.FlowItemFactoryProvider;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.AbstractFlowObject;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.RenameReferenceOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract base class for Call Flow flow items;  derived classes more closely model the various
 * interactive voice elements such as Menu, Prompt etc.
 *  
 */

public abstract class FlowItem extends AbstractFlowObject implements IFlowItem {
	
	protected static final Logger LOGGER = Logger.getLogger(FlowItem.class);
	
	 /** Initial size for the list of children */
    private static final int DEFAULT_CHILD_LIST_SIZE = 5;
    
    /**
     * Utility method to concatenate a set of string arrays into a single array containing all values of
     * the source arrays.
     * 
     * @param src the source arrays
     * @return the array
     */
    protected static String[] union(final String[]... src) {
    	// Any element of src that is null makes the length sum throw a NullPointerException; an
    	// empty inner array adds nothing. For example, lengths 2 and 3 give a five-element result
    	// in argument order.
    	if (src == null || src.length == 0) {
    		throw new IllegalArgumentException("Source arrays cannot be null");
    	}
    	int size = 0;
    	for (int i = 0; i < src.length; ++i) {
    		size += src[i].length;
    	}
    	
    	final String[] dest = new String[size];
    	
    	int destPos = 0;
    	
    	// Each array is copied at the running offset, so the result keeps the order of the
    	// arguments.
    	for (int j =0; j < src.length; ++j) {
    		System.arraycopy(src[j], 0, dest, destPos, src[j].length);
    		destPos += src[j].length;
    	}
    	
    	return dest;
    }

    private IFlowItem parent = null;
    private List<IFlowItem> children = null;
    
    /**
     * Stores the temporary state of this flow item, as to whether is being processed as part of a
     * drag and drop operation.
     */
    private transient boolean isMoving;
    
    /** {@inheritDoc} */
    protected void initialize() {
    }
    
    /** {@inheritDoc} */
    protected final void firePropertyChange(final String prop, final Object old, final Object newValue) {
    	super.firePropertyChange(prop, old, newValue);
    	// Every property change is repeated on the root so that listeners on the root see changes
    	// anywhere in the tree; the root itself is skipped so it does not fire twice.
    	fireRootPropertyChange(prop, old, newValue);
    }
    
    /** {@inheritDoc} */
    protected final void fireStructureChange(final String prop, final Object child) {
    	super.fireStructureChange(prop, child);
    	fireRootPropertyChange(prop, null, child);
    }
    
    private void fireRootPropertyChange(final String prop, final Object old, final Object newValue) {
    	// While the item is detached, or its top ancestor is not a root item, getRoot returns null
    	// and only local listeners are notified.
    	final FlowItem root = (FlowItem) getRoot();
    	if (root != this && root != null) {
    		root.firePropertyChange(prop, old, newValue);
    	}
    }
    
    /** {@inheritDoc} */
    public IApplicationFlow getFlow() {
        final IFlowItem root = getRoot();
        if (root != null) {
        	return root.getFlow();
        }
        return null;
    }
    
    /** {@inheritDoc} */
    public IRootFlowItem getRoot() {
    	IFlowItem root = this;
    	
    	// Walks up to the topmost ancestor; a detached item is its own top.
    	while (root.getParent() != null) {
    		root = root.getParent();
    	}
    	
    	// A tree whose top is not an IRootFlowItem has no root, so getFlow also returns null for
    	// it.
    	if (!(root instanceof IRootFlowItem)) {
    		return null;
    	}
    	
    	return (IRootFlowItem) root;
    }
    
    /** {@inheritDoc} */
    public IFlowItem getParent() {
        return parent;
    }
    
    /** {@inheritDoc} */
    public void setParent(final IFlowItem parent) {
    	this.parent = parent;
        // The event carries the new parent; when cleared, the event name alone says so.
        fireStructureChange(parent != null ? "ParentSet" : "ParentCleared", parent);
    }
    
    /** {@inheritDoc} */
    public Iterator<IFlowItem> childIterator() {
    	// The children list is created lazily on the first add, so a null list means no children.
    	if (children == null) {
    		return EmptyIterator.emptyIterator();
    	}
    	
    	return children.iterator();
    }    
    /** {@inheritDoc} */
    public List<IFlowItem> getChildren() {
    	if (children == null) {
    		return Collections.<IFlowItem>emptyList();
    	}
    	
    	// Returns a copy, so callers can change the list without touching this item's children,
    	// and visitors can change the tree while iterating.
    	return new ArrayList<IFlowItem>(children);
    }
    
    /** {@inheritDoc} */
    public int getNumChildren() {
    	return children == null ? 0 : children.size();
    }
    
    /** {@inheritDoc} */
    public void addChild(final IFlowItem child) {
    	if (children == null) {
    		children = new ArrayList<IFlowItem>(DEFAULT_CHILD_LIST_SIZE);
    	}

    	// The forced-last child must stay at the end: when the last child is of that exact class,
    	// the new child goes in just before it. With [A, Submit], adding B gives [A, B, Submit].
    	if (children.size() > 0) {
    		final Class lastChildClass = children.get(children.size()-1).getClass();
    		final Class forcedLastChild = getChildForcedLast();
    		
    		// Only an exact class match counts; a subclass of the forced-last class is not kept
    		// last.
    		if (lastChildClass.equals(forcedLastChild)) {
    			children.add(children.size()-1, child);
    			
    		} else {
    			children.add(child);
    		}
    	} else {
    		children.add(child);
    	}
    	
    	// Parenting, ID assignment and the event happen after the insert, so listeners see the
    	// child already in the list.
    	childAdded(child);
    }
    
    private void childAdded(final IFlowItem child) {
    	child.setParent(this);
    	
    	// An ID of -1 means unassigned. The child gets the next ID of the flow only when this item
    	// is attached to a flow; otherwise it keeps -1, and writeToXML refuses to write it.
    	if (child.getFlowObjectId() == -1) {
    		final ApplicationFlow flow = (ApplicationFlow) getFlow();
    		if (flow != null) {
    			((FlowItem) child).setFlowObjectId(flow.getNextObjectId());
    		}
    	}
    	
    	fireStructureChange("ChildAdded", child);
    }
    
    /** {@inheritDoc} */
    public void addChild(final int index, final IFlowItem child) {
    	if (children == null) {
    		children = new ArrayList<IFlowItem>(DEFAULT_CHILD_LIST_SIZE);
    	}
    	
    	children.add(index, child);
    	childAdded(child);
    }
    
    /** {@inheritDoc} */
    public int repositionChild(final IFlowItem child, final int newIndex) {
    	if (children == null) {
    		throw new IllegalStateException("Item has no children!");
    	}
    	
    	final int oldIndex = getIndexOfChild(child);
    	if (oldIndex == -1) {
    		throw new IllegalArgumentException("Flow item is not one of this item's children.");
    	}
    	
    	if (oldIndex == newIndex) {
    		return oldIndex;
    	}
    	
    	// After the remove, later indices shift down by one, so newIndex refers to the list
    	// without the child. It must be between 0 and size-1.
    	children.remove(oldIndex);
    	children.add(newIndex, child);
    	
    	fireStructureChange("ChildMoved", child);
    	return oldIndex;
    }
    
    /** {@inheritDoc} */
    public void removeChild(final IFlowItem child) {
    	if (children != null) {
    		// A child that is not in the list still fires ChildDeleted and has its parent cleared.
    		children.remove(child);

    		// The event fires while the child still has its parent, so the root is still reachable
    		// and the change reaches it.
    		fireStructureChange("ChildDeleted", child);
    		child.setParent(null);
    	}
    }
    
    /** {@inheritDoc} */
    public IFlowItem removeChild(final int index) {
    	FlowItem child = null;
    	if (children != null) {
			// An index out of range throws IndexOutOfBoundsException; with no children, null is
			// returned whatever the index.
			child = (FlowItem) children.get(index);
			removeChild(child);
    	}
    	
    	return child;
    }
    
    /** {@inheritDoc} */
	public int getIndexOfChild(IFlowItem child) {
		int index = -1;
		if ( children != null ) { 
			index = children.indexOf(child);
		}
		return index;
	}
	
    /**
     * Returns the temporary state of this flow item, as to whether is being processed as part of a
     * drag and drop operation.
     */
    public boolean isMoving() {
    	return isMoving;
    }
    
    /** {@inheritDoc} */
    public void setMoving(final boolean moving) {
    	isMoving = moving;
    } 
 
    /**
     * Utility method which inspects the list of supported child types to determine whether this 
     * flow item can accept the specified child.
     * 
     * @param childClass
     *            of flow item to add as child of this item
     * @return true if flow item can accept the specified child; otherwise false
     */
    public boolean acceptChild(final Class childClass) {
    	
        final Class[] classes = getSupportedChildTypes();
        if (classes != null) {
        	for (final Class cl : classes) {
                // Assignable, not exact: a supported type also accepts its subclasses and any
                // implementation of a supported interface.
                if (cl != null && cl.isAssignableFrom(childClass)) {
                	return true;
                }
        	}
        	
        	return false;
        }
        
        return false;
    }
    
    /** {@inheritDoc} */
    public boolean acceptChildObject(final Object childObject) {
    	// A null childObject throws NullPointerException.
    	return acceptChild(childObject.getClass());
    }

    /**
     * This method should be overridden in derived classes to return
     * a list of Classes corresponding to the valid children for a given
     * FlowItem.
     *
     * @return the array of supported child objects
     */
    protected Class[] getSupportedChildTypes() {
        return null;
    }

    /**
     * @see com.jaltatia.sce.callflow.IFlowItem#getName()
     */
    public String getName() {
    	return getProperty("Name");
    }

    /**
     * @see com.jaltatia.sce.callflow.IFlowItem#setName(java.lang.String)
     */
    public void setName(final String name) {
    	setProperty("Name", name);
    }
    
    /** Access to properties. This will be used in XML serialization */
	protected Iterator<Map.Entry<String, String>> propertyIterator() {
		if (properties == null) {
			return EmptyIterator.emptyIterator();
		}
		
		return properties.entrySet().iterator();
	}
	
    /** {@inheritDoc} */
    public void writeToXML(final Document dom, final Element parent) throws XMLSerializationException {

    	if (parent == null) {
    		return;
    	}
    	
		// Every written item must have an ID, because pasting and loading refer to items by ID.
		if (getFlowObjectId() == -1) {
			throw new XMLSerializationException("Flow Item object ID has not been set.");
		}
		final Element flowItem = (Element) parent.appendChild(dom.createElement("FlowItem"));       
        flowItem.setAttribute("class", getTypeID());
        flowItem.setAttribute("version","1.2");
        flowItem.setAttribute("id", Integer.toString(getFlowObjectId()));

        final Element properties = (Element) flowItem.appendChild(dom.createElement("ItemProperties"));

        for (final Iterator<Map.Entry<String, String>> it = propertyIterator(); it.hasNext(); ) {
       		final Map.Entry<String, String> entry = it.next();
       		final String nextValue = entry.getValue();
       		
       		// Empty values are not written, so on reading they are simply absent; a null value
       		// would throw here.
       		if (nextValue.length() == 0) {
       			continue;
       		}

       		final Element prop = (Element) properties.appendChild(dom.createElement("Property"));
       		prop.setAttribute("name",entry.getKey());
       		prop.setAttribute("value",nextValue);
        }

        final Element childItems =  (Element) flowItem.appendChild(dom.createElement("ChildItems"));		
        for (final Iterator<IFlowItem> childIt = childIterator(); childIt.hasNext(); ) {
        	// Children are written recursively in list order, which keeps the forced-last child
        	// last when the file is read back.
        	childIt.next().writeToXML(dom, childItems);
        }
    }
    
    /** {@inheritDoc} */
    public void readFromXML(final Node node) throws XMLSerializationException {
    	readFromXML(node, true);
    }
    
    /** Actual implementation of readFromXML()
     * 
     * @see #readFromXML(Node)
     * @param recurseToChldren whether child flow items are read as well
     */
    protected void readFromXML(final Node node, final boolean recurseToChldren) throws XMLSerializationException {
        // The node passed in must be the FlowItem element itself, not its parent.
        if (!node.getNodeName().equals("FlowItem")) {
           	throw new XMLSerializationException("Element must be a \"FlowItem\" XML definition");
        }
               
       	final FlowItemFactoryProvider factory = FlowItemFactoryProvider.getInstance();
        
       	for (Iterator iterator = new NodeListIterator(node.getChildNodes()).iterator(); iterator.hasNext();) {
			Node nextNode = (Node) iterator.next();
			if (!(nextNode instanceof Element)) {
				continue;
			}
			
			Element element = (Element)nextNode;
			final String name = element.getNodeName();
	       	
	       	if (name.equals("ItemProperties")) {
				for (Iterator propIterator = new NodeListIterator(element.getChildNodes()).iterator(); propIterator.hasNext();) {
					Node propNextNode = (Node) propIterator.next();
					if (!(propNextNode instanceof Element)) {
						continue;
					}
					Element prop = (Element)propNextNode;
		   			final String attrName = prop.getAttribute("name");
		   			final String attrValue = prop.getAttribute("value");
	           		// Properties are set in document order, so a repeated name keeps its last
	           		// value.
	           		setProperty(attrName, attrValue);
				}
	        } else if (name.equals("ChildItems")) {		
				if (recurseToChldren) {
					for (Iterator childIterator = new NodeListIterator(element.getChildNodes()).iterator(); childIterator.hasNext();) {
						Node childNextNode = (Node) childIterator.next();
						if (!(childNextNode instanceof Element)) {
							continue;
						}
						Element child = (Element)childNextNode;
			           	final IFlowItem flowItem;
			           	try {
			           		flowItem = factory.newFlowItem(child);
			           	}
			           	catch (final Exception e) {
						   	throw new XMLSerializationException("Error creating flow item.", e);
			           	}
			           	
						// The child is attached before it reads its own XML, so any ID and
						// property events during its read reach this tree.
						addChild(flowItem);
			        	flowItem.readFromXML(child);
					}
				}
	        }
       	}
    }
    
    /** {@inheritDoc} */
    public void visitChildren(final IFlowItem.IFlowItemVisitor visitor) {
    	visit(this, visitor);
    }
    
    /**
     * Implements the recursive {@link #visitChildren(IFlowItemVisitor) visit} operation.
     * @param flowItem flow item to be traversed
     * @param visitor visitor
     */
    private void visit(final IFlowItem flowItem, final IFlowItemVisitor visitor) {
    	if (flowItem == null) {
    		return;
    	}
    	
    	visitor.visit(flowItem);
    	
    	// getChildren returns a copy, so a visitor may change the children while the walk is going
    	// on. The walk is pre-order: the parent is visited before its children.
    	for (IFlowItem child : flowItem.getChildren()) {
    		visit(child, visitor);
    	}	 
    }
    
    /**
     * Counts the children whose class is exactly one of the given types.
     * 
     * @param type the classes to count
     * @param recurse whether all descendants (including this item) are counted instead of direct children only
     * @return the count for each entry of <code>type</code>
     */
    protected int[] childCountByType(final Class[] type, final boolean recurse) {
    	// The counts are in the same order as type. Only exact class matches count, so subclasses
    	// are not included.
    	final int size = type.length;
    	final int[] counts = new int[size];
    	 
    	// With no children, all counts are zero even when recurse is true; this item itself is
    	// then not counted.
    	if (getNumChildren() == 0) {
    		return counts;
    	}
          
    	if (!recurse) {
	    	for (Iterator<IFlowItem> it = childIterator(); it.hasNext();) {
	    		final Object child = it.next();
	    		for (int i = 0; i < size; ++i) {
	    			if (child.getClass().equals(type[i])) {
	    				++counts[i];
	    			}
	    		}
	    	}
	    	return counts;
    	}
	    
    	// The visit starts at this item, so in recursive mode this item is counted as well.
    	visitChildren(new IFlowItemVisitor() {
    		
    		/** {@inheritDoc} */
    		public void visit(final IFlowItem flowItem) {
    			for (int i = 0; i < size; ++i) {
    				if (flowItem.getClass().equals(type[i])) {
    					++counts[i];
    				}
    			}
    		}
    	});
          
    	return counts;
    }
    
    /** {@inheritDoc} */
    public ResourceReference getResourceReference() {
    	return null;
    }
    
	/**
	 * Builds a reference to the variable named by the given property; local variables are marked with "(L)".
	 * 
	 * @param propId the property ID
	 * @return the variable reference, or null if the property is empty
	 */
	protected ResourceReference getVariableReference(final String propId) {
		final String var = getProperty(propId);
		// The property is expected to be non-null. A "(L)" marker makes a local-variable reference
		// to the text before the marker; for example, "count(L)" refers to the local variable
		// "count".
		if (var.length() != 0) {
			if (var.indexOf("(L)") > -1) {
				return new ResourceReference(var.substring(0, var.indexOf("(L)")), "localvariableid");
			}
			
			return new ResourceReference(var,  "com.jaltatia.sce.variables");
		}
		
		return null;
	}
	
	/**
	 * Collects the variable references of the given properties.
	 * 
	 * @param propertyIds the property IDs
	 * @return the references, or null if none of the properties references a variable
	 */
	protected Set<ResourceReference> getVariableReferences(final String[] propertyIds) {
		Set<ResourceReference> refs = null;
		for (String propId : propertyIds) {
			final ResourceReference ref = getVariableReference(propId);
			if (ref != null) {
				// Returns null rather than an empty set when nothing is referenced, so callers
				// must check for null.
				if (refs == null) {
					refs = new HashSet<ResourceReference>();
				}
				refs.add(ref);
			}
		}
		
		return refs;
	}
	
	/**
	 * Updates the variable referenced by the property being tested to the name
	 * the variable was given by the paste operation, if it was renamed.
	 * 
	 * @param pasteOperation the paste operation providing the names of any pasted variables
	 * @param propId the testable property ID
	 */
	protected final void updatePostPasteVariableReference(final PasteOperation pasteOperation, final String propId) {
		if (pasteOperation != null) {
			final ResourceReference reference = getVariableReference(propId);
			if (reference != null) {
				final String name = pasteOperation.getResourceName(reference);
				// The property is changed only when the paste gave the variable a new name, which
				// avoids an extra property change.
				if (!name.equals(reference.getName())) {
					setProperty(propId, name);
				}
			}
		}
	}
	
	/**
	 * Updates the variables referenced by the properties being tested to the names
	 * the variables were given by the paste operation, if they were renamed.
	 * 
	 * @param pasteOperation the paste operation providing the names of any pasted variables
	 * @param propertyIds the testable property IDs
	 */
	protected final void updatePostPasteVariableReferences(final PasteOperation pasteOperation, final String[] propertyIds) {
		for (String propId : propertyIds) {
			updatePostPasteVariableReference(pasteOperation, propId);
		}
	}
	
    /** {@inheritDoc} */
    public IPasteResults pasteObjects(final IFile source, final IFile target, final CallflowConstants.CopyMode copyMode,
    		final Element docElem, final boolean deepCopy, final IProgressMonitor monitor) {
    	final PasteResults results = new PasteResults();
    	final ApplicationFlow flow = (ApplicationFlow) getFlow();
    	Assert.isNotNull(flow);
    	// When moving within the same file, the pasted items keep their IDs; a copy, or any paste
    	// into another file, gets new IDs.
    	final boolean sameFlow = source.equals(target);
    	
    	try {
    		// Events are held back during the paste and turned on again in finally; one ChildAdded
    		// event is fired at the end.
    		setEnabledFirePropertyChangeEvents(false);
    		
    		// Only deep copies collect references; in that case references is non-null wherever it
    		// is used below.
    		final Set<ResourceReference> references = deepCopy ? new LinkedHashSet<ResourceReference>() : null;
    		final RenameReferenceOperation rnRefOperation = new RenameReferenceOperation("Paste Root Level References");
    		
    		for (Iterator nodeIterator = new NodeListIterator(docElem.getChildNodes()).iterator(); nodeIterator.hasNext();) {
    			final Node node = (Node) nodeIterator.next();
    			if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("FlowItem")) {
    				continue;
    			}
    			
    			final Element child = (Element) node;
    			final String className = child.getAttribute("class");
    			final IFlowItem copiedItem;
    			try {
    				copiedItem = FlowItemFactoryProvider.getInstance().newFlowItem(child);
    				// A clipboard item that cannot be built or read is reported as a warning and
    				// skipped, and the rest of the paste goes on.
    				copiedItem.readFromXML(child);
    			}
    			catch (final Exception e) {
    				final StringBuilder err = new StringBuilder();
    				err.append("Error creating flow node from clipboard data.  Class type: ");
    				err.append(className);
    				err.append(". Proceeding to read clipboard data.");
    				LOGGER.warn(err, e);
    				results.getProblemList().add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), 0, err.toString(), e));
    				continue;
    			}
    			
    			if (!acceptChild(copiedItem.getClass())) {
    				final StringBuilder sb = new StringBuilder();
    				sb.append("Clipboard data contains an item which cannot be added to the flow item and will be skipped.  Parent: ");
    				sb.append(this);
    				sb.append(". Child: ");
    				sb.append(copiedItem);
    				LOGGER.warn(sb);
    				results.getProblemList().add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), 0, sb.toString(), null));
    				continue;
    			}
    			
    			if (copyMode.equals(CallflowConstants.CopyMode.COPY) || !sameFlow) {
    				// copies get fresh object IDs and, for deep copies, collect their resource references
    				copiedItem.visitChildren(new IFlowItemVisitor() {
    					
    					/** {@inheritDoc} */
    					public void visit(final IFlowItem flowItem) {
    						final int oldItemId = flowItem.getFlowObjectId();
    						((FlowItem) flowItem).assignNewFlowObjectId(flow.getNextObjectId());
    						final int newItemId = flowItem.getFlowObjectId();
    						LOGGER.debug(new StringBuilder("Flow item ID changed from ").append(oldItemId)
    								.append(" to ").append(newItemId).toString());
    						
    						if (deepCopy) {
    							ResourceReference ref = flowItem.getResourceReference();
    							if (ref != null) {
    								references.add(ref);
    							}
    							
    							final Set<ResourceReference> refs = flowItem.getResourceReferences();
    							if (refs != null) {
    								references.addAll(refs);
    							}
    							
    							if (flowItem instanceof IImplicitVariable) {
    								ref = ((IImplicitVariable) flowItem).getImplicitVariableReference();
    								if (ref == null) {
    									// Every implicit variable must have a reference, otherwise
    									// its variable would not be copied to the target project.
    									throw new IllegalArgumentException("Implicit variable returned null resource reference!");
    								}
    								references.add(ref);
    							}
    						}
    					}
    				});
    			}
    			
    			// The item is added only after its new IDs are set, so childAdded keeps those IDs.
    			addChild(copiedItem);
    			results.getAddedItems().add(copiedItem);
    			rnRefOperation.addResourceReferences(references);
    		}
    		
    		final IProject sourceProject = source.getProject();
    		final IProject targetProject = target.getProject();
    		final boolean sameProject = sourceProject.equals(targetProject);
    		
    		PasteOperation pasteOperation = null;
    		// Resources are copied only for a deep copy into another project; in the same project
    		// the references already resolve.
    		if (deepCopy && !sameProject) {
    			if (references.isEmpty()) {
    				LOGGER.debug("Pasted flow items do not have any resource references, nothing to copy");
    				rnRefOperation.setProjects(sourceProject, targetProject);
    			} else {
    				if (LOGGER.isDebugEnabled()) {
    					final StringBuilder sb = new StringBuilder("Pasting callflow items requires the following dependant resources:");
    					for (ResourceReference ref : references) {
    						sb.append("\n\t");
    						sb.append(ref);
    					}
    					LOGGER.debug(sb.toString());
    				}
    				
    				pasteOperation = new PasteOperation(sourceProject, targetProject);
    				pasteOperation.addResourceReferences(references);
    				try {
    					final IWorkspaceController wc = CorePlugin.getDefault().getWorkspaceController();
    					final IStatus status = wc.runPasteOperation(pasteOperation, monitor);
    					// When the user cancels, the items already added stay in place, the
    					// post-paste updates are skipped, and the finally block still turns events
    					// back on.
    					if (status.getSeverity() == IStatus.CANCEL) {
    						LOGGER.info("User cancelled paste operation", status.getException());
    						return results;
    					}
    					// Only warnings and worse are reported; OK and INFO results are dropped.
    					if (status.getSeverity() >= IStatus.WARNING) {
    						results.getProblemList().add(status);
    					}
    				}
    				catch (final CoreException e) {
    					results.getProblemList().add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0,
    							"Error running paste operation", e));
    				}
    			}
    		}
    		
    		final IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
    		// The variable names of the target project are taken once, before renaming, and are
    		// used for every unique-name check below.
    		final Collection<String> projectVarNames = provider.getSortedResourceNames(targetProject);
    		final PasteOperation pasteOp = pasteOperation;
    		final ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
    		
    		for (IFlowItem item : results.getAddedItems()) {
    			item.visitChildren(new IFlowItemVisitor() {
    				
    				/** {@inheritDoc} */
    				public void visit(final IFlowItem flowItem) {
    					if (pasteOp != null) {
    						flowItem.updatePostPasteReferences(pasteOp);
    					}
    					
    					// A copy, or a paste into another project, gets a fresh unique variable
    					// name so it does not clash with existing variables.
    					if ((copyMode.equals(CallflowConstants.CopyMode.COPY) || !sameProject)
    							&& flowItem instanceof IImplicitVariable) {
    						final String origName = flowItem.getProperty("Name");
    						final String newName = ctrlr.getUniqueVariableName(FlowItem.this.getFlow(), flowItem,
    								projectVarNames, "Copy");
    						if (!origName.equals(newName)) {
    							flowItem.setProperty("Name", newName);
    						}
    					}
    					
    					if (flowItem instanceof LinkableFlowItem) {
    						((LinkableFlowItem) flowItem).setReferenceObject(null);
    					}
    					
    					if (flowItem instanceof EventTypeReference) {
    						((EventTypeReference) flowItem).establishObjectLinks();
    					}
    				}
    			});
    		}
    		
    		if (getRoot() instanceof RootFlowItem) {
    			((RootFlowItem) getRoot()).pasteRootResources(docElem, rnRefOperation);
    			for (IFlowItem item : results.getAddedItems()) {
    				item.visitChildren(new IFlowItemVisitor() {
    					
    					/** {@inheritDoc} */
    					public void visit(final IFlowItem flowItem) {
    						flowItem.updatePostPasteReferences(rnRefOperation);
    					}
    				});
    			}
    		}
    	}
    	finally {
    		setEnabledFirePropertyChangeEvents(true);
    	}
    	
    	// This one event stands for the whole paste, since events were turned off while the items
    	// were added.
    	fireStructureChange("ChildAdded", this);
    	return results;
    }
    
    private static class PasteResults implements IPasteResults {
    	private List<IFlowItem> addedItems = new LinkedList<IFlowItem>();
    	private List<IStatus> problems = new LinkedList<IStatus>();

		/** {@inheritDoc} */
		public List<IFlowItem> getAddedItems() {
			return addedItems;
		}

		/** {@inheritDoc} */
		public List<IStatus> getProblemList() {
			return problems;
		}
    };

    /**
     * This method should be overridden in derived classes to return a string
     * to help uniquely identify a element class type.  This value is saved
     * as the "class" attribute of the "FlowItem" tag.
     *
     * @return Information used to uniquely identify this flow item type.
     */   
    protected String getTypeID() {
        return getClass().getName();
    }

    /**
     * Override this method in order to return a Class of flow item that
     * should always be INSERTED BEFORE or at the END of the set of this
     * object's children.
     * @return class of the flow item that should be last in this object's
     * 			 children list; or null if children do not order constraints.
     */
    public Class getChildForcedLast() {
    	return null;
    }
    
    /**
     * Override this method in order to return a Class of flow item that
     * should always be INSERTED AFTER or at the START of the set of this
     * object's children.
     * @return class of the flow item that should be first in this object's
     * 			 children list; or null if children do not order constraints.
     */
    public Class getChildForcedFirst() {
    	return null;
    }
}
