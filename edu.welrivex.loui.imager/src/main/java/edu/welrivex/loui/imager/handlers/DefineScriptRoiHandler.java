/*
 * Asks for a script number, then lets the user drag a rectangle on the image canvas and broadcasts
 * it as that script's region. The validated number is kept in a field that the mouse-down listener
 * reads when the click arrives. That click opens a resizable tracker, and the confirmed rectangle
 * is stored on the canvas, formatted with the number by ImageUtilities and sent to "loisCommand".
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

public class DefineScriptRoiHandler extends AbstractHandler implements
		IHandler {
	boolean defineRegion = false;
	int scriptNumber = -1;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		InputDialog scriptDialog = new InputDialog(HandlerUtil
				.getActiveShell(event), "Script Number",
				"Enter a number between 1 && 20.", "1",
				new IInputValidator() {
					// InputDialog keeps OK disabled while this returns a message, so only accepted
					// text reaches the parse after OK: "abc" fails parsing, "0" and "21" are out
					// of range, "7" passes.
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
		if (scriptDialog.open() == Window.OK) {
			scriptNumber = Integer.parseInt(scriptDialog.getValue());
			defineRegion = true;
			Imager imager = Imager.getInstance();
			final SWTImageCanvas imageCanvas = imager.getImageCanvas();
			final Tracker tracker = new Tracker(imageCanvas, SWT.RESIZE);
			imageCanvas.addListener(SWT.MouseDown, new Listener() {
				public void handleEvent(Event e) {
					if (defineRegion) {
						Rectangle box = new Rectangle(e.x, e.y, 0, 0);
						tracker.setRectangles(new Rectangle[] { box });
						// A false return means the tracker was cancelled; clearing the flag anyway
						// makes later clicks do nothing.
						if (!tracker.open()) {
							defineRegion = false;
							return;
						}
						Rectangle[] r = tracker.getRectangles();
						imageCanvas.defineRoi(r[0], false);
						String message = ImageUtilities.generateROIMessage(
								scriptNumber, imageCanvas.getLoisImage()
										.getRoi(), ImageUtilities.SCRIPT);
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
