/*
 * Holds the values of the overview page. The project's general properties are set one by one and
 * are null until set; the page renders null as empty text. Languages and data connectors are
 * appended through the add methods and kept in insertion order, which is the order the page lists
 * them in.
 */
package com.jaltatia.sce.projectdoc.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the overview page: the project's general properties, languages and data connectors.
 */
public class Overview {

	/**
	 * A language of the project.
	 */
	public static class Language {
		private final String name;
		private final String ttsCode;
		private final String asrCode;
		private final String bundle;
		private final boolean standardPhrases;

		/**
		 * Package-private, so code outside this package gets a Language only through addLanguage.
		 */
		Language(String name, String ttsCode, String asrCode, String bundle, boolean standardPhrases) {
			this.name = name;
			this.ttsCode = ttsCode;
			this.asrCode = asrCode;
			this.bundle = bundle;
			this.standardPhrases = standardPhrases;
		}

		public String getName() {
			return name;
		}

		public String getTtsCode() {
			return ttsCode;
		}

		public String getAsrCode() {
			return asrCode;
		}

		public String getBundle() {
			return bundle;
		}

		public boolean isStandardPhrases() {
			return standardPhrases;
		}
	}

	private String name;
	private String description;
	private String version;
	private String vendor;
	private String category;
	private String platform;
	private String vxmlComp;
	/**
	 * Final lists that start empty, so the getters never return null and an unset project simply
	 * renders empty sections.
	 */
	private final List<Language> languages = new ArrayList<Language>();
	private final List<String> pdcs = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVxmlComp() {
		return vxmlComp;
	}

	public void setVxmlComp(String vxmlComp) {
		this.vxmlComp = vxmlComp;
	}

	/**
	 * Duplicates are not checked, so adding the same language twice lists it twice.
	 */
	public void addLanguage(String name, String ttsCode, String asrCode, String bundle, boolean standardPhrases) {
		languages.add(new Language(name, ttsCode, asrCode, bundle, standardPhrases));
	}

	/**
	 * Returns the field itself, so changes made through the returned list change this model.
	 */
	public List<Language> getLanguages() {
		return languages;
	}

	public void addPDC(String name) {
		pdcs.add(name);
	}

	/**
	 * Like getLanguages, it returns the live list, in the order addPDC was called.
	 */
	public List<String> getPDCs() {
		return pdcs;
	}
}
