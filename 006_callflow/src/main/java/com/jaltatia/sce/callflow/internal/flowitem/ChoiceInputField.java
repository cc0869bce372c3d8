/*
 * Describes a web input field whose label and choice list come from textset text properties. The
 * label and choices getters turn a null or empty property into an empty string. The resource
 * reference prefers a textset found in the label text over the inherited reference.
 */
package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.ResourceReference;

public class ChoiceInputField extends WebInputField {

    public static final String LABEL_TEXTSET = "label_textset";
    public static final String LABEL_TEXTSET_TEXT = "label_textsettext";
    public static final String CHOICE_TYPE = "choice_type";
    public static final String CHOICES_VARIABLE = "choices_variable";
    public static final String CHOICES_VARFIELD = "choices_varfield";
    public static final String CHOICES_TEXTSET = "choices_textset";
    public static final String CHOICES_TEXTSET_TEXT = "choices_textsettext";

    @Override
    public String getLabel() {
        String label = getProperty(LABEL_TEXTSET_TEXT);
        // Null and empty both map to "", so this getter never returns null.
        if (label != null && !label.isEmpty()) {
            return label;
        } else {
            return "";
        }
    }

    /* (non-Javadoc)
    * @see com.jaltatia.sce.callflow.VXMLRootItem#getResourceReference()
    */
    @Override
    public ResourceReference getResourceReference() {
        String nameConst = getTextsetFromLabel(getProperty(LABEL_TEXTSET_TEXT));
        // An empty name means no textset came from the label, and the inherited reference is used
        // instead.
        if (nameConst.length() != 0) {
            return new ResourceReference(nameConst, "com.jaltatia.sce.textsets");
        }
        return super.getResourceReference();
    }

    public String getChoicesTextset() {
        String textsetText = getProperty(CHOICES_TEXTSET_TEXT);
        // Same null-or-empty rule as getLabel, applied to the choices textset text.
        if (textsetText != null && !textsetText.isEmpty()) {
            return textsetText;
        }
        else {
            return "";
        }
    }
}
