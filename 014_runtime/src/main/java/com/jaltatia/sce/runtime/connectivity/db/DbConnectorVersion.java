/*
 * Exposes a fixed connector version string through one static getter.
 */
package com.jaltatia.sce.runtime.connectivity.db;

public class DbConnectorVersion
{
  private static final String CURRENT_VERSION = "07.10.12.02";
  
  public static String getVersion()
  {
    return CURRENT_VERSION;
  }
}
