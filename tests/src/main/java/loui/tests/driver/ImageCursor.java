/*
 * Moves the pointer over an image pixel, switches on the pixel dump and the line profile with the
 * p and l keys, and then reports the same pixel as shown in three places: the Image view's banner,
 * the dump's centre, and the two profile charts at the pointer's row and column. It ends by
 * pressing c over a pixel and again left of the image, where the refusal dialog is answered.
 */
package loui.tests.driver;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * The pointer on the image: the pixel under it in the Image view, the Pixel Dump and the Line
 * Profile (switched on by p and l on the image), and c asking LOIS for quick photometry there.
 */
public class ImageCursor extends ImageScenario {

	void run() throws Exception {
		Composite dump = d.view("edu.welrivex.loui.imager.views.PixelDump");
		Composite profile = d.view("edu.welrivex.loui.imager.views.LineProfile");
		d.view(IMAGE);
		move(10, 20);
		keys("pl");
		move(11, 21);
		Driver.say("cursor " + d.ui(() -> {
			List<String> l = Driver.labels(view);
			int i = l.indexOf("Value");
			return l.get(i + 1) + " at " + l.get(i + 4) + "," + l.get(i + 5);
		}));
		// The dump's centre and its column and row; the profiles at the pointer's column and row.
		Driver.say("dump " + d.ui(() -> {
			List<String> l = Driver.labels(dump);
			return l.get(59) + " at " + l.get(5) + "," + l.get(14);
		}));
		Driver.say("profiles " + d.ui(() -> {
			List<ChartComposite> c = Driver.all(profile, ChartComposite.class);
			XYDataset row = c.get(0).getChart().getXYPlot().getDataset(), column = c.get(1).getChart().getXYPlot().getDataset();
			// The column profile is indexed from the image's bottom, so for row 21 of an image 100
			// high the item is 100 - 1 - 21 = 78.
			return row.getYValue(0, 11) + " " + column.getYValue(0, image().getHeight() - 1 - 21);
		}));
		keys("c");
		move(-20, 5);
		keys("c");
		d.answer("Event outside the Image", "OK");
	}
}
