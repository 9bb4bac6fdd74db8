/*
 * Gives both target commands one set of fields; the nested Science and Guide classes add nothing
 * but their root name. A subclass instance draws its command id on construction, callers in the
 * package then set the values, and toXml from BaseModel writes the XML. Equinox and frame start at
 * their defaults and are replaced only by non-blank text, while proper motion is always written.
 */
package edu.welrivex.lig.common.dct.model;

import edu.welrivex.lig.common.model.BaseModel;
import edu.welrivex.lig.common.utils.JodaTime;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The TCS command that configures one of the telescope's targets, sent on
 * {@code TCS.TCSSharedVariables.TCSSubData.TCSTcsCommandSV}. As with the TCS offset commands, the
 * root name says which target: {@code <ScienceTargetConfig>} or {@code <GuideTargetConfig>}; the
 * elements are named as in the TCS's NewScienceTarget:
 * 
 * <pre>
 * &lt;ScienceTargetConfig&gt;
 *   &lt;commandID&gt;1371516547250&lt;/commandID&gt;
 *   &lt;name&gt;M 31&lt;/name&gt;
 *   &lt;rightAscension&gt;0.7122&lt;/rightAscension&gt;     (hours)
 *   &lt;declination&gt;41.269&lt;/declination&gt;          (degrees)
 *   &lt;properMotionRightAscension&gt;0.0&lt;/properMotionRightAscension&gt;
 *   &lt;properMotionDeclination&gt;0.0&lt;/properMotionDeclination&gt;
 *   &lt;equinox&gt;J2000&lt;/equinox&gt;
 *   &lt;targetFrame&gt;FK5&lt;/targetFrame&gt;
 * &lt;/ScienceTargetConfig&gt;
 * </pre>
 * 
 * Elements without a value (no name, no coordinates) are left out.
 */
abstract class TcsTargetConfiguration extends BaseModel {

	/**
	 * These are also the field initialisers below, so a command always carries an equinox and a
	 * frame.
	 */
	static final String DEFAULT_EQUINOX = "J2000";
	static final String DEFAULT_TARGET_FRAME = "FK5";

	@Element(required = false)
	private Long commandID;

	@Element(required = false)
	private String name;

	@Element(required = false)
	private Double rightAscension;

	@Element(required = false)
	private Double declination;

	/**
	 * Primitive doubles, so these elements are always present and an unset motion goes out as 0.0.
	 */
	@Element(required = false)
	private double properMotionRightAscension;

	@Element(required = false)
	private double properMotionDeclination;

	@Element(required = false)
	private String equinox = DEFAULT_EQUINOX;

	@Element(required = false)
	private String targetFrame = DEFAULT_TARGET_FRAME;

	TcsTargetConfiguration() {
		// getTcsCommandId never repeats a value in this JVM, so two commands built in the same
		// millisecond get ids such as 1371516547250 and 1371516547251.
		commandID = Long.valueOf(JodaTime.getTcsCommandId());
	}

	void setName(String name) {
		this.name = name;
	}

	/**
	 * @param hours right ascension in hours, or null
	 */
	void setRightAscension(Double hours) {
		this.rightAscension = hours;
	}

	/**
	 * @param degrees declination in degrees, or null
	 */
	void setDeclination(Double degrees) {
		this.declination = degrees;
	}

	void setProperMotion(double ra, double dec) {
		this.properMotionRightAscension = ra;
		this.properMotionDeclination = dec;
	}

	/**
	 * @param equinox the equinox; null or blank keeps J2000
	 */
	void setEquinox(String equinox) {
		// Trimming before the length test makes whitespace-only text count as blank, and " B1950 "
		// is stored as "B1950".
		if (equinox != null && equinox.trim().length() > 0) {
			this.equinox = equinox.trim();
		}
	}

	/**
	 * @param targetFrame the coordinate frame; null or blank keeps FK5
	 */
	void setTargetFrame(String targetFrame) {
		if (targetFrame != null && targetFrame.trim().length() > 0) {
			this.targetFrame = targetFrame.trim();
		}
	}

	/** Configures the science target. */
	@Root(name = "ScienceTargetConfig")
	static class Science extends TcsTargetConfiguration {
	}

	/** Configures the guide target. */
	@Root(name = "GuideTargetConfig")
	static class Guide extends TcsTargetConfiguration {
	}
}
