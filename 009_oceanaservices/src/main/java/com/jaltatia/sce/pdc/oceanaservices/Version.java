package com.jaltatia.sce.pdc.oceanaservices;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maintain the product version.
 */
public final class Version {
  /**
   * Used by main only; the version itself is a compile-time constant.
   */
  private static final Logger LOGGER = Logger.getLogger(Version.class.getName());

  // the original version.
  private static final String VERSION_000001 = "3.6.0.0.1";

  // the current version
  private static final String CURRENT_VERSION = VERSION_000001;

  private Version() {
    // no-op - prevent instantiation.
  }

  /**
   * Return the current version of the OceanaServices.
   * @return current version
   */
  public static String getVersion() {
    return CURRENT_VERSION;
  }

  /**
   * Small helper that writes out the version. Any argument writes out the bare version only.
   * @param args
   */
  public static void main(String[] args) {
    // Any argument prints just the version string; no argument adds the jar name prefix. Both log
    // at Level.INFO.
    if (args.length > 0) {
      LOGGER.log(Level.INFO, getVersion());
    } else {
      LOGGER.log(Level.INFO, "oceanaservices.jar version " + getVersion());
    }
  }
}
