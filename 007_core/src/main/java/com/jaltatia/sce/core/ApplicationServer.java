package com.jaltatia.sce.core;

/**
 * An enumeration containing constants that represent the application
 * servers supported by the SCE.
 */
public enum ApplicationServer
{
  /** Tomcat6 application server. */
  Tomcat6
  {
    // Each constant supplies its own display and reference strings; adding a constant requires
    // implementing both abstract methods.
    @Override
    public String getDisplayString()
    {
      return "Apache Tomcat 6.0"; //$NON-NLS-1$
    }

    // Lowercase identifier used to reference this server type; each constant returns a distinct
    // value, so keep new ones distinct.
    public String getRefName()
    {
      return "tomcat6"; //$NON-NLS-1$
    }    
  },
  /** Tomcat7 application server. */
  Tomcat7
  {
    @Override
    public String getDisplayString()
    {
      return "Apache Tomcat 7.0"; //$NON-NLS-1$
    }
    
    public String getRefName()
    {
      return "tomcat7"; //$NON-NLS-1$
    }
  },
  /** Tomcat8 application server. */
  Tomcat8
  {
    @Override
    public String getDisplayString()
    {
      return "Apache Tomcat 8.0"; //$NON-NLS-1$
    }
    
    public String getRefName()
    {
      return "tomcat8"; //$NON-NLS-1$
    }
  },
  /** WebSphere application server. */
  WebSphere
  {
    @Override
    public String getDisplayString()
    {
      return "IBM WebSphere"; //$NON-NLS-1$
    }
    
    public String getRefName()
    {
      return "websphere"; //$NON-NLS-1$
    }
  },
  /** WebLogic application server. */
  WebLogic
  {
    @Override
    public String getDisplayString()
    {
      return "Oracle WebLogic"; //$NON-NLS-1$
    }
    
    public String getRefName()
    {
      return "weblogic"; //$NON-NLS-1$
    }
  },
  /** JBoss AS7 application server */
  JBossAS
  {
    // No @Override here, unlike the other constants, but it still implements the abstract method
    // declared below.
    public String getDisplayString()
    {
      return "JBoss AS7"; //$NON-NLS-1$
    }
    
    public String getRefName()
    {
      return "jboss"; //$NON-NLS-1$
    }
  };
  
  /**
   * Retrieves a user-presentable string for this application server.
   * @return The display string
   */
  public abstract String getDisplayString();
  
  /**
   * Returns a string that can be used to reference this server type
   */
  public abstract String getRefName();
  
  /**
   * Builds one display string per constant, in declaration order, so index i of the result matches
   * values()[i]; a new constant appears here without further changes.
   */
  public static String[] getDisplayStrings() {
	  ApplicationServer[] values = values();
	  int length = values.length;
	  String[] strings = new String[length];
	  
	  for (int i = 0; i < length; i++) {
		  strings[i] = values[i].getDisplayString();
	  }
	  
	  return strings;
  }  
  
}
