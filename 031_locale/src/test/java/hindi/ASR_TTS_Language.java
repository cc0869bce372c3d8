package hindi;

import com.jaltatia.sce.runtime.ILanguage;

/**
 * The language class the designer generates for an application language "hindi".
 */
public class ASR_TTS_Language implements ILanguage {
	/**
	 * All three methods return one tag, "hi-in", for recognition, speech and formatting.
	 */
	public String getASRLanguage() {
		return "hi-in";
	}

	public String getTTSLanguage() {
		return "hi-in";
	}

	public String getLocalizationLanguage() {
		return "hi-in";
	}
}
