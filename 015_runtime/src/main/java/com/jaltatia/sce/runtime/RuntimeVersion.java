package com.jaltatia.sce.runtime;

/**
 * Provides the runtime version and patch information.
 */
public class RuntimeVersion 
{
	private static final String[] PATCH_INFO = {
	}; 	
	
	
	/**
	 * This is the version string returned by getVersion().
	 */
	private static final String VERSION_06001103 = "06.00.11.03";
	private static final String CURRENT_VERSION = VERSION_06001103;
	
	public static String getVersion() {
		return CURRENT_VERSION;
	}
	
	public static final String[] getPatchInfo() {
		return PATCH_INFO;
	}

	/** 
	 * Prints version information.
	 * 
	 * @param args If args[0] is "-patches" prints the patch info.  Anything else 
	 * prints the version string. 
	 */
	public static void main(String[] args) {
	    // With no arguments, prints a labelled version line; any other first argument prints the
	    // bare version with no trailing newline.
	    if (args.length > 0) {
	        if (args[0].equals("-patches")) {
	            for (String p : getPatchInfo()) {
	                System.out.println(p);
	            }
	        } else {
	            System.out.print(getVersion());
	        }
	    } else {
	    	System.out.println("scert.jar version " + getVersion());
	    }
	}

}
