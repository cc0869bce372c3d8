package com.jaltatia.ade.common.core.ui.simulation;

import com.jaltatia.ade.common.core.ui.help.ContextHelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * The media Preview View. It hosts the Ambulant player window inside
 * a canvas of this view.
 */
public class MediaPreviewView extends ViewPart {
	
	/**
	 * Last constructed view; stays set after dispose.
	 */
	private static MediaPreviewView instance = null;
	private Canvas ambCanvas;
	private int handle;
	
	public MediaPreviewView() {
		super();
		instance = this;
	}
	
	public static MediaPreviewView getInstance() {
		return instance;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
	    super.init(site);
	}

	public void createPartControl(Composite parent) {
		ambCanvas = new Canvas(parent,SWT.NONE);
		// Add help
		ContextHelpSystem.setHelp(ambCanvas, "com.jaltatia.sce.help.MediaPreviewView");
	}

	public void setFocus() {
	}
	
	public void dispose() {
		ambCanvas.dispose();
		super.dispose();
	}
	
	public boolean startedAmb() {
		// The external player is located by its window title, so it must already be running.
		TCHAR tChrTitle = new TCHAR (0,"AmbulantPlayer",true );
		handle=OS.FindWindow(null,tChrTitle);	
		// A handle of zero means no window with that title exists.
		if (handle>0) {
			// Visible child-style window without caption or border
			OS.SetWindowLong(handle, OS.GWL_STYLE, 369098752);
			return true;
		}
		else return false;
	}

	public boolean getAmbulant() {
		RECT rect= new RECT();
		if (startedAmb()) {
			OS.GetWindowRect(handle,rect);
			// The width and height arguments are taken from the rectangle's horizontal and
			// vertical extents.
			OS.SetWindowPos(handle,0,0,0,rect.right-rect.left,rect.bottom-rect.top,0);
			// Reparenting puts the player window inside this view's canvas.
			OS.SetParent(handle,ambCanvas.handle);
			return true;
		}
		else return false;
	}
}
