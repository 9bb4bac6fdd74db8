/*
 * Holds a guide or wavefront-sensor target as the observer enters it: a name and jsky HMS and DMS
 * coordinates. getTcsTargetConfigXML turns it into a TCS Guide target configuration. Every setter
 * is optional. Unset coordinates are handed on as null, and any failure to build the XML turns
 * into an empty string, so callers must check for "" before sending.
 */
package edu.welrivex.lig.common.dct.model;

import jsky.coords.DMS;
import jsky.coords.HMS;

import org.apache.log4j.Logger;

/**
 * A target for the guider or the wavefront sensor, entered by the observer and sent to the TCS as
 * a target configuration.
 */
public class GuideWfsTarget {

	private static final Logger logger = Logger.getLogger(GuideWfsTarget.class);

	private String name;
	private HMS rightAscension;
	private DMS declination;

	public GuideWfsTarget() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRightAscension(HMS rightAscension) {
		this.rightAscension = rightAscension;
	}

	public void setDeclination(DMS declination) {
		this.declination = declination;
	}

	/**
	 * Builds the TCS command that makes this the target of a probe ({@link ProbeState#GDR}):
	 * {@code <GuideTargetConfig>} with name, right ascension (hours), declination (degrees), no
	 * proper motion, J2000, FK5.
	 * 
	 * @param probe the probe
	 * @return the command XML; "" (logged) if it cannot be written or there is no probe
	 */
	public String getTcsTargetConfigXML(ProbeState probe) {
		// A missing probe is checked before any XML is built and gives the same "" as a failed
		// build.
		if (probe == null) {
			logger.error("getTcsTargetConfigXML() - no probe given");
			return "";
		}
		try {
			// The Guide subclass of TcsTargetConfiguration is used here, whatever the probe.
			TcsTargetConfiguration config = new TcsTargetConfiguration.Guide();
			config.setName(name);
			// getVal gives the HMS value as a double in hours, and the DMS value in degrees on the
			// next line. An unset coordinate is passed on as null, and the configuration decides
			// how to handle it.
			config.setRightAscension(rightAscension == null ? null : Double.valueOf(rightAscension.getVal()));
			config.setDeclination(declination == null ? null : Double.valueOf(declination.getVal()));
			return config.toXml();
		} catch (Exception e) {
			// Exceptions from the setters or from toXml are logged with the probe and end in "",
			// so nothing is thrown to the caller.
			logger.error("getTcsTargetConfigXML(ProbeState probe=" + probe + ")", e);
			return "";
		}
	}

	@Override
	public String toString() {
		return "GuideWfsTarget[" + name + ", " + rightAscension + ", " + declination + "]";
	}
}
