package com.jaltatia.sce.callflow.ui;

import org.eclipse.swt.graphics.Color;

/**
 * Shared preference keys, clipboard names and request ids for the callflow editors. The string
 * values are stored in preferences and clipboard data, so changing one breaks values already saved
 * under the old key.
 */
public interface ICallflowConstants  {

	/** key for retrieving the value of whether warning messages are displayed
	 * when renaming a node.
	 */
	String PREFKEY_DISPLAY_RENAME_NODE_WARNING =
		"callflowEditor.displayRenameNodeConfirm"; //$NON-NLS-1$
	
	/**
	 * Key for getting the value of whether warnings about variable references 
	 * should be displayed when renaming a variable.
	 */
	String PREFKEY_DISPLAY_RENAME_VARIABLE_WARING =
		"callflowEditor.displayRenameVariableConfirm"; //$NON-NLS-1$
	
	/**
	 * Key for getting the value of whether warnings about variable references
	 * should be displayed when deleting a variable. 
	 */
	String KEY_DISPLAY_DELETE_VAR_WARNING =
		"callflowEditor.displayDeleteVariableWarning"; //$NON-NLS-1$
	
	/** key for retrieving the value of whether warning messages are displayed
	 * after performing a paste operation in a callflow editor.
	 */
	String PREFKEY_DISPLAY_PASTE_WARN_ERR_MESSAGE =
		"callflowEditor.displayPasteErrorWarnings"; //$NON-NLS-1$
	
	/** key for retrieving the value of whether warning messages are displayed
	 * when a copied flow node/item is pasted and a matching Java class exists.
	 */
	String PREFKEY_DISPLAY_NOTICE_NOT_OVERWRITE_JAVA_ON_PASTE =
		"callflowEditor.displayPasteNoOverwriteNotice"; //$NON-NLS-1$

	/** key for retrieving the value of whether shift +arrow key is used
	 * to move bendpoints.
	 */
	String PREFKEY_ENABLE_SHIFT_BENDPOINT_MOVES =
		"callflowEditor.enableShiftMoveBendpoints"; //$NON-NLS-1$
	
	/**
	 * Key for whether node location info is displayed. The value is spelled "dislay" and must stay
	 * that way to match stored preferences.
	 */
	String PREFKEY_DISPLAY_LOCATION_INFO =
		"callflowEditor.dislayNodeLocationInfo"; //$NON-NLS-1$
	
	/** Key for retrieving the state of whether the callflow editor
	 * should validate the callflow before saving.
	 */
	String PREFKEY_VALIDATE_BEFORE_SAVE =
		"callflowEditor.validateOnSave"; //$NON-NLS-1$
	
	/** Keys for retrieving colors to use in a callflow editor
	 */
	String PREFKEY_COLOR_BOOKMARK_BKGND =
		"callflowEditor.color.bookmark.background"; //$NON-NLS-1$
	
	/**
	 * These color keys pair with the bookmark and label background keys above.
	 */
	String PREFKEY_COLOR_BOOKMARK_TEXT =
		"callflowEditor.color.bookmark.text"; //$NON-NLS-1$
	
	String PREFKEY_COLOR_LABEL_BKGND =
		"callflowEditor.color.label.background"; //$NON-NLS-1$
	
	String PREFKEY_COLOR_LABEL_TEXT =
		"callflowEditor.color.label.text"; //$NON-NLS-1$
	
	/**
	 * Color used to draw a connection while it is selected.
	 */
	String PREFKEY_COLOR_CONNECTION_SELECTED =
		"callflowEditor.color.connection.selected"; //$NON-NLS-1$
	
	/** Key for determining which connection router is in use.
	 */
	String PREFKEY_CALLFLOW_ROUTER_TYPE = "callflowEditor.router.id"; //$NON-NLS-1$
	
	/** key for retrieving whether a callflow tab should be auto-closed
	 * if the user deletes the item anyway
	 */
	String PREFKEY_AUTOCLOSE_CF_TABS = "callflowEditor.autocloseTabs"; //$NON-NLS-1$
	
	/** Key for retrieving whether imports in a Java code flow item
	 * should be organized after copy/paste is done.
	 */
	String PREFKEY_ORGANIZE_IMPORTS_AFTER_COPY =
		"callflowEditor.organizeImportsAfterCopy"; //$NON-NLS-1$
	
	/** message displayed in the yes/no dialog when a user tries
	 * to delete a variable flowitem - but the flowitem is referenced
	 * in the callflow
	 */
	String DISPLAY_DELETE_VAR_WARNING_MESSAGE =
		"Deleting this item will clear any references to the associated variable item in the callflow.  Undo will restore the " +
	"flow item, but the cleared variable references cannot be undone.\n\nDo you want to continue?"; //$NON-NLS-1$
			
	/** ID prefix for module images - e.g. Function Javalist and Globals
	 */
	String MODULE_IMAGE_ID_PREFIX = "module_"; //$NON-NLS-1$
	
	/**
	 * Made with a null device and never disposed. It is shared for the life of the class, so
	 * callers must not dispose it.
	 */
	Color GHOST_FILL_COLOR =
		new Color(null, 31, 31, 31);
	
	/******** Constants for Cut/Copy/Paste data manipulation ***********/
	
	String ELEM_CLIPBOARD_DOC_ELEM = "ClipboardData";  //$NON-NLS-1$
	
	/**
	 * Attribute names written on the clipboard document element so a paste can tell where the
	 * copied data came from.
	 */
	String ATTRIB_SOURCE_PROJECT = "sourceProject"; //$NON-NLS-1$
	
	String ATTRIB_SOURCE_FILE = "sourceFile"; //$NON-NLS-1$
	
	String ATTRIB_SOURCE_PACKAGE = "sourcePackage"; //$NON-NLS-1$
	
	String ATTRIB_MODE = "mode"; //$NON-NLS-1$
	
	/**
	 * Values telling whether the clipboard holds flow nodes or flow items.
	 */
	String CLIPDATA_TYPE_FLOWNODE = "flownode"; //$NON-NLS-1$
	
	String CLIPDATA_TYPE_FLOWITEM = "flowitem"; //$NON-NLS-1$
	
	/*********** Constants for LayoutHelper  ************/
	
	/** a request string to help detect the cases wherein the
	 * layout manager will need to adjust a figure
	 * during a Create operation
	 */
	Object REQ_POST_CREATE = "post create";
	
	/** a request string to help detect the cases wherein the
	 * layout manager will need to adjust a figure
	 * during a paste operation
	 */
	Object REQ_POST_PASTE = "post paste";
	
	/**
	 * Request types for removing implicit variables and for marking nodes as cut. They are
	 * compared as strings.
	 */
	String REQ_DELETE_IMPLICIT_VARIABLES =
		"delete implicit variables"; //$NON-NLS-1$
	
	String REQ_MARK_CUT = "mark cut"; //$NON-NLS-1$
	
	/**
	 * Icon shown on nodes marked as cut.
	 */
	String CUT_NODE_ICON = "cut_edit.gif"; //$NON-NLS-1$
	
	/**
	 * Key for whether nodes get markers when their Java code has problems.
	 */
	String PREFKEY_MARKERS_ON_NODES_FOR_JAVA_PROBS =
		"callflowEditor.nodeMarkersIfJavaProblems"; //$NON-NLS-1$
	
}
