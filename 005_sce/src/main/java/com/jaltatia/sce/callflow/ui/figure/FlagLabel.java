package com.jaltatia.sce.callflow.ui.figure;

import com.jaltatia.ade.common.core.ui.ColorManager;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;

/**
 * A label that looks like a flag, used by the bookmarks figure
 *
 */
public class FlagLabel extends Label {

    /**
     * When null, paintFigure falls back to the bookmark background color from the preference
     * store.
     */
    private Color backgroundColor;
    /**
     * When null, paintFigure falls back to the bookmark text color from the preference store.
     */
    private Color textColor;

    /**
     * Sole constructor
     *
     * @param labelText The text of this label
     */
    public FlagLabel(String labelText) {
        super(labelText, Images.getImage(CallflowUiPlugin.getDefault(), "flagpole.gif"));

        IPreferenceStore prefStore = CallflowUiPlugin.getDefault().getPreferenceStore();

        ColorManager manager = ColorManager.getInstance();
        // Registers both bookmark colors with the shared ColorManager from the current
        // preferences, so paintFigure can look them up by key.
        manager.initialize("callflowEditor.color.bookmark.background",
            prefStore.getString("callflowEditor.color.bookmark.background"));
        manager.initialize("callflowEditor.color.bookmark.text",
            prefStore.getString("callflowEditor.color.bookmark.text"));

        // The two-pixel right margin leaves room for the outline, which is drawn two pixels wider
        // than the text.
        this.setBorder(new MarginBorder(0, 0, 0, 2));
    }

    /**
     * Sets the fill color for this flag figure
     *
     * @param color The color to use when rendering this label
     */
    public void setLabelColor(Color color) {
        backgroundColor = color;
    }

    /**
     * Sets the color used for drawing the text in this label
     */
    public void setTextColor(Color color) {
        textColor = color;
    }

    /*
	 * (non-Javadoc)
	 * @see org.eclipse.draw2d.Label#paintFigure(org.eclipse.draw2d.Graphics)
	 */
    protected void paintFigure(Graphics g) {
        Rectangle r = getTextBounds();

        // Grows the text bounds into the flag body; for a 40x12 text area this gives 44x16,
        // shifted two pixels left.
        r.expand(1, 2);
        r.width += 2;
        r.x -= 2;
        g.drawLine(r.x, r.y, r.right(), r.y);
        g.drawLine(r.x, r.bottom(), r.right(), r.bottom());
        g.drawLine(r.x, r.bottom(), r.x, r.y);
        g.drawLine(r.right(), r.y, r.right(), r.bottom());
        // These two slanted lines join the left edge to a point three pixels further left, drawing
        // the flag's notch.
        g.drawLine(r.x - 3, r.y + 4, r.x, r.y);
        g.drawLine(r.x - 3, r.bottom() - 4, r.x, r.bottom());

        if (backgroundColor != null) {
            // The colors are set during painting so that a later setLabelColor or setTextColor
            // takes effect on the next repaint.
            setBackgroundColor(backgroundColor);
        } else {
            setBackgroundColor(ColorManager.getInstance().getColor(
                "callflowEditor.color.bookmark.background"));
        }

        // The fill sits one pixel inside the outline, then grows by one in width and height to
        // reach the right and bottom lines.
        Rectangle fill = r.getCopy().shrink(1, 1);

        fill.height += 1;
        fill.width += 1;
        g.fillRectangle(fill);

        if (textColor != null) {
            setForegroundColor(textColor);
        } else {
            setForegroundColor(ColorManager.getInstance().getColor("callflowEditor.color.bookmark.text"));
        }

        // The label paints its icon and text last so they appear on top of the filled flag.
        super.paintFigure(g);
    }
}
