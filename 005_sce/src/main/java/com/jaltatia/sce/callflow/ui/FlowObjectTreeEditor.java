/*
 * An abstract GEF tree editor that shows flow objects as a tree and accepts only workspace file
 * inputs. It has no save of its own: it always reports itself clean and refuses Save As. Problem
 * markers and execution events both lead to one tree walk that finds the item whose model has a
 * given flow object id, then selects it and, for execution states, repaints it. getAdapter
 * supplies a tab image, the owning application flow and an unsorted property sheet tied to the
 * editor's command stack.
 */
package com.jaltatia.sce.callflow.ui;

import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.core.ui.UnsortedPropertySheetPage;
import com.jaltatia.sce.core.ui.gef.GraphicalTreeEditorWithFlyoutPalette;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * This class provides the glue to hook up Flow Object trees to the GEF
 * environment.
 */
public abstract class FlowObjectTreeEditor extends GraphicalTreeEditorWithFlyoutPalette implements IGotoMarker {

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		// The check runs after super.init, and any input that is not a workspace file is rejected;
		// getProject depends on this for its cast.
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("validInput");
		}
	}
	
	/**
	 * The cast cannot fail once init has succeeded, because init accepts only IFileEditorInput.
	 */
	protected IProject getProject() {
		return ((IFileEditorInput) getEditorInput()).getFile().getProject();
	}
	// ------------------------------------------------------------
	// methods for saving dirty resources
	
	/**
	 * @see IWorkbenchPart#doSave(IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
	}
	
	/**
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		// Save As is reported as unavailable, and doSaveAs throws if it is called anyway.
		return false;
	}
	/**
	 * @see IWorkbenchPart#doSaveAs()
	 */
	public void doSaveAs() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * @see IWorkbenchPart#isDirty()
	 */
	public boolean isDirty() {
		// The editor never reports unsaved changes, which matches the empty doSave.
		return false;
	}
	
	 public void gotoMarker(IMarker marker) {
		 // The attribute defaults to -1 when absent, so a marker without a flow object id leaves
		 // the selection unchanged.
		 int flowObjectId = marker.getAttribute(
				 "com.jaltatia.sce.callflow.validator.FlowObjectId", -1);
		 if (flowObjectId != -1) {
			 selectFlowObject(flowObjectId);
		 }
	 }
	
	/**
	 * Selects the node with the specified flow object id.
	 * 
	 * @param flowObjectId
	 */
	protected void selectFlowObject(final int flowObjectId) {
		// Each visited item's data is cast to an EditPart whose model must be an IFlowObject; any
		// other data makes the cast throw.
		traverseTree(new TreeItemVisitor() {
			@Override
			public void visit(TreeItem item) {
				EditPart editPart = (EditPart) item.getData();
				if (((IFlowObject)editPart.getModel())
						.getFlowObjectId()== flowObjectId) {
					// need below code to highlight flow item.
					// For some reason, when executing GEF EditPart.setSelected(.)
					// target item is not highlighted with Trees, only with SashForms.
					// So, hack around it.
					Tree tree = (Tree)getGraphicalViewer().getControl();
					tree.setSelection(new TreeItem[] {item});
					getGraphicalViewer().select(editPart);
					// The walk stops at the first match, so if ids repeat only the first item in
					// traversal order is selected.
					stopTraversal();
				}
			}
		});
	}
	  
	/**
	 * Method defined to designate breakpoint to corresponding item in the Flow Tree.
	 * 
	 * @param flowObjectId
	 */
	public void selectFlowObject(final int flowObjectId,
			final ExecutionEvent.ExecutionState state) {	
		traverseTree(new TreeItemVisitor() {
			@Override
			public void visit(TreeItem item) {
				EditPart editPart = (EditPart) item.getData();
				if (((IFlowObject)editPart.getModel())
						.getFlowObjectId() == flowObjectId) {
					// The matched part must be a FlowItemTreeEditPart; this variant is only meant
					// for flow items.
					FlowItemTreeEditPart fitep = 
						(FlowItemTreeEditPart)editPart;
					// Only BREAKPOINT_HIT and SHOW move the selection to the item.
					if (state == ExecutionEvent.ExecutionState.BREAKPOINT_HIT
							|| state == ExecutionEvent.ExecutionState.SHOW) {
						Tree tree = (Tree)getGraphicalViewer().getControl();
						tree.setSelection(new TreeItem[] {item});
						getGraphicalViewer().select(editPart);
					}
					// SHOW only selects, BREAKPOINT_HIT selects and repaints, and every other
					// state repaints without changing the selection.
					if (state != ExecutionEvent.ExecutionState.SHOW) {
						fitep.refreshVisuals(state);
					}
					stopTraversal();
				}
			}
		});
	}
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getAdapter(Class adapter) {
		if (adapter.equals(ITabImageProvider.class)) {
			return new ITabImageProvider() {
				public Image getTabImage() {
					return getEditorImage();
				}
			};
		} else if (adapter.equals(IApplicationFlow.class)) {
            // The application flow is reached through the model at the root of the viewer's
            // contents.
            IFlowObject model = (IFlowObject)getGraphicalViewer().getContents().getModel();
            return model.getFlow();
      }else if (adapter == IPropertySheetPage.class) {
      	// Because the root entry uses the editor's command stack, property edits can be undone
      	// like other editor commands.
      	PropertySheetPage page = new UnsortedPropertySheetPage();
          page.setRootEntry(new UndoablePropertySheetEntry(
          getCommandStack()));
          return page;
      }
      return super.getAdapter(adapter);
	}
	
	/**
	 * Returns null by default; subclasses override it to provide the icon returned by the
	 * ITabImageProvider adapter.
	 */
	protected Image getEditorImage() {
		return null;
	}
}
