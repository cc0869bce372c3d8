package english;

import com.jaltatia.sce.runtime.ILanguage;

/**
 * The language class the designer generates for an application language "english".
 */
public class ASR_TTS_Language implements ILanguage {
	/**
	 * All three methods return one tag, "en-us", for recognition, speech and formatting.
	 */
	public String getASRLanguage() {
		return "en-us";
	}

	public String getTTSLanguage() {
		return "en-us";
	}

	public String getLocalizationLanguage() {
		return "en-us";
	}
}
