/*
 * Runs each region-defining command and draws its region with drag. The phot dialog is first
 * emptied so that OK fails validation, then reset to defaults and given a size. The script ROI and
 * subframe dialogs go through number, which reports each typed value's message and whether OK is
 * enabled, so the last value listed must be one the dialog accepts.
 */
package loui.tests.driver;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** The define commands: each asks what it needs, then lets a region be drawn on the image. */
public class ImageRegions extends ImageScenario {

	void run() throws Exception {
		d.command(C + "defineAnalysisBox");
		drag(10, 20, 40, 35);

		d.command(C + "defineAnalysisPhot");
		Shell phot = d.dialog("Phot Analysis Parameters:");
		d.ui(() -> { Driver.click(phot, "Clear All Values"); return null; });
		d.display.asyncExec(() -> Driver.click(phot, "OK"));
		d.answer("Validation Faild", "OK");
		d.ui(() -> { Driver.click(phot, "Reset to Defaults"); Driver.field(phot, "Size:", Text.class).setText("20"); return null; });
		d.press(phot, "OK");
		// A drag to the same pixel is a plain click, since drag then skips the move.
		drag(30, 10, 30, 10);

		number("defineScriptRoi", "Script Number", "0", "x", "3");
		drag(5, 5, 25, 15);
		number("defineSubframe", "Subframe Number", "21", "1.5", "5");
		drag(40, 30, 70, 50);
	}

	/** Types each number into the command's dialog and tells what it says, then gives the last. */
	void number(String command, String title, String... numbers) throws Exception {
		d.command(C + command);
		Shell s = d.dialog(title);
		for (String n : numbers) {
			Driver.say(title + " " + n + ": " + d.ui(() -> {
				Driver.texts(s).get(0).setText(n);
				return Driver.texts(s).get(1).getText().trim() + " OK " + Driver.button(s, "OK").isEnabled();
			}));
		}
		d.press(s, "OK");
	}
}
