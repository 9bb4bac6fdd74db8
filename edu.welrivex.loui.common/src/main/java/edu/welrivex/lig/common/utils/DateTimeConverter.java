/*
 * Reads and writes DateTime values through Simple's converter strategy. The text handling lives in
 * the package-level parse and print, so DateTimeMatcher gives the Persister path the same form.
 */
package edu.welrivex.lig.common.utils;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Simple XML converter for Joda {@link DateTime} values, written as ISO-8601 text
 * (e.g. 2013-05-01T03:14:07.250Z). Register it with a RegistryStrategy.
 */
public class DateTimeConverter implements Converter<DateTime> {

	public DateTime read(InputNode node) throws Exception {
		return parse(node.getValue());
	}

	public void write(OutputNode node, DateTime value) throws Exception {
		node.setValue(print(value));
	}

	/**
	 * Parses ISO-8601 text, keeping its offset; a plain integer is taken as epoch milliseconds.
	 * 
	 * @param text the text
	 * @return the date time, or null for null or blank text
	 */
	static DateTime parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String s = text.trim();
		// A whole number, optionally negative, is taken as epoch milliseconds in the JVM's default
		// zone. A number with too many digits for a long throws NumberFormatException.
		if (s.matches("-?\\d+")) {
			return new DateTime(Long.parseLong(s));
		}
		// withOffsetParsed keeps the offset written in the text, so "+02:00" comes back as +02:00
		// rather than as the default zone.
		return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(s);
	}

	/**
	 * @param value the date time
	 * @return the ISO-8601 text, or null for null
	 */
	static String print(DateTime value) {
		return (value == null) ? null : ISODateTimeFormat.dateTime().print(value);
	}
}
