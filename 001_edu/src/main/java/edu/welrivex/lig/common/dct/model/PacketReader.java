package edu.welrivex.lig.common.dct.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reads the properties of a telescope data packet (TCS, WFS, WRS) by reflection, so that the
 * display snapshots of this package depend only on property names, not on the packets' exact
 * getters and types. A property is a public no-argument {@code get<Name>()}/{@code is<Name>()}
 * method or a field {@code <name>} of the packet's class or a superclass (the getter's value wins
 * unless it is null); names are matched ignoring case. Nothing here throws: a property that cannot
 * be read is absent.
 */
final class PacketReader {

	private static final Logger logger = Logger.getLogger(PacketReader.class);

	/** Lower-case property name to value (null values included). */
	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * @param packet the packet; null gives a reader without properties
	 */
	PacketReader(Object packet) {
		if (packet == null) {
			return;
		}
		for (Class<?> c = packet.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				String key = field.getName().toLowerCase(Locale.ROOT);
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || values.containsKey(key)) {
					continue;
				}
				try {
					field.setAccessible(true);
					values.put(key, field.get(packet));
				} catch (Exception e) {
					logger.debug("cannot read field " + field, e);
				} catch (LinkageError e) {
					logger.debug("cannot read field " + field, e);
				}
			}
		}
		for (Method method : packet.getClass().getMethods()) {
			String name = method.getName();
			int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
					|| method.getReturnType() == Void.TYPE || Modifier.isStatic(method.getModifiers())
					|| method.getDeclaringClass() == Object.class) {
				continue;
			}
			try {
				// a getter's value wins, unless it is null where the field holds a value (e.g. a
				// getter that returns null for a state text it does not know)
				String key = name.substring(prefix).toLowerCase(Locale.ROOT);
				Object value = method.invoke(packet);
				if (value != null || !values.containsKey(key)) {
					values.put(key, value);
				}
			} catch (Exception e) {
				logger.debug("cannot call " + method, e);
			} catch (LinkageError e) {
				logger.debug("cannot call " + method, e);
			}
		}
	}

	/**
	 * @return true if the packet has the property (even with a null value)
	 */
	boolean has(String name) {
		return values.containsKey(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * @return the value of the property, or null when absent
	 */
	Object get(String name) {
		return values.get(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * @return the first of the named properties with a non-null value, or null
	 */
	Object first(String... names) {
		for (String name : names) {
			Object value = get(name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Sets every instance field declared by the target's class that has a same-named property in
	 * the packet to the property's value converted to the field's type ({@link #convert}). Fields
	 * without a property, or whose value cannot be converted, are left as they are.
	 * 
	 * @param target the object to fill
	 */
	void fill(Object target) {
		for (Field field : target.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !has(field.getName())) {
				continue;
			}
			set(target, field, convert(get(field.getName()), field.getType()));
		}
	}

	/**
	 * Sets a field unless the value is null and the field primitive.
	 */
	static void set(Object target, Field field, Object value) {
		if (value == null && field.getType().isPrimitive()) {
			return;
		}
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			logger.debug("cannot set " + field, e);
		}
	}

	/**
	 * Converts a packet value to a field type: values of the type are kept; to {@code String}:
	 * dates and instants as ISO-8601 (UTC), enums by {@code toString()}, anything else by
	 * {@code String.valueOf}; to numbers: from numbers or numeric text; to {@code Boolean}: from
	 * booleans, "true"/"false" text or numbers (non-zero is true); to {@code HMS}/{@code DMS}: from
	 * hours/degrees or sexagesimal text; to {@code DateTime}: from dates, epoch milliseconds or ISO
	 * text; to {@code Object}: the value itself.
	 * 
	 * @param value the value, may be null
	 * @param type the field type
	 * @return the converted value, or null when there is no sensible conversion
	 */
	static Object convert(Object value, Class<?> type) {
		if (value == null) {
			return null;
		}
		Class<?> boxed = box(type);
		if (boxed.isInstance(value)) {
			return value;
		}
		try {
			if (boxed == String.class) {
				return text(value);
			}
			if (Number.class.isAssignableFrom(boxed)) {
				Double d = number(value);
				if (d == null) {
					return null;
				}
				if (boxed == Double.class) {
					return d;
				}
				if (boxed == Float.class) {
					return Float.valueOf(d.floatValue());
				}
				if (boxed == Long.class) {
					return Long.valueOf(Math.round(d));
				}
				if (boxed == Integer.class) {
					return Integer.valueOf((int) Math.round(d));
				}
				if (boxed == Short.class) {
					return Short.valueOf((short) Math.round(d));
				}
				return null;
			}
			if (boxed == Boolean.class) {
				if (value instanceof Number) {
					return Boolean.valueOf(((Number) value).doubleValue() != 0.0);
				}
				String s = value.toString().trim();
				if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
					return Boolean.valueOf(s);
				}
				return null;
			}
			if (boxed == HMS.class) {
				return (value instanceof Number) ? new HMS(((Number) value).doubleValue()) : new HMS(value.toString());
			}
			if (boxed == DMS.class) {
				return (value instanceof Number) ? new DMS(((Number) value).doubleValue()) : new DMS(value.toString());
			}
			if (boxed == DateTime.class) {
				if (value instanceof Date) {
					return new DateTime(((Date) value).getTime(), DateTimeZone.UTC);
				}
				if (value instanceof ReadableInstant) {
					return new DateTime(((ReadableInstant) value).getMillis(), DateTimeZone.UTC);
				}
				if (value instanceof Number) {
					return new DateTime(((Number) value).longValue(), DateTimeZone.UTC);
				}
				return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(value.toString().trim());
			}
		} catch (RuntimeException e) {
			logger.debug("cannot convert " + value + " to " + type.getName(), e);
		}
		return null;
	}

	/**
	 * @return the display text of a value: ISO-8601 (UTC) for dates and instants, toString()
	 *         otherwise; null for null
	 */
	static String text(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return ISODateTimeFormat.dateTime().withZoneUTC().print(((Date) value).getTime());
		}
		if (value instanceof ReadableInstant) {
			return ISODateTimeFormat.dateTime().withZoneUTC().print((ReadableInstant) value);
		}
		if (value instanceof java.util.Calendar) {
			return ISODateTimeFormat.dateTime().withZoneUTC().print(((java.util.Calendar) value).getTimeInMillis());
		}
		return value.toString();
	}

	/**
	 * @return a number or numeric text as a Double, else null
	 */
	static Double number(Object value) {
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof String) {
			try {
				return Double.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * @return a number with the given decimals (e.g. "12.35"), text as it is, null for null
	 */
	static String decimal(Object value, int decimals) {
		Double d = (value instanceof Number) ? number(value) : null;
		if (d == null) {
			return (value == null) ? null : text(value);
		}
		return String.format(Locale.ROOT, "%." + decimals + "f", d);
	}

	/**
	 * @return a right ascension in hours as "hh:mm:ss.sss" (wrapped into 0-24 h), text as it is,
	 *         null for null
	 */
	static String hours(Object value) {
		Double d = (value instanceof Number) ? number(value) : null;
		if (d == null || d.isNaN() || d.isInfinite()) {
			return (value == null || d != null) ? null : text(value);
		}
		return new HMS(d).toString();
	}

	/**
	 * @return a signed value (degrees, or hours for an hour angle) as "+dd:mm:ss.ss", text as it
	 *         is, null for null
	 */
	static String signed(Object value) {
		Double d = (value instanceof Number) ? number(value) : null;
		if (d == null || d.isNaN() || d.isInfinite()) {
			return (value == null || d != null) ? null : text(value);
		}
		return new DMS(d).toString();
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == Double.TYPE) {
			return Double.class;
		}
		if (type == Float.TYPE) {
			return Float.class;
		}
		if (type == Long.TYPE) {
			return Long.class;
		}
		if (type == Integer.TYPE) {
			return Integer.class;
		}
		if (type == Short.TYPE) {
			return Short.class;
		}
		if (type == Boolean.TYPE) {
			return Boolean.class;
		}
		if (type == Byte.TYPE) {
			return Byte.class;
		}
		return Character.class;
	}
}
