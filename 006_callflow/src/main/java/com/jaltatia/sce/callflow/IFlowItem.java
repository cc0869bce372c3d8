package com.jaltatia.sce.callflow;

import com.jaltatia.sce.core.ResourceReference;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;

/**
 * A flow item is a node in a tree with a single parent and an ordered child list. Structural
 * changes are reported through the property change support under the PROP_ names declared below.
 */
public interface IFlowItem extends IFlowObject {
	// parent flow item property set. This property simply says who the parent flow item is
	public static final String PROP_PARENT_SET = "ParentSet";
	
	// parent property clear. This property simply says who the parent flow item was
	public static final String PROP_PARENT_CLEARED = "ParentCleared";
	
	// child flow item added. This property simply says who the child flow item is
	public static final String PROP_CHILD_ADDED = "ChildAdded";
	
	// child flow item deleted. This property simply says who the child flow item was which was deleted
	public static final String PROP_CHILD_DELETED = "ChildDeleted";
	
	// child flow item moved. This property simply says who the child flow item which was moved
	public static final String PROP_CHILD_MOVED = "ChildMoved";
	
	// Property name for the variables' dereferenced id
	public static final String LOCAL_VARIABLE_ID = "localvariableid";

	// structural property IDs
	public static final String[] STRUCTURAL_PROPERTY_IDS = new String[] {
		PROP_PARENT_SET, PROP_PARENT_CLEARED, PROP_CHILD_ADDED, 
		PROP_CHILD_DELETED, PROP_CHILD_MOVED };
	
	/**
	 * Visitor interface for child flow items.
	 * 
	 */
	public interface IFlowItemVisitor {
		/**
		 * While traversing the flow item tree with the visit method the given visitor will get called on every flow item found.
		 * @param flowitem
		 */
		public void visit( IFlowItem flowitem );
	}
	
	/**
	 * Any flowitem may choose to visit its child items by calling this method. It delegates the tree traversal to visitor.vist(...)
	 * @param visitor
	 */
	public void visitChildren( IFlowItemVisitor visitor );
	
	/**
	 * 
	 * @return the root flow item this item belongs to.
	 */
	public IRootFlowItem getRoot();
	
	/**
	 * All flow items are organized in a tree. Those at the deepest nest levels don't have children. Items on a higher level 
	 * call them childen. The parent is the item situated one hierarchy level above.   
	 * @return the parent flow item
	 */
	public IFlowItem getParent();
	
	/**
	 * sets the parent for the flow item
	 * @param parent
	 */
	public void setParent(IFlowItem parent);

	/**
	 * @return an iterator pointing to the children flow items
	 */
	public Iterator<IFlowItem> childIterator();
	
	/**
	 * get a list of the children flow items. If you need to manipulate the list only use the methods defined in <code>IFlowItemList</code>
	 * Do not use the List methods.
	 * @return the list of children items 
	 */
	public List<IFlowItem> getChildren();
	
	/**
	 * @return the numbers of children flow items.
	 */
	public int getNumChildren();
	
	/**
	 * Add a child flow item to the end of the children items list.
	 * @param child
	 */
	public void addChild(IFlowItem child);
	
	/**
	 * Add a child flow item at the position <code>index</code> of the children items list.
	 * @param index  the index of the children items list where to add the flow item
	 * @param child the child 
	 */
	public void addChild(int index,
            IFlowItem child);
	
	/**
	 * this method can be used to reposition a child flow item to another position
	 * @param child the child flow item to be repositioned
	 * @param newIndex the new index in the flow items list
	 * @return the old index
	 */
    public int repositionChild(IFlowItem child,
            int newIndex);
    
    /**
     * remove a child flow item from the children items list
     * @param child 
     */
    public void removeChild(IFlowItem child);
    
    /**
     * remove a child flow item from the children items list
     * @param index the index in the children item list where the child to be removed has been found.
     * @return the removed child item 
     */
    public IFlowItem removeChild(int index);
    
    /**
     * Set the moving property. Within a call to the <code>MoveObjectOperation</code> the move property is set to true. 
     * This gives the <code>MoveObjectOperation</code> the chance to <code>undo()</code> an blocked move operation.
     * This property can be used to avoid reference update operations like replacing Variable definitions during a <b>move</b>
     * operation
     * @param isMoving
     */
    public void setMoving( boolean isMoving );
    
    /**
     * Whether an item is beeing moved during a MoveObjectOperation<br/>
     * 
     * If true perform no reference updates in
     * 
     * <code>
     * resourceRenamed(ProjectChangeEventEx event)
     * resourceMoved(ProjectChangeEventEx event)
     * </code>
     * @return the moving property
     */
    public boolean isMoving();
    
    /**
     * return the position of the child flow item within the children flow items list
     * @param child
     * @return
     */
    public int getIndexOfChild(IFlowItem child);

    /**
     * Return true if this type is a valid type of child for this node.
     */
    public boolean acceptChild(Class childClass);

    /**
     * Return true if this type is a valid type of child for this node.
     */
    public boolean acceptChildObject(Object childObject);

    
    /**
     * For all flow items properties from the Toolbox/Connector including
     * the Name property can be set and thus if the property value addresses a
     * resource its connection to this resource can be expressed using the ResourceReference
     * Thus the resource name and the resourcelanguage is stored
     * @return
     */
    public ResourceReference getResourceReference();

    /**
     * Outcome of a paste. The items that were added and the problems met are reported separately,
     * so a partial paste still returns what it managed to insert.
     */
    public interface IPasteResults{
        public List<IFlowItem> getAddedItems();
        public List<IStatus> getProblemList();
    }
    
    /**
     * Pastes the copied data into this flow item.
     * @return the paste results
     */
    public IPasteResults pasteObjects(IFile sourceFile, IFile targetFile, CallflowConstants.CopyMode mode, Element copiedData, boolean preserveDuplicateIds, IProgressMonitor monitor);
}
