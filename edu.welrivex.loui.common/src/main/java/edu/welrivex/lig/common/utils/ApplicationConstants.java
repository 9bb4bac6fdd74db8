/*
 * Holds constants that other classes read. The separators are read from system properties once,
 * when the class loads. The arrays are index tables: OMSCardUtilities takes a flag type from
 * OMSCARD_FLAG_TYPES by index 0 to 2, and the axis and fold-mirror tables follow the field order
 * of their replies. The Joda formatters are immutable and print in UTC. The pattern "#0.0##" keeps
 * one to three decimals, so 3 prints "3.0" and 0.12345 prints "0.123".
 */
package edu.welrivex.lig.common.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Constants shared by the LOUI plug-ins.
 */
public final class ApplicationConstants {

	/** Line separator for text shown to the user. */
	public static final String CR = System.getProperty("line.separator");

	/** Separator of file path elements. */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/** OMS axis names in the order of the five fields of an RP (report position) reply. */
	public static final String[] AXIS_NAMES = { "AX", "AY", "AZ", "AT", "AU" };

	/** Functions of the four fold mirrors, in the order of JOE's foldMirrorsState reply. */
	public static final String[] FOLD_MIRROR_FUNCTIONS = { "FM1", "FM2", "FM3", "FM4" };

	/** OMS notification types: move done, hardware limit, encoder slip. */
	public static final String[] OMSCARD_FLAG_TYPES = { "DONE", "LIMIT", "SLIP" };

	/** Time stamp of stage readouts (UT). */
	public static final DateTimeFormatter READOUT_TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm:ss").withZoneUTC();

	/** Instant for which the target list values were computed (UT). */
	public static final DateTimeFormatter TARGET_LIST_TIME_FORMATTER = DateTimeFormat
			.forPattern("yyyy-MM-dd HH:mm:ss 'UT'").withZoneUTC();

	/** Angles and air mass, two decimals. Not thread-safe: use on the UI thread. */
	public static final NumberFormat angleFormatter = new DecimalFormat("#0.00");

	/** Small values scaled to micrometres, e.g. 2.5 prints as "2.5". Not thread-safe: use on the UI thread. */
	public static final NumberFormat minuteFormatter = new DecimalFormat("#0.0##");

	/**
	 * Private, because the class has only static members.
	 */
	private ApplicationConstants() {
	}
}
