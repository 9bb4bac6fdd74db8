package loui.tests.driver;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/** Filter wheels and focus, the filter editor and the DSP load. */
public class Instrument implements Driver.Scenario {

	public void run(Driver d) throws Exception {
		// A filter number beyond the wheel is clamped; then the focus.
		Composite fw = d.view("edu.welrivex.loui.common.views.FilterWheelFocus");
		d.ui(() -> {
			Driver.texts(fw).get(0).setText("9");
			Driver.click(Driver.buttons(fw, "Move").get(0));
			Text focus = Driver.texts(fw).get(Driver.texts(fw).size() - 1);
			focus.setText("1500");
			Driver.click(Driver.buttons(fw, "Move").get(Driver.buttons(fw, "Move").size() - 1));
			return null;
		});

		// The filter editor sends the first wheel's names and saves the configuration.
		Composite fe = d.view("edu.welrivex.loui.common.views.FilterWheelEditor");
		d.ui(() -> { Driver.click(fe, "Send to LOIS"); Driver.click(fe, "Save"); return null; });

		// The DSP load refuses a load without a selection, then loads the first entry.
		Composite dsp = d.view("edu.welrivex.loui.common.views.DspLoad");
		d.display.asyncExec(() -> Driver.click(dsp, "Load"));
		d.answer("DSP Load Problem", "OK");
		d.ui(() -> {
			Driver.all(dsp, Table.class).get(0).setSelection(0);
			Driver.click(dsp, "Load");
			return null;
		});
	}
}
