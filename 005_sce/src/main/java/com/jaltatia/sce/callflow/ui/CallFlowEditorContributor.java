package com.jaltatia.sce.callflow.ui;

import com.jaltatia.sce.callflow.ui.action.DistributeRetargetAction;
import com.jaltatia.sce.core.ui.gef.GEFMultiPageEdtorActionBarContributor;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.LabelRetargetAction;
import org.eclipse.ui.actions.RetargetAction;

/**
 * This class is used to contribute additional actions to the editor menu and
 * toolbar for the Call Flow Editor.
 */
public class CallFlowEditorContributor extends GEFMultiPageEdtorActionBarContributor
{
    /** Display zoom options */
    private static final boolean CAN_ZOOM = true;

    /** Print flow action */
    private static final boolean CAN_PRINT = true;

    /** Align and distribute editor parts in different ways. */
    private static final boolean CAN_REALIGN = true;

    /** Enable/disable grid options */
    private static final boolean CAN_SNAP_TO_GRID = true;

    /** Enable/disable distribute editor parts in different ways. */
    private static final boolean CAN_DISTRIBUTE_OBJECT = true;


    /**
     * Add supported global actions id to this contributor.
     */
    @Override
	protected void declareGlobalActionKeys()
    {
        // Print and select all are declared as global keys because the editor handles them without
        // defining its own actions.
        if(CAN_PRINT)
        {
            addGlobalActionKey(ActionFactory.PRINT.getId());
        }
        // Actions supported but not defined at Editor level must be
        // declared as global action ids, here the select all action.
        addGlobalActionKey(ActionFactory.SELECT_ALL.getId());
    }

    /**
     * Creates retarget actions.
     */
    @Override
	protected void buildActions()
    {
        // Every action that the toolbar or menu fetches with getAction must first be registered
        // here, so a flag turned on here and off there (or the reverse) leaves items unmatched.
        addRetargetAction(new UndoRetargetAction());
        addRetargetAction(new RedoRetargetAction());
        addRetargetAction(new DeleteRetargetAction());

        // Cut, copy and paste reuse the workbench shared tool images, so each gets a
        // LabelRetargetAction built by createAction.
        addRetargetAction(createAction(ActionFactory.CUT.getId(), "Cut",
				"IMG_TOOL_CUT", "IMG_TOOL_CUT_DISABLED"));

		addRetargetAction(createAction(ActionFactory.COPY.getId(), "Copy",
				"IMG_TOOL_COPY", "IMG_TOOL_COPY_DISABLED"));

		addRetargetAction(createAction(ActionFactory.PASTE.getId(), "Paste",
				"IMG_TOOL_PASTE", "IMG_TOOL_PASTE_DISABLED"));

        if (CAN_REALIGN)
        {
            addRetargetAction(new AlignmentRetargetAction(PositionConstants.LEFT));
            addRetargetAction(new AlignmentRetargetAction(PositionConstants.CENTER));
            addRetargetAction(new AlignmentRetargetAction(PositionConstants.RIGHT));
            addRetargetAction(new AlignmentRetargetAction(PositionConstants.TOP));
            addRetargetAction(new AlignmentRetargetAction(PositionConstants.MIDDLE));
            addRetargetAction(new AlignmentRetargetAction(PositionConstants.BOTTOM));
        }

        if(CAN_ZOOM)
        {
            addRetargetAction(new ZoomInRetargetAction());
            addRetargetAction(new ZoomOutRetargetAction());
        }

        if(CAN_SNAP_TO_GRID)
        {
            // The grid toggle is a check box, so its menu item shows whether the grid is on.
            addRetargetAction(new RetargetAction(GEFActionConstants.TOGGLE_GRID_VISIBILITY, "Grid", IAction.AS_CHECK_BOX));
        }

        // The distribute actions must be registered here under the ids that the toolbar and View
        // menu later look up with getAction.
        if(CAN_DISTRIBUTE_OBJECT)
        {
            addRetargetAction(new DistributeRetargetAction(PositionConstants.HORIZONTAL));
            addRetargetAction(new DistributeRetargetAction(PositionConstants.VERTICAL));
        }
    }

    /**
     * The builds the retarget action specified by the given parameters.
     * @param id ActionFactory id.
     * @param name the action name
     * @param imgId Image id for action
     * @param disabledImgId Disable Image id for action
     * @return RetargetAction
     */
    private RetargetAction createAction(String id, String name,
			String imgId, String disabledImgId)
	{
		// Image ids must name workbench shared images; the enabled and disabled images are looked
		// up separately.
		RetargetAction action = new LabelRetargetAction(id, name);

		ISharedImages sharedImages = PlatformUI.getWorkbench()
				.getSharedImages();
		action.setImageDescriptor(sharedImages.getImageDescriptor(imgId));
		action.setDisabledImageDescriptor(sharedImages
				.getImageDescriptor(disabledImgId));
		return action;
	}

    /**
     * Contributes to the toolbar via the given IToolBarManager.
     * @param toolBarMgr
     *            the toolbar manager to contribute to
     */
    @Override
	public void contributeToToolBar(IToolBarManager toolBarMgr)
    {
        // Add undo, redo and delete action
        toolBarMgr.add(getAction(ActionFactory.UNDO.getId()));
        toolBarMgr.add(getAction(ActionFactory.REDO.getId()));
        toolBarMgr.add(getAction(ActionFactory.DELETE.getId()));
        // add seperator
        toolBarMgr.add(new Separator());

        // add the align section item only when align enable
        if(CAN_REALIGN)
        {
            // add horizontal align
            toolBarMgr.add(getAction(GEFActionConstants.ALIGN_LEFT));
            toolBarMgr.add(getAction(GEFActionConstants.ALIGN_CENTER));
            toolBarMgr.add(getAction(GEFActionConstants.ALIGN_RIGHT));
            // add seperator
            toolBarMgr.add(new Separator());

            // add vertical align
            toolBarMgr.add(getAction(GEFActionConstants.ALIGN_TOP));
            toolBarMgr.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
            toolBarMgr.add(getAction(GEFActionConstants.ALIGN_BOTTOM));

            toolBarMgr.add(new Separator());
        }

        if(CAN_DISTRIBUTE_OBJECT)
        {
            // Add icon for horizontal distribute
            toolBarMgr.add(getAction("distributeHorizontallyActionID"));

            // Add icon for vertical distribute
            toolBarMgr.add(getAction("distributeVerticallyActionID"));

            toolBarMgr.add(new Separator());
        }

        // The zoom combo is tied to the current page and so is the last toolbar item, after the
        // final separator.
        if(CAN_ZOOM)
        {
            // add zoom combo
            toolBarMgr.add(new ZoomComboContributionItem(getPage()));
        }
    }

    /**
     * Contributes to the menubar via the given IMenuManager.
     * @param menubar
     *            the menubar manager to contribute to
     */
    @Override
	public void contributeToMenu(IMenuManager menubar)
    {
        // the default install retarget action, global action and
        // selection action, like cut,copy,paste and so on
        super.contributeToMenu(menubar);

        // Add view sub item
        MenuManager viewMenu = new MenuManager("View");
        // add when allowed align menu
        if(CAN_REALIGN)
        {
            // add horizontal align
            viewMenu.add(getAction(GEFActionConstants.ALIGN_LEFT));
            viewMenu.add(getAction(GEFActionConstants.ALIGN_CENTER));
            viewMenu.add(getAction(GEFActionConstants.ALIGN_RIGHT));
            // add seperator
            viewMenu.add(new Separator());
            // add vertical align
            viewMenu.add(getAction(GEFActionConstants.ALIGN_TOP));
            viewMenu.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
            viewMenu.add(getAction(GEFActionConstants.ALIGN_BOTTOM));

            viewMenu.add(new Separator());
        }

        // add when allowed distribute menu
        if(CAN_DISTRIBUTE_OBJECT)
        {
            // add horizontal distribute
            viewMenu.add(getAction("distributeHorizontallyActionID"));
            // add vertical distribute
            viewMenu.add(getAction("distributeVerticallyActionID"));

            viewMenu.add(new Separator());
        }

        // add when allowed  zoom action items
        if(CAN_ZOOM)
        {
            // Zoom in and out appear in the View menu, while the toolbar uses the combo instead.
            viewMenu.add(getAction(GEFActionConstants.ZOOM_IN));
            viewMenu.add(getAction(GEFActionConstants.ZOOM_OUT));
            viewMenu.add(new Separator());
        }

        // add grid on/off action
        if(CAN_SNAP_TO_GRID)
        {
            viewMenu.add(getAction(GEFActionConstants.TOGGLE_GRID_VISIBILITY));
        }

        // add after the standard edit menu
        menubar.insertAfter(IWorkbenchActionConstants.M_EDIT, viewMenu);
    }
}
