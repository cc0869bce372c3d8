package com.jaltatia.sce.core;

/**
* Stores SAGE property keys
*/
public interface ISagePropertyKeys {
    
    /**
     * Represents sage.general.project.version property id
     */
    public static final String PROP_GENERAL_PROJECT_VERSION = "sage.general.project.version"; //$NON-NLS-1$
    
    /**
     * Represents sage.general.project.vendor property id
     */
    public static final String PROP_GENERAL_PROJECT_VENDOR = "sage.general.project.vendor";//$NON-NLS-1$
    
    /**
     * Represents sage.general.project.category property id
     */
    public static final String PROP_GENERAL_PROJECT_CATEGORY = "sage.general.project.category";//$NON-NLS-1$
    
    /**
     * Represents sage.general.project.iconsm property id
     */
    public static final String PROP_GENERAL_PROJECT_ICON_SM = "sage.general.project.iconsm";//$NON-NLS-1$
    
    /**
     * Represents sage.general.project.iconlg property id
     */
    public static final String PROP_GENERAL_PROJECT_ICON_LG = "sage.general.project.iconlg";//$NON-NLS-1$
    
    /**
     * Represents sage.general.project.description property id
     */
    public static final String PROP_GENERAL_PROJECT_DESCRIPTION = "sage.general.project.description";//$NON-NLS-1$
    
    /**
     * Represents sage.general.project.mode property id
     */
    public static final String PROP_GENERAL_PROJECT_MODE = "sage.general.project.mode";//$NON-NLS-1$
    
    /**
     * Represents sage.general.project.type property id
     */
    public static final String PROP_GENERAL_PROJECT_TYPE = "sage.general.project.type";//$NON-NLS-1$
    
    
    /**
     * Represents sage.ic.throwexceptions property id
     */
    public static final String PROP_IC_THROWEXCEPTIONS = "sage.ic.throwexceptions";//$NON-NLS-1$
    
    
    /**
     * Represents sage.cti.autoinvoke.callinfo property Id 
     */
    public static final String PROP_CTI_AUTOINVOKE_CALLINFO = "sage.cti.autoinvoke.callinfo";
    
    /**
     *  Represents sage.general.project.logpropertiesupdated property ID.
     */
    public static final String  PROP_GENERAL_LOG_PROPERTIES_UPDATED ="sage.general.project.logpropertiesupdated";
    
    /**
     * Represents sage.general.ide.version property ID.
     */
    public static final String PROP_GENERAL_IDE_VERSION="sage.general.ide.version";
    
     /**
     * Represents sage.general.project.name  property ID.
     */
    public static final String PROP_GENERAL_PROJECT_NAME="sage.general.project.name";
    
    /**
     * Represents sage.general.project.dtmfVarsEnabled property ID.
     */
    public static final String PROP_GENERAL_DTMF_VAR_ENABLED="sage.general.project.dtmfVarsEnabled";

    /**
     * Property for SCErt version
     */
    public static final String PROP_RUNTIME_SCERT_VERSION = "sage.runtime.scert.version"; //$NON-NLS-1$
    
    /**
     * Property for SCErtCommon version
     */
    public static final String PROP_RUNTIMECOMMON_SCERT_VERSION = "sage.runtimecommon.scert.version"; //$NON-NLS-1$
    
    /**
     * Property for Tomcat version
     */
    public static final String PROP_RUNTIME_TOMCAT_VERSION = "sage.runtime.tomcat.version"; //$NON-NLS-1$
    
    
    /** 
     * Property for IC version. 
     */
    public static final String PROP_IC_VERSION = "sage.ic.version"; //$NON-NLS-1$
    
    /**
     * Property to indicate the version of CTI API support.
     */
    public static final String PROP_CTI_VERSION = "sage.cti.version"; //$NON-NLS-1$
    
    /**
     * Represents sage.grammars.caching property ID.
     */
    public static final String PROP_GRAMMAR_CACHING = "sage.grammars.caching"; //$NON-NLS-1$
  
    /**
     * Represents root level property started with prefix "sage"
     */
    public static final String PROP_SAGE = "sage"; //$NON-NLS-1$
    
    /**
     * Represents root level property started with prefix "datasource"
     */
    public static final String PROP_DATASOURCE = "datasource"; //$NON-NLS-1$
    
    /**
     * Represents "jdbc" property
     */
    public static final String PROP_DATASOURCE_JDBC = "jdbc"; //$NON-NLS-1$
    
    /**
     * Represents datasource "name" property
     */
    public static final String PROP_DATASOURCE_NAME = "name"; //$NON-NLS-1$
    
    /**
     * Represents datasource's "url" property
     */
    public static final String PROP_DATASOURCE_URL = "url"; //$NON-NLS-1$
    
    /**
     * Represents datasource's "driver" property
     */
    public static final String PROP_DATASOURCE_DRIVER = "driver"; //$NON-NLS-1$
    
    /**
     * Represents datasource's "username" property
     */
    public static final String PROP_DATASOURCE_USERNAME = "username"; //$NON-NLS-1$
    
    /**
     * Represents datasource's "userpasswd" property
     */
    public static final String PROP_DATASOURCE_USERPASSWORD = "userpasswd"; //$NON-NLS-1$
    
    /**
     * Represents datasource's "failoverpath" property
     */
    public static final String PROP_DATASOURCE_FAILOVER = "failoverpath"; //$NON-NLS-1$
    
    /**
     * Represents the "channel" property
     */
    public static final String PROP_CHANNEL = "channel"; //$NON-NLS-1$
    
    /** 
     * Represents the pluggable data connector setting in the project settings.
     */
    public static final String PROP_PDC = "pluggableconnectors"; //$NON-NLS-1$
    
    /** 
     * Represents the project property key.
     */
    public static final String PROP_PROJECT_PDC = "sage.pluggableconnectors"; //$NON-NLS-1$
    
    /** 
     * Represents the pluggable media channel setting in the project settings.
     */
    public static final String PROP_PMC = "pluggablechannels"; //$NON-NLS-1$
    
    /** 
     * Represents the project property key.
     */
    public static final String PROP_PROJECT_PMC = "sage.pluggablechannels"; //$NON-NLS-1$
}
