// Stand-in for the TCS data definitions' TCSTcsStatus, the TCS's high-level public status (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSPublicStatus;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The TCS's high-level status, published about once a second on
 * {@code TCS.TCSSharedVariables.TCSHighLevelStatusSV.TCSTcsStatusSV} as Simple XML: root {@code <TCSTcsStatus>}, one
 * child element per field, named as the field ({@code <heartbeat>}, {@code <mountGuideMode>ClosedLoop</mountGuideMode>},
 * ...). Every element is optional (an absent one reads as null, or 0 for the heartbeat) and elements not listed here
 * are ignored, so a status from a TCS with more or fewer fields still reads. The fields are those the program shows
 * (FacilitySummary copies them by name); their units are the TCS's.
 */
@Root(name = "TCSTcsStatus", strict = false)
public class TCSTcsStatus {

	@Element(required = false)
	private String state;

	@Element(required = false)
	private String health;

	/** Counter the TCS increments with each status. */
	@Element(required = false)
	private long heartbeat;

	/** UTC as display text. */
	@Element(required = false)
	private String sUtc;

	/** LST as display text. */
	@Element(required = false)
	private String sLst;

	/** Julian date. */
	@Element(required = false)
	private Double jd;

	@Element(required = false)
	private String targetName;

	@Element(required = false)
	private Double currentHA;

	@Element(required = false)
	private Double demandRA;

	@Element(required = false)
	private Double demandDec;

	@Element(required = false)
	private Double currentRA;

	@Element(required = false)
	private Double currentDec;

	/** Degrees, as are the other azimuths, elevations and angles. */
	@Element(required = false)
	private Double demandAz;

	@Element(required = false)
	private Double demandEl;

	@Element(required = false)
	private Double currentAz;

	@Element(required = false)
	private Double currentEl;

	@Element(required = false)
	private Double demandRotPA;

	@Element(required = false)
	private Double currentRotPA;

	@Element(required = false)
	private Double currentRotIPA;

	@Element(required = false)
	private Double currentRotIAA;

	@Element(required = false)
	private String azCurrentWrap;

	@Element(required = false)
	private String rotCurrentWrap;

	@Element(required = false)
	private Double azError;

	@Element(required = false)
	private Double elError;

	@Element(required = false)
	private Double currentZd;

	@Element(required = false)
	private Boolean inBlindSpot;

	@Element(required = false)
	private String elZenithLimit;

	/** Minutes, as are the other times to a limit; negative when the limit is never reached. */
	@Element(required = false)
	private Double currentTimeToUnobservable;

	@Element(required = false)
	private Double currentTimeToObservable;

	@Element(required = false)
	private Double timeToRotlim;

	@Element(required = false)
	private Double timeToAzlim;

	@Element(required = false)
	private Double timeToBlindSpot;

	@Element(required = false)
	private Double timeToBlindSpotExit;

	@Element(required = false)
	private Double sunDistance;

	@Element(required = false)
	private Boolean sunProximity;

	@Element(required = false)
	private Double moonDistance;

	@Element(required = false)
	private Boolean moonProximity;

	@Element(required = false)
	private Boolean inPosition;

	/** A {@link M1CoverStateTypes} name; kept as text so that a state unknown here does not spoil the packet. */
	@Element(required = false)
	private String m1CoverState;

	/** A {@link MountGuideModeTypes} name; kept as text so that a mode unknown here does not spoil the packet. */
	@Element(required = false)
	private String mountGuideMode;

	@Element(required = false)
	private String accessMode;

	@Element(required = false)
	private Double currentParAngle;

	@Element(required = false)
	private Double airmass;

	@Element(required = false)
	private String rotatorFrame;

	@Element(required = false)
	private String targetFrame;

	@Element(required = false)
	private Boolean externalTargetCfgCmdPreviewIsTrue;

	@Element(required = false)
	private Double lst;

	/** ISO-8601 text. */
	@Element(required = false)
	private String utc;

	@Element(required = false)
	private Double mountTemperature;

	public long getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(long heartbeat) {
		this.heartbeat = heartbeat;
	}

	/** @return the mount guide mode, or null when absent or not one of {@link MountGuideModeTypes} */
	public MountGuideModeTypes getMountGuideMode() {
		return toEnum(MountGuideModeTypes.class, mountGuideMode);
	}

	private static <E extends Enum<E>> E toEnum(Class<E> type, String name) {
		if (name == null) {
			return null;
		}
		try {
			return Enum.valueOf(type, name.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
