/*
 * Asks for a subframe number from 1 to 20, then lets the user drag a rectangle on the image canvas
 * and broadcasts it as that subframe. execute arms a flag and adds a mouse-down listener. The next
 * click starts a resizable tracker from a zero-size box at the click point. On confirmation, the
 * rectangle becomes the canvas ROI and is sent, with the number, to "loisCommand".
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
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.handlers.HandlerUtil;

public class DefineSubframeHandler extends AbstractHandler implements
		IHandler {

	boolean defineRegion = false;
	int subframeNumber = -1;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		InputDialog subframeDialog = new InputDialog(HandlerUtil
				.getActiveShell(event), "Subframe Number",
				"Enter a number between 1 && 20.", "1",
				new IInputValidator() {
					public String isValid(String newText) {
						int n = 1;
						try {
							n = Integer.parseInt(newText);
						} catch (NumberFormatException e) {
							return "Input has to be a valid integer.";
						}
						if (n < 1 || n > 20)
							return "Input is out of range.";
						return null;
					}
				});
		if (subframeDialog.open() == Window.OK) {
			// The validator above lets OK through only for integers 1 to 20, so this parse cannot
			// fail; the default text "1" is already valid.
			subframeNumber = Integer.parseInt(subframeDialog.getValue());
			defineRegion = true;
			Imager imager = Imager.getInstance();
			final SWTImageCanvas imageCanvas = imager.getImageCanvas();
			final Tracker tracker = new Tracker(imageCanvas, SWT.RESIZE);
			imageCanvas.addListener(SWT.MouseDown, new Listener() {
				public void handleEvent(Event e) {
					if (defineRegion) {
						// Zero width and height let the drag size the box outward from the click
						// point, which SWT.RESIZE on the tracker allows.
						Rectangle box = new Rectangle(e.x, e.y, 0, 0);
						tracker.setRectangles(new Rectangle[] { box });
						if (!tracker.open()) {
							defineRegion = false;
							return;
						}
						Rectangle[] r = tracker.getRectangles();
						imageCanvas.defineRoi(r[0], false);
						String message = ImageUtilities.generateROIMessage(
								subframeNumber, imageCanvas.getLoisImage()
										.getRoi(), ImageUtilities.SUBFRAME);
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
