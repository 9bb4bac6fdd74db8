/*
 * Finds OMS cards and axes in a list by linear search, and decodes notification flag words into an
 * axis name and an event type. Each finder returns the first match in list order, so with
 * duplicate keys the earliest card or axis wins. findAxisByAddressAndName searches only the axes
 * of the card found by address. The decoder needs no list.
 */
package edu.welrivex.lig.common.dct.utils;

import edu.welrivex.lig.common.dct.model.OMSCard;
import edu.welrivex.lig.common.dct.model.OMSCardAxis;
import edu.welrivex.lig.common.utils.ApplicationConstants;

import java.util.List;

/**
 * Look-ups in a list of OMS cards, and decoding of OMS notification flags. The finders return null
 * when nothing matches (also for a null list or key).
 */
public final class OMSCardUtilities {

	/** OMS axis letters in the order of their bits in the flag word. */
	private static final String AXIS_LETTERS = "XYZTUVRS";

	/** Command error bit of the flag word. */
	private static final long COMMAND_ERROR = 0x01000000L;

	private OMSCardUtilities() {
	}

	/**
	 * @param cards the cards
	 * @param address a card address, {@code host:port}
	 * @return the card with that address
	 */
	public static OMSCard findCardByAddress(List<OMSCard> cards, String address) {
		if (cards == null || address == null) {
			return null;
		}
		for (OMSCard card : cards) {
			// Calling equals on the key rather than on the card's address means a card with a null
			// address simply does not match.
			if (address.equals(card.getAddress())) {
				return card;
			}
		}
		return null;
	}

	/**
	 * @param cards the cards
	 * @param function an axis function, e.g. "FM1"
	 * @return the card that has an axis with that function
	 */
	public static OMSCard findCardByFunction(List<OMSCard> cards, String function) {
		if (cards == null || function == null) {
			return null;
		}
		for (OMSCard card : cards) {
			// Each card's axis list is iterated directly, so it must not be null.
			for (OMSCardAxis axis : card.getAxisList()) {
				if (function.equals(axis.getFunction())) {
					return card;
				}
			}
		}
		return null;
	}

	/**
	 * @param cards the cards
	 * @param function an axis function, e.g. "FM1"
	 * @return the first axis, over all cards, with that function
	 */
	public static OMSCardAxis findAxisByFunction(List<OMSCard> cards, String function) {
		if (cards == null || function == null) {
			return null;
		}
		for (OMSCard card : cards) {
			for (OMSCardAxis axis : card.getAxisList()) {
				if (function.equals(axis.getFunction())) {
					return axis;
				}
			}
		}
		return null;
	}

	/**
	 * @param cards the cards
	 * @param address a card address, {@code host:port}
	 * @param axisName an axis name, e.g. "AX"
	 * @return the axis of that name on the card with that address
	 */
	public static OMSCardAxis findAxisByAddressAndName(List<OMSCard> cards, String address, String axisName) {
		OMSCard card = findCardByAddress(cards, address);
		if (card == null || axisName == null) {
			return null;
		}
		for (OMSCardAxis axis : card.getAxisList()) {
			if (axisName.equals(axis.getName())) {
				return axis;
			}
		}
		return null;
	}

	/**
	 * Decodes the flag word of an OMS notification ({@code "<address> %000 <flags>"}, flags as 8 hex
	 * digits). Bits 0-7 are the done flags of axes X, Y, Z, T, U, V, R, S, bits 8-15 their limit
	 * flags, bits 16-23 their slip flags, bit 24 the command error, bits 25/26 the done flags of
	 * axes W/K, 27/28 their limit flags and 29/30 their slip flags. The lowest set bit is reported.
	 * 
	 * @param flag the flag word, e.g. "00000101"; an optional "0x" prefix is allowed
	 * @return {axis name, type}: the axis spelled as {@link OMSCardAxis#getName()} ("AX", "AW"...)
	 *         and the type from {@link ApplicationConstants#OMSCARD_FLAG_TYPES} (done, limit,
	 *         slip); {"EE", null} when the command-error bit is set; {null, null} for a zero or
	 *         unreadable word. Never null.
	 */
	public static String[] getAxisAndTypeFromNotificationFlag(String flag) {
		String[] result = new String[2];
		if (flag == null) {
			return result;
		}
		String hex = flag.trim();
		if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		long word;
		try {
			word = Long.parseLong(hex, 16);
		} catch (NumberFormatException e) {
			return result;
		}
		// Zero has no flag set, and a negative word can only come from a leading minus sign; both
		// give {null, null}.
		if (word <= 0) {
			return result;
		}
		// This is checked before the lowest bit, so "01000001" gives "EE" even though the X done
		// bit is set.
		if ((word & COMMAND_ERROR) != 0) {
			result[0] = "EE";
			return result;
		}
		// For example, "00000101" is 0x101 and its lowest set bit is 0, so the X limit bit 8 is
		// ignored and the result is {"AX", "DONE"}.
		int bit = Long.numberOfTrailingZeros(word);
		int type;
		// For bits 0-23, the letter comes from bit % 8 and the type from bit / 8; bit 10 gives
		// "AZ" with type 1, LIMIT.
		if (bit < 24) {
			result[0] = "A" + AXIS_LETTERS.charAt(bit % 8);
			type = bit / 8;
		} else if (bit >= 25 && bit <= 30) {
			// Odd bits 25, 27 and 29 are W and even bits 26, 28 and 30 are K, while (bit - 25) / 2
			// gives type 0, 1 or 2; bit 28 gives {"AK", "LIMIT"}.
			result[0] = (bit % 2 == 1) ? "AW" : "AK";
			type = (bit - 25) / 2;
		} else {
			// Bit 31 and above end here; bit 24 cannot reach this point because it returned above.
			return result;
		}
		result[1] = ApplicationConstants.OMSCARD_FLAG_TYPES[type];
		return result;
	}
}
