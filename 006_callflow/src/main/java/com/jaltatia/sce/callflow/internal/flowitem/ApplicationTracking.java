/*
 * Root flow item whose accepted child types are limited to the Trace, Report and ReportAlarm
 * classes.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * Tracking entries for the application
 */
public class ApplicationTracking extends RootFlowItem {
  private static final Class[] TRACKING_CHILD_TYPES = new Class[] {
    Trace.class, Report.class, ReportAlarm.class };

  @Override
  protected Class[] getSupportedChildTypes() {
    // Returns the shared static array itself, so changing it alters every instance.
    return TRACKING_CHILD_TYPES;
  };
}
