package com.jaltatia.sce.core.utils.audio;

public interface IAudioListener {
	
	/**
	 * Notify about an audio event
	 * @param evt
	 */
	public void audioEvent(AudioEvent evt);

}
