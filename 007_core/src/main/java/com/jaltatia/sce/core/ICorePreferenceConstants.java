/*
 * Holds the preference-store keys and default values for core settings: simulator flags, language
 * and engine choices, project vendor and category, the codegen timestamp, the PDC category and the
 * truststore entries.
 */
package com.jaltatia.sce.core;

/**
 * This interface defines Constants used for the Core General Preferences.
 */
public interface ICorePreferenceConstants
{
  
  /**
   * CorePlugin sets this to true after its first VOX host check. A default localhost host is
   * therefore added at most once, even if the user later deletes every host; VOX is still
   * re-enabled whenever no hosts are left.
   */
  public static final String ADDED_DEFAULT_VOX_SIMULATOR = "com.jaltatia.sce.general.added.vox.simulator";
  /**
   * Works the same way as the VOX flag, for the VRUSM simulator host on port 3001. When no hosts
   * are left, the ping timeout is also set to 0.
   */
  public static final String ADDED_DEFAULT_VRUSM_SIMULATOR = "com.jaltatia.sce.general.added.vrusm.simulator";
  public static final String WORKSPACE_ASRLANGUAGES   = "com.jaltatia.sce.core.languages.asr";
  public static final String WORKSPACE_TTSLANGUAGES   = "com.jaltatia.sce.core.languages.tts";

  /**
   * These last-used keys begin with "jaltatia.com", not "com.jaltatia", so renaming them would lose
   * stored values.
   */
  public static final String LASTLANGUAGE             = "jaltatia.com.sce.core.lastlanguage";
  public static final String LASTASR                  = "jaltatia.com.sce.core.lastasr";
  public static final String LASTTTS                  = "jaltatia.com.sce.core.lasttts";
  public static final String LASTLOCALE               = "jaltatia.com.sce.core.lastlocale";  
  public static final String LASTLOCALEVERSION        = "jaltatia.com.sce.core.lastlocaleversion";  
  
  public static final String LAST_PROJECT_VENDOR      = "com.jaltatia.sce.core.projectvendor";
  public static final String LAST_PROJECT_CATEGORY    = "com.jaltatia.sce.core.projectcategory";
  public static final String ENABLED_TIMESTAMP_CODEGEN = "com.jaltatia.sce.core.enabletimestamp";
  public static final String LAST_PDC_CATEGORY_SELECTED = "com.jaltatia.sce.core.pdc.last.categoryselected";
                          
  public static final String DEFAULT_LASTLANGUAGE     = "english";
  public static final String DEFAULT_LASTASRTTS       = "en-us";
  public static final String DEFAULT_ASR              = "en-us";
  public static final String DEFAULT_TTS              = "en-us";
  /**
   * Certificate truststore location preference key
   */
  public static final String PREF_KEYSTORE_LOCATION = "keystore.location"; //$NON-NLS-1$
  /**
   * Certificate truststore password preference key
   */
  public static final String PREF_KEYSTORE_PASSWORD = "keystore.password"; //$NON-NLS-1$
}
