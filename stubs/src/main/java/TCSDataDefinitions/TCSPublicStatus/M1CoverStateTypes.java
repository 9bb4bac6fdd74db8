// Stand-in for the TCS data definitions' primary mirror cover state values (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSPublicStatus;

/** State of the primary mirror cover in {@link TCSTcsStatus}; on the wire as the constant's name. */
public enum M1CoverStateTypes {
	Open, Closed, PartiallyOpen
}
