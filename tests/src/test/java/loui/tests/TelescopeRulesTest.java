package loui.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.welrivex.lig.common.dct.model.OffsetParameters;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.common.utils.AstronomicalUtilities;

import jsky.coords.DMS;
import jsky.coords.HMS;
import jsky.science.IQE;
import jsky.util.SkyCalc;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/** The rules the telescope side rests on: sexagesimal text, the sky at the DCT, star fitting, offsets. */
public class TelescopeRulesTest {

	@Test
	public void sexagesimalTextRoundTripsAndBadTextIsRefused() {
		HMS ra = new HMS("00:42:44.3");
		assertEquals(0.7123056, ra.getVal(), 1e-7);
		assertEquals("00:42:44.300", ra.toString());
		assertEquals(ra.toString(), new HMS(ra.toString()).toString());
		// a guide point past 24 h wraps into the day
		assertEquals("00:00:36.000", new HMS(23.99 + 0.02).toString());
		assertEquals(-0.5, new DMS("-00:30:00").getVal(), 0);
		assertEquals("-05:15:00.00", new DMS(-5.25).toString());
		assertEquals("+41:16:09.00", new DMS(new DMS("41 16 09").toString()).toString());
		for (String bad : new String[] { "12:60:00", "1a:00:00", "" }) {
			try {
				new DMS(bad);
				fail(bad);
			} catch (NumberFormatException e) {
				// refused
			}
		}
	}

	@Test
	public void elevationAzimuthAndAirMassAtTheDct() {
		// At J2000.0 (2000-01-01 12:00 UT) the sidereal time at Greenwich is 280.4606 deg, at the DCT
		// (111.4223 W, 34.7443 N) 169.0383 deg: a star of that RA 60 deg south of the zenith is due south at 30 deg.
		DateTime j2000 = new DateTime(2000, 1, 1, 12, 0, 0, DateTimeZone.UTC);
		double lst = 280.46061837 - 111.4223;
		assertArrayEquals(new double[] { 180, 30 }, AstronomicalUtilities.convertRaDecToAzElForDCT(lst, 34.7443 - 60, j2000), 1e-3);
		// six hours west of the meridian, a star on the equator sets due west
		assertArrayEquals(new double[] { 270, 0 }, AstronomicalUtilities.convertRaDecToAzElForDCT(lst - 90, 0, j2000), 1e-3);
		assertEquals(1.0, SkyCalc.getAirmass(90), 1e-9);
		assertEquals(1.9945, SkyCalc.getAirmass(30), 1e-4);
		assertEquals(0.0, SkyCalc.getAirmass(-5), 0);
	}

	@Test
	public void iqeFindsTheCentreAndWidthOfAStar() {
		// box[x][y]; a star at (8.3, 11.6), sigma 2 (FWHM 4.71), on a background of 1000 with a gradient
		float[][] box = new float[20][20];
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 20; y++) {
				box[x][y] = (float) (1000 + 2 * x + 20000 * Math.exp(-(Math.pow(x - 8.3, 2) + Math.pow(y - 11.6, 2)) / 8));
			}
		}
		IQE iqe = IQE.twoDimIQE(box);
		assertEquals(8.3, iqe.getMeanX(), 0.05);
		assertEquals(11.6, iqe.getMeanY(), 0.05);
		assertEquals(4.71, iqe.getFwhmX(), 0.1);
		assertEquals(4.71, iqe.getFwhmY(), 0.1);
	}

	@Test
	public void offsetsFromTheReferencePixel() {
		OffsetParameters p = new OffsetParameters();
		p.setXCenter(100);
		p.setYCenter(100);
		p.setXScale(0.5);
		p.setYScale(0.25);
		// collimation: (dx, dy) in arcsec turned by the angle into az/el; invert moves the star to the reference
		assertArrayEquals(new double[] { 2.5, 0 }, HelperUtilities.getOffsetValuesFromCenter(p, new double[] { 100, 110 }, 90, true), 1e-9);
		// pointing: the affine matrix, when configured, replaces the plate scales; turned by rotPA - iaa
		p.setAffine(0, 0.1, -0.1, 0);
		assertArrayEquals(new double[] { 0, -1 }, HelperUtilities.getOffsetValuesFromCenterAffine(p, new double[] { 110, 100 }, 30, 30), 1e-9);
		assertArrayEquals(new double[] { 0, 0 }, HelperUtilities.getOffsetValuesFromCenterAffine(null, new double[] { 1, 2 }, 0, 0), 0);
	}
}
