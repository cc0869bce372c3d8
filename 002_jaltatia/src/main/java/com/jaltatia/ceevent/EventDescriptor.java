package com.jaltatia.ceevent;

/**
 * An event for the collaboration environment: its family, name and version
 * and the body sent with it.
 */
public class EventDescriptor {

	private String family;
	private String name;
	private String version;
	private String body;

	/**
	 * All four values are kept as given; none is checked for null or empty.
	 */
	public EventDescriptor(String family, String name, String version, String body) {
		this.family = family;
		this.name = name;
		this.version = version;
		this.body = body;
	}

	public String getFamily() {
		return family;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getBody() {
		return body;
	}
}
