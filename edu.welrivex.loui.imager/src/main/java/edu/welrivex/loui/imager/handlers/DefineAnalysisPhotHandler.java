/*
 * Asks for photometry parameters, then lets the user place a fixed-size square on the image canvas
 * and broadcasts it as a photometry region. After the dialog is accepted, execute stores the
 * parameters, computes the square's side and attaches a mouse-down listener. The next click opens
 * a move-only tracker at that point, and the placed square is saved on the canvas and sent to
 * "loisCommand". Cancelling the dialog leaves the canvas untouched.
 */
package edu.welrivex.loui.imager.handlers;

import edu.welrivex.lig.jms.core.Messenger;
import edu.welrivex.loui.imager.PhotAnalysisDialog;
import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.model.PhotAnalysisParams;
import edu.welrivex.loui.imager.utils.ImageUtilities;
import edu.welrivex.loui.imager.views.Imager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.handlers.HandlerUtil;

public class DefineAnalysisPhotHandler extends AbstractHandler implements
		IHandler {

	boolean defineRegion = false;
	PhotAnalysisParams photParams;
	int size;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PhotAnalysisDialog dia = new PhotAnalysisDialog(HandlerUtil
				.getActiveShell(event));
		if (dia.open() == Window.OK) {
			photParams = dia.getPhotParams();
			defineRegion = true;
			Imager imager = Imager.getInstance();
			final SWTImageCanvas imageCanvas = imager.getImageCanvas();
			// SWT.NONE gives a tracker that the user can only move, so the square keeps the
			// computed size.
			final Tracker tracker = new Tracker(imageCanvas, SWT.NONE);
			// The side is capped by the smaller image dimension: a 512x256 image with a requested
			// size of 300 gives 256, so the square never exceeds either side.
			size = Math.min((Math.min(imager.getLoisImage().getWidth(), imager
					.getLoisImage().getHeight())), photParams.getSize());
			imageCanvas.addListener(SWT.MouseDown, new Listener() {
				public void handleEvent(Event e) {
					if (defineRegion) {
						Rectangle box = new Rectangle(e.x, e.y, size, size);
						tracker.setRectangles(new Rectangle[] { box });
						if (!tracker.open()) {
							defineRegion = false;
							return;
						}
						Rectangle[] r = tracker.getRectangles();
						imageCanvas.defineRoi(r[0], true);
						String message = ImageUtilities.generateROIMessage(1,
								imageCanvas.getLoisImage().getRoi(), ImageUtilities.PHOT);
						Messenger.sendDistributedMessage("loisCommand",
								message, true);
						defineRegion = false;
					}
				}
			});
			return null;
		}
		return null;
	}
}
