// Stand-in for the TCS data definitions' guide auto-clear state values (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.GuiderCommands;

/** State asked by a {@link GuideAutoclearState} command; on the wire as the constant's name. */
public enum GuideAutoclearStateTypes {
	On, Off
}
