package loui.tests.driver;

import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.model.ImagePixelInfo;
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
public class TelescopeOffsets implements Driver.Scenario {

	static final String C = "edu.welrivex.loui.common.dct.command.";
	final Imager im = Imager.getInstance();

	/** A mouse event, posted on the UI thread. */
	void post(Driver d, int type, Point at) throws InterruptedException {
		Event e = new Event();
		e.type = type;
		e.x = at.x;
		e.y = at.y;
		e.button = 1;
		d.display.asyncExec(() -> d.display.post(e));
		Thread.sleep(300);
	}

	/** Moves the pointer onto the displayed image's pixel (x, y) and clicks; returns the pixel's image coordinates "X Y". */
	String click(Driver d, int x, int y) throws Exception {
		SWTImageCanvas c = im.getImageCanvas();
		Point at = d.ui(() -> c.toDisplay(c.getClientArea().width / 2, c.getClientArea().height / 2));
		for (int i = 0; i < 10; i++) {
			post(d, SWT.MouseMove, at);
			ImagePixelInfo p = d.ui(im::getImagePixelInfo);
			float zoom = d.ui(() -> im.getLoisImage().getZoomFactor());
			if (p.getX() == x && p.getY() == y) {
				break;
			}
			at = new Point(at.x + Math.round((x - p.getX()) * zoom), at.y + Math.round((y - p.getY()) * zoom));
		}
		String xy = d.ui(() -> im.getImagePixelInfo().getXValue() + " " + im.getImagePixelInfo().getYValue());
		post(d, SWT.MouseDown, at);
		post(d, SWT.MouseUp, at);
		return xy;
	}

	static double y(ChartComposite chart, int dataset, int item) {
		return chart.getChart().getXYPlot().getDataset(dataset).getYValue(0, item);
	}

	public void run(Driver d) throws Exception {
		d.view("edu.welrivex.loui.imager.views.Image");
		Driver.say("await image");
		d.until(() -> im.getImageWidthDisplay() == 240);
		// The angles, as typed into the Image view's Angles group.
		d.ui(() -> { im.rotPAText.setText("90"); im.iaaText.setText("0"); return null; });
		d.command(C + "sendPointingOffset");
		Driver.say("pointing click " + click(d, 60, 50));
		// Near the star, not on it: the fit finds its centre.
		d.command(C + "sendCollimationOffsetFitted");
		Driver.say("fitted click " + click(d, 153, 116));

		// Guide and collimation lines of LOIS machine "test" are relayed once the science target is known.
		Composite lg = d.view("edu.welrivex.loui.common.views.LoisGuideCollimation");
		List<Text> texts = d.ui(() -> Driver.texts(lg));
		d.until(() -> texts.get(0).getText().equals("42.0"));
		d.ui(() -> {
			texts.get(1).setText("test");
			texts.get(2).setText("test");
			for (Button on : Driver.buttons(lg, "On")) {
				on.setSelection(true);
				on.notifyListeners(SWT.Selection, new Event());
			}
			return null;
		});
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
	}
}
