// Stand-in for the TCS data definitions' NewScienceTarget, the science target the TCS announces (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSPublicStatus;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The science target the TCS has been given, published on {@code TCS.TCSSharedVariables.TCSLowLevelStatusSV.NewScienceTargetSV}
 * as Simple XML: root {@code <NewScienceTarget>}, one child element per field, named as the field ({@code <trackID>},
 * {@code <name>}, ...). It holds no Joda DateTime, because it is read with a plain Persister. Every element is optional
 * and elements not listed here are ignored. The fields are those ScienceTarget copies by name; units are the TCS's.
 */
@Root(name = "NewScienceTarget", strict = false)
public class NewScienceTarget {

	@Element(required = false)
	private String name;

	/** Id of the TCS track of this target. */
	@Element(required = false)
	private double trackID;

	@Element(required = false)
	private Double rightAscension;

	@Element(required = false)
	private Double declination;

	@Element(required = false)
	private Double properMotionRightAscension;

	@Element(required = false)
	private Double properMotionDeclination;

	@Element(required = false)
	private String equinox;

	@Element(required = false)
	private String targetFrame;

	@Element(required = false)
	private Double wavelength;

	@Element(required = false)
	private Double pointingOriginX;

	@Element(required = false)
	private Double pointingOriginY;

	@Element(required = false)
	private Double rotation;

	public double getTrackID() {
		return trackID;
	}
}
