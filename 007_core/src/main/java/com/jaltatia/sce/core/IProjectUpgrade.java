package com.jaltatia.sce.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Implemented classes are intended to provide processing or
 * upgrading a Flow, Agent or Package project when it is opened.  
 */
public interface IProjectUpgrade {
 
			  /**
			   * Upgrade steps are compared as plain integers, so every new step must be larger
			   * than every existing one. A project stamped with step 2 gets every upgrade numbered
			   * above 2 applied in turn, while anything at 2 or below is treated as already done.
			   */
			  int VERSION_01_30_06  = 2;
			  
			  /**
			   * Version IDs are used to determine what upgrades have been performed on a project.
			   * Note that the version step numbers must NOT be changed.
			   */
			  
			  /**
			   * Upgrades performed for this release
			   */
			  public static final int VERSION_03_31_06  = 3;
			  /**
			   * MRCP:<br>
			   * Upgrade existing QC and Script language properties
			   */ 
			  public static final int VERSION_04_02_06 = 4;
			  
			  /**
			   * MRCP:<br>
			   * Upgrade MM recognition languages
			   */
			  public static final int VERSION_04_20_06 = 5;

			  
			  /**
			   * MRCP:<br>
			   * Upgrade MRCP session (MRCPSession->IMRCPSession, revomes MRCPSessionDescriptor) in agent projects.
			 * Remove MRCPCap information from sib descriptors.</p>
			 * Remove flow.servicedescription.AsrTtsCapabilities from module descriptors  
			 * or remove flow.serviece.asr_tts_capabilities from servecedisplay names
			 * or if MRCP V1 keep or delete flow.recognition.languages and flow.synthesis.languages if necessary 
			   */
			  
			  public static final int VERSION_04_21_06 = 6;
			  
			   /**
			   * MRCP:<br>
			   * Upgrade MRCPSessionDescriptor to SessionDescriptor (removes parentSessionID) in agent projects.
			   */
			  public static final int VERSION_05_20_06 = 7;
			  
			  /**
				* MRCP:<br>
				* Switch off event logging.
				*/
			  @Deprecated
			  public static final int VERSION_05_30_06 = 8;

			  /**
			   * MRCP:<br>
			   * Remove MRCP, QC and Script session descriptors
			   */
			  public static final int VERSION_06_05_06 = 9;
			  
			  /**
			   * Enable event logging
			   */
			  public static final int VERSION_06_09_06 = 10;

			  /**
			   * Add any location information to property store file.
			   */
			  public static final int VERSION_06_20_06 = 11;

			  /**
			   * Update messages.properties to be stored as per-language resource
			   * 
			   */
			  public static final int VERSION_06_27_06 = 12;
			  /**
			   * Replace MM files with JSPs
			   */
			  public static final int VERSION_07_05_06 = 13;
			  /**
			   *  Update sage.webapp version and related changes
			   */
			  public static final int VERSION_08_14_06 = 14;
			  /**
			   *  Update sage.general.project.name, sage.reporting.basedirectory and stores after copy-paste operations.
			   *  Remove MediaManagement module if project type is Agent.
			   */
			  public static final int VERSION_08_15_06 = 15;
			  
			  /**
			   * Switch Tomcat and Java versions
			   * Remove NeoCore library file if project type is Agent. 
			   */
			  public static final int VERSION_09_13_06 = 16;
			  
			  /**
			   * Use SSLImplementation
			   */
			  public static final int VERSION_10_06_06 = 17;
			  
			  // Version number for feature activate/deactivate
			  public static final int VERSION_11_07_06 = 18;

			  /*
			   * Upgrade IC property file
			   */
			  public static final int VERSION_10_19_06 = 19;
			  /*
			   * Updates to .classpath file if not compatible with PE
			   */
			  public static final int VERSION_11_09_06 = 20;
			  /*
			   * Updates project natures. 
			   */
			  public static final int VERSION_11_14_06 = 21;
			  /*
			   * Update run configurations
			   */
			  public static final int VERSION_11_29_06 = 22;

			  /*
			   * Update grammar.mappings, relevant javascripts, project version.
			   * Plus anything you would forget to add into this xx_xx_xx_jar.ant
			   * task in your Agent Flow project. 
			   * Remove deprecated libracies, upgrade generated web.xml version.
			   */
			  public static final int VERSION_12_08_06 = 23;

	                  /*
	                   * Update .DDL, relevant javascripts and laguages properties, project version.
	                   */
	                  public static final int VERSION_01_09_07 = 24;

        /*
         * Add/Remove MRCP Grammers in sage.webapp\web.xml and run configuration files. 
         */
    public static final int VERSION_01_23_07 = 25;
    
	  /*
       * Remove grammar.properties file from WebApp folder
       */
     public static final int VERSION_05_22_07 = 100;
     
      /*
       * Update the web.xml descriptor 
       */
     public static final int VERSION_05_23_07 = 101;
     
     /*
      * Update sage.webapp config when copy/paste project version update
      */
     public static final int VERSION_05_25_07 = 102;
     
     /*
      * Update telephoney scerun js file
      */
     public static final int VERSION_06_05_07 = 103;
       
     /*
      * Update TeleTap configurations in projectname.wpr file.
      */
     public static final int VERSION_06_27_07 = 104;
     
     /*
      * Update scert.xml file
      */
     public static final int VERSION_06_29_07 = 105;
     
     /*
      * APC of Text Handler support need trace property update
      */
     public static final int VERSION_07_20_07 = 106;
     
     /*
      * Update ProjectType property and JRE
      */
     public static final int VERSION_08_09_07 = 107;
     
     /*
      *Rename SREEntityRecognizer to SecureRandomEntityRecognizer
      */
     public static final int VERSION_08_10_07 = 108;
     
     /*
      *Replace GoogleTalk API
      */
     public static final int VERSION_10_30_07 = 109;
     
     /*APC(ACD,PC,APC) remove unnecessary Code from CCNativeLib.dll*/
     public static final int VERSION_01_17_08 = 200;
	  
	  /*log4j version upgrade*/
	 public static final int VERSION_01_25_08 = 201;
     
	   /*
		* Update scert.xml and CCNativeLib.dll for APC
		*/
	 public static final int VERSION_03_27_08 = 202;
	 
	 /** Major SCE Conference change*/
	 public static final int VERSION_04_07_08_1 = 203;
	 
	/** Adding WSDL.jar to libraries*/
	 public static final int VERSION_04_07_08_2 = 204;
	 
	/** Telephony loggging elements*/
	 public static final int VERSION_04_07_08_3 = 205;
	/** Update APC modules to support HTTPS*/
	 public static final int VERSION_04_23_08 = 206;
	 
	/** Update project to support new dependencies*/
	 public static final int VERSION_06_12_08 = 207;
	 
	 /** Update Pastetemplet to support new dependencies*/
	 public static final int VERSION_06_13_08 = 208;
	 
     /** Make defaultlogger configurable**/
	 public static final int VERSION_06_18_08 = 209;
	 
	   /*
			* Telephony Events disabled change
			*/
	 public static final int VERSION_10_22_08 = 210;
	 
	   /*
			* SCE to use AL's VI domain
			*/
	 public static final int VERSION_11_05_08 = 211;
	 
	   /*
			*add numberlookuprule and modifylanguage to CheckModuleDescriptor
			*/
	 public static final int VERSION_11_11_08 = 212 ;
	 
	   /*
			*Scert.xml file change
			*/
	 public static final int VERSION_01_20_09 = 213 ;
	 
	  /*
		* Switch JRE
		*/
	 public static final int VERSION_02_06_09 = 214 ;
	 
	 /*
		* log4j props file change
		*/
	public static final int VERSION_02_13_09 = 215 ;
	
	
	 /**
	  * The numbering jumps in blocks (25 to 100, 109 to 200, 218 to 250, 260 to 300, 302 to 400).
	  * Only the relative order matters to a comparison, so the gaps are harmless, but a value
	  * inserted into a gap must still be greater than everything already released.
	  */
	 public static final int VERSION_02_24_09 = 216 ;

	/** 
	 * To existing projects to update prop key name
	 */
	 public static final int VERSION_03_17_09  =  217;
	
	/*
	 *  conversationManager="enabled" is required in pea.xml 
	 *  if auto.inject.extended.feedback.keys/listen.level.key are enabled            
	 */
	 public static final int VERSION_04_06_09 = 218 ;
	 
	  /*
	 *  updateScert naming for key SCT-Timeout-xxx to EN-
	 */
	public static final int VERSION_05_19_09  =  250;
			  
	/*
	 *  specific jboss property name update.
	 */
	public static final int VERSION_06_02_09 = 251;
			   
	/*
	 *  DB Default Logger feature enablement
	 */
	public static final int VERSION_06_05_09 = 252;
	
	/*
	 *  update web.xml
	 */
	public static final int VERSION_07_24_09  =  253;
	
	/*
	 *  TAT, SOAP message tracing
	 */
	public static final int VERSION_08_20_09  =  254;
	
	/*
	 *  NCC changes to the ASR iteraction e.g nuance namespace-changed.
	 */
	public static final int VERSION_09_23_09  =  255;
	
	/*
	 *  OSGI log output.
	 */
	public static final int VERSION_09_30_09  =  256;
	
	 
     
	 
	 /*
	 *  remove EJB from project 
	 */
	public static final int VERSION_10_01_09  =  257;
	
	/*
	 *  Removing HTML Pull option
	 */
	public static final int VERSION_10_08_09  =  258;

	/*
	 *  Removal TASP/ISM. Changed Javascript File
	 */
	public static final int VERSION_10_14_09  =  259;

	/*
	 *  TAT HTTP Support
	 */
	public static final int VERSION_12_07_09  =  260;

	/*
	 *  Management Service  
	 */
	public static final  int VERSION_11_02_10  = 300;
	
	/**
	 *  Disabling SAT deletion and updates
	 */
	public static final int VERSION_11_23_10 = 301;
	
	/**
	 *  Added Entitylookup 
	 */
	public static final int VERSION_02_21_11 = 302;
	
	/**
	 * Step 400 starts a new block. An existing project whose stored version lies anywhere from 302
	 * to 399 would still count as older than 400 and receive this upgrade.
	 */
	public static final int VERSION_03_14_12  = 400;
	
	/**
	 * These values are persisted in project properties, so renumbering one would make existing
	 * projects skip or repeat an upgrade step.
	 */
	public static final int VERSION_03_16_12  = 401;
	
	/**
	 * Keep each constant unique. Two steps sharing one number could not be told apart when
	 * deciding which upgrades remain.
	 */
	public static final int VERSION_04_05_12  = 402;
	
	/**
	 * Version is only used, in order to save project properties.
	 * An option save button is only available if current project version is older than the IDE version.
	 */
	public static final int VERSION_06_18_12  = 403;
	
	/**
	 * Allow Candi-Message to contain Variable references
	 */
	public static final int VERSION_07_11_12  = 404;
	
	/**
	 * Allow ifc resource to be overwritten
	 */
	public static final int VERSION_08_13_12  = 405;
	
	/**
	 * New version of SceImport.build.xml required to support TextSets in localisation bundle import script.
	 */
	public static final int VERSION_01_30_13  = 406;
	
	
	/**
	 * A released step stays defined even without a description, because projects already stamped
	 * with 407 rely on it to mark where their upgrades stopped.
	 */
	public static final int VERSION_05_01_13  = 407;
	
	/*
	 * forceful change of project language 
	 */
	public static final int VERSION_06_27_13  = 408;
	
	/*
	 * JMS-MQ topics configuration 
	 */
	public static final int VERSION_07_24_13  = 409;
	
	/*
	 * Closing bigintegor spike in the database via replacing cti uuid 
	 */
	public static final int VERSION_09_13_13  = 410;
	
	
	/*
	 * handle changes in preferences for versioning to support GGME in SCE
	 */
	public static final int VERSION_11_17_2014  = 411;
	
	
	/**
	 * The date suffix here has a four-digit year, while earlier names use two digits. The name
	 * format plays no part in ordering; only the integer value does.
	 */
	public static final int VERSION_01_15_2015  = 412;
	
	/*
	 * Xml comments (MediaElement, MediaList, MediaPathsList, RestListElement, RestTestXmlElement)
	 * and improve initial checks done before the StartTest operation is executed on MRCP server.
	 */
	public static final int VERSION_05_26_2015 = 413;
	
	/*
	 * Can't to start a standard media file in LiveTest in SCE
	 */
	
	public static final int VERSION_09_18_2015 = 414;
	
	/*
	 * Delete  <copyfile overwrite="no"  src="${ide.path}/Tools/Builds/BUILD_FILES/build_agent_projects_4_imports.xml" dest="${LIB_DIR}" tofile="import.jar" /> line from ant build.xml file
	 */
	
	public static final int VERSION_10_09_2015 = 415;

	/*
	 * CAAS  Call  recording service
	 */

	public static final int VERSION_11_09_2015 = 416;
	
	/*
	 * FXTool   
	 */        
			  
	public static final int VERSION_01_04_2016 = 417;
			
	/*
	 * the first IDE version. Upgrading should not apply.
	 */
	public static final int PROJECT_IDE_VERSION_FIRST = 1;

	/**
	 * This value represents the version of IDE
	 */
	public static final int PROJECT_IDE_VERSION_CURRENT = VERSION_01_04_2016;
	
	/**
	 * Definition of the project upgrade extension point ID.
	 */
	String PROJECT_UPDATE_EXTENSION_POINT_ID = "com.jaltatia.sce.core.ddprojectupgrade";
	
	/**
	 * Upgrading a  Flow, Agent or Package project.
	 * @param currentProject project for upgrade
	 * @param previousVersion IDE version of a project before upgrade
	 * @param monitor Progress monitor to handle canceling
	 * @return result of operation
	 */
	public IStatus upgradingProject(IProject currentProject, int previousVersion, IProgressMonitor monitor)
	throws CoreException;
}
