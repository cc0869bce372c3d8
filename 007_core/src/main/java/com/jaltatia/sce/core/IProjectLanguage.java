package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.resources.IJaltatiaLanguageResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;

/**
 * ProjectLanguage stores all necessary information for language in a SCE project
 * @see com.jaltatia.sce.core.ILocalizationBundle
 */
public interface IProjectLanguage extends IJaltatiaLanguageResource, IJaltatiaResourceType {

	/**
	 * Defines location of standard phrases resources
	 */
	public static enum AudioLocation {
		/**Standard phrase audios are located locally in SCE flow project workspace folder*/
		LOCAL,
		/**Standard phrase audios are located on external host,
		   media names will point to URL address*/
		EXTERNAL
	}
	/**
	 * Returns language logical name
	 * @return String of language name
	 */
	String getLogicalName();
	
	/**
	 * Returns ASR language code
	 * @return String of ASR code
	 */
	String getASRLanguageCode();
	
	/**
	 * Returns TTS language code
	 * @return String of TTS language code 
	 */
	String getTTSLanguageCode();
	
	/**
	 * Returns localization bundle language code
	 * @return String of localization bundle code
	 */
	String getLocalizationLanguageCode();
	
	/**
	 * Returns is standard phrases installed
	 * @return boolean if standard phrases installed for this language
	 */
	boolean isStandardPhrasesInstalled();
	
	/**
	 * Returns installed localization bundle version
	 * @return String of installed localization bundle version
	 */
	String getLocalizationBundleVersion();
	
	/**
	 * Returns installed localization bundle object
	 * @return Object of localization bundle
	 */
	ILocalizationBundle getLocalizationBundle();
	
	/**
	 * Returns location of standard phrases resources
	 * @return AudioLocation value of location enumeration
	 */
	AudioLocation getStandardPhrasesLocation();
}
