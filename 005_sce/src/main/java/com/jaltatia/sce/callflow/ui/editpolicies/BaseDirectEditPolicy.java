package com.jaltatia.sce.callflow.ui.editpolicies;

import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.commands.RenameRequest;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * Provides common logic to enable name editing of a flow node. 
 */
public abstract class BaseDirectEditPolicy extends DirectEditPolicy {
    /**
     * Provides the same edit manager as the TextCellDirectEditManager but
     * makes the cell editor dynamically expand larger to accommodate
     * the text being edited.
     */
    public static abstract class ExpandingTextCellDirectEditManager extends TextCellDirectEditManager {
        private VerifyListener verifyListener;

        public ExpandingTextCellDirectEditManager(GraphicalEditPart source, CellEditorLocator locator) {
            super(source, locator);
        }

        @Override
        protected void initCellEditor() {
            super.initCellEditor();
            // Resizes the editor on each keystroke to fit the text as it will be once the edit is
            // applied: left part + inserted text + right part.
            verifyListener =
                new VerifyListener() {
                    public void verifyText(VerifyEvent event) {
                        Text text = (Text) getCellEditor().getControl();
                        String oldText = text.getText();
                        String leftText = oldText.substring(0, event.start);
                        String rightText = oldText.substring(event.end, oldText.length());
                        // The GC is an OS resource, so it is released right after measuring.
                        GC gc = new GC(text);
                        Point size = gc.textExtent(leftText + event.text + rightText);
                        gc.dispose();
                        // When the text is empty the width is 0. The measured size is then used as
                        // it is, so there is no width hint.
                        if (size.x != 0)
                            size = text.computeSize(size.x, SWT.DEFAULT);
                        getCellEditor().getControl().setSize(size.x, size.y);
                    }
                };
            ((Text)getCellEditor().getControl()).addVerifyListener(verifyListener);
        }

        @Override
        protected void unhookListeners() {
            super.unhookListeners();
            Text text = (Text) getCellEditor().getControl();
            // Removed from the control, and the field is set to null so a later initCellEditor can
            // attach a fresh listener.
            text.removeVerifyListener(verifyListener);
            verifyListener = null;
        }   
    }
    
    /**
     * helper constants -- used to adjust the default position
     * of the cell editor on each platform so that it is placed
     * over the terminal edit part. The values are deltas
     * that are added to x/y position and w/h size respectively.
     * 
     * on win32 the text control hangs over the right and left side,
     * so the x offset components are used to shift (negative) and expand (positive)
     * the cell editor to completely cover the parent edit part.
     */
    static int WIN_X_OFFSET = -4; static int WIN_W_OFFSET = 5;
    static int GTK_X_OFFSET =  0; static int GTK_W_OFFSET = 0;
    static int MAC_X_OFFSET = -3; static int MAC_W_OFFSET = 9;  
    static int MAC_Y_OFFSET = -3; static int MAC_H_OFFSET = 6; 

    /** the direct edit manager */
    private DirectEditManager directEditManager = null;    
 
    /**
     * A default cell editor locator used to position the celleditor over the
     * editpart's label.
     */
    public static class DefaultCellEditorLocator implements CellEditorLocator  {
        private IFigure figure;

        /**
         * Creates a new cell editor locator
         * 
         * @param figure
         */
        public DefaultCellEditorLocator(IFigure figure) {
            this.figure = figure;
        }

        protected IFigure getFigure() {
            return figure;
        }

        protected Rectangle getFigureBounds() {
            return getFigure().getClientArea().getCopy();
        }

        public void relocate(CellEditor celleditor) {
            int xOffset = 0;
            int wOffset = 0;
            int yOffset = 0;
            int hOffset = 0;
            
            Rectangle rect = getFigureBounds();
            // Client-area bounds come in figure coordinates. They are turned into absolute
            // (canvas) coordinates here, so zoom and scroll are taken into account.
            getFigure().translateToAbsolute(rect);

            if ( SWT.getPlatform().equalsIgnoreCase("gtk") ) {
                xOffset = GTK_X_OFFSET;
                wOffset = GTK_W_OFFSET;
            }
            else if (SWT.getPlatform().equalsIgnoreCase("carbon") ) {
                xOffset = MAC_X_OFFSET;
                wOffset = MAC_W_OFFSET;
                yOffset = MAC_Y_OFFSET;
                hOffset = MAC_H_OFFSET;
            }
            else {
                // Any platform that is neither gtk nor carbon uses the Windows offsets, and the
                // rectangle also grows by 1 pixel on each side. For example, a width of 100
                // becomes 102 + 5 = 107, at x - 1 - 4.
                xOffset = WIN_X_OFFSET;
                wOffset = WIN_W_OFFSET;
                rect.expand(1,0);
            }
            
            celleditor.getControl()
            .setBounds(rect.x + xOffset, rect.y + yOffset, 
                    rect.width + wOffset, rect.height + hOffset);
        }
    }
    
    /**
     * Cell editor manager for text editing properties on an edit part
     */
    public static abstract class TextCellDirectEditManager extends DirectEditManager {
        private Font scaledFont;
        
        public TextCellDirectEditManager(GraphicalEditPart source, CellEditorLocator locator) {
            super(source, TextCellEditor.class, locator);
        }

        @Override
        protected void bringDown() {
            // The field is cleared before super.bringDown() disposes the editor, and the font is
            // disposed only after that, so the control never holds a font that is already
            // disposed.
            Font disposeFont = scaledFont;
            scaledFont = null;
            super.bringDown();
            if (disposeFont != null) {
                disposeFont.dispose();
            }
        }

        /**
         * Provides the initial text to prepopulate the cell editor with
         * 
         * @return string - initial text content (e.g. label text)
         */
        protected abstract String getInitialText();

        protected void initCellEditor() {
            getCellEditor().setValue(getInitialText());
            IFigure figure = getEditPart().getFigure();
            // The figure's font is only read here, not owned. The new Font made below is the one
            // owned and later disposed.
            scaledFont = figure.getFont();
            FontData data = scaledFont.getFontData()[0];
            Dimension fontSize = new Dimension(0, data.getHeight());
            // Scales the font height by the zoom, e.g. a 10 pt font at 200% gives 20.
            figure.translateToAbsolute(fontSize);
            data.setHeight(fontSize.height);
            scaledFont = new Font(null, data);

            final Text text = ((Text) getCellEditor().getControl());
            text.setFont(scaledFont);
            text.selectAll();
            
            text.addKeyListener(
                new KeyAdapter(){
                	@Override
                    public void keyReleased(KeyEvent e) {
                		// Copy and paste are handled by hand on Ctrl+C and Ctrl+V. The modifier
                		// must be Ctrl alone, so Ctrl+Shift+C does not count.
                		if ((e.stateMask == SWT.CTRL) && (e.keyCode == 'c')) {
                			text.copy();
                		}
                		if ((e.stateMask == SWT.CTRL) && (e.keyCode == 'v')) {
                			text.paste();
               		    }
                    }
                }
            );
        }
    }

    public BaseDirectEditPolicy() {
        super();
    }

    @Override
    public void activate() {
        // The manager is made once and kept for the life of this policy, even across deactivate
        // and a later activate.
        if (directEditManager == null)
            directEditManager = createDirectEditManager();
        
        super.activate();
    }

    protected Command getDirectEditCommand(DirectEditRequest request) {
        Command cmd = null;
        if (directEditManager != null) {
            // The editor is shown before its value is read. A null cell editor gives no rename
            // command.
            directEditManager.show();
            if (request.getCellEditor() != null) {
                IFlowObject object = (IFlowObject) getHost().getModel();
                String oldName = object.getProperty("Name");
                String newName = (String) request.getCellEditor().getValue();
                RenameRequest renameRequest = new RenameRequest(oldName, newName);
                // The rename goes to the host as a RenameRequest, so the host's own policies
                // decide how it is handled.
                cmd = getHost().getCommand(renameRequest);
            }
        }
        return cmd;
    }
        
    protected void showCurrentEditValue(DirectEditRequest request) {
        String value = (String) request.getCellEditor().getValue();
        updateEditPartVisuals(value);      
        // Repaints at once, so the typed text appears while the user is still editing.
        getHostFigure().getUpdateManager().performUpdate();
    }
    
    protected abstract void updateEditPartVisuals(String value);

    protected abstract DirectEditManager createDirectEditManager();

}
