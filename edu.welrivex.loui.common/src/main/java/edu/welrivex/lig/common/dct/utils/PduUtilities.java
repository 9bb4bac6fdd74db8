/*
 * Finds a PDU by exact full address with a linear search. The first match in list order wins, and
 * a null list, a null address or no match gives null.
 */
package edu.welrivex.lig.common.dct.utils;

import edu.welrivex.lig.common.dct.model.Pdu;

import java.util.List;

/**
 * Look-ups in a list of PDUs.
 */
public final class PduUtilities {

	private PduUtilities() {
	}

	/**
	 * @param pdus the PDUs
	 * @param fullAddress a full address, {@code host:port}
	 * @return the PDU with that address, or null
	 */
	public static Pdu findPduByAddress(List<Pdu> pdus, String fullAddress) {
		if (pdus == null || fullAddress == null) {
			return null;
		}
		for (Pdu pdu : pdus) {
			if (fullAddress.equals(pdu.getFullAddress())) {
				return pdu;
			}
		}
		return null;
	}
}
