// Stand-in for the TCS data definitions' guide state values (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.GuiderCommands;

/** State asked of the guider by a {@link Guide} command; on the wire as the constant's name. */
public enum GuideStateTypes {
	On, Off
}
