// Stand-in for the TCS data definitions' offset type values (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

/**
 * Kind of a target offset ({@link OffsetDef#setOffsetType}); on the wire as the constant's name. Only the tangent-plane
 * offset is used by the program; the TCS's other kinds are not known here.
 */
public enum OffsetTypeValues {
	TPLANE
}
