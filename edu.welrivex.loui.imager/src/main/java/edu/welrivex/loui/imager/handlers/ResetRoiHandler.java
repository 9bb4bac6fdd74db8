/*
 * Clears the region of interest stored on the shared image and repaints the canvas.
 */
package edu.welrivex.loui.imager.handlers;

import edu.welrivex.loui.imager.views.Imager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class ResetRoiHandler extends AbstractHandler implements IHandler  {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Imager.getInstance().getLoisImage().setRoi(null);
		// Repaints after clearing so that the canvas is drawn from the image without a ROI.
		Imager.getInstance().getImageCanvas().redraw();
		return null;
	}

}
