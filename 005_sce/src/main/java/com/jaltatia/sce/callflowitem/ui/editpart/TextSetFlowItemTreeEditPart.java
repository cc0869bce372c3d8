/*
 * Base class that lets subclasses declare pairs of property ids, one naming a textset and one
 * naming a text inside it, and routes reads and writes of those ids through combo label providers.
 * addTextsetPropertyDescriptors records each pair in a lazily built map keyed by both ids; it must
 * run before the getter and setter can recognise those ids. Choosing a textset stores its name,
 * clears the paired text id and reloads the text combo with that textset's text names from the
 * project, which keeps the two properties consistent. Ids not in the map fall through to the
 * superclass.
 */
package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editor.TextSetPropertyDescriptor;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;
import com.jaltatia.sce.textsets.internal.TextsetController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * TextSetFlowItemTreeEditPart is an base class that contains methods
 * for manageing properties id specifying textset and associated text id.
 */
abstract public class TextSetFlowItemTreeEditPart extends  FlowItemTreeEditPart{

	public TextSetFlowItemTreeEditPart(Object model) {
		super(model);
	}

	@Override
	protected void setItemPropertyValue(String propId, Object value){
                // A managed id with a registered pair is resolved from a combo index here; a
                // managed id without a pair goes straight to the superclass.
                if (isManagedProperty(propId)){
                    TextsetPropIdHolder tsID = getTextsetPropertyIdHolder(propId);
                    if(tsID != null) {
                        switch(tsID.getIdType(propId)) {
                            case TEXTSETID:
                                ComboBoxPropertySourceLabelProvider textsetProvider = getComboProvider(propId);
                                ComboBoxPropertySourceLabelProvider textsetTextProvider = getComboProvider(tsID.textsetTextPropId);
                                // The value is the combo index of the chosen textset; the provider
                                // of the paired text id is passed so its choices can be refreshed.
                                textsetSelected(textsetProvider, textsetTextProvider, propId, (Integer) value, tsID.textsetTextPropId);
                                break;
                            case TEXTSETTEXTID:
                                ComboBoxPropertySourceLabelProvider tstProvider = getComboProvider(propId);
                                textsetTextSelected(tstProvider, propId, (Integer) value);
                                break;
                            // Cannot occur for a holder found in the map, because each holder is
                            // stored only under its own two ids.
                            case NONE:
                                throw new AssertionError("Unexpected property ID value for textset handling..");
                            default:
                                break;
                        }
                    }
                    else{
                        super.setItemPropertyValue(propId, value);
                    }                    
                }
                else{
                    // For an unmanaged text id, the value is taken as a String and written to the
                    // model directly, and then the superclass setter also runs.
                    TextsetPropIdHolder tsID = getTextsetPropertyIdHolder(propId);
                    if (tsID != null && tsID.getIdType(propId) == TextsetPropIdType.TEXTSETTEXTID) {

                        IFlowItem flowitem = getFlowItem();
                        flowitem.setProperty(propId, (String)value);
                    }
                    super.setItemPropertyValue(propId, value);
                }
        }


	@Override
	protected Object getItemPropertyValue(String propId){
		FlowItem field = (FlowItem) getModel();

                // The name is read straight from the model rather than through the superclass.
                if (propId.equals("Name")) {
                        return field.getName();
                }


                TextsetPropIdHolder tsID = getTextsetPropertyIdHolder(propId);
                if (tsID != null ) {
                    switch(tsID.getIdType(propId)) {
                        // The text id is returned as the stored string, not as a combo index; the
                        // textset id is left to the superclass.
                        case TEXTSETTEXTID:
                            return field.getProperty(propId);
                        case TEXTSETID:
                        case NONE:
                        default:
                            break;
                    }
                }
                return super.getItemPropertyValue(propId);
        }

        /**
         * Maps each textset id and each text id to its pair; null until the first pair is
         * registered.
         */
        private Map<String, TextsetPropIdHolder> textsetRefData = null;

        /**
         * Handler for textset selection
         */
        protected void textsetSelected(
                ComboBoxPropertySourceLabelProvider textsetProvider, ComboBoxPropertySourceLabelProvider textsetTextProvider,
                String textsetPropId, Integer textsetIndex, String textsetTextPropId) {
            IFlowItem flowitem = getFlowItem();
            String varName = textsetProvider.propIntToString(textsetIndex);
            flowitem.setProperty(textsetPropId, varName);
            // The previous text may not exist in the new textset, so the text id is cleared before
            // the text combo is refilled.
            flowitem.setProperty(textsetTextPropId, "");
            if (textsetTextProvider != null) {
                // Refreshed only when a provider exists for the text id; the new choices are the
                // text names of the selected textset in the current project.
                String[] texts = TextsetController.getTextsetTextNamesArray(getProject(), varName);
                textsetTextProvider.setValues(texts);
            }
        }

        /**
         * Handler for textset text selection
         */
        protected void textsetTextSelected(ComboBoxPropertySourceLabelProvider fieldProvider, String fieldPropId, Integer fieldIndex) {
            String fieldName = fieldProvider.propIntToString(fieldIndex);
            getFlowItem().setProperty(fieldPropId, fieldName);
        }

	/**
	 * Returns the data to the textset for a property id
	 */
	private final TextsetPropIdHolder getTextsetPropertyIdHolder(String propId) {
		// Returns null when no pair has been registered yet or when the id belongs to no pair.
		return ( textsetRefData == null ) ? null :
			textsetRefData.get(propId);
	}

	/**
	 * Add textset data
	 */
	private final void addTextsetPropIdHolder( TextsetPropIdHolder holder ) {
		if ( textsetRefData == null ) {
			textsetRefData = new HashMap<String, TextsetPropIdHolder>();
		}
		// Registering under both ids lets a lookup by either id reach the same holder; registering
		// an id again replaces the earlier holder.
		textsetRefData.put(holder.textsetPropId, holder);
		textsetRefData.put(holder.textsetTextPropId, holder);
	}

        /**
         * Add property descriptors for textsets
         *
         * @param list      the list to add the property descriptor to
         * @param textset   textset property descriptor data
         * @param textsetText    textset text property descriptor data
         */
        protected final void addTextsetPropertyDescriptors(
                List<IPropertyDescriptor> list, PropDescData textset, PropDescData textsetText) {

            // Both data objects are required, because the holder reads an id from each.
            if (textset == null || textsetText == null ) {
                throw new IllegalArgumentException("Textset descriptor data is not valid.");
            }
            addTextsetPropIdHolder(new TextsetPropIdHolder(textset, textsetText));
            // Only the text id gets a descriptor in the list; the textset id is registered in the
            // map without one.
            list.add(new TextSetPropertyDescriptor(textsetText.propId, textsetText.display, getProject()));
        }

        private static class TextsetPropIdHolder {

                private final String textsetPropId;
                private final String textsetTextPropId;

		private TextsetPropIdHolder( PropDescData textset, PropDescData textsetText ) {

			this.textsetPropId = textset.propId;
			this.textsetTextPropId = textsetText.propId;
		}

		/**
		 * The textset id is checked first; for the pair "textset"/"textsettext", "textsettext"
		 * gives TEXTSETTEXTID and any other id gives NONE.
		 */
		TextsetPropIdType getIdType(String propId) {
			if ( this.textsetPropId.equals(propId)) {
				return TextsetPropIdType.TEXTSETID;
			}

			if ( this.textsetTextPropId.equals(propId)) {
				return TextsetPropIdType.TEXTSETTEXTID;
			}

			return TextsetPropIdType.NONE;

		}

        }

	private enum TextsetPropIdType {
		NONE,
		TEXTSETID,
		TEXTSETTEXTID
	}
}
