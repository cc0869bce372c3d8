package com.jaltatia.sce.callflow.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.tools.ToolUtilities;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This action distribute evenly the objects selected in the call flow editor.
 *
 */
public class DistributeAction extends SelectionAction {

	/**
	 * Ids shared with DistributeRetargetAction so the retarget action in the workbench can find
	 * the handler registered under the same id.
	 */
	public static final String ID_DISTRIBUTE_HORIZONTALLY = "distributeHorizontallyActionID"; //$NON-NLS-1$
	public static final String ID_DISTRIBUTE_VERTICALLY = "distributeVerticallyActionID"; //$NON-NLS-1$
	/**
	 * PositionConstants.HORIZONTAL or VERTICAL; any other value leaves the action without id or
	 * text, and the sort helpers return null for it.
	 */
	private int distributeDirection;
	/**
	 * This list contains the operation set for this action, the items that
	 * need to be moved as EditParts.
	 */
	private List<GraphicalEditPart> operationSet;

	/**
	 * Constructor
	 *
	 * @param part
	 *            The workbench part for which this action is needed
	 * @param direction
	 *            The direction to align, PositionConstants.HORIZONTAL or
	 *            PositionConstants.VERTICAL
	 */
	public DistributeAction(IWorkbenchPart part, int direction) {
		// The direction must be stored before initUI runs, because initUI switches on it to pick
		// the id, text and images.
		super(part);
		this.distributeDirection = direction;
		initUI();
	}

	/**
	 * This method sorts the list of rectangles based on x or y cordinate of each rectangle
	 * @param rectList			List of rectangles to be sorted
	 * @param typeOfSort		The type of sort HORIZONTAL = x cordinate, VERTICAL = y coordinate
	 * @return					Sorted list of rectangles
	 */
	List<Rectangle> sortRectangleList(List<Rectangle> rectList, int typeOfSort) {
		// The coordinates are sorted as plain ints and then matched back to rectangles, so
		// rectangles that share a coordinate keep their input order among themselves.
		int[] intArray = new int[rectList.size()];

		for(int i = 0; i < rectList.size(); i++) {
			Rectangle rect = rectList.get(i);
			if(typeOfSort == PositionConstants.HORIZONTAL) {
				intArray[i] = rect.x;
			}
			else if(typeOfSort == PositionConstants.VERTICAL) {
				intArray[i] = rect.y;
			}
			else {
				// An unknown sort type yields null rather than an unsorted list, and callers index
				// into the result without a null check.
				return null;
			}			
		}

		Arrays.sort(intArray);
		List<Rectangle> rectListSorted = new ArrayList<Rectangle>(rectList.size());
		for(int i = 0; i < rectList.size(); i++) {
			// all rectangles sharing this coordinate were added at its first occurrence
			if(i > 0 && intArray[i] == intArray[i - 1]) {
				continue;
			}
			for(int j = 0; j < rectList.size(); j++) {
				if(typeOfSort == PositionConstants.HORIZONTAL) {
					if(intArray[i] == rectList.get(j).x) {
						rectListSorted.add(rectList.get(j));				
					}						
				}
				else if(typeOfSort == PositionConstants.VERTICAL) {
					if(intArray[i] == rectList.get(j).y) {
						rectListSorted.add(rectList.get(j));			
					}					
				}
				else {
					return null;
				}	
			}					
		}
		
		return rectListSorted;		
	}
	
	/**
	 * This method sorts the list of edit parts based on x or y cordinate of each rectangle
	 * @param editParts			List of edit parts to be sorted based on upper left corner of the rectangle
	 * @param typeOfSort		The type of sort HORIZONTAL = x cordinate, VERTICAL = y coordinate
	 * @return					Sorted list of edit parts
	 */
	List<GraphicalEditPart> sortEditParts(List<GraphicalEditPart> editParts, int typeOfSort) {
		int[] intArray = new int[editParts.size()];

		for(int i = 0; i < editParts.size(); i++) {			
			GraphicalEditPart part = editParts.get(i);
			// Bounds are copied before translateToAbsolute, because the translation changes the
			// rectangle in place and must not touch the figure's own bounds.
			Rectangle rect = new PrecisionRectangle(part.getFigure().getBounds());
			part.getFigure().translateToAbsolute(rect);
			
			if(typeOfSort == PositionConstants.HORIZONTAL) {
				intArray[i] = rect.x;
			}
			else if(typeOfSort == PositionConstants.VERTICAL) {
				intArray[i] = rect.y;
			}
			else {
				return null;
			}			
		}

		Arrays.sort(intArray);

		List<GraphicalEditPart> sortedEditParts = new ArrayList<GraphicalEditPart>(editParts.size());
		// This loop works like sortRectangleList, but it recomputes absolute bounds for each
		// pairing, so its cost is quadratic in the selection size.
		for(int i = 0; i < editParts.size(); i++) {
			// all edit parts sharing this coordinate were added at its first occurrence
			if(i > 0 && intArray[i] == intArray[i - 1]) {
				continue;
			}
			for(int j = 0; j < editParts.size(); j++) {				
				GraphicalEditPart part = editParts.get(j);
				Rectangle rect = new PrecisionRectangle(part.getFigure().getBounds());
				part.getFigure().translateToAbsolute(rect);
				
				if(typeOfSort == PositionConstants.HORIZONTAL) {					
					if(intArray[i] == rect.x) {
						sortedEditParts.add(editParts.get(j));						
					}						
				}
				else if(typeOfSort == PositionConstants.VERTICAL) {
					if(intArray[i] == rect.y) {
						sortedEditParts.add(editParts.get(j));			
					}					
				}
				else {
					return null;
				}	
			}					
		}

		return sortedEditParts;			
	}
	
	/**
	 * This method returns the list of evenly spaced rectangles 
	 * @param rectList			List of rectangles	
	 * @param typeOfSort		The type of sort HORIZONTAL = x cordinate, VERTICAL = y coordinate
	 * @return					List of evenly spaced rectangles
	 */
	List<Rectangle> getListOfRectanglesEvenlySpaced(List<Rectangle> rectList, int typeOfSort) {
		// The span runs from the leading edge of the first rectangle to the leading edge of the
		// last one, so the last rectangle's own width or height is not included.
		int lengthFromFirstToLast = 0;

		List<Rectangle> rectListSorted = new ArrayList<Rectangle>(rectList.size());	
		// The rectangles returned are the same objects as the input rectangles, so the positions
		// changed below also change the caller's rectangles.
		rectListSorted = sortRectangleList(rectList, typeOfSort);

		if(typeOfSort == PositionConstants.HORIZONTAL)
			lengthFromFirstToLast = (rectListSorted.get(rectList.size()-1).x - 
					rectListSorted.get(0).x);
		else if(typeOfSort == PositionConstants.VERTICAL)
			lengthFromFirstToLast = (rectListSorted.get(rectList.size()-1).y - 
					rectListSorted.get(0).y);
		else {
			return null;
		}
			
		int spacing = 0;
		// This sums the sizes of every rectangle except the last one, which is the space they take
		// up inside the span.
		for(int i = 0; i < (rectListSorted.size() - 1); i++) {
			if(typeOfSort == PositionConstants.HORIZONTAL)
				spacing = spacing + rectListSorted.get(i).width;
			else
				spacing = spacing + rectListSorted.get(i).height;				
		}

		//leave the 1st and last rectangle as is
		spacing = (lengthFromFirstToLast - spacing)/(rectListSorted.size() - 1);

		// The first and last rectangles stay in place, and each rectangle in between is placed
		// after its already moved predecessor. Example: x=0,w=10; x=15,w=10; x=100 gives span 100,
		// sizes 20, gap (100-20)/2=40, so the middle one moves to 50.
		for(int i = 1; i < (rectListSorted.size() - 1); i++) {
			Rectangle prevRect = rectListSorted.get(i-1);
			Rectangle modiRect = rectListSorted.get(i);
			if(typeOfSort == PositionConstants.HORIZONTAL)			
				modiRect.x = prevRect.x + prevRect.width + spacing;
			else
				modiRect.y = prevRect.y + prevRect.height + spacing;
			rectListSorted.set(i, modiRect);				
		}
	
		return rectListSorted;		
	}

	/**
	 * This function returns the Rectangle that it needs to be scaled to.
	 *
	 * @return The Rectangle that will be the final sized of the edit part.
	 */
	protected Rectangle calculateDistributeRectangle() {
		// Only the last edit part's absolute bounds are returned, in operation-set order and not
		// sorted order.
		List<GraphicalEditPart> editparts = getOperationSet();			
		if (editparts == null || editparts.isEmpty())
			return null;
				
		GraphicalEditPart part = editparts.get(editparts.size()-1);
		Rectangle rect = new PrecisionRectangle(part.getFigure().getBounds());
		part.getFigure().translateToAbsolute(rect);
		return rect;
	}
	
	/**
	 * This function returns Lists containing the rectangles requested by the user 
	 * and is sorted in ascending order of x or y position based on the input list		
	 * @return The list of Rectangles requested by the user.
	 */
	protected List<Rectangle> getListOfRectangleRequestedInSortedOrder() {
		List editparts = getOperationSet();			
		if (editparts == null || editparts.isEmpty())
			return null;
		
		List<Rectangle> rectList = new ArrayList<Rectangle>();		
		for (int i = 0; i < editparts.size(); i++) {
			GraphicalEditPart part = (GraphicalEditPart)editparts.get(i);
			Rectangle rect = new PrecisionRectangle(part.getFigure().getBounds());
			part.getFigure().translateToAbsolute(rect);
			rectList.add(rect);	
		}		
		// Sorting uses the same coordinate rule as sortEditParts, so index i in this list and in
		// the sorted edit-part list refer to the same part.
		rectList = sortRectangleList(rectList, distributeDirection);			
		return rectList;		
	}
	
	/**
	 * This function returns the list containing the edit parts selected by the user 
	 * and is sorted in ascending order of x or y position based on the input list		
	 * @return The list of edit parts.
	 */
	protected List getListOfEditPartsInSortedOrder() {
		List<GraphicalEditPart> editparts = getOperationSet();			
		if (editparts == null || editparts.isEmpty())
			return null;
		
		List<GraphicalEditPart> sortedEditPartsList = new ArrayList<GraphicalEditPart>();		
		sortedEditPartsList = sortEditParts(editparts, distributeDirection);			
		return sortedEditPartsList;				
	}

	/**
	 * This function returns the list of Rectangles that it needs to be moved to.
	 * 
	 * For the distribute action, it returns a list of rectangles containing all of the edit parts of 
	 * new evenly distributed X position (for horizontal) OR Y position (for vertical) and the 
	 * width and height not changed
	 *
	 * @return The Rectangle that will be the final sized of the edit part.
	 */
	protected List<Rectangle> calculateListOfDistributeRectangle() {
		List editparts = getOperationSet();			
		if (editparts == null || editparts.isEmpty())
			return null;
		
		List<Rectangle> rectList = new ArrayList<Rectangle>();		
		for (int i = 0; i < editparts.size(); i++) {
			GraphicalEditPart part = (GraphicalEditPart)editparts.get(i);
			Rectangle rect = new PrecisionRectangle(part.getFigure().getBounds());
			part.getFigure().translateToAbsolute(rect);
			rectList.add(rect);	
		}
		
		List<Rectangle> rectListSorted = new ArrayList<Rectangle>(rectList.size());		
		// This is a separate set of rectangles from getListOfRectangleRequestedInSortedOrder, so
		// the original positions stay available for computing the move deltas.
		rectListSorted = getListOfRectanglesEvenlySpaced(rectList, distributeDirection);			
		return rectListSorted;	
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.actions.SelectionAction#calculateEnabled()
	 */
	@Override
	protected boolean calculateEnabled() {
		// Clears the cached operation set so it is rebuilt from the current selection before the
		// command is built.
		operationSet = null;
		Command cmd = createDistributeCommand();
		if (cmd == null) {
			return false;
		}
		return cmd.canExecute();
	}
	
	/**
	 * This function creates the command to be executed or undone.
	 * 
	 * @return A command for the distribute objects operation
	 */
	private Command createDistributeCommand(){		
		List editparts = getOperationSet();
		// distribution needs at least 3 edit parts
		if (editparts.size() <= 2) {
			return null;
		}		
		List<Rectangle> spacedRectList = calculateListOfDistributeRectangle();	
		List origRectangleRequestedInSortedOrder = getListOfRectangleRequestedInSortedOrder();	
		List EditPartsOrdered = getListOfEditPartsInSortedOrder();

		CompoundCommand command;
		command = new CompoundCommand();
		command.setDebugLabel(getText());
		
		//note: not changing the location of 1st and last edit part
		for (int i = 1; i < EditPartsOrdered.size() - 1; i++) {
			EditPart editpart = (EditPart)EditPartsOrdered.get(i);
			ChangeBoundsRequest req = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
			req.setEditParts(editpart);
			Point p = new Point();			
			// The delta is the new absolute position minus the old one; it is zero on the axis
			// that is not being distributed.
			p.x = spacedRectList.get(i).x - ((Rectangle)origRectangleRequestedInSortedOrder.get(i)).x;
			p.y = spacedRectList.get(i).y - ((Rectangle)origRectangleRequestedInSortedOrder.get(i)).y;
			req.setMoveDelta(p);
			// If a part returns no command for the move, the compound command gets a null entry.
			command.add(editpart.getCommand(req));			
		}
		return command;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.actions.SelectionAction#dispose()
	 */
	@Override
	public void dispose() {
		if (operationSet != null) {
			operationSet.clear();
			operationSet = null;
		}
		super.dispose();
	}

	/**
	 * Builds the list of GraphicalEditParts that need to have a new Rectangle
	 * set.
	 *
	 * @return The operation set, a List of EditParts.
	 */
	@SuppressWarnings("unchecked") //$NON-NLS-1$
	protected List<GraphicalEditPart> getOperationSet() {	
		// Once it is built, the list is reused until calculateEnabled, run or dispose resets it.
		if (operationSet != null) {
			return operationSet;
		}

		List<GraphicalEditPart> editparts = new ArrayList<GraphicalEditPart>(getSelectedObjects());
		if (editparts.isEmpty()) {
			return Collections.emptyList();
		}

		// Only the first selected object is type-checked; the rest are assumed to be
		// GraphicalEditParts too.
		if (!(editparts.get(0) instanceof GraphicalEditPart)) {
			return Collections.emptyList();
		}

		//Check to see selection only contains nodes
		editparts = ToolUtilities.getSelectionWithoutDependants(editparts);
		// Fewer than three parts leaves nothing between the two fixed ends to distribute.
		if(editparts.size() <= 2) {
			return Collections.emptyList();
		}

		// All the parts must share one parent, so that their positions are compared and moved
		// within the same container.
		EditPart parent = editparts.get(0).getParent();		
		for(int i = 1; i < editparts.size(); i++) {
			EditPart part = editparts.get(i);
			if(part.getParent() != parent) {				
				return Collections.emptyList();
			}
		}		
		return editparts;
	}

	/**
	 * Initializes this action's text and images.
	 */
	protected void initUI() {
		switch (distributeDirection) {
		
			case PositionConstants.HORIZONTAL:
				setId(DistributeAction.ID_DISTRIBUTE_HORIZONTALLY);
				setText("Distribute Horizontally");
				setToolTipText("Distribute Objects Horizontally");
				setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), 
						"distribute-horizontally.gif"));
				setDisabledImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), 
						"distribute-horizontally-d.gif"));
			break;
			case PositionConstants.VERTICAL:
				setId(DistributeAction.ID_DISTRIBUTE_VERTICALLY);			
				setText("Distribute Vertically");
				setToolTipText("Distribute Objects Vertically");
				setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), 
						"distribute-vertically.gif"));
				setDisabledImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin.getDefault(), 
						"distribute-vertically-d.gif"));			
			break;
			default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// Recomputes the command from the current selection instead of relying on state left over
		// from calculateEnabled.
		operationSet = null;
		execute(createDistributeCommand());
	}
}
