/*
 * Holds one application's temp directory, auth type, keystore directory, keystore name and
 * password, plus a map from module name to entry. Directory values pass through checkName, which
 * trims them and drops one trailing separator. The keystore directory defaults to the parent of
 * the location Utils.getLocation reports for this class, and falls back to the temp directory. The
 * second constructor or the setter can override it, and getKeystoreLocation joins it with the
 * keystore name.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.sce.runtimecommon.Utils;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;

public class AppInfo {

    private String tempDirectory;
    private String authType = "password";
    private String keystoreDirectory;
    private String keystoreName = "";
    private String keystorePassword = "";
    private HashMap<String, String> moduleMap;

    /*
     * Trims the name and strips a trailing file separator; null becomes "".
     */
    private String checkName( String s )
    {
    	if( s == null )
    		return "";
    	s = s.trim();
    	// Example on Unix: " /tmp/app/ " becomes "/tmp/app"; only one separator is removed, so
    	// "/tmp//" becomes "/tmp/".
    	if( s.endsWith( File.separator ))
    			s = s.substring(  0, s.length()-1 );

    	return s;
    }

    public AppInfo(String tempDirectory) {
        this.moduleMap = new HashMap<String, String>();
        this.tempDirectory = checkName(tempDirectory);

	    /*
	     * Get the location of the jar file holding this class; the keystore is kept in the same directory.
		 */
        String location = Utils.getLocation(this.getClass());
        if (location != null && ! location.isEmpty())
        {
	    	// the location is the jar file, so use its parent directory
            java.io.File file = new java.io.File(location);
            keystoreDirectory = checkName( file.getParent());
        }
    	// Reached when no location was found or the location had no parent, so the keystore falls
    	// back to the temp directory.
    	if( keystoreDirectory == null || keystoreDirectory.isEmpty() )
    		keystoreDirectory = this.tempDirectory;        
    }

    public AppInfo(String tempDirectory, String keystoreDirectory) {
    	this( tempDirectory );
        // The parameter shadows the field, and a blank argument leaves the default chosen by the
        // one-argument constructor.
        keystoreDirectory = checkName(keystoreDirectory);
    	if( keystoreDirectory.isEmpty() == false )
    		this.keystoreDirectory = keystoreDirectory;        
    }

    public String getTempDir() {
        return tempDirectory;
    }

    public void setTempDir(String tempDirectory) {
    	if( tempDirectory == null )
    		tempDirectory = "";
    	else
     		this.tempDirectory = checkName(tempDirectory);
    }

    public String getAuthType() {
        return authType;
    }

    /**
     * A null argument leaves the "password" default in place, while an empty string is stored.
     */
    public void setAuthType(String authType) {
        if (authType != null)
            this.authType = authType;
    }

    public String getKeystoreDirectory() {
        return keystoreDirectory;
    }

    public void setKeystoreDirectory(String keystoreDirectory) {
        if (keystoreDirectory != null)
            this.keystoreDirectory = checkName(keystoreDirectory);
    }

    public String getKeystoreName() {
        return keystoreName;
    }

    public void setKeystoreName(String keystoreName) {
        if (keystoreName != null)
            this.keystoreName = keystoreName;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public void setKeystorePassword(String keystorePassword) {
        if (keystorePassword != null)
            this.keystorePassword = keystorePassword;
    }

    public String getKeystoreLocation()
    {
        // Example: directory "/opt/app" with name "keys.jks" gives "/opt/app/keys.jks". With the
        // default empty name the result is just the directory.
        return Paths.get(keystoreDirectory, keystoreName).toString();
    }

    /**
     * Returns the live map, which fromXML fills in place; AppImpl.getModuleMapCopy gives callers a
     * detached copy.
     */
    public HashMap<String, String> getModuleMap() {
        return moduleMap;
    }
}
