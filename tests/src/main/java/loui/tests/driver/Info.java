/*
 * Sets the observer fields in the Info view and checks that the name comes back in the Observer
 * label. It then waits for the exposure progress bar to show a filled part, and makes the custom
 * sound entry refuse a blank text. filled judges the bar by printing it into an image and scanning
 * the pixels, so it checks what is painted, not the bar's value.
 */
package loui.tests.driver;

import edu.welrivex.loui.common.widgets.ProgressBarPercentage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** The Info view: the observer sent and shown back, the exposure progress bar, a custom sound. */
public class Info implements Driver.Scenario {

	/** Whether the bar shows a filled part, as a person sees it: some pixel of it painted in the colour of the filled part. */
	static boolean filled(ProgressBarPercentage bar) {
		Point size = bar.getSize();
		// SWT refuses to create an image with zero width or height, so a bar that is not laid out
		// counts as not filled.
		if (size.x == 0 || size.y == 0) {
			return false;
		}
		Image shot = new Image(bar.getDisplay(), size.x, size.y);
		GC gc = new GC(shot);
		bar.print(gc);
		gc.dispose();
		ImageData pixels = shot.getImageData();
		// getImageData gives a copy of the pixels, so the image can be disposed before the scan.
		shot.dispose();
		RGB fill = bar.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		for (int x = 0; x < pixels.width; x++) {
			for (int y = 0; y < pixels.height; y++) {
				if (pixels.palette.getRGB(pixels.getPixel(x, y)).equals(fill)) {
					return true;
				}
			}
		}
		return false;
	}

	public void run(Driver d) throws Exception {
		Composite info = d.view("edu.welrivex.loui.common.views.Info");
		d.ui(() -> {
			Driver.field(info, "Observer Name: ", Text.class).setText("Jane Doe");
			Driver.field(info, "Observer Affiliation: ", Text.class).setText("Lowell");
			Driver.click(info, "&Set Standard Image Path && Observer");
			return null;
		});
		d.until(() -> Driver.after(info, "Observer: ").startsWith("Jane Doe"));
		Driver.say("observer shown " + d.ui(() -> Driver.after(info, "Observer: ")));

		// The test publishes a camera report; the bar starts moving.
		Driver.say("await camera report");
		d.until(() -> filled(Driver.all(info, ProgressBarPercentage.class).get(0)));
		Driver.say("progress moves");

		// A custom sound with a blank text is refused.
		d.display.asyncExec(() -> {
			Combo readout = Driver.all(info, Combo.class).get(0);
			// The readout combo's last item is the custom choice. select in code sends no event,
			// so Selection is notified by hand to open the text dialog.
			readout.select(readout.getItemCount() - 1);
			readout.notifyListeners(SWT.Selection, new Event());
		});
		Shell dialog = d.dialog("Please enter the text");
		d.display.asyncExec(() -> Driver.click(dialog, "OK"));
		d.answer("Invalid Entry", "OK");
		d.press(dialog, "Cancel");
	}
}
