/*
 * Presses Refresh in Telescope Telemetry and waits for the test's report time to appear in one of
 * its texts. It then uses the ActiveMQ view to send a distributed command and an internal
 * telescope report. The internal report's right ascension must reach Telescope Telemetry, which
 * checks the internal route end to end.
 */
package loui.tests.driver;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/** Telescope Telemetry's Refresh and report, and the ActiveMQ view's distributed and internal sends. */
public class Telescope implements Driver.Scenario {

	public void run(Driver d) throws Exception {
		Composite tt = d.view("edu.welrivex.loui.common.views.TelescopeTelemetry");
		d.ui(() -> { Driver.click(tt, "&Refresh"); return null; });
		d.until(() -> Driver.texts(tt).stream().anyMatch(t -> t.getText().equals("10:00:00")));
		Driver.say("telescope shown " + d.ui(() -> Driver.labels(tt).get(0)));

		Composite amq = d.view("edu.welrivex.loui.common.views.ActiveMQ");
		d.ui(() -> {
			Driver.all(amq, Combo.class).get(0).setText("loisCommand");
			Driver.texts(amq).get(0).setText("hello lois");
			Driver.click(amq, "Send");
			Driver.all(amq, Combo.class).get(0).setText("loisTelescopeReport");
			Driver.click(amq, "Internal Message");
			Driver.texts(amq).get(0).setText("<tel_struct><ra>11:11:11</ra></tel_struct>");
			Driver.click(amq, "Send");
			return null;
		});
		d.until(() -> Driver.texts(tt).stream().anyMatch(t -> t.getText().equals("11:11:11")));
		Driver.say("internal report shown");
	}
}
