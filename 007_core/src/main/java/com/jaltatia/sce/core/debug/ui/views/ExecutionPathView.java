package com.jaltatia.sce.core.debug.ui.views;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.debug.DebugListener;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Provides the SCE call stack view and keeps it in sync with the selected
 * execution context elements (threads and stack frames).
 */
public class ExecutionPathView extends AbstractDebugView implements
		ISelectionListener {
	private TableViewer viewer;
	/**
	 * Holds the call path currently shown and is replaced whenever the viewer input changes.
	 */
	private String[] path;
	/**
	 * Makes sure only the first row matching path[0] gets the hit marker; it is reset before each
	 * new input is set.
	 */
	private boolean didMarker = false;

	/**
	 * The content provider class is responsible for providing objects to the
	 * view. It can wrap existing objects in adapters or simply return objects
	 * as-is. These objects may be sensitive to the current input of the view,
	 * or ignore it and always show the same content (like Task List, for
	 * example).
	 */

	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// The content provider keeps the shared path in step with setInput, including when the
			// input is null.
			path = (String[]) newInput;
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			return path;
		}
	}

	/**
	 * The label provider class is used to decorate view objects when rendered.
	 */
	class ViewLabelProvider extends LabelProvider {

		public String getText(Object obj) {
			String item = (String) obj;
			return item;
		}

		public Image getImage(Object obj) {
			if (obj != null) {
				String item = (String) obj;
				// Rows are compared by string value, so a later row equal to the top entry would
				// also match; the flag keeps the marker on the first one only.
				if (item.equals(path[0]) && !didMarker) {
					didMarker = true;
					return Images.getImage(CorePlugin.getDefault(),
							"breakpointhit.gif");
				}
			}

			return null;
		}
	}

	protected Viewer createViewer(Composite parent) {

		viewer = new TableViewer(parent, SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setInput(path);
		// The view follows selections in the Debug view; the listener is removed again in dispose.
		getSite().getWorkbenchWindow().getSelectionService()
				.addSelectionListener(IDebugUIConstants.ID_DEBUG_VIEW, this);

		return viewer;
	}

	@Override
	protected void createActions() {
		// NO-OP
	}

	@Override
	protected String getHelpContextId() {
		return "com.jaltatia.sce.help.debug.executionpath_view";
	}

	@Override
	protected void fillContextMenu(IMenuManager menu) {
		// NO-OP
	}

	@Override
	protected void configureToolBar(IToolBarManager tbm) {
		// NO-OP
	}

	@Override
	public void dispose() {
		// Each link is checked for null because dispose can run for a view whose site or window is
		// already gone.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchWindow wbw = site.getWorkbenchWindow();
			if (wbw != null) {
				ISelectionService selService = wbw.getSelectionService();
				if (selService != null) {
					selService.removeSelectionListener(
							IDebugUIConstants.ID_DEBUG_VIEW, this);
				}
			}
		}
		super.dispose();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The current debug context is used rather than the selection passed in; anything outside
		// the SCE debug model clears the view with a null input.
		IAdaptable adaptable = DebugUITools.getDebugContext();
		Object input = null;
		if (adaptable != null) {
			IDebugElement element = adaptable
					.getAdapter(IDebugElement.class);
			if (element != null) {
				// Only elements of this model id are cast to DebugListener, since its debug target
				// is known to be one.
				if (element.getModelIdentifier().equals(
						"com.jaltatia.sce.sce.debug")) {
					DebugListener listener = (DebugListener) element
							.getDebugTarget();
					input = listener.getCallPath();
				}
			}
		}
		// Reset before setInput so the relabel triggered by the new input can place the marker
		// again.
		didMarker = false;
		getViewer().setInput(input);
	}
}
