package com.jaltatia.sce.runtimecommon;

/**
 * The interface implemented to facilitate session variable event handling.
 * <p>
 * The interface is notified when session variables are added or deleted.
 */
public interface ISessionVariableChangeListener {
	
	/**
	 * Called after a session variable has been added; what the returned string is used for is left
	 * to the caller.
	 */
	public String variableAdded( com.jaltatia.sce.runtimecommon.IVariable sceVar );
	
	public String variableDeleted( com.jaltatia.sce.runtimecommon.IVariable sceVar );

}
