package loui.tests.driver;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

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
		return Arrays.stream(labels).map(l -> value(root, l)).collect(Collectors.joining("|"));
	}

	/** The tool tip of the status-line label with the text (or whose tool tip starts with it). */
	static String tip(String text) {
		return Driver.label(Driver.window(), text).getToolTipText();
	}

	/** The view of the n-th target list opened (secondary id n), or null. */
	static IViewPart list(Driver d, int n) {
		IViewReference r = d.page().findViewReference(V + "ObserverTargetList", Integer.toString(n));
		return r == null ? null : r.getView(false);
	}

	/** Whether the file dialog is up: the UI thread (this one) runs its loop in FileDialog.open. */
	static boolean fileDialog() {
		return Arrays.stream(Thread.currentThread().getStackTrace())
				.anyMatch(f -> f.getClassName().endsWith(".FileDialog") && f.getMethodName().equals("open"));
	}

	/** Opens a target list as a person does: the command, then Ctrl+L and the path typed into the file dialog. */
	static void open(Driver d, String file) throws Exception {
		// The window has the focus, as when its menu is used (the dialog takes the active shell).
		d.until(() -> {
			Driver.window().forceActive();
			return d.display.getActiveShell() != null;
		});
		d.command("edu.welrivex.loui.common.dct.command.openObserverTargetList");
		d.until(TelescopeTargets::fileDialog); // it takes the keys (a modal grab)
		d.type(SWT.CTRL, "l");
		d.type(new File(System.getProperty("loui.config")).getParent() + "/" + file);
		// Enter until the dialog is gone: one may only close the name completion's popup.
		Driver.waitFor(() -> {
			if (!d.ui(TelescopeTargets::fileDialog)) {
				return "";
			}
			d.type("\r");
			Thread.sleep(1000);
			return null;
		});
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
		d.until(() -> value(fs, "Focus Offset (μm): ").length() > 3 && value(fs, "Mount Dome Azimuth Difference (°): ").length() > 3
				&& value(aos, "Total Focus Offset: ").length() > 3 && value(wrs, "Air Temperature (°C): ").length() > 3
				&& value(camera, "Exposure Time (ms): ").length() > 3 && value(science, "Name: ").length() > 3
				&& !Driver.texts(guide).get(0).getText().isEmpty() && !tip("TCS").startsWith("U") && !tip("AOS").startsWith("U")
				&& !tip("DOME").startsWith("U") && !tip("Guide Mode").endsWith("NoTrack"));
		Driver.say("facility " + d.ui(() -> values(fs, "Target Name: ", "Current α: ", "Current δ: ", "Focus Offset (μm): ",
				"Guide Mode: ", "Time To Azimuth Limit (minutes): ", "Mount Dome Azimuth Difference (°): ")));
		Driver.say("aos " + d.ui(() -> values(aos, "Total Focus Offset: ", "M1 Actuator Force Loop Settled: ")));
		Driver.say("weather " + d.ui(() -> values(wrs, "Air Temperature (°C): ", "Wind Speed: ")));
		Driver.say("camera " + d.ui(() -> value(camera, "Exposure Time (ms): ")));
		Driver.say("science " + d.ui(() -> values(science, "Name: ", "Track ID: ", "Demand α: ", "Demand δ: ")));
		Driver.say("status " + d.ui(() -> String.join("|", tip("TCS"), tip("AOS"), tip("DOME"), tip("Guide Mode"))));

		d.ui(() -> { Driver.click(guide, "Send"); return null; });
		d.hide(V + "scienceTarget");
		d.hide(V + "guideTarget");
		Driver.say("target views closed");

		// A good list: a table with computed air mass, azimuth and elevation, named after the file.
		open(d, "good.tls");
		IViewPart good = Driver.waitFor(() -> d.ui(() -> list(d, 0)));
		Table table = d.ui(() -> Driver.all((Composite) good.getSite().getService(MPart.class).getWidget(), Table.class).get(0));
		d.until(() -> table.getItemCount() == 3);
		Driver.say("target list " + d.ui(() -> good.getTitle() + ": " + Arrays.stream(table.getItems())
				.map(i -> i.getText(1) + " " + i.getText(12) + " " + i.getText(13) + " " + i.getText(14)).collect(Collectors.joining("|"))));

		// A line with a field too few is refused, and its view closes.
		open(d, "bad.tls");
		d.answer("Input Error", "OK");
		d.until(() -> list(d, 1) == null);
		Driver.say("bad list closed");
	}
}
