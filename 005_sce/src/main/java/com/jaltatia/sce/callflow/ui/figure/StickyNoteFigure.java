package com.jaltatia.sce.callflow.ui.figure;

import com.jaltatia.ade.common.core.ui.ColorManager;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;

/**
 * A sticky note holding the (wrapped, multi-line) text of a label node.
 */
public class StickyNoteFigure extends FlowPage {

    /**
     * When null, paintFigure falls back to the label background color from the preference store.
     */
    private Color backgroundColor;
    /**
     * When null, paintFigure falls back to the label text color from the preference store.
     */
    private Color textColor;

    private final TextFlow textFlow = new TextFlow();

    /**
     * Sole constructor
     */
    public StickyNoteFigure() {
        // Loads both label colour keys from the preferences, so the fallbacks in paintFigure exist
        // before the first paint.
        IPreferenceStore prefStore = CallflowUiPlugin.getDefault().getPreferenceStore();

        ColorManager manager = ColorManager.getInstance();
        manager.initialize(ICallflowConstants.PREFKEY_COLOR_LABEL_BKGND,
            prefStore.getString(ICallflowConstants.PREFKEY_COLOR_LABEL_BKGND));
        manager.initialize(ICallflowConstants.PREFKEY_COLOR_LABEL_TEXT,
            prefStore.getString(ICallflowConstants.PREFKEY_COLOR_LABEL_TEXT));

        // Opaque, so paintFigure fills the whole bounds with the background colour.
        setOpaque(true);
        // Leaves 4 pixels between the note edge and the wrapped text.
        setBorder(new MarginBorder(4));
        add(textFlow);
    }

    public String getText() {
        return textFlow.getText();
    }

    public void setText(String text) {
        textFlow.setText(text);
    }

    /**
     * Sets the fill color of this note
     */
    public void setLabelColor(Color color) {
        backgroundColor = color;
        repaint();
    }

    /**
     * Sets the color used for drawing the text of this note
     */
    public void setTextColor(Color color) {
        textColor = color;
        repaint();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
     */
    protected void paintFigure(Graphics g) {
        // Resolved on every paint, so a preference colour change shows at the next repaint unless
        // an explicit colour is set.
        setBackgroundColor(backgroundColor != null ? backgroundColor
            : ColorManager.getInstance().getColor(ICallflowConstants.PREFKEY_COLOR_LABEL_BKGND));
        setForegroundColor(textColor != null ? textColor
            : ColorManager.getInstance().getColor(ICallflowConstants.PREFKEY_COLOR_LABEL_TEXT));
        super.paintFigure(g);

        // Copy, so the figure's own bounds stay unchanged. drawRectangle covers width+1 by
        // height+1 pixels, so 100x40 bounds need a 99x39 outline to keep the right and bottom
        // edges inside.
        Rectangle r = getBounds().getCopy();
        r.width -= 1;
        r.height -= 1;
        g.drawRectangle(r);
    }
}
