// Stand-in for jsky's SkyCalc: only the airmass of an altitude.
package jsky.util;

/** Airmass from the altitude above the horizon. */
public final class SkyCalc {

	private SkyCalc() {
	}

	/**
	 * True airmass: sec z corrected for the curvature of the atmosphere with Hardie's (1962)
	 * polynomial in (sec z - 1) while sec z < 12, plain sec z from 12 to 99 (within about 0.6 deg
	 * of the horizon), and 0 for lower altitudes or below the horizon.
	 *
	 * @param altitudeDeg elevation in degrees (90 = zenith)
	 * @return the airmass, 1 at the zenith, about 2 at 30 degrees; 0 when it is not defined
	 */
	public static double getAirmass(double altitudeDeg) {
		if (!(altitudeDeg > 0.0)) {
			return 0.0;
		}
		double secz = 1.0 / Math.sin(Math.toRadians(Math.min(altitudeDeg, 90.0)));
		if (secz < 12.0) {
			double x = secz - 1.0;
			return secz - 0.0018167 * x - 0.002875 * x * x - 0.0008083 * x * x * x;
		}
		return secz <= 99.0 ? secz : 0.0;
	}
}
