package com.jaltatia.sce.runtimecommon;

public class RuntimeCommonVersion {
    private static final String[] PATCH_INFO = new String [] {

    };
    
    /**
     * Returns the version for this runtime.
     * @return version
     */
    public static String getVersion() { 
    	return CURRENT_VERSION; 
    }
    
    /**
     * Returns the patch information for this runtime.
     * @return information about the patch
     */
    public static final String [] getPatchInfo() { 
    	return PATCH_INFO; 
    }
    
    /**
	 * The current version of the runtime-common interface.
	 * This should be updated with any change to the runtime interface.
	 */
    public static final String CURRENT_VERSION = "08.12.11.01";
    
    /**
     * Main function
	 * @param args the command line arguments
     */
    public static void main(String[] args) {
    	// With "-patches" each patch line is printed; any other argument prints the bare version
    	// with no newline; no argument prints a labelled line.
    	if (args.length > 0) {
			if (args[0].equals("-patches")) {
	    		String [] patches = RuntimeCommonVersion.getPatchInfo();
	    		for (String p : patches)
	    			System.out.println(p);
	    		return;
			}
		
			System.out.print(RuntimeCommonVersion.getVersion());
			return;
    	}
    	System.out.println("scertcommon.jar version " + RuntimeCommonVersion.getVersion());
    }
}
