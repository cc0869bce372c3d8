/*
 * Picks an icon from the call flow UI plugin's images for a search result id. An exact match on
 * the plugin's search support id gives the flow icon; otherwise the first matching substring test
 * picks the icon, and no match gives null. The id must not be null, since equals is called on it.
 */
package com.jaltatia.sce.callflow.ui.search;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.core.search.AbstractSearchResultImageProvider;

import org.eclipse.swt.graphics.Image;

/// <summary>
/// 
/// Search implementation - image provider.
/// </summary>


public class SearchResultImageProvider extends AbstractSearchResultImageProvider {

    /**
     * {@inheritDoc}
     */
    public Image getImage(String id) {
        // return the specific icon for the kind of search results
        if( id.equals("com.jaltatia.sce.callflow.searchSupport")) {
            return Images.getImage(CallflowUiPlugin.getDefault(),"flow.gif");
        }
        // Tests are case-sensitive substring checks run in order, so an id containing both "Data"
        // and "Form" gets the data icon; reordering changes results.
        if (id.indexOf("Data") > -1) {
            return Images.getImage(CallflowUiPlugin.getDefault(), "datacollect.gif");
        }
        if (id.indexOf("Form") > -1) {
            return Images.getImage(CallflowUiPlugin.getDefault(), "form.gif");
        }
        if (id.indexOf("Assignment") > -1) {
            return Images.getImage(CallflowUiPlugin.getDefault(), "assign.gif");
        }
        if (id.indexOf("prompts") > -1) {
            return Images.getImage(CallflowUiPlugin.getDefault(), "prompt.gif");
        }
        if (id.indexOf("grammars") > -1) {
            return Images.getImage(CallflowUiPlugin.getDefault(), "grammar.gif");
        }
        if (id.indexOf("Menu") > -1) {
            return Images.getImage(CallflowUiPlugin.getDefault(), "menu.gif");
        }
        // Last test; an id matching none of them falls through to null.
        if (id.indexOf("variables") > -1) {
            return Images.getImage(CallflowUiPlugin.getDefault(), "variables.gif");
        }

        // return null as default value
        return null;
    }
}
