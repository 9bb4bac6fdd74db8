/*
 * Collects all readable properties of a packet into a map once, at construction. It then serves
 * them by name through get, or copies them into a target object's fields with fill. The static
 * formatters turn numbers into fixed display text, and callers use them for String fields that
 * fill leaves empty. The map is filled in two passes, fields first and getters second. Null values
 * are never stored, so a non-null getter value replaces the field value of the same name, and a
 * null one does not.
 */
package edu.welrivex.lig.common.dct.model;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.apache.log4j.Logger;

/**
 * Reads the properties of a telescope data packet (TCS, WFS, WRS) by reflection, so that the
 * display snapshots of this package depend only on property names. A property is a public
 * no-argument {@code get<Name>()} method or a field {@code <name>} of the packet's class (the
 * getter's value wins unless it is null, as for a state text the getter does not know); names are
 * matched ignoring case. Nothing here throws: a property that cannot be read is absent.
 */
final class PacketReader {

	private static final Logger logger = Logger.getLogger(PacketReader.class);

	/** Lower-case property name to value (non-null values only). */
	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * @param packet the packet; null gives a reader without properties
	 */
	PacketReader(Object packet) {
		if (packet == null) {
			return;
		}
		// Only fields declared by the packet's own class are read, not those of its superclasses.
		for (Field field : packet.getClass().getDeclaredFields()) {
			try {
				// setAccessible lets private fields be read. A field that still cannot be read is
				// logged at debug level and skipped.
				field.setAccessible(true);
				put(field.getName(), field.get(packet));
			} catch (Exception e) {
				logger.debug("cannot read field " + field, e);
			}
		}
		// getMethods returns only public methods, inherited ones included. Skipping those declared
		// by Object keeps getClass from adding a "class" property.
		for (Method method : packet.getClass().getMethods()) {
			if (method.getName().startsWith("get") && method.getParameterCount() == 0
					&& method.getDeclaringClass() != Object.class) {
				try {
					// The "get" prefix is cut off and put lower-cases the rest, so
					// getTotalFocusOffset and a field totalFocusOffset share the key
					// "totalfocusoffset".
					put(method.getName().substring(3), method.invoke(packet));
				} catch (Exception e) {
					logger.debug("cannot call " + method, e);
				}
			}
		}
	}

	private void put(String name, Object value) {
		if (value != null) {
			// Locale.ROOT keeps the lower-casing the same on every system default locale, so keys
			// from put and get always match.
			values.put(name.toLowerCase(Locale.ROOT), value);
		}
	}

	/**
	 * @return the value of the property, or null when absent
	 */
	Object get(String name) {
		return values.get(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * Sets every instance field declared by the target's class that has a same-named property in
	 * the packet to the property's value converted to the field's type ({@link #convert}). The
	 * other fields are left as they are (the targets are new objects).
	 * 
	 * @param target the object to fill
	 */
	void fill(Object target) {
		// Static fields are skipped so that constants and loggers of the target are never
		// overwritten.
		for (Field field : target.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				Object value = convert(get(field.getName()), field.getType());
				// A null result leaves the field at its initial value, which is how a missing
				// property shows as null or false.
				if (value != null) {
					field.setAccessible(true);
					field.set(target, value);
				}
			} catch (Exception e) {
				logger.debug("cannot set " + field, e);
			}
		}
	}

	/**
	 * Converts a packet value to a field type: values of the type are kept; to {@code String}: any
	 * value but a number by {@code toString()} (a number is left to the caller, which chooses its
	 * display form); to {@code HMS}/{@code DMS}: from hours/degrees.
	 * 
	 * @return the converted value, or null when there is none
	 * @throws IllegalArgumentException for a non-finite right ascension or declination
	 */
	private static Object convert(Object value, Class<?> type) {
		// wrap maps a primitive field type to its wrapper, so a Double value fits a double field.
		// The match is exact: an Integer value does not fit a Long or Double field and falls
		// through to the branches below.
		if (value == null || MethodType.methodType(type).wrap().returnType().isInstance(value)) {
			return value;
		}
		if (!(value instanceof Number)) {
			// Text and other non-numbers are written only into String fields. Any other type gives
			// null, and fill leaves that field alone.
			return (type == String.class) ? value.toString() : null;
		}
		double d = ((Number) value).doubleValue();
		// A number becomes HMS or DMS only for those field types. For any other type, such as an
		// int property and a Long field, the result is null and the field is not set. fill catches
		// the exception from a non-finite value.
		return (type == HMS.class) ? new HMS(d) : (type == DMS.class) ? new DMS(d) : null;
	}

	/**
	 * @return a number with the given decimals (e.g. "12.35"), anything else as its text, null for
	 *         null
	 */
	static String decimal(Object value, int decimals) {
		if (value instanceof Number) {
			// Locale.ROOT keeps the decimal point a dot whatever the system locale, e.g. -0.126
			// with 2 decimals gives "-0.13".
			return String.format(Locale.ROOT, "%." + decimals + "f", ((Number) value).doubleValue());
		}
		return (value == null) ? null : value.toString();
	}

	/**
	 * @return a right ascension in hours as "hh:mm:ss.sss" (wrapped into 0-24 h); null for null or
	 *         a non-finite number
	 */
	static String hours(Object value) {
		// A number that is not finite goes to text, which returns null for numbers, so NaN never
		// reaches HMS.
		return (value instanceof Number && Double.isFinite(((Number) value).doubleValue()))
				? new HMS(((Number) value).doubleValue()).toString() : text(value);
	}

	/**
	 * @return a signed value (degrees, or hours for an hour angle) as "+dd:mm:ss.ss"; null for null
	 *         or a non-finite number
	 */
	static String signed(Object value) {
		return (value instanceof Number && Double.isFinite(((Number) value).doubleValue()))
				? new DMS(((Number) value).doubleValue()).toString() : text(value);
	}

	/**
	 * @return the text of a value that is not a number, else null
	 */
	static String text(Object value) {
		// Numbers give null here, so hours and signed fall back to text only for values that are
		// already text.
		return (value == null || value instanceof Number) ? null : value.toString();
	}
}
