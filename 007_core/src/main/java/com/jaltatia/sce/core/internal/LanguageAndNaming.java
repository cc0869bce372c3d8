package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.utils.StringUtils;
import com.jaltatia.sce.core.CorePlugin;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.preference.IPreferenceStore;

public class LanguageAndNaming {
	/**
	 * The string contains only US-ASCII letters, digits and the characters [._-].
	 */
	public static final int VALID_ASCII_URL_SEGMENT = 0x01;
	
	/**
	 * The string is a valid Java type name. 
	 */
	public static final int VALID_JAVA_TYPE = 0x02;
	
	/**
	 * The string is a valid Java package name.
	 */
	public static final int VALID_JAVA_PACKAGE = 0x04;
	
	/**
	 * The string is a valid Java field name.
	 */
	public static final int VALID_JAVA_FIELD = 0x08;
	
	/**
	 * The string is not a reserved ECMAScript name (e.g. "var").
	 */
	public static final int VALID_NOT_ECMA_RESERVED = 0x10;

	/**
	 * The string does not contain characters that are reserved for use by the runtime framework.
	 */
	public static final int VALID_NOT_RUNTIME_DELIMTER = 0x20;
	
	/**
	 * The string contains only US-ASCII letters, digits and the characters [._-].
	 * This mask differs from {@link #VALID_ASCII_URL_SEGMENT}
	 * in that this mask allows for spaces.
	 */
	public static final int VALID_ASCII_URL_SEGMENT_ALLOWSPACES = 0x40;
	
	/**
	 * The string is not empty or null.
	 */
	public static final int VALID_NOT_EMPTY = 0x80;
	
	/**
	 * The delimiter that is reserved for use by the runtime framework.
	 * User data may not contain this delimiter.
	 */
	private static final String RUNTIME_VAR_FIELD_DELIMITER = "___";
	
	/**
	 * A set of ECMA reserved words (e.g. "function", "var", "with").
	 */
	private static final Set<String> RESERVED_ECMA_WORDS = new TreeSet<String>();

	static {
		RESERVED_ECMA_WORDS.add("var");
		RESERVED_ECMA_WORDS.add("function");
		RESERVED_ECMA_WORDS.add("with");
		RESERVED_ECMA_WORDS.add("delete");
		RESERVED_ECMA_WORDS.add("in");
		RESERVED_ECMA_WORDS.add("typeof");
		RESERVED_ECMA_WORDS.add("enum");
		RESERVED_ECMA_WORDS.add("export");
		RESERVED_ECMA_WORDS.add("debugger");
	}

    /**
     * Returns the first status that is neither OK nor, when ignoreWarning is true, a warning. Null
     * entries are skipped, and null is returned when every entry passes, so callers treat null as
     * success.
     */
    public static IStatus getInvalidStatus(IStatus[] status, boolean ignoreWarning) {
        for (int i = 0; i < status.length; i++) {
           if (status[i] != null) {
            int severity = status[i].getSeverity();
            if (severity != IStatus.OK && (!ignoreWarning || severity != IStatus.WARNING))
             return status[i];
           }
        }
        return null;
     }
	
	/**
	 * Similar to {@link #isValidProjectElementName(String, int)} but filters error results
	 * specific to the naming of resources in the workspace.  Elements such as projects, modules,
	 * services are considered core workspace resources. 
	 * 
	 * @param elementName the name to test
	 * @param err the StringBuffer to which error messages are appended
	 * @return whether the name is valid for a core resource element
	 * @see #isValidProjectElementName(String, int)
	 */
	public static boolean isValidCoreResourceName(String elementName, StringBuffer err) {
		// Java field rules, ASCII URL segment, reserved words, runtime delimiter and emptiness are
		// all checked. Warnings from JavaConventions are ignored below, so only errors reject the
		// name.
		int elementFlags = VALID_ASCII_URL_SEGMENT | VALID_JAVA_FIELD | VALID_NOT_ECMA_RESERVED
				| VALID_NOT_RUNTIME_DELIMTER | VALID_NOT_EMPTY;
		IStatus[] results = LanguageAndNaming.isValidProjectElementName(
				elementName, elementFlags);
		// Only the first failing check's message is appended to err, so a name breaking several
		// rules reports one reason.
		IStatus errStatus = getInvalidStatus(results,true);
		if (errStatus != null) {
			err.append(errStatus.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Every operator checked here takes no right-hand operand. The collection operators overlap
	 * with isCollectionOperator, so adding one there usually means adding it here too. A null
	 * operator throws NullPointerException.
	 */
	public static boolean isUniaryOperator(String operator) {
	    if (operator.equals("HasMore") || operator.equals("HasNoMore")
            || operator.equals("HasPrevious") || operator.equals("HasNoPrevious")
            || operator.equals("IsEmpty") || operator.equals("NotEmpty")
            || operator.equals("IsTrue") || operator.equals("IsFalse")
            || operator.equals("IsDigits") || operator.equals("IsNull")
            || operator.equals("IsCollection")) {
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Returns the name of the folder two levels above the provided file
	 * (the parent of its parent) if that name is one of the project's languages.
	 * @param file
	 * @return the language name, or null if the folder is not a project language.
	 */
	static public String getLanguage(IFile file) {
		Collection languages = CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(file.getProject());
		// The file is expected to sit two folders below a language folder, so a file whose parent
		// is the project root has no grandparent folder to read.
		String language = file.getParent().getParent().getName();
		if (languages.contains(language)) {
		    return language;
		}
		else {
			return null;
		}
	}

    /**
     * Returns the explicit list of ASR codes that Orchestration Designer will support. ASR features
     * may utilize a language code subset of those returned from this call.
     * @return list of ASR language codes.
     */
    public static String[] getSupportedASRLanguageCodes() {
        return getCommaDelimPreferenceValue("com.jaltatia.sce.core.languages.asr");
    }
    
    /**
     * Returns the explicit list of TTS codes that Orchestration Designer will support. TTS features
     * may utilize a language code subset of those returned from this call.
     * @return list of TTS language codes.
     */
    public static String[] getSupportedTTSLanguageCodes() {
        return getCommaDelimPreferenceValue("com.jaltatia.sce.core.languages.tts");
    }

	/**
	 * Returns whether the operator is valid with a DateTime
	 * @param operator
	 * @return true when operator is a date/time operator. 
	 */
	public static boolean isDateTimeOperator(String operator) {
	    // The comparison is case-sensitive, so "isBefore" is not treated as a date/time operator.
	    if (operator.equals("IsBefore")
	         || operator.equals("IsAfter")) {
	        return true;
        }
        return false;
	}
	
	/**
	 * Returns whether the operator is valid with a Collection.
	 * @param operator
	 * @return true when operator is a Collection operator. 
	 */
	public static boolean isCollectionOperator(String operator) {
	    if (operator.equals("HasMore")
	         || operator.equals("HasNoMore")
	         || operator.equals("HasPrevious")
	         || operator.equals("HasNoPrevious")
	         || operator.equals("IsCollection")) {
	        return true;
        }
        return false;
	}

	static public IStatus isValidJavaName(String name) {
		// A dotted name would pass JavaConventions as a qualified type name, so it is rejected
		// here to require a simple identifier.
		if (name.indexOf('.') != -1)
			return new Status(IStatus.ERROR, CorePlugin.getPluginId(),
					"The type name '" + name + "' is not a valid identifier."); //$NON-NLS-1$ $NON-NLS-2$
		// Source and compliance level 1.4 means keywords added later, such as "enum", are not
		// reported as reserved by this check.
		return JavaConventions.validateJavaTypeName(name, "1.4", "1.4");
	}

	private static String[] getCommaDelimPreferenceValue(String preferenceName) {
        IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
        String prefValue = store.getString(preferenceName);
        // An unset preference yields an empty string, which split would turn into a one-element
        // array holding "". Returning an empty array keeps the list empty. Entries are not
        // trimmed, so "en_US, fr_FR" keeps the leading space.
        if (prefValue.length() == 0) {
            return new String[0];
        }
        return prefValue.split(",");
    }
		
	/**
	 * Returns OK for valid subset.
	 * @param s possible subset string
	 * @param cs additional characters other than alpha, number, and [._-]
	 * @return OK Status or Error status containing an invalid character with invalid character.
	 */
	static public IStatus isASCIISubsetString(String s, char[] cs) {
		boolean invalid = false;
		CharacterIterator iter = new StringCharacterIterator(s);
		// c is declared outside the loop so the error message below can report the character that
		// stopped the scan.
		char c = Character.MIN_VALUE;
		scan:
		for (c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
			// Extra allowed characters are checked first so they bypass the range tests. For
			// example, a space passes only when it is listed in cs.
			if (cs != null) {
				boolean found = false;
				for (int i = 0; i < cs.length; i++) {
					if (c == cs[i]) {
						found = true;
						break;
					}
				}
				if (found) {
					continue;
				}
			}
			switch (c) {
			case '-':
			case '.':
			case '_':
				break;
			default:
				// The range gaps reject everything except 0-9, A-Z and a-z. For example, '@'
				// (0x40) falls between '9' and 'A', and any non-ASCII character is above 'z'. An
				// empty string passes.
				if (c < '0') {
					invalid = true;
					break scan;
				}
				if (c > '9' && c < 'A') {
					invalid = true;
					break scan;
				}
				if (c > 'Z' && c < 'a') {
					invalid = true;
					break scan;
				}
				if (c > 'z') {
					invalid = true;
					break scan;
				}
			}
		}
		if (!invalid) {
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, "abc", -1, "Invalid character '"
					+ c + "' (0x" + Integer.toHexString(c) + ")",null);
		}
	}
	
	/** 
	 * @param elementName
	 * @param elementFlags
	 * @return array of status results of each test performed.
	 */
	static public IStatus[] isValidProjectElementName(String elementName, int elementFlags) {
		// The array is sized by counting the set bits among the eight defined flags, so each
		// enabled check fills exactly one slot. A new flag must widen the 0x80 bound and add a
		// branch below, or the array length and the writes will disagree.
		int n = 0;
		for (int i = 0x01; i <= 0x80; i <<= 1) {
			if ((elementFlags & i) != 0) {
				n++;
			}
		}
		IStatus[] status = new IStatus[n];
		n = 0;
		// Checks run in this fixed order, not in flag-bit order. getInvalidStatus reports the
		// first failure in this order.
		if ((elementFlags & VALID_JAVA_TYPE) != 0) {
			status[n++] = isValidJavaName(elementName);
		}
		if ((elementFlags & VALID_JAVA_PACKAGE) != 0) {
			status[n++] = JavaConventions.validatePackageName(elementName, "1.4", "1.4");
		}
		if ((elementFlags & VALID_JAVA_FIELD) != 0) {
			status[n++] = JavaConventions.validateFieldName(elementName, "1.4", "1.4");
		}
		// The reserved-word lookup is exact and case-sensitive, so "Var" is accepted.
		if ((elementFlags & VALID_NOT_ECMA_RESERVED) != 0) {
			IStatus tmp;
			if (RESERVED_ECMA_WORDS.contains(elementName)) {
				tmp = new Status(IStatus.ERROR, CorePlugin.getPluginId(), -1,
						"\"" + elementName + "\" is a reserved word and not a valid variable identifier.", null);
			} else {
				tmp = Status.OK_STATUS;
			}
			status[n++] = tmp;
		}
		if ((elementFlags & VALID_NOT_RUNTIME_DELIMTER) != 0) {
			IStatus tmp;
			// A null elementName throws here before the VALID_NOT_EMPTY check can report it,
			// because the emptiness test comes later in the order.
			if (elementName.indexOf(RUNTIME_VAR_FIELD_DELIMITER) != -1) {
				tmp = new Status(IStatus.ERROR, CorePlugin.getPluginId(), -1,
						"\"" + elementName + "\" contains characters (\"" + RUNTIME_VAR_FIELD_DELIMITER + "\") that are reserved for use by the runtime framework.", null);
			} else {
				tmp = Status.OK_STATUS;
			}
			status[n++] = tmp;
		}
		if ((elementFlags & VALID_NOT_EMPTY) != 0) {
			IStatus tmp;
			// Only this check tolerates null. The Java and ASCII checks are handed the name
			// unguarded.
			if (elementName == null || elementName.length() == 0) {
				tmp = new Status(IStatus.ERROR, CorePlugin.getPluginId(),
						-1, "The value cannot be empty", null);
			} else {
				tmp = Status.OK_STATUS;
			}
			status[n++] = tmp;
		}
		if ((elementFlags & VALID_ASCII_URL_SEGMENT) != 0) {
			status[n++] = isASCIISubsetString(elementName, null);
		}
		if ((elementFlags & VALID_ASCII_URL_SEGMENT_ALLOWSPACES) != 0) {
			status[n++] = isASCIISubsetString(elementName, new char[] {' '});
		}
		return status;
	}
	
	/**
	 * Sets the list of ASR codes that Orchestration Designer will support. ASR features
     * may utilize a language code subset of those returned from this call.
     * @param asrArray list of ASR language codes (ISO 639-1 language codes combined with 
     * ISO 3166-1 country codes, such as "en_US").
     * @param store Preference store to use, or currently active store if null.
     */
    public static void setSupportedASRLanguageCodes(String[] asrArray, IPreferenceStore store) {
        // When no store is given, the plugin's active preference store is written.
        if (store == null) {
            store = CorePlugin.getDefault().getPreferenceStore();
        }
        store.setValue("com.jaltatia.sce.core.languages.asr", 
                StringUtils.toDelimitedString(asrArray, ","));
    }
    
    /**
     * Sets the list of TTS codes that Orchestration Designer will support. TTS features
     * may utilize a language code subset of those returned from this call.
     * @param ttsArray list of TTS language codes (ISO 639-1 language codes combined with 
     * ISO 3166-1 country codes, such as "en_US").
     * @param store Preference store to use, or currently active store if null.
     */
    public static void setSupportedTTSLanguageCodes(String[] ttsArray, IPreferenceStore store) {
        if (store == null) {
            store = CorePlugin.getDefault().getPreferenceStore();
        }
        store.setValue("com.jaltatia.sce.core.languages.tts", 
                StringUtils.toDelimitedString(ttsArray, ","));
    }
    
    /**
     * Returns false if the passed in TTS string contains '<', '>' or '&'.
     */
    public static boolean isValidTTS(String ttsString) {
        // Only these three characters are rejected, so other markup-like content passes.
        CharacterIterator it = new StringCharacterIterator(ttsString);
        char c = Character.MIN_VALUE;
        for (c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
            switch (c) {
            case '<':
            case '>':
            case '&':
                return false;
            }
        }
        return true;
    }
}
