package edu.welrivex.loui.imager.handlers;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.views.Imager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * ImageColorMapInvertHandler - this class is a handler object that is
 * executed from the invert checkbox in the menu bar. It inverts the
 * colormap of the image.
 * 
 */
public class ImageColorMapInvertHandler extends AbstractHandler implements IHandler {

	/**
	 * Flips the checkbox state and the canvas inversion together. The reset handler clears this
	 * state so that the checkbox matches a reset map.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Imager imager = Imager.getInstance();
		Command command  = event.getCommand();
		HandlerUtil.toggleCommandState(command);
		SWTImageCanvas imageCanvas = imager.getImageCanvas();
		imageCanvas.invertColorMap();
		imager.centerImage();
		return null;
	}
}
