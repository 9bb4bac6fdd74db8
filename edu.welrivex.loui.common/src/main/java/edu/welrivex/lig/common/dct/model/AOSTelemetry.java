/*
 * Snapshot of one AOS packet, built by handing the packet to PacketReader. The reader fills each
 * declared field from the packet property of the same name, ignoring case. A new field therefore
 * gets a value only when the packet has a property of that name. It must also be a String, or the
 * boxed type of the property's value.
 */
package edu.welrivex.lig.common.dct.model;

import WFSDataDefinitions.WFSPubData.AOSDataPacket;

/**
 * Display snapshot of a packet of the active optics system (AOS). The view shows one row per
 * declared field, in declaration order (the order sets its grid layout), so this class declares no
 * other fields. A value the packet does not carry stays null and shows as "---".
 */
public class AOSTelemetry {

	private String timestamp;
	private String detailedState;
	private String summaryState;
	private Double tipTiltPistonM1X;
	private Double tipTiltPistonM1Y;
	private Double tipTiltPistonM1P;
	private Double tipTiltPistonM2X;
	private Double tipTiltPistonM2Y;
	private Double tipTiltPistonM2P;
	private Double comaPointingOffsetX;
	private Double comaPointingOffsetY;
	private Double totalFocusOffset;
	private Boolean focusOffsetDemandOutOfRange;
	private Boolean wavefrontDataOutOfRange;
	private Boolean M1FSettled;
	private Boolean M1LSettled;
	private Boolean M1PSettled;
	private Boolean M2PSettled;
	private Boolean M2VSettled;

	/**
	 * An empty snapshot: every value null.
	 */
	public AOSTelemetry() {
	}

	/**
	 * Copies the packet's values of the same names (time stamps as ISO-8601 text, states by
	 * their names). Never throws.
	 * 
	 * @param packet the packet, may be null
	 */
	public AOSTelemetry(AOSDataPacket packet) {
		// fill only sets fields whose converted value is non-null. A null packet, or a property of
		// another numeric type, such as an int for a Double field, leaves the field null.
		new PacketReader(packet).fill(this);
	}

	@Override
	public String toString() {
		return "AOSTelemetry[" + timestamp + ", " + summaryState + ", totalFocusOffset=" + totalFocusOffset + "]";
	}
}
