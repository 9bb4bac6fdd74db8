// Stand-in for jsky's HMS: a right ascension in hours, parsed from and printed as "hh:mm:ss.sss".
package jsky.coords;

import java.util.Locale;

/**
 * A right ascension (hours). The value is kept in [0, 24) so that a sum such as
 * {@code getVal() + offset} that leaves the day is wrapped, and {@link #toString()} is always
 * "hh:mm:ss.sss" (milliseconds of time). {@code new HMS(hms.toString())} prints the same text again.
 */
public class HMS {

	private final double hours;

	/** 00:00:00.000. */
	public HMS() {
		this(0.0);
	}

	/** @param hours decimal hours; wrapped into [0, 24) */
	public HMS(double hours) {
		if (Double.isNaN(hours) || Double.isInfinite(hours)) {
			throw new IllegalArgumentException("Not a right ascension: " + hours);
		}
		double h = hours % 24.0;
		this.hours = h < 0 ? (h + 24.0) % 24.0 : h;
	}

	/**
	 * @param text "hh:mm:ss.sss", "hh mm ss.s", "hh:mm.m" or "hh.hhh", optionally signed
	 * @throws NumberFormatException if the text is not of that form
	 */
	public HMS(String text) {
		this(parse(text));
	}

	/** @return the right ascension in decimal hours, 0 <= value < 24 */
	public double getVal() {
		return hours;
	}

	@Override
	public String toString() {
		long ms = Math.floorMod(Math.round(hours * 3_600_000.0), 86_400_000L);
		return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60,
				ms / 1000 % 60, ms % 1000);
	}

	/**
	 * Reads a signed sexagesimal value "a:b:c", "a b c", "a:b" or "a" (separators ':' or blanks).
	 * Only the last field may have a fraction; the second and third must be below 60.
	 *
	 * @return a + b/60 + c/3600, negative when the text starts with '-'
	 */
	static double parse(String text) {
		if (text == null) {
			throw new NumberFormatException("No sexagesimal value given");
		}
		String s = text.trim();
		boolean negative = s.startsWith("-");
		if (negative || s.startsWith("+")) {
			s = s.substring(1).trim();
		}
		String[] fields = s.split("\\s*:\\s*|\\s+", -1);
		if (s.isEmpty() || fields.length > 3) {
			throw new NumberFormatException("Not a sexagesimal value: \"" + text + "\"");
		}
		double value = 0.0;
		for (int k = 0; k < fields.length; k++) {
			boolean last = k == fields.length - 1;
			if (!fields[k].matches(last ? "\\d+(\\.\\d*)?|\\.\\d+" : "\\d+")) {
				throw new NumberFormatException("Not a sexagesimal value: \"" + text + "\"");
			}
			double v = Double.parseDouble(fields[k]);
			if (k > 0 && v >= 60.0) {
				throw new NumberFormatException("Minutes and seconds must be below 60: \"" + text + "\"");
			}
			value += v / Math.pow(60.0, k);
		}
		return negative ? -value : value;
	}
}
