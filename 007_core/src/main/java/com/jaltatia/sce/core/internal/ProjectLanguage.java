package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaLanguageResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.core.utils.IXMLSerializable;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.internal.langbundle.LocalizationBundleMgr;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//TODO add localized naming based on localization bundle language

/**
 * Represents a language registered within a project.
 * A language has a {@link ILocalizationBundle} associated with it that provides data to drive the content localization.
 */
public class ProjectLanguage implements IProjectLanguage, IXMLSerializable, Cloneable {
  private String logicalName;
  private String asrLanguageCode;
  private String ttsLanguageCode;
  private String localizationLanguageCode;
  private String localizationBundleVersion;
  private boolean standardPhrasesInstalled;
  /**
   * Stays LOCAL when the stored XML has no stdPhrasesLocation attribute.
   */
  private AudioLocation standardPhrasesLocation = AudioLocation.LOCAL;
  private final IProject project;

  /**
   * Create the initial object with the correct project containment.
   *
   * @param project the project for which we store this language.
   */
  public ProjectLanguage(IProject project) {
    this.project = project;
  }

  /**
   * Logical name of the language. The logical name is unique only within a
   * given project but not across multiple projects within a workspace.
   * <p>
   * This string is suitable for presenting to an end user as a human readable
   * label to select the language. Note, however, that {@link Object#equals(Object)}
   * should be used to compare the language objects for equality.
   * </p>
   */
  public String getLogicalName() {
    return logicalName;
  }

  /**
   * A code that contains the language identifier for use with the ASR Engine.
   */
  public String getASRLanguageCode() {
    return asrLanguageCode;
  }

  /**
   * A code that contains the language identifier for use with the TTS Engine.
   */
  public String getTTSLanguageCode() {
    return ttsLanguageCode;
  }

  /**
   * A code that contains the language identifier for use with the Localization Bundle.
   */
  public String getLocalizationLanguageCode() {
    return localizationLanguageCode;
  }

  /**
   * Verify if the Standard Phrases are installed for this language
   *
   * @return true if Standard Phrases are installed.
   */
  public boolean isStandardPhrasesInstalled() {
    return standardPhrasesInstalled;
  }

  /**
   * Set the ASR (Automatic Speech Recognition) language code.
   */
  public void setASRLanguageCode(String asrLanguageCode) {
    this.asrLanguageCode = asrLanguageCode;
  }

  /**
   * Set the language code that is used to find a localization bundle in the project.
   */
  public void setLocalizationLanguageCode(String localizationLanguageCode) {
    this.localizationLanguageCode = localizationLanguageCode;
  }

  /**
   * Set the logical name of the language.
   */
  public void setLogicalName(String logicalName) {
    this.logicalName = logicalName;
  }

  /**
   * Set the standard phrases installed flag for this language.
   */
  public void setStandardPhrasesInstalled(boolean standardPhrasesInstalled) {
    this.standardPhrasesInstalled = standardPhrasesInstalled;
  }

  /**
   * Set the TTS (Text To Speech) language code.
   */
  public void setTTSLanguageCode(String ttsLanguageCode) {
    this.ttsLanguageCode = ttsLanguageCode;
  }

  /**
   * Method from IXMLSerializable, which enables object persistence.
   */
  public void writeToXML(Document dom, Element parent) throws XMLSerializationException {
    Element lang = (Element) parent.appendChild(dom.createElement("language"));
    // Attribute names must match those read in readFromXML; renaming one breaks loading of
    // existing files.
    lang.setAttribute("name", getLogicalName());
    lang.setAttribute("asr", getASRLanguageCode());
    lang.setAttribute("tts", getTTSLanguageCode());
    lang.setAttribute("localization", getLocalizationLanguageCode());
    lang.setAttribute("stdPhrasesInstalled", String.valueOf(isStandardPhrasesInstalled()));
    lang.setAttribute("localizationVersion", getLocalizationBundleVersion());
    lang.setAttribute("stdPhrasesLocation", getStandardPhrasesLocation().toString());
  }

  /**
   * Method from IXMLSerializable, which enables object persistence.
   */
  public void readFromXML(Node node) throws XMLSerializationException {
    if (!node.getNodeName().equals("language"))
      throw new XMLSerializationException("Expects \"language\" node.");

    Element item = (Element) node;
    setLogicalName(item.getAttribute("name"));
    setASRLanguageCode(item.getAttribute("asr"));
    setTTSLanguageCode(item.getAttribute("tts"));
    setLocalizationLanguageCode(item.getAttribute("localization"));
    // Boolean.valueOf gives false for a missing or unrecognized value.
    setStandardPhrasesInstalled(Boolean.valueOf(item.getAttribute("stdPhrasesInstalled")));
    setLocalizationBundleVersion(item.getAttribute("localizationVersion"));

    String tmp = item.getAttribute("stdPhrasesLocation");
    // getAttribute returns "" for a missing attribute, so older files keep the LOCAL default; an
    // unknown name makes valueOf throw.
    if (tmp.length() != 0) {
      setStandardPhrasesLocation(AudioLocation.valueOf(tmp));
    }

  }

  /**
   * Compare specified object to this object for equality.
   *
   * @param obj object to compare for equality.
   * @return true if object contains the same data as this object.
   */
  public boolean equals(Object obj) // this method does not use the localized name
  {
    if (!(obj instanceof IProjectLanguage))
      return false;
    IProjectLanguage other = (IProjectLanguage) obj;

    if (!getASRLanguageCode().equals(other.getASRLanguageCode()))
      return false;
    if (!getLocalizationLanguageCode().equals(other.getLocalizationLanguageCode()))
      return false;
    if (!getLocalizationBundleVersion().equals(other.getLocalizationBundleVersion()))
      return false;
    if (!getLogicalName().equals(other.getLogicalName()))
      return false;
    if (!getTTSLanguageCode().equals(other.getTTSLanguageCode()))
      return false;
    if (isStandardPhrasesInstalled() != other.isStandardPhrasesInstalled())
      return false;
    if (!getStandardPhrasesLocation().equals(other.getStandardPhrasesLocation()))
      return false;

    return true;
  }

  /**
   * @return the version of the Localization Bundle representing this IProjectLanguage
   */
  public String getLocalizationBundleVersion() {
    return localizationBundleVersion;
  }

  /**
   * @param localizationBundleVersion the localizationBundleVersion to set
   */
  public void setLocalizationBundleVersion(String localizationBundleVersion) {
    this.localizationBundleVersion = localizationBundleVersion;
  }

  /**
   * @return the {@link ILocalizationBundle} that is associated with this {@link IProjectLanguage}
   */
  public ILocalizationBundle getLocalizationBundle() {
    return LocalizationBundleMgr.createLocalizationBundleRef(this);
  }

  /**
   * Clones the project language and returns the clone.
   *
   * @return the newly cloned project language.
   */
  public Object clone() {
    try {
      // A shallow copy: the clone shares the same project reference, and all other fields are
      // strings, a boolean or an enum.
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException("Error creating ProjectLanguage clone!", e);
    }
  }

  public AudioLocation getStandardPhrasesLocation() {
    return standardPhrasesLocation;
  }

  public void setStandardPhrasesLocation(AudioLocation location) {
    standardPhrasesLocation = location;
  }

  public String getName() {
    return getLogicalName();
  }

  public String getLanguage() {
    return getLogicalName();
  }

  public IProject getProject() {
    return project;
  }

  /**
   * Returns this for the language, resource and resource-type interfaces, the owning project for
   * IProject, and null otherwise.
   */
  public Object getAdapter(Class adapter) {
    if (adapter.equals(IProjectLanguage.class))
      return this;

    if (adapter.equals(IJaltatiaLanguageResource.class))
      return this;

    if (adapter.equals(IProject.class))
      return getProject();

    if (adapter.equals(IJaltatiaResource.class))
      return this;

    if (adapter.equals(IJaltatiaResourceType.class))
      return this;

    return null;
  }

  public String getId() {
    return "com.jaltatia.sce.languages";
  }
}
