/*
 * Carries a playback state change to listeners: a STARTED, FINISHED or ERROR type plus an
 * exception, which AudioPlayer supplies only for ERROR.
 */
package com.jaltatia.sce.core.utils.audio;

public class AudioEvent {

	public enum AuddioEventType {
		STARTED, 
		FINISHED,
		ERROR
	};

	private AuddioEventType type;
	private Exception exception;
	
	public AudioEvent(AuddioEventType type, Exception exception) {
		this.type = type;
		this.exception = exception;
	}

	public AuddioEventType getType() {
		return type;
	}
	
	public Exception getException() {
		return exception;
	}
	
}
