package com.jaltatia.sce.core.ui.gef;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/**
 * The GEF ActionBarContributor for multi-page editors whose pages are GEF editors: it registers
 * retarget actions and, when a page becomes active, hooks the page's own actions (from its
 * {@link ActionRegistry}) to the declared global action keys.
 */
public abstract class GEFMultiPageEdtorActionBarContributor extends MultiPageEditorActionBarContributor {

	private final ActionRegistry registry = new ActionRegistry();
	private final List<RetargetAction> retargetActions = new ArrayList<RetargetAction>();
	private final List<String> globalActionKeys = new ArrayList<String>();

	/**
	 * Creates the retarget actions, with {@link #addRetargetAction(RetargetAction)}.
	 */
	protected abstract void buildActions();

	/**
	 * Declares the global action keys, with {@link #addGlobalActionKey(String)}.
	 */
	protected abstract void declareGlobalActionKeys();

	public void init(IActionBars bars) {
		// Actions and keys exist before super.init, which fills the menus and tool bar and hooks
		// the first page.
		buildActions();
		declareGlobalActionKeys();
		super.init(bars);
	}

	protected void addAction(IAction action) {
		registry.registerAction(action);
	}

	/**
	 * Registers the action, makes it listen to part activation and declares its id as a global
	 * action key.
	 */
	protected void addRetargetAction(RetargetAction action) {
		addAction(action);
		retargetActions.add(action);
		// The retarget action follows the active part through this listener, which dispose removes
		// again.
		getPage().addPartListener(action);
		addGlobalActionKey(action.getId());
	}

	protected void addGlobalActionKey(String key) {
		// Keys stay unique, so each handler is set once per page switch.
		if (!globalActionKeys.contains(key)) {
			globalActionKeys.add(key);
		}
	}

	protected IAction getAction(String id) {
		return registry.getAction(id);
	}

	public void setActivePage(IEditorPart activeEditor) {
		// With no active page, or a page without an ActionRegistry, every global handler is
		// cleared, so the previous page's actions do not stay hooked.
		ActionRegistry pageRegistry = activeEditor == null ? null
				: activeEditor.getAdapter(ActionRegistry.class);
		IActionBars bars = getActionBars();
		for (String key : globalActionKeys) {
			bars.setGlobalActionHandler(key, pageRegistry == null ? null : pageRegistry.getAction(key));
		}
		// Without this call the new handlers do not take effect in the menus and tool bar.
		bars.updateActionBars();
	}

	public void dispose() {
		for (RetargetAction action : retargetActions) {
			getPage().removePartListener(action);
			action.dispose();
		}
		retargetActions.clear();
		registry.dispose();
		super.dispose();
	}
}
