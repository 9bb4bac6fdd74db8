/*
 * Converts RA and Dec to azimuth and elevation for a fixed site from the time alone. Epoch
 * milliseconds become a Julian date, then days since J2000.0, then Greenwich and local mean
 * sidereal time, then the hour angle, and finally spherical trigonometry gives the result.
 */
package edu.welrivex.lig.common.utils;

import org.joda.time.DateTime;

/**
 * Astronomical helpers.
 */
public final class AstronomicalUtilities {

	/** Latitude of the Discovery Channel Telescope, degrees north. */
	private static final double DCT_LATITUDE = 34.7443;

	/** Longitude of the Discovery Channel Telescope, degrees east (111.4223 W). */
	private static final double DCT_LONGITUDE = -111.4223;

	private AstronomicalUtilities() {
	}

	/**
	 * Converts equatorial coordinates to azimuth and elevation at the Discovery Channel Telescope
	 * (no refraction, no precession; for display).
	 * 
	 * @param raDegrees right ascension in degrees
	 * @param decDegrees declination in degrees
	 * @param time the instant; null means now
	 * @return {azimuth, elevation} in degrees, azimuth from north (0) through east (90), in [0, 360)
	 */
	public static double[] convertRaDecToAzElForDCT(double raDegrees, double decDegrees, DateTime time) {
		long millis = (time == null) ? System.currentTimeMillis() : time.getMillis();
		// There are 86400000 ms per day, and 2440587.5 is the Julian date of the Unix epoch.
		double jd = millis / 86400000.0 + 2440587.5;
		double d = jd - 2451545.0;
		double t = d / 36525.0;
		double gmst = 280.46061837 + 360.98564736629 * d + 0.000387933 * t * t - t * t * t / 38710000.0;
		// GMST is left unreduced. Only sines and cosines of the hour angle are used, so whole
		// turns do not matter.
		double lst = gmst + DCT_LONGITUDE;

		double ha = Math.toRadians(lst - raDegrees);
		double dec = Math.toRadians(decDegrees);
		double lat = Math.toRadians(DCT_LATITUDE);

		double sinEl = Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha);
		// Clamping keeps asin from returning NaN when rounding pushes sinEl slightly past 1.
		double el = Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, sinEl))));
		double az = Math.toDegrees(Math.atan2(-Math.cos(dec) * Math.sin(ha),
				Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(ha)));
		// Maps the -180 to 180 range of atan2 into [0, 360), so -90 gives 270.
		az = ((az % 360.0) + 360.0) % 360.0;

		return new double[] { az, el };
	}
}
