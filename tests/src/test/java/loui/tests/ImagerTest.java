/*
 * Runs the image scenarios. The driver announces "ready", the test then publishes one synthetic
 * 80x60 image as bytes on loisImage, and the scenario works the views. The test checks their
 * driver lines and the commands that appear on loisCommand. The image must follow "ready", since
 * the program only receives topic messages sent after it subscribes. The pixel formula lets every
 * expected value be worked out by hand.
 */
package loui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;

import org.junit.Test;

/** The Image view, its companion views and its commands, used as a person uses them, on an image from the broker. */
public class ImagerTest {

	/**
	 * Publishes an 80x60 image as LOIS sends it; the pixel in row r (from the bottom) and column x is
	 * 40000 + 100 r + x, above the top of a signed short.
	 */
	static void publishImage(Program p) throws Exception {
		// Values run from 40000 at x 0, row 0 to 40000 + 100 * 59 + 79 = 45979. All of them fit in
		// 16 unsigned bits.
		p.publishImage(80, 60, "test.0001.fits", (x, r) -> 40000 + 100 * r + x);
	}

	/** The colour of pixel (40, 30) in a driver line "what scale s limits min max RGB {...}". */
	static String colour(String line) {
		// Comparing only from "RGB" on means two lines differ only when the sampled colour
		// differs, whatever their scales and limits.
		return line.substring(line.indexOf("RGB"));
	}

	@Test
	public void theImageIsShownAndTheDisplayCommandsChangeIt() throws Exception {
		try (Program p = new Program("scenario=ImageDisplay")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			p.driver("ready");
			publishImage(p);
			assertEquals("shown 80x60 test.0001.fits", p.driver("shown"));
			String grey = p.driver("grey");
			assertTrue(grey, grey.startsWith("grey scale 1.0 limits "));
			assertTrue(p.driver("zoom in").startsWith("zoom in scale 1.1"));
			String fit = p.driver("fit");
			String[] canvas = p.driver("canvas").split(" ");
			// The fit scale is the smaller of width over 80 and height over 60, so the whole image
			// fits. For example, a 400x240 canvas gives min(5.0, 4.0) = 4.0. The driver line must
			// print the same double text that Java's string concatenation gives.
			double s = Math.min(Integer.parseInt(canvas[1]) / 80.0, Integer.parseInt(canvas[2]) / 60.0);
			assertTrue(fit, s > 1.1 && fit.startsWith("fit scale " + s + " "));
			assertTrue(p.driver("original").startsWith("original scale 1.0 "));
			String heat = colour(p.driver("heat"));
			assertNotEquals(colour(grey), heat);
			assertNotEquals(heat, colour(p.driver("inverted")));
			// Reset brings back the heat colour map's appearance.
			assertEquals(heat, colour(p.driver("reset")));
			assertNotEquals(heat, colour(p.driver("log")));
			assertEquals(heat, colour(p.driver("linear")));
			// The min-max limits are the smallest and largest pixels, 40000 and the 45979 worked
			// out above.
			assertTrue(p.driver("min-max").startsWith("min-max scale 1.0 limits 40000.0 45979.0 "));
			// Only the upper limit is changed in the Scale Parameters dialog.
			assertTrue(p.driver("user").startsWith("user scale 1.0 limits 40000.0 42000.0 "));

			// The two display controls arrive in this order, on and then off.
			assertEquals("disp_ctl disploui=on louibin=2", Program.next(commands));
			assertEquals("disp_ctl disploui=off", Program.next(commands));
			p.driver("await analysis");
			// Published only after the driver reports the view is waiting for analysis. The view
			// shows four of the line's fields.
			p.publish("loisAnalysis", "INLPHOT 1 (0, 00:00:01.5, 3) 100.50 50.20 3.10 -12.30 0.5 450.0 21000");
			assertEquals("analysis 100.50,50.20  -  3.10  -  -12.30  -  21000", p.driver("analysis"));
			// A text message on the image topic is refused with a dialog rather than read as an
			// image.
			p.publish("loisImage", "NAXIS1=80 NAXIS2=60");
			assertTrue(p.driver("dialog Bad Message").startsWith(
					"dialog Bad Message: We have received an uxpected TEXT message on the loisImage topic."));
			p.driver("done");
		}
	}

	/** Pixel (11, 21) from the top is row 38 from the bottom: 43811, at x 12 and y 39 counted from 1. */
	@Test
	public void theViewsFollowThePointerAndCAsksForPhotometryThere() throws Exception {
		try (Program p = new Program("scenario=ImageCursor")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			p.driver("ready");
			publishImage(p);
			// The cursor counts from 1 and the dump from 0, both with y from the bottom. Both give
			// 40000 + 100 * 38 + 11 = 43811.
			assertEquals("cursor 43811 at 12,39", p.driver("cursor"));
			assertEquals("dump 43811 at 11,38", p.driver("dump"));
			assertEquals("profiles 43811.0 43811.0", p.driver("profiles"));
			// The photometry request uses the 1-based coordinates shown by the cursor view.
			assertEquals("quick_phot {xc=12} {yc=39}", Program.next(commands));
			assertEquals("dialog Event outside the Image: You pressed the key outside the Image.", p.driver("dialog"));
			p.driver("done");
		}
	}

	@Test
	public void eachDefineCommandChecksWhatItAsksAndSendsTheRegionDrawn() throws Exception {
		try (Program p = new Program("scenario=ImageRegions")) {
			BlockingQueue<String> commands = p.listen("loisCommand");
			p.driver("ready");
			publishImage(p);
			// Each define command sends the region's number, its kind and four numbers of the
			// region drawn.
			assertEquals("roi 1 box 10 20 30 15", Program.next(commands));
			assertEquals("dialog Validation Faild:  size has to be an integer. gain has to be a float. radius has to be an integer."
					+ " inner sky has to be an integer. outer sky has to be an integer.", p.driver("dialog"));
			assertEquals("roi 1 phot 30 10 20 20", Program.next(commands));
			// Entries must be integers in range: 0 and 21 are out of range, while x and 1.5 are
			// not integers. In each case the dialog cannot be confirmed (OK false).
			assertEquals("Script Number 0: Input is out of range. OK false", p.driver("Script Number 0"));
			assertEquals("Script Number x: Input has to be a valid integer. OK false", p.driver("Script Number x"));
			assertEquals("roi 3 script 5 5 20 10", Program.next(commands));
			assertEquals("Subframe Number 21: Input is out of range. OK false", p.driver("Subframe Number 21"));
			assertEquals("Subframe Number 1.5: Input has to be a valid integer. OK false", p.driver("Subframe Number 1.5"));
			assertEquals("roi 5 subframe 40 30 30 20", Program.next(commands));
			p.driver("done");
		}
	}
}
