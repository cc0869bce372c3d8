/*
 * Builds project documentation for a project's flow files in two passes. The first pass loads each
 * flow and walks its flow objects. For every node that is not a label it records a name, short
 * class name and comments into a Details model, which is rendered as the "details" page. The
 * second pass paints each flow's diagram into a JPEG under "images/" in the destination directory
 * and records it in a Flowmap, which is rendered as the "flowmap" page. "Failed" is returned only
 * when the flow file list cannot be loaded.
 */
package com.jaltatia.sce.callflow.projectdoc;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.callflow.internal.appflow.FlowNode;
import com.jaltatia.sce.callflow.internal.appflow.Label;
import com.jaltatia.sce.projectdoc.IProjectDocGeneration;
import com.jaltatia.sce.projectdoc.ProjectDocGenerationMgr;
import com.jaltatia.sce.projectdoc.datamodel.Details;
import com.jaltatia.sce.projectdoc.datamodel.Flowmap;

import java.io.File;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class ProjectDocGeneration implements IProjectDocGeneration {

	public static final Logger LOGGER = Logger.getLogger(ProjectDocGeneration.class);

	@Override
	public String generate(IProject project, File destDir) {

		Details docModel = new Details();

		ICallflowController callflowController = CallflowPlugin.getDefault().getCallflowController();

		Collection<IFile> flowFiles;
		try {
			flowFiles = callflowController.getProjectFlowFiles(project);
		} catch (CoreException e) {
			LOGGER.error("Error loading project flow files.", e);
			return "Failed";
		}

		for (IFile flowFile : flowFiles) {
			IApplicationFlow flow = null;
			try {
				flow = callflowController.createApplicationFlow(flowFile);
				// The section is added only after the flow loads, so a file that fails to parse
				// gets no section here, yet it is still passed to the image pass below.
				final Details.Flow docFlow = docModel.addFlow(flowFile.getName());
				flow.visitAllFlowObjects(new IFlowObjectVisitor() {
					
					@Override
					public boolean visit(IFlowObject flowObject) {
						if (flowObject instanceof FlowNode) {
							if (!(flowObject instanceof Label)) {
								FlowNode flowNode = (FlowNode) flowObject;
								String name = flowNode.getProperty("Name");
								String className = flowNode.getClass().getName();
								// The simple class name is taken after the last dot, e.g.
								// "a.b.Menu" gives "Menu"; a name with no dot gives index 0 and
								// stays whole.
								String typeName = className.substring(className.lastIndexOf(".") + 1);
								String desc = flowNode.getProperty("Comments");
								// Missing comments become an empty string; the name is passed as
								// read, even if null.
								docFlow.addDetail(name, typeName, desc == null ? "" : desc);
							}
						}
						return true;
					}
				});
			} catch (Exception e) {
				LOGGER.error("Error parsing flow file", e);
			}
		}

		ProjectDocGenerationMgr.generatePage("details", docModel, destDir);

		Flowmap docFlowmap = new Flowmap();
		// Receives every flow file, including ones that failed to parse above.
		saveImage(flowFiles, destDir, docFlowmap);

		ProjectDocGenerationMgr.generatePage("flowmap", docFlowmap, destDir);

		return "Success";
	}

	private void saveImage(Collection<IFile> flowFiles, File destDir, Flowmap docFlowmap) {

		for (IFile flowFile : flowFiles) {
			// open the diagram and make a screen capture
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			// An editor already open on the file is reused; needToCloseEditor stays false so that
			// the user's editor is left open afterwards.
			IEditorPart openedEditorPart = activePage.findEditor(new FileEditorInput(flowFile));
			boolean needToCloseEditor = false;
			if (openedEditorPart == null) {
				try {
					// Opened without activating it, and marked for closing once the capture is
					// done.
					openedEditorPart = IDE.openEditor(activePage, flowFile, false, true);
					needToCloseEditor = true;
				} catch (Exception e) {
					LOGGER.error("Error opening flow editor", e);
				}
			}
			IFigure diagramFigure = null;
			// If openEditor threw, openedEditorPart is still null at this point and no viewer is
			// looked up.
			GraphicalViewer graphicalViewer = openedEditorPart == null ? null : openedEditorPart.getAdapter(GraphicalViewer.class);
			if (graphicalViewer != null) {
				// The printable layers come from the LayerManager registered under its ID in the
				// viewer's edit part registry.
				LayerManager layers = (LayerManager) graphicalViewer.getEditPartRegistry().get(LayerManager.ID);
				diagramFigure = layers.getLayer(LayerConstants.PRINTABLE_LAYERS);
			}

			String imageFileName = "images/" + getFileBaseName(flowFile) + ".jpeg";

			if (diagramFigure != null && !getBounds(diagramFigure).isEmpty()) {
				Rectangle bounds = getBounds(diagramFigure);

				// The image is sized to the diagram extent; an empty diagram with a zero width
				// or height is skipped above.
				Image image = new Image(Display.getDefault(), bounds.width, bounds.height);
				GC gc = new GC(image);

				gc.setAntialias(SWT.ON);
				gc.setTextAntialias(SWT.ON);

				Graphics g = new SWTGraphics(gc);
				// Shifts drawing so the diagram's top-left lands at the image origin, e.g. an
				// extent starting at (-40, 20) is translated by (40, -20).
				g.translate(bounds.getLocation().negate());

				diagramFigure.paint(g);
				// The Graphics wrapper is disposed before its GC; the image itself is kept until
				// its data has been saved.
				g.dispose();
				gc.dispose();

				ImageLoader imageLoader = new ImageLoader();
				imageLoader.data = new ImageData[]{ image.getImageData() };
				imageLoader.save(destDir.getAbsolutePath() + File.separator + imageFileName, SWT.IMAGE_JPEG);

				image.dispose();
			}
			if (needToCloseEditor) {
				// Closed without saving, and only when this method opened it.
				activePage.closeEditor(openedEditorPart, false);
			}
			// An entry is added for every file, even when no image was written because the viewer
			// or figure was missing or empty.
			docFlowmap.addFlow(flowFile.getName(), imageFileName, destDir.getAbsolutePath() + File.separator + imageFileName);
		}
	}

	private String getFileBaseName(IFile file) {
		String name = file.getName();
		// Strips the extension and its dot, e.g. "main.flow" (9 chars) minus "flow" (4) minus 1
		// leaves "main".
		name = name.substring(0, name.length() - file.getFileExtension().length() - 1);
		return name;
	}

	private Rectangle getBounds(IFigure figure) {
		Rectangle bounds;
		// A freeform figure's extent covers all its content, including negative coordinates,
		// whereas plain bounds may not.
		if (figure instanceof FreeformFigure) {
			FreeformFigure freeformDiagramFigure = (FreeformFigure)figure;
			bounds = freeformDiagramFigure.getFreeformExtent();
		} else {
			bounds = figure.getBounds();
		}
		return bounds;
	}

}
