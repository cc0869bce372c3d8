/*
 * Reports a fixed connector client version string through a static getter, and main prints it to
 * standard output without a newline.
 */
package com.jaltatia.sce.runtime.connectivity.ic.pdc;

public class ICConnectorClientVersion {
  
  private static final String CURRENT_VERSION = "07.00.18.01";
  
  public static String getVersion() {
    return CURRENT_VERSION;
  }
  
  public static void main(String[] args) {
    System.out.print(getVersion());
  }
}
