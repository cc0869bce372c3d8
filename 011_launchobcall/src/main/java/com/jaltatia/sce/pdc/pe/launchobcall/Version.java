package com.jaltatia.sce.pdc.pe.launchobcall;

/**
 * This class is part of the pdcobcall custom jar and determines its version.
 */
public class Version {

  private static final String CURRENT_VERSION = "07.00.18.01";

  public static String getVersion() {
    return (CURRENT_VERSION);
  }

  public static void main(String[] theArgs) {
    // Any argument prints the bare version with no newline, for scripts; none prints a labelled
    // line.
    if (theArgs.length > 0) {
      System.out.print(getVersion());
    } else {
      System.out.println("pdcobcall.jar version " + getVersion());
    }
  }
}
