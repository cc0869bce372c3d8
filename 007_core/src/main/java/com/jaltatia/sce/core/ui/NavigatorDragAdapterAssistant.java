package com.jaltatia.sce.core.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.navigator.CommonDragAdapterAssistant;

/**
 * Drag source of the Project Explorer for the call flow editors: the dragged files as
 * NavigatorDragDropData XML, as text for a node page's item tree and as the template the flow
 * canvas reads.
 */
public class NavigatorDragAdapterAssistant extends CommonDragAdapterAssistant {

    public Transfer[] getSupportedTransferTypes() {
        // Text is for a node page's item tree; the template is for the flow canvas.
        return new Transfer[] { TextTransfer.getInstance(), TemplateTransfer.getInstance() };
    }

    /**
     * The flow canvas builds its request from the template while the drag is over it, before
     * the data is asked for, as for a template dragged from the palette.
     */
    public void dragStart(DragSourceEvent event, IStructuredSelection selection) {
        // This is null when the selection holds no file.
        TemplateTransfer.getInstance().setTemplate(toXMLString(selection));
    }

    public boolean setDragData(DragSourceEvent event, IStructuredSelection selection) {
        event.data = toXMLString(selection);
        // Returning false when no file is selected means no data is sent.
        return event.data != null;
    }

    public void dragFinished(DragSourceEvent event, IStructuredSelection selection) {
        // Cleared so a later drag does not see this drag's template.
        TemplateTransfer.getInstance().setTemplate(null);
    }

    /**
     * The files of the selection, each named with its extension and its path in its project;
     * null when the selection holds no file.
     */
    private static String toXMLString(IStructuredSelection selection) {
        NavigatorDragDropData data = new NavigatorDragDropData();
        boolean files = false;
        for (Object element : selection.toList()) {
            // Elements that are not files, such as folders and projects, are skipped.
            if (element instanceof IFile) {
                IFile file = (IFile) element;
                data.createSelection(file.getName(), file.getProject().getName(), NavigatorDragDropData.TYPE_FILE,
                        file.getName(), file.getProjectRelativePath().toString());
                files = true;
            }
        }
        return files ? data.toXMLString() : null;
    }
}
