package loui.tests.driver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;

/**
 * The telescope's telemetry views, the science and guide targets, the status line's in-position and
 * guide-mode items, and observer target lists opened through the file dialog.
 */
public class TelescopeTargets implements Driver.Scenario {

	static final String V = "edu.welrivex.loui.common.views.";

	/** The text of the field that the label names, "" while there is none. */
	static String value(Composite root, String label) {
		Text t = Driver.field(root, label, Text.class);
		return t == null ? "" : t.getText();
	}

	static String values(Composite root, String... labels) {
		List<String> l = new ArrayList<String>();
		for (String label : labels) {
			l.add(value(root, label));
		}
		return String.join("|", l);
	}

	/** The tool tip of the status-line label with the text (or whose tool tip starts with it). */
	static String tip(String text) {
		for (Label l : Driver.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Label.class)) {
			String tip = l.getToolTipText();
			if (text.equals(l.getText()) || tip != null && tip.startsWith(text)) {
				return tip;
			}
		}
		return null;
	}

	/** The table of the open target list view named after the file, or null. */
	static Table list(Driver d, String name) {
		for (IViewReference r : d.page().getViewReferences()) {
			IViewPart v = r.getView(false);
			if (r.getId().equals(V + "ObserverTargetList") && v != null && name.equals(v.getTitle())) {
				return Driver.all((Composite) v.getSite().getService(MPart.class).getWidget(), Table.class).get(0);
			}
		}
		return null;
	}

	/** A key stroke, posted on the UI thread: the file dialog runs its own loop there, and X is not thread-safe. */
	static void key(Driver d, int type, int keyCode, char character) throws InterruptedException {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = character;
		d.display.asyncExec(() -> d.display.post(e));
		Thread.sleep(20);
	}

	/** Opens a target list as a person does: the command, then Ctrl+L and the path typed into the file dialog. */
	static void open(Driver d, String file) throws Exception {
		// The window has the focus, as when its menu is used (the dialog takes the active shell).
		d.until(() -> {
			PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().forceActive();
			return d.display.getActiveShell() != null;
		});
		d.command("edu.welrivex.loui.common.dct.command.openObserverTargetList");
		Thread.sleep(2000);
		key(d, SWT.KeyDown, SWT.CTRL, (char) 0);
		key(d, SWT.KeyDown, 'l', 'l');
		key(d, SWT.KeyUp, 'l', 'l');
		key(d, SWT.KeyUp, SWT.CTRL, (char) 0);
		Thread.sleep(500);
		for (char c : (System.getProperty("loui.test.tls") + "/" + file).toCharArray()) {
			key(d, SWT.KeyDown, c, c);
			key(d, SWT.KeyUp, c, c);
		}
		Thread.sleep(1000);
		key(d, SWT.KeyDown, SWT.CR, SWT.CR);
		key(d, SWT.KeyUp, SWT.CR, SWT.CR);
	}

	public void run(Driver d) throws Exception {
		Composite fs = d.view(V + "facilitySummary");
		Composite aos = d.view(V + "AOSTelemetry");
		Composite wrs = d.view(V + "WRSTelemetry");
		Composite camera = d.view(V + "CameraTelemetry");
		Composite science = d.view(V + "scienceTarget");
		Composite guide = d.view(V + "guideTarget");
		Driver.say("views open");

		// The test publishes the systems' packets over and over, as they do, until all are shown.
		d.until(() -> value(fs, "Focus Offset (μm): ").length() > 3 && value(fs, "Mount Dome Azimuth Difference (°): ").length() > 3);
		Driver.say("facility " + d.ui(() -> values(fs, "Target Name: ", "Current α: ", "Current δ: ", "Focus Offset (μm): ",
				"Guide Mode: ", "Time To Azimuth Limit (minutes): ", "Mount Dome Azimuth Difference (°): ")));
		d.until(() -> value(aos, "Total Focus Offset: ").length() > 3);
		Driver.say("aos " + d.ui(() -> values(aos, "Total Focus Offset: ", "M1 Actuator Force Loop Settled: ")));
		d.until(() -> value(wrs, "Air Temperature (°C): ").length() > 3);
		Driver.say("weather " + d.ui(() -> values(wrs, "Air Temperature (°C): ", "Wind Speed: ")));
		d.until(() -> value(camera, "Exposure Time (ms): ").length() > 3);
		Driver.say("camera " + d.ui(() -> value(camera, "Exposure Time (ms): ")));
		d.until(() -> value(science, "Name: ").length() > 3 && !Driver.texts(guide).get(0).getText().isEmpty());
		Driver.say("science " + d.ui(() -> values(science, "Name: ", "Track ID: ", "Demand α: ", "Demand δ: ")));
		d.until(() -> !tip("TCS").startsWith("U") && !tip("AOS").startsWith("U") && !tip("DOME").startsWith("U")
				&& !tip("Guide Mode").endsWith("NoTrack"));
		Driver.say("status " + d.ui(() -> String.join("|", tip("TCS"), tip("AOS"), tip("DOME"), tip("Guide Mode"))));

		d.ui(() -> { Driver.click(guide, "Send"); return null; });

		// A good list: a table with computed air mass, azimuth and elevation.
		open(d, "good.tls");
		Table good = Driver.waitFor(() -> d.ui(() -> list(d, "good.tls")));
		d.until(() -> good.getItemCount() == 3);
		Driver.say("target list " + d.ui(() -> {
			List<String> rows = new ArrayList<String>();
			for (TableItem i : good.getItems()) {
				rows.add(i.getText(1) + " " + i.getText(12) + " " + i.getText(13) + " " + i.getText(14));
			}
			return String.join("|", rows);
		}));

		// A line with a field too few is refused, and its view closes.
		open(d, "bad.tls");
		d.answer("Input Error", "OK");
		d.until(() -> Arrays.stream(d.page().getViewReferences()).filter(r -> r.getId().equals(V + "ObserverTargetList")).count() == 1);
		Driver.say("bad list closed");
	}
}
