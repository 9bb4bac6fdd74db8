// Stand-in for jsky's DMS: a declination in degrees, parsed from and printed as "+dd:mm:ss.ss".
package jsky.coords;

import java.util.Locale;

/**
 * A declination (degrees), not wrapped or limited. {@link #toString()} is always signed,
 * "+dd:mm:ss.ss" or "-dd:mm:ss.ss" (hundredths of an arcsecond), and
 * {@code new DMS(dms.toString())} prints the same text again. The sign is read from the text, so
 * "-00:30:00" is -0.5 degrees.
 */
public class DMS {

	private final double degrees;

	/** +00:00:00.00. */
	public DMS() {
		this(0.0);
	}

	/** @param degrees decimal degrees */
	public DMS(double degrees) {
		if (Double.isNaN(degrees) || Double.isInfinite(degrees)) {
			throw new IllegalArgumentException("Not a declination: " + degrees);
		}
		this.degrees = degrees;
	}

	/**
	 * @param text "+dd:mm:ss.ss", "-dd mm ss", "dd:mm.m" or "dd.ddd"; no sign means positive
	 * @throws NumberFormatException if the text is not of that form
	 */
	public DMS(String text) {
		this(HMS.parse(text));
	}

	/** @return the declination in decimal degrees */
	public double getVal() {
		return degrees;
	}

	@Override
	public String toString() {
		long cs = Math.round(Math.abs(degrees) * 360_000.0);
		String sign = degrees < 0 && cs != 0 ? "-" : "+";
		return String.format(Locale.ROOT, "%s%02d:%02d:%02d.%02d", sign, cs / 360_000, cs / 6000 % 60,
				cs / 100 % 60, cs % 100);
	}
}
