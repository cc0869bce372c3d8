/*
 * Shows a flow label as a sticky-note figure whose background and text colours are kept in the
 * Label model as "r,g,b" strings. createFigure parses those strings into SWT colours, and
 * refreshVisuals copies the label contents into the figure. The two change methods format a chosen
 * colour back into the same string form before updating the figure, so a colour set in the editor
 * survives a figure rebuild.
 */
package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.sce.callflow.internal.appflow.Label;
import com.jaltatia.sce.callflow.ui.editor.FlowElementEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.LabelDirectEditPolicy;
import com.jaltatia.sce.callflow.ui.figure.StickyNoteFigure;

import java.util.StringTokenizer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class LabelEditPart extends FlowElementEditPart {

	public LabelEditPart() {
		setContributePropertySource(false);
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		// A null policy clears whatever super.createEditPolicies() installed for the graphical
		// node role; it comes after the super call so that policy does not survive.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new LabelDirectEditPolicy());
		installEditPolicy("FlowNodeRole", new FlowNodeEditPolicy());
	}

	@Override
	protected IFigure createFigure() {
		StickyNoteFigure figure = new StickyNoteFigure();
		Label label = (Label) getModel();
		
		// An empty string keeps the figure's default colour; otherwise three comma-separated
		// integers are read, e.g. "255,255,204" gives RGB(255,255,204), and fewer tokens or a
		// non-number make parsing throw.
		if (label.getBackgroundColor().length() > 0) {
			String rgbString = label.getBackgroundColor();
			StringTokenizer st = new StringTokenizer(rgbString, ",");
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			figure.setLabelColor(new Color(null, new RGB(r,g,b)));
		}

		if (label.getTextColor().length() > 0) {
			String rgbString = label.getTextColor();
			StringTokenizer st = new StringTokenizer(rgbString, ",");
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			figure.setTextColor(new Color(null, new RGB(r,g,b)));
		}

		return figure;
	}

	@Override
	protected void refreshVisuals() {
		Label label = (Label) getModel();
		((StickyNoteFigure)getFigure()).setText(label.getLabelContents());
		super.refreshVisuals();
	}

	public void changeBackgroundColor(Color color) {
		Label label = (Label) getModel();
		// Formats with no spaces, e.g. red 0, green 128, blue 255 gives "0,128,255", the form
		// createFigure parses.
		String rgbString = String.format("%d,%d,%d", color.getRed(), color.getGreen(), color.getBlue());
		label.setBackgroundColor(rgbString);
		((StickyNoteFigure)getFigure()).setLabelColor(color);
	}

	public void changeTextColor(Color color) {
		Label label = (Label) getModel();
		String rgbString = String.format("%d,%d,%d", color.getRed(), color.getGreen(), color.getBlue());
		label.setTextColor(rgbString);
		((StickyNoteFigure)getFigure()).setTextColor(color);
	}
}
