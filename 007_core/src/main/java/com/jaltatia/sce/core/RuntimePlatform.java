/*
 * Lists the runtime platforms an application can target, each with a display string and the
 * project natures it supports. The display string also serves as the web.xml value: getWebXmlValue
 * returns it and fromWebXmlString maps it back to the constant. getSupportedValues and
 * getDisplayStrings filter the platforms by nature.
 */
package com.jaltatia.sce.core;

import java.util.ArrayList;

public enum RuntimePlatform {

    Desktop {

        public String getDisplayString() {

            return "Desktop"; //$NON-NLS-1$
        }

        public String[] getSupportedNatures() {
            return
                    new String[] {
                            "com.jaltatia.sce.core.speechnature",
                            "com.jaltatia.sce.core.messageflownature",
                            "com.jaltatia.sce.core.webnature",
                            "com.jaltatia.sce.core.datanature"
                    };

        }
    },
    ExperiencePortal {

        public String getDisplayString() {

            return "Experience Portal"; //$NON-NLS-1$
        }

        public String[] getSupportedNatures() {
            return
                    new String[] {
                            "com.jaltatia.sce.core.speechnature",
                            "com.jaltatia.sce.core.messageflownature",
                            "com.jaltatia.sce.core.webnature",
                            "com.jaltatia.sce.core.datanature"
                    };

        }
    },
    VoicePortal {

        public String getDisplayString() {

            return "Voice Portal"; //$NON-NLS-1$
        }

        public String[] getSupportedNatures() {
            return
                    new String[] {
                            "com.jaltatia.sce.core.speechnature"
                    };
        }
    },

    IR {
        public String getDisplayString() {

            return "IR"; //$NON-NLS-1$
        }

        @Override
        public String[] getSupportedNatures() {
            return new String[] {"com.jaltatia.sce.core.speechnature"};
        }
    },
    Other {

        public String getDisplayString() {

            return "Other"; //$NON-NLS-1$
        }

        public String[] getSupportedNatures() {
            return
                    new String[] {
                            "com.jaltatia.sce.core.speechnature",
                            "com.jaltatia.sce.core.messageflownature"
                    };
        }
    },
    MPS {

    	public String getDisplayString() {
    		
    		return "MPS"; //$NON-NLS-1$
    	}
    	
    	public String[] getSupportedNatures() {
    		return
    		new String[] {
    				"com.jaltatia.sce.core.speechnature"
    		};
    	}
    };
	
    /**
     * Returned by fromWebXmlString for a null or unrecognised value.
     */
    private static final RuntimePlatform DEFAULT = Desktop;

    public abstract String getDisplayString();

    public abstract String[] getSupportedNatures();

    /**
     * Final, so every platform writes its display string, which fromWebXmlString compares against
     * to read the value back.
     */
    public final String getWebXmlValue() {

        return getDisplayString();
    }

    /**
     * Keeps declaration order and compares case-insensitively, so the message flow nature yields
     * Desktop, ExperiencePortal and Other. No array lists a nature twice, so each platform appears
     * at most once, and a null nature matches nothing.
     */
    public static RuntimePlatform[] getSupportedValues(String nature) {
		ArrayList<RuntimePlatform> returnVersions = new ArrayList<RuntimePlatform>();
		
		RuntimePlatform[] versions = RuntimePlatform.values();
		for (int i=0; i<versions.length; i++) {
			String[] supNatures = versions[i].getSupportedNatures();
			for (int k=0; k<supNatures.length; k++) {
				if (supNatures[k].equalsIgnoreCase(nature)) {
					returnVersions.add(versions[i]);
				} 
			}
		}
		
		// toArray sizes the result to the matches, so when none match the caller gets an
		// empty array.
		RuntimePlatform[] returnArr = new RuntimePlatform[0];
		return returnVersions.toArray(returnArr);
	}
	
	/**
	 * The display strings come out in the same order as getSupportedValues, so the speech nature
	 * gives all six, from "Desktop" to "MPS".
	 */
	public static String[] getDisplayStrings(String nature) {
		// When no platform supports the nature, versions is empty and an empty array is
		// returned.
		RuntimePlatform[] versions = RuntimePlatform.getSupportedValues(nature);
		int size = versions.length ;
		String[] displayStrings = new String[size];
		for(int i =0; i < size; i++){
			displayStrings[i] = versions[i].getDisplayString();
		}		
		return displayStrings;		
	}
			
    /**
     * Matching is exact and case-sensitive, unlike getSupportedValues: "Voice Portal" gives
     * VoicePortal, but "voice portal" falls through to Desktop.
     */
    public static RuntimePlatform fromWebXmlString(String value) {

        if (value == null) {
            return DEFAULT;
        }
        if (value.equals(Desktop.getWebXmlValue())) {
            return Desktop;
        } else if (value.equals(VoicePortal.getWebXmlValue())) {
            return VoicePortal;
        } else if (value.equals(ExperiencePortal.getWebXmlValue())) {
            return ExperiencePortal;
        } else if (value.equals(IR.getWebXmlValue())) {
            return IR;
        } else if(value.equals(Other.getWebXmlValue())) {
        	return Other;
        } else if(value.equals(MPS.getWebXmlValue())) {
    		return MPS;
    	} else {
            return DEFAULT;
        }
    }
}
