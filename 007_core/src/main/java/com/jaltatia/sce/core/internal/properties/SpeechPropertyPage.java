/*
 * A concrete grouped property page whose only behavior is passing its fixed page id upward.
 */
package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.sce.core.ui.properties.GroupedPropertyPage;

public class SpeechPropertyPage extends GroupedPropertyPage {
    
    public SpeechPropertyPage() {
        super("com.jaltatia.core.sagespeechproperties");
    }
    
}
