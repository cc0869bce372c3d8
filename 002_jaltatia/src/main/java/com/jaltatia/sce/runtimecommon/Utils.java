/*
 * Static helpers that build session identifiers and log labels from session variable fields, and
 * find where a class was loaded from.
 */
package com.jaltatia.sce.runtimecommon;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;

public class Utils {

    /**
     * Prefers session.sessionid, then session.channel, then "unknown". For example, an empty
     * session id with channel "5" and addLabel true returns "channel:5".
     */
    public static String getID(SCESession mySession, boolean addLabel) {

		// Try session id field first
		IVariableField field = mySession.getVariableField("session", "sessionid");
		if (field == null || field.getStringValue().length() <= 0) {
			// Try channel field
			field = mySession.getVariableField("session", "channel");
			if (field != null) {
				if (field.getStringValue().length() > 0)
					return (addLabel) ? "channel:" + field.getStringValue() :
										field.getStringValue();
				else
					return (addLabel) ? "channel:unknown" : "unknown";								
			}
			else
				return (addLabel) ? "channel:unknown" : "unknown";
		}
        
        return (addLabel) ? "session id:" + field.getStringValue() :
            	            field.getStringValue();
    }
    
    /**
     * Returns the session label field, or an empty string when the field is absent.
     */
    public static String getUserLogInfo(SCESession mySession) {
        IVariableField field = mySession.getVariableField("session", "sessionlabel");
        if (field != null) {
            return field.getStringValue();
        }
        return "";
    }
    
    
    /**
     * A jar: URL is first resolved to the URL of its jar file. Spaces in a file: URL are encoded
     * as %20 so the URI parses, and it becomes an absolute path. Other schemes come back as the
     * URL string, and any Throwable gives null.
     */
    public static String getLocation(Class clazz) {
    	String location = null;
		try {
			URL url =  clazz.getProtectionDomain().getCodeSource().getLocation();
			location = url.toString();
			if (location.startsWith("jar")){
				url = ((JarURLConnection)url.openConnection()).getJarFileURL();
				location = url.toString();
			}
			if (location.startsWith("file")) {
				if (location.indexOf(' ') != -1)
					location = location.replaceAll(" ", "%20");
				File file = new File(new URI(location));
				return file.getAbsolutePath();
			}
			else
				return url.toString();
				
		} catch (Throwable t){
			t.printStackTrace();
		}
    	
    	return null;
    }
}
