/*
 * Checks the scaling code behind the image display in the test JVM, without starting the program.
 * It covers the zscale limits, scaleToByte for every ScaleType, and the histogram's sigma estimate
 * and equalization. A seeded synthetic sky is the shared input, so every run sees the same pixels.
 */
package loui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.welrivex.loui.imager.model.Histogram;
import edu.welrivex.loui.imager.model.LoisImage;
import edu.welrivex.loui.imager.model.ScaleType;
import edu.welrivex.loui.imager.utils.ScaleUtilities;

import java.util.Random;

import org.junit.Test;

/** The rules the image display rests on: the scale limits and the histogram's sigma and equalization. */
public class ImageRulesTest {

	/** A sky of 1000 with noise of sigma 20, and a bright star of 30000 at (50, 50). */
	static char[][] sky() {
		// The fixed seed makes the noise the same on every run, so the sigma and limit bounds are
		// repeatable.
		Random random = new Random(1);
		char[][] sky = new char[100][100];
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				// The star is the 7x7 square where x and y run from 47 to 53.
				boolean star = Math.abs(x - 50) < 4 && Math.abs(y - 50) < 4;
				// The rounded noise stays near 1000, far from both ends of the char range, so the
				// cast keeps each value.
				sky[x][y] = (char) (star ? 30000 : 1000 + Math.round(random.nextGaussian() * 20));
			}
		}
		return sky;
	}

	@Test
	public void zScaleKeepsToTheSky() {
		LoisImage image = new LoisImage(sky());
		int[] z = ScaleUtilities.zscale(image);
		// zscale must bracket the sky level and ignore the star: the upper limit stays under 1200
		// although 30000 pixels are present.
		assertTrue(z[0] + " " + z[1], z[0] < 1000 && z[1] > 1000 && z[1] < 1200);
	}

	@Test
	public void everyScaleKeepsTheTopOfANarrowRangeBright() {
		// The sky's own range, 1000..1100: the star and the brightest sky are above it.
		char[][] sky = sky();
		Histogram h = ScaleUtilities.computeHistogram(sky, 0, 1);
		for (ScaleType type : ScaleType.values()) {
			int[][] scaled = ScaleUtilities.scaleToByte(type, sky, h, 100, 100, 0, 1, 1000, 1100, h.estimateSigma());
			for (int[] column : scaled) {
				for (int v : column) {
					assertTrue(type + " " + v, v >= 0 && v <= 255);
				}
			}
			// Pixel (50, 50) lies inside the star, far above the upper limit 1100, so every scale
			// must map it to the top of the byte range.
			assertTrue(type + " " + scaled[50][50], scaled[50][50] >= 254);
		}
	}

	@Test
	public void logRisesFromBlackAtTheBottomOfTheRange() {
		// one count above the bottom of 1000..1100 is still dark
		char[][] data = { { 1001 } };
		int[][] log = ScaleUtilities.scaleToByte(ScaleType.LOG, data, ScaleUtilities.computeHistogram(data, 0, 1), 1, 1, 0, 1, 1000, 1100, 20);
		assertTrue("LOG " + log[0][0], log[0][0] < 128);
	}

	@Test
	public void theHistogramGivesTheSkySigmaAndEqualizesTheValues() {
		assertEquals(20, ScaleUtilities.computeHistogram(sky(), 0, 1).estimateSigma(), 1.5);

		// 900 dark pixels 0..99 and 100 bright ones 100..991: the dark ones take 9 tenths of the range.
		char[][] data = new char[1][1000];
		for (int i = 0; i < 1000; i++) {
			data[0][i] = (char) (i < 900 ? i % 100 : 100 + 9 * (i - 900));
		}
		Histogram h = ScaleUtilities.computeHistogram(data, 0, 1);
		// Values 0..99 hold 900 of the 1000 pixels, and the top value is 100 + 9 * 99 = 991.
		// Equalizing 99 therefore gives 0.9 * 991, about 891.9.
		assertEquals(0.9 * 991, h.getEqualizedValue(99), 0.5);
		// a flat image has no range to spread
		assertEquals(0, ScaleUtilities.computeHistogram(new char[][] { { 7, 7 }, { 7, 7 } }, 0, 1).getEqualizedValue(0), 0);
	}
}
