/*
 * Lets the user drag out a rectangle on the image canvas, then stores it as a region of interest
 * and broadcasts it as a box request. execute only arms a flag and attaches a mouse-down listener.
 * The next click opens a resizable tracker. On confirmation, the tracker's rectangle is stored on
 * the canvas, formatted by ImageUtilities and sent to "loisCommand".
 */
package edu.welrivex.loui.imager.handlers;

import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.utils.ImageUtilities;
import edu.welrivex.loui.imager.views.Imager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tracker;

public class DefineAnalysisBoxHandler extends AbstractHandler implements IHandler {
	/**
	 * Shared between execute and the listener: execute sets it, and one pick or cancel clears it,
	 * so each command run yields at most one region.
	 */
	boolean defineRegion = false;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		defineRegion = true;
		Imager imager = Imager.getInstance();
		final SWTImageCanvas imageCanvas = imager.getImageCanvas();
		final Tracker tracker = new Tracker(imageCanvas, SWT.RESIZE);
		imageCanvas.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event e) {
				if (defineRegion) {
					Rectangle box = new Rectangle(e.x, e.y, 0, 0);
					tracker.setRectangles(new Rectangle[] { box });
					// A false return means the user cancelled the tracker; the flag is still
					// cleared so later clicks do nothing until the command runs again.
					if (!tracker.open()) {
						defineRegion = false;
						return;
					}
					Rectangle[] r = tracker.getRectangles();
					imageCanvas.defineRoi(r[0], false);
					String message = ImageUtilities.generateROIMessage(1,
							imageCanvas.getLoisImage().getRoi(), ImageUtilities.BOX);
					Messenger.sendDistributedMessage("loisCommand", message,
							true);
					defineRegion = false;
				}
			}
		});
		return null;
	}
}
