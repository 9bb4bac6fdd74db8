/*
 * Gives Simple a transform only for the exact DateTime class and returns null for everything else,
 * so Simple keeps its own handling of other types. The transform calls DateTimeConverter's parse
 * and print, giving both XML paths the same text and the same null handling.
 */
package edu.welrivex.lig.common.utils;

import org.joda.time.DateTime;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Simple XML matcher that gives Joda {@link DateTime} values an ISO-8601 text form, the same as
 * {@link DateTimeConverter}. Use it as {@code new Persister(new DateTimeMatcher(), format)}.
 */
public class DateTimeMatcher implements Matcher {

	@SuppressWarnings("rawtypes")
	public Transform match(Class type) throws Exception {
		if (DateTime.class.equals(type)) {
			return new DateTimeTransform();
		}
		return null;
	}

	/**
	 * Reads and writes a DateTime as ISO-8601 text.
	 */
	private static class DateTimeTransform implements Transform<DateTime> {

		public DateTime read(String value) throws Exception {
			return DateTimeConverter.parse(value);
		}

		public String write(DateTime value) throws Exception {
			return DateTimeConverter.print(value);
		}
	}
}
