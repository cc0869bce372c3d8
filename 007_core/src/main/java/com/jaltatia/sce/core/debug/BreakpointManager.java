package com.jaltatia.sce.core.debug;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.debug.model.FlowBreakpoint;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * BreakpointManager contains convenience functions for toggling and finding breakpoint settings.
 * This is really a glorified wrapper for the addition/removal of breakpoint objects and items.
 * 
 */
public class BreakpointManager {

	// - Fields ---------------------------------------------------------------

	private static BreakpointManager manager = null;

	// - Public ---------------------------------------------------------------

	/**
	 * Static getinstance.
	 */
	public static BreakpointManager getInstance() {
		// The instance is created on first request; the check and assignment are not synchronized.
		if (manager == null) {
			manager = new BreakpointManager();
		}
		return manager;
	}

	// - Public ---------------------------------------------------------------

	/**
	 * Adds a breakpoint.
	 * 
	 * @param resource The resource containing the breakpoint.
	 * @param project The name of the project.
	 * @param fullClassName The full class name of the flow block.
	 * @param type The class type of the that this breakpoint is associated with.
	 *
	 */
	public void addBreakpoint(final IResource resource, final String project, final String fullClassName, final FlowBreakpoint.BreakpointType type) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName;

		// Any failure while creating or registering is logged and swallowed, so callers get no
		// signal that the breakpoint was not added.
		try {
			// Without an element id the id and the display string are the same, e.g.
			// "proj:a.b.Flow" for project "proj" and class "a.b.Flow".
			FlowBreakpoint bk = new FlowBreakpoint(resource, breakpointId, breakpointId, type);
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bk);
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	/**
	 * Adds a breakpoint.
	 * 
	 * @param resource The resource containing the breakpoint.
	 * @param project The name of the project.
	 * @param fullClassName The full class name of the element.
	 * @param id The id of the element.
	 * @param display Hover tip display string.
	 * @param type The class type of the that this breakpoint is associated with.
	 *
	 */
	public void addBreakpoint(final IResource resource, final String project, final String fullClassName, final int id, final String display, final FlowBreakpoint.BreakpointType type) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName + "#" + Integer.toString(id);
		// The display string swaps the numeric id for the hover text, so "proj:a.b.Flow#7" may
		// display as "proj:a.b.Flow#Prompt"; lookups always use the id form, never this one.
		String breakpointDisplay = project + ":" + fullClassName + "#" + display;

		try {
			FlowBreakpoint bk = new FlowBreakpoint(resource, breakpointId, breakpointDisplay, type);
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bk);
		} catch (Exception e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	/**
	 * Enables a breakpoint.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The full class name of the element.
	 *
	 */
	public void enableBreakpoint(final String project, final String fullClassName) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName;
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);

		// findBreakPoint returns null when no breakpoint has this id, and the NullPointerException
		// that follows is not caught by this handler.
		try {
			bk.setEnabled(true);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	/**
	 * Enables a breakpoint.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The full class name of the element.
	 * @param id The id of the element.
	 *
	 */
	public void enableBreakpoint(final String project, final String fullClassName, final int id) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName + "#" + Integer.toString(id);
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);

		try {
			bk.setEnabled(true);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	// - Private --------------------------------------------------------------

	private BreakpointManager() {
	}
	
	/**
	 * Indicates whether this manager can handle this breakpoint object.
	 *
	 * @param breakpoint
	 */
	private boolean supportsBreakpoint(IBreakpoint breakpoint) {
		// Breakpoints from other debug models are skipped, since only those with this plugin's
		// model identifier are handled here.
		if (breakpoint.getModelIdentifier().equals(IFlowDebugConstants.ID_DEBUG_MODEL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Retrieve the breakpoint associated with the given id.
	 *
	 */
	public FlowBreakpoint findBreakPoint(final String id) {
		// Only breakpoints with the flow debug model identifier are returned, so the model check
		// in the loop repeats that filter.
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(IFlowDebugConstants.ID_DEBUG_MODEL);

		for (int i = 0; i < breakpoints.length; i++) {
			IBreakpoint breakpoint = breakpoints[i];
			if (!supportsBreakpoint(breakpoint)) {
				continue;
			}
			// The model id alone does not prove the type, so the cast below is guarded by this
			// check.
			if (!(breakpoint instanceof FlowBreakpoint)) {
				continue;
			}

			FlowBreakpoint flowBreakpoint = (FlowBreakpoint)breakpoint;
			String bkId = flowBreakpoint.getId(); 
			// The comparison is exact and case sensitive, and the first match wins if ids are
			// duplicated.
			if (bkId.equals(id))
				return flowBreakpoint;
		}

		// nothing found, return null
		return null;
	}

	/**
	 * Forces breakpoint update.
	 *
	 */
	public void updateBreakpoints() {
		// Firing a change event on each flow breakpoint makes listeners refresh their state
		// without the breakpoint itself changing.
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(IFlowDebugConstants.ID_DEBUG_MODEL);

		for (int i = 0; i < breakpoints.length; i++) {
			IBreakpoint breakpoint = breakpoints[i];
			if (!supportsBreakpoint(breakpoint)) {
				continue;
			}
			if (!(breakpoint instanceof FlowBreakpoint)) {
				continue;
			}

			// only flow breakpoints are refreshed
			DebugPlugin.getDefault().getBreakpointManager().fireBreakpointChanged(breakpoint);
		}
	}
	
	/**
	 * Removes breakpoint.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The method of the element.
	 *
	 */
	public void removeBreakpoint(final String project, final String fullClassName) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName;
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);

		// The boolean argument deletes the underlying marker as well; a null breakpoint from a
		// failed lookup is passed on unchecked.
		try {
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bk, true);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	/**
	 * Removes breakpoint.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The method of the element.
	 * @param id The id of the element.
	 *
	 */
	public void removeBreakpoint(final String project, final String fullClassName, final int id) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName + "#" + Integer.toString(id);
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);

		try {
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bk, true);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	/**
	 * Disables a breakpoint.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The method of the element.
	 *
	 */
	public void disableBreakpoint(final String project, final String fullClassName) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName;
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);

		try {
			bk.setEnabled(false);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	/**
	 * Disables a breakpoint.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The method of the element.
	 * @param id The id of the element.
	 *
	 */
	public void disableBreakpoint(final String project, final String fullClassName, final int id) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName + "#" + Integer.toString(id);
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);

		try {
			bk.setEnabled(false);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}
	
	/**
	 * Test if breakpoint exists.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The method of the element.
	 *
	 */
	public boolean breakpointExists(final String project, final String fullClassName) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName;
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);
		
		if (bk != null) return true;
		
		return false;
	}
	
	/**
	 * Test if breakpoint exists.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The method of the element.
	 * @param id The id of the element.
	 *
	 */
	public boolean breakpointExists(final String project, final String fullClassName, final int id) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName + "#" + Integer.toString(id);
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);
		
		if (bk != null) return true;
		
		return false;
	}
	
	/**
	 * Is breakpoint enabled.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The method of the element.
	 *
	 */
	public boolean breakpointEnabled(final String project, final String fullClassName) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName;
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);
		
		// A missing breakpoint, or one whose state cannot be read, counts as disabled.
		if (bk != null) {
			try {
				return bk.isEnabled();
			} catch (CoreException e) {}
		}
		
		return false;
	}
	
	/**
	 * Is breakpoint enabled.
	 * 
	 * @param project The name of the project.
	 * @param fullClassName The method of the element.
	 * @param id The id of the element.
	 *
	 */
	public boolean breakpointEnabled(final String project, final String fullClassName, final int id) {
		//create breakpoint id
		String breakpointId = project + ":" + fullClassName + "#" + Integer.toString(id);
		
		// retrieve the actual breakpoint
		FlowBreakpoint bk = findBreakPoint(breakpointId);
		
		if (bk != null) {
			try {
				return bk.isEnabled();
			} catch (CoreException e) {}
		}
		
		return false;
	}
	
	/**
	 * Return a list of enabled breakpoint IDs.
	 * 
	 */
	public Collection<String> getBreakpointList() {
		// Returns only enabled breakpoints, in id form; the list is empty, never null, when none
		// match.
		ArrayList<String> bkpts = new ArrayList<String>();
		
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(IFlowDebugConstants.ID_DEBUG_MODEL);

		for (int i = 0; i < breakpoints.length; i++) {
			IBreakpoint breakpoint = breakpoints[i];
			if (!supportsBreakpoint(breakpoint)) {
				continue;
			}
			if (!(breakpoint instanceof FlowBreakpoint)) {
				continue;
			}

			FlowBreakpoint flowBreakpoint = (FlowBreakpoint)breakpoint;
			
			try {
				// Breakpoints whose enabled state cannot be read are left out rather than ending
				// the scan.
				if (!flowBreakpoint.isEnabled()) continue;
				
				String bkId = flowBreakpoint.getId();
				bkpts.add(bkId);
			}
			catch (CoreException e) {
				continue;
			}
		}

		//nothing found, return empty list
		return bkpts;
	}
}
