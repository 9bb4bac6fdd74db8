package edu.welrivex.lig.common.utils;

import edu.welrivex.lig.common.model.Filter;
import edu.welrivex.lig.common.model.FilterWheel;
import edu.welrivex.lig.jms.utils.JmsUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Text and configuration helpers shared by the LOUI plug-ins.
 */
public final class HelperUtilities {

	private static final Logger logger = Logger.getLogger(HelperUtilities.class);

	/** A double-quoted section (group 1, quotes removed) or a run of non-blanks (group 2). */
	private static final Pattern QUOTED_OR_WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private HelperUtilities() {
	}

	/**
	 * @return {@code name=value}
	 */
	public static String generateNameValueInfo(String name, String value) {
		return name + "=" + value;
	}

	/**
	 * @return the JOE query text {@code <queryName>.Query}
	 */
	public static String generateQueryString(String queryName) {
		return queryName + ".Query";
	}

	/**
	 * Parses {@code key=value} tokens separated by white space, e.g. "EXPOSURE TIME=1000 NUMBER=2".
	 * Tokens without "=" are ignored; the value is the text after the first "=".
	 * 
	 * @param text the text, may be null
	 * @return the entries in text order; never null
	 */
	public static Map<String, String> parseParameterMapBySpace(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.trim().length() == 0) {
			return map;
		}
		for (String token : text.trim().split("\\s+")) {
			int i = token.indexOf('=');
			if (i >= 0) {
				map.put(token.substring(0, i), token.substring(i + 1));
			}
		}
		return map;
	}

	/**
	 * Parses a row descriptor such as "UTC|label-weight=SWT.BOLD|text-size=1.75": the first segment
	 * is stored under "label", each further {@code key=value} segment under its key (trimmed; a
	 * segment without "=" gets the value "").
	 * 
	 * @param text the descriptor, may be null
	 * @return the entries in text order; never null
	 */
	public static Map<String, String> parseParameterMapByPipe(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null) {
			return map;
		}
		String[] segments = text.split("\\|");
		map.put("label", segments[0].trim());
		for (int k = 1; k < segments.length; k++) {
			int i = segments[k].indexOf('=');
			if (i >= 0) {
				map.put(segments[k].substring(0, i).trim(), segments[k].substring(i + 1).trim());
			} else {
				map.put(segments[k].trim(), "");
			}
		}
		return map;
	}

	/**
	 * Splits a line at white space, except inside double quotes; a quoted section is one token
	 * without its quotes, e.g. {@code "M 31" 0:42:44 +41:16:09} gives [M 31, 0:42:44, +41:16:09].
	 * 
	 * @param line the line, may be null
	 * @return a mutable list of tokens; never null
	 */
	public static List<String> splitStringBySpaceNotSurroundedByDoubleQuotes(String line) {
		List<String> list = new ArrayList<String>();
		if (line == null) {
			return list;
		}
		Matcher m = QUOTED_OR_WORD.matcher(line);
		while (m.find()) {
			list.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return list;
	}

	/**
	 * Pads a numeric image number with zeros to 4 digits ("39" gives "0039"); longer numbers and
	 * non-numeric text are returned trimmed.
	 */
	public static String formatStorageConfigImageNumber(String imageNumber) {
		String s = (imageNumber == null) ? "" : imageNumber.trim();
		if (s.matches("\\d{1,3}")) {
			return String.format("%4s", s).replace(' ', '0');
		}
		return s;
	}

	/**
	 * Returns the date label yyyyMMdd used for data directories and file names.
	 * 
	 * @param noonRule false: the current UT date; true: the date of the observing night, which
	 *            changes at local noon (the local date of now + 12 h)
	 * @return the date label
	 */
	public static String getStoreConfigUTLabel(boolean noonRule) {
		DateTime date = noonRule ? new DateTime().plusHours(12) : new DateTime(DateTimeZone.UTC);
		return DateTimeFormat.forPattern("yyyyMMdd").print(date);
	}

	/**
	 * Reads the filter wheels of an instrument from the instrument configuration: each
	 * {@code <id>.filter-wheels.filter-wheel} with {@code name}, {@code home-value} and its
	 * {@code filters.filter} entries ({@code position}, {@code display-name}, {@code focus-offset},
	 * {@code fits-header-value}, optional {@code tooltip}), in file order.
	 * 
	 * @param instrumentId the instrument id, or null for no key prefix
	 * @return new objects on every call; never null
	 */
	public static List<FilterWheel> getFilterWheelList(String instrumentId) {
		List<FilterWheel> wheels = new ArrayList<FilterWheel>();
		String prefix = (instrumentId == null) ? "" : instrumentId + ".";
		try {
			XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
			for (HierarchicalConfiguration w : config.configurationsAt(prefix + "filter-wheels.filter-wheel")) {
				FilterWheel wheel = new FilterWheel();
				wheel.setName(w.getString("name", ""));
				wheel.setHomeValue(w.getInt("home-value", 1));
				List<HierarchicalConfiguration> filters = w.configurationsAt("filters.filter");
				for (int j = 0; j < filters.size(); j++) {
					HierarchicalConfiguration c = filters.get(j);
					Filter filter = new Filter();
					filter.setPosition(c.getInt("position", j + 1));
					filter.setDisplayName(c.getString("display-name", ""));
					filter.setFocusOffset(c.getFloat("focus-offset", 0f));
					filter.setFitsHeaderValue(c.getString("fits-header-value", filter.getDisplayName()));
					filter.setTooltipContent(c.getString("tooltip"));
					wheel.getFilters().add(filter);
				}
				wheels.add(wheel);
			}
		} catch (RuntimeException e) {
			logger.error("getFilterWheelList(String)", e);
		}
		return wheels;
	}

	/**
	 * @return the LOIS frame types, a new list on every call
	 */
	public static List<String> getFrameTypeList() {
		return new ArrayList<String>(Arrays.asList("object", "bias", "dark", "flat", "dome flat", "sky flat",
				"focus", "test"));
	}

	/**
	 * Reads widget tool-tips from the instrument configuration: {@code tooltips.tooltip} entries with
	 * {@code name} and {@code text}, then {@code <id>.tooltips.tooltip} entries, which override.
	 * 
	 * @param instrumentId the instrument id, may be null
	 * @return widget name to tool-tip text; never null
	 */
	public static Map<String, String> getTooltipsContent(String instrumentId) {
		return getNamedTexts(instrumentId, "tooltips.tooltip");
	}

	/**
	 * Reads widget labels from the instrument configuration: {@code labels.label} entries with
	 * {@code name} and {@code text}, then {@code <id>.labels.label} entries, which override.
	 * 
	 * @param instrumentId the instrument id, may be null
	 * @return widget name to label text; never null
	 */
	public static Map<String, String> getLabelsContent(String instrumentId) {
		return getNamedTexts(instrumentId, "labels.label");
	}

	private static Map<String, String> getNamedTexts(String instrumentId, String key) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
			List<HierarchicalConfiguration> entries = new ArrayList<HierarchicalConfiguration>(
					config.configurationsAt(key));
			if (instrumentId != null) {
				entries.addAll(config.configurationsAt(instrumentId + "." + key));
			}
			for (HierarchicalConfiguration c : entries) {
				map.put(c.getString("name"), c.getString("text", ""));
			}
		} catch (RuntimeException e) {
			logger.error("getNamedTexts(String, String)", e);
		}
		return map;
	}
}
