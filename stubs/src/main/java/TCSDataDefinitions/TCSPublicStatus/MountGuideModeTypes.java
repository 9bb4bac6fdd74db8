// Stand-in for the TCS data definitions' mount guide mode values (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSPublicStatus;

/** Guide mode of the mount in {@link TCSTcsStatus}; on the wire as the constant's name. */
public enum MountGuideModeTypes {
	NoTrack, OpenLoop, ClosedLoop
}
