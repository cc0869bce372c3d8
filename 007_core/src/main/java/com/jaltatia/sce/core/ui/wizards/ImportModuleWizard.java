/*
 * Runs an Eclipse import wizard that turns a web archive, or a hand-entered definition, into one
 * or more reusable dialog module descriptors and installs them under the platform install's
 * modules directory. The first page inspects the chosen WAR in a fixed order. A recognized
 * OSDM/NDM version line yields descriptors generated from the static tables here. An embedded
 * data/project.module yields descriptors parsed from it. Anything else lets the user give a count
 * and define each dialog by hand. All pages share descriptorList and the canFinish flag, which the
 * pages set directly, and performFinish then copies the WAR, writes project.module and refreshes
 * the module manager.
 */
package com.jaltatia.sce.core.ui.wizards;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.io.ZipArchive;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.internal.modules.ModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleLanguage;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleParam;
import com.jaltatia.sce.core.modules.IModuleRef;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The import wizard for adding a web archive module to the workspace as a
 * reusable dialog.
 */
public class ImportModuleWizard extends Wizard implements IImportWizard {

  /**
   * Used to determine version of an OSDM that is being imported.
   */
  private static class OSDMVersion {
    /**
     * Kinds of archive the version line can identify. Unknown is the reset value and the only one
     * that keeps isValid false whatever version text is found. generateOSDMDescriptor has a case
     * for every other constant, so a new constant needs a case there too, or the default branch
     * throws for that archive.
     */
    private static enum OSDMType {
      Unknown,
      OSDM_CORE,
      OSDM_NAME,
      OSDM_ADDRESS,
      NDM_CORE,
      NDM_TWO_CORE,
      NDM_NAME,
      NDM_ADDRESS,
      NDM_SIX_ONE_CORE
    }
    /**
     * Update history for Speechworks OSDM .war files
     */
    private static final String OSDM_NAME_VERSION_STRING = "Name OpenSpeech Dialog Module ";
    private static final String OSDM_ADDRESS_VERSION_STRING = "Address OpenSpeech Dialog Module ";
    /**
     * The _1 variants are tested only after their plain counterparts have failed to match. They
     * mark lines whose version uses dashes, which extractDMInfo turns into dots before cutting the
     * version out.
     */
    private static final String OSDM_ADDRESS_VERSION_STRING_1 = "SpeechWorks Address OpenSpeech DialogModule (Build OSDM";
    private static final String OSDM_CORE_VERSION_STRING = "Core OpenSpeech DialogModule ";
    private static final String OSDM_CORE_VERSION_STRING_1 = "SpeechWorks ScanSoft Core OpenSpeech DialogModules (Build OSDM";
    /**
     * Update Histories for Nuance .war files
     */
    private static final String NDM_CORE_VERSION_STRING_5_0 = "Nuance DialogModule";
    /**
     * Each NDM marker is found with indexOf, but the text after it is cut at a fixed offset
     * counted from the start of the line. These markers are therefore expected to open the first
     * line of the version file being read.
     */
    private static final String NDM_CORE_VERSION_STRING_5_2 = "Nuance Dialog Modules  5";
    private static final String NDM_NAME_VERSION_STRING_5_2 = "Name Nuance Dialog Module";
    private static final String NDM_ADDRESS_VERSION_STRING_5_2  =  "Address Nuance Dialog Module"; 
    /**
     * Update history for NDM 6.1
     */
    private static final String NDM_CORE_VERSION_STRING_6 = "Nuance Dialog Modules  6";
    
    /**
     * State written by inspectWarFile and read by the wizard. clear resets all four fields, so a
     * failed or unrecognized inspection never leaves data behind from an earlier WAR.
     */
    private String osdmVersion = "";
    private String osdmEntryPoint = "";
    private OSDMType osdmType = OSDMType.Unknown;
    private boolean valid = false;

    OSDMVersion() {
      clear();
    }

    /**
     * Clears existing state.
     */
    private void clear() {
      this.osdmType = OSDMType.Unknown;
      this.valid = false;
      this.osdmVersion = "";
      this.osdmEntryPoint = "";
    }
    
    /**
     * Tests the markers in a fixed order, and the first match wins; it sets osdmType and the
     * offset where the version text starts. For the OSDM markers that offset is the marker length.
     * For the NDM markers the line is first cut to what follows the marker and trimmed, so the
     * offset becomes zero. If no marker matches, index stays -1, no version is stored and the type
     * stays Unknown.
     */
    private void extractDMInfo(String updateHistory) {
      int index = -1;
      
      // the version is read relative to the start of the line
      if ((index = updateHistory.indexOf(OSDM_NAME_VERSION_STRING)) != -1) {
        this.osdmType = OSDMType.OSDM_NAME;
        // OSDM_NAME_VERSION_STRING is 30 characters long, so a line that begins with it followed
        // by "3.0.1 (build 7)" yields the characters at offsets 30 to 35, "3.0.1 ". Trimming then
        // gives "3.0.1".
        index = OSDM_NAME_VERSION_STRING.length();
      } else if ((index = updateHistory.indexOf(OSDM_CORE_VERSION_STRING)) != -1) {
        this.osdmType = OSDMType.OSDM_CORE;
        index = OSDM_CORE_VERSION_STRING.length();
      } else if ((index = updateHistory.indexOf(OSDM_CORE_VERSION_STRING_1)) != -1) {
        this.osdmType = OSDMType.OSDM_CORE;
        index = OSDM_CORE_VERSION_STRING_1.length();
        // Dashes become dots before the version is cut, so a build written as 2-1-0 after the
        // marker is stored as 2.1.0. The replacement covers the whole line, but only the six
        // characters after the marker are kept.
        updateHistory = updateHistory.replace('-', '.');
      } else if ((index = updateHistory.indexOf(OSDM_ADDRESS_VERSION_STRING)) != -1) {
        this.osdmType = OSDMType.OSDM_ADDRESS;
        index = OSDM_ADDRESS_VERSION_STRING.length();
      } else if ((index = updateHistory.indexOf(OSDM_ADDRESS_VERSION_STRING_1)) != -1) {
        this.osdmType = OSDMType.OSDM_ADDRESS;
        updateHistory = updateHistory.replace('-', '.');
        index = OSDM_ADDRESS_VERSION_STRING_1.length();
      } else
      if ((index = updateHistory.indexOf(NDM_CORE_VERSION_STRING_5_0)) != -1) {
        this.osdmType = OSDMType.NDM_CORE;
        // Drops the marker plus the single character after it, measured from offset zero rather
        // than from where the marker was found. The trimmed remainder then begins with the
        // version, which the shared code below reads from offset zero.
        updateHistory = updateHistory.substring(NDM_CORE_VERSION_STRING_5_0.length() + 1);
        updateHistory = updateHistory.trim();
        index = 0;
      } else
      if ((index = updateHistory.indexOf(NDM_CORE_VERSION_STRING_5_2)) != -1) {
        this.osdmType = OSDMType.NDM_TWO_CORE;
        // Cuts at the marker length minus one so the digit that ends the marker stays in the
        // result. A line made of the marker followed by ".2.1 rev" becomes "5.2.1 rev", and the
        // six-character cut and trim give "5.2.1".
        updateHistory = updateHistory.substring(NDM_CORE_VERSION_STRING_5_2.length() - 1);
        updateHistory = updateHistory.trim();
        index = 0;
      } else 
      if ((index = updateHistory.indexOf(NDM_ADDRESS_VERSION_STRING_5_2)) != -1) {
        this.osdmType = OSDMType.NDM_ADDRESS;
        updateHistory = updateHistory.substring(NDM_ADDRESS_VERSION_STRING_5_2.length() + 1);
        updateHistory = updateHistory.trim();
        index = 0;
      } else
      if ((index = updateHistory.indexOf(NDM_NAME_VERSION_STRING_5_2)) != -1) {
        this.osdmType = OSDMType.NDM_NAME;
        updateHistory = updateHistory.substring(NDM_NAME_VERSION_STRING_5_2.length() + 1);
        updateHistory = updateHistory.trim();
        index = 0;
      } else
      if ((index = updateHistory.indexOf(NDM_CORE_VERSION_STRING_6)) != -1) {
        this.osdmType = OSDMType.NDM_SIX_ONE_CORE;
        // Same cut as the 5.2 core marker: the final digit of the marker is kept as the first
        // character of the version.
        updateHistory = updateHistory.substring(NDM_CORE_VERSION_STRING_6.length() - 1);
        updateHistory = updateHistory.trim();
        index = 0;
      }
      
      // Takes up to six characters from the offset, then trims them. For example, "5.2.1 build"
      // becomes "5.2.1". A shorter remainder is taken whole.
      if (index != -1) {
        this.osdmVersion = updateHistory.substring(index, Math.min(index + 6, updateHistory.length()));
        this.osdmVersion = this.osdmVersion.trim();
      }
      // Validity requires a known type and a non-empty version string.
      if (!this.osdmType.equals(OSDMType.Unknown)  && this.osdmVersion.length() > 0) {
        this.valid = true;
      }
    }

    public OSDMVersion.OSDMType getOsdmType() {
      return this.osdmType;
    }

    /**
     * Returns the version of OSDM that was specified in the WAR file's version data.
     * 
     * @return the OSDM version that was specified in the WAR file's version data
     */
    public String getOsdmVersion() {
      return osdmVersion;
    }

    /**
     * Returns true if the osdm parameters (type/version) represent a valid osdm.  
     * Note: Does not guarantee that all OSDM module data is correct.
     * 
     * @return true if successfully differentiated OSDM component data; otherwise, false is returned.
     */
    public boolean isValid() {
      return valid;
    }

    /**
     * Returns the entry point for the osdm.
     * 
     * @return the WAR file name without its extension.
     */
    public String getOsdmEntryPoint() {
      return osdmEntryPoint;
    }

    /**
     * Inspects the update history and sets this object's state accordingly.
     * 
     * @param warFile the WAR file to inspect for OSDM data.
     */
    public void inspectWarFile(File warFile) {
      // Resetting first means any early return or swallowed exception below leaves the object
      // invalid. The wizard reads that state as "not an OSDM/NDM archive".
      clear();
      
      ZipArchive warArchive = null;
      InputStream osdmInStream = null;
      InputStream ndmInStream = null;
      try {
        // The archive is opened read-only. Both candidate entries are requested up front, and the
        // finally block closes each stream that was returned, whether or not it was read.
        warArchive = new ZipArchive(new ZipFile(warFile, ZipFile.OPEN_READ));
        osdmInStream = warArchive.getInputStream("UpdateHistory.txt");
        ndmInStream = warArchive.getInputStream("version/version.txt");
        
        BufferedReader reader = null;
        
        // UpdateHistory.txt wins when both entries exist; version/version.txt is read only when
        // the first is absent. With neither entry the method returns with the cleared state, and
        // the finally block still closes the archive.
        if (osdmInStream != null) {
          reader = new BufferedReader(new InputStreamReader(osdmInStream));
        } else if (ndmInStream != null) {
          reader = new BufferedReader(new InputStreamReader(ndmInStream));
        }
        if (reader == null) {
          return;
        }

        // Only the first line is examined. An empty file gives null here, the indexOf call inside
        // extractDMInfo then throws, and the catch below swallows it, so the state stays as clear
        // left it.
        String updateHistory = reader.readLine();
        reader.close();

        extractDMInfo(updateHistory);
        // The entry point is the WAR file name with a trailing .war removed, so "coredm.war" gives
        // "coredm"; a name with any other ending is kept whole. generateOSDMDescriptor appends
        // each module's path to this value.
        String entryPoint = warFile.getName();
        if (entryPoint.endsWith(".war"))
        	entryPoint = entryPoint.substring(0, entryPoint.length() - 4);
        osdmEntryPoint = entryPoint;
      } catch (Exception e) {
        // ignore problems
      } finally {
        // close streams for later write operation.
        if (osdmInStream != null) {
         try {
           osdmInStream.close();
         } catch (IOException e){
           Log.logException(e, CorePlugin.getPluginId());
         }
        }
        if (ndmInStream != null) {
          try {
            ndmInStream.close();
          } catch (IOException e) {
            Log.logException(e, CorePlugin.getPluginId());
          }
         }
        // The archive is closed after both entry streams. A close failure is only logged, so it
        // never turns a successful inspection into a failure.
        if (warArchive != null) {
          try {
            warArchive.closeZipArchive();
          } catch (IOException e) {
            Log.logException(e, CorePlugin.getPluginId());
          }
        }
      }
    }
  }
    
  /**
   * Used to blank the editor page's fields when it is given no descriptor.
   */
  static final String EMPTY_STRING = "";
  /**
   * Pairs of language root code and language name. Core module sets get every row. The single name
   * and address modules get only row 0, so reordering the rows changes those modules' only
   * language.
   */
  private static final String[][] OSDM2_LANGUAGES = {
    { "en-us", "english" },
    { "ce-hk", "cantonese" },
    { "de-de", "german" },
    { "en-au", "english_australia" },
    { "en-gb", "english_uk" },
    { "en-sg", "english_singapore" },
    { "es-mx", "spanish_mexico" },  
    { "es-us", "spanish_us" },
    { "fr-ca", "french_canada" },
    { "fr-fr", "french" },
    { "ja-jp", "japanese" },
    { "zh-tw", "mandarin" }
  };

  /**
   * Rows of module id, path appended to the WAR entry point, and description, used for the
   * OSDM_CORE type. With entry point "osdm", the first row gives the id OSDM_Alphanum and the
   * entry point "osdm/alphanum".
   */
  private static final String[][] OSDM2_CORE_MODULES = {
      { "OSDM_Alphanum", "/alphanum", "Collects a string of up to 20 letters and digits." },
      { "OSDM_CCExpDate", "/ccexpdate", "Collects the expiration date on a credit card." },
      { "OSDM_CreditCard", "/creditcard", "Collects a credit card number optionally obtaining the credit card name." },
      { "OSDM_Currency", "/currency", "Collects currency amounts." },
      { "OSDM_CustomContext", "/customcontext", "Collects custom recognition results using user-specified grammars." },
      { "OSDM_Date", "/date", "Collects a date which can be recognized in many different formats." },
      { "OSDM_Digits", "/digits", "Collects a string of up to 20 digits." },
      { "OSDM_NaturalNumbers", "/naturalnumbers", "Collects a numerical amount that can be recognized in many different formats." },
      { "OSDM_Phone", "/phone", "Collects a North American phone number following the North American Numbering Plan." },
      { "OSDM_Record", "/record", "Records a caller utterance returned as a waveform." },
      { "OSDM_SocialSecurity", "/socialsecurity", "Collects a 9-digit United States Social Security number." },
      { "OSDM_Time", "/time", "Collects a time of day in 12 hour or 24 hour times." },
      { "OSDM_YesNo", "/yesno", "Collects either an affirmative or negative response from the caller" },
      { "OSDM_ZipCode", "/zipcode", "Collects a five or nine-digit United States ZIP code." }
  };

  /**
   * Same layout and paths as the OSDM table, used for the NDM_CORE type with NDM_ ids.
   */
  private static final String[][] NDM_CORE_MODULES = {
    { "NDM_Alphanum", "/alphanum", "Collects a string of up to 20 letters and digits." },
    { "NDM_CCExpDate", "/ccexpdate", "Collects the expiration date on a credit card." },
    { "NDM_CreditCard", "/creditcard", "Collects a credit card number optionally obtaining the credit card name." },
    { "NDM_Currency", "/currency", "Collects currency amounts." },
    { "NDM_CustomContext", "/customcontext", "Collects custom recognition results using user-specified grammars." },
    { "NDM_Date", "/date", "Collects a date which can be recognized in many different formats." },
    { "NDM_Digits", "/digits", "Collects a string of up to 20 digits." },
    { "NDM_NaturalNumbers", "/naturalnumbers", "Collects a numerical amount that can be recognized in many different formats." },
    { "NDM_Phone", "/phone", "Collects a North American phone number following the North American Numbering Plan." },
    { "NDM_Record", "/record", "Records a caller utterance returned as a waveform." },
    { "NDM_SocialSecurity", "/socialsecurity", "Collects a 9-digit United States Social Security number." },
    { "NDM_Time", "/time", "Collects a time of day in 12 hour or 24 hour times." },
    { "NDM_YesNo", "/yesno", "Collects either an affirmative or negative response from the caller" },
    { "NDM_ZipCode", "/zipcode", "Collects a five or nine-digit United States ZIP code." }
  };
  
  /** 
   * NDM 5.2 CORE MODULES
   */
  private static final String NDM_SESSIONSTART = "NDM_Sessionstart";
  /**
   * Session ids are matched by equals to pick out the session rows in the 5.2 and 6.1 tables, both
   * while building them and in the shared parameter step.
   */
  private static final String NDM_SESSIONEND   = "NDM_Sessionend";
  /**
   * The second column has two roles here. Session rows carry a slash path that is appended after
   * "/controller". Every other row carries a bare name that becomes the default of an osdm input,
   * and all those rows share one entry point. For example, with entry point "ndm52", NDM_Date
   * gives "ndm52/controller/ndm" with osdm default "date", and the session start row gives
   * "ndm52/controller/sessionstart".
   */
  private static final String[][] NDM_TWO_CORE_MODULES = {
    { NDM_SESSIONSTART, "/sessionstart", "Starts an NDM session" },
    { "NDM_Alphanum", "alphanum", "Collects a string of up to 20 letters and digits." },
    { "NDM_CCExpDate", "ccexpdate", "Collects the expiration date on a credit card." },
    { "NDM_CreditCard", "creditcard", "Collects a credit card number optionally obtaining the credit card name." },
    { "NDM_Currency", "currency", "Collects currency amounts." },
    { "NDM_CustomContext", "customcontext", "Collects custom recognition results using user-specified grammars." },
    { "NDM_Date", "date", "Collects a date which can be recognized in many different formats." },
    { "NDM_Digits", "digits", "Collects a string of up to 20 digits." },
    { "NDM_NaturalNumbers", "naturalnumbers", "Collects a numerical amount that can be recognized in many different formats." },
    { "NDM_Phone", "phone", "Collects a North American phone number following the North American Numbering Plan." },
    { "NDM_Record", "record", "Records a caller utterance returned as a waveform." },
    { "NDM_SocialSecurity", "socialsecurity", "Collects a 9-digit United States Social Security number." },
    { "NDM_Time", "time", "Collects a time of day in 12 hour or 24 hour times." },
    { "NDM_YesNo", "yesno", "Collects either an affirmative or negative response from the caller" },
    { "NDM_ZipCode", "zipcode", "Collects a five or nine-digit United States ZIP code." },
    { NDM_SESSIONEND, "/sessionend", "Ends an NDM session" }
  };
  
  /** 
   * NDM 6.1 CORE MODULES
   */
  
  private static final String[][] NDM_SIX_CORE_MODULES = {
    { NDM_SESSIONSTART, "/sessionstart", "Starts an NDM session" },
    { "NDM_Alphanum", "/alphanum", "Collects a string of up to 20 letters and digits." },
	{ "NDM_SecAnsAlphaNum", "/secureansweralphanum", "Collects secure alphanumeric pin." },
	{ "NDM_CCExpDate", "/ccexpdate", "Collects the expiration date on a credit card." },
    { "NDM_CreditCard", "/creditcard", "Collects a credit card number optionally obtaining the credit card name." },
    { "NDM_Currency", "/currency", "Collects currency amounts." },
    { "NDM_CustomContext", "/customcontext", "Collects custom recognition results using user-specified grammars." },
    { "NDM_Date", "/date", "Collects a date which can be recognized in many different formats." },
    { "NDM_SecAnsDate", "/secureanswerdate", "Collects a secure date which can be recognized in many different formats." },
    { "NDM_Digits", "/digits", "Collects a string of up to 20 digits." },
    { "NDM_SecAnsDigits", "/secureanswerdigits", "Collects a secure string of digits up to 20." },
    { "NDM_SecAnsPhrase", "/secureanswerphrase", "Collects a secure phrase." },
    { "NDM_NaturalNumbers", "/naturalnumbers", "Collects a numerical amount that can be recognized in many different formats." },
    { "NDM_Phone", "/phone", "Collects a North American phone number following the North American Numbering Plan." },
    { "NDM_SecAnsPhone", "/secureanswerphone", "Collects a secure North American phone number following the North American Numbering Plan." },
    { "NDM_SocialSecurity", "/socialsecurity", "Collects a 9-digit United States Social Security number." },
    { "NDM_Time", "/time", "Collects a time of day in 12 hour or 24 hour times." },
    { "NDM_YesNo", "/yesno", "Collects either an affirmative or negative response from the caller" },
    { "NDM_ZipCode", "/zipcode", "Collects a five or nine-digit United States ZIP code." },
    { "NDM_Record", "/record", "Records a caller utterance returned as a waveform." },
    { NDM_SESSIONEND, "/sessionend", "Ends an NDM session" }
  };

  
  /**
   * Matched to NDM_SIX_CORE_MODULES by position, not by name: generateOSDMDescriptor reads row i
   * here for row i there. Both tables must keep the same 21 rows in the same order. The session
   * rows' ids are never read, because those rows get no ID input.
   */
  private static final String[][] NDM_SIX_CORE_IDS = {
	    { NDM_SESSIONSTART, "dm000" },
	    { "NDM_Alphanum", "dm001" },
		{ "NDM_SecAnsAlphaNum", "dm002" },
		{ "NDM_CCExpDate", "dm003" },
	    { "NDM_CreditCard", "dm004" },
	    { "NDM_Currency", "dm005" },
	    { "NDM_CustomContext", "dm006" },
	    { "NDM_Date", "dm007" },
	    { "NDM_SecAnsDate", "dm008" },
	    { "NDM_Digits", "dm009" },
	    { "NDM_SecAnsDigits", "dm010" },
	    { "NDM_SecAnsPhrase", "dm011" },
	    { "NDM_NaturalNumbers", "dm012" },
	    { "NDM_Phone", "dm013" },
	    { "NDM_SecAnsPhone", "dm014" },
	    { "NDM_SocialSecurity", "dm015" },
	    { "NDM_Time", "dm016" },
	    { "NDM_YesNo", "dm017" },
	    { "NDM_ZipCode", "dm018" },
	    { "NDM_Record", "dm019" },
	    { NDM_SESSIONEND, "dm020" }
	  };

  // used only to extract the OSDM build version from the war file.
  private OSDMVersion osdmVersion     = new OSDMVersion();
  /**
   * BUTTON_WIDTH is the width in pixels given to push buttons; CONTROL_SPACING is the pixel gap
   * between controls attached to one another in form layouts.
   */
  static  final int BUTTON_WIDTH     = 75;
  static  final int CONTROL_SPACING  = 5;
  /**
   * One file name serves two roles: it is the plugin icon that copyOSDMIcon copies, and it is the
   * large and small icon path set on every generated descriptor.
   */
  private static final String SCANSOFT_IMAGE_NAME = "scansoft.gif";
  /**
   * Column indexes into MODULE_PARAM_TABLE_COLUMNS. The header strings also serve as the cell
   * editor property names, so the cell modifiers map a property back to its column by comparing it
   * with the header at these indexes.
   */
  private static final int MODULE_PARAM_TABLE_COL_NAME  = 0;
  private static final int MODULE_PARAM_TABLE_COL_VALUE = 1;
  private static final int MODULE_PARAM_TABLE_COL_DESC  = 2;
  private static final String[] MODULE_PARAM_TABLE_COLUMNS = { "Name", "Default Value", "Description" };
  /**
   * Created in init. The selector page refers to the other two pages directly, to set its next
   * page and to reload their contents.
   */
  private ModuleSelectorPage moduleSelectorPage;
  private ModuleDescriptorDisplayPage moduleDisplayPage;
  private ModuleDescriptorInfoEditorPage descriptorEditPage;
  /**
   * Shared model for all pages. The selector page fills it, the editor page edits it in place, and
   * performFinish serializes it. It must stay a LinkedList because removeDescriptors casts it to
   * one.
   */
  private List<IModuleDescriptor> descriptorList;
  /**
   * Set directly by the pages rather than computed from page completion; canFinish() returns it
   * unchanged.
   */
  private boolean canFinish = false;

  /**
   * Starts with finish disabled and an empty list; init builds the pages.
   */
  public ImportModuleWizard() {
    setCanFinish(false);
    descriptorList = new LinkedList<IModuleDescriptor>();
  }

  /**
   * Returns the number of reusable dialog descriptors.
   * 
   * @return the number of module descriptors.
   */
  protected int getDescriptorCount() {
    return descriptorList.size();
  }

  /**
   * Returns the index of the specified descriptor if it exists in the wizard;
   * otherwise, -1 is returned.
   * 
   * @param descriptor the descriptor to search for.
   * 
   * @return The zero-based index of the descriptor; otherwise, -1.
   */
  protected int getIndexOfDescriptor(IModuleDescriptor descriptor) {
    // Matches by equals. The editor page's name listener uses this to find the row of the
    // descriptor being edited.
    return descriptorList.indexOf(descriptor);
  }

  /**
   * Returns the descriptor at the specified index in the list.
   * 
   * @param index The descriptor to return.  First element is at offset zero.
   * 
   * @return the requested descriptor.
   */
  protected IModuleDescriptor getModuleDescriptor(int index) {
    // Positions follow insertion order, which is also the combo order on both pages. An index
    // outside the list throws IndexOutOfBoundsException.
    return descriptorList.get(index);
  }

  /**
   * Sets the list of reusable dialog descriptors.
   * 
   * @param md the list of reusable dialog descriptors.
   */
  protected void setModuleDescriptors(IModuleDescriptor[] md) {
    // Replaces the contents rather than the list object, so the cast in removeDescriptors keeps
    // holding. A null array just empties the list.
    descriptorList.clear();
    if (md != null) {
      for (int i = 0; i < md.length;) {
        descriptorList.add(md[i++]);
      }
    }
  }

  /**
   * Adds the module descriptor to the descriptor list.
   * 
   * @param md the descriptor to add.
   */
  protected void addModuleDescriptor(IModuleDescriptor md) {
    descriptorList.add(md);
  }

  /**
   * Removes N elements from the end of the descriptor list.
   * 
   * @param num The number of elements to remove.
   */
  protected void removeDescriptors(int num) {
    // Removes from the tail until num removals are done or the list is empty; a num of zero or
    // less removes nothing. With five descriptors and a requested count of three, the caller
    // passes 2 and the last two are dropped.
    for (int i = num; i > 0 && !descriptorList.isEmpty(); i--) {
      ((LinkedList<IModuleDescriptor>)descriptorList).removeLast();
    }
  }

  /**
   * Sets the state of the wizard concerning whether the 
   * finished state can be set.
   * 
   * @param finish true indicates the wizard can complete
   * the task; otherwise, false is set.
   */
  protected void setCanFinish(boolean finish) {
    this.canFinish = finish;
  }
  
  /**
   * @see org.eclipse.jface.wizard.IWizard#canFinish()
   */
  public boolean canFinish() {
    return this.canFinish;
  }

  /**
   * Returns the absolute path to the OrchestrationDesigner modules directory.
   * 
   * @return the absolute path to the OrchestrationDesigner modules directory.
   */
  private String getModuleDirectoryPath() {
    // The modules suffix is appended directly to the install location's URL path, with no
    // separator added. Because a URL path uses forward slashes, inspectWarFile converts
    // backslashes before comparing a chosen path with this value by prefix.
    return new StringBuilder(Platform.getInstallLocation().getURL().getPath())
    .append("DialogDesigner/modules").toString();
  }

  /**
   * Returns the modules directory for the OrchestrationDesigner.
   * 
   * @return the modules directory for the OrchestrationDesigner.
   */
  private File getModulesDirectory() {
    return new File(getModuleDirectoryPath());
  }

  /**
   * Returns the selected web archive file to import.
   * 
   * @return the selected web archive file, or null if no WAR file import is selected.
   */
  private File getSourceWarFile() {
    // Reads the selector page's widgets directly, so it needs that page's controls to exist. A WAR
    // radio that is not selected means manual definition.
    if (moduleSelectorPage.radioWarFile.getSelection()) {
      return new File(moduleSelectorPage.warFileText.getText());
    }
    return null;
  }

  /**
   * Returns the directory for the imported war file.
   * 
   * @return the directory for the imported war file.
   */
  private File getImportedModuleDirectory() {
    File warFile = this.getSourceWarFile();
    String moduleName;
    // The module directory is named after the WAR file minus its last extension, so "dialogs.war"
    // gives "dialogs". In manual mode it is named after the first descriptor's module id, so the
    // list must not be empty, and renaming that descriptor changes where the files go.
    if (warFile != null) {
      String warName = this.getSourceWarFile().getName();
      moduleName = warName.substring(0, warName.lastIndexOf('.'));
    } else {
      IModuleDescriptor descriptor = this.getModuleDescriptor(0);
      moduleName = descriptor.getModuleId();
    }
    return new File(this.getModulesDirectory(), moduleName);
  }

  /**
   * Returns the project.module file for the imported web archive module.
   * 
   * @return the project.module file for the imported web archive module.
   */
  private File getImportedModuleDescriptorFile() {
    return new File(this.getImportedModuleDirectory(), "project.module");
  }

  /**
   * Creates the base directory location for the OrchestrationDesigner imported modules.
   * 
   * @return true if directory exists or directory was created successful; 
   * otherwise, false is returned.
   */
  private boolean createSageModulesDir() {
    IO.createDirectoryStructure(this.getModulesDirectory());
    return true;
  }

  /**
   * Creates the directory for the imported module.
   * 
   * @return true if directory exists or directory was created successful; 
   * otherwise, false is returned.
   */
  private boolean createImportedModuleDir() {
    File dir = this.getImportedModuleDirectory();
    // Creates only the last directory level. doModuleImport creates the modules directory first so
    // that the parent exists. An existing directory counts as success, so a reimport reuses it.
    if (!dir.exists() && !dir.mkdir()) { 
      return false;
    }
    return true;
  }

  /**
   * Copies the module war file to the directory for this import.
   * 
   * @return the number of bytes copied; -1 if there is no WAR file to copy.
   *
   * @throws IOException if there is an I/O error copying the file. 
   * @throws IllegalStateException if the source war is the same as the destination.
   */
  private int copyModuleWar() throws IOException {
    int length = 0;
    File sourceWar = this.getSourceWarFile();
    // In manual mode there is no WAR. The -1 tells doModuleImport there was nothing to copy, which
    // it treats as success.
    if (sourceWar == null) {
      return -1;
    }
    File warCopy = new File(this.getImportedModuleDirectory(), sourceWar.getName());
    // Stops a file from being copied onto itself. The exception is unchecked, so the IOException
    // and XMLSerializationException handlers in performFinish do not catch it.
    if (sourceWar.equals(warCopy)) {
      throw new IllegalStateException("Source WAR cannot be the destination WAR.");
    }
    // Returns the source size, cast to int, only when the destination already exists or could be
    // created; otherwise it returns 0. doModuleImport treats 0 as a copy failure, and an empty
    // source file is treated the same way.
    if (warCopy.exists() || warCopy.createNewFile()) {
      length = (int) sourceWar.length();
      IO.copyFile(sourceWar, warCopy);
    }
    return length;
  }

  /**
   * Creates a module descriptor file for the module descriptor 
   * contents represented by the input stream. 
   * 
   * @param contents the module descriptor data.
   * 
   * @return the number of bytes written.
   * 
   * @throws IOException if an I/O occurs while creating the module descriptor file.
   */
  private int createModuleDescriptor(InputStream contents) throws IOException {
    // Writes project.module into the imported module directory. doModuleImport judges success by
    // the byte count, so an empty stream counts as a failure.
    return IO.createFile(this.getImportedModuleDescriptorFile(), contents);
  }

  /**
   * Performs the module import operation.
   * 
   * @param moduleDescriptorStream the input stream containing the module descriptor data.
   * @param refreshModuleMgr true to refresh the module manager after a successful import.
   * 
   * @return true if the module was successfully imported; otherwise, false is returned.
   * 
   * @throws IOException if an I/O error occurs.
   */
  private boolean doModuleImport(InputStream moduleDescriptorStream, boolean refreshModuleMgr) throws IOException {
    // Each step runs only if the previous one succeeded, and each failure logs its own message.
    // Either way, exactly one dialog is shown at the end: an information box or a warning.
    boolean importSuccess = false;
    if (createSageModulesDir()) {
      if (createImportedModuleDir()) {
        int bytesCopied = copyModuleWar(); 
        if (bytesCopied > 0 || bytesCopied == -1) {
          if (createModuleDescriptor(moduleDescriptorStream) > 0) {
            // Callers pass false when more files must be written before the manager sees the
            // module, as the OSDM path does with its icon.
            if (refreshModuleMgr) {
              // force a refresh of the module manager.
              try {
                CorePlugin.getDefault().getModuleManager().refreshModules();
              } catch (Exception e) {
                Log.logException(e, CorePlugin.getPluginId());
              }
            }
            importSuccess = true;
          } else {
            Log.logErrorMessage("Error creating the module descriptor file.", CorePlugin.getPluginId());
          }
        } else {
          Log.logErrorMessage("Error copying the WAR file.", CorePlugin.getPluginId());
        }
      } else {
        Log.logErrorMessage("Error creating the directory for the imported module.", CorePlugin.getPluginId());
      }
    } else {
      Log.logErrorMessage("Error creating Orchestration Designer modules directory.", CorePlugin.getPluginId());
    }
    if (importSuccess) {
      // The wording follows the descriptor count: two or more give "dialogs were", one gives
      // "dialog was".
      MessageDialog.openInformation(this.getShell(), 
          "Import",
          new StringBuilder("The reusable dialog")
          .append(getDescriptorCount() > 1 ? "s were " :  " was ")
          .append("successfully imported into the ")
          .append("Orchestration Designer")
          .append(" environment")
          .toString());
    } else {
      MessageDialog.openWarning(this.getShell(), 
          "Import Error", 
          "There were one or more errors importing the selected module.\nCheck the error log for more details.");
    }
    return importSuccess;
  }

  /**
   * Returns a document representing the module descriptor in the wizard.
   * 
   * @return a document representing the module descriptor in the wizard.
   * 
   * @throws XMLSerializationException if there is an XML serialization error creating the DOM.
   * 
   */
  private Document getModuleDescriptorDocument() throws XMLSerializationException {
    // Builds a fresh DOM from descriptorList. More than one descriptor is written under a
    // ModuleList root, and exactly one is written as the document root itself. An empty list fails
    // the assertion, so this path needs at least one descriptor.
    Document xmlDoc = null;
    try {
      xmlDoc = XML.getNewDocument();
    } catch (Exception e) {
      throw new XMLSerializationException("Error creating new document", e);   
    }
    Assert.isNotNull(descriptorList);
    if (getDescriptorCount() > 1) {
      Element parent = (Element) xmlDoc.appendChild(xmlDoc.createElement("ModuleList"));
      for (IModuleDescriptor descriptor : descriptorList) {
        // Every descriptor exported through this path is forced to be called as a subdialog,
        // whatever was set on it before.
        descriptor.setForceSubdialogCall(true);
        descriptor.writeToXML(xmlDoc, parent);
      }
    } else {
      Assert.isTrue(getDescriptorCount() == 1);
      this.getModuleDescriptor(0).setForceSubdialogCall(true);
      this.getModuleDescriptor(0).writeToXML(xmlDoc, null);
    }
    return xmlDoc;
  }

  /**
   * Returns a stream representing the contents of the specified descriptor document.
   * 
   * @param dom the DOM to write.
   * 
   * @return the input stream representing the DOM.
   * 
   * @throws IOException if ar I/O error occurs.
   */
  private InputStream getDocumentStream(Document dom) throws IOException {
    // Serializes the DOM into a stream, which doModuleImport copies into project.module.
    XmlWriter writer = new XmlWriter();
    return writer.write(dom);
  }
  
  /**
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  public boolean performFinish() {
    try {
      // The radio state decides where the descriptor comes from. For the sage type, the WAR's own
      // data/project.module is copied byte for byte. For the other, OSDM and manual cases,
      // descriptorList is serialized.
      if (moduleSelectorPage.radioWarFile.getSelection()) {
        if (moduleSelectorPage.sageModuleRadio.getSelection()) {
          File sourceWar = this.getSourceWarFile();
          InputStream descriptorStream = extractSageDescriptor(sourceWar);
          boolean ret = doModuleImport(descriptorStream, true);
          descriptorStream.close();
          return ret;
        } else if (moduleSelectorPage.otherModuleRadio.getSelection()) {
          return this.doModuleImport(this.getDocumentStream(this.getModuleDescriptorDocument()), true);
        } else if (moduleSelectorPage.osdmModuleRadio.getSelection()) {
          // The import runs without a refresh, so the module manager is refreshed only once the
          // icon file is in place. The && skips the icon copy when the import has already failed.
          if (this.doModuleImport(getDocumentStream(this.getModuleDescriptorDocument()), false) && this.copyOSDMIcon()) {
            // forced refresh the modules if the OSDM import was successful
            try {
              CorePlugin.getDefault().getModuleManager().refreshModules();
              return true;
            } catch (Exception e) {
              Log.logException(e, CorePlugin.getPluginId());
              return false;
            }
          } else {
            return false;
          }
        } else {
          // Reached only when the WAR option is selected but none of the three type radios is.
          throw new IllegalStateException("Unsupported module import type.");
        }
      } else { // user must have selected manual definition
        return this.doModuleImport(getDocumentStream(this.getModuleDescriptorDocument()), true);
      }
    } catch (IOException e) {
      // Both checked failures are logged with a message for the user and end in false, which JFace
      // takes as a request to keep the wizard open.
      Log.logException(e, 
          "Error importing dialog", 
          "There was an I/O error importing the dialog(s). "
          + "Check the error log for exception details.", 
          CorePlugin.getPluginId());
    } catch (XMLSerializationException e) {
      Log.logException(e, 
          "Error importing dialog", 
          "There was an XML serialization error importing the dialog(s). "
          + "Check the error log for exception details.", 
          CorePlugin.getPluginId());
    }
    return false;
  }

  /**
   * Extracts the module descriptor for the WAR file.
   * 
   * @param warFile the file to extract the descriptor from.
   * 
   * @return an input stream which represents the contents of the module descriptor.
   * 
   * @throws IOException if an error occurs reading the descriptor.
   */
  protected InputStream extractSageDescriptor(File warFile) throws IOException {
    // Returns the stream of the data/project.module entry. inspectWarFile treats a null result as
    // a WAR without a module descriptor. The caller closes the stream it receives.
    ZipArchive warArchive = new ZipArchive(new ZipFile(warFile, ZipFile.OPEN_READ));
    return warArchive.getInputStream("data/project.module");
  }
  
  /**
   * Returns true if the module identified by the moduleName exists within
   * the module manager.
   * 
   * @param moduleName the name of the module to search for.
   * 
   * @return true if the module by the given name exists; otherwise, false is returned.
   */
  protected boolean moduleExists(String moduleName) {
    // Scans every descriptor known to the module manager and compares ids with case-sensitive
    // equals, so "Date" and "date" count as different modules.
    IModuleManager mgr = CorePlugin.getDefault().getModuleManager();
    for (IModuleDescriptor descriptor : mgr.getDescriptors()) {
      if (descriptor.getModuleId().equals(moduleName)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns true if the last inspected WAR file is a recognized OSDM/NDM.
   * 
   * @param warFile the war file to inspect.
   * 
   * @return true if the module is a recognized OSDM/NDM; otherwise, false is returned. 
   */
  protected boolean isScansoftOSDM(File warFile) {
    // The argument is not used. The answer comes from the last extractOSDMBuildHistory call, which
    // must therefore run first for the same file.
    return this.osdmVersion.isValid();
  }
  
  /**
   * Extracts and formats OSDM build and version data from the WAR file's version data.
   * 
   * @param warFile the file to inspect.
   */
  protected void extractOSDMBuildHistory(File warFile) {
    // Replaces the previous inspection's state, including when this inspection fails.
    this.osdmVersion.inspectWarFile(warFile);
  }
  
  /**
   * Builds one descriptor per row of the table for the inspected type, each with the inspected
   * entry point and version, then adds the provider, category, icons and common parameters to all
   * of them. It is called only after a valid inspection, so the default branch throws only for a
   * type that has no case here.
   */
  private IModuleDescriptor[] generateOSDMDescriptor(File warFile) {
    IModuleDescriptor[] descriptors = null;
    switch (this.osdmVersion.getOsdmType()) {
    case OSDM_CORE:
      // Each row becomes a descriptor that offers every row of OSDM2_LANGUAGES: 14 rows and 12
      // languages give 14 descriptors with 12 languages each.
      descriptors = new IModuleDescriptor[OSDM2_CORE_MODULES.length];
      for (int i = 0; i < OSDM2_CORE_MODULES.length; i++) {
        descriptors[i] = new ModuleDescriptor();
        descriptors[i].setModuleId(OSDM2_CORE_MODULES[i][0]);
        descriptors[i].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
                                           .append(OSDM2_CORE_MODULES[i][1]).toString());
        descriptors[i].setDescription(OSDM2_CORE_MODULES[i][2]);
        descriptors[i].setModuleVersion(this.osdmVersion.getOsdmVersion());
        for (int j = 0; j < OSDM2_LANGUAGES.length; j++) {
          IModuleLanguage lang = descriptors[i].newModuleLanguage();
          lang.setLanguageRoot(OSDM2_LANGUAGES[j][0]);
          lang.setLanguageName(OSDM2_LANGUAGES[j][1]);
          descriptors[i].addModuleLanguage(lang);
        }
      }
      break;
    case OSDM_NAME:
      // Name and address archives yield a single descriptor, with the fixed /controller path and
      // only the first language row.
      descriptors = new IModuleDescriptor[1];
      descriptors[0] = new ModuleDescriptor();
      descriptors[0].setDescription("Collects first names, last names, or both first and last names.");
      descriptors[0].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
                                         .append("/controller").toString());
      descriptors[0].setModuleId("OSDM_Name");
      descriptors[0].setModuleVersion(this.osdmVersion.getOsdmVersion());
      IModuleLanguage lang = descriptors[0].newModuleLanguage();
      lang.setLanguageRoot(OSDM2_LANGUAGES[0][0]);
      lang.setLanguageName(OSDM2_LANGUAGES[0][1]);
      descriptors[0].addModuleLanguage(lang);
      break;
    case OSDM_ADDRESS:
      descriptors = new IModuleDescriptor[1];
      descriptors[0] = new ModuleDescriptor();
      descriptors[0].setDescription("Collects United States residential, post office box, and rural route addresses.");
      descriptors[0].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
                                         .append("/controller").toString());
      descriptors[0].setModuleId("OSDM_Address");
      descriptors[0].setModuleVersion(this.osdmVersion.getOsdmVersion());
      // lang was declared in the OSDM_NAME case. All cases of a switch share one scope, so it is
      // reassigned here rather than declared again; language is reused the same way in
      // NDM_ADDRESS.
      lang = descriptors[0].newModuleLanguage();
      lang.setLanguageRoot(OSDM2_LANGUAGES[0][0]);
      lang.setLanguageName(OSDM2_LANGUAGES[0][1]);
      descriptors[0].addModuleLanguage(lang);
      break;
      
    case NDM_CORE:
       descriptors = new IModuleDescriptor[NDM_CORE_MODULES.length];
       for (int i = 0; i < NDM_CORE_MODULES.length; i++) {
         descriptors[i] = new ModuleDescriptor();
         descriptors[i].setModuleId(NDM_CORE_MODULES[i][0]);
         descriptors[i].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
                                      .append(NDM_CORE_MODULES[i][1]).toString());
         descriptors[i].setDescription(NDM_CORE_MODULES[i][2]);
         descriptors[i].setModuleVersion(this.osdmVersion.getOsdmVersion());
         for (int j = 0; j < OSDM2_LANGUAGES.length; j++) {
           IModuleLanguage l = descriptors[i].newModuleLanguage();
           l.setLanguageRoot(OSDM2_LANGUAGES[j][0]);
           l.setLanguageName(OSDM2_LANGUAGES[j][1]);
           descriptors[i].addModuleLanguage(l);
         }
       }
       break;
    case NDM_TWO_CORE:
      descriptors = new IModuleDescriptor[NDM_TWO_CORE_MODULES.length];
      for (int i = 0; i < NDM_TWO_CORE_MODULES.length; i++) {
        descriptors[i] = new ModuleDescriptor();
        descriptors[i].setModuleId(NDM_TWO_CORE_MODULES[i][0]);
        descriptors[i].setDescription(NDM_TWO_CORE_MODULES[i][2]);
        descriptors[i].setModuleVersion(this.osdmVersion.getOsdmVersion());
        // Session rows keep their own path under /controller and get no osdm input. All other rows
        // share the /controller/ndm entry point and differ only in the default value of the osdm
        // input.
        if (!(NDM_TWO_CORE_MODULES[i][0].equals(NDM_SESSIONSTART))
            && !NDM_TWO_CORE_MODULES[i][0].equals(NDM_SESSIONEND)) {

          descriptors[i].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
                                             .append("/controller/ndm").toString());
          IModuleParam param = descriptors[i].newModuleInput();
          param.setName("osdm");
          param.setDefaultValue(NDM_TWO_CORE_MODULES[i][1]);
          param.setDescription("A unique identifier for each instance of an OSDM used in an application.");
          descriptors[i].addInputParameter(param);
        } else {
          descriptors[i].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
                                             .append("/controller")
                                             .append(NDM_TWO_CORE_MODULES[i][1]).toString());
        }
        for (int j = 0; j < OSDM2_LANGUAGES.length; j++) {
          IModuleLanguage l = descriptors[i].newModuleLanguage();
          l.setLanguageRoot(OSDM2_LANGUAGES[j][0]);
          l.setLanguageName(OSDM2_LANGUAGES[j][1]);
          descriptors[i].addModuleLanguage(l);
        }
      }
      break;
      case NDM_NAME:
        descriptors = new IModuleDescriptor[1];
        descriptors[0] = new ModuleDescriptor();
        descriptors[0].setDescription("Collects first names, last names, or both first and last names.");
        descriptors[0].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
                                         .append("/controller").toString());
        descriptors[0].setModuleId("NDM_Name");
        descriptors[0].setModuleVersion(this.osdmVersion.getOsdmVersion());
        IModuleLanguage language = descriptors[0].newModuleLanguage();
        language.setLanguageRoot(OSDM2_LANGUAGES[0][0]);
        language.setLanguageName(OSDM2_LANGUAGES[0][1]);
        descriptors[0].addModuleLanguage(language);
        break;
      case NDM_ADDRESS:
        descriptors = new IModuleDescriptor[1];
        descriptors[0] = new ModuleDescriptor();
        descriptors[0].setDescription("Collects United States residential, post office box, and rural route addresses.");
        descriptors[0].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
                                           .append("/controller").toString());
        descriptors[0].setModuleId("NDM_Address");
        descriptors[0].setModuleVersion(this.osdmVersion.getOsdmVersion());
        language = descriptors[0].newModuleLanguage();
        language.setLanguageRoot(OSDM2_LANGUAGES[0][0]);
        language.setLanguageName(OSDM2_LANGUAGES[0][1]);
        descriptors[0].addModuleLanguage(language);
        break;
	case NDM_SIX_ONE_CORE:
	    descriptors = new IModuleDescriptor[NDM_SIX_CORE_MODULES.length];
	    for (int i = 0; i < NDM_SIX_CORE_MODULES.length; i++) {
	      descriptors[i] = new ModuleDescriptor();
	      descriptors[i].setModuleId(NDM_SIX_CORE_MODULES[i][0]);
	      descriptors[i].setDescription(NDM_SIX_CORE_MODULES[i][2]);
	      descriptors[i].setModuleVersion(this.osdmVersion.getOsdmVersion());
	      // Unlike the 5.2 table, every 6.1 row appends its own path directly to the entry point.
	      // Rows other than session start and end also get an ID input whose default comes from
	      // NDM_SIX_CORE_IDS at the same index; for example, row 9, NDM_Digits, gets dm009.
	      if (!(NDM_SIX_CORE_MODULES[i][0].equals(NDM_SESSIONSTART))
	          && !NDM_SIX_CORE_MODULES[i][0].equals(NDM_SESSIONEND)) {

	        descriptors[i].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
	                                           .append(NDM_SIX_CORE_MODULES[i][1]).toString());
	        IModuleParam param = descriptors[i].newModuleInput();
	        param.setName("ID");
	        param.setDefaultValue(NDM_SIX_CORE_IDS[i][1]);
	        param.setDescription("ID for the NDM.");
	        descriptors[i].addInputParameter(param);
	      } else {
	        // Session rows build the entry point the same way but get no ID input.
	        descriptors[i].setModuleEntryPoint(new StringBuilder(osdmVersion.getOsdmEntryPoint())
	                                           .append(NDM_SIX_CORE_MODULES[i][1]).toString());
	      }
	      for (int j = 0; j < OSDM2_LANGUAGES.length; j++) {
	        IModuleLanguage l = descriptors[i].newModuleLanguage();
	        l.setLanguageRoot(OSDM2_LANGUAGES[j][0]);
	        l.setLanguageName(OSDM2_LANGUAGES[j][1]);
	        descriptors[i].addModuleLanguage(l);
	      }
	    }
	    break;
    default:
      // The message includes the WAR path so it identifies the archive.
      throw new IllegalArgumentException(
          new StringBuilder("Unknown/unsupported OSDM/NDM war file: ")
              .append(warFile.getAbsolutePath()).toString());
    }

    // setup all descriptors from parameters common to all OSDM objects.
    if (descriptors != null) {
      for (int i = 0; i < descriptors.length; i++) {
        IModuleDescriptor descriptor = descriptors[i];
        // Applied to every generated descriptor: fixed provider and category strings, editable
        // inputs and outputs, and one icon file for both sizes. The casts hold because every
        // element was created as a ModuleDescriptor in the switch above.
        descriptor.setProviderName("Nuance");
        descriptor.setModuleCategory("Nuance");
        ((ModuleDescriptor)descriptor).setCanModifyInputs(true);
        ((ModuleDescriptor)descriptor).setCanModifyOutputs(true);
        descriptor.setIconLargePath(SCANSOFT_IMAGE_NAME);
        descriptor.setIconSmallPath(SCANSOFT_IMAGE_NAME);
        
        OSDMVersion.OSDMType type = this.osdmVersion.getOsdmType();
        OSDMVersion.OSDMType goodType = OSDMVersion.OSDMType.NDM_TWO_CORE;
        // Adds a dmname input and returncode and returnvalue outputs to every descriptor except
        // the session rows of NDM_TWO_CORE. The table lookup is reached only for that type,
        // because && stops first otherwise, and for that type the descriptor array and
        // NDM_TWO_CORE_MODULES have the same length, so i stays in range. Session rows of the 6.1
        // set do get these parameters.
        if (!(type.equals(goodType)  &&
            (NDM_TWO_CORE_MODULES[i][0].equals(NDM_SESSIONSTART)
             || NDM_TWO_CORE_MODULES[i][0].equals(NDM_SESSIONEND))) ) {
      
          IModuleParam param = descriptor.newModuleInput();
          param.setName("dmname");
          param.setDescription("A unique identifier for each instance of an OSDM used in an application.");
          descriptor.addInputParameter(param);
  
          param = descriptor.newModuleOutput();
          param.setName("returncode");
          param.setDescription("The return code describing OSDM execution results.  "
                               + "Consult the OSDM documentation for values and their meanings.");
          descriptor.addOutputParameter(param);
  
          param = descriptor.newModuleOutput();
          param.setName("returnvalue");
          param.setDescription("Depends on the returncode and the specific OSDM.  "
                               + "Consult the OSDM documentation for values and their meanings.");
          descriptor.addOutputParameter(param);
        }
      }
    }

    return descriptors;
  }

  private boolean copyOSDMIcon() throws IOException {
    InputStream imgData = null;
    try {
      // The icon is written into the imported module's directory under the name the descriptors
      // use. That directory must already exist, so this runs only after doModuleImport has
      // succeeded.
      File imgFile = new File(this.getImportedModuleDirectory() + File.separator + SCANSOFT_IMAGE_NAME);
      URL imgUrl = FileLocator.find(CorePlugin.getDefault().getBundle(), 
                                    new Path("icons/" + SCANSOFT_IMAGE_NAME), null);
      // The bundle stream is closed in the finally block even if writing fails. Success means a
      // non-empty file was written.
      imgData = imgUrl.openStream();
      int bytes = IO.createFile(imgFile, imgData);
      return bytes > 0;
    } finally {
      if (imgData != null) {
        imgData.close();
      }
    }
  }
  
  /**
   * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, 
   * org.eclipse.jface.viewers.IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    // Pages are added in this order, but navigation does not follow it. The selector page returns
    // its own nextPage, and the other two pages return null from getNextPage.
    moduleSelectorPage = new ModuleSelectorPage();
    descriptorEditPage = new ModuleDescriptorInfoEditorPage();
    moduleDisplayPage = new ModuleDescriptorDisplayPage();
    setWindowTitle("Import VXML Subdialog as Reusable Module");
    addPage(moduleSelectorPage);
    addPage(descriptorEditPage);
    addPage(moduleDisplayPage);
    setCanFinish(false);
  }

  private class ModuleSelectorPage extends WizardPage {
    /**
     * Target of the Next button; null disables it through canFlipToNextPage. Each validation
     * outcome sets it together with the page message, page completion and the wizard's finish
     * flag.
     */
    private IWizardPage nextPage;
    private Text warFileText;
    private Text moduleCountText;
    /**
     * The three type radios are exclusive. Only the sage radio starts enabled, and inspectWarFile
     * enables and selects whichever type the chosen WAR turns out to be.
     */
    private Button sageModuleRadio;
    private Button osdmModuleRadio;
    private Button otherModuleRadio;
    /**
     * The WAR radio and the manual radio share warManualListener, which switches the page between
     * the two sources.
     */
    private Button radioWarFile;
    private Button radioManualDefinition;

    ModuleSelectorPage() {
      super("ModuleSelectorPage", "Specify Import Details", null);
      setDescription("Select a Web archive file to import or to create the module definition.");
      this.nextPage = null;
    }

    private void setNextPage(IWizardPage next) {
      this.nextPage = next;
    }

    public void createControl(Composite parent) {
      // Captured as final so the browse listener can parent its FileDialog on it.
      final Shell shell = parent.getShell();
      ContextHelpSystem.setHelp(shell, "com.jaltatia.sce.help.ImportProject");
      
      Composite pageControl = new Composite(parent, SWT.NONE);
      pageControl.setLayout(new GridLayout());

      // add controls to select the WAR file to import.
      this.radioWarFile = new Button(pageControl, SWT.RADIO);
      radioWarFile.setText("Import VoiceXML subdialog from Web Archive (WAR) file");
      // WAR import is the default source; the manual radio starts unselected.
      radioWarFile.setSelection(true);

      Composite warFileControls = new Composite(pageControl, SWT.NONE);
      warFileControls.setLayout(new GridLayout(3, false));
      GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
      gd.horizontalIndent = 20;
      warFileControls.setLayoutData(gd);

      Label label = new Label(warFileControls, SWT.NONE);
      label.setText("Select WAR file");

      warFileText = new Text(warFileControls, SWT.BORDER);
      ContextHelpSystem.setHelp(warFileText, "com.jaltatia.sce.help.ImportProject");
      warFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      final Button browse = new Button(warFileControls, SWT.PUSH);
      ContextHelpSystem.setHelp(browse, "com.jaltatia.sce.help.ImportProject");
      browse.setText("Browse");
      gd = new GridData();
      gd.widthHint = BUTTON_WIDTH;
      browse.setLayoutData(gd);

      label = new Label(warFileControls, SWT.NONE);
      label.setText("Type:");
      gd = new GridData();
      gd.horizontalSpan = 3;
      label.setLayoutData(gd);

      Composite warTypeControl = new Composite(warFileControls, SWT.NONE);
      GridLayout gl = new GridLayout();
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      warTypeControl.setLayout(gl);
      gd = new GridData();
      gd.horizontalSpan = 3;
      gd.horizontalIndent = 20;
      warTypeControl.setLayoutData(gd);
      
      this.sageModuleRadio = new Button(warTypeControl, SWT.RADIO);
      ContextHelpSystem.setHelp(sageModuleRadio, "com.jaltatia.sce.help.ImportProject");
      sageModuleRadio.setText("Orchestration Designer reusable dialog (module)");
      sageModuleRadio.setSelection(true);
      
      this.osdmModuleRadio = new Button(warTypeControl, SWT.RADIO);
      ContextHelpSystem.setHelp(osdmModuleRadio, "com.jaltatia.sce.help.ImportProject");
      osdmModuleRadio.setText("Nuance NDM/OSDM");
      osdmModuleRadio.setEnabled(false);
      
      this.otherModuleRadio = new Button(warTypeControl, SWT.RADIO);
      ContextHelpSystem.setHelp(otherModuleRadio, "com.jaltatia.sce.help.ImportProject");
      otherModuleRadio.setText("Other/Unknown");
      otherModuleRadio.setEnabled(false);
      
      Composite countComposite = new Composite(warFileControls, SWT.NONE);
      countComposite.setLayout(new GridLayout(2, false));
      ((GridLayout)countComposite.getLayout()).marginWidth = 0;
      gd = new GridData();
      gd.horizontalSpan = 3;
      gd.horizontalIndent = 0;
      countComposite.setLayoutData(gd);
      
      label = new Label(countComposite, SWT.NONE);
      label.setText("Number of reusable dialogs contained in archive:");
      moduleCountText = new Text(countComposite, SWT.BORDER);
      ContextHelpSystem.setHelp(moduleCountText, "com.jaltatia.sce.help.ImportProject");
      gd = new GridData();
      gd.widthHint = 25;
      moduleCountText.setLayoutData(gd);
      // Enabled only when the WAR has no descriptor, so that the user can state how many dialogs
      // it holds.
      moduleCountText.setEnabled(false);

      // add a "manual definition" control.
      this.radioManualDefinition = new Button(pageControl, SWT.RADIO);
      radioManualDefinition.setText("Manually define module definition");

      label = new Label(pageControl, SWT.WRAP);
      gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
      gd.horizontalIndent = 25;
      label.setLayoutData(gd);
      label.setText("Select this option to create a module definition for a VoiceXML subdialog without importing a WAR file.\nThis can be used to integrate third party VoiceXML subdialogs.");

      // hookup some listeners
      browse.addSelectionListener(new SelectionListener() {
        public void widgetDefaultSelected(SelectionEvent e) {
        }

        // A chosen file is written into the text field and inspected at once. Cancelling the
        // dialog returns null and leaves the field and the state untouched.
        public void widgetSelected(SelectionEvent e) {
          FileDialog dlg = new FileDialog(shell, SWT.OPEN);
          // The filter only limits what the dialog offers; a path typed by hand with another
          // extension is still inspected when focus leaves the field.
          dlg.setFilterExtensions(new String[] { "*.war" });
          String file = dlg.open();
          if (file != null) {
            warFileText.setText(file);
            inspectWarFile();
          }
        }
      });

      // hookup the war focus listeners.
      warFileText.addFocusListener(new FocusAdapter() {
        // A typed path is inspected when the field loses focus rather than on every keystroke, so
        // a half-typed path is not opened.
        public void focusLost(FocusEvent e) {
          inspectWarFile();
        }
      });

      // Any text that is not an integer of at least 1 ends in the error branch, including the
      // empty string that inspectWarFile writes. The list is resized only while the other type is
      // selected. Otherwise, as when inspectWarFile writes a generated count, parsing is the only
      // effect.
      moduleCountText.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          try {
            int count = Integer.parseInt(moduleCountText.getText());
            if (count < 1) {
              // Zero and negative counts go to the same handler as text that will not parse, so
              // one message covers every bad entry.
              throw new NumberFormatException("negative number");
            }
            if (otherModuleRadio.getSelection()) {
              if (count >= getDescriptorCount()) {
                // Grows the list with default descriptors named after their 1-based position:
                // going from 1 to 3 adds newDialog2 and newDialog3. Shrinking removes from the
                // tail, so the descriptors that remain keep their edits.
                for (int i = getDescriptorCount(); i < count; i++) {
                  IModuleDescriptor tmp = createNewModuleDescriptor(new StringBuilder("newDialog")
                                                                    .append(i + 1).toString());
                  addModuleDescriptor(tmp);
                }
              } else {
                removeDescriptors(getDescriptorCount() - count);
              }
              setMessage(null);
              setNextPage(descriptorEditPage); 
              setPageComplete(true);
              setCanFinish(false);   
              // The editor page is reloaded so its combo lists the resized set and shows the first
              // descriptor.
              descriptorEditPage.loadContents();
            }
          } catch (NumberFormatException e1) {
            setMessage("The number of dialogs must be greater than zero.",
                       WizardPage.ERROR);
            setNextPage(null); 
            setPageComplete(false); 
            setCanFinish(false);   
          }  
        }
      });
   
      SelectionListener warManualListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          // A radio button sends a selection event to both the newly selected and the deselected
          // button. This code therefore runs twice per switch, and it reads the WAR radio's state
          // instead of using the event source.
          boolean warFile = radioWarFile.getSelection();
          if (warFile) {
            warFileText.setEnabled(true); 
            browse.setEnabled(true);
            sageModuleRadio.setEnabled(true);
            // Returning to the WAR option inspects the path again, which clears and rebuilds
            // descriptorList.
            inspectWarFile();
          } else { 
            // Manual mode keeps a list that already holds exactly one descriptor, even one from an
            // inspected WAR. Any other count is replaced by a single newDialog1.
            if (getDescriptorCount() != 1) {
              IModuleDescriptor[] tmp = new IModuleDescriptor[1];
              tmp[0] = createNewModuleDescriptor("newDialog1");
              setModuleDescriptors(tmp);
              descriptorEditPage.loadContents();
            }
            setMessage("Create the module definition.");
            setNextPage(descriptorEditPage); 
            setPageComplete(true);
            setCanFinish(false);
            warFileText.setEnabled(false);
            browse.setEnabled(false);
            sageModuleRadio.setEnabled(false);
            osdmModuleRadio.setEnabled(false);
            otherModuleRadio.setEnabled(false);
            moduleCountText.setEnabled(false);
          }
        }  
      };
      radioManualDefinition.addSelectionListener(warManualListener);
      radioWarFile.addSelectionListener(warManualListener);
      
      // finish the wizard page setup
      setControl(pageControl);
      // The page starts incomplete. Only an inspection or a switch to manual mode sets a next page
      // and completes it.
      setPageComplete(false);
      setCanFinish(false);   
    }

    /**
     * Each new descriptor gets one language built from the stored preference keys, which is enough
     * to pass checkComplete's language test. It also gets editable inputs and outputs and the GET
     * submit method, matching the preselected GET radio.
     */
    private IModuleDescriptor createNewModuleDescriptor(String initName) {
      ModuleDescriptor tmp = new ModuleDescriptor();
      tmp.setModuleId(initName);
      tmp.setCanModifyInputs(true);
      tmp.setCanModifyOutputs(true);

      IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();

      IModuleLanguage language = tmp.newModuleLanguage();
      language.setLanguageName(store.getString("jaltatia.com.sce.core.lastlanguage"));
      language.setLanguageRoot(store.getString("jaltatia.com.sce.core.lasttts"));
      tmp.addModuleLanguage(language);
      tmp.setSubmitMethod("get");
      return tmp;
    }

    /**
     * Rebuilds the whole page state from the path. The list is cleared first, then the cases are
     * tried in order: empty path, path inside the modules directory, recognized OSDM/NDM version
     * line, embedded descriptor, and finally a WAR of unknown content. Every exit sets the
     * message, next page, page completion and finish flag together.
     */
    private void inspectWarFile() {
      setModuleDescriptors(null);
      String path = warFileText.getText();
      if (path == null || path.length() == 0) {
        setMessage("A WAR file must be selected for import.",
                   WizardPage.WARNING);
        setNextPage(null); 
        setPageComplete(false); 
        setCanFinish(false);   
        return;
      }
      
      // Backslashes become slashes so a Windows path can be compared by prefix with the URL-style
      // modules path.
      String tmp = path.replace('\\', '/');
      if (tmp.startsWith(getModuleDirectoryPath())) {
        setMessage("Cannot import modules already in the modules directory",
                   WizardPage.ERROR);
        setNextPage(null); 
        setPageComplete(false); 
        setCanFinish(false);   
        return;
      }

      File warFile = new File(path);
      extractOSDMBuildHistory(warFile);
      // A recognized archive selects the OSDM/NDM type, fills the list from the tables and goes
      // straight to the read-only display page with finish allowed.
      if (isScansoftOSDM(warFile)) {
        sageModuleRadio.setSelection(false);
        sageModuleRadio.setEnabled(false);
        osdmModuleRadio.setSelection(true);
        osdmModuleRadio.setEnabled(true);
        otherModuleRadio.setSelection(false);
        otherModuleRadio.setEnabled(false);
        IModuleDescriptor[] tmpDescriptors = generateOSDMDescriptor(warFile);
        setModuleDescriptors(tmpDescriptors);
        // Setting the count fires the count listener, which only parses it here because the other
        // type is not selected.
        moduleCountText.setText(String.valueOf(getDescriptorCount()));
        moduleCountText.setEnabled(false);
        setNextPage(moduleDisplayPage); 
        setMessage(null);
        setPageComplete(true);
        setCanFinish(true); 
        moduleDisplayPage.loadContents();
        return;
      }

      InputStream inStream = null;
      try {
        inStream = extractSageDescriptor(warFile);
        // No embedded descriptor: the page switches to the other type and asks for a count, and
        // Next stays disabled until a valid count is entered.
        if (inStream == null) {
          sageModuleRadio.setSelection(false);
          sageModuleRadio.setEnabled(false);
          osdmModuleRadio.setSelection(false);
          osdmModuleRadio.setEnabled(false);
          otherModuleRadio.setSelection(true);
          otherModuleRadio.setEnabled(true);
          moduleCountText.setEnabled(true);
          // Clearing the count fires the count listener, which sets its error message and disables
          // Next. The information message is set after this line so that it replaces the error.
          moduleCountText.setText("");
          setMessage("The WAR file does not contain a module descriptor.  Set the number "
                     + "of dialogs contained in this web archive and define the attributes "
                     + "to allow the a dialog to be invoked by a Orchestration Designer dialog.",
                     WizardPage.INFORMATION);
          setPageComplete(false); 
          setCanFinish(false);   
          setNextPage(null); 
        } else { // sage module xml loaded successfully
          // getElementsByTagName returns every module element at any depth, so this handles a
          // descriptor file with a single module as well as one with a ModuleList wrapper.
          Document dom = XML.getDocument(inStream);
          NodeList modules = dom.getElementsByTagName("module");
          // A descriptor with no module elements throws into the catch below and is reported as an
          // unreadable WAR.
          if (modules.getLength() == 0) {
            throw new IllegalArgumentException("Selected module's descriptor file does not contain any module descriptor data.");
          } else {
            for (Iterator<?> iterator = new NodeListIterator(modules); iterator.hasNext();) {
              ModuleDescriptor descriptor = new ModuleDescriptor();
              descriptor.readFromXML((Element) iterator.next());
              // Each module id already known to the module manager needs the user's confirmation.
              // Declining stops the inspection with the page incomplete, and any descriptors
              // parsed before the refused one stay in the list.
              if (moduleExists(descriptor.getModuleId())) {
                if (!MessageDialog.openQuestion(getShell(), "Duplicate found", 
                                                new StringBuilder("A module named \"")
                                                .append(descriptor.getModuleId())
                                                .append("\" already exists in the workspace.")
                                                .append("\nDo you want to overwrite it?")
                                                .toString())) {
                  setMessage(null);
                  setPageComplete(false); 
                  setCanFinish(false);   
                  setNextPage(null);
                  return;
                }
              }
              // Accepted duplicates are added, and finish is allowed. This path ends on the
              // display page, which runs no checkComplete.
              addModuleDescriptor(descriptor);
            }
            sageModuleRadio.setSelection(true);
            sageModuleRadio.setEnabled(true);
            osdmModuleRadio.setSelection(false);
            osdmModuleRadio.setEnabled(false);
            otherModuleRadio.setSelection(false);
            otherModuleRadio.setEnabled(false);
            moduleCountText.setText(String.valueOf(getDescriptorCount()));
            moduleCountText.setEnabled(false);
            setNextPage(moduleDisplayPage); 
            setMessage(null);
            setPageComplete(true);
            setCanFinish(true); 
            moduleDisplayPage.loadContents();  
          }
        }
      } catch (Exception e) {
        // Any failure while reading, parsing or converting the descriptor ends here, including the
        // empty-descriptor case above.
        setMessage("The selected WAR file could not be read and may be corrupted.",
                   WizardPage.ERROR);
        setPageComplete(false); 
        setCanFinish(false);   
        setNextPage(null); 
      } finally {
        // A failure to close is only logged and is not shown to the user.
        if (inStream != null) {
          try {
            inStream.close();
          } catch (IOException e1) {
            Log.logException(e1, CorePlugin.getPluginId());
          }
        }
      }
    }

    @Override
    public boolean canFlipToNextPage() {
      if (nextPage != null) {
        return true;
      }
      return false;
    }

    @Override
    public IWizardPage getNextPage() {
      // Replaces the wizard's page order with the target chosen during inspection or by the radio
      // listeners.
      return nextPage;
    }
  }

  /**
   * Edits the descriptors in descriptorList in place. moduleDescriptor is the one shown, and every
   * listener writes to it directly, so nothing needs to be copied back at finish.
   */
  private class ModuleDescriptorInfoEditorPage extends WizardPage {
    Combo moduleDescriptorCombo;
    Text moduleNameText;
    Text moduleUrlText;
    Text moduleVersionText;
    Text moduleCategoryText;
    Text moduleVendorText;
    Text moduleDescriptionText;
    Button methodGet;
    Button methodPost;
    TableViewer inputParamTableViewer;
    TableViewer outputParamTableViewer;
    /**
     * Null until loadContents selects a descriptor. The table content providers, check boxes and
     * method radios all read or write it.
     */
    private IModuleDescriptor moduleDescriptor;

    ModuleDescriptorInfoEditorPage() {
      super("ModuleInformationPage", "Set information about this module", null);
      this.moduleDescriptor = null;
    }

    public void createControl(Composite parent) {
      Composite control = new Composite(parent, SWT.NONE);
      control.setLayout(new GridLayout());
      
      moduleDescriptorCombo = new Combo(control, SWT.READ_ONLY | SWT.DROP_DOWN);
      moduleDescriptorCombo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
      moduleDescriptorCombo.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
          // -1 means nothing is selected. Otherwise the combo index equals the list index, because
          // loadContents fills the combo in list order.
          int index = moduleDescriptorCombo.getSelectionIndex();
          if (index != -1) {
            loadModuleDetails(getModuleDescriptor(index));  
          }
        }
        public void widgetDefaultSelected(SelectionEvent e) {
        }
      });
      
      createGeneralTab(control);
      createParametersTab(control);
    
      checkComplete();
      setControl(control);
    }

    private Control createParametersTab(Composite parent) {
      Composite control = new Composite(parent, SWT.NONE);
      control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      control.setLayout(new GridLayout());
      
      Group inputParamGroup = new Group(control, SWT.SHADOW_ETCHED_IN); 
      inputParamGroup.setText("Input Parameters");
      inputParamGroup.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, true));
      inputParamTableViewer = new TableViewer(inputParamGroup, SWT.BORDER
          | SWT.FULL_SELECTION
          | SWT.SINGLE);
      // The viewer's table is placed directly with FormData inside the group's FormLayout, which
      // is set further down.
      Table inputParamTable = (Table) inputParamTableViewer.getControl();
      inputParamTable.setHeaderVisible(true);
      inputParamTable.setLinesVisible(true);

      for (String colHdr : MODULE_PARAM_TABLE_COLUMNS) {
        TableColumn column = new TableColumn(inputParamTable, SWT.LEFT);
        column.setText(colHdr);
        column.setWidth(100);
      }

      final Button addInput = new Button(inputParamGroup, SWT.PUSH);
      addInput.setText("Add");
      final Button delInput = new Button(inputParamGroup, SWT.PUSH);
      delInput.setText("Delete");
      delInput.setEnabled(false);
      
      // Writes its check state straight to the descriptor being shown.
      final Button nameList = new Button(inputParamGroup, SWT.CHECK);
      Label nameListLabel = new Label(inputParamGroup, SWT.WRAP);
      nameListLabel.setText("Send as namelist");
      nameList.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          moduleDescriptor.setParamAsNameList(nameList.getSelection());
        }
      });
      
      
      Group outputParamGroup = new Group(control, SWT.SHADOW_ETCHED_IN); 
      outputParamGroup.setText("Output Parameters");
      outputParamGroup.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, true));

      outputParamTableViewer = new TableViewer(outputParamGroup, SWT.BORDER
          | SWT.FULL_SELECTION
          | SWT.SINGLE);
      Table outputParamTable = (Table) outputParamTableViewer.getControl();
      outputParamTable.setHeaderVisible(true);
      outputParamTable.setLinesVisible(true);

      for (String colHdr : MODULE_PARAM_TABLE_COLUMNS) {
        TableColumn column = new TableColumn(outputParamTable, SWT.LEFT);
        column.setText(colHdr);
        column.setWidth(100);
      }

      final Button addOutput = new Button(outputParamGroup, SWT.PUSH);
      addOutput.setText("Add");
      final Button delOutput = new Button(outputParamGroup, SWT.PUSH);
      delOutput.setText("Delete");
      delOutput.setEnabled(false);
      
      // add a Return Multi-part Data option
      final Button encodingType = new Button(outputParamGroup, SWT.CHECK);
      Label encodingTypeLabel = new Label(outputParamGroup, SWT.WRAP);
      encodingTypeLabel.setText("Return Multi-part Data");
      encodingType.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          moduleDescriptor.setOutputMultipart(encodingType.getSelection());
        }
      });
      
      // hookup listeners
      configureInputParamTableViewer();
      configureOutputParamTableViewer();
      
      inputParamTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
          // Delete is enabled only while a row is selected. Its handler still checks the first
          // element for null before removing it.
          delInput.setEnabled(!inputParamTableViewer.getSelection().isEmpty());
        }  
      });
      addInput.addSelectionListener(new SelectionListener() {
        // The counter lives as long as the page, across descriptors and deletions, so names keep
        // rising. After newInput1 and newInput2 on one descriptor, the next add on any descriptor
        // gives newInput3.
        private int inputCount = 0;
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        public void widgetSelected(SelectionEvent e) {
          IModuleParam param = moduleDescriptor.newModuleInput();
          param.setName(new StringBuilder("newInput").append(++inputCount).toString());
          moduleDescriptor.addInputParameter(param);
          inputParamTableViewer.refresh();
          // Selecting the new parameter with reveal set scrolls it into view and, through the
          // selection listener, enables Delete.
          inputParamTableViewer.setSelection(new StructuredSelection(param), true);
        }
      });
      delInput.addSelectionListener(new SelectionListener() {
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        public void widgetSelected(SelectionEvent e) {
          IStructuredSelection selection = (IStructuredSelection) inputParamTableViewer.getSelection();
          IModuleParam param = (IModuleParam) selection.getFirstElement();
          if (param != null) {
            moduleDescriptor.removeInputParameter(param);
          }
          inputParamTableViewer.refresh();
        }
      });

      outputParamTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
          delOutput.setEnabled(!outputParamTableViewer.getSelection().isEmpty());
        }  
      });
      addOutput.addSelectionListener(new SelectionListener() {
        private int outputCount = 0;
        
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        public void widgetSelected(SelectionEvent e) {
          IModuleParam param = moduleDescriptor.newModuleOutput();
          param.setName(new StringBuilder("newOutput").append(++outputCount).toString());
          moduleDescriptor.addOutputParameter(param);
          outputParamTableViewer.refresh();
          outputParamTableViewer.setSelection(new StructuredSelection(param), true);
        }
      });
      delOutput.addSelectionListener(new SelectionListener() {
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        public void widgetSelected(SelectionEvent e) {
          IStructuredSelection selection = (IStructuredSelection) outputParamTableViewer.getSelection();
          IModuleParam param = (IModuleParam) selection.getFirstElement();
          if (param != null) {
            moduleDescriptor.removeOutputParameter(param);
          }
          outputParamTableViewer.refresh();
        }
      });
      
      // now add the controls to the panels
      FormLayout tabLayout = new FormLayout();
      tabLayout.marginHeight = 5;
      tabLayout.marginWidth = 5;
      inputParamGroup.setLayout(tabLayout);

      FormData data;

      // The table runs from the left edge to CONTROL_SPACING short of the Add button. Add and
      // Delete are pinned to the right edge at BUTTON_WIDTH, Delete below Add, and the check box
      // and its label sit below Delete, next to the table. The output group below repeats this
      // arrangement.
      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.top = new FormAttachment(0, 0);
      data.right = new FormAttachment(addInput, -CONTROL_SPACING);
      data.height = 100;
      inputParamTable.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(inputParamTable, 0, SWT.TOP);
      data.right = new FormAttachment(100, 0);
      data.width = BUTTON_WIDTH;
      addInput.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(addInput, CONTROL_SPACING);
      data.right = new FormAttachment(100, 0);
      data.width = BUTTON_WIDTH;
      delInput.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(delInput, 40);
      data.left = new FormAttachment(inputParamTable, 7);
      nameList.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(delInput, 35);
      data.left = new FormAttachment(nameList, CONTROL_SPACING);
      data.height = 30;
      data.width = 50;
      nameListLabel.setLayoutData(data);
      
      tabLayout = new FormLayout();
      tabLayout.marginHeight = 5;
      tabLayout.marginWidth = 5;
      outputParamGroup.setLayout(tabLayout);
      
      
      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.top = new FormAttachment(0, 0);
      data.right = new FormAttachment(addOutput, -CONTROL_SPACING);
      data.height = 100;
      outputParamTable.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(outputParamTable, 0, SWT.TOP);
      data.right = new FormAttachment(100, 0);
      data.width = BUTTON_WIDTH;
      addOutput.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(addOutput, CONTROL_SPACING);
      data.right = new FormAttachment(100, 0);
      data.width = BUTTON_WIDTH;
      delOutput.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(delOutput, 35);
      data.left = new FormAttachment(outputParamTable, 7);
      encodingType.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(delOutput, 30);
      data.left = new FormAttachment(encodingType, CONTROL_SPACING);
      data.height = 40;
      data.width = 50;
      encodingTypeLabel.setLayoutData(data);
      
      return control;
    }

    /**
     * Four-column grid of label and field pairs. Name and Version share a row, URL and Description
     * each take a label plus three columns, and Category and Vendor share a row. The method group
     * then spans all four columns.
     */
    private Control createGeneralTab(Composite parent) {
      Composite control = new Composite(parent, SWT.NONE);
      control.setLayout(new GridLayout(4, false));
      control.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
      
      Label nameLabel = new Label(control, SWT.NONE);
      nameLabel.setText("Name");
      moduleNameText = new Text(control, SWT.SINGLE | SWT.BORDER);
      moduleNameText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
      ContextHelpSystem.setHelp(moduleNameText, "com.jaltatia.sce.help.ImportProject");
      moduleNameText.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          // Renames the combo item at the edited descriptor's list position as the user types, so
          // the combo and the list stay aligned. A descriptor that is being edited but is missing
          // from the list is treated as a broken state.
          int index = getIndexOfDescriptor(moduleDescriptor);
          if (index == -1) {
            throw new IllegalStateException("Unknown descriptor selected?");
          }
          moduleDescriptorCombo.setItem(index, moduleNameText.getText());
          moduleDescriptorCombo.select(index);
        }
      });
      
      Label versionLabel = new Label(control, SWT.NONE);
      versionLabel.setText("Version");
      moduleVersionText = new Text(control, SWT.SINGLE | SWT.BORDER);
      moduleVersionText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
      ContextHelpSystem.setHelp(moduleVersionText, "com.jaltatia.sce.help.ImportProject");
      
      Label urlLabel = new Label(control, SWT.NONE);
      urlLabel.setText("URL");
      moduleUrlText = new Text(control, SWT.SINGLE | SWT.BORDER);
      moduleUrlText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));      
      ContextHelpSystem.setHelp(moduleUrlText, "com.jaltatia.sce.help.ImportProject");
      
      Label categoryLabel = new Label(control, SWT.NONE);
      categoryLabel.setText("Category");
      moduleCategoryText = new Text(control, SWT.SINGLE | SWT.BORDER);
      moduleCategoryText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));    
      moduleCategoryText.setToolTipText("The category is used to group modules on the Call Flow Editor palette.");
      ContextHelpSystem.setHelp(moduleCategoryText, "com.jaltatia.sce.help.ImportProject");

      Label vendorLabel = new Label(control, SWT.NONE);
      vendorLabel.setText("Vendor");
      moduleVendorText = new Text(control, SWT.SINGLE | SWT.BORDER);
      moduleVendorText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));    
      ContextHelpSystem.setHelp(moduleVendorText, "com.jaltatia.sce.help.ImportProject");
     
      Label descriptionLabel = new Label(control, SWT.NONE);
      descriptionLabel.setText("Description");
      moduleDescriptionText = new Text(control, SWT.MULTI | SWT.BORDER);
      moduleDescriptionText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
      ContextHelpSystem.setHelp(moduleDescriptionText, "com.jaltatia.sce.help.ImportProject");
          
      // hookup listeners for the data modification events.
      ModifyListener descriptorUpdate = new ModifyListener() {
        // One listener serves six fields and dispatches on the event's widget. It is registered
        // after the combo-renaming listener and before checkComplete's listener, and SWT calls
        // listeners in registration order, so the id is already updated when checkComplete runs.
        public void modifyText(ModifyEvent e) {
          if (e.widget == moduleNameText) {
            moduleDescriptor.setModuleId(moduleNameText.getText());
          } else if (e.widget == moduleUrlText) {
            moduleDescriptor.setModuleEntryPoint(moduleUrlText.getText());
          } else if (e.widget == moduleVersionText) {
            moduleDescriptor.setModuleVersion(moduleVersionText.getText());
          } else if (e.widget == moduleCategoryText) {
            moduleDescriptor.setModuleCategory(moduleCategoryText.getText());
          } else if (e.widget == moduleVendorText) {
            moduleDescriptor.setProviderName(moduleVendorText.getText());
          } else if (e.widget == moduleDescriptionText) {
            moduleDescriptor.setDescription(moduleDescriptionText.getText());
          }
        }
      };
      moduleNameText.addModifyListener(descriptorUpdate);
      moduleUrlText.addModifyListener(descriptorUpdate);
      moduleVersionText.addModifyListener(descriptorUpdate);
      moduleCategoryText.addModifyListener(descriptorUpdate);
      moduleVendorText.addModifyListener(descriptorUpdate);
      moduleDescriptionText.addModifyListener(descriptorUpdate);
      // Only name and URL edits trigger a completeness check, because those are the fields
      // checkComplete tests apart from the language list.
      ModifyListener modifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          checkComplete();
        }    
      };
      moduleNameText.addModifyListener(modifyListener);
      moduleUrlText.addModifyListener(modifyListener);
      
      // Setup a method selection control for all module descriptors
      Group methodGroup = new Group(control, SWT.NONE);
      methodGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 0));
      methodGroup.setText("Method");
      ContextHelpSystem.setHelp(methodGroup, "com.jaltatia.sce.help.ImportProject");
      
      methodGroup.setLayout(new GridLayout(2, false));
      methodGet = new Button(methodGroup, SWT.RADIO);
      methodGet.setText("GET");
      methodGet.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
      // GET is preselected, which matches the submit method createNewModuleDescriptor sets.
      methodGet.setSelection(true); // default to GET
      methodPost = new Button(methodGroup, SWT.RADIO);
      methodPost.setText("POST");
      methodPost.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
      SelectionListener selectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          // Both radios fire on a switch. Whichever radio is now selected sets the submit method,
          // so the two calls give the same result.
          if (methodGet.getSelection()) {
            moduleDescriptor.setSubmitMethod("get");
          }
          if (methodPost.getSelection()) {
            moduleDescriptor.setSubmitMethod("post");
          }
        }
      };
      methodGet.addSelectionListener(selectionListener);
      methodPost.addSelectionListener(selectionListener);
      
      return control;
    }

    /**
     * Rebuilds the combo from descriptorList in list order, so combo index and list index match,
     * and shows the first descriptor. An empty list leaves the fields as they were.
     */
    private void loadContents() {
      moduleDescriptorCombo.removeAll();
      for (IModuleDescriptor descriptor : descriptorList) {
        moduleDescriptorCombo.add(descriptor.getModuleId());
      }
      if (!descriptorList.isEmpty()) {
        moduleDescriptorCombo.select(0);
        loadModuleDetails(getModuleDescriptor(0));
      }
    }

    /**
     * Updates the controls displaying the descriptor, installing the descriptor as the current model.
     * 
     * @param descriptor the descriptor to display.
     */
    private void loadModuleDetails(IModuleDescriptor descriptor) {
      // The descriptor becomes the editing target before the fields are filled. Filling them fires
      // the modify listeners, which write the same values back and rename the combo item, so the
      // target must be set first or those writes would land on the previous descriptor.
      this.moduleDescriptor = descriptor;
      if (descriptor != null) {
        this.moduleNameText.setText(this.moduleDescriptor.getModuleId());
        this.moduleUrlText.setText(this.moduleDescriptor.getModuleEntryPoint());
        this.moduleVersionText.setText(this.moduleDescriptor.getModuleVersion());
        this.moduleCategoryText.setText(this.moduleDescriptor.getModuleCategory());
        this.moduleVendorText.setText(this.moduleDescriptor.getProviderName());
        this.moduleDescriptionText.setText(this.moduleDescriptor.getDescription());
        this.inputParamTableViewer.setInput(this.moduleDescriptor);
        this.outputParamTableViewer.setInput(this.moduleDescriptor);
      } else {
        this.moduleNameText.setText(EMPTY_STRING);
        this.moduleUrlText.setText(EMPTY_STRING);
        this.moduleVersionText.setText(EMPTY_STRING);
        this.moduleCategoryText.setText(EMPTY_STRING);
        this.moduleVendorText.setText(EMPTY_STRING);
        this.moduleDescriptionText.setText(EMPTY_STRING);  
        this.inputParamTableViewer.setInput(null);
        this.outputParamTableViewer.setInput(null);
      }
      // Checks again after each load, because the descriptor being shown has changed.
      checkComplete();
    }
    
    /**
     * Validates the contents of the pages, enabling finish option if complete.
     */
    private void checkComplete() {
      // Walks descriptorList in order and stops at the first problem, with one message: empty name
      // (numbered from 1), id already in the module manager, id repeated in this list, empty URL,
      // or no languages. With ids "a", "b", "a", the third gives the repeat message. An empty list
      // passes and allows finish. A failure clears the finish flag but leaves the page-complete
      // state unchanged.
      int count = 0;
      Set<String> names = new HashSet<String>(descriptorList.size());
      
      for (IModuleDescriptor des : descriptorList)  {
        // Quoted form of the id, used only in the URL and language messages.
        String name = String.format("\"%s\"", des.getModuleId());
        count++;
        if (des.getModuleId().length() == 0) {
          setMessage(new StringBuilder("You must provide a name for dialog #")
                    .append(count).append(".").toString(),
                    WizardPage.WARNING);
          setCanFinish(false);   
          return;
        } else if (moduleExists(des.getModuleId())) {
          setMessage(new StringBuilder("A module named \"")
                     .append(des.getModuleId())
                     .append("\" already exists in the workspace.")
                     .toString(), 
                     WizardPage.ERROR); 
          setCanFinish(false);   
          return;
        } else if (names.contains(des.getModuleId())) {
          setMessage(new StringBuilder("A module named \"")
                     .append(des.getModuleId())
                     .append("\" has already been defined in this archive.")
                     .toString(), 
                     WizardPage.ERROR); 
          setCanFinish(false);   
          return;
        } 
        // An id is recorded only after it passes the three name checks, so the repeat check
        // compares only with earlier descriptors.
        names.add(des.getModuleId());
        if (des.getModuleEntryPoint().length() == 0) {
          setMessage(new StringBuilder("You must specify the URL of the " +
          		"Servlet/JSP/VXML subdialog for the module ")
                .append(name)
                .append(".").toString(), WizardPage.WARNING);
          setCanFinish(false); 
          return;
        } else if (des.getLanguages().isEmpty()) {
          setMessage(new StringBuilder("You must specify the languages " +
                "supported by dialog ")
              .append(name)
              .append(".").toString(), WizardPage.WARNING);
          setCanFinish(false); 
          return;
        }
      }
      
      setMessage(null);
      setCanFinish(true);   
      setPageComplete(true);
    }

    private void configureOutputParamTableViewer() {
      outputParamTableViewer.setContentProvider(new IStructuredContentProvider() {
        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        // Reads from the editing target rather than from inputElement, so the table always lists
        // the outputs of the descriptor being shown.
        public Object[] getElements(Object inputElement) {
          return moduleDescriptor.getOutputParameters().toArray();
        }
      });
      outputParamTableViewer.setLabelProvider(new ParamLabelProvider());
      
      // One text editor per column; editor i edits column i, in MODULE_PARAM_TABLE_COLUMNS order.
      CellEditor[] cellEditors = new CellEditor[3];
      for (int i = 0; i < 3;) {
        cellEditors[i++] = new TextCellEditor(outputParamTableViewer.getTable());
      }
      outputParamTableViewer.setCellEditors(cellEditors);
      // The column properties are the header strings, and they are what getValue and modify
      // receive as property.
      outputParamTableViewer.setColumnProperties(MODULE_PARAM_TABLE_COLUMNS);
      outputParamTableViewer.setCellModifier(new ICellModifier() {
        public Object getValue(Object element, String property) {
          IModuleParam output = (IModuleParam) element;
          if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_NAME])) {
            return output.getName();
          } else if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_DESC])) {
            return output.getDescription();
          } else if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_VALUE])) {
            return output.getDefaultValue();
          }
          // Returned only for a property other than the three headers.
          return "Unknown Column";
        }

        public boolean canModify(Object element, String property) {
          // Every cell in every column can be edited.
          return true;
        }

        public void modify(Object element, String property, Object value) {
          // JFace may pass the table item rather than the element; the item's data holds the
          // IModuleParam.
          if (element instanceof Item) {
            element = ((Item) element).getData();
          }
          IModuleParam output = (IModuleParam) element;

          if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_NAME])) {
            String name = value.toString();
            // A rename must differ from the current name, be unused among this descriptor's
            // outputs, and pass the Java name check. A rejected duplicate returns without a
            // refresh. An invalid name refreshes first, so the cell shows the old name again.
            // Entering the current name falls through to the final refresh.
            if (!output.getName().equals(name)) {
              for (IModuleParam tmp : moduleDescriptor.getOutputParameters()) {
                if (tmp.getName().equals(name)) {
                  MessageDialog.openError(getShell(), 
                      "Error", 
                      "You must provide a unique name for this output parameter.");
                  return;
                }
              }
              // Only ERROR severity blocks the rename; warnings are accepted.
              IStatus status = LanguageAndNaming.isValidJavaName(name);
              if (status.getSeverity() == IStatus.ERROR) {
                MessageDialog.openError(getShell(), "Error", status.getMessage());
                outputParamTableViewer.refresh();
                return;
              }
              output.setName(name);
              outputParamTableViewer.refresh();
              return;
            }
          } else if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_DESC])) {
            // Descriptions and default values are stored as typed, without any check.
            output.setDescription(value.toString());
          } else if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_VALUE])) {
            output.setDefaultValue(value.toString());
          }
          outputParamTableViewer.refresh();
        }
      });
    }

    private void configureInputParamTableViewer() {
      inputParamTableViewer.setContentProvider(new IStructuredContentProvider() {
        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getElements(Object inputElement) {
          return moduleDescriptor.getInputParameters().toArray();
        }
      });
      inputParamTableViewer.setLabelProvider(new ParamLabelProvider());
      
      CellEditor[] cellEditors = new CellEditor[3];
      for (int i = 0; i < 3; i++) {
        cellEditors[i] = new TextCellEditor(inputParamTableViewer.getTable());
      }
      inputParamTableViewer.setCellEditors(cellEditors);
      inputParamTableViewer.setColumnProperties(MODULE_PARAM_TABLE_COLUMNS);
      inputParamTableViewer.setCellModifier(new ICellModifier() {
        public Object getValue(Object element, String property) {
          IModuleParam input = (IModuleParam) element;
          if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_NAME])) {
            return input.getName();
          } else if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_DESC])) {
            return input.getDescription();
          } else if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_VALUE])) {
            return input.getDefaultValue();
          }
          return "Unknown Column";
        }

        public boolean canModify(Object element, String property) {
          return true;
        }

        public void modify(Object element, String property, Object value) {
          if (element instanceof Item) {
            element = ((Item) element).getData();
          }
          IModuleParam input = (IModuleParam) element;

          if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_NAME])) {
            // Here the current name is compared with the raw value object before it is turned into
            // a string. With the String values a text cell editor supplies, this matches the
            // output table's check.
            if (!input.getName().equals(value)) {
              String name = value.toString();
              for (IModuleParam tmp : moduleDescriptor.getInputParameters()) {
                if (tmp.getName().equals(name)) {
                  MessageDialog.openError(getShell(), 
                      "Error", 
                      "You must provide a unique name for this input parameter.");
                  return;
                }
              }
              IStatus status = LanguageAndNaming.isValidJavaName(name);
              if (status.getSeverity() == IStatus.ERROR) {
                MessageDialog.openError(getShell(), "Error", status.getMessage());
                inputParamTableViewer.refresh();
                return;
              }
              input.setName(name);
              inputParamTableViewer.refresh();
              return;
            }
          } else if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_DESC])) {
            input.setDescription(value.toString());
          } else if (property.equals(MODULE_PARAM_TABLE_COLUMNS[MODULE_PARAM_TABLE_COL_VALUE])) {
            input.setDefaultValue(value.toString());
          }
          inputParamTableViewer.refresh();
        }
      });
    }

    /**
     * Returning null makes this the last page: there is no Next from it, only Finish when
     * canFinish allows.
     */
    @Override
    public IWizardPage getNextPage() {
      return null;
    }
  }
  
  /**
   * Read-only view of descriptorList, reached from the selector page after a successful
   * inspection. Its tables take the descriptor as input and read the parameters from it, and it
   * never changes any descriptor.
   */
  private class ModuleDescriptorDisplayPage extends WizardPage {
    TableViewer inputParamTableViewer;
    TableViewer outputParamTableViewer;
    Combo moduleDescriptorCombo;
    Text moduleNameText;
    Text moduleUrlText;
    Text moduleVersionText;
    Text moduleCategoryText;
    Text moduleVendorText;
    Text moduleDescriptionText;
    Text moduleLanguagesText;
    Text moduleDependenciesText;

    ModuleDescriptorDisplayPage() {
      super("ModuleInformationPage", "Verify Module Information", null);
      setDescription("Verify the input and output parameters and url for the module to be imported.");
    }
    
    public void createControl(Composite parent) {
      Composite control = new Composite(parent, SWT.NONE);
      
      Label comboLabel = new Label(control, SWT.NONE);
      comboLabel.setText("Module");
      // Choosing an entry shows that descriptor; the combo index equals the list index, as on the
      // editor page.
      moduleDescriptorCombo = new Combo(control, SWT.DROP_DOWN | SWT.READ_ONLY);
      ContextHelpSystem.setHelp(moduleDescriptorCombo, "com.jaltatia.sce.help.ImportProject");
      moduleDescriptorCombo.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
          int index = moduleDescriptorCombo.getSelectionIndex();
          if (index != -1) {
            loadModuleDetails(getModuleDescriptor(index));  
          }
        }
        public void widgetDefaultSelected(SelectionEvent e) {
        }
      });

      Label nameLabel = new Label(control, SWT.NONE);
      nameLabel.setText("Name");
      // All fields are read-only and are written only by loadModuleDetails.
      moduleNameText = new Text(control, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
      ContextHelpSystem.setHelp(moduleNameText, "com.jaltatia.sce.help.ImportProject");

      Label urlLabel = new Label(control, SWT.NONE);
      urlLabel.setText("URL");
      moduleUrlText = new Text(control, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
      ContextHelpSystem.setHelp(moduleUrlText, "com.jaltatia.sce.help.ImportProject");
      
      Label versionLabel = new Label(control, SWT.NONE);
      versionLabel.setText("Version");
      moduleVersionText = new Text(control, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
      ContextHelpSystem.setHelp(moduleVersionText, "com.jaltatia.sce.help.ImportProject");
      
      Label categoryLabel = new Label(control, SWT.NONE);
      categoryLabel.setText("Category");
      moduleCategoryText = new Text(control, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
      ContextHelpSystem.setHelp(moduleCategoryText, "com.jaltatia.sce.help.ImportProject");
      
      Label vendorLabel = new Label(control, SWT.NONE);
      vendorLabel.setText("Vendor");
      moduleVendorText = new Text(control, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
      ContextHelpSystem.setHelp(moduleVendorText, "com.jaltatia.sce.help.ImportProject");
      
      Label descriptionLabel = new Label(control, SWT.NONE);
      descriptionLabel.setText("Description");
      moduleDescriptionText = new Text(control, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
      ContextHelpSystem.setHelp(moduleDescriptionText, "com.jaltatia.sce.help.ImportProject");
      
      Label languageLabel = new Label(control, SWT.NONE);
      languageLabel.setText("Languages");
      moduleLanguagesText = new Text(control, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL);
      ContextHelpSystem.setHelp(moduleLanguagesText, "com.jaltatia.sce.help.ImportProject");
      
      Label dependencyLabel = new Label(control, SWT.NONE);
      dependencyLabel.setText("Dependencies");
      moduleDependenciesText = new Text(control, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL);
      ContextHelpSystem.setHelp(moduleDependenciesText, "com.jaltatia.sce.help.ImportProject");
      
      // Lay out parameter group/tables
	  Label inputParamLabel = new Label(control, SWT.NONE);
	  inputParamLabel.setText("Input Parameters");
      inputParamTableViewer = new TableViewer(control, SWT.BORDER
					      | SWT.FULL_SELECTION 
					      | SWT.V_SCROLL 
					      | SWT.FILL);
      ContextHelpSystem.setHelp(inputParamTableViewer.getControl(), "com.jaltatia.sce.help.ImportProject");
      Table inputParamTable = (Table) inputParamTableViewer.getControl();
      inputParamTable.setHeaderVisible(true);
      inputParamTable.setLinesVisible(true);
      for (String colHdr : MODULE_PARAM_TABLE_COLUMNS) {
        TableColumn column = new TableColumn(inputParamTable, SWT.LEFT);
        column.setText(colHdr);
        column.setWidth(100);
      }

      Label outputParamLabel = new Label(control, SWT.NONE);
      outputParamLabel.setText("Output Parameters");
      outputParamTableViewer = new TableViewer(control, SWT.BORDER
        | SWT.FULL_SELECTION
        | SWT.V_SCROLL
        | SWT.FILL);
      ContextHelpSystem.setHelp(outputParamTableViewer.getControl(), "com.jaltatia.sce.help.ImportProject");
      Table outputParamTable = (Table)outputParamTableViewer.getControl();
      outputParamTable.setHeaderVisible(true);
      outputParamTable.setLinesVisible(true);
      for (String colHdr : MODULE_PARAM_TABLE_COLUMNS) {
        TableColumn column = new TableColumn(outputParamTable, SWT.LEFT);
        column.setText(colHdr);
        column.setWidth(100);
      }
      
      // setup controllers
      configureInputParamTableViewer();
      configureOutputParamTableViewer();
      
      // FormLayout with percentage attachments. Labels sit at the left edge and fields start at
      // 10% of the width; left-column fields end at 50%, and right-column fields run from their
      // label to 100%. The description ends at 35% of the height, languages and dependencies at
      // 50%, the input table at 75%, and the output table at the bottom.
      FormLayout tabLayout = new FormLayout();
      tabLayout.marginHeight = 5;
      tabLayout.marginWidth = 5;
      control.setLayout(tabLayout);

      FormData data = new FormData();
      data.left = new FormAttachment(0, 0);
      // Each label is vertically centered on its field.
      data.top = new FormAttachment(moduleDescriptorCombo, 0, SWT.CENTER);
      comboLabel.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      // Fields start at 10% of the width, which leaves the left tenth for the labels.
      data.left = new FormAttachment(10, 0);
      moduleDescriptorCombo.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.top = new FormAttachment(moduleNameText, 0, SWT.CENTER);
      nameLabel.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleDescriptorCombo, CONTROL_SPACING);
      data.right = new FormAttachment(50, -CONTROL_SPACING);
      data.left = new FormAttachment(10, 0);
      moduleNameText.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleVersionText, 0, SWT.CENTER);
      data.left = new FormAttachment(50, CONTROL_SPACING);
      versionLabel.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleDescriptorCombo, CONTROL_SPACING);
      data.left = new FormAttachment(versionLabel, CONTROL_SPACING);
      data.right = new FormAttachment(100, 0);
      moduleVersionText.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(10, 0);
      data.right = new FormAttachment(100, 0);
      data.top = new FormAttachment(moduleNameText, CONTROL_SPACING);
      moduleUrlText.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleUrlText, 0, SWT.CENTER);
      data.left = new FormAttachment(0, 0);
      urlLabel.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(10, 0);
      data.right = new FormAttachment(50, -CONTROL_SPACING);
      data.top = new FormAttachment(moduleUrlText, CONTROL_SPACING);
      moduleCategoryText.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleCategoryText, 0, SWT.CENTER);
      data.left = new FormAttachment(0, 0);
      categoryLabel.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleVendorText, 0, SWT.CENTER);
      data.left = new FormAttachment(50, CONTROL_SPACING);
      vendorLabel.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(vendorLabel, CONTROL_SPACING);
      data.right = new FormAttachment(100, 0);
      data.top = new FormAttachment(moduleUrlText, CONTROL_SPACING);
      moduleVendorText.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(10, 0);
      data.right = new FormAttachment(100, 0);
      data.top = new FormAttachment(moduleCategoryText, CONTROL_SPACING);
      // The fixed width hint sets the page's preferred width; the percentage bottom sets the
      // description's height as the dialog is resized.
      data.bottom = new FormAttachment(35, 0);
      data.width = 500;
      moduleDescriptionText.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleDescriptionText, CONTROL_SPACING, SWT.CENTER);
      data.left = new FormAttachment(0, 0);
      descriptionLabel.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(10, 0);
      data.right = new FormAttachment(50, -CONTROL_SPACING);
      data.top = new FormAttachment(moduleDescriptionText, CONTROL_SPACING);
      data.bottom = new FormAttachment(50, 0);
      moduleLanguagesText.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleLanguagesText, CONTROL_SPACING, SWT.CENTER);
      data.left = new FormAttachment(0, 0);
      languageLabel.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleDependenciesText, CONTROL_SPACING, SWT.CENTER);
      data.left = new FormAttachment(50, CONTROL_SPACING);
      dependencyLabel.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(dependencyLabel, CONTROL_SPACING);
      data.right = new FormAttachment(100, 0);
      data.top = new FormAttachment(moduleDescriptionText, CONTROL_SPACING);
      data.bottom = new FormAttachment(50, 0);
      moduleDependenciesText.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(moduleDependenciesText, CONTROL_SPACING);
      data.left = new FormAttachment(0, 0);
      inputParamLabel.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      data.top = new FormAttachment(inputParamLabel, CONTROL_SPACING);
      data.bottom = new FormAttachment(75, 0);
      inputParamTable.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(inputParamTable, CONTROL_SPACING);
      data.left = new FormAttachment(0, 0);
      outputParamLabel.setLayoutData(data);
      
      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      data.top = new FormAttachment(outputParamLabel, CONTROL_SPACING);
      data.bottom = new FormAttachment(100, 0);
      outputParamTable.setLayoutData(data);
      
      
      // finish dialog load
      loadContents();
      setControl(control);
    }

    /**
     * Same pattern as the editor page: the combo is filled in list order and the first descriptor
     * is shown. It is called at creation and by inspectWarFile after each successful inspection.
     */
    private void loadContents() {
      moduleDescriptorCombo.removeAll();
      for (IModuleDescriptor descriptor : descriptorList) {
        moduleDescriptorCombo.add(descriptor.getModuleId());
      }
      if (!descriptorList.isEmpty()) {
        moduleDescriptorCombo.select(0);
        loadModuleDetails(getModuleDescriptor(0));  
      }
    }
    
    /**
     * Updates the controls displaying the descriptor.
     * 
     * @param tmpDescriptor the descriptor to display.
     */
    private void loadModuleDetails(IModuleDescriptor tmpDescriptor) {
      // Unlike the editor page, this does not handle null; loadContents and the combo pass it only
      // descriptors taken from the list.
      this.moduleNameText.setText(tmpDescriptor.getModuleId());
      this.moduleVersionText.setText(tmpDescriptor.getModuleVersion());
      this.moduleUrlText.setText(tmpDescriptor.getModuleEntryPoint());
      this.moduleVendorText.setText(tmpDescriptor.getProviderName());
      this.moduleCategoryText.setText(tmpDescriptor.getModuleCategory());
      this.moduleDescriptionText.setText(tmpDescriptor.getDescription());
      // Languages and dependencies are shown one per line: names joined by newlines with no
      // trailing newline, so two languages give "english\ngerman".
      StringBuffer sb = new StringBuffer();
      for (IModuleLanguage lang : tmpDescriptor.getLanguages()) {
        if (sb.length() != 0) {
          sb.append('\n');
        }
        sb.append(lang.getLanguageName());
      }
      this.moduleLanguagesText.setText(sb.toString());
      // The buffer is emptied and reused for the dependency names.
      sb.setLength(0);
      for (IModuleRef ref : tmpDescriptor.getModuleDependancies()) {
        if (sb.length() != 0) {
          sb.append('\n');
        }
        sb.append(ref.getModuleName());
      }
      this.moduleDependenciesText.setText(sb.toString());
      this.inputParamTableViewer.setInput(tmpDescriptor);
      this.outputParamTableViewer.setInput(tmpDescriptor);
    }

    private void configureOutputParamTableViewer() {
      outputParamTableViewer.setContentProvider(new IStructuredContentProvider() {
        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getElements(Object inputElement) {
          // A null input gives an empty table instead of an exception.
          if (inputElement != null) {
            return ((IModuleDescriptor)inputElement).getOutputParameters().toArray();
          } else {
             return new Object[0];
          }
        }
      });
      outputParamTableViewer.setLabelProvider(new ParamLabelProvider());
    }

    private void configureInputParamTableViewer() {
      inputParamTableViewer.setContentProvider(new IStructuredContentProvider() {
        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getElements(Object inputElement) {
          if (inputElement != null) {
            return ((IModuleDescriptor)inputElement).getInputParameters().toArray();
          } else {
             return new Object[0];
          }
        }
      });
      inputParamTableViewer.setLabelProvider(new ParamLabelProvider());
    }
    
    @Override
    public IWizardPage getNextPage() {
      return null;
    } 
  }

  /**
   * Shared by all four parameter tables. The column index maps through the MODULE_PARAM_TABLE_COL
   * constants to name, default value or description, and any other index throws, so a table needs
   * exactly these three columns.
   */
  private class ParamLabelProvider extends LabelProvider implements ITableLabelProvider {
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }
    public String getColumnText(Object element, int columnIndex) {
      IModuleParam param = (IModuleParam) element; 
      String text = null;
      if (columnIndex == MODULE_PARAM_TABLE_COL_NAME) {
        text = param.getName();
      } else if (columnIndex == MODULE_PARAM_TABLE_COL_VALUE) {
        text = param.getDefaultValue();
      } else if (columnIndex == MODULE_PARAM_TABLE_COL_DESC) {
        text = param.getDescription();
      } else {
        throw new IllegalArgumentException("Invalid column index: " + columnIndex);
      }
      return text;
    }
  }
}
