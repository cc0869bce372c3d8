package english;

import com.jaltatia.sce.runtime.ILanguage;

/**
 * All three methods return the same tag. Changing one alone makes recognition, speech and
 * localization use different languages.
 */
public class ASR_TTS_Language implements ILanguage {
	/**
	 * Returns the language to use for ASR functions
	 * 
	 * @return	String containing recognition language
	 */	
	public String getASRLanguage() {
		return "en-us";
	}
	/**
	 * Returns the language to use for TTS functions
	 * 
	 * @return	String containing TTS language
	 */	
	public String getTTSLanguage() {
		return "en-us";
	}
	/**
	 * Returns the language to use for application localization
	 * 
	 * @return	Default language for application localization
	 */	
	public String getLocalizationLanguage() {
		return "en-us";
	}
}
