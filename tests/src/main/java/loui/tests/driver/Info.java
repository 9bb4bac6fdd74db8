package loui.tests.driver;

import edu.welrivex.loui.common.widgets.ProgressBarPercentage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** The Info view: the observer sent and shown back, the exposure progress bar, a custom sound. */
public class Info implements Driver.Scenario {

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
		d.until(() -> Driver.all(info, ProgressBarPercentage.class).get(0).getSelection() > 0);
		Driver.say("progress moves");

		// A custom sound with a blank text is refused.
		d.display.asyncExec(() -> {
			Combo readout = Driver.all(info, Combo.class).get(0);
			readout.select(readout.getItemCount() - 1);
			readout.notifyListeners(SWT.Selection, new Event());
		});
		Shell dialog = d.dialog("Please enter the text");
		d.display.asyncExec(() -> Driver.click(dialog, "OK"));
		d.answer("Invalid Entry", "OK");
		d.press(dialog, "Cancel");
	}
}
