/*
 * Labels a GoTo terminal after the item that owns it. getTerminalLabelText reads the parent and
 * grandparent of the model item. registerPropertyChangeListenerWithAncestors subscribes to the
 * same Field, Catch or Link ancestors whose properties that label uses. Both methods must be kept
 * in step when a case is added.
 */
package com.jaltatia.sce.callflow.ui.editpart.terminals;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Catch;
import com.jaltatia.sce.callflow.internal.flowitem.Field;
import com.jaltatia.sce.callflow.internal.flowitem.Link;
import com.jaltatia.sce.callflow.internal.flowitem.NoInput;
import com.jaltatia.sce.callflow.internal.flowitem.NoMatch;

/**
 * Edit part for the GoTo block terminal.
 */
public class GoToTerminalEditPart extends TerminalEditPart {

    /**
     * Assumes the model has a parent; a null parent makes the getParent call throw
     * NullPointerException. NoInput and NoMatch parents need no listener because their label text
     * is fixed.
     */
    @Override
    void registerPropertyChangeListenerWithAncestors(boolean attach) {
        super.registerPropertyChangeListenerWithAncestors(attach);
        IFlowItem goTo = (IFlowItem) getModel();
        IFlowItem parent = goTo.getParent();
        IFlowItem grandparent = parent.getParent();
        // It could be a field Goto, displaying a label ...
        if (grandparent instanceof Field) {
            attachPropertyChangeListener(grandparent, attach);
        }
        // or it could be a catch goto
        if (parent instanceof Catch) {
            attachPropertyChangeListener(parent, attach);
        }
        
        // or it could be a Goto inside a Link.
        if (parent instanceof Link) {
            attachPropertyChangeListener(parent, attach);
        }
    }    
    
    @Override
    String getTerminalLabelText() {        
        IFlowItem element = (IFlowItem) getModel();
        IFlowItem parent = element.getParent();
        IFlowItem grandParent = parent.getParent();
        String name = element.getProperty("Name"); //$NON-NLS-1$
        StringBuilder sb = new StringBuilder();
         
        // Try to form a unique label.
        if (grandParent instanceof Field) {
            // The field prefix is added independently of the parent checks below, e.g. a field
            // named amount over a NoMatch parent gives amount No match.
            buildLabelGrandparentIsField(sb, grandParent);
        }
        if (parent instanceof NoInput) {
            sb.append("No input"); //$NON-NLS-1$
        } else if (parent instanceof NoMatch) {
            sb.append("No match"); //$NON-NLS-1$
        } else if (parent instanceof Catch) {
            buildLabelParentIsCatch(sb, parent);
        } else if (parent instanceof Link) {
            buildLabelParentIsLink(sb, parent);
        } else {
            // Only a parent that matches none of the checks falls back to the GoTo's own Name.
            sb.append(name);
        }
        
        return sb.toString();
    }

    /**
     * Appends the field name, or a placeholder when it is empty, then a space that separates it
     * from the rest of the label.
     */
    private void buildLabelGrandparentIsField(StringBuilder sb, IFlowItem grandParent) {
        String name;
        name = grandParent.getProperty("Name"); //$NON-NLS-1$
        if (name.length() == 0) {
            name = "<unnamed field>"; //$NON-NLS-1$
        }
        sb.append(name);
        sb.append(' ');
    }

    /**
     * Follows the same prefix rules as the choice terminal label, e.g. dtmf.var v with no
     * dtmf.field and Name Menu gives "v" - Menu; an empty link Name falls back to a placeholder.
     */
    private void buildLabelParentIsLink(StringBuilder sb, IFlowItem parent) {
        String tmp = parent.getProperty("ActivateDTMF"); //$NON-NLS-1$
        if (tmp.length() != 0) {
            buildDTMFLabel(sb, tmp);
        } else {
            tmp = parent.getProperty("dtmf.var"); //$NON-NLS-1$
            if (tmp.length() != 0) {
                sb.append('"');
                sb.append(tmp);
                tmp = parent.getProperty("dtmf.field"); //$NON-NLS-1$
                if (tmp.length() != 0) {
                    sb.append(':');
                    sb.append(tmp);
                }
                sb.append("\" - "); //$NON-NLS-1$
            }
        }
        String name = parent.getProperty("Name"); //$NON-NLS-1$
        if (name.length() != 0) {
            sb.append(name);
        } else {
            sb.append("<unnamed link>"); //$NON-NLS-1$
        }
    }

    /**
     * Writes the word Catch, then inside quotes the catch's event name (or not set when empty)
     * followed directly by its Name.
     */
    private void buildLabelParentIsCatch(StringBuilder sb, IFlowItem parent) {
        sb.append("Catch \""); //$NON-NLS-1$
        String eventName = parent.getProperty("event.name"); //$NON-NLS-1$
        if (eventName.length() != 0) {
            sb.append(eventName);
        } else {
            sb.append("not set"); //$NON-NLS-1$
        }
        sb.append(parent.getProperty("Name")); //$NON-NLS-1$
        sb.append("\""); //$NON-NLS-1$
    }    
}
