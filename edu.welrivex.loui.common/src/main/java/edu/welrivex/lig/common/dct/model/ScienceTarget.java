/*
 * Holds the science target in nullable fields, filled either from a TCS packet through
 * PacketReader or by the observer through the setters, and turns them into a TCS command.
 * getTcsScienceTargetConfigXML copies the fields into a fresh TcsTargetConfiguration.Science,
 * whose defaults and setters decide what the XML finally carries. toString shows only the name and
 * coordinates.
 */
package edu.welrivex.lig.common.dct.model;

import TCSDataDefinitions.TCSPublicStatus.NewScienceTarget;

import jsky.coords.DMS;
import jsky.coords.HMS;

/**
 * The telescope's science target: a display snapshot of the TCS's NewScienceTarget, or a target
 * entered by the observer and sent to the TCS as a target configuration. The view shows one row per
 * declared field, in declaration order, so this class declares exactly these fields. The TCS gives
 * the right ascension in hours and the declination in degrees.
 */
public class ScienceTarget {

	private String name;
	private Double trackId;
	private HMS rightAscension;
	private DMS declination;
	private Double properMotionRightAscension;
	private Double properMotionDeclination;
	private String equinox;
	private String targetFrame;
	private Double wavelength;
	private Double pointingOriginX;
	private Double pointingOriginY;
	private String position;
	private String offset;
	private Double rotation;

	/**
	 * A target without values.
	 */
	public ScienceTarget() {
	}

	/**
	 * Copies the TCS's values of the same names (its trackID as trackId, right ascension in hours,
	 * declination in degrees). Never throws; values the TCS does not give stay null.
	 * 
	 * @param target the TCS's science target, may be null
	 */
	public ScienceTarget(NewScienceTarget target) {
		// All copying happens in PacketReader.fill and this constructor adds nothing, so a field
		// that call does not set stays null.
		new PacketReader(target).fill(this);
	}

	/**
	 * @return the right ascension, or null when unknown
	 */
	public HMS getRightAscension() {
		return rightAscension;
	}

	public void setRightAscension(HMS rightAscension) {
		this.rightAscension = rightAscension;
	}

	/**
	 * @return the declination, or null when unknown
	 */
	public DMS getDeclination() {
		return declination;
	}

	public void setDeclination(DMS declination) {
		this.declination = declination;
	}

	/**
	 * Builds the TCS command that makes this the science target ({@code <ScienceTargetConfig>}):
	 * name, right ascension (hours), declination (degrees), proper motion (0 when unknown),
	 * equinox (default J2000) and frame (default FK5). Without coordinates the command carries none.
	 * 
	 * @return the command XML
	 * @throws Exception if the XML cannot be written
	 */
	public String getTcsScienceTargetConfigXML() throws Exception {
		TcsTargetConfiguration config = new TcsTargetConfiguration.Science();
		config.setName(name);
		// HMS.getVal gives the angle as a decimal number, in hours for RA. A null coordinate stays
		// null, so its element is left out instead of being written as 0.
		config.setRightAscension(rightAscension == null ? null : Double.valueOf(rightAscension.getVal()));
		config.setDeclination(declination == null ? null : Double.valueOf(declination.getVal()));
		// The command's proper motion fields are primitive, so an unknown motion has to become 0.0
		// here.
		config.setProperMotion(properMotionRightAscension == null ? 0.0 : properMotionRightAscension.doubleValue(),
				properMotionDeclination == null ? 0.0 : properMotionDeclination.doubleValue());
		// Passed as they are: the configuration's setters ignore null or blank text and trim the
		// rest.
		config.setEquinox(equinox);
		config.setTargetFrame(targetFrame);
		return config.toXml();
	}

	@Override
	public String toString() {
		return "ScienceTarget[" + name + ", " + rightAscension + ", " + declination + "]";
	}
}
