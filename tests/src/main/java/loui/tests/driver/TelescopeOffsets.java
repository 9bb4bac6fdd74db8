package loui.tests.driver;

import edu.welrivex.loui.imager.views.Imager;

import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.plot.XYPlot;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * Offsets from a click on the image after the offset commands, the LOIS guide and collimation
 * relays, and the guider charts.
 */
public class TelescopeOffsets extends ImageScenario {

	static final String DCT = "edu.welrivex.loui.common.dct.command.";
	final Imager im = Imager.getInstance();

	/**
	 * Clicks the image's pixel (x, y) with no move before it (the press and release are handed to the
	 * canvas); returns the clicked pixel's image coordinates "X Y".
	 */
	String click(int x, int y) throws Exception {
		Point p = screen(x, y);
		return d.ui(() -> {
			hand(SWT.MouseDown, p);
			hand(SWT.MouseUp, p);
			return im.getImagePixelInfo().getXValue() + " " + im.getImagePixelInfo().getYValue();
		});
	}

	static double y(ChartComposite chart, int dataset, int item) {
		return chart.getChart().getXYPlot().getDataset(dataset).getYValue(0, item);
	}

	/** Types the machine name into both relay panels, then presses their button (On or Off). */
	void relays(Composite lg, List<Text> texts, String machine, String button) throws Exception {
		d.ui(() -> {
			texts.get(1).setText(machine);
			texts.get(2).setText(machine);
			for (Button b : Driver.buttons(lg, button)) {
				b.setSelection(true);
				b.notifyListeners(SWT.Selection, new Event());
			}
			return null;
		});
	}

	void run() throws Exception {
		// The angles, as typed into the Image view's Angles group.
		d.ui(() -> { im.rotPAText.setText("90"); im.iaaText.setText("0"); return null; });
		d.command(DCT + "sendPointingOffset");
		Driver.say("pointing click " + click(60, 50));
		// Near the star, not on it: the fit finds its centre. The clicked command before it, left
		// without a click, sends nothing.
		d.command(DCT + "sendCollimationOffsetClicked");
		d.command(DCT + "sendCollimationOffsetFitted");
		Driver.say("fitted click " + click(153, 116));

		// Guide and collimation lines of LOIS machine "test" are relayed once the science target is known.
		Composite lg = d.view("edu.welrivex.loui.common.views.LoisGuideCollimation");
		List<Text> texts = d.ui(() -> Driver.texts(lg));
		d.until(() -> texts.get(0).getText().equals("42.0"));
		relays(lg, texts, "test", "On");
		Driver.say("relays on");

		Composite charts = d.view("edu.welrivex.loui.common.views.chart.guider");
		List<ChartComposite> c = d.ui(() -> Driver.all(charts, ChartComposite.class));
		d.until(() -> y(c.get(0), 0, 1) > 0);
		Driver.say("charts " + d.ui(() -> {
			XYPlot xy = c.get(0).getChart().getXYPlot();
			return String.format(Locale.ROOT, "x %.2f %.2f y %.2f %.2f peak %.1f %.1f x-axis %.3f %.3f", y(c.get(0), 0, 0),
					y(c.get(0), 0, 1), y(c.get(0), 1, 0), y(c.get(0), 1, 1), y(c.get(2), 1, 0), y(c.get(2), 1, 1),
					xy.getRangeAxis(0).getLowerBound(), xy.getRangeAxis(0).getUpperBound());
		}));

		// Off stops both relays, also after the machine names were edited.
		relays(lg, texts, "other", "Off");
		Driver.say("relays off");
	}
}
