/*
 * Holds one weather packet's readings in nullable fields that PacketReader fills in the packet
 * constructor; the no-argument constructor leaves every field null. Nothing here reads the fields
 * except toString, which shows the time stamp, air temperature and wind speed.
 */
package edu.welrivex.lig.common.dct.model;

import WRSDataDefinitions.WRSPubData.WRSDataPacket;

/**
 * Display snapshot of a packet of the weather reporting system (WRS). The view shows one row per
 * declared field, in declaration order, so this class declares no other fields. A value the packet
 * does not carry stays null and shows as "---".
 */
public class WRSTelemetry {

	/**
	 * Kept as text rather than a date object. The readings below are Double, so a missing one can
	 * stay null instead of 0.
	 */
	private String timestamp;
	private Double airTemp;
	private Double barPressure;
	private Double dewPointCurrentValue;
	private Double rainTotal;
	private Double relativeHumidity;
	private Double minTemp;
	private Double maxTemp;
	private Double meanTemp;
	private Double tempRateOfChange;
	private Double windDirection;
	private Double windSpeed;
	private Double windSpeedMax;
	private Double windSpeedMin;
	private Double minWindSpeed;
	private Double maxWindSpeed;
	private Double meanWindSpeed;

	/**
	 * An empty snapshot: every value null.
	 */
	public WRSTelemetry() {
	}

	/**
	 * Copies the packet's values of the same names (time stamps as ISO-8601 text). Never throws.
	 * 
	 * @param packet the packet, may be null
	 */
	public WRSTelemetry(WRSDataPacket packet) {
		new PacketReader(packet).fill(this);
	}

	@Override
	public String toString() {
		return "WRSTelemetry[" + timestamp + ", airTemp=" + airTemp + ", windSpeed=" + windSpeed + "]";
	}
}
