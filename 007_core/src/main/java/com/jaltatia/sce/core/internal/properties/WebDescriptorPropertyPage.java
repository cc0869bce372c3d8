/*
 * Shows a web.xml editor for the web app model that the page element adapts to, and hands the
 * editor a fixed list of context-parameter names through a filter. Pressing OK commits the edits
 * through the editor. If the editor cannot be built, the error is logged and a red message label
 * takes its place.
 */
package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;
import com.jaltatia.ade.common.j2ee.ui.webapp.ContextParamFilter;
import com.jaltatia.ade.common.j2ee.ui.webapp.WebAppEditor;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

public class WebDescriptorPropertyPage extends PropertyPage {
    private WebAppEditor webAppEditor;
    
    public WebDescriptorPropertyPage() {
        // Removes the Restore Defaults and Apply buttons, so changes are applied only through OK.
        noDefaultAndApplyButton();
    }
    
    /**
     * Applies the changes made in the web.xml editor when OK is pressed.
     */
    @Override
    public boolean performOk() {
        // Relies on createContents having created webAppEditor; the editor's onOk result decides
        // whether the page accepts.
        return webAppEditor.onOk();
    }
    
    /**
     * Creates the UI for the WebDescriptorPropertyPage.
     */
    @Override
    protected Control createContents(Composite parent) {
        Control contents = null;
        try {
            // These context-parameter names go to the editor as a filter.
            ContextParamFilter filter = new ContextParamFilter(new String[] { "grammar-caching", "sage.startlanguage", "runtime-ASR", "runtime-DTMF-Native",
                    "runtime-Platform", "runtime-SSML", "runtime-VXML-Compatibility" });
            webAppEditor = new WebAppEditor(getElement().getAdapter(WebApp.class), filter);
            contents = webAppEditor.createContents(parent);
            ContextHelpSystem.setHelp(contents, "com.jaltatia.sce.help.WebDescriptorTab");
        }
        catch (Exception e) {
            // Any failure while reading the model or building the editor ends up here.
            Log.logException(e, "Orchestration Designer Error", "Error reading contents of the web.xml file.\nCheck the Error log for more details.", CorePlugin.getPluginId());
            contents = createErrorPage(parent);
        }
        return contents;
    }
    
    private Control createErrorPage(Composite parent) {
        // Sets the parent to a single-column grid and returns only the label as the page contents.
        parent.setLayout(new GridLayout());
        Label msg = new Label(parent, SWT.NULL);
        msg.setText("Error reading web.xml contents.\nUnable to create editor pages.");
        msg.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        
        return msg;
    }
}
