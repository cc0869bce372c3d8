/*
 * A concrete project property page that only supplies its fixed page id.
 */
package com.jaltatia.sce.core.internal.properties;

public class SpeechProjectPropertyPage extends SageProjectPropertyPage {
    
    public SpeechProjectPropertyPage() {
        super("com.jaltatia.core.sageprojectproperties");
    }
    
}
