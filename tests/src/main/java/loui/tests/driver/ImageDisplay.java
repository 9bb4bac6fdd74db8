/*
 * Walks the Image view's display commands in a fixed order, since each step starts from the state
 * the one before left. After each step it reports the canvas's horizontal scale, the image's user
 * limits and the colour of pixel (40, 30). The scale parameters dialog sets a user high limit of
 * 42000. Two binning changes follow, then an analysis result is awaited in the banner and a
 * refused message dialog is answered.
 */
package loui.tests.driver;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The image from the broker in the Image view: its banner, the display commands (zoom, fit, colour
 * maps, scale and scale limits), the binning radio, an analysis result and a refused text message.
 */
public class ImageDisplay extends ImageScenario {

	/** Runs the command as its menu item does and tells the scale and limits shown, and the colour of pixel (40, 30). */
	void show(String what, String command, String... value) {
		if (command != null) {
			// A radio command takes its state parameter from the first value, and with no value it
			// is run without parameters.
			d.command(C + command, value.length > 0 ? new String[] { RADIO, value[0] } : new String[0]);
		}
		Driver.say(what + d.ui(() -> {
			ImageData shown = canvas().getImageData();
			return " scale " + canvas().getAffineTransform().getScaleX() + " limits " + image().getUserMin() + " "
					+ image().getUserMax() + " " + shown.palette.getRGB(shown.getPixel(40, 30));
		}));
	}

	void run() throws Exception {
		Driver.say("shown " + d.ui(() -> banner(0) + " " + banner(2)));
		show("grey", null);
		show("zoom in", "zoomIn");
		show("fit", "fitWindow");
		Driver.say("canvas " + d.ui(() -> canvas().getClientArea().width + " " + canvas().getClientArea().height));
		show("original", "originalSize");
		show("heat", "imageColorMap", "1");
		show("inverted", "imageColorMapInvert");
		show("reset", "imageColorMapReset");
		show("log", "imageScale", "1");
		show("linear", "imageScale", "0");
		show("min-max", "imageScaleParams", "1");
		d.command(C + "imageScaleParams", RADIO, "2");
		Shell s = d.dialog("Scale Parameters");
		d.ui(() -> { Driver.field(s, "High: ", Text.class).setText("42000"); return null; });
		d.press(s, "OK");
		show("user", null);

		d.command(C + "louiBinningFactor", RADIO, "2");
		d.command(C + "louiBinningFactor", RADIO, "0");
		Driver.say("await analysis");
		d.until(() -> !"Analysis Result".equals(banner(3)));
		Driver.say("analysis " + d.ui(() -> banner(3)));
		d.answer("Bad Message", "OK");
	}
}
