/*
 * Switches the canvas to showOriginal and then recenters the image through Imager.
 */
package edu.welrivex.loui.imager.handlers;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.views.Imager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class OriginalSizeHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Imager imager = Imager.getInstance();
		SWTImageCanvas imageCanvas = imager.getImageCanvas();
		imageCanvas.showOriginal();
		// centerImage comes after showOriginal so that centering applies to the view showOriginal
		// left.
		imager.centerImage();
		return null;
	}
}
