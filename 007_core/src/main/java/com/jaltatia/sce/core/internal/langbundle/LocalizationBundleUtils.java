package com.jaltatia.sce.core.internal.langbundle;

import com.jaltatia.ade.common.utils.io.ZipArchive;
import com.jaltatia.ade.common.utils.io.ZipArchive.ZipEntryFilter;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.utils.JarCertificateValidator;
import com.jaltatia.sce.core.utils.JarCertificateValidator.CertificateValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The methods of this class are used internally in SCE plug-ins only.
 */
@SuppressWarnings("javadoc")
public class LocalizationBundleUtils {

	///////////////
	// Constants //
	///////////////

	private static final String DOT_WAVE = ".wav"; //$NON-NLS-1$

	/** Result code returned by isValidLocalizationBundle method. */
	public enum ValidationChecks {
		/**
		 * The status code reported for each check is this enum's ordinal. Reordering or inserting
		 * constants changes the codes callers receive.
		 */
		OK,
		INVALID_FILE_NAME,
		INVALID_LANGUAGE_CODE,
		JAR_READ_ERROR,
		UNSIGNED_JAR,
		MISSING_LOGIC_JAR,
		MISSING_PROPERTIES,
		MISSING_PROMPT_DATA,
		MISSING_PHRASESET;
	}

	/////////////
	// Members //
	/////////////

	private static final Logger LOGGER = Logger.getLogger(LocalizationBundleUtils.class);

	/**
	 * Used to filter audio files from signing checks.
	 */
	private static final ZipEntryFilter AUDIO_FILE_FILTER = new ZipEntryFilter() {
		@Override
		public boolean accept(ZipEntry entry) {
			// A ".wav" entry returns false here, so it is left out of the signature check. The
			// match is case-sensitive, so an entry ending in ".WAV" is still checked.
			if(entry.getName().endsWith(DOT_WAVE)) {
				return false;
			}
			return true;
		}
	};

	/**
	 * Checks if the given language code is valid
	 * 
	 * @param langCode
	 *            The language code
	 * @return true if the language code is valid, false otherwise
	 */
	public static boolean isValidLanguageCode(String langCode) {
		// Check length
		if (langCode.length() != 5) {
			// Only the length is tested. Any five-character string, such as "en-US", passes. The
			// argument must not be null.
			return false;
		}

		return true;
	}

	/**
	 * Checks if the given localization bundle file is a valid bundle
	 * 
	 * @param file
	 *            The file instance for the localization bundle
	 * @return status of validity
	 */
	public static IStatus isValidLocalizationBundle(File file) {
		ILocalizationBundle bundleRef = null;
		try {
			// The bundle id derived from the file name drives every expected entry name below. A
			// malformed name shows up as either of the two exceptions caught here, and both report
			// INVALID_FILE_NAME.
			bundleRef = LocalizationBundleMgr.createLocalizationBundleRef(file);
		} catch (IllegalArgumentException e) {
			LOGGER.error("Invalid localization bundle file name", e); //$NON-NLS-1$
			return new Status(Status.ERROR, CorePlugin.getPluginId(),
				ValidationChecks.INVALID_FILE_NAME.ordinal(),
				"The localization bundle file name does not appear to be valid", //$NON-NLS-1$
				e);
		} catch (IndexOutOfBoundsException e) {
			LOGGER.error("Invalid localization bundle file name", e); //$NON-NLS-1$
			return new Status(Status.ERROR, CorePlugin.getPluginId(),
				ValidationChecks.INVALID_FILE_NAME.ordinal(),
				"The localization bundle file name does not appear to be valid", //$NON-NLS-1$
				e);
		}

		// Reuses the file-name message, but reports the INVALID_LANGUAGE_CODE code so callers can
		// tell the two cases apart.
		if (!isValidLanguageCode(bundleRef.getBundleId())) {
			LOGGER.error("Invalid language code");//$NON-NLS-1$
			return new Status(Status.ERROR, CorePlugin.getPluginId(),
				ValidationChecks.INVALID_LANGUAGE_CODE.ordinal(),
				"The localization bundle file name does not appear to be valid", //$NON-NLS-1$
				null);
		}

		// Check contents
		boolean logicJarFound = false, propsFound = false, promptFound = false, psetFound = false;
		ZipArchive za = null;
		try {
			// The finally block closes the archive whether the scan succeeds or throws.
			za = new ZipArchive(new JarFile(file));

			String langCode = bundleRef.getBundleId();
			for (Iterator<ZipEntry> it = za.entries(); it.hasNext();) {
				// Entries of a JarFile are JarEntry instances, which is what makes this cast hold.
				JarEntry element = (JarEntry) it.next();

				String elemName = element.getName();

				// Skip audio files
				if(elemName.endsWith(DOT_WAVE)){
					continue;
				}

				// Names are compared exactly, with no case folding. The logic jar and properties
				// file must sit at the archive root, so "en-US.jar" inside a folder does not
				// count.
				if (elemName.equals(langCode + ".jar")) { //$NON-NLS-1$
					logicJarFound = true;
				} else if (elemName.equals(langCode + ".properties")) { //$NON-NLS-1$
					propsFound = true;
				} else if (elemName.equals("prompt/" + langCode + ".xml")) { //$NON-NLS-1$ //$NON-NLS-2$
					promptFound = true;
				} else if (elemName
					.equals("phraseset/std_" + langCode.replace("-", "_") + ".phraseset")) { //$NON-NLS-1$ //$NON-NLS-2$
					psetFound = true;
				} else {
					// Extra entries are only logged and never fail validation.
					LOGGER
						.debug("Unexpected entry in localization package ZIP: " + elemName); //$NON-NLS-1$
				}
			}
		} catch (IOException e) {
			LOGGER.error("Error reading JAR file", e); //$NON-NLS-1$
			return new Status(Status.ERROR, CorePlugin.getPluginId(),
				ValidationChecks.JAR_READ_ERROR.ordinal(), "Error reading JAR file.", e); //$NON-NLS-1$
		} finally {
			try {
				if (za != null) {
					za.closeZipArchive();
				}
			} catch (Exception e) {
				LOGGER.error("Error closing JAR file", e); //$NON-NLS-1$
			}
		}

		// When several files are missing, only one error is reported. The order decides which:
		// logic jar, then prompt data, then properties, then phraseset.
		if (!logicJarFound) {
			return new Status(Status.ERROR, CorePlugin.getPluginId(),
				ValidationChecks.MISSING_LOGIC_JAR.ordinal(),
				"Invalid localization package.  Missing the localization logic file.", //$NON-NLS-1$
				null);
		} else if (!promptFound) {
			return new Status(Status.ERROR, CorePlugin.getPluginId(),
				ValidationChecks.MISSING_PROMPT_DATA.ordinal(),
				"Invalid localization package.  Missing the localization formats file.", //$NON-NLS-1$
				null);
		} else if (!propsFound) {
			return new Status(Status.ERROR, CorePlugin.getPluginId(),
				ValidationChecks.MISSING_PROPERTIES.ordinal(),
				"Invalid localization package.  Missing the bundle properties file.", //$NON-NLS-1$
				null);
		} else if (!psetFound) {
			return new Status(Status.ERROR, CorePlugin.getPluginId(),
				ValidationChecks.MISSING_PHRASESET.ordinal(),
				"Invalid localization package.  Missing the standard phraseset file.", //$NON-NLS-1$
				null);
		}

		return Status.OK_STATUS;
	}

	/**
	 * Checks if the given localization bundle file is a valid signed bundle
	 * 
	 * @param file
	 *            The file instance for the localization bundle
	 * @param validateAudioFiles
	 *            Whether audio files are included in the signature check
	 * @return result of certificate validation
	 */
	public static CertificateValidationResult isSignedLocalizationBundle(
		File file,
		boolean validateAudioFiles) throws IOException {
		// Check signature
		ZipEntryFilter filter = validateAudioFiles ? null : AUDIO_FILE_FILTER;
		JarCertificateValidator certValidator = new JarCertificateValidator(new JarFile(file),
			filter, false);
		CertificateValidationResult result = certValidator.validate();

		return result;
	}
}
