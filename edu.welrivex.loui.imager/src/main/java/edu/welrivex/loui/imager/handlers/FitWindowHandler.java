/*
 * Calls fitCanvas on the image canvas of the shared Imager instance each time the command runs.
 * Unlike the original-size and colormap handlers, it does not recenter the image afterwards.
 */
package edu.welrivex.loui.imager.handlers;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.views.Imager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class FitWindowHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Imager imager = Imager.getInstance();
		SWTImageCanvas imageCanvas = imager.getImageCanvas();
		imageCanvas.fitCanvas();
		return null;
	}
}
