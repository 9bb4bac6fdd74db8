/*
 * Plays JOE against the fold mirror, socket and notification views. A raw line is typed into the
 * socket view, fold mirror 1 is moved past both ends of its range, and the axis commands are
 * clicked. Then the notification console, the fold mirror readout and the socket console each wait
 * for the test's replies, which are reported. Finally the status line is watched while the test
 * changes the OMS card, JOE and probe state, and the fold mirror and cover tool tips are read.
 */
package loui.tests.driver;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * JOE's side (the test plays JOE): fold mirrors and instrument cover, the JOE socket view, axis
 * notifications, and the status-line items JOE, OMS card, probe and fold mirrors / cover.
 */
public class JoeViews implements Driver.Scenario {

	static final String V = "edu.welrivex.loui.common.dct.views.";

	public void run(Driver d) throws Exception {
		Composite socket = d.view(V + "socketListenerJOE");
		Composite notes = d.view(V + "axisNotification");
		Composite fm = d.view(V + "FoldMirrorInstrumentCover");
		StyledText socketText = d.ui(() -> Driver.all(socket, StyledText.class).get(0));

		// A raw line for FM1 typed in the socket view (sent before the clicks below); an empty line is not sent.
		d.ui(() -> { d.page().activate(d.page().findView(V + "socketListenerJOE")); return Driver.texts(socket).get(0).setFocus(); });
		d.type("\rLP0;\r");
		d.until(() -> socketText.getText().contains("AX; LP0;"));

		// Moves beyond the range are clamped (FM1: 0 to 50 mm); then init, kill, extend, close, home.
		d.ui(() -> {
			Text fm1 = Driver.texts(fm).get(0);
			Button move = Driver.buttons(fm, "Move (mm)").get(0);
			fm1.setText("62.3");
			Driver.click(move);
			// The field is read back after each click because the move writes the clamped value
			// into it; both reads happen before the next setText overwrites it.
			String high = fm1.getText();
			fm1.setText("-5");
			Driver.click(move);
			Driver.say("clamped " + high + " " + fm1.getText());
			Driver.click(fm, "&Initialize All Axes");
			Driver.click(fm, "&Kill All Commands");
			Driver.click(Driver.buttons(fm, "In/Extend").get(0));
			Driver.click(fm, "Close");
			Driver.click(Driver.buttons(fm, "Home").get(0));
			return null;
		});
		Driver.say("await results");

		StyledText noteText = d.ui(() -> Driver.all(notes, StyledText.class).get(0));
		d.until(() -> noteText.getText().contains("Command Error!"));
		Driver.say("notifications " + lines(d, noteText));
		d.until(() -> Driver.after(fm, "Fold mirror 1").startsWith("12500 (12.50) - "));
		Driver.say("readout " + d.ui(() -> Driver.after(fm, "Fold mirror 1")));
		d.until(() -> socketText.getText().contains("Command rejected") && socketText.getText().contains("%000 01000000"));
		Driver.say("socket " + lines(d, socketText));

		// The status line.
		Composite status = d.ui(() -> Driver.label(Driver.window(), "     JOE:").getParent());
		Label oms = d.ui(() -> Driver.label(status, "OMS1"));
		// The OMS label reports its state only through its foreground colour, first dark green and
		// then dark red.
		d.until(() -> oms.getForeground().equals(d.display.getSystemColor(SWT.COLOR_DARK_GREEN)));
		Driver.say("oms card active");
		d.until(() -> oms.getForeground().equals(d.display.getSystemColor(SWT.COLOR_DARK_RED)));
		Driver.say("oms card silent");
		// The JOE states must show in this order: each wait starts only after the previous state
		// was seen, so a skipped state keeps the loop waiting.
		for (String joe : new String[] { "On", "Off", "Paused" }) {
			d.until(() -> joe.equals(Driver.after(status, "     JOE:")));
			Driver.say("joe " + joe);
		}
		d.until(() -> !"???".equals(Driver.after(status, "Probe: ")));
		Driver.say("probe " + d.statusAfter("Probe: "));
		d.until(() -> Driver.label(status, "IC").getToolTipText() != null && Driver.label(status, "FM4").getToolTipText() != null);
		Driver.say("fold mirrors " + d.ui(() -> Arrays.stream(new String[] { "FM1", "FM2", "FM3", "FM4", "IC" })
				.map(s -> s + "=" + Driver.label(status, s).getToolTipText()).collect(Collectors.joining(" "))));
	}

	/** The lines of the console without their time stamps, joined by "|". */
	static String lines(Driver d, StyledText t) {
		// The multiline flag lets ^ match at every line start, so each line's leading date and
		// time are removed before the line breaks become |.
		return d.ui(() -> t.getText().trim().replaceAll("(?m)^\\d{4}-\\d\\d-\\d\\d [\\d:.]+ ", "").replaceAll("\\R", "|"));
	}
}
