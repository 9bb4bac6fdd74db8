/*
 * Gives the model classes toXml, which writes the runtime object with Simple XML using the
 * subclass's annotations. A new Persister and writer are built on every call, so calls share no
 * state. The private matcher supplies text forms for jsky coordinates and hands every other type
 * to DateTimeMatcher.
 */
package edu.welrivex.lig.common.model;

import edu.welrivex.lig.common.utils.DateTimeMatcher;

import java.io.StringWriter;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Superclass of the Simple XML model classes. It declares no fields, so only the subclass's own
 * annotated fields are written.
 */
public abstract class BaseModel {

	protected BaseModel() {
	}

	/**
	 * Serialises this object with Simple XML, following the subclass's annotations (indent 2, no
	 * prolog; Joda DateTime values as ISO-8601, jsky HMS/DMS as "hh:mm:ss.sss"/"+dd:mm:ss.ss").
	 * 
	 * @return the XML text
	 * @throws Exception if Simple XML cannot write the object
	 */
	public String toXml() throws Exception {
		StringWriter writer = new StringWriter();
		// When the matcher returns null for a type, Simple falls back to its own transforms, so
		// strings and numbers are written as usual.
		new Persister(new CoordinateMatcher(), new Format(2)).write(this, writer);
		return writer.toString();
	}

	/**
	 * Writes HMS and DMS values as their text (they carry no Simple annotations and would
	 * otherwise be empty elements); any other type goes to {@link DateTimeMatcher}.
	 */
	private static class CoordinateMatcher implements Matcher {

		private final Matcher dateTimes = new DateTimeMatcher();

		@SuppressWarnings("rawtypes")
		public Transform match(Class type) throws Exception {
			// This tests class equality, not assignability: only exact HMS and DMS match, and
			// anything else goes on to DateTimeMatcher.
			if (HMS.class.equals(type)) {
				return new Transform<HMS>() {
					public HMS read(String value) {
						return new HMS(value);
					}

					public String write(HMS value) {
						return value.toString();
					}
				};
			}
			if (DMS.class.equals(type)) {
				return new Transform<DMS>() {
					public DMS read(String value) {
						return new DMS(value);
					}

					public String write(DMS value) {
						return value.toString();
					}
				};
			}
			return dateTimes.match(type);
		}
	}
}
