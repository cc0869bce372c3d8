package arabic;

import com.jaltatia.sce.runtime.ILanguage;

/**
 * The language class the designer generates for an application language "arabic".
 */
public class ASR_TTS_Language implements ILanguage {
	/**
	 * All three methods return one tag, "ar-ar", for recognition, speech and formatting.
	 */
	public String getASRLanguage() {
		return "ar-ar";
	}

	public String getTTSLanguage() {
		return "ar-ar";
	}

	public String getLocalizationLanguage() {
		return "ar-ar";
	}
}
