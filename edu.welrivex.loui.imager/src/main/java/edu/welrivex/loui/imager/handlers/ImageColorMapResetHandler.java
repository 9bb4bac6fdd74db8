/*
 * Restores the default colormap and unchecks the invert menu entry so that the two stay in
 * agreement.
 */
package edu.welrivex.loui.imager.handlers;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.views.Imager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.State;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * ImageColorMapResetHandler - this class is a handler object that
 * sets the colormap of the image to the default LOUI colormap.
 * 
 */
public class ImageColorMapResetHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Imager imager = Imager.getInstance();
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		ICommandService commandService = window
		.getService(ICommandService.class);
		// The invert command's toggle state backs the checkbox that the invert handler flips.
		// Setting it to FALSE before resetting the canvas keeps the checkbox from showing an
		// inversion that the default colormap no longer has.
		Command command = commandService.getCommand("edu.welrivex.loui.imager.command.imageColorMapInvert");

		State state = command.getState("org.eclipse.ui.commands.toggleState");
		state.setValue(Boolean.FALSE);
		SWTImageCanvas imageCanvas = imager.getImageCanvas();
		imageCanvas.resetColorMap();
		// Recentering follows the colormap change, as in the other colormap handlers.
		imager.centerImage();
		return null;
	}
}
