package com.jaltatia.sce.runtimecommon;

import javax.servlet.ServletContext;

/**
 * This Class describes the simulated platform type.
 *
 */
public class PlatformSettings {
	public enum DTMFMode {
		NATIVE,
		LOCAL_SRGS_LITERALS,
		LOCAL_SRGS_SISR
	}
	
	private String asr;
	private String tts;
	private String platform;
	private String vxml;
	
	private DTMFMode dtmfNative = DTMFMode.LOCAL_SRGS_LITERALS;

	/**
	 * Invalid or empty inputs fall back to defaults: an unknown ASR becomes "SRGS-Literals", any
	 * TTS other than "true" becomes "false", and an unlisted platform becomes "Desktop". vxml is
	 * stored as given, even when null.
	 */
	private void initCommon(  String asr, String tts, String platform, String vxml ) {
		if (asr == null || asr.equals("")) 
			asr = "SRGS-Literals";
		// A non-empty name must also be a key of SCERT.ASR_TYPES_MAP.
		if (SCERT.ASR_TYPES_MAP.get(asr) == null)
			asr = "SRGS-Literals";
		if (tts == null)
			tts = "false";
		if (!tts.equals("false") && !tts.equals("true"))
			tts = "false";
		if (platform == null || platform.equals("")) 
			platform = "Desktop";
		if (!platform.equals("Desktop") && !platform.equals("Other") && !platform.equals("Voice Portal") &&
			!platform.equals("IR") && !platform.equals("Experience Portal") && !platform.equals("MPS")) 
			platform = "Desktop";
		this.asr = asr;
		this.tts = tts;
		this.platform = platform;
		this.vxml = vxml;
	}
	
	/**
	 * Creates a Plaform Setting from the input parameters
	 * @param asr - The SpeechAddon to be used
	 * @param jaltatiaTTS - A flag to use jaltatia TTS
	 * @param platform - The platform to be used
	 * @param absProjectPath - The Project location 
	 */
	public PlatformSettings(String asr, String jaltatiaTTS, String platform, String absProjectPath, ServletContext ctx) {
		//default to vxml 2.1
		this.initCommon( asr, jaltatiaTTS, platform, "2.1");		
	}
	
	/**
	 * Creates a Plaform Setting from the input parameters
	 * @param asr - The SpeechAddon to be used
	 * @param jaltatiaTTS - A flag to use jaltatia TTS
	 * @param platform - The platform to be used
	 * @param absProjectPath - The Project location 
	 * @param vxml - The vxml interpreter version to be used
	 */
	public PlatformSettings(String asr, String jaltatiaTTS, String platform, String absProjectPath, String vxml, ServletContext ctx) {
		this.initCommon( asr, jaltatiaTTS, platform, vxml);		
	}

	/**
	 * Creates a Plaform Setting from the input parameters
	 * @param asr - The SpeechAddon to be used
	 * @param jaltatiaTTS - A flag to use jaltatia TTS
	 * @param platform - The platform to be used
	 * @param vxml - The vxml interpreter version to be used
	 */
	public PlatformSettings(String asr, String jaltatiaTTS, String platform, String vxml) {
		this.initCommon( asr, jaltatiaTTS, platform, vxml );		
	}

	/**
	 * Gets the selected ASR addon 
	 * @return the ASR addon 
	 */
	public String getASR()
	{
		return asr;
	}

	/**
	 * Sets the ASR to be used on the simulator
	 * @param asr - The selected ASR
	 */
	public void setASR(String asr)
	{
		// Unlike the constructors, the setters store values without validating them.
		this.asr = asr;
	}

	/**
	 * Gets the configured platform
	 * @return the platform name
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * Gets the Jaltatia TTS flag
	 * @return "true" if jaltatia tts is used, else "false"
	 */
	public String getTTS() {
		return tts;
	}

	/**
	 * Gets the vxml version used by the runtime.
	 * @return the vxml version used in the runtime 
	 */
	public String getVxml() {
		return vxml;
	}

	/**
	 * Sets the native DTMF handling mode for the platform.
	 */
	public void setDTMFNative( DTMFMode value ) {
        // Null is ignored, so the mode is never null.
        if( value != null ) { 
	       	dtmfNative = value;
        }
	}

	/**
	 * Gets the native DTMF handling mode for the platform.
	 */
	public DTMFMode getDTMFNative() {
        // These platforms force NATIVE whatever was set; the stored mode applies only to other
        // platforms.
        if ( SCERT.PLATFORM_TYPES_REQUIRENATIVE.contains(platform) ) {
        	// Always native for platforms that require it
        	return DTMFMode.NATIVE;
	     }
		return dtmfNative;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}
	
	private char collectionSeparator = '|';
	
	public char getCollectionSeparator()
	{
		return collectionSeparator;
	}

	public void setCollectionSeparator(char collectionSeparator)
	{
		this.collectionSeparator = collectionSeparator;
	}

}
