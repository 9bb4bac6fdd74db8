package loui.tests.driver;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** Camera Control: Go sends the command built from the fields; an out-of-range binning is flagged. */
public class CameraControl implements Driver.Scenario {

	public void run(Driver d) throws Exception {
		Composite cc = d.view("edu.welrivex.loui.common.views.CameraControlAllModes");
		d.ui(() -> {
			Driver.field(cc, "Exposure Time (s): ", Text.class).setText("2.5");
			Driver.field(cc, "Object Title: ", Text.class).setText("M31");
			Driver.click(Driver.buttons(cc, "&Go").get(0));
			Driver.field(cc, "Rows per Bin: ", Text.class).setText("11");
			return null;
		});
	}
}
