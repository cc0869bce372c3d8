/*
 * Reports the runtime's fixed version string and its patch list (empty here), either from code or
 * from the command line.
 */
package com.jaltatia.sce.runtime;

public class RuntimeVersion {
 
	private static final String [] PATCH_INFO = new String [] {
	};

	private static final String VERSION_05011100 = "05.01.11";
	private static final String CURRENT_VERSION = VERSION_05011100;
	
	public static String getVersion()
	{
		return CURRENT_VERSION;
	}

	public static final String [] getPatchInfo()
	{
	    return PATCH_INFO;
	}

	public static void main( String args[] )
	{
		// With "-patches" each patch entry prints on its own line. Any other first argument prints
		// the bare version with no newline.
		if ( args.length > 0 )
		{
			if ( args[0].equals("-patches") )
			{
				for ( String p : getPatchInfo() )
					System.out.println(p);
			}
			else
				System.out.print(getVersion());
		}
		else
			System.out.println("scert.jar version "+getVersion());
	}
}
