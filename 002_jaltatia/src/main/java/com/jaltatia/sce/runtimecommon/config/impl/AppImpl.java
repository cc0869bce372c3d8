/*
 * Holds per-application settings in a name-keyed map of AppInfo objects and converts that map to
 * and from an XML DOM. fromXML replaces the whole map with what it reads under the first
 * applications element. Each application element's tempdir, keystore attributes and password,
 * passed through Crypto.decrypt, become an AppInfo, and its module children fill that AppInfo's
 * module map. toXML writes the same structure under the element returned by
 * ApplicationConfigurationImpl.getAttachmentElement, passing the password through Crypto.encrypt.
 * Lookups, additions and removals all act on the same map, and only getModuleMapCopy is
 * synchronized.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtimecommon.config.IAppConfig;

import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppImpl implements IAppConfig {

    /**
     * Tag and attribute names shared by fromXML and toXML, so a written document can be read back
     * with the same names.
     */
    private static String APPLICATIONS = "applications";
    private static String APPLICATION = "application";
    private static String MODULE = "module";
    private static String NAME = "name";
    private static String ENTRY = "entry";
    private static String TEMPDIR = "tempdir";

    /**
     * Keyed by application name; fromXML assigns a fresh map rather than clearing this one.
     */
    private HashMap<String, AppInfo> applications = new HashMap<String, AppInfo>();

    /**
     * Returns a shallow clone of the named application's module map, so callers can add or remove
     * entries without touching the stored map. Returns null when the name is unknown or the map is
     * null.
     */
    public synchronized HashMap<String, String> getModuleMapCopy(String appname) {
        AppInfo app = applications.get(appname);
        if (app == null)
            return null;
        HashMap<String, String> moduleMap = app.getModuleMap();
        if (moduleMap != null)
            return (HashMap<String, String>) moduleMap.clone(); // Works because the map contains only strings.
        return null;
    }

    /**
     * Any exception is printed and swallowed, which leaves the map holding only the applications
     * read before the failure.
     */
    public void fromXML(Document document) {

        try {
            applications = new HashMap<String, AppInfo>();

            NodeList itemList = document.getElementsByTagName(APPLICATIONS);
            // Only the first applications element is used; when there is none, item(0) gives null
            // and the map stays empty.
            Element applicationsElement = (Element) itemList.item(0);
            if (applicationsElement == null)
                return;
            NodeList applicationsList = applicationsElement.getElementsByTagName(APPLICATION);

            for (int i = 0; i < applicationsList.getLength(); i++) {

                Element applicationElement = (Element) applicationsList.item(i);

                // getAttribute yields an empty string for a missing attribute, so AppInfo gets ""
                // rather than null and keeps its default keystore directory.
                String tempDir = applicationElement.getAttribute(TEMPDIR);
                String attr = applicationElement.getAttribute("authKeyStoreDirectory");

                AppInfo appInfo = new AppInfo(tempDir, attr);

                // A missing authType attribute yields an empty string, which replaces the
                // "password" default because setAuthType skips only null.
                attr = applicationElement.getAttribute("authType");
                appInfo.setAuthType(attr);

                attr = applicationElement.getAttribute("authKeyStoreName");
                appInfo.setKeystoreName(attr);

                attr = applicationElement.getAttribute("keyStorePassword");
                // If decryption throws, the error is dropped and the AppInfo keeps its default
                // empty password.
                try {
                    attr = new String(Crypto.decrypt(attr.getBytes()));
                    appInfo.setKeystorePassword(attr);
                } catch (Exception e) { }

                // getElementsByTagName matches module elements at any depth below this
                // application, not only direct children.
                NodeList modulesList = applicationElement.getElementsByTagName(MODULE);

                HashMap<String, String> modules = appInfo.getModuleMap();
                for (int x = 0; x < modulesList.getLength(); x++) {
                    Element moduleElement = (Element) modulesList.item(x);
                    // A repeated module name overwrites the earlier entry.
                    modules.put(moduleElement.getAttribute(NAME), moduleElement.getAttribute(ENTRY));
                }
                
                // A repeated application name replaces the AppInfo stored earlier.
                applications.put(applicationElement.getAttribute(NAME), appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a new applications element on every call and leaves the attachment element's
     * existing children in place.
     */
    public void toXML(Document document) {

        Element attach = ApplicationConfigurationImpl.getAttachmentElement(document);

        Element appsElement = document.createElement(APPLICATIONS);
        attach.appendChild(appsElement);

        String password = null;
        
        // For each application
        Set<String> applicationkeys = applications.keySet();
        // Iteration follows HashMap order, so applications are not written in insertion order.
        for (String applicationkey : applicationkeys) {

            Element applicationElement = document.createElement(APPLICATION);
            appsElement.appendChild(applicationElement);

            AppInfo appInfo = applications.get(applicationkey);
            applicationElement.setAttribute(NAME, applicationkey);
            applicationElement.setAttribute(TEMPDIR,appInfo.getTempDir());

            applicationElement.setAttribute("authType", appInfo.getAuthType());

            applicationElement.setAttribute("authKeyStoreDirectory", appInfo.getKeystoreDirectory());

            applicationElement.setAttribute("authKeyStoreName", appInfo.getKeystoreName());
            
            // If encryption throws, no keyStorePassword attribute is written for this application
            // and the loop goes on.
            try {
                password = new String(Crypto.encrypt(appInfo.getKeystorePassword().getBytes()));
                applicationElement.setAttribute("keyStorePassword", password);
            } catch (Exception e) { }

            HashMap<String, String> modules = appInfo.getModuleMap();
            Set<String> modulekeys = modules.keySet();
            // Each module becomes a name/entry attribute pair, the same pair fromXML reads back
            // into the module map.
            for (String modulekey : modulekeys) {

                Element moduleElement = document.createElement(MODULE);
                applicationElement.appendChild(moduleElement);

                moduleElement.setAttribute(NAME, modulekey);
                moduleElement.setAttribute(ENTRY, modules.get(modulekey));
            }
        }
    }

    /**
     * Returns the stored AppInfo itself, so changes made through it change this configuration;
     * returns null for an unknown name.
     */
    public AppInfo getApplication(String name) {
        return applications.get(name);
    }

    /**
     * Replaces any existing AppInfo stored under the same name.
     */
    public void addApplication(String name, AppInfo appInfo) {
        applications.put(name, appInfo);
    }

    public void removeApplication(String name) {
        applications.remove(name);
    }

    /**
     * Returns a new array of the current names in HashMap order.
     */
    public String[] getApplicationNames() {
        return applications.keySet().toArray(new String[] {});
    }
}
