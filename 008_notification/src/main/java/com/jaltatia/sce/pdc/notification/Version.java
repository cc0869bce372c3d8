/*
 * Holds the notification jar's version string; main prints it bare when given any argument,
 * otherwise with a label.
 */
package com.jaltatia.sce.pdc.notification;

public class Version {
	private static final String CURRENT_VERSION = "08.11.08.01";

	public static String getVersion() {
	    return CURRENT_VERSION;
    }
	
	public static void main(String[] args) {
		if (args.length > 0) {
			System.out.print(getVersion());
		} else {   
			System.out.println("notification.jar version " + getVersion());
		}
	}
}
