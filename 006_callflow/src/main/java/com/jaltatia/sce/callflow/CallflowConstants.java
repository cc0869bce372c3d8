package com.jaltatia.sce.callflow;

/**
 * CallflowConstants - This interface contains Constant Values used withing the
 * Call flow project. 
 * 
 */
public interface CallflowConstants
{
	/**
	 * COPY leaves the source items in place while CUT moves them; pasteObjects takes this value to
	 * choose between the two.
	 */
	public enum CopyMode { COPY, CUT };

	// Suffix for copied items in AppFlow Editor to avoid conflict with Copied Node Name.
	public static final String ITEM_SUFFIX_COPY = "Copy"; //$NON-NLS-0$

	/** The default package name.  Used both for generated code and for building Java Class names */
	public static final String DEFAULT_PACKAGE      		   = "flow";					// Do not NLS //$NON-NLS-0$
	
	/** The default package name for the subflow generated code */
	public static final String DEFAULT_PACKAGE_SUBFLOW         = DEFAULT_PACKAGE + ".subflow."; //$NON-NLS-0$	
	
	/** The delimiter used in servlet package names */
	public static final String SERVLET_PKG_NAME_DELIMITER         = "-";			// Do not NLS //$NON-NLS-0$
	
	/** The name of the root servlet.  Note: all java identifiers must have a upper-case initial */
	public static final String ROOT_DOC_SERVLET_NAME			   = "AppRoot";			// Do not NLS //$NON-NLS-0$
	
	/** The Starting servlet name */
	public static final String START_SERVLET_NAME                  = "Start";			// Do not NLS //$NON-NLS-0$
	
    /** Preference name for enabling backups */
    public static final String PREFKEY_ENABLE_BACKUPS    = "com.jaltatia.sce.callflow.enableFlowBackup";      //$NON-NLS-0$
    
    /** Preference name for the number of backup copies to keep */
    public static final String PREFKEY_NUM_BACKUPS       = "com.jaltatia.sce.callflow.numBackups";           //$NON-NLS-0$
    
    /** Preference name for the maxstale value for default_root_document disconnectcacheable::maxstale */
    public static final String PREFKEY_ROOT_DISCONNECT_CACHE_MAXSTALE = "com.jaltatia.sce.callflow.rootDisconnectCacheMaxStale"; //$NON-NLS-0$
    
	/** Preference name for display an information dialog when code generation fails */
	public static final String PREFKEY_DISPLAY_CODEGEN_ERROR_DIALOG = "com.jaltatia.sce.callflow.displayCodegenErrorDialog"; //$NON-NLS-0$	
	
	/** Name of the property set on an IJavaProject resource used to store a list of referenced application flow modules */
	public static final String KEY_FLOW_MODULE_REFERENCES = "callflow-references";			//$NON-NLS-0$;
	
	/** Resource type for Grammar Slot resources */
	public static final String RESOURCE_TYPE_GRAMMAR_SLOT = "com.jaltatia.sce.grammars.slot";			//$NON-NLS-0$;	

	/** The resource type for a textset file */
	public static final String RESOURCE_TYPE_TEXTSET = "com.jaltatia.sce.textsets";			//$NON-NLS-0$;
	
	/** The resource type for a textset text item */
	public static final String RESOURCE_TYPE_TEXTSET_TEXT = "com.jaltatia.sce.textsets.textsetText";			//$NON-NLS-0$;
	
	/** The resource type for a subflow return point */
	public static final String RESOURCE_TYPE_SUBFLOW_RETURN = "com.jaltatia.sce.callflow.subflow.returnpoint";	//$NON-NLS-0$;
	
	/** The resource type for a callflow event */
	public static final String RESOURCE_TYPE_CALLFLOW_EVENT = "com.jaltatia.sce.callflow.eventtype";		//$NON-NLS-0$;
	
	/** The resource type for a theme change */
	public static final String RESOURCE_TYPE_THEME_CHANGE = "com.jaltatia.sce.callflow.themechange";			//$NON-NLS-0$;	
    
	
	/**
	 * The name of the callflow preference used to decide to validate all callflows
	 * on plugin startup.
	 */
	public static final String PREFKEY_VALIDATE_ONSTARTUP = "validateOnStartup"; //$NON-NLS-0$	
	
	/**
	 * The name of the callflow preference which contains the date/time of
	 * the last validation of callflows on plugin startup
	 */
	public static final String PREFKEY_LASTVALIDATE_TIME = "lastValidateTime"; //$NON-NLS-0$
	
}
