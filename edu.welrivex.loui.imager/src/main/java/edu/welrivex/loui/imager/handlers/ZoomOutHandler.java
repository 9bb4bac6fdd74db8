/*
 * Counterpart of the zoom-in handler: each run calls zoomOut on the shared Imager's canvas and
 * returns null without recentering the image.
 */
package edu.welrivex.loui.imager.handlers;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.views.Imager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class ZoomOutHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Imager imager = Imager.getInstance();
		SWTImageCanvas imageCanvas = imager.getImageCanvas();
		imageCanvas.zoomOut();
		return null;
	}

}
