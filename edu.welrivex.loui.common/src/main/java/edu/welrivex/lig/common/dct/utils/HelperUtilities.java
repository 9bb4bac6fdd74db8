package edu.welrivex.lig.common.dct.utils;

import edu.welrivex.lig.common.dct.model.OMSCard;
import edu.welrivex.lig.common.dct.model.OMSCardAxis;
import edu.welrivex.lig.common.dct.model.OffsetParameters;
import edu.welrivex.lig.common.dct.model.Pdu;
import edu.welrivex.lig.common.model.BaseModel;
import edu.welrivex.lig.common.model.Filter;
import edu.welrivex.lig.common.model.FilterWheel;
import edu.welrivex.lig.jms.utils.JmsUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Helpers of the DCT plug-in: the JOE devices and offset parameters of the instrument
 * configuration, image-to-sky offsets, LMI filter names and wavefront data.
 */
public final class HelperUtilities {

	private static final Logger logger = Logger.getLogger(HelperUtilities.class);

	private HelperUtilities() {
	}

	/**
	 * Reads the OMS cards from the instrument configuration: each {@code joe.oms-cards.oms-card}
	 * with {@code name}, {@code display-name}, {@code host}, {@code port} and its
	 * {@code axes.axis} entries ({@code name}, {@code function}, {@code description}, {@code unit}
	 * (a DecimalFormat pattern), {@code motor-scale}, {@code conversion-factor}, {@code min-value},
	 * {@code max-value}, {@code velocity}, {@code init-command}, {@code home-command}). Each axis
	 * knows its card's name and address. An entry that cannot be read is logged and left out.
	 * 
	 * @return new objects in file order on every call; never null
	 */
	public static List<OMSCard> getOmsCardList() {
		List<OMSCard> cards = new ArrayList<OMSCard>();
		try {
			XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
			for (HierarchicalConfiguration c : config.configurationsAt("joe.oms-cards.oms-card")) {
				try {
					cards.add(readOmsCard(c));
				} catch (RuntimeException e) {
					logger.error("getOmsCardList() - skipping an OMS card entry", e);
				}
			}
		} catch (RuntimeException e) {
			logger.error("getOmsCardList()", e);
		}
		return cards;
	}

	/**
	 * @param namePrefix start of the card names wanted, case-insensitive (e.g. "OMS"); null for all
	 * @return the configured OMS cards whose name starts with the prefix, as
	 *         {@link #getOmsCardList()}; never null
	 */
	public static List<OMSCard> getOmsCardList(String namePrefix) {
		List<OMSCard> cards = getOmsCardList();
		if (namePrefix == null) {
			return cards;
		}
		String prefix = namePrefix.toLowerCase(Locale.ROOT);
		List<OMSCard> selected = new ArrayList<OMSCard>();
		for (OMSCard card : cards) {
			if (card.getName() != null && card.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
				selected.add(card);
			}
		}
		return selected;
	}

	private static OMSCard readOmsCard(HierarchicalConfiguration c) {
		OMSCard card = new OMSCard();
		card.setName(c.getString("name", ""));
		card.setDisplayName(c.getString("display-name", card.getName()));
		card.setHost(c.getString("host", "127.0.0.1"));
		card.setPort(c.getInt("port", 0));
		for (HierarchicalConfiguration a : c.configurationsAt("axes.axis")) {
			OMSCardAxis axis = new OMSCardAxis();
			axis.setCardName(card.getName());
			axis.setAddress(card.getAddress());
			axis.setName(a.getString("name", ""));
			axis.setFunction(a.getString("function", ""));
			axis.setDescription(a.getString("description", ""));
			axis.setUnit(a.getString("unit", "#0.00"));
			axis.setMotorScale(a.getFloat("motor-scale", 1f));
			axis.setConversionFactor(a.getFloat("conversion-factor", 1f));
			axis.setMinValue(a.getFloat("min-value", 0f));
			axis.setMaxValue(a.getFloat("max-value", 0f));
			axis.setVelocity(a.getInt("velocity", 0));
			axis.setInitCommand(a.getString("init-command", ""));
			axis.setHomeCommand(a.getString("home-command", ""));
			card.getAxisList().add(axis);
		}
		return card;
	}

	/**
	 * Reads the PDUs from the instrument configuration: each {@code joe.pdus.pdu} with
	 * {@code name}, {@code unit-name}, {@code host}, {@code port} and up to 8
	 * {@code outlets.outlet} names (missing ones are "Outlet k").
	 * 
	 * @return new objects in file order on every call; never null
	 */
	public static List<Pdu> getPduList() {
		List<Pdu> pdus = new ArrayList<Pdu>();
		try {
			XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
			for (HierarchicalConfiguration c : config.configurationsAt("joe.pdus.pdu")) {
				try {
					Pdu pdu = new Pdu();
					pdu.setName(c.getString("name", ""));
					pdu.setUnitName(c.getString("unit-name", ""));
					pdu.setHost(c.getString("host", "127.0.0.1"));
					pdu.setPort(c.getInt("port", 0));
					pdu.setOutletNames(c.getStringArray("outlets.outlet"));
					pdus.add(pdu);
				} catch (RuntimeException e) {
					logger.error("getPduList() - skipping a PDU entry", e);
				}
			}
		} catch (RuntimeException e) {
			logger.error("getPduList()", e);
		}
		return pdus;
	}

	/**
	 * Reads the offset parameters from the instrument configuration: each
	 * {@code offset-parameters.offset-parameter} with {@code name} (the hardware id), {@code iaa},
	 * {@code rotation-angle}, {@code box-size}, {@code x-center}, {@code y-center},
	 * {@code x-scale}, {@code y-scale} and optionally all of {@code a11}, {@code a12}, {@code a21},
	 * {@code a22}.
	 * 
	 * @return hardware id to parameters, in file order; never null
	 */
	public static Map<String, OffsetParameters> getOffsetParameters() {
		Map<String, OffsetParameters> map = new LinkedHashMap<String, OffsetParameters>();
		try {
			XMLConfiguration config = JmsUtilities.getInstrumentConfiguration();
			for (HierarchicalConfiguration c : config.configurationsAt("offset-parameters.offset-parameter")) {
				try {
					OffsetParameters p = new OffsetParameters();
					p.setName(c.getString("name", ""));
					p.setIaa(c.getFloat("iaa", 0f));
					p.setRotationAngle(c.getFloat("rotation-angle", 0f));
					p.setBoxSize(c.getInt("box-size", 20));
					p.setXCenter(c.getDouble("x-center", 0.0));
					p.setYCenter(c.getDouble("y-center", 0.0));
					p.setXScale(c.getDouble("x-scale", 1.0));
					p.setYScale(c.getDouble("y-scale", 1.0));
					if (c.containsKey("a11") && c.containsKey("a12") && c.containsKey("a21") && c.containsKey("a22")) {
						p.setAffine(c.getDouble("a11"), c.getDouble("a12"), c.getDouble("a21"), c.getDouble("a22"));
					}
					map.put(p.getName(), p);
				} catch (RuntimeException e) {
					logger.error("getOffsetParameters() - skipping an offset-parameter entry", e);
				}
			}
		} catch (RuntimeException e) {
			logger.error("getOffsetParameters()", e);
		}
		return map;
	}

	/**
	 * Offset of a pixel from the reference pixel, in arcsec, turned into the telescope's az/el
	 * frame: dx = (x - xCenter) xScale, dy = (y - yCenter) yScale, then rotated by the angle:
	 * az = dx cos(a) - dy sin(a), el = dx sin(a) + dy cos(a).
	 * 
	 * @param p the detector's parameters
	 * @param pixel {x, y} of the pixel
	 * @param angleDegrees rotation from detector axes to az/el, degrees
	 * @param invert true to negate both results (move the star to the reference pixel rather than
	 *            the reverse)
	 * @return a new {az, el} in arcsec; {0, 0} without parameters or pixel
	 */
	public static double[] getOffsetValuesFromCenter(OffsetParameters p, double[] pixel, double angleDegrees,
			boolean invert) {
		if (p == null || pixel == null || pixel.length < 2) {
			logger.error("getOffsetValuesFromCenter() - no offset parameters or pixel");
			return new double[2];
		}
		double[] result = rotate((pixel[0] - p.getXCenter()) * p.getXScale(),
				(pixel[1] - p.getYCenter()) * p.getYScale(), angleDegrees);
		if (invert) {
			result[0] = -result[0];
			result[1] = -result[1];
		}
		return result;
	}

	/**
	 * Offset of a pixel from the reference pixel on the sky: (u, v) = A (x - xCenter, y - yCenter)
	 * with the affine matrix A of the parameters (the plate-scale diagonal when none is
	 * configured), rotated by rotatorPA - iaa into east and north: e = u cos(t) - v sin(t),
	 * n = u sin(t) + v cos(t).
	 * 
	 * @param p the detector's parameters
	 * @param pixel {x, y} of the pixel
	 * @param rotatorPA rotator position angle, degrees
	 * @param iaa instrument alignment angle, degrees
	 * @return a new {east, north} in arcsec; {0, 0} without parameters or pixel
	 */
	public static double[] getOffsetValuesFromCenterAffine(OffsetParameters p, double[] pixel, float rotatorPA,
			float iaa) {
		if (p == null || pixel == null || pixel.length < 2) {
			logger.error("getOffsetValuesFromCenterAffine() - no offset parameters or pixel");
			return new double[2];
		}
		double[][] a = p.getAffine();
		double dx = pixel[0] - p.getXCenter();
		double dy = pixel[1] - p.getYCenter();
		return rotate(a[0][0] * dx + a[0][1] * dy, a[1][0] * dx + a[1][1] * dy, (double) rotatorPA - (double) iaa);
	}

	/**
	 * @return a new {u cos(t) - v sin(t), u sin(t) + v cos(t)} for the angle t in degrees
	 */
	private static double[] rotate(double u, double v, double degrees) {
		double theta = Math.toRadians(degrees);
		double cos = Math.cos(theta);
		double sin = Math.sin(theta);
		return new double[] { u * cos - v * sin, u * sin + v * cos };
	}

	/**
	 * Names the filters in the beam of the two LMI filter wheels, from the wheels of instrument
	 * {@code lmi} in the instrument configuration: "&lt;wheel 1 filter&gt; / &lt;wheel 2
	 * filter&gt;", e.g. "Open / SDSS r". A position with no configured filter gives "?".
	 * 
	 * @param positions the 1-based positions of wheel 1 and wheel 2
	 * @return the text; never null
	 */
	public static String generateLMIFilterNames(int[] positions) {
		try {
			List<FilterWheel> wheels = edu.welrivex.lig.common.utils.HelperUtilities.getFilterWheelList("lmi");
			StringBuilder sb = new StringBuilder();
			for (int w = 0; w < 2; w++) {
				if (w > 0) {
					sb.append(" / ");
				}
				int position = (positions != null && positions.length > w) ? positions[w] : -1;
				sb.append(filterName(wheels.size() > w ? wheels.get(w) : null, position));
			}
			return sb.toString();
		} catch (RuntimeException e) {
			logger.error("generateLMIFilterNames(int[])", e);
			return "? / ?";
		}
	}

	/**
	 * @return the display name of the filter configured at the 1-based position (else the
	 *         position-th filter of the wheel), or "?"
	 */
	private static String filterName(FilterWheel wheel, int position) {
		if (wheel == null) {
			return "?";
		}
		List<Filter> filters = wheel.getFilters();
		for (Filter filter : filters) {
			if (filter.getPosition() == position) {
				return filter.getDisplayName();
			}
		}
		// the k-th filter of the list, as the focus parameters of the imager take it
		if (position >= 1 && position <= filters.size()) {
			return filters.get(position - 1).getDisplayName();
		}
		return "?";
	}

	/**
	 * Builds the wavefront data message of the WFS from typed text: Zernike coefficients followed by
	 * the RMS, all in metres, separated by commas and/or white space. The values are used as typed:
	 * no scaling and no count check; text that is not a number is left out.
	 * 
	 * @param values the text
	 * @return the XML; never null
	 */
	public static String getWavefrontDataAsXML(String values) {
		List<Double> numbers = new ArrayList<Double>();
		if (values != null) {
			for (String token : values.trim().split("[\\s,]+")) {
				if (token.length() == 0) {
					continue;
				}
				try {
					numbers.add(Double.valueOf(token));
				} catch (NumberFormatException e) {
					logger.warn("getWavefrontDataAsXML() - not a number, left out: " + token);
				}
			}
		}
		WavefrontData data = new WavefrontData();
		data.timestamp = new DateTime(DateTimeZone.UTC);
		if (!numbers.isEmpty()) {
			data.rms = numbers.remove(numbers.size() - 1);
		}
		StringBuilder sb = new StringBuilder();
		for (Double number : numbers) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(number);
		}
		data.zernikeCoefficients = sb.toString();
		try {
			return data.toXml();
		} catch (Exception e) {
			logger.error("getWavefrontDataAsXML(String)", e);
			return "";
		}
	}

	/**
	 * The wavefront data message: time stamp, ", "-separated Zernike coefficients and RMS (metres).
	 */
	@Root(name = "WavefrontData")
	private static class WavefrontData extends BaseModel {

		@Element(required = false)
		private DateTime timestamp;

		@Element(required = false)
		private String zernikeCoefficients;

		@Element(required = false)
		private Double rms;
	}
}
