/*
 * Defines an Eclipse breakpoint whose state lives entirely on a workspace marker. The constructor
 * creates and fills the marker inside a workspace runnable, and the getters read the id, display
 * message and type back from marker attributes. When reading the marker fails, the getters log the
 * error and fall back to an empty string or UNKNOWN. The no-argument constructor leaves the marker
 * unset, so a marker must be attached before any getter is used.
 */
package com.jaltatia.sce.core.debug.model;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Custom breakpoint for flow debugging.
 * Keeps its id and type in markers.
 */
public  class FlowBreakpoint extends Breakpoint {
  /**
   * The constant's name is stored as the type attribute and parsed back with valueOf, so renaming
   * a constant stops older markers from parsing.
   */
  public enum  BreakpointType { 
      DATA_NODE, FORM_NODE, DATA_ITEM, MODULE_NODE, UNKNOWN;
  };
  private final static String SCE_BREAKPOINT_ID = "sce.id";
  private final static String SCE_BREAKPOINT_TYPE = "sce.breaktype";
  
  public FlowBreakpoint() {
    super();
  }
  
  public FlowBreakpoint(final IResource resource, final String id, final String display, final BreakpointType type) throws CoreException {    
    IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
      public void run(IProgressMonitor monitor) throws CoreException {
        IMarker marker = resource.createMarker("com.jaltatia.sce.core.sce.breakpoint.marker");
        setMarker(marker);
        marker.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);
        marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
        marker.setAttribute(IBreakpoint.PERSISTED, Boolean.TRUE);
        marker.setAttribute(IBreakpoint.REGISTERED, Boolean.TRUE);
        marker.setAttribute(IMarker.MESSAGE, display);
        marker.setAttribute(SCE_BREAKPOINT_ID, id);
        marker.setAttribute(SCE_BREAKPOINT_TYPE, type.toString());
      }
    };
    // Running under the resource's marker rule groups marker creation and every attribute write
    // into one workspace operation.
    run(getMarkerRule(resource), runnable);
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.model.IBreakpoint#getModelIdentifier()
   */
  public String getModelIdentifier() {
    return "com.jaltatia.sce.sce.debug";
  }
  
  public String getId() {    
    try {
      return (String)getMarker().getAttribute(SCE_BREAKPOINT_ID);
    } catch (CoreException e) {
      Log.logException(e, CorePlugin.getPluginId());
      return "";
    }
  }
  
  public String getMessage() {    
    try {
      return (String) getMarker().getAttribute(IMarker.MESSAGE);
    } catch (CoreException e) {
      Log.logException(e, CorePlugin.getPluginId());
      return "";
    }
  }
  
  public BreakpointType getType() {
    String value;
    try {
      value = (String) getMarker().getAttribute(SCE_BREAKPOINT_TYPE);
    } catch (CoreException e) {
      value = "UNKNOWN";
      Log.logException(e, CorePlugin.getPluginId());
    } 
    
    // The fallback string is used only when reading the marker throws. Otherwise the stored text
    // must exactly match a constant name for valueOf to succeed.
    return BreakpointType.valueOf(value);
  }
}
